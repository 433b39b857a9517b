/*
 * Runs one bookshelf sync as a session task: the try step fetches a token, and on success the
 * manager syncs with it. A failure or an account mismatch reports an empty string to the callback
 * instead.
 */
package com.evlerio.reader.domain.bookshelf;

import com.evlerio.reader.domain.account.AccountSession;

class SyncTask extends SessionTask {
    final BookshelfSyncManager manager;
    final AccountSession account;
    final BookshelfSyncManager.SyncCallback callback;
    private TokenFetcher.Token token;

    SyncTask(BookshelfSyncManager syncManager, AccountSession accountSession, BookshelfSyncManager.SyncCallback cb) {
        manager = syncManager;
        account = accountSession;
        callback = cb;
    }

    @Override
    protected void onSessionTry() throws Exception {
        TokenFetcher tokenFetcher = new TokenFetcher(account);
        tokenFetcher.fetch();
        token = tokenFetcher.getToken();
    }

    @Override
    protected void onSessionSucceeded() {
        // The manager's current account may differ from the one the token was fetched for; that
        // token is then not used.
        if (!account.checkAccount(manager.currentAccount)) {
            callback.onResult("");
            finish();
            return;
        }

        manager.syncWithToken(token, new SyncTaskCallback(this));
    }

    @Override
    protected void onSessionFailed() {
        callback.onResult("");
        finish();
    }

    /**
     * Drops the head of the manager's task queue and starts the next task, so the queue advances
     * only after this task reports.
     */
    final void finish() {
        manager.taskQueue.poll();
        manager.startNextTask();
    }
}
