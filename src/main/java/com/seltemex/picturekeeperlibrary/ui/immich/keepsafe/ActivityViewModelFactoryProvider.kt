/*
 * Supplies the hosting activity's default view-model factory when invoked; requireActivity throws
 * if the fragment is not attached at that moment.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return this.fragment.requireActivity().defaultViewModelProviderFactory
    }
}
