/*
 * Checks which analytics events AdEventReporter emits for each ad stage. Only events added after
 * the test begins are compared. Every splash stage is counted under the platform prefix the
 * reporter takes from the device manufacturer, and a splash error becomes a validation event that
 * carries its code.
 */
package com.evlerio.reader.ad;

import static org.junit.Assert.assertEquals;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {

    @Test
    public void adsAreCountedPerPlatformAndChannel() {
        List<String> before = UmengManager.get().getEvents();
        AdEventReporter others = new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.get());
        others.reportRequest("splash");
        others.reportFetched("splash");
        others.reportExpose("splash");
        others.reportClick("splash");
        others.reportSplashAdError(3);
        // The manufacturer is read when a reporter is built, so only the reporter created after
        // this line reports under the other platform prefix.
        ShadowBuild.setManufacturer("Xiaomi");
        new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.get()).reportClick("splash");

        List<String> events = UmengManager.get().getEvents();
        assertEquals(Arrays.asList("QA_AD {request=others_splash}", "QA_AD {fetched=others_splash}",
                "QA_AD {expose=others_splash}", "QA_AD {click=others_splash}",
                "QA_VALIDATION {official__splash_ad_error=3}", "QA_AD {click=miui_splash}"),
                events.subList(before.size(), events.size()));
    }
}
