package com.evlerio.reader.domain.ad;

/**
 * The state of an ad app's download or install: 1 started, 4 installed, -1 and -5 waiting, -2 in
 * progress (with its percentage), -3 paused, -4 installing.
 */
public class AdDownloadStatus {
    private final String packageName;
    private final int status;
    private final int progress;

    public AdDownloadStatus(String packageName, int status, int progress) {
        this.packageName = packageName;
        this.status = status;
        this.progress = progress;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
