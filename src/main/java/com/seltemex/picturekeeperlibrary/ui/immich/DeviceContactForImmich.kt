/*
 * Pairs a required lookup key with a nullable name for one device contact.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

data class DeviceContactForImmich(
    val name: String?,
    val lookupKey: String
)
