/*
 * Receives each API monitor report: success is true for success reports, false for failure
 * reports.
 */
package com.evlerio.httpclient;

import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;

public interface RequestListener2 {
    void onHttpRequestDone(boolean success, ApiMonitorDataBean data);
}
