package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The viewer's pager. A page that can still scroll sideways itself (a zoomed-in photo) takes a
 * horizontal drag first; only once it reaches its edge does the drag turn the page.
 */
class ExtendedViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        // ViewPager asks with checkV false for itself; any view below it that can scroll in the
        // drag's direction keeps the drag.
        if (v !== this && v.canScrollHorizontally(-dx)) {
            return true
        }
        return super.canScroll(v, checkV, dx, x, y)
    }
}
