/*
 * Holds the string of a header entry as a FlatViewAsset.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

/**
 * Being a data class, two instances are equal when their headerString values match.
 */
data class HeaderAsset(
    val headerString: String): FlatViewAsset
