package com.seltemex.picturekeeperlibrary.ui.immich

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

/**
 * A task queue manager that processes asynchronous tasks one-at-a-time and supports
 * pausing and resuming task execution. Tasks can be retried on failure with exponential backoff.
 */
class PausableTaskQueue {

    // The coroutine scope used to launch the worker and tasks, running on IO dispatcher.
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Channels for tasks:
    //  - highPriorityTasks receives tasks that need prioritization.
    //  - normalTasks receives standard background tasks.
    internal val highPriorityTasks = Channel<suspend () -> Any>(Channel.UNLIMITED)
    internal val normalTasks = Channel<suspend () -> Any>(Channel.UNLIMITED)

    // Channel used to pause/resume the worker
    private val pauseChannel = Channel<Unit>(Channel.CONFLATED)

    // Atomic booleans and counters for managing task and pause state
    val isPaused = AtomicBoolean(false)
    internal val taskCount: AtomicInteger = AtomicInteger(0)
    private val uploadTaskCount: AtomicInteger = AtomicInteger(0)
    private val _pendingUploadTaskCount = MutableLiveData(0)

    // Exposes the LiveData holding the number of upload tasks currently pending. Its JVM getter is
    // renamed because getPendingUploadTaskCount() below, the plain count, has the same JVM name.
    val pendingUploadTaskCount: LiveData<Int>
        @JvmName("getPendingUploadTaskCountLiveData") get() = _pendingUploadTaskCount

