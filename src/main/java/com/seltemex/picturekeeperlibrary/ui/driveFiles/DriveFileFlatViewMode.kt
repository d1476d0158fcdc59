/*
 * Makes the flat-view mode passable in Bundles and Intents by writing the constant's name and
 * reading it back with valueOf. The parcel is tied to constant names, so renaming a constant
 * breaks values that were already parcelled.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.os.Parcel
import android.os.Parcelable

enum class DriveFileFlatViewMode: Parcelable {
    PHOTOS,
    VIDEOS,
    CONTACTS,
    MUSIC,
    RECENTS_PHOTOS_AND_VIDEOS;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DriveFileFlatViewMode> {
        override fun createFromParcel(parcel: Parcel): DriveFileFlatViewMode {
            // Throws if the string read is null or doesn't match any constant name.
            return DriveFileFlatViewMode.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DriveFileFlatViewMode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DriveFileFlatViewMode> = Creator()
    }
}
