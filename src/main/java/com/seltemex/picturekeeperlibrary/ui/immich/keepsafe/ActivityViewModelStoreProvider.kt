/*
 * Returns the hosting activity's view-model store, so view models kept there outlive the fragment;
 * throws if the fragment is detached.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return this.fragment.requireActivity().viewModelStore
    }
}
