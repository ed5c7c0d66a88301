package com.jalvolia.zoom.sdk;

import java.io.Serializable;

/** A session's end: its status and, for a completed scan, its face metrics. */
public class ZoomSessionResult implements Serializable {
    private final ZoomSessionStatus status;
    private final ZoomFaceMetrics faceMetrics;

    public ZoomSessionResult(ZoomSessionStatus status, ZoomFaceMetrics faceMetrics) {
        this.status = status;
        this.faceMetrics = faceMetrics;
    }

    public ZoomSessionStatus getStatus() {
        return status;
    }

    public ZoomFaceMetrics getFaceMetrics() {
        return faceMetrics;
    }
}
