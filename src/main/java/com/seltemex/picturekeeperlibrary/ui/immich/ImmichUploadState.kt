/*
 * Steps and end states an Immich upload can report, including paused and quota cases.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

enum class ImmichUploadState {
    NOT_STARTED,
    LOGGING_IN,
    CHECKING_EXISTING_ASSETS,
    UPLOADING,
    COMPLETED,
    FAILED,
    PAUSED_BY_USER,
    PAUSED_DUE_TO_NETWORK_STATUS,
    QUOTA_EXCEEDED
}
