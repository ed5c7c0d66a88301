/*
 * Names the raw animation files of the generated R class under the names the screens use, many of
 * them under more than one field. The aliases of one file hold equal ids, so any of them loads the
 * same animation. A renamed file must therefore be updated on every alias.
 */
package de.valvidex.render;

/**
 * The SDK's own animations, used when the ident's resources bring none, by the names its screens
 * use.
 */
public final class RawRes {

    public static final int animationCheckbox = R.raw.animation_checkbox;
    public static final int rawCheckboxAnimation = R.raw.animation_checkbox;
    public static final int animationCheckmark = R.raw.animation_checkmark;
    public static final int checkmarkAnimation = R.raw.animation_checkmark;
    /**
     * animation_close has five names in all, from animationClose down to rawCloseAnimation.
     */
    public static final int animationClose = R.raw.animation_close;
    public static final int animationCloseJson = R.raw.animation_close;
    public static final int animation_close = R.raw.animation_close;
    public static final int closeAnimation = R.raw.animation_close;
    public static final int rawCloseAnimation = R.raw.animation_close;
    public static final int animation_finished = R.raw.animation_finished;
    public static final int animationFlashlight = R.raw.animation_flashlight;
    /**
     * The back of the ID has two separate files, the plain one and the adjusted one.
     */
    public static final int animationIdBack = R.raw.animation_id_back;
    public static final int animationIdBackAdjusted = R.raw.animation_id_back_adjusted;
    public static final int animationIdFront = R.raw.animation_id_front;
    /**
     * animation_loading has three names: animationLoading, animationLoadingJson and
     * loadingAnimation.
     */
    public static final int animationLoading = R.raw.animation_loading;
    public static final int animationLoadingJson = R.raw.animation_loading;
    public static final int loadingAnimation = R.raw.animation_loading;
    public static final int animationSecurityFeatures = R.raw.animation_security_features;
    public static final int animation_intro_id_doc = R.raw.animation_intro_id_doc;
    public static final int rawIntroIdDocAnimation = R.raw.animation_intro_id_doc;
    public static final int animation_intro_lighting = R.raw.animation_intro_lighting;
    public static final int rawIntroLightingAnimation = R.raw.animation_intro_lighting;
    public static final int animation_intro_selfie = R.raw.animation_intro_selfie;
    public static final int rawIntroSelfieAnimation = R.raw.animation_intro_selfie;
    /**
     * The bank transfer and sign document intros have only a raw-prefixed name. The other intro
     * animations also have an underscore name.
     */
    public static final int rawIntroBankTransferAnimation = R.raw.animation_intro_bank_transfer;
    public static final int rawIntroSignDocumentAnimation = R.raw.animation_intro_sign_document;
    public static final int arrowLeft = R.raw.arrow_left;
    public static final int arrowRight = R.raw.arrow_right;
    public static final int nfc_instruction = R.raw.nfc_instruction;
    public static final int placeholderAnimation = R.raw.animation_placeholder;

    private RawRes() {
    }
}
