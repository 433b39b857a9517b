/*
 * Forwards the manager's sync result, list or error string, to the owning task's callback, then
 * finishes the task so its queue moves on.
 */
package com.evlerio.reader.domain.bookshelf;

import java.util.List;

class SyncTaskCallback implements BookshelfSyncManager.SyncCallback {
    final SyncTask task;

    SyncTaskCallback(SyncTask task) {
        this.task = task;
    }

    @Override
    public void onResult(List<BookshelfSyncItem> items) {
        task.callback.onResult(items);
        task.finish();
    }

    @Override
    public void onResult(String syncError) {
        task.callback.onResult(syncError);
        task.finish();
    }
}
