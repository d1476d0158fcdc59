/*
 * Holds an action, a platform and a token; the token-only constructor uses action "resetTransfers"
 * instead of the "startUpload" default.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class ResetUploadsRequest(val action: String = "startUpload", val platform: String = "Android", val token: String) {
    constructor(token: String): this("resetTransfers", "Android", token)
}