    /**
     * Launches the worker coroutine that continually checks for paused state
     * and processes incoming tasks from the channels.
     *
     * If paused, the worker suspends until a resume signal is received.
     */
    private fun launchWorker() {
        scope.launch {
            while (isActive) {
                // Block the loop if paused until resume() is called
                while (isPaused.get()) {
                    // A pause takes effect only between tasks. A task already running continues
                    // unless it calls checkForPausedQueueAndMaybePauseTask.
                    pauseChannel.receive()
                }
                // Wait for the next task, preferring high-priority ones
                val task = select {
                    // select is biased toward its first clause, so when both channels hold a task
                    // the high-priority one is taken. Normal tasks run only when no high-priority
                    // task is waiting.
                    highPriorityTasks.onReceive { it }
                    normalTasks.onReceive { it }
                }
                try {
                    // Tasks run inline on this single worker coroutine, so a long task holds up
                    // every queued task behind it.
                    task() // Execute the task
                }  catch (ce: CancellationException) {
                    // Ignore task cancellations.
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Adds a task to the queue.
     * @param isUploadTask Indicates if this is an upload task (to track counts).
     * @param highPriority If true, enqueues to highPriorityTasks channel.
     * @param requiresIsImmichUploadEnabled Marks an asset upload: it is counted as an upload task
     * and, if Immich uploads were turned off before its turn, it is not run and its completion
     * receives a NonRetryableException.
     * @param requiresLoginOrQuotaFetch Marks a task that fetches the session or the quota (a quota
     * check or update, or an upload that must first pass one). It is queued with high priority, so
     * it runs before the uploads already waiting, which would otherwise fail one by one first.
     * @param task The suspending function to run; it receives this queue for retry and pause points.
     * @param completion Callback receiving success or failure of the task execution.
     */
    fun <T> addTask(
        isUploadTask: Boolean = false,
        highPriority: Boolean = false,
        requiresIsImmichUploadEnabled: Boolean = false,
        requiresLoginOrQuotaFetch: Boolean = false,
        task: suspend (PausableTaskQueue) -> T,
        completion: (Result<T>) -> Unit = {}
    ) {
        val countsAsUploadTask = isUploadTask || requiresIsImmichUploadEnabled
        taskCount.incrementAndGet() // Increase count of total tasks
        if (countsAsUploadTask) incrementUploadCount() // Increase upload task count if applicable
        val deferred = CompletableDeferred<T>() // Used to capture task completion result
        // The send happens in its own launched coroutine on the IO dispatcher. Tasks added back to
        // back are therefore not guaranteed to reach the channel in call order.
        scope.launch {
            val channel = if (highPriority || requiresLoginOrQuotaFetch) highPriorityTasks else normalTasks
            channel.send {
                // taskCount counts tasks waiting to start, not tasks still running.
                taskCount.decrementAndGet() // Decrement count when task starts
                try {
                    if (requiresIsImmichUploadEnabled && !ImmichManager.instance.isImmichUploadEnabled) {
                        throw NonRetryableException("Skipping queued upload task because Immich uploads are no longer enabled")
                    }

                    val result = task(this@PausableTaskQueue) // Execute task
                    deferred.complete(result) // Complete deferred with success
                    // Invoke completion callback on main thread
                    scope.launch(Dispatchers.Main) { completion(Result.success(result)) }
                } catch (ce: CancellationException) {
                    deferred.cancel(ce) // Cancel deferred if task is cancelled
                    scope.launch(Dispatchers.Main) { completion(Result.failure(ce)) }
                    // The worker loop catches and ignores this rethrown cancellation, so the
                    // worker itself keeps running.
                    throw ce // Rethrow cancellation
                } catch (e: Exception) {
                    deferred.completeExceptionally(e) // Complete deferred with failure
                    // Invoke completion callback on main thread
                    scope.launch(Dispatchers.Main) { completion(Result.failure(e)) }
                } finally {
                    // Always decrement upload count and reset resetting flag even if exceptions occur
                    if (countsAsUploadTask) decrementUploadCount()
                    ImmichManager.instance.isResettingImmichQueue = false
                }
            }
        }
    }

    /**
     * Retries an exception-throwing block up to [times] attempts.
     * Uses exponential backoff starting from baseDelayMillis, capped at maxDelayMillis.
     * Only retries if the exception is deemed retryable by [isRetryableNetworkException].
     *
     * @param times Number of maximum attempts.
     * @param baseDelayMillis Initial delay in milliseconds before first retry.
     * @param maxDelayMillis Maximum cap on calculated delay.
     * @param block The suspending block to retry.
     * @return The result of [block] if successful.
     * @throws Exception or RetryableHttpStatusCodeException if all attempts fail.
     */
    suspend fun <T> retry(times: Int, baseDelayMillis: Long = 1000, maxDelayMillis: Long = 60000, block: suspend () -> T): T {
        var lastException: Exception? = null
        for (attempt in 0 until times) {
            try {
                // Attempt to run the block; if successful, return immediately
                return block()
            } catch (e: Exception) {
                lastException = e
                // Only retry if the exception is classified as retryable
                if (e.isRetryableNetworkException()) {
                    // attempt is zero-based, so the first failure logs as 0/times.
                    logMessage("Retryable exception occurred during Immich upload task with exception: $e and message: ${e.message}. Retry attempt: $attempt/$times.")
                    // If last attempt, don't wait and break out of loop
                    if (attempt + 1 >= times) break
                    // Calculate exponential backoff delay, capped at maxDelayMillis
                    val delayMillis = minOf(baseDelayMillis * (1L shl attempt), maxDelayMillis)
                    // Suspend for the delay interval before retrying
                    delay(delayMillis)
                } else {
                    // If exception is not retryable, rethrow immediately
                    throw e
                }
            }
        }
        // If all retries fail, throw the last captured exception or generic retryable error
        throw lastException ?: RetryableHttpStatusCodeException("Unknown retryable error")
    }

    // Methods to pause, resume, and check queue state:

    /** Pauses task processing. */
    fun pause() {
        isPaused.set(true)
    }

    /** Resumes task processing, signaling the worker if it was paused. */
    fun resume() {
        // compareAndSet lets only the call that actually leaves the paused state send a signal.
        // Repeated resume calls do not pile up signals.
        if (isPaused.compareAndSet(true, false)) {
            pauseChannel.trySend(Unit) // Signal that the queue is resumed
        }
    }

    /**
     * Checks if the queue is paused and suspends until resumed.
     */
    suspend fun checkForPausedQueueAndMaybePauseTask() {
        while (isPaused.get()) {
            pauseChannel.receive()
        }
    }

    /** Clears both normal and high-priority queues and resets all counts. */
    fun clearQueue() {
        // Drain all pending tasks from both channels without blocking
        while (highPriorityTasks.tryReceive().getOrNull() != null) {}
        // Drained tasks are dropped without running, and their completion callbacks are never
        // invoked.
        while (normalTasks.tryReceive().getOrNull() != null) {}
        uploadTaskCount.set(0)
        taskCount.set(0)
        _pendingUploadTaskCount.postValue(0)
    }

    // Queue size queries
    fun getPendingTaskCount(): Int = taskCount.get()      // Number of all tasks pending
    fun getPendingUploadTaskCount(): Int = uploadTaskCount.get()  // Number of upload tasks pending

    // Upload task counter management methods to keep count and LiveData synchronized

    /** Increments upload task count and updates LiveData. */
    private fun incrementUploadCount() {
        val pendingUploadCount = uploadTaskCount.incrementAndGet()
        // postValue lets this run off the main thread. Rapid successive posts may coalesce, so
        // observers can see only the latest count.
        _pendingUploadTaskCount.postValue(pendingUploadCount)
    }

    /** Decrements upload task count safely (never below zero) and updates LiveData. */
    internal fun decrementUploadCount() {
        // A task that was running during clearQueue still decrements in its finally block.
        // Coercing to zero keeps the count from going negative after the reset.
        val decrementedCount = uploadTaskCount.decrementAndGet()
        if (decrementedCount < 0) uploadTaskCount.compareAndSet(decrementedCount, 0)
        val pendingUploadCount = decrementedCount.coerceAtLeast(0)
        _pendingUploadTaskCount.postValue(pendingUploadCount)
    }

    // Initializes the queue by launching the worker coroutine.
    init {
        launchWorker()
    }
}
