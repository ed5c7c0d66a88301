package fm.icelink.android;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import media.icelink.ScaleMode;

/**
 * The camera's preview view: the surface that the camera source draws its preview into, laid out
 * by the scale mode.
 */
public class CameraPreview
{
    private final SurfaceView view;
    private final ScaleMode scaleMode;

    public CameraPreview(Context context, ScaleMode scaleMode)
    {
        this.view = new SurfaceView(context);
        this.scaleMode = scaleMode;
    }

    public ScaleMode getScaleMode()
    {
        return scaleMode;
    }

    SurfaceView getSurfaceView()
    {
        return view;
    }

    public View getView()
    {
        return view;
    }
}
