/*
 * Fetches three remote configs, each by a GET through fetch. fetch puts the server's result code
 * on the returned WebResult and yields the data object only for code 0. Only then is the value
 * parsed; otherwise value stays null and the caller must check statusCode. The methods share no
 * state and can be called in any order.
 */
package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.appconfig.BookshelfAd;
import com.evlerio.reader.appconfig.CloudConfig;
import com.evlerio.reader.appconfig.StoreTabsConfig;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.UserAccount;

import org.json.JSONObject;

/**
 * The remote configs (see EvlerioWebService.fetch for the answers). The store tabs and cloud
 * configs are kept on the device (ReaderEnv), where the next start reads them.
 */
public class DkConfigService extends EvlerioWebService {

    public DkConfigService(WebSession session, UserAccount account) {
        super(session, account);
    }

    public WebResult<BookshelfAd> fetchBookshelfAd() throws Exception {
        WebResult<BookshelfAd> result = new WebResult<>();
        JSONObject data = fetch(WebServiceUrls.get().buildUrl("/hs/v0/config/bookshelf_ad"), result);
        // A nonzero code leaves value null with statusCode set, while network, HTTP and JSON
        // failures throw out of fetch. The bookshelf ad is parsed but not stored on the device.
        if (data != null) {
            result.value = BookshelfAd.fromJson(data);
        }
        return result;
    }

    public WebResult<StoreTabsConfig> fetchStoreTabsConfig() throws Exception {
        WebResult<StoreTabsConfig> result = new WebResult<>();
        JSONObject data = fetch(WebServiceUrls.get().buildUrl("/hs/v0/config/store_tabs"), result);
        if (data != null) {
            result.value = StoreTabsConfig.parse(data);
            // The raw JSON is saved only after parsing succeeds, so when parse throws, the stored
            // copy keeps its earlier content.
            ReaderEnv.get().setStoreTabConfig(data.toString());
        }
        return result;
    }

    public WebResult<CloudConfig> fetchCloudConfig() throws Exception {
        WebResult<CloudConfig> result = new WebResult<>();
        JSONObject data = fetch(WebServiceUrls.get().buildUrl("/hs/v0/config/cloud"), result);
        if (data != null) {
            result.value = CloudConfig.parse(data);
            ReaderEnv.get().setCloudConfig(data.toString());
        }
        return result;
    }
}
