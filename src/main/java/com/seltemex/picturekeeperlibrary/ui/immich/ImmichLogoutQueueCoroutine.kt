package com.seltemex.picturekeeperlibrary.ui.immich

internal suspend fun ImmichManager.logoutQueueCoroutine(queue: PausableTaskQueue, immichUserAccessToken: String?) {
    // Runs logout inside the queue's retry wrapper; only 5xx responses throw.
    queue.retry(10000) {
        logoutCoroutine(immichUserAccessToken)
    }
}
