package com.seltemex.picturekeeperlibrary.ui.immich

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off events: each value set or posted is delivered once, to the first
 * observer that sees it, and a view that starts observing later (or again, after a rotation) does
 * not receive an event that was already handled. PhotosLibraryScanner uses it to say "the library
 * changed" without repeating that to every new screen.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by every new value and cleared by the first delivery, so the stored value is not
     * re-delivered to observers that attach afterwards.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
