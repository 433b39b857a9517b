/*
 * Wraps two GETs for store book data. Each returns the raw data object of a code-0 answer, or a
 * null value with the nonzero code in statusCode.
 */
package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.UserAccount;

import org.json.JSONObject;

/**
 * The store's books: a book's info and its chapters.
 */
public class DkStoreBookService extends EvlerioWebService {

    public DkStoreBookService(WebSession session, UserAccount account) {
        super(session, account);
    }

    public WebResult<JSONObject> fetchBookInfo(String bookId) throws Exception {
        WebResult<JSONObject> result = new WebResult<>();
        // bookId goes into the path as given, with no encoding: id 42 gives the base URL plus
        // /hs/v0/store/book/42.
        result.value = fetch(WebServiceUrls.get().buildUrl("/hs/v0/store/book/" + bookId), result);
        return result;
    }

    public WebResult<JSONObject> fetchChapter(String bookId, String chapterKey) throws Exception {
        WebResult<JSONObject> result = new WebResult<>();
        // chapterKey is placed the same way: book 42 and key c7 give
        // /hs/v0/store/book/42/chapter/c7.
        result.value = fetch(WebServiceUrls.get().buildUrl("/hs/v0/store/book/" + bookId + "/chapter/" + chapterKey), result);
        return result;
    }
}
