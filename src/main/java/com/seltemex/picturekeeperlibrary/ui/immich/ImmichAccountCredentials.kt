package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.utils.fetchV4Uuid

/**
 * The email of the user's account on a non-production Immich server. It is made from the PKC user
 * id alone, so every phone the user signs in on finds the same account, and account creation and
 * login agree on it without storing it.
 */
fun fetchImmichAccountEmail(pkcUserId: Int): String = "pkc-user-$pkcUserId@immich.local"

/**
 * The password of that account, derived like the RevenueCat app user id from the PKC user id and
 * the PKC account's creation date, so it can be recomputed at every login instead of being stored.
 * Only the non-production login sends it; production logs in through the PKC API.
 */
fun fetchImmichAccountPassword(pkcUserId: Int, pkcAccountCreationDate: String): String =
    fetchV4Uuid("immich__${pkcUserId}__$pkcAccountCreationDate")
