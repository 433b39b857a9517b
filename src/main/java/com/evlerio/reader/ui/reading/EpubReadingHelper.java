package com.evlerio.reader.ui.reading;

import com.evlerio.reader.domain.document.epub.EpubResource;

/**
 * What the reader does for the chapters of an EPUB book.
 */
public interface EpubReadingHelper {

    /**
     * Buys the chapter.
     */
    void purchase(long chapterId);

    /**
     * The error code of the resource's download, from 1000 up, or less when it is readable.
     */
    int getResourcePriority(EpubResource resource);

    /**
     * Downloads the whole book, or takes a paused download up again.
     */
    void downloadBook();
}
