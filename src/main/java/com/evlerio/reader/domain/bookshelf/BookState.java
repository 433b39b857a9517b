package com.evlerio.reader.domain.bookshelf;

/**
 * Where a book's content is: on the device, being pulled from the cloud, or in the cloud only.
 */
public enum BookState {
    NORMAL, PULLING, CLOUD_ONLY
}
