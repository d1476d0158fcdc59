package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Parcel
import android.os.Parcelable

/**
 * A group of photos the picker lists as one row: a phone folder ("Camera") or a drive album.
 * The picker fills [photos] itself; [newestPhoto] is the row's thumbnail and its sort key, and
 * the picker raises it as newer photos join.
 */
class Album(
    val name: String,
    var newestPhoto: AlbumPhoto
) : Parcelable {

    val photos: MutableList<AlbumPhoto> = mutableListOf()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(newestPhoto, flags)
        parcel.writeTypedList(photos)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Album> {
        override fun createFromParcel(parcel: Parcel): Album {
            // Read back in the order writeToParcel wrote them.
            val name = parcel.readString()!!
            @Suppress("DEPRECATION")
            val newestPhoto = parcel.readParcelable<AlbumPhoto>(AlbumPhoto::class.java.classLoader)!!
            return Album(name, newestPhoto).apply {
                parcel.readTypedList(photos, AlbumPhoto.CREATOR)
            }
        }

        override fun newArray(size: Int): Array<Album?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Album> = Creator()
    }
}
