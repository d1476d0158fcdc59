/*
 * Starts view-state collection in a new coroutine in the given scope, so it runs until that scope
 * is cancelled.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchViewStateBlock(private val sheet: BackupOptionsBottomSheet) {
    operator fun invoke(coroutineScope: CoroutineScope) {
        coroutineScope.launch { CollectViewStateBlock(sheet)() }
    }
}
