package com.seltemex.picturekeeperlibrary.ui.immich

import android.Manifest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSizeBinary
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.userGrantedPermission
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.text.Charsets

// Backs up the user's device contacts to Immich as a single `.vcf` file.
//
// Re-uploads are skipped unless the contacts change signature (see
// `fetchContactsChangeSignature`) differs from the one stored after the most
// recent successful upload. The dev console override bypasses this check
// unless running from the periodic worker.
internal suspend fun ImmichManager.maybeUploadContacts() {
    // Read once into a local so the null check below smart-casts it and the upload sends the same
    // token that was checked.
    val immichUserAccessToken = prefs.immichUserAccessToken
    if (
        !isImmichUploadEnabled ||
        isImmichLoginInProgress ||
        immichUserAccessToken == null
    ) {
        // The token is replaced with "<redacted>" so its value never reaches the log.
        logMessage(
            "Aborting `maybeUploadContacts()` Immich method because " +
                "isImmichUploadEnabled: ${isImmichUploadEnabled}, " +
                "isImmichLoginInProgress: ${isImmichLoginInProgress}, " +
                "and immichUserAccessToken: " +
                if (immichUserAccessToken != null) "<redacted>" else "null"
        )
        return
    }

    // Only proceed when the contacts permission has already been granted
    if (
        !userGrantedPermission(Manifest.permission.READ_CONTACTS)
    ) {
        logMessage(
            "Aborting `maybeUploadContacts()` Immich method because " +
                "READ_CONTACTS permission isn't granted"
        )
        return
    }

    // Taken before the contacts are fetched. If contacts change after this point, the stored
    // signature is the older one, so the next run sees a difference and uploads again.
    val currentChangeSignature = fetchContactsChangeSignature()
    // A null result never allows the skip below, so the upload proceeds.
    val lastUploadedChangeSignature = ContactsChangeSignature.parse(
        prefs.lastUploadedContactsChangeSignature
    )
    // Dev console override: always upload Keep Safe contacts, except from
    // the periodic worker
    val devConsoleOverrideApplies =
        prefs.devConsoleAlwaysUploadKeepSafeContacts && !isRunningFromPeriodicWorker
    // Skips only when all three hold: no override, a stored signature exists, and it equals the
    // current one.
    if (
        !devConsoleOverrideApplies &&
        lastUploadedChangeSignature != null &&
        currentChangeSignature == lastUploadedChangeSignature
    ) {
        logMessage(
            "Aborting `maybeUploadContacts()` Immich method because contacts " +
                "change signature is unchanged since last upload " +
                "(currentChangeSignature: $currentChangeSignature)"
        )
        return
    }

    logMessage(
        "Starting `maybeUploadContacts()` Immich method with " +
            "currentChangeSignature: $currentChangeSignature, " +
            "lastUploadedChangeSignature: $lastUploadedChangeSignature, " +
            "and devConsoleOverrideApplies: $devConsoleOverrideApplies)"
    )

    val deviceContacts = fetchDeviceContactsForImmich()
    // An empty fetch would replace Immich's existing backup with nothing, so
    // leave the existing backup in place and let the next cycle retry.
    if (deviceContacts.isEmpty()) {
        logMessage(
            "Skipping Immich contacts upload because no contacts were " +
            "returned by `ContactsContract` \u2014 refusing to PUT an empty " +
            "body that would wipe Immich's backup"
        )
        return
    }
    val vcfDataString = buildVcfFromDeviceContacts(deviceContacts)
    // Encoded once so the size check and logged file size count UTF-8 bytes, not characters.
    val vcfData = vcfDataString.toByteArray(Charsets.UTF_8)
    // The fetch was non-empty, so empty VCF data means every contact failed
    // to export. Apply the same do-not-wipe policy as above.
    if (vcfData.isEmpty()) {
        logMessage(
            "Skipping Immich contacts upload because every device contact " +
            "failed to export to VCF (${deviceContacts.size} contact(s) " +
            "processed)"
        )
        return
    }
    val requestBody = vcfData.toRequestBody("text/vcard".toMediaTypeOrNull())
    logMessage(
        "Uploading contacts VCF file to Immich with numberOfContacts: " +
            "${deviceContacts.size} and " +
            "fileSize: ${fetchUserFormattedFileSizeBinary(vcfData.size.toLong())}"
    )
    val immichService = ImmichApiService.immichService
    val uploadResponse = immichService.uploadContactsVcf(
        immichUserAccessToken,
        requestBody,
    )

    // None of the failure paths below writes the signature, so a later run uploads again. A 401
    // and any 5xx propagate as exceptions; other codes return quietly.
    if (!uploadResponse.isSuccessful) {
        val httpStatusCode = uploadResponse.code()
        val errorMessage = uploadResponse.message()
        // A 401 from the upload likely indicates the user was logged out of
        // Immich
        if (httpStatusCode == ImmichManager.HTTP_STATUS_401_UNAUTHORIZED) {
            logMessage(
                "The `maybeUploadContacts()` Immich method failed while uploading " +
                "VCF due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: " +
                "$errorMessage, likely indicating the user was logged out of Immich"
            )
            throw LoggedOutOfImmichException(
                "`maybeUploadContacts()` got 401 while uploading VCF"
            )
        }
        // Inclusive range, so both 500 and 599 are retried.
        if (httpStatusCode in 500..599) {
            throw RetryableHttpStatusCodeException(
                "Retrying `maybeUploadContacts()` Immich VCF upload due to " +
                "httpStatusCode: $httpStatusCode and errorMessage: $errorMessage"
            )
        }
        // Non-retryable error — do NOT update persisted signature
        logMessage(
            "Non-retryable error occurred in `maybeUploadContacts()` Immich " +
            "method while uploading VCF due to httpStatusCode: $httpStatusCode " +
            "and errorMessage: $errorMessage"
        )
        return
    }

    // Only write the signature after a successful upload
    prefs.lastUploadedContactsChangeSignature = currentChangeSignature.serialize()
    logMessage("Contacts backup to Immich completed successfully")
}
