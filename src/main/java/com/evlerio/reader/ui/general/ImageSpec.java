package com.evlerio.reader.ui.general;

/**
 * Where an image that the app shows comes from.
 */
public class ImageSpec {

    /**
     * An image at a URL: an http(s) address, or a content or file URI. Glide caches by it, so
     * sources with the same URL are equal.
     */
    public static class ImageUrlSource {
        private final String url;

        public ImageUrlSource(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            String other = ((ImageUrlSource) o).url;
            return url == null ? other == null : url.equals(other);
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }

        /**
         * Glide's disk cache keys an ObjectKey by this text.
         */
        @Override
        public String toString() {
            return String.valueOf(url);
        }
    }
}
