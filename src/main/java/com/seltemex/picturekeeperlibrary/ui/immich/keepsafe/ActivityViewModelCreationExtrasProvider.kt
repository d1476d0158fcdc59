package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A null producer, or one returning null, both fall back to the activity's default extras.
 */
class ActivityViewModelCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Extras from the producer win; otherwise fall back to the activity's defaults.
        return this.extrasProducer?.invoke() ?: this.fragment.requireActivity().defaultViewModelCreationExtras
    }
}
