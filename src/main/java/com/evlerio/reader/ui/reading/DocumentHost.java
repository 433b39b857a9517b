package com.evlerio.reader.ui.reading;

import com.evlerio.reader.domain.document.SerialChapter;

/**
 * What the reader tells about the chapters of its document.
 */
public interface DocumentHost {

    String getChapterKey(long chapterId);

    String getChapterName(long chapterId);

    /**
     * The chapter's number in the store's price list, its chapter id from 1, by which its key,
     * name and version are found.
     */
    long getPrice(SerialChapter chapter);

    /**
     * Whether the reader can download its book.
     */
    boolean canDownload();
}
