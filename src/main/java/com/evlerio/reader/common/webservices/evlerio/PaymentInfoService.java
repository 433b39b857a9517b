package com.evlerio.reader.common.webservices.evlerio;

import android.net.Uri;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.domain.account.AccountSession;

import org.json.JSONObject;

/**
 * What a chapter or a book costs the account and how to pay for it: the value holds "preview"
 * (the text for the reader) and "ui" (the items of the payment view).
 */
public class PaymentInfoService extends EvlerioWebService {

    public PaymentInfoService(EvlerioSessionRequest request, AccountSession session) {
        super(request, session.account);
    }

    public WebResult<JSONObject> fetchSerialPaymentInfo(String bookId, String chapterKey, int price, short serialVersion)
            throws Exception {
        WebResult<JSONObject> result = new WebResult<>();
        result.value = fetch(Uri.parse(WebServiceUrls.get().buildUrl("/hs/v0/payment/serial")).buildUpon()
                .appendQueryParameter("book_id", bookId)
                .appendQueryParameter("chapter_key", chapterKey)
                .appendQueryParameter("price", String.valueOf(price))
                .appendQueryParameter("serial_version", String.valueOf(serialVersion))
                .build().toString(), result);
        return result;
    }

    public WebResult<JSONObject> fetchPaymentInfo(String bookId, int bookIndex) throws Exception {
        WebResult<JSONObject> result = new WebResult<>();
        result.value = fetch(Uri.parse(WebServiceUrls.get().buildUrl("/hs/v0/payment/book")).buildUpon()
                .appendQueryParameter("book_id", bookId)
                .appendQueryParameter("book_index", String.valueOf(bookIndex))
                .build().toString(), result);
        return result;
    }
}
