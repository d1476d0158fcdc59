/*
 * Wraps a call to requestPhotosPermission as a no-argument function object.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RequestPhotosPermissionRef(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, BackupOptionsBottomSheet::class.java, "requestPhotosPermission", "requestPhotosPermission()V", 0),
    Function0<Unit>{
    /**
     * The receiver must be a BackupOptionsBottomSheet, since it is cast before the call.
     */
    override fun invoke(){
        (this.receiver as BackupOptionsBottomSheet).requestPhotosPermission()
    }
}
