/*
 * Posts profile changes as a URL-encoded form. The code and message are read straight from the
 * JSON answer rather than through fetch, since this answer carries no data object.
 */
package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.http.WebRequest;
import com.evlerio.reader.domain.account.UserAccount;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The user's profile. An answer is {"result": code, "msg": text}: 0 for done, else msg says why
 * not.
 */
public class DkUserProfileService extends EvlerioWebService {

    public DkUserProfileService(WebSession session, UserAccount account) {
        super(session, account);
    }

    /**
     * Its value is the server's message.
     */
    public WebResult<String> updateNickname(String nickname) throws Exception {
        WebRequest request = buildRequest(false, WebServiceUrls.get().buildUrl("/account/v0/profile/nickname"));
        addHeader(request, "Content-Type", "application/x-www-form-urlencoded");
        // The nickname is percent-encoded as UTF-8, so "Ann Lee" is sent as nickname=Ann+Lee, and
        // the encoded form text is plain ASCII.
        request.body = ("nickname=" + URLEncoder.encode(nickname, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        // execute throws on a non-2xx status and readJson throws on a body that is not JSON, so
        // the session sees these failures as exceptions.
        JSONObject json = readJson(execute(request), "UTF-8");
        WebResult<String> result = new WebResult<>();
        // getInt throws when "result" is missing, while optString gives an empty string when "msg"
        // is missing.
        result.statusCode = json.getInt("result");
        result.value = json.optString("msg");
        return result;
    }
}
