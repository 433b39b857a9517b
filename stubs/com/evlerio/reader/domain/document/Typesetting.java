/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out into pages: each paragraph is cut into lines of as many characters as the page's
 * width holds, and every LINES_PER_PAGE lines make a page.
 */
public class Typesetting {
    public static final int LINES_PER_PAGE = 10;
    private final Rect pageMargins;
    private final int charsPerLine;

    public Typesetting(Rect pageMargins, int pageWidth, float textSize) {
        this.pageMargins = pageMargins;
        this.charsPerLine = Math.max(1, (int) ((pageWidth - pageMargins.left - pageMargins.right) / textSize));
    }

    public Rect getPageMargins() {
        return pageMargins;
    }

    public List<List<String>> layout(String text) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            for (int start = 0; start < paragraph.length(); start += charsPerLine) {
                lines.add(paragraph.substring(start, Math.min(paragraph.length(), start + charsPerLine)));
            }
        }
        List<List<String>> pages = new ArrayList<>();
        for (int start = 0; start < lines.size(); start += LINES_PER_PAGE) {
            pages.add(lines.subList(start, Math.min(lines.size(), start + LINES_PER_PAGE)));
        }
        return pages;
    }
}
