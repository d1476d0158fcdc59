package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.os.Parcel
import android.os.Parcelable

/**
 * The photo tool a picked or scanned photo goes to. It travels in fragment-result bundles under
 * "photoToolOperation", so it is Parcelable; its name is also the analytics name of the tool.
 */
enum class PhotoToolOperation : Parcelable {
    MAGIC_ERASE,
    PHOTO_EDITOR,
    GREETING_CARD_MAKER,
    RETOUCH,
    COLORIZE,
    RENAISSANCE,
    CARICATURE,
    CARTOON;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PhotoToolOperation> {
        override fun createFromParcel(parcel: Parcel): PhotoToolOperation {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PhotoToolOperation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoToolOperation> = Creator()
    }
}
