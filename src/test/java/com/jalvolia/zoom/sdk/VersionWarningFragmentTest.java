/*
 * Robolectric tests of the version warning screen and the UI styler. The first drives a real
 * activity and fragment: the action button starts disabled in the disabled colors, becomes enabled
 * in the normal colors once the main looper is advanced, and back cancels the activity. The second
 * checks that styling a solid shape keeps its fill.
 */
package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionWarningFragmentTest {

    /**
     * The customization is set globally through a static call, so it is reset after each test to
     * keep one test's colors out of the next.
     */
    @After
    public void resetCustomization() {
        ZoomSDK.setCustomization(new ZoomCustomization());
    }

    @Test
    public void warningButtonWaitsInTheCustomizationsColorsAndBackCancels() {
        ZoomCustomization customization = new ZoomCustomization();
        // Normal and disabled colors all differ, so each assertion shows which state the button is
        // in.
        customization.getGuidanceCustomization().buttonBackgroundNormalColor = 0xFF00AA00;
        customization.getGuidanceCustomization().buttonTextNormalColor = 0xFFFFFFFF;
        customization.getGuidanceCustomization().buttonBackgroundDisabledColor = 0xFF777777;
        customization.getGuidanceCustomization().buttonTextDisabledColor = 0xFFDDDDDD;
        ZoomSDK.setCustomization(customization);

        ZoomActivity activity = Robolectric.buildActivity(ZoomActivity.class).setup().get();
        VersionWarningFragment fragment = new VersionWarningFragment();
        // commitNow attaches the fragment synchronously, so its views exist before
        // showVersionWarning runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.showVersionWarning();

        ZoomButton button = fragment.actionButton;
        assertFalse(button.isEnabled());
        assertEquals("One Moment", button.getText().toString());
        assertEquals(0xFFDDDDDD, button.getCurrentTextColor());
        assertEquals(0xFF777777, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        // Advancing the paused main looper by 7 seconds runs the delayed work that enables the
        // button; the test passes only if that delay is at most 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(button.isEnabled());
        assertEquals("I'll Let Them Know", button.getText().toString());
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        assertEquals(0xFF00AA00, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        // Backing out is expected to finish the activity with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A background shape with a solid fill keeps it when the styler makes its colors opaque. */
    @Test
    public void aSolidShapeBackgroundKeepsItsFill() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFF00AA00);
        UiStyler.applyGradientColors(RuntimeEnvironment.getApplication(), shape);
        assertEquals(0xFF00AA00, shape.getColor().getDefaultColor());
    }
}
