package com.jalvolia.zoom.sdk;

/** How a waiting session goes on: ends as a success, ends as cancelled, or scans again. */
public interface ZoomFaceMapResultCallback {
    void succeed();

    void cancel();

    void retry();
}
