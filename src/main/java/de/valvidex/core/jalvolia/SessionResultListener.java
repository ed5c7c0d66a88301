/*
 * Callback through which FaceMapProcessor passes on a successfully completed ZoOm session.
 */
package de.valvidex.core.jalvolia;

import com.jalvolia.zoom.sdk.ZoomSessionResult;

public interface SessionResultListener {

    void onSessionResult(ZoomSessionResult sessionResult);
}
