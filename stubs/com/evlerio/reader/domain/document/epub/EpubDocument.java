/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document.epub;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookService;
import com.evlerio.reader.domain.bookshelf.BookPackageType;
import com.evlerio.reader.domain.bookshelf.BookType;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.domain.document.DocumentPage;
import com.evlerio.reader.domain.document.PageDrawable;
import com.evlerio.reader.domain.document.PageMetrics;
import com.evlerio.reader.domain.document.TextStyle;
import com.evlerio.reader.domain.document.Typesetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store book's content: the chapters of its table of contents, each downloaded from the store
 * when one of its pages is first shown and laid out into pages. A chapter not downloaded yet, or
 * without text, takes one page. onChanged runs on the main thread whenever the pages change.
 */
public class EpubDocument extends Document {
    private final OnlineBookshelfBook book;
    private final PageMetrics pageMetrics;
    private final TextStyle textStyle;
    private final Typesetting typesetting;
    private final float textSize;
    private final List<ChapterContent> chapters;
    private final Runnable onChanged;
    private final int contentOffset;
    private String audioTrack;

    public EpubDocument(OnlineBookshelfBook book, PageMetrics pageMetrics, float textSize, Runnable onChanged) {
        this.book = book;
        this.pageMetrics = pageMetrics;
        this.textStyle = new TextStyle();
        this.typesetting = new Typesetting(pageMetrics.getPadding(), pageMetrics.width, textSize);
        this.textSize = textSize;
        this.chapters = new ArrayList<>();
        this.onChanged = onChanged;
        this.contentOffset = 0;
    }

    private EpubDocument(EpubDocument source, int contentOffset) {
        this.book = source.book;
        this.pageMetrics = source.pageMetrics;
        this.textStyle = source.textStyle;
        this.typesetting = source.typesetting;
        this.textSize = source.textSize;
        this.chapters = source.chapters;
        this.onChanged = source.onChanged;
        this.contentOffset = contentOffset;
    }

    /**
     * Reads the table of contents from the store's book info.
     */
    public void open() {
        new WebSession() {
            private final List<ChapterContent> toc = new ArrayList<>();

            @Override
            protected void onSessionTry() throws Exception {
                WebResult<JSONObject> info = new DkStoreBookService(this, null).fetchBookInfo(book.getBookId());
                JSONArray list = info.statusCode == 0 ? info.value.optJSONArray("chapters") : null;
                audioTrack = info.statusCode == 0 ? info.value.optString("audio", null) : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject chapter = list.getJSONObject(i);
                    toc.add(new ChapterContent(i + 1, chapter.getString("key"), chapter.optString("name"),
                            chapter.optLong("price"), (short) chapter.optInt("version")));
                }
            }

            @Override
            protected void onSessionSucceeded() {
                chapters.addAll(toc);
                onChanged.run();
            }

            @Override
            protected void onSessionFailed() {
            }
        }.open();
    }

    @Override
    public PageMetrics getPageMetrics() {
        return pageMetrics;
    }

    @Override
    public TextStyle getTextStyle() {
        return textStyle;
    }

    @Override
    public Typesetting getTypesetting() {
        return typesetting;
    }

    /**
     * The address of the book's audio track, read with its text; null when it has none.
     */
    public String getAudioTrack() {
        return audioTrack;
    }

    /**
     * Where this document's content starts in the book's, in pages; 0 for the book's own.
     */
    public int getContentOffset() {
        return contentOffset;
    }

    @Override
    public int getPageCount() {
        int count = 0;
        for (ChapterContent chapter : chapters) {
            count += chapter.getPageCount();
        }
        return count;
    }

    @Override
    public int getPageIndex(DocumentAnchor anchor) {
        int index = 0;
        for (int i = 0; i < anchor.getChapterIndex(); i++) {
            index += chapters.get(i).getPageCount();
        }
        return index + Math.min(anchor.getPageIndex(), chapters.get(anchor.getChapterIndex()).getPageCount() - 1);
    }

    @Override
    public DocumentAnchor getAnchor(int pageIndex) {
        for (int i = 0; i < chapters.size() && pageIndex >= 0; i++) {
            if (pageIndex < chapters.get(i).getPageCount()) {
                return new DocumentAnchor(i, pageIndex);
            }
            pageIndex -= chapters.get(i).getPageCount();
        }
        return null;
    }

    /**
     * The pages of the chapter's text; 0 while it has none.
     */
    public int getChapterPageCount(long chapterId) {
        return findChapter(chapterId).pages.size();
    }

    public String getChapterKey(long chapterId) {
        return findChapter(chapterId).key;
    }

    public String getChapterName(long chapterId) {
        return findChapter(chapterId).name;
    }

    public short getSerialVersion(long chapterId) {
        return findChapter(chapterId).version;
    }

    private ChapterContent findChapter(long chapterId) {
        return chapters.get((int) chapterId - 1);
    }

    /**
     * Draws the page at the anchor; the first time a page of a chapter is asked for, the chapter
     * is downloaded.
     */
    @Override
    public PageDrawable getPageDrawable(DocumentAnchor anchor) {
        ChapterContent content = chapters.get(anchor.getChapterIndex());
        if (!content.downloaded && !content.downloading) {
            download(content);
        }
        Rect margins = typesetting.getPageMargins();
        Rect contentRect = new Rect(margins.left, margins.top, pageMetrics.width - margins.right,
                pageMetrics.height - margins.bottom);
        int lineHeight = (int) (textSize * (1 + pageMetrics.lineGap));
        EpubChapter chapter = new EpubChapter(content, anchor.getChapterIndex(), anchor.getPageIndex(),
                contentRect, lineHeight);
        DocumentPage page = new DocumentPage(new EpubDocument(this, getPageIndex(anchor)));
        return new PageDrawable(page, chapter, margins, textSize, lineHeight);
    }

    /**
     * Downloads the chapter again.
     */
    public void reloadChapter(int chapterIndex) {
        ChapterContent content = chapters.get(chapterIndex);
        if (!content.downloading) {
            content.downloaded = false;
            download(content);
            onChanged.run();
        }
    }

    private void download(final ChapterContent content) {
        content.downloading = true;
        new WebSession() {
            private WebResult<JSONObject> result;

            @Override
            protected void onSessionTry() throws Exception {
                if (!OnlineBookshelfBook.isMobileDataAllowed() && isOnMobileData()) {
                    result = new WebResult<>();
                    result.statusCode = 1004;
                } else {
                    result = book.downloadChapter(content.key);
                }
            }

            @Override
            protected void onSessionSucceeded() {
                String text = result.value == null ? "" : result.value.optString("text");
                content.errorCode = result.statusCode;
                content.contentError = result.statusCode == 0 && TextUtils.isEmpty(text);
                content.preview = result.value != null && result.value.optBoolean("preview");
                // A book read as a whole has what the store holds back outside its content; a
                // book read chapter by chapter is asked about each chapter.
                content.outsideContent = result.statusCode == 1002 && book.getBookType() != BookType.SERIAL
                        && book.getPackageType() != BookPackageType.EPUB_OPF;
                content.pages = typesetting.layout(text);
                finish();
            }

            @Override
            protected void onSessionFailed() {
                content.errorCode = 1005;
                content.contentError = false;
                content.pages = new ArrayList<>();
                finish();
            }

            private void finish() {
                content.downloading = false;
                content.downloaded = true;
                onChanged.run();
            }
        }.open();
    }

    private static boolean isOnMobileData() {
        ConnectivityManager manager = (ConnectivityManager) DkApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
