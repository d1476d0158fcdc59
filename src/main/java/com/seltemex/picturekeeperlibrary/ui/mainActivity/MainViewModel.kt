/*
 * Turns navigation requests from fragments into events queued on a channel for the main activity
 * to carry out. Each public method launches a coroutine in viewModelScope that sends one
 * MainActivityEvent and returns its Job. The activity consumes these events through getEventFlow.
 * Because the channel buffers without limit, requests made while nothing is collecting wait until
 * collection resumes.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainViewModel: ViewModel() {

    /**
     * A capacity of Int.MAX_VALUE is the unlimited buffer, so send never suspends and no event is
     * dropped.
     */
    private val _eventChannel = Channel<MainActivityEvent>(Int.MAX_VALUE)
    /**
     * receiveAsFlow hands each event to exactly one collector; two collectors would split the
     * events between them rather than both seeing every one.
     */
    private val eventFlow = _eventChannel.receiveAsFlow()

    fun getEventFlow(): Flow<MainActivityEvent> {
        return eventFlow
    }

    /**
     * When called on the main thread, viewModelScope's immediate dispatcher runs the send at once,
     * so events keep the order of the calls.
     */
    fun addFragment(fragment: BaseFragment, useSlideAnimation: Boolean = true, addToBackStack: Boolean = true): Job =
        viewModelScope.launch {
            _eventChannel.send(
                MainActivityEvent.AddFragment(
                    fragment, useSlideAnimation, addToBackStack
                )
            )
        }

    fun replaceCurrentFragment(fragment: BaseFragment): Job = viewModelScope.launch {
        _eventChannel.send(MainActivityEvent.ReplaceCurrentFragment(fragment))
    }
    fun removeCurrentFragment(): Job = viewModelScope.launch {
        _eventChannel.send(MainActivityEvent.RemoveCurrentFragment)
    }

    /** Removes the [count] fragments on top of the back stack. */
    fun removeTopFragments(count: Int): Job = viewModelScope.launch {
        _eventChannel.send(MainActivityEvent.RemoveTopFragments(count))
    }

    /** Removes the [count] fragments on top of the back stack, then adds [fragment]. */
    fun removeTopFragmentsAndReplace(fragment: BaseFragment, count: Int): Job = viewModelScope.launch {
        _eventChannel.send(MainActivityEvent.RemoveTopFragmentsAndReplace(fragment, count))
    }

    /**
     * Carries only the flag; what the backup options show is decided by the event's consumer.
     */
    fun changeBackupOptions(isInBackupSearcher: Boolean): Job = viewModelScope.launch {
        _eventChannel.send(MainActivityEvent.ShowBackupOptions(isInBackupSearcher))
    }


    sealed class MainActivityEvent {
        class AddFragment(
            val fragment: BaseFragment,
            val useSlideAnimation: Boolean = true,
            /** False: the fragment is dropped when another is added on top, so Back skips it. */
            val addToBackStack: Boolean = true
        ) : MainActivityEvent()
        class ReplaceCurrentFragment(val fragment: BaseFragment) : MainActivityEvent()
        /**
         * A singleton, since it carries no data.
         */
        object RemoveCurrentFragment: MainActivityEvent()
        class ShowBackupOptions(val isInBackupSearcher: Boolean): MainActivityEvent()
        /**
         * The count is passed through unchecked, so zero or negative values are left to the
         * consumer.
         */
        class RemoveTopFragments(val count: Int) : MainActivityEvent()
        class RemoveTopFragmentsAndReplace(val fragment: BaseFragment, val count: Int) : MainActivityEvent()
    }


}
