/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * How text is shown: chsToCht turns simplified Chinese into traditional.
 */
public class TextStyle {
    public boolean chsToCht;
}
