/*
 * Request for a transfer brief; the default token is read from prefs each time an instance is
 * constructed.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import com.seltemex.picturekeeperlibrary.ui.prefs

data class GetTransferBriefRequest(
    val token: String = prefs.userToken,
    val action: String = "getTransferBrief",
    val platform: String = "Android",
)
