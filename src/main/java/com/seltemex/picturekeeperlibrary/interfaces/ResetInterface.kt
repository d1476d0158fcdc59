package com.seltemex.picturekeeperlibrary.interfaces

/**
 * Told by ResetManager how a reset goes. Every call arrives on the main thread, so implementers
 * may touch their views directly.
 */
interface ResetInterface {

    fun resetStarted()

    /**
     * progress is the finished fraction of the work, from 0.0 to 1.0 (0.456 means 46%).
     */
    fun resetProgressed(progress: Float)

    /**
     * The user cancelled, or the drive went away, before every step had run. What was erased by
     * then stays erased.
     */
    fun resetCanceled()

    fun resetCompleted()
}
