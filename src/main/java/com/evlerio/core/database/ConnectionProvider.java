package com.evlerio.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A shared database connection counted by reference: each acquire is paired with a release, and
 * the database closes when the last reference is given back.
 */
interface ConnectionProvider {
    /**
     * The open database, or null; takes no reference.
     */
    SQLiteDatabase currentDatabase();

    SQLiteDatabase acquire();

    void release();
}
