/*
 * Constant names shared by the content provider and its callers for the bookinfo, download,
 * statistics, booktag, bookinfo_booktag and bookmarks tables, plus three content URIs and the dir
 * and item MIME types. Several constants with different names hold the same column text, for
 * example book_id, book_name, size and create_time, so the same column name appears in more than
 * one table.
 */
package com.evlerio.reader.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table names, column names and content URIs for the provider registered under the authority
 * "com.evlerio.reader". Inherits _ID and _COUNT from BaseColumns.
 */
public final class BookColumns implements BaseColumns {
    public static final String authority = "com.evlerio.reader";

    /**
     * Each content URI is the authority plus a table path. Only bookinfo, download and bookmarks
     * have URIs here.
     */
    public static final Uri bookinfoUri = Uri.parse("content://" + authority + "/bookinfo");
    public static final String bookinfoTable = "bookinfo";

    /**
     * bookmarksBookId and bookinfoBookId are both book_id, so a query joining the two tables has
     * to qualify the column with its table name.
     */
    public static final String bookmarksBookId = "book_id";
    public static final String bookinfoBookId = "book_id";
    public static final String bookinfoBookUrl = "book_url";
    public static final String bookinfoCreateTime = "create_time";
    public static final String importSourceId = "import_source_id";
    public static final String coverUrl = "cover_url";
    public static final String defaultCoverId = "default_cover_id";
    public static final String bookinfoBookName = "book_name";
    public static final String bookinfoAuthor = "author";
    public static final String bookinfoPublisher = "publisher";
    public static final String bookinfoPublishTime = "publish_time";
    public static final String bookinfoAbstract = "abstract";
    public static final String bookinfoBookType = "book_type";
    public static final String currentChapter = "current_chapter";
    public static final String latestChapter = "latest_chapter";
    public static final String category = "category";
    public static final String bookinfoResourceType = "resource_type";
    public static final String encoding = "encoding";
    public static final String defaultReadingMode = "default_reading_mode";
    public static final String bookinfoSize = "size";

    public static final String readingProgressIndex1 = "readingprogress_index1";
    public static final String readingProgressIndex2 = "readingprogress_index2";
    public static final String readingProgressIndex3 = "readingprogress_index3";
    public static final String readTotalTime = "read_total_time";
    public static final String lastReadTime = "last_read_time";
    public static final String tagCount = "tag_count";

    /**
     * Used as ORDER BY text to list rows by descending _ID. It spells _ID in capitals while
     * BaseColumns._ID is _id; SQLite matches column names without regard to case.
     */
    public static final String orderByIdDesc = "_ID DESC";

    public static final String downloadTable = "download";

    public static final Uri downloadUri = Uri.parse("content://" + authority + "/download");

    public static final String downloadBookUrl = "book_url";
    public static final String downUrl = "down_url";
    public static final String bookCoverUrl = "book_cover_url";
    public static final String bookCoverPath = "book_cover_path";
    /**
     * downloadSize holds the same text, size, as bookinfoSize, and the other download columns
     * likewise match their bookinfo counterparts.
     */
    public static final String downloadSize = "size";
    public static final String downloadBookName = "book_name";
    public static final String downloadAuthor = "author";
    public static final String downloadPublisher = "publisher";
    public static final String downloadPublishTime = "publish_time";
    public static final String downloadAbstract = "abstract";
    public static final String downloadResourceType = "resource_type";
    public static final String downloadBookType = "book_type";

    public static final String statisticsTable = "statistics";

    /**
     * downloadBookId is the same book_id text as the bookinfo and bookmarks book id columns.
     */
    public static final String downloadBookId = "book_id";
    public static final String openTime = "open_time";
    public static final String closeTime = "close_time";

    public static final String booktagTable = "booktag";

    public static final String tagName = "tag_name";
    public static final String bookCount = "book_count";
    public static final String createTime = "create_time";
    public static final String bookinfoBooktagTable = "bookinfo_booktag";

    public static final String tagId = "tag_id";

    /**
     * Standard Android cursor MIME types: the dir type for a set of rows and the item type for a
     * single row, both with the vnd.evlerio.reader subtype.
     */
    public static final String mimeTypeDir = "vnd.android.cursor.dir/vnd.evlerio.reader";
    public static final String mimeTypeItem = "vnd.android.cursor.item/vnd.evlerio.reader";

    /**
     * Built like the other URIs, from the authority plus the bookmarks table path.
     */
    public static final Uri bookmarksUri = Uri.parse("content://" + authority + "/bookmarks");
    public static final String bookmarksTable = "bookmarks";

    public static final String markTime = "mark_time";
    public static final String sample = "sample";
    public static final String offset1 = "offset1";
    public static final String offset2 = "offset2";
    public static final String offset3 = "offset3";
}
