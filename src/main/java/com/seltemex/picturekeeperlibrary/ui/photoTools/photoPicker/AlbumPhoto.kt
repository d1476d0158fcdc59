package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Parcel
import android.os.Parcelable

/**
 * One photo the picker offers. uriString is where its bytes are read from (a MediaStore or drive
 * document Uri); relativeOrFullPath is its folder and file name ("Camera/IMG_1.jpg"), which the
 * photo tools use to name their result; creationTimestamp (milliseconds) orders the photos and
 * albums, newest first.
 */
data class AlbumPhoto(
    val uriString: String,
    val relativeOrFullPath: String,
    val creationTimestamp: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriString)
        parcel.writeString(relativeOrFullPath)
        parcel.writeLong(creationTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AlbumPhoto> {
        override fun createFromParcel(parcel: Parcel): AlbumPhoto {
            // Read back in the order writeToParcel wrote them.
            return AlbumPhoto(parcel.readString()!!, parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<AlbumPhoto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumPhoto> = Creator()
    }
}
