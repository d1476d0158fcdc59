package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import kotlin.math.min

/**
 * Shows a picture with items drawn over it (brush strokes, texts, photos) and turns it into one
 * bitmap on [save]. The picture is fitted into the view and centred; the user's zoom
 * ([doodleScale]) and pan come on top of that. Items are kept in picture coordinates, so they
 * stay on the same spot of the picture at any zoom.
 *
 * Touches go to the [DoodleTouchDetector] given with [setDefaultTouchDetector]; its
 * [DoodleOnTouchGestureListener] draws, selects, moves and zooms.
 *
 * The greeting card has more than one page: each page ([currentPageNumber]) keeps its own items
 * and undo history, while the card designer sets each page's background with [setNewBitmap].
 *
 * @param optimizeDrawing asks for finished items to be cached in a layer of their own. Both
 * screens pass false, and every item is drawn again on each frame, which is what false means.
 * @param doodleDefaultScale the zoom the view starts at and returns to (1 fills the view; the
 * card designer's 0.95 leaves a margin around the page).
 * @param listener told when the view is ready and when a save is done.
 */
@SuppressLint("ViewConstructor")
class DoodleView(
    context: Context,
    bitmap: Bitmap,
    @Suppress("UNUSED_PARAMETER") optimizeDrawing: Boolean,
    val doodleDefaultScale: Float,
    private val listener: IDoodleListener
) : View(context), IDoodle {

    /** The items of one page, in drawing order, and the ones undo took off it. */
    private class Page {
        val items = mutableListOf<IDoodleItem>()
        val redoItems = mutableListOf<IDoodleItem>()
    }

    private val pages = mutableListOf(Page())
    private val page: Page
        get() = pages[currentPageNumber]

    private var currentBitmap = bitmap
    override val bitmap: Bitmap
        get() = currentBitmap

    /** Switches to another page's items and undo history; a page is made the first time. */
    var currentPageNumber = 0
        set(value) {
            require(value >= 0) { "Page number $value is negative" }
            while (pages.size <= value) pages.add(Page())
            field = value
            refresh()
        }

    /** Index of the last page: 0 for a one-page doodle, 1 for a card with an inside page. */
    var indexOfLastPage = 0

    /** True while a one-finger drag draws a stroke or moves the selected item (not while panning). */
    var isScrollingDoodle = false
        internal set

    private var isReady = false

    // The picture is drawn at centreScale * scale, moved by the centring offset plus the pan.
    private var centreScale = 1f
    private var centreTranslationX = 0f
    private var centreTranslationY = 0f
    private var scale = 1f
    internal var doodleTranslationX = 0f
        private set
    internal var doodleTranslationY = 0f
        private set

    override val doodleScale: Float
        get() = scale

    override val unitSize: Float
        get() = resources.displayMetrics.density / fittedScale()

    private var currentColor = DoodleColor(Color.RED)
    val color: DoodleColor
        get() = currentColor

    /** Stroke width of new brush strokes, in picture pixels. */
    internal var size = 1f
        private set
    internal var pen = DoodlePen.NONE
        private set
    internal var shape = DoodleShape.HAND_WRITE
        private set
    internal var isEditAndPanEnabled = true
        private set

    private var drawDropShadow = false
    private var touchDetector: DoodleTouchDetector? = null

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val mainHandler = Handler(Looper.getMainLooper())

    /** A copy of the current page's items, in drawing order. */
    val allItems: List<IDoodleItem>
        get() = page.items.toList()

    val itemCount: Int
        get() = page.items.size

    val redoItemCount: Int
        get() = page.redoItems.size

    fun setColor(color: DoodleColor) {
        currentColor = color
    }

    /** Sets the width of new brush strokes, in picture pixels (callers multiply by [unitSize]). */
    fun setSize(size: Float) {
        this.size = size
    }

    fun setPen(pen: DoodlePen) {
        this.pen = pen
    }

    fun setShape(shape: DoodleShape) {
        this.shape = shape
    }

    /**
     * False stops panning, zooming and moving or selecting items, so that one-finger drags only
     * draw (the photo editor's paint mode).
     */
    fun setEditAndPanEnabled(enabled: Boolean) {
        isEditAndPanEnabled = enabled
    }

    fun setDefaultTouchDetector(touchDetector: DoodleTouchDetector) {
        this.touchDetector = touchDetector
    }

    /** Draws a soft shadow around the picture, so a card page stands out from the background. */
    fun setDrawDropShadow(drawDropShadow: Boolean) {
        this.drawDropShadow = drawDropShadow
        // Shadow layers are drawn by the software renderer only.
        setLayerType(if (drawDropShadow) LAYER_TYPE_SOFTWARE else LAYER_TYPE_NONE, null)
        refresh()
    }

    /** Puts [item] on top of the current page. Adding starts a new history, so redo is cleared. */
    fun addItem(item: IDoodleItem) {
        if (item in page.items) return
        page.items.add(item)
        page.redoItems.clear()
        refresh()
    }

    fun removeItem(item: IDoodleItem): Boolean {
        val removed = page.items.remove(item)
        if (removed) {
            forgetSelection(item)
            refresh()
        }
        return removed
    }

    /** Takes the last [step] items off the page; redo brings them back in order. */
    fun undo(step: Int = 1): Boolean {
        var undone = 0
        while (undone < step && page.items.isNotEmpty()) {
            val item = page.items.removeAt(page.items.lastIndex)
            forgetSelection(item)
            page.redoItems.add(item)
            undone++
        }
        refresh()
        return undone > 0
    }

    /** Puts back the last [step] items that undo took off. */
    fun redo(step: Int = 1): Boolean {
        var redone = 0
        while (redone < step && page.redoItems.isNotEmpty()) {
            page.items.add(page.redoItems.removeAt(page.redoItems.lastIndex))
            redone++
        }
        refresh()
        return redone > 0
    }

    /** Replaces the picture under the items (a card page's background); the items stay. */
    fun setNewBitmap(bitmap: Bitmap) {
        currentBitmap = bitmap
        refresh()
    }

    /**
     * Replaces the picture and drops the page's items and undo history: used once edits have
     * been flattened into [bitmap] (a crop, a turn, or text and paint that are done). A crop view
     * that has no picture gives null; then nothing changes.
     */
    fun setNewBitmapAndClearItems(bitmap: Bitmap?) {
        bitmap ?: return
        page.items.forEach { forgetSelection(it) }
        page.items.clear()
        page.redoItems.clear()
        setNewBitmap(bitmap)
    }

    /**
     * Fits the picture into the view again and returns to the default zoom. Needed after the
     * picture changed size (a crop, or a quarter turn).
     */
    fun initAfterSizeChanged() {
        if (width == 0 || height == 0) return
        centreScale = fittedScale()
        centreTranslationX = (width - bitmap.width * centreScale) / 2f
        centreTranslationY = (height - bitmap.height * centreScale) / 2f
        scale = doodleDefaultScale
        doodleTranslationX = bitmap.width * centreScale * (1f - scale) / 2f
        doodleTranslationY = bitmap.height * centreScale * (1f - scale) / 2f
        refresh()
    }

    /** Zooms to [scale] (1 fits the view), keeping the picture point under (pivotX, pivotY) there. */
    fun setDoodleScale(scale: Float, pivotX: Float, pivotY: Float) {
        val pictureX = toX(pivotX)
        val pictureY = toY(pivotY)
        this.scale = scale.coerceIn(MIN_SCALE, MAX_SCALE)
        doodleTranslationX = pivotX - centreTranslationX - pictureX * centreScale * this.scale
        doodleTranslationY = pivotY - centreTranslationY - pictureY * centreScale * this.scale
        refresh()
    }

    /** Sets the pan, in view pixels, measured from where the fitted picture sits. */
    internal fun setDoodleTranslation(x: Float, y: Float) {
        doodleTranslationX = x
        doodleTranslationY = y
        refresh()
    }

    /** The left edge of the picture in the view, for a given pan. */
    internal fun pictureLeftFor(translationX: Float) = centreTranslationX + translationX

    internal fun pictureTopFor(translationY: Float) = centreTranslationY + translationY

    /** The picture's size on screen at the current zoom. */
    internal val shownPictureWidth: Float
        get() = bitmap.width * centreScale * scale

    internal val shownPictureHeight: Float
        get() = bitmap.height * centreScale * scale

    /** View x to picture x. */
    internal fun toX(touchX: Float) = (touchX - centreTranslationX - doodleTranslationX) / (centreScale * scale)

    /** View y to picture y. */
    internal fun toY(touchY: Float) = (touchY - centreTranslationY - doodleTranslationY) / (centreScale * scale)

    /** View distance to picture distance. */
    internal fun toPictureDistance(viewDistance: Float) = viewDistance / (centreScale * scale)

    /** An item has its final form (a stroke ended, a photo got its bitmap): redraw. */
    fun notifyItemFinishedDrawing(item: IDoodleItem) {
        if (item is DoodlePath) item.finish()
        refresh()
    }

    override fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) invalidate() else postInvalidate()
    }

    /**
     * Draws the current page's items onto a copy of the picture and hands it to the listener's
     * onSaved and then to [onSaved], both on the main thread. The items stay editable; callers
     * that want them flattened pass the result to [setNewBitmapAndClearItems]. When the copy
     * can't be made, onSaved gets null and [onSaved] is not called.
     */
    fun save(onSaved: ((Bitmap) -> Unit)? = null) {
        val items = page.items.toList()
        val result = try {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        } catch (error: OutOfMemoryError) {
            null
        }
        if (result != null) {
            val canvas = Canvas(result)
            items.forEach { it.draw(canvas) }
        }
        runOnMainThread {
            listener.onSaved(this, result)
            if (result != null) onSaved?.invoke(result)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initAfterSizeChanged()
        if (!isReady && w > 0 && h > 0) {
            isReady = true
            listener.onReady(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(centreTranslationX + doodleTranslationX, centreTranslationY + doodleTranslationY)
        canvas.scale(centreScale * scale, centreScale * scale)
        val pictureWidth = bitmap.width.toFloat()
        val pictureHeight = bitmap.height.toFloat()
        if (drawDropShadow) {
            val radius = 8f * unitSize / scale
            shadowPaint.setShadowLayer(radius, 0f, radius / 3f, Color.argb(110, 0, 0, 0))
            canvas.drawRect(0f, 0f, pictureWidth, pictureHeight, shadowPaint)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        for (item in page.items) {
            if (item.needClipOutside) {
                canvas.save()
                canvas.clipRect(0f, 0f, pictureWidth, pictureHeight)
                item.draw(canvas)
                canvas.restore()
            } else {
                item.draw(canvas)
            }
        }
        for (item in page.items) {
            if (item is IDoodleSelectableItem && item.isSelected) item.drawSelection(canvas)
        }
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val detector = touchDetector ?: return super.onTouchEvent(event)
        // Keeps a scrolling parent from taking over a stroke or a drag.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return detector.onTouchEvent(event)
    }

    /** An item that leaves the page can't stay selected. */
    private fun forgetSelection(item: IDoodleItem) {
        if (item !is IDoodleSelectableItem) return
        item.isSelected = false
        touchDetector?.listener?.forgetItem(item)
    }

    /** The scale at which the picture just fits the view (the screen, before the first layout). */
    private fun fittedScale(): Float {
        val viewWidth = if (width > 0) width else resources.displayMetrics.widthPixels
        val viewHeight = if (height > 0) height else resources.displayMetrics.heightPixels
        return min(viewWidth.toFloat() / bitmap.width, viewHeight.toFloat() / bitmap.height)
    }

    private fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private companion object {
        const val MIN_SCALE = 0.25f
        const val MAX_SCALE = 8f
    }
}
