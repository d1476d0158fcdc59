/*
 * Reads the device's contacts from the Android contacts provider and turns them into a single
 * vCard 3.0 text. fetchDeviceContactsForImmich lists each contact's lookup key and display name.
 * buildVcfFromDeviceContacts feeds every key to the OS vCard export, parses the result with
 * ez-vcard, merges the cards of one contact and drops repeated phones, emails and addresses by
 * fingerprint. It then adds standard NICKNAME properties taken from Android custom ones and writes
 * all the cards together. fetchContactsChangeSignature separately reads the newest update and
 * deletion timestamps, so a caller can tell whether the contacts changed.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.net.Uri
import android.provider.ContactsContract
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.getContactStringForUri
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion
import ezvcard.property.Address
import ezvcard.property.Email
import ezvcard.property.Nickname
import ezvcard.property.RawProperty
import ezvcard.property.Telephone

/**
 * Returns an empty list when the provider gives no cursor. Rows keep the provider's order, and the
 * name may be null.
 */
fun fetchDeviceContactsForImmich(): List<DeviceContactForImmich> {
    val resolver = App.appContext.contentResolver
    val contacts = mutableListOf<DeviceContactForImmich>()

    resolver.query(
        ContactsContract.Contacts.CONTENT_URI,
        arrayOf(ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY),
        null,
        null,
        null
    )?.use { cursor ->
        val lookupIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)
        val nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY)

        while (cursor.moveToNext()) {
            // The lookup key is what the export URI is built from later, so a row without one is
            // skipped. A null name is passed through unchanged.
            val lookupKey = cursor.getString(lookupIndex) ?: continue
            val name = cursor.getString(nameIndex)
            contacts.add(DeviceContactForImmich(name = name, lookupKey = lookupKey))
        }
    }

    return contacts
}

fun buildVcfFromDeviceContacts(contacts: List<DeviceContactForImmich>): String {
    val vCards = mutableListOf<VCard>()
    for (contact in contacts) {
        // Appending the lookup key to CONTENT_VCARD_URI asks the OS to export just this one
        // contact as vCard text.
        val uri = Uri.withAppendedPath(
            ContactsContract.Contacts.CONTENT_VCARD_URI,
            contact.lookupKey
        )
        // An exception from the export is treated like a null or blank result, so the contact is
        // skipped and the loop goes on.
        val exportResult = runCatching { getContactStringForUri(App.appContext, uri) }
        val vcfString = exportResult.getOrNull()
        if (vcfString.isNullOrBlank()) {
            logMessage("Skipping device contact during VCF export because OS export returned null/blank (lookupKey: ${contact.lookupKey}, name: ${contact.name})")
            continue
        }

        // One contact's export can hold several vCards, one per raw contact, which is why all() is
        // taken rather than only the first.
        val parsed = runCatching { Ezvcard.parse(vcfString).all() }
        parsed.onFailure { e ->
            logMessage("Skipping device contact during VCF export because ez-vcard parse threw (lookupKey: ${contact.lookupKey}, name: ${contact.name}): ${e.stackTraceToString()}")
        }.onSuccess { cards ->
            if (cards.isEmpty()) {
                logMessage("Skipping device contact during VCF export because ez-vcard returned zero vCards (lookupKey: ${contact.lookupKey}, name: ${contact.name})")
                // This leaves only the lambda and moves on to the next contact, so no empty card
                // is added.
                return@onSuccess
            }

            // Merging comes first so that X-ANDROID-CUSTOM properties from every raw contact are
            // present when nicknames are promoted.
            val merged = mergeRawContactVCards(cards)
            promoteAndroidCustomNicknameToStandard(merged)
            vCards.add(merged)
        }
    }

    // prodId(false) leaves the PRODID property out of the output; all cards are written into one
    // string in input order.
    return Ezvcard.write(vCards)
        .version(VCardVersion.V3_0)
        .prodId(false)
        .go()
}

/**
 * Merges the vCards exported for one contact lookup key (one per raw contact) into the first of them.
 *
 * NOTE: Multi-valued properties (TEL/EMAIL/ADR) are deduped while preserving the order first seen.
 */
