package com.seltemex.picturekeeperlibrary.utils.customViews

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.SwitchCompat

/**
 * A [SwitchCompat] that suppresses the automatic toggle on click,
 * letting callers intercept the user's intent and [confirmToggle] on their own terms.
 *
 * ### Why the toggle is deferred
 * By overriding [toggle] to be a no-op and not calling the default [performClick],
 * the switch stays visually frozen at its current position when tapped, and the
 * tap is reported to [onToggleAttemptListener] instead.
 *
 * Listen for [OnToggleAttemptListener.onToggleAttempt] to show a confirmation dialog and
 * decide whether to apply the change. If the user confirms, call [confirmToggle] with the
 * reported `willBeChecked` value; if they cancel, simply do not call it.
 *
 * ### Ripple-clearing helpers
 * [clearStuckRipple], [setCheckedAndClearRipple] and [setCheckedSilently] help when a
 * ripple stays visible after the checked state is set from code.
 *
 * ### Usage
 * ```kotlin
 * switch.onToggleAttemptListener = object : ConfirmableSwitch.OnToggleAttemptListener {
 *     override fun onToggleAttempt(willBeChecked: Boolean) {
 *         showConfirmationDialog {
 *             switch.confirmToggle(willBeChecked)  // apply only on confirm
 *         }
 *     }
 * }
 * ```
 *
 * @param context Android context.
 * @param attrs Optional XML attribute set.
 */
class ConfirmableSwitch @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {
	
	/**
	 * Callback fired instead of the real toggle when the user taps the switch.
	 * Implement this to intercept the tap and decide whether to [confirmToggle].
	 */
	interface OnToggleAttemptListener {
		/**
		 * Called when the user taps the switch, before any state changes.
		 * @param willBeChecked The checked state the switch would have if the caller
		 *   decides to honour this attempt via [confirmToggle].
		 */
		fun onToggleAttempt(willBeChecked: Boolean)
	}
	
	/**
	 * The listener to notify when the user attempts to change the switch state.
	 * While it is null, taps do nothing.
	 * @see OnToggleAttemptListener
	 */
	var onToggleAttemptListener: OnToggleAttemptListener? = null
	
	/**
	 * Overrides [SwitchCompat.performClick] to intercept the tap rather than toggling.
	 *
	 * Instead of letting the system flip the switch, this method computes the
	 * would-be new state (`!isChecked`) and forwards it to [onToggleAttemptListener].
	 * The switch's visual state and the underlying boolean are left untouched until
	 * the caller explicitly calls [confirmToggle].
	 *
	 * @return Always `true` — the click event is consumed regardless of the listener's action.
	 */
	override fun performClick(): Boolean {
		// The state is only read here. If the listener never calls confirmToggle, the switch keeps
		// its position.
		val willBeChecked = !this.isChecked
		
		onToggleAttemptListener?.onToggleAttempt(willBeChecked)
		
		// Because super.performClick is not called, no OnClickListener runs on a tap.
		return true
	}
	
	/**
	 * Commits a toggle to [isChecked] after the caller has confirmed the action.
	 *
	 * Calls [super.toggle][SwitchCompat.toggle] to bypass the no-op override on this class,
	 * then forces [isChecked] to [checked].
	 *
	 * @param checked The checked state to commit; should match the `willBeChecked`
	 *   reported to the listener.
	 */
	fun confirmToggle(checked: Boolean) {
		// super.toggle flips the state, then the assignment forces it to checked. If checked
		// equals the current state, it flips twice and change listeners fire twice.
		super.toggle()
		this.isChecked = checked
	}
	
	/**
	 * No-op override of [SwitchCompat.toggle] — prevents any implicit toggling via
	 * accessibility services or other framework paths from taking effect.
	 *
	 * Confirmed user taps are committed through [confirmToggle].
	 */
	override fun toggle() {
	}
	
	override fun onTouchEvent(ev: MotionEvent): Boolean {
		// Move events stop here so the thumb cannot be dragged to a new state. The release is
		// then handled as a tap through performClick.
		if (ev.actionMasked == MotionEvent.ACTION_MOVE) return true
		return super.onTouchEvent(ev)
	}
	
	// --- Ripple Fix Helpers ---
	
	/**
	 * Forcefully halts the ripple animation and resets all interaction states.
	 *
	 * The halting strategy runs in four steps:
	 * 1. **State reset** — clears [isPressed], [isHovered], [isActivated], and [isSelected]
	 *    so no drawable sees an "interacting" state.
	 * 2. **Drawable reset** — explicitly zeros the state array and sets visibility to false on
	 *    both the `background` and `foreground` [RippleDrawable]s (cast defensively via `as?`).
	 * 3. **View refresh** — calls [refreshDrawableState] and [jumpDrawablesToCurrentState] to
	 *    re-query drawable state and snap animations to their current value.
	 * 4. **Invalidation** — calls [invalidate] to schedule a final redraw.
	 */
	fun clearStuckRipple() {
		// Drops queued press and long-press events so they cannot put the view back into a pressed
		// state.
		cancelPendingInputEvents()
		
		isPressed = false
		isHovered = false
		isActivated = false
		isSelected = false
		
		(background as? RippleDrawable)?.apply {
			// An empty state array carries no pressed or focused state, so the ripple reads as
			// idle.
			state = IntArray(0)
			setVisible(false, true)
		}
		
		(foreground as? RippleDrawable)?.apply {
			state = IntArray(0)
			setVisible(false, true)
		}
		
		refreshDrawableState()
		jumpDrawablesToCurrentState()
		invalidate()
	}
	
	/**
	 * Sets the checked state programmatically and schedules a ripple clear on the
	 * next message-loop tick via [post].
	 *
	 * Use this instead of bare [SwitchCompat.setChecked] when setting the state from code
	 * leaves a ripple behind.
	 *
	 * @param checked The new checked state to apply.
	 */
	fun setCheckedAndClearRipple(checked: Boolean) {
		// Standard state update
		this.isChecked = checked
		
		// Apply the ripple fix
		// Post runs it after the current state change has been processed
		post { clearStuckRipple() }
	}
	
	/**
	 * Sets the checked boolean with the background and foreground drawables detached,
	 * so no ripple flashes, then clears any leftover ripple on the next tick.
	 */
	fun setCheckedSilently(checked: Boolean) {
		val originalBg = background
		val originalFg = foreground
		
		// Both drawables are detached while the state changes, so neither can react to the new
		// checked state.
		background = null
		foreground = null
		isPressed = false
		isHovered = false
		jumpDrawablesToCurrentState()
		
		isChecked = checked
		
		// The same drawable instances are reattached. The posted clear then handles any ripple
		// they still show.
		background = originalBg
		foreground = originalFg
		post { clearStuckRipple() }
	}
}
