package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.os.Parcel
import android.os.Parcelable

/**
 * How far a photo was zoomed in and where, handed (under the key "imageZoomState") to the photo
 * tool opened on it, so the tool can show the photo framed the same way. zoom is 1 for the whole
 * photo; scrollX and scrollY are the point of the photo at the centre of the view, as fractions
 * of its width and height (0.5, 0.5 is the photo's centre).
 */
data class ImageZoomState(
    val zoom: Float,
    val scrollX: Float,
    val scrollY: Float
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(zoom)
        parcel.writeFloat(scrollX)
        parcel.writeFloat(scrollY)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ImageZoomState> {
        override fun createFromParcel(parcel: Parcel): ImageZoomState {
            return ImageZoomState(parcel.readFloat(), parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<ImageZoomState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageZoomState> = Creator()
    }
}
