package com.seltemex.picturekeeperlibrary.utils

enum class PhotoPermissionState(val intCode: Int) {
    /** Full photo access. */
    FULL_ACCESS(0),
    /** User chose a subset of photos. */
    USER_SELECTED(1),
    /** No photo access. */
    NO_ACCESS(2);

    companion object {
        /**
         * Unknown codes return null rather than throwing; intCode is independent of declaration
         * order.
         */
        fun fromCode(code: Int): PhotoPermissionState? =
            PhotoPermissionState.entries.firstOrNull { it.intCode == code }
    }
}
