/*
 * Runs logoutCoroutine through the queue's retry helper, limited by ImmichManager.MAX_RETRY_COUNT.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

internal suspend fun ImmichManager.logoutQueueCoroutine(queue: PausableTaskQueue, immichUserAccessToken: String?) {
    queue.retry(ImmichManager.MAX_RETRY_COUNT) {
        logoutCoroutine(immichUserAccessToken)
    }
}
