package com.evlerio.reader.domain.ad;

import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.EvlerioWebService;
import com.xiaomi.ad.sdk.common.network.Servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad server of the app's own ads: the ads of a slot, and the reports of their events.
 */
class AdService extends EvlerioWebService {

    AdService(WebSession session) {
        super(session, null);
    }

    List<AdItem> fetchAds(String slotId) throws Exception {
        AdRequestBuilder builder = new AdRequestBuilder().setUrl(Servers.getServerUrl("v1/reader")).setTagId(slotId);
        JSONObject json = readJson(execute(builder.execute()), "UTF-8");
        if (json.getInt("code") != 0) {
            throw new IOException("ad server code " + json.getInt("code"));
        }
        List<AdItem> ads = new ArrayList<>();
        JSONArray array = json.getJSONArray("adInfos");
        for (int i = 0; i < array.length(); i++) {
            ads.add(AdItem.fromJson(array.getJSONObject(i)));
        }
        return ads;
    }

    /**
     * Reports to a monitor address and returns the code of its answer.
     */
    int report(String url) throws Exception {
        return readJson(execute(buildRequest(true, url)), "UTF-8").getInt("code");
    }
}
