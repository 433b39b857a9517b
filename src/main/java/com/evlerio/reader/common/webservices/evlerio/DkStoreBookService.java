package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.UserAccount;

import org.json.JSONObject;

/**
 * The store's books: a book's info and its chapters. Each answer is {"result": code, "data":
 * {...}}; the data is kept only when the code is 0.
 */
public class DkStoreBookService extends EvlerioWebService {

    public DkStoreBookService(WebSession session, UserAccount account) {
        super(session, account);
    }

    private WebResult<JSONObject> fetch(String path) throws Exception {
        JSONObject json = readJson(execute(buildRequest(true, WebServiceUrls.get().buildUrl(path))), "UTF-8");
        WebResult<JSONObject> result = new WebResult<>();
        result.statusCode = json.getInt("result");
        result.value = result.statusCode == 0 ? json.getJSONObject("data") : null;
        return result;
    }

    public WebResult<JSONObject> fetchBookInfo(String bookId) throws Exception {
        return fetch("/hs/v0/store/book/" + bookId);
    }

    public WebResult<JSONObject> fetchChapter(String bookId, String chapterKey) throws Exception {
        return fetch("/hs/v0/store/book/" + bookId + "/chapter/" + chapterKey);
    }
}
