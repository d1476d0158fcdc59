/*
 * Feeds every view-state emission to a fresh ViewStateCollector, suspending until the flow
 * completes or the coroutine is cancelled.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

internal class CollectViewStateBlock(private val sheet: BackupOptionsBottomSheet) {

    suspend operator fun invoke(){
        sheet.backupOptionsViewModel.viewState.collect(ViewStateCollector(sheet))
    }
}
