package com.seltemex.picturekeeperlibrary.ui.backup.models

/**
 * Reply to the legacy "startUpload" and "reportUpload" actions: the status word and the transfer
 * record they created or updated, in the same status/data form as GetTransferBriefResponse.
 */
data class AwsTransferResponse(val status: String, val data: AwsTransferData?)
