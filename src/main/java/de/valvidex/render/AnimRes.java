package de.valvidex.render;

/**
 * The transitions of the SDK's screens: views and fragments fade in and out, intro steps slide in.
 */
public final class AnimRes {

    public static final int enterAnim = R.anim.idnow_enter;
    public static final int enterAnimation = R.anim.idnow_enter;
    public static final int fragment_enter = R.anim.idnow_enter;
    public static final int transitionEnter = R.anim.idnow_enter;
    public static final int view_enter = R.anim.idnow_enter;
    public static final int exitAnim = R.anim.idnow_exit;
    public static final int exitAnimation = R.anim.idnow_exit;
    public static final int fragment_exit = R.anim.idnow_exit;
    public static final int transitionExit = R.anim.idnow_exit;
    public static final int animIntroStep = R.anim.idnow_intro_step_in;
    public static final int intro_step_in = R.anim.idnow_intro_step_in;

    private AnimRes() {
    }
}
