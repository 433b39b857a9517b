package com.xiaomi.ad.sdk.common.network;

/**
 * The outcome of a server call: successful when it carries a parsed result.
 */
public class Response<R> {
    private final R mResult;

    public Response(R result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return mResult != null;
    }

    public R getResult() {
        return mResult;
    }
}
