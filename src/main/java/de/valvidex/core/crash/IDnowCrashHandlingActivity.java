/*
 * Shows the crash layout; tapping the restart button starts the app's launch activity and finishes
 * this screen, giving the user a fresh start.
 */
package de.valvidex.core.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.LayoutRes;

/**
 * Used as dialogue when the app crashed and Acra caught this
 */
public class IDnowCrashHandlingActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.crashHandling);

        findViewById(ResourceIds.restartButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Looks up the launch intent of whichever package hosts this activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
            }
        });
    }
}
