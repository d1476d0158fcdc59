package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.os.Parcel
import android.os.Parcelable

/**
 * One file as the full-screen viewer shows it and as the photo tools receive it (under the key
 * "originalSwipeableAsset"): uriString is where its bytes are read from, relativePath where it
 * sits on the drive, relative to the drive root, which is also where a photo tool saves its
 * result beside it. isLocalDrive tells whether uriString is the drive's own document; it is
 * false for a copy on the phone, such as a fresh scan or a photo from the phone's library.
 */
data class SwipeableAsset(
    val uriString: String,
    val relativePath: String,
    val isLocalDrive: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriString)
        parcel.writeString(relativePath)
        parcel.writeInt(if (isLocalDrive) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SwipeableAsset> {
        override fun createFromParcel(parcel: Parcel): SwipeableAsset {
            // Read back in the order writeToParcel wrote them.
            return SwipeableAsset(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SwipeableAsset?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SwipeableAsset> = Creator()
    }
}
