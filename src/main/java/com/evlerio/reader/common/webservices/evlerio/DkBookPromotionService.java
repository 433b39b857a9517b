package com.evlerio.reader.common.webservices.evlerio;

import android.net.Uri;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.AccountSession;

import org.json.JSONObject;

/**
 * The promotion on offer for a limited book: the value holds "ui", whose first "button" item
 * links to the page that sells it.
 */
public class DkBookPromotionService extends EvlerioWebService {

    public DkBookPromotionService(WebSession session, AccountSession accountSession) {
        super(session, accountSession.account);
    }

    public WebResult<JSONObject> fetchPromotion(String bookId, int limitValue) throws Exception {
        WebResult<JSONObject> result = new WebResult<>();
        result.value = fetch(Uri.parse(WebServiceUrls.get().buildUrl("/hs/v0/promotion/book")).buildUpon()
                .appendQueryParameter("book_id", bookId)
                .appendQueryParameter("limit", String.valueOf(limitValue))
                .build().toString(), result);
        return result;
    }
}
