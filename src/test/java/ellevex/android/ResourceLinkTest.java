/*
 * Checks that a plain Application resolves the app's name string. It also checks that the SDK's R
 * class and the app's R class hand out the same id for app_name, so both point into one merged
 * resource table.
 */
package ellevex.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceLinkTest {

    @Test
    public void appStringResolvesFromLinkedResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ElleVex", app.getString(de.tipico.games.R.string.app_name));
        assertEquals(de.tipico.games.R.string.app_name, de.valvidex.sdk.R.string.app_name);
    }
}
