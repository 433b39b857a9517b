/*
 * Checks that AdRequestBuilder turns a URL and tag id into a form POST: its method, a body that
 * starts with the tag id and then an imei field, and a Content-Type header that names the form
 * encoding.
 */
package com.evlerio.reader.domain.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerio.reader.common.webservices.evlerio.request.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

    @Test
    public void theAdRequestIsAFormPostThatSaysSo() {
        HttpRequest request = new AdRequestBuilder().setUrl("http://127.0.0.1/ad").setTagId("1.115.1.1").execute();
        assertEquals("POST", request.method);
        // Only the start of the body is fixed here; nothing after the imei key is compared.
        assertTrue(new String(request.body, StandardCharsets.UTF_8).startsWith("tagId=1.115.1.1&imei="));
        assertEquals("application/x-www-form-urlencoded; UTF-8", request.headers.get("Content-Type"));
    }
}
