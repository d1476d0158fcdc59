/*
 * Launches view-state collection on the given scope and returns without waiting for it.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun BackupOptionsBottomSheet.observeViewState(scope: CoroutineScope) {
    scope.launch { collectViewState() }
}
