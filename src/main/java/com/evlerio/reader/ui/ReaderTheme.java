/*
 * Supplies integer paddings, header height and page margin for reader layout.
 */
package com.evlerio.reader.ui;

public interface ReaderTheme {
    int getHeaderPaddingTop();

    int getPageHeaderPaddingTop();

    int getPageHeaderHeight();

    int getPagePaddingBottom();

    int getPageMargin();
}
