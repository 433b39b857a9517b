/*
 * Tests a DatabaseWrapper over files in a temporary folder. Each test opens it through open(),
 * which also creates the books table, and reads the row count back through count(). The tests
 * cover three behaviours. Only transactions marked successful keep their rows. The wrapper still
 * serves queries after its initial reference is released. Stopping the activity leads to a backup
 * file, from which a deleted database file comes back.
 */
package com.evlerio.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The backup path is handed over but no file is made for it. CREATE TABLE IF NOT EXISTS lets
     * the same helper run on a file that already holds the table.
     */
    private static DatabaseWrapper open(File db, File bak) {
        DatabaseWrapper wrapper = new DatabaseWrapper(db.getPath(), bak.getPath());
        wrapper.execSql("CREATE TABLE IF NOT EXISTS books (_id INTEGER PRIMARY KEY, name TEXT)");
        return wrapper;
    }

    private static void insert(DatabaseWrapper wrapper, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        wrapper.insert("books", null, values);
    }

    /**
     * The cursor is closed in finally, so a failing read still releases it. The result is the
     * single COUNT(*) value in column 0 of the first row.
     */
    private static int count(DatabaseWrapper wrapper) {
        Cursor cursor = wrapper.rawQuery("SELECT COUNT(*) FROM books", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void transactionsCommitOnlyWhenMarkedSuccessful() throws Exception {
        DatabaseWrapper wrapper = open(folder.newFile("a.db"), new File(folder.getRoot(), "a.bak"));
        wrapper.beginTransaction();
        insert(wrapper, "kept");
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
        // This second transaction ends without setTransactionSuccessful, so its insert is rolled
        // back. That leaves exactly one row: "kept".
        assertTrue(wrapper.tryBeginTransaction());
        insert(wrapper, "rolled back");
        wrapper.endTransaction();

        assertEquals(1, count(wrapper));
        assertTrue(wrapper.getTableNames().contains("books"));
        // The column names come back in the order the CREATE TABLE statement declares them.
        assertEquals(Arrays.asList("_id", "name"), wrapper.getColumnNames("books"));
    }

    @Test
    public void opensAgainAfterInitialReferenceIsGivenUpAndCursorsHoldTheirOwn() throws Exception {
        DatabaseWrapper wrapper = open(folder.newFile("b.db"), new File(folder.getRoot(), "b.bak"));
        wrapper.releaseInitialReference();
        insert(wrapper, "one");

        // No other reference is held, so only the cursor's own keeps the database open.
        Cursor cursor = wrapper.query("books", new String[]{"name"}, "name = ?", new String[]{"one"},
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("one", cursor.getString(0));
        cursor.close();
        assertEquals(1, count(wrapper));
    }

    @Test
    public void backsUpInTheBackgroundAndRestoresAMissingFile() throws Exception {
        File db = folder.newFile("c.db");
        File bak = new File(folder.getRoot(), "c.bak");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        DatabaseWrapper wrapper = open(db, bak);
        insert(wrapper, "saved");

        // The main looper is run 15 s ahead after the activity stops. The test then polls for the
        // backup for up to 100 × 50 ms = 5 s of real time, because the file appears from another
        // thread.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        for (int i = 0; i < 100 && !bak.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(bak.exists());

        // With the database file deleted, the count still reads 1 and the file exists again. The
        // wrapper has therefore rebuilt it from the backup that holds the saved row.
        assertTrue(db.delete());
        assertEquals(1, count(wrapper));
        assertTrue(db.exists());
    }
}
