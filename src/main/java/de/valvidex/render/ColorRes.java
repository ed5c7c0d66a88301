/*
 * Gives the screens' fixed colours short names: each field holds the id of one colour resource
 * from the generated R class. A screen still has to resolve the id into a colour through its
 * resources.
 */
package de.valvidex.render;

/**
 * The colours of the SDK's screens that don't follow the theme.
 */
public final class ColorRes {

    public static final int screenBackground = R.color.idnow_screen_background;
    public static final int title_text = R.color.idnow_title_text;
    public static final int text_label = R.color.idnow_text_label;
    public static final int text_value = R.color.idnow_text_value;
    public static final int text_input = R.color.idnow_text_input;
    public static final int feedbackBackground = R.color.idnow_feedback_background;
    /**
     * The low-light feedback has a background colour of its own, separate from the general
     * feedback background above.
     */
    public static final int lowLightFeedbackBackground = R.color.idnow_low_light_feedback_background;
    public static final int loadingBackground = R.color.idnow_loading_background;
    public static final int overlayBackground = R.color.idnow_overlay_background;
    public static final int overlayForeground = R.color.idnow_overlay_foreground;
    public static final int scanningBackground = R.color.idnow_scanning_background;
    public static final int readIdBackground = R.color.idnow_read_id_background;
    public static final int uploadProgressTrack = R.color.idnow_upload_progress_track;

    /**
     * The private constructor keeps the class from being instantiated; it only carries static ids.
     */
    private ColorRes() {
    }
}
