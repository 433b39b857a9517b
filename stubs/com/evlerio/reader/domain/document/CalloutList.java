/*
 * Part of the stand-in for the document engine, which is not rebuilt: the callouts of a chapter,
 * each with its text.
 */
package com.evlerio.reader.domain.document;

import java.util.ArrayList;

public class CalloutList extends ArrayList<CalloutList.Callout> {

    public static class Callout {
        private final String content;

        public Callout(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