private fun mergeRawContactVCards(cards: List<VCard>): VCard {
    // The caller only passes a non-empty list, which first() needs. The first card is changed in
    // place and returned.
    val merged = cards.first()

    for (card in cards.drop(1)) {
        card.telephoneNumbers.forEach { v ->
            val fingerprint = telephoneFingerprint(v)
            // Numbers are compared by digits only, so "+1 (555) 010-2000" and "15550102000" both
            // give "15550102000" and count as one.
            val exists = merged.telephoneNumbers.any { existing ->
                telephoneFingerprint(existing) == fingerprint
            }
            if (!exists) merged.addTelephoneNumber(v)
        }

        card.emails.forEach { v ->
            val fingerprint = emailFingerprint(v)
            val exists = merged.emails.any { existing ->
                emailFingerprint(existing) == fingerprint
            }
            if (!exists) merged.addEmail(v)
        }

        card.addresses.forEach { v ->
            val fingerprint = addressFingerprint(v)
            val exists = merged.addresses.any { existing ->
                addressFingerprint(existing) == fingerprint
            }
            if (!exists) merged.addAddress(v)
        }

        card.urls.forEach { v ->
            val exists = merged.urls.any { existing ->
                existing.value == v.value
            }
            if (!exists) merged.addUrl(v)
        }

        card.notes.forEach { v ->
            val exists = merged.notes.any { existing ->
                existing.value == v.value
            }
            if (!exists) merged.addNote(v)
        }

        card.extendedProperties.forEach { v ->
            val exists = merged.extendedProperties.any { existing ->
                existing.propertyName == v.propertyName && existing.value == v.value
            }
            // Only the name and value are copied into a new extended property. The source
            // property's parameters are not carried over.
            if (!exists) merged.addExtendedProperty(v.propertyName, v.value)
        }

        // Single-valued fields are filled from the first later card, in card order, that has a
        // value. Values already set on the first card are never replaced.
        if (merged.formattedName == null && card.formattedName != null) merged.formattedName = card.formattedName
        if (merged.structuredName == null && card.structuredName != null) merged.structuredName = card.structuredName
        if (merged.birthday == null && card.birthday != null) merged.birthday = card.birthday
        if (merged.organization == null && card.organization != null) merged.organization = card.organization

        // Photos come from the first card that has any. Once merged holds photos, later cards add
        // none.
        if (merged.photos.isEmpty()) {
            card.photos.forEach { v ->
                merged.addPhoto(v)
            }
        }
    }

    // The checks above compare later cards' values only against merged. Repeats already inside the
    // first card survive those checks and are removed here.
    dedupMultiValuedPropertiesWithinCard(merged)

    return merged
}

/**
 * Removes TEL/EMAIL/ADR entries whose fingerprints repeat, keeping the first of each.
 */
private fun dedupMultiValuedPropertiesWithinCard(card: VCard) {
    // Telephones
    run {
        val seen = mutableSetOf<String>()
        val deduped = mutableListOf<Telephone>()
        // The loop walks a copy so that the card can be rewritten below without changing the list
        // being read.
        for (v in card.telephoneNumbers.toList()) {
            val fp = telephoneFingerprint(v)
            if (seen.add(fp)) {
                deduped.add(v)
            }
        }

        // The card is rewritten only if something was dropped. The kept entries are re-added in
        // the order first seen.
        if (deduped.size < card.telephoneNumbers.size) {
            card.removeProperties(Telephone::class.java)
            deduped.forEach { card.addTelephoneNumber(it) }
        }
    }

    // Emails
    run {
        val seen = mutableSetOf<String>()
        val deduped = mutableListOf<Email>()
        for (v in card.emails.toList()) {
            val fp = emailFingerprint(v)
            if (seen.add(fp)) {
                deduped.add(v)
            }
        }

        if (deduped.size < card.emails.size) {
            card.removeProperties(Email::class.java)
            deduped.forEach { card.addEmail(it) }
        }
    }

    // Addresses
    run {
        val seen = mutableSetOf<String>()
        val deduped = mutableListOf<Address>()
        for (v in card.addresses.toList()) {
            val fp = addressFingerprint(v)
            if (seen.add(fp)) {
                deduped.add(v)
            }
        }

        if (deduped.size < card.addresses.size) {
            card.removeProperties(Address::class.java)
            deduped.forEach { card.addAddress(it) }
        }
    }
}

