package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import kotlin.math.cos
import kotlin.math.sin

/**
 * Base of the items that can be selected, moved, scaled and rotated (DoodleText, DoodlePhoto).
 * It keeps the placement (location, scale, rotation about the centre) and the selection state;
 * a subclass says how big it is ([computeBounds]) and draws its content in its own coordinates
 * ([drawContent]).
 */
abstract class DoodleSelectableItemBase(
    override val doodle: IDoodle,
    override val isLocked: Boolean,
    rotation: Float
) : IDoodleSelectableItem {

    override val location = PointF()
    override val bounds = Rect()

    private var clipOutside = true
    override val needClipOutside: Boolean
        get() = clipOutside

    private var doubleTapToSelect = false
    override val usesDoubleTapToSelect: Boolean
        get() = doubleTapToSelect

    private var tapOutsideToDeselect = true
    override val deselectsOnTapOutside: Boolean
        get() = tapOutsideToDeselect

    override var isSelected = false
        set(value) {
            field = value
            doodle.refresh()
        }

    override var itemScale = 1f
        set(value) {
            field = value.coerceIn(MIN_ITEM_SCALE, MAX_ITEM_SCALE)
            doodle.refresh()
        }

    override var itemRotation = rotation
        set(value) {
            field = value % 360f
            doodle.refresh()
        }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Writes the item's size, as (0, 0, width, height), into [rect]. */
    protected abstract fun computeBounds(rect: Rect)

    /** Draws the content within [bounds]; the canvas is already moved, turned and scaled. */
    protected abstract fun drawContent(canvas: Canvas)

    /** Recomputes [bounds] after a change of size (new text, new photo) and redraws. */
    protected fun resetBounds() {
        computeBounds(bounds)
        doodle.refresh()
    }

    override fun setLocation(x: Float, y: Float) {
        location.set(x, y)
        doodle.refresh()
    }

    override fun setNeedClipOutside(needClipOutside: Boolean) {
        clipOutside = needClipOutside
        doodle.refresh()
    }

    /**
     * True makes single taps pass through the item and a double tap select it. The photo editor
     * uses it for text, so a double tap both selects the text and opens its editor.
     */
    fun setUseDoubleTapToSelect(useDoubleTapToSelect: Boolean) {
        doubleTapToSelect = useDoubleTapToSelect
    }

    /** False keeps the item selected when the user taps elsewhere on the picture. */
    fun setTapOutsideToDeselectEnabled(enabled: Boolean) {
        tapOutsideToDeselect = enabled
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        applyPlacement(canvas)
        drawContent(canvas)
        canvas.restore()
    }

    override fun drawSelection(canvas: Canvas) {
        canvas.save()
        applyPlacement(canvas)
        // The frame is 2 dp wide on screen whatever the zoom, the picture size or the item's scale.
        val strokeWidth = 2f * doodle.unitSize / doodle.doodleScale / itemScale
        val frame = RectF(bounds)
        frame.inset(-strokeWidth * 3, -strokeWidth * 3)
        framePaint.strokeWidth = strokeWidth
        framePaint.pathEffect = null
        framePaint.color = Color.argb(160, 0, 0, 0)
        canvas.drawRect(frame, framePaint)
        framePaint.pathEffect = DashPathEffect(floatArrayOf(strokeWidth * 4, strokeWidth * 3), 0f)
        framePaint.color = if (isLocked) Color.LTGRAY else Color.WHITE
        canvas.drawRect(frame, framePaint)
        canvas.restore()
    }

    override fun contains(x: Float, y: Float): Boolean {
        // Undo the placement: move the point relative to the centre, turn it back, unscale it.
        val pivotX = bounds.width() / 2f
        val pivotY = bounds.height() / 2f
        val dx = x - location.x - pivotX
        val dy = y - location.y - pivotY
        val radians = Math.toRadians(-itemRotation.toDouble())
        val localX = ((dx * cos(radians) - dy * sin(radians)) / itemScale).toFloat() + pivotX
        val localY = ((dx * sin(radians) + dy * cos(radians)) / itemScale).toFloat() + pivotY
        // A margin of 12 dp on screen makes small items easier to hit.
        val margin = 12f * doodle.unitSize / doodle.doodleScale / itemScale
        return localX >= -margin && localX <= bounds.width() + margin &&
                localY >= -margin && localY <= bounds.height() + margin
    }

    private fun applyPlacement(canvas: Canvas) {
        val pivotX = bounds.width() / 2f
        val pivotY = bounds.height() / 2f
        canvas.translate(location.x, location.y)
        canvas.rotate(itemRotation, pivotX, pivotY)
        canvas.scale(itemScale, itemScale, pivotX, pivotY)
    }

    private companion object {
        const val MIN_ITEM_SCALE = 0.1f
        const val MAX_ITEM_SCALE = 20f
    }
}
