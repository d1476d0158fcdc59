/*
 * Draws a pill-shaped horizontal progress bar with a rounded track, a fill whose width is the view
 * width times progress, and one of two optional animations on top. In determinate mode, a
 * translucent white gradient sweeps across the fill again and again. Each sweep is started when
 * the previous one ends, and its speed depends on the current progress. In shimmer mode, a
 * gradient band loops across the whole track and the sweep is held off. Flags record which
 * animation is wanted, so size changes and re-attachment can start it once the view has a size.
 */
package com.seltemex.picturekeeperlibrary.utils.customViews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import kotlin.math.max
import kotlin.math.pow

class AnimatedProgressBar @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
	
	private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.FILL
		color = Color.parseColor("#E5E5E5")
	}
	
	private val baseFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.FILL
		color = DEFAULT_BAR_COLOR
	}
	
	private val progressHighlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.FILL
	}
	
	private val indeterminatePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.FILL
	}
	
	private val trackRect = RectF()
	private val fillRect = RectF()
	private val trackClipPath = Path()
	private val fillClipPath = Path()
	
	/**
	 * Current fill fraction, kept within 0 to 1 because every write is either clamped or animated
	 * between clamped values.
	 */
	private var internalProgress = MIN_PROGRESS
	private var indeterminateOffset = 0f
	
	private var shouldAnimateProgress = false
	private var shouldAnimateIndeterminate = false
	/**
	 * Stays false until progress is first set, so canRunProgressAnimation blocks the sweep on a
	 * bar that has never been given a value.
	 */
	private var hasReceivedInitialProgress = false
	
	private var progressCycleAnimator: ValueAnimator? = null
	private var indeterminateAnimator: ValueAnimator? = null
	private var progressAnimationListener: AnimatorListenerAdapter? = null
	private var progressHighlightShader: LinearGradient? = null
	private var indeterminateShader: LinearGradient? = null
	/**
	 * Horizontal shift applied to the sweep gradient, animated from 0 to 2.5 times the width by
	 * runCycle and reset to 0 on stop.
	 */
	private var progressHighlightOffset = 0f
	
	private fun clampProgress(value: Float): Float {
		return value.coerceIn(0f, 1f)
	}
	
	var progress: Float
		get() = internalProgress
		set(value) {
			// Out-of-range values are clamped, so 1.4 stores 1 and -0.2 stores 0.
			val clampedProgress = clampProgress(value)
			internalProgress = clampedProgress
			hasReceivedInitialProgress = true
			invalidate()
			
			// A full bar has no sweep; any value below 1 requests the sweep unless the shimmer is
			// active.
			if (clampedProgress >= 1f) {
				stopProgressAnimation()
				return
			}
			
			if (!shouldAnimateIndeterminate) {
				startProgressAnimation()
			}
		}
	
	fun setProgress(value: Float, animated: Boolean) {
		val clampedProgress = clampProgress(value)
		
		if (!animated) {
			progress = clampedProgress
			return
		}
		
		// Animates from the value shown now to the target over 250 ms. Each frame writes
		// internalProgress directly and bypasses the setter, so it neither starts nor stops the
		// sweep.
		val animator = ValueAnimator.ofFloat(internalProgress, clampedProgress).apply {
			duration = 250L
			interpolator = LinearInterpolator()
			addUpdateListener {
				internalProgress = it.animatedValue as Float
				hasReceivedInitialProgress = true
				invalidate()
			}
		}
		animator.start()
	}
	
	var barColor: Int = DEFAULT_BAR_COLOR
		set(value) {
			field = value
			baseFillPaint.color = value
			invalidate()
		}
	
	fun startProgressAnimation() {
		shouldAnimateProgress = true
		
		// The request stays recorded in shouldAnimateProgress even when the sweep cannot start
		// yet, so onSizeChanged or onAttachedToWindow can start it later. A running cycle is not
		// restarted.
		if (!canRunProgressAnimation()) return
		if (progressCycleAnimator?.isRunning == true) return
		
		runCycle()
	}
	
	fun stopProgressAnimation() {
		// The flag is cleared before cancel so that the end callback fired by cancel finds
		// canRunProgressAnimation false and does not chain another cycle.
		shouldAnimateProgress = false
		
		progressCycleAnimator?.cancel()
		progressCycleAnimator = null
		progressAnimationListener = null
		progressHighlightOffset = 0f
		invalidate()
	}
	
	fun startProgressShimmeringAnimation() {
		// Setting this flag first also makes canRunProgressAnimation false for the sweep stopped
		// next. With no size yet, only the flag is kept, and onSizeChanged starts the shimmer.
		shouldAnimateIndeterminate = true
		stopProgressAnimation()
		
		if (width <= 0 || height <= 0) return
		if (indeterminateAnimator?.isRunning == true) return
		
		// The band starts one segment left of the view and ends one segment right of it, so it
		// fully enters and leaves. For a width of 100 it travels from -60 to 160.
		val segmentWidth = width * INDETERMINATE_SEGMENT_WIDTH_RATIO
		
		indeterminateAnimator = ValueAnimator.ofFloat(
			-segmentWidth,
			width + segmentWidth
		).apply {
			duration = 1800L
			repeatCount = ValueAnimator.INFINITE
			interpolator = AccelerateDecelerateInterpolator()
			addUpdateListener {
				indeterminateOffset = it.animatedValue as Float
				invalidate()
			}
		}
		
		indeterminateAnimator?.start()
	}
	
	fun stopProgressShimmeringAnimation() {
		shouldAnimateIndeterminate = false
		
		indeterminateAnimator?.cancel()
		indeterminateAnimator = null
		indeterminateOffset = 0f
		invalidate()
	}
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		
		// Resumes whichever animation was wanted before detaching, with the shimmer taking
		// priority.
		when {
			shouldAnimateIndeterminate -> startProgressShimmeringAnimation()
			shouldAnimateProgress -> startProgressAnimation()
			canRunProgressAnimation() -> startProgressAnimation()
		}
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		
		// The listener is removed before cancel because cancel triggers onAnimationEnd, which
		// would otherwise chain a new cycle. The flags stay set, so re-attaching resumes the
		// animation.
		progressAnimationListener?.let {
			progressCycleAnimator?.removeListener(it)
		}
		progressCycleAnimator?.cancel()
		progressCycleAnimator = null
		progressAnimationListener = null
		
		indeterminateAnimator?.cancel()
		indeterminateAnimator = null
	}
	
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		
		// The track and gradients depend on the size, so both are rebuilt before any animation
		// restarts at the new size.
		updateTrackRect(w.toFloat(), h.toFloat())
		updateShaders(w.toFloat())
		
		when {
			shouldAnimateIndeterminate -> startProgressShimmeringAnimation()
			canRunProgressAnimation() -> startProgressAnimation()
		}
	}
	
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		
		if (width <= 0 || height <= 0) return
		
		// Using half the height as the radius turns both ends of the track and the fill into
		// semicircles.
		val cornerRadius = height / 2f
		
		trackClipPath.reset()
		trackClipPath.addRoundRect(trackRect, cornerRadius, cornerRadius, Path.Direction.CW)
		
		canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)
		
		// A non-zero fill is never narrower than the bar height, so it stays a full circle
		val fillWidth = (width * internalProgress).let { rawWidth ->
			if (rawWidth <= 0f) {
				0f
			} else {
				// For width 300, height 20 and progress 0.02, the raw width of 6 becomes 20. It is
				// capped at the view width when the view is narrower than it is tall.
				max(rawWidth, height * MIN_NON_ZERO_WIDTH_MULTIPLIER)
					.coerceAtMost(width.toFloat())
			}
		}
		
		if (fillWidth > 0f) {
			canvas.save()
			// Clipping to the track keeps the fill's rounded shape inside the track outline.
			canvas.clipPath(trackClipPath)
			drawFillShape(
				canvas = canvas,
				fillWidth = fillWidth,
				cornerRadius = cornerRadius,
				paint = baseFillPaint
			)
			canvas.restore()
			
			drawProgressHighlight(
				canvas = canvas,
				fillWidth = fillWidth,
				cornerRadius = cornerRadius
			)
		}
		
		drawIndeterminateShimmer(
			canvas = canvas,
			cornerRadius = cornerRadius
		)
	}
	
	private fun drawProgressHighlight(
		canvas: Canvas,
		fillWidth: Float,
		cornerRadius: Float,
	) {
		// Drawn only while a sweep is running and the gradient exists, which needs a positive
		// width from onSizeChanged.
		if (progressCycleAnimator?.isRunning != true) return
		if (fillWidth <= 0f) return
		if (progressHighlightShader == null) return
		
		canvas.save()
		canvas.clipPath(trackClipPath)
		
		fillClipPath.reset()
		buildFillShapePath(
			path = fillClipPath,
			fillWidth = fillWidth,
			cornerRadius = cornerRadius
		)
		
		// Clipping to both the track and the fill shape keeps the highlight inside the filled
		// part.
		canvas.clipPath(fillClipPath)
		
		// The gradient spans -width to width with its peak at 0. The offset moves the peak from
		// the left edge to 2.5 widths, where the whole gradient has passed beyond the right edge.
		val localMatrix = Matrix().apply {
			setTranslate(progressHighlightOffset, 0f)
		}
		progressHighlightShader?.setLocalMatrix(localMatrix)
		progressHighlightPaint.shader = progressHighlightShader
		
		drawFillShape(
			canvas = canvas,
			fillWidth = fillWidth,
			cornerRadius = cornerRadius,
			paint = progressHighlightPaint
		)
		
		canvas.restore()
	}
	
	private fun buildFillShapePath(
		path: Path,
		fillWidth: Float,
		cornerRadius: Float,
	) {
		// A fill at least as wide as the height is a rounded rect. A narrower fill is a circle
		// whose right edge sits at fillWidth, and the track clip cuts off the part left of 0.
		if (fillWidth >= cornerRadius * 2f) {
			fillRect.set(
				0f,
				0f,
				fillWidth,
				height.toFloat()
			)
			path.addRoundRect(
				fillRect,
				cornerRadius,
				cornerRadius,
				Path.Direction.CW
			)
		} else {
			path.addCircle(
				fillWidth - cornerRadius,
				cornerRadius,
				cornerRadius,
				Path.Direction.CW
			)
		}
	}
	
	/**
	 * Draws the same shape that buildFillShapePath adds to a path, so the base fill and the
	 * highlight clip line up.
	 */
	private fun drawFillShape(
		canvas: Canvas,
		fillWidth: Float,
		cornerRadius: Float,
		paint: Paint,
	) {
		if (fillWidth >= cornerRadius * 2f) {
			fillRect.set(
				0f,
				0f,
				fillWidth,
				height.toFloat()
			)
			canvas.drawRoundRect(
				fillRect,
				cornerRadius,
				cornerRadius,
				paint
			)
		} else {
			canvas.drawCircle(
				fillWidth - cornerRadius,
				cornerRadius,
				cornerRadius,
				paint
			)
		}
	}
	
	private fun drawIndeterminateShimmer(
		canvas: Canvas,
		cornerRadius: Float,
	) {
		if (indeterminateAnimator?.isRunning != true) return
		if (indeterminateShader == null) return
		
		// The band rect and its gradient, built from 0 to 0.6 of the width, are both shifted by
		// indeterminateOffset, so they move together.
		val currentShaderWidth = width * INDETERMINATE_SEGMENT_WIDTH_RATIO
		val shaderRect = RectF(
			indeterminateOffset,
			0f,
			indeterminateOffset + currentShaderWidth,
			height.toFloat()
		)
		
		canvas.save()
		canvas.clipPath(trackClipPath)
		
		val localMatrix = Matrix().apply {
			setTranslate(indeterminateOffset, 0f)
		}
		indeterminateShader?.setLocalMatrix(localMatrix)
		indeterminatePaint.shader = indeterminateShader
		
		canvas.drawRoundRect(
			shaderRect,
			cornerRadius,
			cornerRadius,
			indeterminatePaint
		)
		
		canvas.restore()
	}
	
	private fun runCycle() {
		if (!canRunProgressAnimation()) return
		
		// Removing the previous cycle's listener keeps the old animator from starting a second
		// chain of cycles.
		progressAnimationListener?.let {
			progressCycleAnimator?.removeListener(it)
		}
		
		// Each finished sweep starts the next one while the animation may still run
		progressAnimationListener = object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				if (canRunProgressAnimation()) {
					runCycle()
				}
			}
		}
		
		progressCycleAnimator = ValueAnimator.ofFloat(
			0f,
			width * 2.5f
		).apply {
			// The duration is read once per cycle, so a progress change alters the sweep speed
			// only from the next cycle.
			duration = durationForCurrentProgress()
			interpolator = LinearInterpolator()
			addUpdateListener {
				progressHighlightOffset = it.animatedValue as Float
				invalidate()
			}
			addListener(progressAnimationListener)
			start()
		}
	}
	
	private fun canRunProgressAnimation(): Boolean {
		// Needs a laid-out view, a progress set at least once and below 1, a requested sweep and
		// no shimmer.
		return width > 0 &&
				height > 0 &&
				hasReceivedInitialProgress &&
				internalProgress < 1f &&
				shouldAnimateProgress &&
				!shouldAnimateIndeterminate
	}
	
	private fun updateTrackRect(width: Float, height: Float) {
		trackRect.set(0f, 0f, width, height)
	}
	
	private fun updateShaders(fullWidth: Float) {
		// With no width the gradients are left unchanged; the draw methods skip while they are
		// still null.
		if (fullWidth <= 0f) return
		
		progressHighlightShader = LinearGradient(
			-fullWidth,
			0f,
			fullWidth,
			0f,
			intArrayOf(
				Color.TRANSPARENT,
				copyAlpha(Color.WHITE, 0.15f),
				copyAlpha(Color.WHITE, 0.35f),
				copyAlpha(Color.WHITE, 0.5f),
				copyAlpha(Color.WHITE, 0.35f),
				copyAlpha(Color.WHITE, 0.15f),
				Color.TRANSPARENT
			),
			floatArrayOf(
				0f,
				0.22f,
				0.38f,
				0.5f,
				0.62f,
				0.78f,
				1f
			),
			Shader.TileMode.CLAMP
		)
		
		indeterminateShader = LinearGradient(
			0f,
			0f,
			fullWidth * INDETERMINATE_SEGMENT_WIDTH_RATIO,
			0f,
			intArrayOf(
				Color.parseColor("#00000000"),
				Color.parseColor("#5A808080"),
				Color.parseColor("#00000000")
			),
			floatArrayOf(
				0f,
				0.5f,
				1f
			),
			Shader.TileMode.CLAMP
		)
	}
	
	// The highlight sweeps faster as progress grows, up to the acceleration cutoff
	private fun durationForCurrentProgress(): Long {
		// Progress is scaled so the cutoff maps to 1. At 0 the multiplier is 0.35 and a sweep
		// takes about 4571 ms. At 0.15 it is about 0.81 and about 1971 ms. From 0.3 up it is 1.1
		// and about 1454 ms.
		val normalized = (internalProgress.coerceAtMost(ACCELERATION_CUTOFF) / ACCELERATION_CUTOFF)
		val eased = normalized.toDouble().pow(0.7).toFloat()
		val speedMultiplier = 0.35f + (eased * 0.75f)
		return (BASE_DURATION_MS / speedMultiplier).toLong()
	}
	
	private fun copyAlpha(color: Int, alphaFraction: Float): Int {
		val alpha = (alphaFraction.coerceIn(0f, 1f) * 255).toInt()
		// Keeps the RGB bits and replaces the alpha byte. A fraction of 0.5 gives alpha 127, since
		// 127.5 is truncated.
		return (color and 0x00FFFFFF) or (alpha shl 24)
	}
	
	companion object {
		private const val MIN_PROGRESS = 0f
		private const val BASE_DURATION_MS = 1600f
		private const val ACCELERATION_CUTOFF = 0.3f
		private const val INDETERMINATE_SEGMENT_WIDTH_RATIO = 0.6f
		private const val MIN_NON_ZERO_WIDTH_MULTIPLIER = 1f
		
		private val DEFAULT_BAR_COLOR = Color.parseColor("#0182CA")
	}
}
