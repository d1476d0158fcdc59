package com.seltemex.picturekeeperlibrary.assets

/**
 * The kind of an asset, which decides the folder and list it is backed up into, the thumbnail it
 * shows and the tab it is browsed in. A directory on the drive is DIRECTORY whatever its name.
 */
enum class PKAssetType {
    PHOTO,
    VIDEO,
    DOCUMENT,
    CONTACT,
    MUSIC,
    DIRECTORY,
    OTHER
}
