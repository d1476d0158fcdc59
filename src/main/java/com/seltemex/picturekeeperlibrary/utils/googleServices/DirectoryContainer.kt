package com.seltemex.picturekeeperlibrary.utils.googleServices

/**
 * One folder of the user's Google Drive as the file listing reports it: its id, its name and the
 * id of the folder it sits in. The set of these is enough to rebuild a file's path by walking up
 * from its parent id until no parent is found; a top-level folder's parent id names no folder in
 * the set, or is null.
 */
data class DirectoryContainer(
    val directoryId: String,
    val directoryName: String,
    val parentDirectoryId: String?
)
