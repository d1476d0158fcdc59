package com.seltemex.picturekeeperlibrary.network.pkcApi.model

/**
 * Request body for the "uploadLogRequest" action, sent after the log archive was PUT to the URL
 * that getLogUploadUrl handed out: it files the support request that points at that archive.
 * As in the other account requests the fields travel as a string map under "data" (the contact
 * form's values, plus "log_url" with the URL the archive was uploaded to); null values are left
 * out of the JSON. The call goes through the Moshi service, which serializes Map but not HashMap.
 */
data class UploadLogRequest(
    val data: Map<String, String?>,
    val action: String = "uploadLogRequest",
    val platform: String = "Android",
)
