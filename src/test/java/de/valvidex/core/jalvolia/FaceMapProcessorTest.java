/*
 * Checks what happens when the face SDK's licence is refused and a FaceMapProcessor is then
 * created on a host activity. The SDK's initialization callback is collected into a list, and the
 * main looper is idled before the list is read so that a callback posted there has run. Creating
 * the processor starts the SDK's session screen for result. Robolectric only records started
 * activities, so the test builds that screen from the launched intent itself and reads the status
 * from the result the screen set while finishing.
 */
package de.valvidex.core.jalvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.jalvolia.zoom.sdk.ZoomSDK;
import com.jalvolia.zoom.sdk.ZoomSessionActivity;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.jalvolia.zoom.sdk.ZoomSessionStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceMapProcessorTest {

    @Test
    public void refusedLicenceEndsTheSessionAsNotInitializedWithoutAResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> initialized = new ArrayList<>();
        ZoomSDK.initializeWithLicense(host, "licence", "device key", "-----BEGIN PUBLIC KEY-----\nAAAA\n-----END PUBLIC KEY-----", initialized::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, reporting failure. An empty list would mean the callback had not
        // run by the time the looper went idle.
        assertEquals(List.of(false), initialized);

        FaceMapProcessor processor = new FaceMapProcessor(host);
        final List<ZoomSessionResult> heard = new ArrayList<>();
        processor.listener = heard::add;
        ShadowActivity.IntentForResult launched = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ZoomSessionActivity.REQUEST_CODE, launched.requestCode);

        ZoomSessionActivity session = Robolectric.buildActivity(ZoomSessionActivity.class, launched.intent).create().get();
        assertTrue(session.isFinishing());
        ZoomSessionResult result = ZoomSessionActivity.getZoomSessionResultFromActivityResult(shadowOf(session).getResultIntent());
        assertEquals(ZoomSessionStatus.INITIALIZATION_NOT_COMPLETED, result.getStatus());
        // The processor cancelled the unsuccessful session: no callback is kept and no listener hears it.
        assertNull(processor.resultCallback);
        assertTrue(heard.isEmpty());
    }
}
