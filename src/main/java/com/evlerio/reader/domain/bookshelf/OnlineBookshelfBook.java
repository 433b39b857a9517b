package com.evlerio.reader.domain.bookshelf;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store book: its content comes from the store, chapter by chapter, and it can be added to the
 * shelf while it is read.
 */
public class OnlineBookshelfBook extends Book {
    private static final String PREF_MOBILE_DATA_ALLOWED = "mobile_data_allowed";
    private final Map<String, WebResult<JSONObject>> chapters = new HashMap<>();
    private final SourceInfo sourceInfo = new SourceInfo();
    private BookPackageType packageType = BookPackageType.EPUB;
    private boolean memberOnly;
    private int bookIndex;

    /**
     * Where the store has the book from: the source's id, and whether the source lets the store
     * show a preview of a sold chapter.
     */
    public static class SourceInfo {
        public boolean previewEnabled;
        public String sourceId = "";
    }

    protected OnlineBookshelfBook(String bookId) {
        super(bookId);
    }

    @Override
    protected void update(JSONObject info) {
        super.update(info);
        packageType = BookPackageType.valueOf(info.optString("package_type", packageType.name()));
        memberOnly = info.optBoolean("member_only", memberOnly);
        bookIndex = info.optInt("book_index", bookIndex);
        JSONObject source = info.optJSONObject("source");
        if (source != null) {
            sourceInfo.previewEnabled = source.optBoolean("preview_enabled", sourceInfo.previewEnabled);
            sourceInfo.sourceId = source.optString("source_id", sourceInfo.sourceId);
        }
    }

    /**
     * Whether chapters may be downloaded over mobile data; on unless turned off.
     */
    public static boolean isMobileDataAllowed() {
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, PREF_MOBILE_DATA_ALLOWED, true);
    }

    public static void setMobileDataAllowed(boolean allowed) {
        ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, PREF_MOBILE_DATA_ALLOWED, allowed);
        ReaderEnv.get().commitPrefs();
    }

    @Override
    public boolean isDkStoreBook() {
        return true;
    }

    public BookPackageType getPackageType() {
        return packageType;
    }

    /**
     * True for a book that only members may read.
     */
    public boolean isMemberOnly() {
        return memberOnly;
    }

    /**
     * The book's number in the store's catalogue, which payment requests name.
     */
    public int getBookIndex() {
        return bookIndex;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /**
     * Puts the book on the shelf; the callback hears the outcome.
     */
    public void addToBookshelf(BookshelfOperations.AddBookCallback callback) {
        BookshelfManager.get().addBook(this, callback);
    }

    /**
     * Downloads the chapter from the store, on a worker thread. A chapter that came with status 0
     * is kept and not downloaded again until redownloadChapters names it.
     */
    public WebResult<JSONObject> downloadChapter(String chapterKey) throws Exception {
        synchronized (chapters) {
            WebResult<JSONObject> chapter = chapters.get(chapterKey);
            if (chapter == null) {
                chapter = new DkStoreBookService(null, null).fetchChapter(getBookId(), chapterKey);
                if (chapter.statusCode == 0) {
                    chapters.put(chapterKey, chapter);
                }
            }
            return chapter;
        }
    }

    /**
     * Drops the kept content of the chapters, so that they are downloaded again.
     */
    public void redownloadChapters(List<String> chapterKeys) {
        synchronized (chapters) {
            chapters.keySet().removeAll(chapterKeys);
        }
    }

    /**
     * Downloads the chapters not kept yet, in the order of the store's book info, on a worker
     * thread: those the store holds back stay out. A pause stops it after the chapter under way;
     * the download failed when the store could not be reached. The shelf's listeners hear each
     * change.
     */
    public void download() {
        setDownloadState(BookState.PULLING, false, false);
        BookshelfManager.get().notifyBookUpdated(this);
        new WebSession() {
            @Override
            protected void onSessionTry() throws Exception {
                JSONArray chapters = new DkStoreBookService(this, null).fetchBookInfo(getBookId()).value.getJSONArray("chapters");
                for (int i = 0; i < chapters.length() && !isDownloadPaused(); i++) {
                    downloadChapter(chapters.getJSONObject(i).getString("key"));
                }
            }

            @Override
            protected void onSessionSucceeded() {
                if (!isDownloadPaused()) {
                    setDownloadState(BookState.NORMAL, false, false);
                }
                BookshelfManager.get().notifyBookUpdated(OnlineBookshelfBook.this);
            }

            @Override
            protected void onSessionFailed() {
                setDownloadState(BookState.PULLING, isDownloadPaused(), true);
                BookshelfManager.get().notifyBookUpdated(OnlineBookshelfBook.this);
            }
        }.open();
    }
}
