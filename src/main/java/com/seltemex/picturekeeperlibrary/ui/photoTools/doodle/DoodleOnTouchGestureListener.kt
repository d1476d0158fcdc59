package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.animation.ValueAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem

/**
 * What the gestures on a DoodleView do. With the BRUSH pen a one-finger drag draws a stroke.
 * With no pen, and while edit and pan are enabled:
 * - a tap selects the top item under the finger (a double tap, for items that ask for it) and a
 *   tap on the bare picture deselects;
 * - a drag that starts on the selected, unlocked item moves it; any other drag pans the picture;
 * - a pinch scales the selected, unlocked item, or zooms the picture when nothing is selected;
 *   turning two fingers rotates the selected, unlocked item.
 *
 * Screens subclass it to react around drags (onScrollBegin, onScroll, onScrollEnd) and hear
 * selections through [ISelectionListener].
 */
open class DoodleOnTouchGestureListener(
    private val doodleView: DoodleView,
    private var selectionListener: ISelectionListener?
) : GestureDetector.SimpleOnGestureListener(), ScaleGestureDetector.OnScaleGestureListener {

    /** Hears selection changes; both calls have empty defaults. */
    interface ISelectionListener {
        /** [selectableItem] was selected ([selected] true) or deselected. */
        fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean) {}

        /** A double tap landed on [selectableItem], which is selected by then. */
        fun onDoubleTapSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem) {}
    }

    private var currentSelectedItem: IDoodleSelectableItem? = null
    val selectedItem: IDoodleSelectableItem?
        get() = currentSelectedItem

    /** The stroke being drawn by the current drag. */
    private var currentPath: DoodlePath? = null
    /** True while the current drag moves the selected item rather than panning. */
    private var isMovingSelectedItem = false
    private var isPanning = false
    private var isPinching = false
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    private var boundAnimator: ValueAnimator? = null

    fun setSelectionListener(selectionListener: ISelectionListener?) {
        this.selectionListener = selectionListener
    }

    /** Selects [item] (null deselects) and tells the selection listener. */
    fun setSelectedItem(item: IDoodleSelectableItem?) {
        val previous = currentSelectedItem
        changeSelection(item)
        if (item != null) {
            selectionListener?.onSelectedItem(doodleView, item, true)
        } else if (previous != null) {
            selectionListener?.onSelectedItem(doodleView, previous, false)
        }
    }

    /**
     * Selects [item] without telling the selection listener: the card designer uses it when it
     * has already updated its own controls for the item.
     */
    fun setSelectedItemWithoutCallingListener(item: IDoodleSelectableItem?) {
        changeSelection(item)
    }

    /** Zooms to [scale] and centres the picture in the view. */
    fun centerAndSetScale(scale: Float) {
        boundAnimator?.cancel()
        doodleView.setDoodleScale(scale, 0f, 0f)
        doodleView.setDoodleTranslation(
            (doodleView.width - doodleView.shownPictureWidth) / 2f - doodleView.pictureLeftFor(0f),
            (doodleView.height - doodleView.shownPictureHeight) / 2f - doodleView.pictureTopFor(0f)
        )
    }

    /**
     * Brings the picture back into view after a pan or zoom: a picture smaller than the view is
     * centred on that side, a larger one may not leave a gap at an edge. [animate] slides it
     * there instead of jumping.
     */
    fun limitBound(animate: Boolean) {
        boundAnimator?.cancel()
        val startX = doodleView.doodleTranslationX
        val startY = doodleView.doodleTranslationY
        val targetX = boundedTranslation(startX, doodleView.width.toFloat(), doodleView.shownPictureWidth, doodleView::pictureLeftFor)
        val targetY = boundedTranslation(startY, doodleView.height.toFloat(), doodleView.shownPictureHeight, doodleView::pictureTopFor)
        if (targetX == startX && targetY == startY) return
        if (!animate) {
            doodleView.setDoodleTranslation(targetX, targetY)
            return
        }
        boundAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = BOUND_ANIMATION_MILLIS
            addUpdateListener {
                val fraction = it.animatedValue as Float
                doodleView.setDoodleTranslation(startX + (targetX - startX) * fraction, startY + (targetY - startY) * fraction)
            }
            start()
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        boundAnimator?.cancel()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (!canEdit()) return false
        val item = topItemAt(e.x, e.y) { !it.usesDoubleTapToSelect }
        val selected = currentSelectedItem
        if (item != null) {
            setSelectedItem(item)
        } else if (selected != null && selected.deselectsOnTapOutside &&
            !selected.contains(doodleView.toX(e.x), doodleView.toY(e.y))
        ) {
            setSelectedItem(null)
        }
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (!canEdit()) return false
        val item = topItemAt(e.x, e.y) { true } ?: return false
        if (item !== currentSelectedItem) setSelectedItem(item)
        selectionListener?.onDoubleTapSelectedItem(doodleView, item)
        return true
    }

    /** A one-finger drag starts at [e], the point where the finger went down. */
    open fun onScrollBegin(e: MotionEvent?) {
        e ?: return
        val x = doodleView.toX(e.x)
        val y = doodleView.toY(e.y)
        val selected = currentSelectedItem
        when {
            doodleView.pen == DoodlePen.BRUSH -> {
                val path = DoodlePath(doodleView, doodleView.shape, doodleView.color, doodleView.size, x, y)
                currentPath = path
                doodleView.addItem(path)
                doodleView.isScrollingDoodle = true
            }
            !doodleView.isEditAndPanEnabled -> Unit
            selected != null && !selected.isLocked && selected.contains(x, y) -> {
                isMovingSelectedItem = true
                doodleView.isScrollingDoodle = true
            }
            else -> isPanning = true
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val path = currentPath
        val selected = currentSelectedItem
        when {
            path != null -> path.lineTo(doodleView.toX(e2.x), doodleView.toY(e2.y))
            isMovingSelectedItem && selected != null -> selected.setLocation(
                selected.location.x - doodleView.toPictureDistance(distanceX),
                selected.location.y - doodleView.toPictureDistance(distanceY)
            )
            isPanning -> doodleView.setDoodleTranslation(
                doodleView.doodleTranslationX - distanceX,
                doodleView.doodleTranslationY - distanceY
            )
            else -> return false
        }
        return true
    }

    /** The drag ended at [e] (the finger lifted, or a second finger landed). */
    open fun onScrollEnd(e: MotionEvent?) {
        currentPath?.let { doodleView.notifyItemFinishedDrawing(it) }
        currentPath = null
        if (isPanning) limitBound(true)
        isPanning = false
        isMovingSelectedItem = false
        doodleView.isScrollingDoodle = false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (!canEdit()) return false
        isPinching = true
        lastFocusX = detector.focusX
        lastFocusY = detector.focusY
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (!isPinching) return false
        val selected = currentSelectedItem
        if (selected != null && !selected.isLocked) {
            selected.itemScale *= detector.scaleFactor
        } else {
            // Zooms about the fingers and follows them as they move together.
            doodleView.setDoodleScale(doodleView.doodleScale * detector.scaleFactor, detector.focusX, detector.focusY)
            doodleView.setDoodleTranslation(
                doodleView.doodleTranslationX + detector.focusX - lastFocusX,
                doodleView.doodleTranslationY + detector.focusY - lastFocusY
            )
        }
        lastFocusX = detector.focusX
        lastFocusY = detector.focusY
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (!isPinching) return
        isPinching = false
        if (currentSelectedItem?.isLocked != false) limitBound(true)
    }

    /** Two fingers turned by [degrees] (clockwise positive) since the last move. */
    internal fun onRotate(degrees: Float) {
        if (!canEdit()) return
        val selected = currentSelectedItem ?: return
        if (!selected.isLocked) selected.itemRotation += degrees
    }

    /** Every finger is up, or the gesture was cancelled. */
    internal fun onUpOrCancel(e: MotionEvent) {
        isPinching = false
    }

    /** Called by the DoodleView when [item] leaves it (undo, removal), so it is not kept selected. */
    internal fun forgetItem(item: IDoodleSelectableItem) {
        if (currentSelectedItem === item) currentSelectedItem = null
    }

    private fun canEdit() = doodleView.pen == DoodlePen.NONE && doodleView.isEditAndPanEnabled

    private fun changeSelection(item: IDoodleSelectableItem?) {
        currentSelectedItem?.isSelected = false
        currentSelectedItem = item
        item?.isSelected = true
    }

    /** The topmost selectable item under the view point (viewX, viewY) that [accepts] takes. */
    private fun topItemAt(viewX: Float, viewY: Float, accepts: (IDoodleSelectableItem) -> Boolean): IDoodleSelectableItem? {
        val x = doodleView.toX(viewX)
        val y = doodleView.toY(viewY)
        return doodleView.allItems.asReversed()
            .filterIsInstance<IDoodleSelectableItem>()
            .firstOrNull { accepts(it) && it.contains(x, y) }
    }

    /** The pan that keeps a picture of [shownSize] in a view of [viewSize], as limitBound says. */
    private fun boundedTranslation(current: Float, viewSize: Float, shownSize: Float, edgeFor: (Float) -> Float): Float {
        val edge = edgeFor(current)
        val targetEdge = if (shownSize <= viewSize) (viewSize - shownSize) / 2f
        else edge.coerceIn(viewSize - shownSize, 0f)
        return current + (targetEdge - edge)
    }

    private companion object {
        const val BOUND_ANIMATION_MILLIS = 150L
    }
}
