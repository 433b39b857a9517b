package com.evlerio.core.database;

import android.database.Cursor;

/**
 * A cursor that holds its own reference to the connection, so the database stays open while the
 * cursor is read, and gives it back on the first close.
 */
class CursorWrapper extends android.database.CursorWrapper {
    private final ConnectionProvider connection;
    private boolean released = false;

    CursorWrapper(ConnectionProvider connection, Cursor cursor) {
        super(cursor);
        this.connection = connection;
        connection.acquire();
    }

    @Override
    public void close() {
        super.close();
        if (!released) {
            released = true;
            connection.release();
        }
    }
}
