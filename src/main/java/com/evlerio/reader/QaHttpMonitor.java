/*
 * Reports finished HTTP requests to OneTrack as service quality events. startup builds the
 * instance with the application context and stores it for get. The constructor registers a
 * listener on the HTTP client. Each completed request passes the listener's host and path filters.
 * If kept, report copies its address, timing and outcome fields into a ServiceQualityEvent and
 * sends it.
 */
package com.evlerio.reader;

import android.content.Context;

import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.evlerio.core.app.Lifecycle;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.httpclient.HttpClientManager;
import com.evlerio.httpclient.RequestListener2;
import com.evlerio.reader.domain.statistics.StatisticsFilter;
import com.xiaomi.onetrack.OTUtil;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

public class QaHttpMonitor implements Lifecycle {
    private static String tag = "QaHttpMonitor";
    /**
     * Holds the instance that startup stores; get returns whatever it holds.
     */
    private static final SingletonHolder<QaHttpMonitor> instanceHolder = new SingletonHolder<>();

    /**
     * Used only by report, to look up the current network type for each event.
     */
    private final Context context;
    private final HttpClientManager httpClient;
    private final OneTrack oneTrack;

    /**
     * The listener is registered here, so requests are monitored as soon as the object exists,
     * even before startup stores it in the holder.
     */
    private QaHttpMonitor(Context context, HttpClientManager httpClient, OneTrack oneTrack) {
        this.context = context;
        this.httpClient = httpClient;
        this.oneTrack = oneTrack;
        // Called for every finished request. The filters below keep the report to non-null hosts
        // and paths that contain "evlerio" and pass the statistics path filter.
        this.httpClient.addListener(new RequestListener2() {
            @Override
            public void onHttpRequestDone(boolean succeed, ApiMonitorDataBean apiMonitorDataBean) {
                // Both values are checked before the contains call and the path filter, so a bean
                // missing either one is dropped instead of throwing.
                if (apiMonitorDataBean.getHost() == null || apiMonitorDataBean.getPath() == null) {
                    return;
                }
                // This is a substring match, so any host containing "evlerio" anywhere passes.
                if (!apiMonitorDataBean.getHost().contains("evlerio")) {
                    return;
                }
                // The path must also pass StatisticsFilter. A request with a matching host but an
                // unlisted path is not reported.
                if (!StatisticsFilter.isReportablePath(apiMonitorDataBean.getPath())) {
                    return;
                }

                QaHttpMonitor.this.report(succeed, apiMonitorDataBean);
            }
        });
    }

    /**
     * The application context is stored rather than the caller's, because the monitor lives in a
     * static holder and would otherwise keep that caller's context alive.
     */
    public static void startup(Context context, HttpClientManager httpClient, OneTrack oneTrack) {
        instanceHolder.set(new QaHttpMonitor(context.getApplicationContext(), httpClient, oneTrack));
    }

    public static QaHttpMonitor get() {
        return instanceHolder.get();
    }

    /**
     * Called on the client's listener path once per kept request; it builds and sends one event
     * without keeping any state between calls.
     */
    private void report(boolean succeed, ApiMonitorDataBean apiMonitorDataBean) {
        // A null IP list stays null; otherwise it is copied into an array of the list's size. The
        // succeed flag alone picks SUCCESS or FAILED, whatever the response code.
        ServiceQualityEvent serviceQualityEvent = new ServiceQualityEvent.Builder()
                .setScheme(apiMonitorDataBean.getScheme())
                .setHost(apiMonitorDataBean.getHost())
                .setPort(apiMonitorDataBean.getPort())
                .setPath(apiMonitorDataBean.getPath())
                // 请求解析到的ip
                .setIps(apiMonitorDataBean.getIps() == null ? null : apiMonitorDataBean.getIps().toArray(new String[apiMonitorDataBean.getIps().size()]))
                // http 响应码
                .setResponseCode(apiMonitorDataBean.getNetCode())


                .setResultType(succeed ? ServiceQualityEvent.ResultType.SUCCESS : ServiceQualityEvent.ResultType.FAILED)
                .setDnsLookupTime(apiMonitorDataBean.getDns())
                .setTcpConnectTime(apiMonitorDataBean.getConnect())
                .setExceptionTag(apiMonitorDataBean.getErrorMsg())
                .setHandshakeTime(apiMonitorDataBean.getHandShake())
                .setRequestDataSendTime(apiMonitorDataBean.getRequestDataSend())
                .setReceiveFirstByteTime(apiMonitorDataBean.getResponseFirstByte())
                .setReceiveAllByteTime(apiMonitorDataBean.getResponseAllByte())
                .setDuration(apiMonitorDataBean.getAllDuration())
                .setRequestTimestamp(apiMonitorDataBean.getDateTime())
                .setRequestNetType(OTUtil.getNetWorkType(this.context))
                .build();

        // Hands the finished event to the OneTrack instance given to startup.
        this.oneTrack.trackServiceQualityEvent(serviceQualityEvent);
    }

}
