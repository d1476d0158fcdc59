/*
 * Suspending PhotoEditorFragment extension that only delegates to fetchInitialBitmap.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

/**
 * Load the base bitmap to be edited.
 *
 */
suspend fun PhotoEditorFragment.loadInitialBitmap() {
    fetchInitialBitmap()
}
