/*
 * Reads a SQLite database's schema: its table names from sqlite_master, and the column names of
 * one table.
 */
package com.evlerio.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SqliteUtils {

    static List<String> listTables(SQLiteDatabase database) {
        List<String> tables = new ArrayList<>();
        // Filtering on type "table" leaves out indexes, views and triggers.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ?",
                new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    static List<String> listColumns(SQLiteDatabase database, String table) {
        // An empty query still names the table's columns.
        Cursor cursor = database.query(table, null, null, null, null, null, null, "0");
        try {
            // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add to
            // or remove from the result.
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