private fun telephoneFingerprint(v: Telephone): String {
    return v.text.orEmpty().filter { it.isDigit() }
}

private fun emailFingerprint(v: Email): String {
    return v.value.orEmpty().lowercase()
}

/**
 * The seven address parts are joined with "|", with null taken as empty, and then lowercased. For
 * example, street "1 Main St" and city "Springfield" with nothing else give "||1 main
 * st|springfield|||".
 */
private fun addressFingerprint(v: Address): String {
    return listOf(
        v.poBox,
        v.extendedAddress,
        v.streetAddress,
        v.locality,
        v.region,
        v.postalCode,
        v.country
    ).joinToString("|") { it.orEmpty() }.lowercase()
}

/**
 * Android contacts may store a nickname in an Android-specific vCard property:
 *
 * X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname;<nickname>;1;;;;;;;;;;;;;;
 *
 * Each such nickname not already present is additionally emitted as a standard "NICKNAME" property.
 */
private fun promoteAndroidCustomNicknameToStandard(card: VCard) {
    // Only nickname-type X-ANDROID-CUSTOM entries give values. The raw properties themselves stay
    // on the card.
    val nicknameValues = card.extendedProperties
        .filter { it.propertyName == "X-ANDROID-CUSTOM" }
        .mapNotNull { raw -> parseAndroidCustomNickname(raw) }

    for (value in nicknameValues) {
        // Matching is exact and case-sensitive. Because each added NICKNAME joins card.nicknames,
        // a value repeated across custom properties is added only once.
        val exists = card.nicknames.any { existing ->
            existing.values.any { it == value }
        }
        if (exists) continue

        val nickname = Nickname()
        nickname.values.add(value)
        card.addNickname(nickname)
    }
}

private fun parseAndroidCustomNickname(property: RawProperty): String? {
    val rawValue = property.value ?: return null
    // Expected format:
    // vnd.android.cursor.item/nickname;<nickname>;1;;;;;;;;;;;;;;
    val parts = rawValue.split(";", limit = 16)
    if (parts.size < 2) return null

    val type = parts[0]
    if (type != "vnd.android.cursor.item/nickname") return null

    val nickname = parts[1]
    // A nickname that is not blank is returned as is, without trimming.
    if (nickname.isBlank()) return null

    return nickname
}

/**
 * Produces a lightweight change signature for the device contacts list from the most recent
 * CONTACT_LAST_UPDATED_TIMESTAMP of the contacts and the most recent CONTACT_DELETED_TIMESTAMP
 * of the deleted contacts (0 where none is found).
 */
fun fetchContactsChangeSignature(): ContactsChangeSignature {
    val resolver = App.appContext.contentResolver

    // The sort order's DESC LIMIT 1 returns just the newest row. A null cursor or an empty table
    // gives 0.
    val maxContactUpdated = resolver.query(
        ContactsContract.Contacts.CONTENT_URI,
        arrayOf(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP),
        null,
        null,
        "${ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP} DESC LIMIT 1"
    )?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getLong(0) else 0L
    } ?: 0L

    // Same query against DeletedContacts, so removals are noticed even though deleted contacts are
    // gone from the Contacts table.
    val maxDeleted = resolver.query(
        ContactsContract.DeletedContacts.CONTENT_URI,
        arrayOf(ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP),
        null,
        null,
        "${ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP} DESC LIMIT 1"
    )?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getLong(0) else 0L
    } ?: 0L

    // A caller comparing two signatures sees a change when either timestamp moves, for example
    // when maxDeletedAt rises from 0 after the first deletion.
    return ContactsChangeSignature(
        maxUpdatedAt = maxContactUpdated,
        maxDeletedAt = maxDeleted,
    )
}
