/*
 * Response model pairing a status and timestamp with per-device pending upload counts.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class GetTransferBriefResponse(val status:String,val data:List<TransferBriefUploadDevice>, val timestamp:Long)
