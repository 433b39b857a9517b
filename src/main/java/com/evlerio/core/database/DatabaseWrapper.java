/*
 * Keeps one SQLiteDatabase behind a reference count held by an inner ConnectionProvider. Each
 * operation acquires it, makes one call and releases it, while a transaction keeps its reference
 * from begin to endTransaction. Until releaseInitialReference is called, an extra initial
 * reference keeps the file open between calls; afterwards the file closes whenever no call holds
 * it. A running-state listener schedules a delayed copy to the backup path on a background thread,
 * and acquire restores a missing file from that backup before opening. One ReentrantLock guards
 * the count, the open and both file copies.
 */
package com.evlerio.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.io.FileCopier;
import com.evlerio.core.sys.MainHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A reference-counted database connection that copies the database file to a
 * backup while the app is in the background and restores the file from that
 * backup when it is missing.
 */
public class DatabaseWrapper {
    /**
     * Delay in milliseconds, as passed to postDelayed, between a move to the background and the
     * start of the copy: 15000 is 15 seconds.
     */
    private static final int BACKUP_DELAY = 15000;
    private final DatabaseHolder config;
    private final ConnectionProvider connection;
    /**
     * Reentrant because the backup thread calls release and acquire, which take the lock
     * themselves, while already holding it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Set once by releaseInitialReference; afterwards the backup thread must not release the initial
     * reference again.
     */
    private boolean initialReferenceReleased = false;
    /**
     * Cleared by the backup thread and read on the main thread, hence volatile.
     */
    private volatile boolean backupRunning = false;
    /**
     * The most recently scheduled backup. A posted runnable does its work only if it is still this
     * one, so cancelBackup or a newer schedule voids older ones.
     */
    private Runnable pendingBackup = null;

