/*
 * Part of the USB drive stand-in (see GenericUsbDriveStandIn and
 * stubs/com/seltemex/stubs/usb/UsbDriveDocumentsProvider.kt), for Robolectric only.
 *
 * Since Android O a DocumentsProvider answers queries through query(uri, projection, queryArgs,
 * signal) only; its old five-argument query is final and throws. The content resolver of a phone
 * calls the new entry point, Robolectric's ShadowContentResolver still calls the old one, so every
 * ContentResolver.query on a documents provider would fail. This shadow makes the old entry point
 * pass the query on to the new one, as the platform's resolver does. It is named in
 * robolectric.properties, so it applies to every test and to the start.
 */
package com.seltemex.stubs.usb

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(DocumentsProvider::class)
class ShadowDocumentsProviderQuery {

    @RealObject
    private lateinit var realProvider: DocumentsProvider

    @Implementation
    protected fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = realProvider.query(
        uri,
        projection,
        ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder),
        null
    )
}
