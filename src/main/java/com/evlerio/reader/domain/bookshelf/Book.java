package com.evlerio.reader.domain.bookshelf;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A book that the reader can open: on the shelf, or a temporary one opened from the store and not
 * added yet. Its details come from the store's book info.
 */
public class Book {
    private final String bookId;
    private String title = "";
    private String coverUrl = "";
    private BookType bookType = BookType.NORMAL;
    private BookFormat format = BookFormat.EPUB;
    private BookContent bookContent = BookContent.TEXT;
    private BookLimitType limitType = BookLimitType.NONE;
    private int limitValue;
    private boolean paidBook;
    private boolean fiction;
    private boolean cmBook;
    private boolean storeEnabled;
    private boolean temporary;
    private BookState bookState = BookState.NORMAL;
    private volatile boolean downloadPaused;
    private boolean downloadFailed;
    private String adRecord;

    protected Book(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Takes the details from the store's book info; what it does not name keeps its value.
     */
    protected void update(JSONObject info) {
        title = info.optString("title", title);
        coverUrl = info.optString("cover", coverUrl);
        bookType = BookType.valueOf(info.optString("book_type", bookType.name()));
        format = BookFormat.valueOf(info.optString("format", format.name()));
        bookContent = BookContent.valueOf(info.optString("content", bookContent.name()));
        limitType = BookLimitType.valueOf(info.optString("limit_type", limitType.name()));
        limitValue = info.optInt("limit_value", limitValue);
        paidBook = info.optBoolean("paid", paidBook);
        fiction = info.optBoolean("fiction", fiction);
        cmBook = info.optBoolean("cm_book", cmBook);
        storeEnabled = info.optBoolean("store_enabled", storeEnabled);
    }

    void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getBookTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * The cover file on the device; empty, as books keep no cover file of their own.
     */
    public String getLocalCoverUri() {
        return "";
    }

    /**
     * Whether the book can be opened from a home-screen shortcut, that is by its store id.
     */
    public boolean supportsLauncherShortcut() {
        return isDkStoreBook();
    }

    public boolean supportsPinnedShortcut() {
        return isDkStoreBook();
    }

    /**
     * True while the book is opened from the store and not on the shelf.
     */
    public boolean isTemporary() {
        return temporary;
    }

    public boolean isComic() {
        return format == BookFormat.SBK;
    }

    public boolean isSerial() {
        return bookType == BookType.SERIAL;
    }

    public boolean isDkStoreBook() {
        return false;
    }

    public BookType getBookType() {
        return bookType;
    }

    public BookFormat getFormat() {
        return format;
    }

    public BookContent getBookContent() {
        return bookContent;
    }

    public BookLimitType getLimitType() {
        return limitType;
    }

    /**
     * The store's limit value: what the sold part costs, 0 when nothing is sold.
     */
    public int getLimitValue() {
        return limitValue;
    }

    public boolean isPaidBook() {
        return paidBook;
    }

    public boolean isFiction() {
        return fiction;
    }

    /**
     * True for a book of the China Mobile reading channel, which is bought with a VIP account.
     */
    public boolean isCmBook() {
        return cmBook;
    }

    public boolean isStoreEnabled() {
        return storeEnabled;
    }

    public BookState getBookState() {
        return bookState;
    }

    /**
     * A download task exists while the content is being pulled, running, paused or failed.
     */
    public boolean hasDownloadTask() {
        return bookState == BookState.PULLING;
    }

    public boolean isDownloading() {
        return hasDownloadTask() && !downloadPaused && !downloadFailed;
    }

    public boolean isDownloadPaused() {
        return hasDownloadTask() && downloadPaused;
    }

    public boolean isDownloadFailed() {
        return hasDownloadTask() && downloadFailed;
    }

    public void pauseDownload() {
        downloadPaused = true;
    }

    /**
     * The ad state kept with the book, to take up again when it is opened.
     */
    public boolean hasAdRecord() {
        return !TextUtils.isEmpty(adRecord);
    }

    public String getAdRecord() {
        return adRecord;
    }

    void setDownloadState(BookState state, boolean paused, boolean failed) {
        bookState = state;
        downloadPaused = paused;
        downloadFailed = failed;
    }
}