    public DatabaseWrapper(String path, String backupPath) {
        config = new DatabaseHolder(path, backupPath);

        // With no backup path, no listener is added and no backup is ever scheduled;
        // restoreFromBackup also returns early in that case.
        if (!TextUtils.isEmpty(config.backupPath)) {
            ManagedApp.get().addOnRunningStateChangedListener(new ManagedApp.OnRunningStateChangedListener() {
                @Override
                public void onRunningStateChanged(ManagedApp app,
                                                  ManagedApp.RunningState oldState,
                                                  ManagedApp.RunningState newState) {
                    // A state ranked above BACKGROUND cancels a waiting copy; a move down to
                    // BACKGROUND or lower schedules one.
                    if (newState.ordinal() > ManagedApp.RunningState.BACKGROUND.ordinal()) {
                        cancelBackup();
                    } else if (newState.ordinal() < oldState.ordinal()) {
                        scheduleBackup();
                    }
                }
            });
        }

        connection = new ConnectionProvider() {
            // Null whenever the file is closed; currentDatabase returns it without changing the
            // count.
            private SQLiteDatabase database = null;
            // Starts at 1 for the initial reference given up by releaseInitialReference; while it is
            // held the database stays open between calls.
            private int refCount = 1;

            @Override
            public SQLiteDatabase currentDatabase() {
                return database;
            }

            @Override
            public SQLiteDatabase acquire() {
                lock.lock();
                try {
                    // Opens when no database is open: 1 to 2 opens the file; 0 to 1 opens it only
                    // once releaseInitialReference gave up the initial reference (the backup
                    // thread's 0 to 1, which takes that reference back, opens nothing).
                    if ((++refCount > 1 || initialReferenceReleased) && database == null) {
                        // Runs before the open, so a missing file is rebuilt from the backup
                        // instead of being created empty by openOrCreateDatabase.
                        restoreFromBackup();
                        try {
                            database = SQLiteDatabase.openOrCreateDatabase(
                                    new File(Uri.parse(config.path).getPath()), null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // If the file cannot be opened, an in-memory database is used, so
                            // callers still get a working object but nothing is written to path.
                            database = SQLiteDatabase.create(null);
                        }
                    }
                } finally {
                    lock.unlock();
                }
                return database;
            }

            @Override
            public void release() {
                lock.lock();
                try {
                    // Closing at 0 is what frees the file for copying. While the initial reference
                    // is held, 0 is reached only when the backup thread or releaseInitialReference
                    // gives that reference up.
                    if (--refCount == 0 && database != null) {
                        database.close();
                        database = null;
                    }
                } finally {
                    lock.unlock();
                }
            }
        };
    }

    public DatabaseWrapper(String path) {
        this(path, "");
    }

    public String getPath() {
        return config.path;
    }


    public String getBackupPath() {
        return config.backupPath;
    }


    /**
     * On success the acquired reference is kept for the transaction and given back by
     * endTransaction; on failure it is released here.
     */
    public boolean tryBeginTransaction() {
        try {
            connection.acquire().beginTransaction();
        } catch (Throwable t) {
            connection.release();
            return false;
        }
        return true;
    }


    /**
     * Keeps the acquired reference; pair it with endTransaction, which releases it.
     */
    public void beginTransaction() {
        connection.acquire().beginTransaction();
    }


    /**
     * Like each single-call method below, this acquires for one call and releases in finally, so
     * the count comes back even if the call throws. Before releaseInitialReference the file stays
     * open; after it, the file is opened and closed around the call unless a transaction holds it.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return connection.acquire().delete(table, whereClause, whereArgs);
        } finally {
            connection.release();
        }
    }


    public void endTransaction() {
        try {
            // Uses the database kept open by the reference from beginTransaction or a successful
            // tryBeginTransaction instead of acquiring, then releases that reference; it must
            // follow one of those.
            connection.currentDatabase().endTransaction();
        } finally {
            connection.release();
        }
    }


    public void execSqlWithArgs(String sql, Object[] bindArgs) throws SQLException {
        try {
            connection.acquire().execSQL(sql, bindArgs);
        } finally {
            connection.release();
        }
    }


    public void execSql(String sql) throws SQLException {
        try {
            connection.acquire().execSQL(sql);
        } finally {
            connection.release();
        }
    }


    public int getVersion() {
        try {
            return connection.acquire().getVersion();
        } finally {
            connection.release();
        }
    }


    public boolean inTransaction() {
        try {
            return connection.acquire().inTransaction();
        } finally {
            connection.release();
        }
    }


    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return connection.acquire().insert(table, nullColumnHack, values);
        } finally {
            connection.release();
        }
    }


    public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
            throws SQLException {
        try {
            return connection.acquire().insertOrThrow(table, nullColumnHack, values);
        } finally {
            connection.release();
        }
    }


    public long insertWithOnConflict(String table, String nullColumnHack,
                                      ContentValues initialValues, int conflictAlgorithm) {
        try {
            return connection.acquire().insertWithOnConflict(table, nullColumnHack,
                    initialValues, conflictAlgorithm);
        } finally {
            connection.release();
        }
    }


    public boolean isReadOnly() {
        try {
            return connection.acquire().isReadOnly();
        } finally {
            connection.release();
        }
    }


    public Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy,
                                String limit) {
        try {
            // The cursor is wrapped together with the connection, while the reference taken for
            // the query itself is released in finally before the caller reads any rows.
            return new CursorWrapper(connection,
                    connection.acquire().query(distinct, table, columns, selection, selectionArgs,
                            groupBy, having, orderBy, limit));
        } finally {
            connection.release();
        }
    }


    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit) {
        try {
            return new CursorWrapper(connection,
                    connection.acquire().query(table, columns, selection, selectionArgs,
                            groupBy, having, orderBy, limit));
        } finally {
            connection.release();
        }
    }


    public Cursor queryGrouped(String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having,
                               String orderBy) {
        try {
            return new CursorWrapper(connection,
                    connection.acquire().query(table, columns, selection, selectionArgs,
                            groupBy, having, orderBy));
        } finally {
            connection.release();
        }
    }


    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new CursorWrapper(connection,
                    connection.acquire().rawQuery(sql, selectionArgs));
        } finally {
            connection.release();
        }
    }


    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        try {
            return connection.acquire().replace(table, nullColumnHack, initialValues);
        } finally {
            connection.release();
        }
    }


    public long replaceOrThrow(String table, String nullColumnHack,
                                ContentValues initialValues) throws SQLException {
        try {
            return connection.acquire().replaceOrThrow(table, nullColumnHack, initialValues);
        } finally {
            connection.release();
        }
    }


    public void setTransactionSuccessful() {
        try {
            // Takes its own short reference, so it acts on the database that a begun transaction
            // already keeps open.
            connection.acquire().setTransactionSuccessful();
        } finally {
            connection.release();
        }
    }


    public void setVersion(int version) {
        try {
            connection.acquire().setVersion(version);
        } finally {
            connection.release();
        }
    }


    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return connection.acquire().update(table, values, whereClause, whereArgs);
        } finally {
            connection.release();
        }
    }


    public int updateWithOnConflict(String table, ContentValues values, String whereClause,
                                     String[] whereArgs, int conflictAlgorithm) {
        try {
            return connection.acquire().updateWithOnConflict(table, values, whereClause,
                    whereArgs, conflictAlgorithm);
        } finally {
            connection.release();
        }
    }

    // Releases the initial reference of the connection, only on the first call.
    public void releaseInitialReference() {
        lock.lock();
        boolean alreadyReleased;
        try {
            // The flag is read and set under the lock, so concurrent calls release the initial
            // reference only once.
            alreadyReleased = initialReferenceReleased;
            initialReferenceReleased = true;
        } finally {
            lock.unlock();
        }
        if (!alreadyReleased) {
            // Called after unlocking; release takes the lock itself.
            connection.release();
        }
    }

    public List<String> getTableNames() {
        try {
            return SqliteUtils.listTables(connection.acquire());
        } finally {
            connection.release();
        }
    }

    public List<String> getColumnNames(String tableName) {
        try {
            return SqliteUtils.listColumns(connection.acquire(), tableName);
        } finally {
            connection.release();

        }
    }

    private void cancelBackup() {
        // A copy already under way is not stopped; only a copy still waiting out its delay is
        // voided.
        if (backupRunning) {
            return;
        }
        pendingBackup = null;
    }

    private void scheduleBackup() {
        assert lock.isHeldByCurrentThread();
        assert !TextUtils.isEmpty(config.backupPath);

        // Returns while a copy runs, so at most one copy thread is started at a time.
        if (backupRunning) {
            return;
        }

        final File db = new File(Uri.parse(config.path).getPath());
        final File bak = new File(Uri.parse(config.backupPath).getPath());

        // Skips when the backup looks current, meaning the same size and newer: for example, a
        // 4096-byte database modified at time 100 and a 4096-byte backup at time 200. A missing
        // backup reports length 0 and lastModified 0, so it never counts as current.
        if (bak.length() == db.length() && bak.lastModified() > db.lastModified()) {
            return;
        }

        pendingBackup = new Runnable() {
            @Override
            public void run() {
                if (pendingBackup != this) {
                    return;
                }

                assert !backupRunning;
                if (backupRunning) {
                    return;
                }

                // Checks the running state again after the delay, since the app may have become
                // active in the meantime.
                if (ManagedApp.get().getRunningState().ordinal() >
                        ManagedApp.RunningState.BACKGROUND.ordinal()) {
                    return;
                }

                // Set before the thread starts, so schedule calls made meanwhile return early.
                backupRunning = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lock.lock();
                        try {
                            // Once the initial reference is gone, the file is already closed
                            // unless some call holds it. Otherwise that reference is given up for
                            // the copy and taken back afterwards.
                            if (initialReferenceReleased) {
                                copyBackup(db, bak);
                            } else {
                                connection.release();
                                copyBackup(db, bak);
                                connection.acquire();
                            }
                        } finally {
                            lock.unlock();
                            // Cleared in finally, after unlocking, so a copy that throws still
                            // allows later backups.
                            backupRunning = false;
                        }
                    }
                })).start();
            }
        };
        MainHandler.postDelayed(pendingBackup, BACKUP_DELAY);
    }

    private void copyBackup(File db, File bak) {
        assert lock.isHeldByCurrentThread();
        // Copies only a closed file; while any reference keeps the database open, this backup is
        // skipped until the next schedule.
        if (connection.currentDatabase() != null) {
            return;
        }
        try {
            File tmp = new File(Uri.parse(config.backupPath + ".tmp").getPath());
            // Copying to a temp file first keeps the old backup intact if the copy fails; only a
            // complete copy replaces it.
            if (FileCopier.copy(db, tmp)) {
                bak.delete();
                tmp.renameTo(bak);
            } else {
                tmp.delete();
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    private void restoreFromBackup() {
        assert lock.isHeldByCurrentThread();

        if (TextUtils.isEmpty(config.backupPath)) {
            return;
        }

        File db = new File(Uri.parse(config.path).getPath());
        File bak = new File(Uri.parse(config.backupPath).getPath());
        // Restores only when the database file is missing and a backup exists, so an existing file
        // is never overwritten.
        if (db.exists() || !bak.exists()) {
            return;
        }

        File tmp = new File(Uri.parse(config.path + ".tmp").getPath());
        try {
            if (FileCopier.copy(bak, tmp)) {
                // Renamed only after a full copy, so a partial file never appears at path; after a
                // failed copy the temp file is deleted and the open creates an empty database.
                tmp.renameTo(db);
            } else {
                tmp.delete();
            }
        } catch (Throwable t) {
            // Ignore
        }
    }
}
