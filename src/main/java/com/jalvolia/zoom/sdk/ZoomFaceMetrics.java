package com.jalvolia.zoom.sdk;

import java.io.Serializable;

/** What a completed scan yields: the FaceMap and the audit trail images, base64-encoded. */
public class ZoomFaceMetrics implements Serializable {
    private final String faceMapBase64;
    private final String auditTrailCompressedBase64;

    public ZoomFaceMetrics(String faceMapBase64, String auditTrailCompressedBase64) {
        this.faceMapBase64 = faceMapBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
    }

    public String getFaceMapBase64() {
        return faceMapBase64;
    }

    public String getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }
}
