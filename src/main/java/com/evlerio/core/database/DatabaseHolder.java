package com.evlerio.core.database;

/**
 * Where a database lives: the file path and the path of its backup, which may be empty for none.
 */
class DatabaseHolder {
    final String path;
    final String backupPath;

    DatabaseHolder(String path, String backupPath) {
        this.path = path;
        this.backupPath = backupPath;
    }
}
