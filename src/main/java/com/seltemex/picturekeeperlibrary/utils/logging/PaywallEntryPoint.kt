/*
 * Lists the places a paywall can be opened from, each with the fixed string used as its analytics
 * value; enum names and those strings differ in some entries, such as SETTINGS and
 * settings_screen.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

enum class PaywallEntryPoint(val analyticsValue: String) {
    BACKUP_COMPLETE_PROMO("backup_complete_promo"),
    SETTINGS("settings_screen"),
    KLAVIYO_DEEPLINK("klaviyo_deeplink"),
    ONESIGNAL_NOTIFICATION("onesignal_notification"),
    NO_DRIVE("no_drive_screen"),
    BOTTOM_NAV_KEEP_SAFE_ICON("bottom_nav_keep_safe_icon"),
    BACKUP_COPIER_AD("backup_copier_ad"),
    CUSTOMER_CENTER_PROMO_CODE("customer_center_promo_code"),
    CUSTOMER_CENTER_REDEMPTION_CODE("customer_center_redemption_code")
}
