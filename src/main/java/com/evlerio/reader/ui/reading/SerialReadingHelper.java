package com.evlerio.reader.ui.reading;

import com.evlerio.core.sys.Observable;
import com.evlerio.reader.domain.document.SerialChapter;

/**
 * What the reader tells about the chapters of a book read chapter by chapter.
 */
public interface SerialReadingHelper {

    short getSerialVersion(long chapterId);

    long getChapterId(SerialChapter chapter);

    boolean isReadable(SerialChapter chapter);

    /**
     * The error code of the chapter's download, from 1000 up; 1002 is not purchased and 1004
     * mobile data not allowed.
     */
    int getChapterErrorCode(SerialChapter chapter);

    boolean hasPreviewInfo(long chapterId);

    /**
     * How much of a sold chapter may be previewed: 0 while unknown, negative on a server error.
     */
    Observable<Integer> getPreviewInfo(long chapterId);
}
