/*
 * Turns the SDK's customization settings into pixel sizes, colors, drawables and image resource
 * IDs, and applies them to Android views. Settings come from the static
 * ZoomSDK.currentCustomization. Many getters prefer ZoomSDK.overrideCustomization when
 * ZoomSDK.hasOverrideCustomization() is true, and ZoomSDK.useWhiteBackgrounds replaces several
 * background colors with white. An int setting can hold either a color or a resource ID, so
 * detectValueKind classifies it first, and resolveColor or ContextCompat then turns a resource ID
 * into a color or drawable. Size getters treat -1 as "use the default" and scale the value by a
 * factor built from the screen width and the aspect ratio.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Resolves customization values (colors, drawables, sizes) and applies them to views.
 * Sizes are scaled relative to a 340dp wide reference screen and a 16:9 aspect ratio.
 */
public final class UiStyler {

    /**
     * Returns the effective border width for the Guidance screen buttons, scaled to the device.
     */
    public static int getGuidanceButtonBorderWidth() {
        // -1 marks an unset width; for this border it defaults to 0, which means no border.
        int k = ZoomSDK.currentCustomization.guidanceCustomization.buttonBorderWidth;
        if (k == -1) {
            k = 0;
        }
        // Any nonzero width gets a floor of 1 pixel, so scaling on a small screen cannot round a
        // visible border away. A width of 0 stays 0.
        int strokeWidth = k != 0 ? 1 : 0;
        // The scale factor is the device width in pixels over 340dp in pixels, times the aspect
        // ratio over 16:9 (1.7777778). On a 340dp wide 16:9 screen the factor is 1, so a width of
        // 2 stays 2. With a factor of 0.4 a width of 1 would round to 0, and the max restores it
        // to 1.
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the branding image for the Selection screen, preferring the override customization when set.
     */
    public static int getSelectionScreenBrandingImage() {
        int w;
        if (ZoomSDK.hasOverrideCustomization()) {
            w = ZoomSDK.overrideCustomization.idScanCustomization.selectionScreenBrandingImage;
            // An override image wins only when it is nonzero; 0 means unset, so the current
            // customization's image is used instead.
            if (w != 0) {
                return w;
            }
        }
        return ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBrandingImage;
    }

    /**
     * Returns the image for the custom activity indicator, preferring the override customization when set.
     */
    public static int getCustomActivityIndicatorImage() {
        int w;
        if (ZoomSDK.hasOverrideCustomization()) {
            w = ZoomSDK.overrideCustomization.resultScreenCustomization.customActivityIndicatorImage;
            // Same rule as the other image getters: a nonzero override image wins, and 0 falls
            // back to the current customization.
            if (w != 0) {
                return w;
            }
        }
        return ZoomSDK.currentCustomization.resultScreenCustomization.customActivityIndicatorImage;
    }

    /**
     * Returns the effective corner radius for the Ready screen text background, scaled to the device.
     */
    public static int getReadyScreenTextBackgroundCornerRadius() {
        int k = ZoomSDK.currentCustomization.guidanceCustomization.readyScreenTextBackgroundCornerRadius;
        if (k == -1) {
            // An unset (-1) radius defaults to 6 before scaling.
            k = 6;
        }
        // Corner radii get no 1-pixel floor, unlike border widths, so a small radius can round to
        // 0 on a narrow screen. For example, with a factor of 1.5 the default 6 becomes 9.
        int readyRadius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return readyRadius;
    }

    /**
     * Returns the feedback bar size, scaled to the device. Without a custom size the width
     * fills the screen less a margin and the height defaults to 60.
     */
    public static ZoomSize getZoomSize() {
        // A null customSize means no custom size: the height then defaults to 60 and the width is
        // derived from the screen.
        ZoomSize override = ZoomSDK.currentCustomization.feedbackCustomization.customSize;
        int height = override == null ? 60 : override.height;
        // The default width is the screen width in dp minus a 40 margin scaled by the usual
        // factor. On a 340dp wide 16:9 screen that is 340 - 40 = 300.
        int width = override == null ? Math.round(DimensionUtils.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels) - 40 * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))) : override.width;

        // Only the height is scaled; the width, whether default or custom, is passed through
        // unscaled.
        int scaledWidth = width;
        // For example, the default height of 60 with a factor of 1.5 becomes 90.
        int scaledHeight = Math.round(height * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return new ZoomSize(scaledWidth, scaledHeight);
    }

    /**
     * Returns the effective corner radius for the Capture screen text background, scaled to the device.
     */
    public static int getCaptureScreenTextBackgroundCornerRadius() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundCornerRadius;
        if (k == -1) {
            k = 6;
        }
        int captureRadius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return captureRadius;
    }

    /**
     * Returns the effective corner radius for the Retry screen images, scaled to the device.
     */
    public static int getRetryScreenImageCornerRadius() {
        // Below API 21 this always returns 0, so the retry images get no rounded corners whatever
        // the customization says.
        if (Build.VERSION.SDK_INT < 21) return 0;

        int k = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageCornerRadius;
        if (k == -1) {
            // An unset retry image radius defaults to 10, the largest default among these radii.
            k = 10;
        }
        int retryRadius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return retryRadius;
    }

    /**
     * Returns the effective border width for the ID scan buttons, scaled to the device.
     */
    public static int getButtonBorderWidth() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.buttonBorderWidth;
        if (k == -1) {
            // An unset ID scan button border defaults to 0, which means no border.
            k = 0;
        }
        // A nonzero width keeps at least 1 pixel after scaling; a width of 0 stays 0.
        int strokeWidth = k != 0 ? 1 : 0;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the effective corner radius for the ID scan buttons, scaled to the device.
     */
    public static int getButtonCornerRadius() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.buttonCornerRadius;
        if (k == -1) {
            // An unset ID scan button radius defaults to 8 before scaling, with no minimum
            // afterwards.
            k = 8;
        }
        int radius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return radius;
    }

    /**
     * Returns the oval's progress stroke width in scaled pixels. -1 means the default of 6, and
     * any nonzero width stays at 1 or more after scaling.
     */
    public static int getProgressStrokeWidth() {
        int k = ZoomSDK.currentCustomization.ovalCustomization.progressStrokeWidth;
        if (k == -1) {
            k = 6;
        }
        int strokeWidth = k == 0 ? 0 : 1;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the effective corner radius for the Review screen text background, scaled to the device.
     */
    public static int getReviewScreenTextBackgroundCornerRadius() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundCornerRadius;
        if (k == -1) {
            // An unset review screen radius defaults to 6 before scaling.
            k = 6;
        }
        int reviewRadius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return reviewRadius;
    }

    /**
     * Returns the custom image, preferring the override customization when set.
     */
    public static int getCustomImage() {
        int w;
        if (ZoomSDK.hasOverrideCustomization()) {
            w = ZoomSDK.overrideCustomization.imageCustomization.customImage;
            // A nonzero override image wins; 0 falls back to the current customization's image.
            if (w != 0) {
                return w;
            }
        }
        return ZoomSDK.currentCustomization.imageCustomization.customImage;
    }

    /**
     * Returns the Retry screen slideshow images, preferring the override customization when it has any.
     */
    public static int[] getRetryScreenSlideshowImages() {
        int[] images;
        if (ZoomSDK.hasOverrideCustomization()) {
            images = ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenSlideshowImages;
            // An override array is used only if it holds at least one image; an empty one falls
            // back to the current customization's array.
            if (images.length != 0) {
                return images;
            }
        }
        return ZoomSDK.currentCustomization.guidanceCustomization.retryScreenSlideshowImages;
    }

    /**
     * Returns the effective border width for the Retry screen images, scaled to the device.
     */
    public static int getRetryScreenImageBorderWidth() {
        int k = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageBorderWidth;
        if (k == -1) {
            // Unlike most border widths here, an unset retry image border defaults to 1, so the
            // border is visible unless it is set to 0.
            k = 1;
        }
        int strokeWidth = k == 0 ? 0 : 1;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the frame border width in scaled pixels. -1 means the default of 2, and any nonzero
     * width keeps at least 1 pixel.
     */
    public static int getBorderWidth() {
        int k = ZoomSDK.currentCustomization.frameCustomization.borderWidth;
        if (k == -1) {
            k = 2;
        }
        int strokeWidth = k == 0 ? 0 : 1;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the effective border width for the Review screen text background, scaled to the device.
     */
    public static int getReviewScreenTextBackgroundBorderWidth() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundBorderWidth;
        int strokeWidth;
        // An unset review text background border defaults to 0, which means no border.
        if (k == -1) {
            k = 0;
        }
        strokeWidth = k != 0 ? 1 : 0;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the image for the inactive torch button, preferring the override customization when set.
     */
    public static int getInactiveTorchButtonImage() {
        int w;
        if (ZoomSDK.hasOverrideCustomization()) {
            w = ZoomSDK.overrideCustomization.idScanCustomization.inactiveTorchButtonImage;
            // A nonzero override image wins; 0 falls back to the current customization's image.
            if (w != 0) {
                return w;
            }
        }
        return ZoomSDK.currentCustomization.idScanCustomization.inactiveTorchButtonImage;
    }

    /**
     * Returns the effective border width for the Capture screen text background, scaled to the device.
     */
    public static int getCaptureScreenTextBackgroundBorderWidth() {
        int k = ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundBorderWidth;
        if (k == -1) {
            // An unset capture text background border defaults to 0; a nonzero value keeps at
            // least 1 pixel after scaling.
            k = 0;
        }
        int strokeWidth = k != 0 ? 1 : 0;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the oval stroke width in scaled pixels. -1 means the default of 6, and any nonzero
     * width keeps at least 1 pixel.
     */
    public static int getStrokeWidth() {
        int k = ZoomSDK.currentCustomization.ovalCustomization.strokeWidth;
        if (k == -1) {
            k = 6;
        }
        int strokeWidth = k == 0 ? 0 : 1;
        strokeWidth = (int) Math.max(strokeWidth, Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f))));
        return strokeWidth;
    }

    /**
     * Returns the effective corner radius for the Guidance screen buttons, scaled to the device.
     */
    public static int getGuidanceButtonCornerRadius() {
        int k = ZoomSDK.currentCustomization.guidanceCustomization.buttonCornerRadius;
        if (k == -1) {
            // An unset guidance button radius defaults to 8, the same as the ID scan buttons.
            k = 8;
        }
        int radius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        return radius;
    }

    /**
     * Returns the alpha for the Selection screen background: fully opaque when opaque backgrounds
     * are forced, otherwise the alpha of the configured background color.
     */
    public static int getSelectionScreenBackgroundAlpha(Context context) {
        // Forced opaque backgrounds return 255 before the configured color is looked at.
        if (ZoomSDK.currentCustomization.forceOpaqueBackgrounds) {
            return 255;
        }
        // -1 is the int value of Color.WHITE, whose alpha is 255. Otherwise the alpha comes from
        // the configured color or resource through getColorAlpha.
        return getColorAlpha(context, ZoomSDK.useWhiteBackgrounds ? -1 : ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBackgroundColors);
    }

    /**
     * Returns the guidance background alpha, with the same rules as
     * getSelectionScreenBackgroundAlpha: 255 when opaque backgrounds are forced, and otherwise
     * white or the configured guidance background colors.
     */
    public static int getBackgroundAlpha(Context context) {
        if (ZoomSDK.currentCustomization.forceOpaqueBackgrounds) {
            return 255;
        }
        return getColorAlpha(context, ZoomSDK.useWhiteBackgrounds ? -1 : ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors);
    }

    /**
     * Creates a GradientDrawable with the specified background color and corner radius
     *
     * @param context Context for resolving color resources
     * @return Configured GradientDrawable
     */
    public static GradientDrawable createGradientBackground(Context context) {
        GradientDrawable gradient = new GradientDrawable();
        int color;
        // Whenever an override customization exists, its feedback background is used as is, even
        // if that value is 0.
        if (ZoomSDK.hasOverrideCustomization()) {
            color = ZoomSDK.overrideCustomization.feedbackCustomization.backgroundColors;
        } else {
            color = ZoomSDK.currentCustomization.feedbackCustomization.backgroundColors;
        }

        switch (detectValueKind(context, color)) {
            case RESOURCE:
                // A GradientDrawable resource is mutated, so the corner radius set below does not
                // change other drawables loaded from the same resource. Any other resource is read
                // as a color.
                if (ContextCompat.getDrawable(context, color) instanceof GradientDrawable) {
                    gradient = (GradientDrawable) ContextCompat.getDrawable(context, color).mutate();
                } else {
                    int resolvedColor = ContextCompat.getColor(context, color);
                    gradient.setColor(resolvedColor);
                }
                break;
            case COLOR:
                gradient.setColor(color);
                break;
        }

        int k = ZoomSDK.currentCustomization.feedbackCustomization.cornerRadius;
        if (k == -1) {
            // An unset feedback corner radius defaults to 3.
            k = 3;
        }
        int cornerRadius = (int) Math.round(k * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * (ScreenInfo.getAspectRatio() / 1.7777778f)));
        // The scaled radius is multiplied by the frame sizeRatio, truncated to int, and then
        // converted from dp to pixels. For example, radius 3 with factor 1 and sizeRatio 0.8 gives
        // (int) 2.4 = 2 dp.
        k = (int) (cornerRadius * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        gradient.setCornerRadius(DimensionUtils.dpToPx(k));

        return gradient;
    }

    /**
     * Applies the color or drawable resource as a fully opaque background of the view.
     */
    public static void applyBackgroundColor(View view, int color) {
        // Colors, and shape, gradient and color drawables, are made fully opaque; other drawable
        // types are set exactly as loaded.
        switch (detectValueKind(view.getContext(), color)) {
            case RESOURCE:
                if (ContextCompat.getDrawable(view.getContext(), color) != null) {
                    // mutate() gives this drawable its own state, so the alpha changes below do
                    // not affect other drawables from the same resource.
                    Drawable drawable = ContextCompat.getDrawable(view.getContext(), color).mutate();

                    if (drawable instanceof ShapeDrawable) {
                        ((ShapeDrawable) drawable).getPaint().setAlpha(255);
                    } else if (drawable instanceof GradientDrawable) {
                        // applyGradientColors forces each gradient color to alpha 255; before API
                        // 24 it replaces the gradient with the opaque frame background color.
                        drawable = applyGradientColors(view.getContext(), (GradientDrawable) drawable);
                    } else if (drawable instanceof ColorDrawable) {
                        ((ColorDrawable) drawable).setAlpha(255);
                    }

                    view.setBackground(drawable);
                    break;
                }

                // When no drawable is found, the resource is read as a color and only its RGB is
                // kept, at alpha 255. For example, 0x80FF0000 becomes 0xFFFF0000.
                int n = ContextCompat.getColor(view.getContext(), color);
                view.setBackgroundColor(Color.argb(255, Color.red(n), Color.green(n), Color.blue(n)));
                break;
            case COLOR:
                view.setBackgroundColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the ready screen header text color from the override customization if one exists,
     * else from the current one. A resolved 0 falls back to the guidance foreground color, so a
     * configured fully transparent black also falls back.
     */
    public static int getReadyScreenHeaderTextColor(Context context) {
        int n = resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.readyScreenHeaderTextColor : ZoomSDK.currentCustomization.guidanceCustomization.readyScreenHeaderTextColor);
        return n == 0 ? resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor) : n;
    }

    /**
     * Returns the resolved retry image border color. The override's value is used whenever an
     * override exists, with no fallback on 0.
     */
    public static int getRetryScreenImageBorderColor(Context context) {
        return resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenImageBorderColor : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageBorderColor);
    }

    /**
     * Sets the text color from the guidance foreground color, reading a resource ID through
     * ContextCompat.getColor. An override's value replaces the current one whenever an override
     * exists.
     */
    public static void applyTextForegroundColor(TextView view) {
        final Context context = view.getContext();
        final int color = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor;

        switch (detectValueKind(context, color)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(context, color));
                break;
            case COLOR:
                view.setTextColor(color);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the resolved ready screen oval fill color; unlike the text colors, a 0 result has no
     * fallback.
     */
    public static int getReadyScreenOvalFillColor(Context context) {
        return resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.readyScreenOvalFillColor : ZoomSDK.currentCustomization.guidanceCustomization.readyScreenOvalFillColor);
    }

    /**
     * Returns the retry subtext color, with the same rule as the header colors: a resolved 0 falls
     * back to the guidance foreground color.
     */
    public static int getRetryScreenSubtextTextColor(Context context) {
        int n = resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenSubtextTextColor : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenSubtextTextColor);
        return n == 0 ? resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor) : n;
    }

    /**
     * Returns the frame background as a color int: white when useWhiteBackgrounds is set,
     * otherwise the frame setting, resolved if it is a resource. The override customization is not
     * consulted.
     */
    public static int resolveBackgroundColor(Context context) {
        int n = Color.WHITE;
        if(ZoomSDK.useWhiteBackgrounds)
            n = Color.WHITE;
        else
            n = ZoomSDK.currentCustomization.frameCustomization.backgroundColor;

        // Forced opaque backgrounds keep the RGB and set alpha to 255, for example 0x40123456
        // becomes 0xFF123456.
        if (ZoomSDK.currentCustomization.forceOpaqueBackgrounds) {
            n = resolveColor(context, n);
            return Color.argb(255, Color.red(n), Color.green(n), Color.blue(n));
        }
        return resolveColor(context, n);
    }

    /**
     * Picks the ideal zoom image in this order: the images customization, then the retry screen
     * setting, then an app drawable named zoom_ideal, then the built-in drawable.
     */
    public static int getIdealZoomImage(Context context) {
        if (ZoomSDK.currentCustomization.guidanceCustomization.imagesCustomization.idealZoomImage != 0) {
            // The override's image is checked only when the current customization already has a
            // nonzero image in the same slot; an override image alone is ignored.
            if (ZoomSDK.hasOverrideCustomization() && ZoomSDK.overrideCustomization.guidanceCustomization.imagesCustomization.idealZoomImage != 0) {
                return ZoomSDK.overrideCustomization.guidanceCustomization.imagesCustomization.idealZoomImage;
            }
            return ZoomSDK.currentCustomization.guidanceCustomization.imagesCustomization.idealZoomImage;
        }

        if (ZoomSDK.currentCustomization.guidanceCustomization.retryScreenIdealZoomImage != 0) {
            // Same rule for the retry screen slot: the override counts only if the current value
            // is nonzero too.
            if (ZoomSDK.hasOverrideCustomization() && ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenIdealZoomImage != 0) {
                return ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenIdealZoomImage;
            }
            return ZoomSDK.currentCustomization.guidanceCustomization.retryScreenIdealZoomImage;
        }

        // An app drawable with this name replaces the built-in image.
        final int defaultImage = R.drawable.zoom_internal_ideal;
        final String internalImageName = "zoom_ideal";
        // getIdentifier returns 0 when the app package has no drawable by that name, and the
        // built-in image is then used.
        final int internalResourceNumber = context.getResources().getIdentifier(internalImageName, "drawable", context.getPackageName());
        return internalResourceNumber != 0 ? internalResourceNumber : defaultImage;
    }

    /**
     * Uses the same fallback order as getIdealZoomImage, but reads only the current customization;
     * no override is consulted.
     */
    public static int getCameraPermissionsScreenImage(Context context) {
        final ZoomGuidanceCustomization guidanceCustomization = ZoomSDK.currentCustomization.guidanceCustomization;

        int imageId = guidanceCustomization.imagesCustomization.cameraPermissionsScreenImage;
        if (imageId != 0) {
            return imageId;
        }

        imageId = guidanceCustomization.cameraPermissionsScreenImage;
        if (imageId != 0) {
            return imageId;
        }

        // An app drawable with this name replaces the built-in image.
        final int defaultImage = R.drawable.zoom_internal_camera;
        final String internalImageName = "zoom_camera";
        final int internalResourceNumber = context.getResources().getIdentifier(internalImageName, "drawable", context.getPackageName());
        imageId = internalResourceNumber != 0 ? internalResourceNumber : defaultImage;
        return imageId;
    }

    /**
     * Returns the ready screen subtext color; a resolved 0 falls back to the guidance foreground
     * color.
     */
    public static int getReadyScreenSubtextTextColor(Context context) {
        int n = resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.readyScreenSubtextTextColor : ZoomSDK.currentCustomization.guidanceCustomization.readyScreenSubtextTextColor);
        return n == 0 ? resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor) : n;
    }

    /**
     * The stroke color comes from the override when one exists, but the forceOpaqueOvalStroke flag
     * is read from the current customization.
     */
    public static int getStrokeColor(Context context) {
        int n = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.ovalCustomization.strokeColor : ZoomSDK.currentCustomization.ovalCustomization.strokeColor;
        if (ZoomSDK.currentCustomization.forceOpaqueOvalStroke) {
            n = resolveColor(context, n);
            // A forced opaque stroke keeps the RGB at alpha 255.
            return Color.argb(255, Color.red(n), Color.green(n), Color.blue(n));
        }
        return resolveColor(context, n);
    }

    /**
     * Returns the resolved frame border color, taking the override's value whenever an override
     * exists.
     */
    public static int getBorderColor(Context context) {
        return resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.frameCustomization.borderColor : ZoomSDK.currentCustomization.frameCustomization.borderColor);
    }

    /**
     * Returns the retry header color; a resolved 0 falls back to the guidance foreground color.
     */
    public static int getRetryScreenHeaderTextColor(Context context) {
        int n = resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenHeaderTextColor : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenHeaderTextColor);
        return n == 0 ? resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor) : n;
    }

    /**
     * Builds the guidance background drawable, using white when useWhiteBackgrounds is set.
     * Resource drawables are mutated and made opaque according to their type. A plain color, or a
     * color resource with no drawable, becomes a new opaque GradientDrawable.
     */
    public static Drawable createBackgroundDrawable(Context context) {
        int backgroundColor = 0;
        if (ZoomSDK.useWhiteBackgrounds) {
            backgroundColor = Color.WHITE;
        } else {
            backgroundColor = ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors;
        }

        // The switch handles only RESOURCE; a COLOR value continues to the code after it.
        switch (detectValueKind(context, backgroundColor)) {
            case RESOURCE:
                if (ContextCompat.getDrawable(context, backgroundColor) != null) {
                    // Mutated so the alpha and color changes stay with this instance and do not
                    // reach other users of the resource.
                    Drawable result = ContextCompat.getDrawable(context, backgroundColor).mutate();
                    if (result instanceof ShapeDrawable) {
                        ((ShapeDrawable) result).getPaint().setAlpha(255);
                        return result;
                    } else if (result instanceof GradientDrawable) {
                        return applyGradientColors(context, (GradientDrawable) result);
                    } else if (result instanceof ColorDrawable) {
                        ((ColorDrawable) result).setAlpha(255);
                        return result;
                    }
                    // Other drawable types are returned as is.
                    return result;
                } else {
                    // With no drawable, the resource is read as a color and wrapped in a new
                    // gradient at alpha 255.
                    GradientDrawable gradient = new GradientDrawable();
                    int n = ContextCompat.getColor(context, backgroundColor);
                    gradient.setColor(Color.argb(255, Color.red(n), Color.green(n), Color.blue(n)));
                    return gradient;
                }
        }

        // A plain color keeps its RGB at alpha 255, for example 0x00112233 becomes 0xFF112233.
        GradientDrawable temp = new GradientDrawable();
        temp.setColor(Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        return temp;
    }

    /**
     * Returns the resolved retry oval stroke color, taking the override's value whenever an
     * override exists.
     */
    public static int getRetryScreenOvalStrokeColor(Context context) {
        return resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.retryScreenOvalStrokeColor : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenOvalStrokeColor);
    }

    /**
     * Sets the stroke and corner radius only on a GradientDrawable; other drawables are left
     * unchanged. The kind is detected with the text view's context, but a resource color is read
     * with the given context, and the radius is narrowed to float.
     */
    public static void applyStrokeAndCornerRadius(Context context, TextView textView, Drawable drawable, int color, int strokeWidth, double cornerRadius) {
        switch (detectValueKind(textView.getContext(), color)) {
            case RESOURCE:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable shape = (GradientDrawable) drawable;
                    shape.setStroke(strokeWidth, ContextCompat.getColor(context, color));
                    shape.setCornerRadius((float) cornerRadius);
                }
                break;
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable shape = (GradientDrawable) drawable;
                    shape.setStroke(strokeWidth, color);
                    shape.setCornerRadius((float) cornerRadius);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a setting into a color int: a resource ID goes through ContextCompat.getColor, and any
     * other value is returned unchanged as a color. The color getters in this class build on it.
     */
    public static int resolveColor(Context context, int value) {
        switch (detectValueKind(context, value)) {
            case RESOURCE:
                return ContextCompat.getColor(context, value);
            default:
                return value;
        }
    }

    /**
     * Replaces the fill color, alpha included, of a shape, gradient or color drawable; other
     * drawable types are untouched.
     */
    public static void applyTintColor(Context context, TextView textView, Drawable drawable, int color) {
        switch (detectValueKind(textView.getContext(), color)) {
            case RESOURCE:
                if (drawable instanceof ShapeDrawable) {
                    ((ShapeDrawable) drawable).getPaint().setColor(ContextCompat.getColor(context, color));
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, color));
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(ContextCompat.getColor(context, color));
                }
                break;
            case COLOR:
                if (drawable instanceof ShapeDrawable) {
                    ((ShapeDrawable) drawable).getPaint().setColor(color);
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(color);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the capture screen text color. The override's value replaces the current one whenever
     * an override exists.
     */
    public static void applyCaptureForegroundColor(TextView view) {
        int captureScreenForegroundColor = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.idScanCustomization.captureScreenForegroundColor : ZoomSDK.currentCustomization.idScanCustomization.captureScreenForegroundColor;

        switch (detectValueKind(view.getContext(), captureScreenForegroundColor)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), captureScreenForegroundColor));
                break;
            case COLOR:
                view.setTextColor(captureScreenForegroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the capture focus message text color, taking it from the override whenever one exists.
     */
    public static void applyCaptureFocusMessageTextColor(TextView view) {
        int captureFocusMessageTextColor = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.idScanCustomization.captureScreenFocusMessageTextColor : ZoomSDK.currentCustomization.idScanCustomization.captureScreenFocusMessageTextColor;
        switch (detectValueKind(view.getContext(), captureFocusMessageTextColor)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), captureFocusMessageTextColor));
                break;
            case COLOR:
                view.setTextColor(captureFocusMessageTextColor);
                break;
            default:
                break;
        }
    }

    /**
     * Tints a button's shape, gradient or color drawable. In the resource branch resolveColor
     * checks the kind again before reading the color.
     */
    public static void applyButtonTintColor(Context context, Button button, Drawable drawable, int color) {
        switch (detectValueKind(button.getContext(), color)) {
            case RESOURCE:
                if (drawable instanceof ShapeDrawable) {
                    ((ShapeDrawable) drawable).getPaint().setColor(resolveColor(context, color));
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(resolveColor(context, color));
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(resolveColor(context, color));
                }
                break;
            case COLOR:
                if (drawable instanceof ShapeDrawable) {
                    ((ShapeDrawable) drawable).getPaint().setColor(color);
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(color);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A resource gives the button that resource's drawable directly, without mutate or any alpha
     * change. A color is set as is, alpha included.
     */
    public static void applyButtonBackground(Button button, int color) {
        switch (detectValueKind(button.getContext(), color)) {
            case RESOURCE:
                button.setBackground(ContextCompat.getDrawable(button.getContext(), color));
                break;
            case COLOR:
                button.setBackgroundColor(color);
                break;
            default:
                break;
        }
    }

    /**
     * Button version of applyStrokeAndCornerRadius: only a GradientDrawable gets the stroke and
     * radius.
     */
    public static void applyButtonStrokeAndCornerRadius(Context context, Button button, Drawable drawable, int color, int strokeWidth, double cornerRadius) {
        switch (detectValueKind(button.getContext(), color)) {
            case RESOURCE:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable shape = (GradientDrawable) drawable;
                    shape.setStroke(strokeWidth, ContextCompat.getColor(context, color));
                    shape.setCornerRadius((float) cornerRadius);
                }
                break;
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable shape = (GradientDrawable) drawable;
                    shape.setStroke(strokeWidth, color);
                    shape.setCornerRadius((float) cornerRadius);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a GradientDrawable gets the color; other drawables are left unchanged.
     */
    public static void applyDrawableColor(Context context, Drawable drawable, int color) {
        switch (detectValueKind(context, color)) {
            case RESOURCE:
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, color));
                }
                break;
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scales only the alpha channel and rounds it. For example, alpha 255 times 0.5 gives
     * round(127.5) = 128, with RGB unchanged. Multipliers from 0 to 1 keep the alpha in range.
     */
    public static int withAlpha(int baseColor, float alphaMultiplier) {
        int alpha = Math.round(Color.alpha(baseColor) * alphaMultiplier);
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns the capture background, white when useWhiteBackgrounds is set. Unlike the frame
     * background, no opacity is forced here.
     */
    public static int getCaptureBackgroundColor(Context context) {
        return resolveColor(context, ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.idScanCustomization.captureScreenBackgroundColor);
    }

    /**
     * Renders HTML into the view. On API 24 and above it uses compact mode with line breaks that
     * separate paragraphs, list items, divs, blockquotes and headings.
     */
    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView view, String htmlContent) {
        if (Build.VERSION.SDK_INT >= 24) {
            int flags = 0;
            flags |= Html.FROM_HTML_MODE_COMPACT;
            flags |= Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH;
            flags |= Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM;
            flags |= Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV;
            flags |= Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;
            flags |= Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING;
            view.setText(Html.fromHtml(htmlContent, flags));
        } else {
            // The legacy fromHtml treats plain newlines as whitespace, so they become <br /> tags
            // first; the API 24 path does no such conversion.
            htmlContent = htmlContent.replace("\n", "<br />");
            final CharSequence text = Html.fromHtml(htmlContent);
            view.setText(text);
        }
    }

    /**
     * Sets the overlay background from a color or color resource, using white when
     * useWhiteBackgrounds is set; the default branch leaves the view transparent.
     */
    public static void applyViewBackgroundColor(View view) {
        final int bg = ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.overlayCustomization.backgroundColor;
        switch (detectValueKind(view.getContext(), bg)) {
            case RESOURCE:
                // A resource here is read as a color, not as a drawable as in
                // applyGuidanceBackground.
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), bg));
                break;
            case COLOR:
                view.setBackgroundColor(bg);
                break;
            default:
                view.setBackgroundColor(0x00000000);
                break;
        }
    }

    /**
     * Determines whether the value is a resource id or a plain color.
     *
     * @param context    The context whose Resources instance will be used.
     * @param valueToUse The value to analyze.
     * @return The {@link Code} for the kind of value.
     */
    public static Code detectValueKind(Context context, int valueToUse) {
        final TypedValue outValue = new TypedValue();
        try {
            // getValue with reference resolution throws when the int is not a resource these
            // Resources can resolve, and the catch turns that into COLOR. Any value that resolves
            // counts as RESOURCE, even if it was meant as a color.
            context.getResources().getValue(valueToUse, outValue, true);
        } catch (Exception ignored) {
            return Code.COLOR;
        }

        return Code.RESOURCE;
    }

    /**
     * Returns the alpha (0-255) of a color or of a color/drawable resource; gradients yield the
     * average alpha of their colors.
     */
    public static int getColorAlpha(Context context, int color) {
        // RESOURCE: the alpha depends on the drawable type. COLOR: the top byte of the int is
        // returned.
        switch (detectValueKind(context, color)) {
            case RESOURCE:
                Drawable drawable = ContextCompat.getDrawable(context, color);
                int resolvedColor;
                if (drawable != null) {
                    if (drawable instanceof ShapeDrawable) {
                        return ((ShapeDrawable) drawable).getPaint().getAlpha();
                    } else if (drawable instanceof GradientDrawable) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            // On API 24 and above the gradient's alpha is the integer average of
                            // its colors' alpha bytes. For example, alphas 255 and 0 give 255 / 2
                            // = 127.
                            int[] colors = ((GradientDrawable) drawable).getColors();
                            if (colors != null) {
                                int temp = 0;
                                for (int i = 0; i < colors.length; i++) {
                                    switch (detectValueKind(context, colors[i])) {
                                        case RESOURCE:
                                            // Shifting by 24 and masking with 0xFF extracts the
                                            // alpha byte; the mask undoes sign extension for
                                            // colors whose alpha is above 127.
                                            temp += ((ContextCompat.getColor(context, colors[i]) >> 24) & 0xFF);
                                            break;
                                        case COLOR:
                                            temp += ((colors[i] >> 24) & 0xFF);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                return temp / colors.length;
                            }
                            // A gradient with no color array, such as a solid one, is reported as
                            // opaque.
                            return 255;
                        }
                        // Before API 24 the gradient's colors are not read; the alpha of
                        // resolveBackgroundColor, the frame background, is returned instead.
                        resolvedColor = resolveBackgroundColor(context);
                    } else if (drawable instanceof ColorDrawable) {
                        return ((ColorDrawable) drawable).getAlpha();
                    } else {
                        // Drawable types other than shape, gradient and color are reported as
                        // fully opaque.
                        return 255;
                    }
                } else {
                    // With no drawable, the resource is read as a color and its alpha byte is
                    // returned below.
                    resolvedColor = ContextCompat.getColor(context, color);
                }
                return ((resolvedColor >> 24) & 0xFF);
            case COLOR:
                return ((color >> 24) & 0xFF);
            default:
                return 255;
        }
    }

    /**
     * Applies the selection background, white when useWhiteBackgrounds is set, through
     * applyBackgroundColor, so it ends up opaque.
     */
    public static void applySelectionBackground(View selectionView) {
        final int bg = ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBackgroundColors;
        applyBackgroundColor(selectionView, bg);
    }

    /**
     * Sets the selection screen text color, taking it from the override whenever one exists.
     */
    public static void applySelectionForegroundColor(TextView view) {
        int selectionScreenForegroundColor = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.idScanCustomization.selectionScreenForegroundColor : ZoomSDK.currentCustomization.idScanCustomization.selectionScreenForegroundColor;
        switch (detectValueKind(view.getContext(), selectionScreenForegroundColor)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), selectionScreenForegroundColor));
                break;
            case COLOR:
                view.setTextColor(selectionScreenForegroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the text color from the result screen foreground color, taking it from the override
     * whenever one exists.
     */
    public static void applyAltForegroundColor(TextView view) {
        int fc = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.resultScreenCustomization.foregroundColor : ZoomSDK.currentCustomization.resultScreenCustomization.foregroundColor;
        switch (detectValueKind(view.getContext(), fc)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), fc));
                break;
            case COLOR:
                view.setTextColor(fc);
                break;
            default:
                break;
        }
    }

    /**
     * Colors the upload progress track. trackDrawable must be a GradientDrawable; otherwise the
     * cast throws ClassCastException.
     */
    public static void applyProgressTrackColor(ProgressBar spinner, Drawable trackDrawable) {
        int trackC = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.resultScreenCustomization.uploadProgressTrackColor : ZoomSDK.currentCustomization.resultScreenCustomization.uploadProgressTrackColor;
        switch (detectValueKind(spinner.getContext(), trackC)) {
            case RESOURCE:
                ((GradientDrawable) trackDrawable).setColor(ContextCompat.getColor(spinner.getContext(), trackC));
                break;
            case COLOR:
                ((GradientDrawable) trackDrawable).setColor(trackC);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the resolved capture frame stroke color; no opacity is forced.
     */
    public static int getCaptureFrameStrokeColor(Context context) {
        int n = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.idScanCustomization.captureFrameStrokeColor : ZoomSDK.currentCustomization.idScanCustomization.captureFrameStrokeColor;
        return resolveColor(context, n);
    }

    /**
     * Sets the guidance background. A resource goes through setBackgroundResource, so it keeps its
     * own alpha, unlike applyBackgroundColor. Any other kind falls to the default branch and
     * leaves the view transparent.
     */
    public static void applyGuidanceBackground(View view) {
        final int bg = ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors;
        switch (detectValueKind(view.getContext(), bg)) {
            case RESOURCE:
                view.setBackgroundResource(bg);
                break;
            case COLOR:
                view.setBackgroundColor(bg);
                break;
            default:
                view.setBackgroundColor(0x00000000);
                break;
        }
    }

    /**
     * Sets the feedback text color, taking it from the override whenever one exists.
     */
    public static void applyFeedbackTextColor(TextView view) {
        int textColor = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.feedbackCustomization.textColor : ZoomSDK.currentCustomization.feedbackCustomization.textColor;
        switch (detectValueKind(view.getContext(), textColor)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), textColor));
                break;
            case COLOR:
                view.setTextColor(textColor);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the result screen background, white when useWhiteBackgrounds is set, and makes it
     * opaque through applyBackgroundColor.
     */
    public static void applyDefaultBackground(View view) {
        applyBackgroundColor(view, ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.resultScreenCustomization.backgroundColors);
    }

    /**
     * Colors the progress fill and the second drawable with the fill color at half its alpha.
     */
    public static void applyProgressFillColor(ProgressBar spinner, Drawable fillDrawable, Drawable trackDrawable) {
        int fillColor = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.resultScreenCustomization.uploadProgressFillColor : ZoomSDK.currentCustomization.resultScreenCustomization.uploadProgressFillColor;
        // Both drawables must be GradientDrawables for the casts below.
        switch (detectValueKind(spinner.getContext(), fillColor)) {
            case RESOURCE:
                ((GradientDrawable) fillDrawable).setColor(ContextCompat.getColor(spinner.getContext(), fillColor));
                int trackFillColor = ContextCompat.getColor(spinner.getContext(), fillColor);
                // The track shows the fill color at half alpha, for example 0xFF00FF00 becomes
                // 0x8000FF00.
                trackFillColor = withAlpha(trackFillColor, 0.5f);
                ((GradientDrawable) trackDrawable).setColor(trackFillColor);
                break;
            case COLOR:
                ((GradientDrawable) fillDrawable).setColor(fillColor);
                int trackColor = withAlpha(fillColor, 0.5f);
                ((GradientDrawable) trackDrawable).setColor(trackColor);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the review screen text color, taking it from the override whenever one exists.
     */
    public static void applyReviewForegroundColor(TextView view) {
        int n = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.idScanCustomization.reviewScreenForegroundColor : ZoomSDK.currentCustomization.idScanCustomization.reviewScreenForegroundColor;
        switch (detectValueKind(view.getContext(), n)) {
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), n));
                break;
            case COLOR:
                view.setTextColor(n);
                break;
            default:
                break;
        }
    }

    /**
     * Makes all gradient colors fully opaque; before API 24 the gradient gets the opaque frame background color.
     */
    public static GradientDrawable applyGradientColors(Context context, GradientDrawable gradientDrawable) {
        // From API 24 on, the gradient's own colors are read back, made opaque and written back.
        // Earlier versions cannot read them, so the whole gradient becomes the opaque frame
        // background color.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] colors = gradientDrawable.getColors();
            if (colors != null) {
                for (int i = 0; i < colors.length; i++) {
                    // The RESOURCE case has no break and continues into COLOR, which applies the
                    // same opaque conversion again; the result is the same.
                    switch (detectValueKind(context, colors[i])) {
                        case RESOURCE:
                            colors[i] = ContextCompat.getColor(context, colors[i]);
                            colors[i] = Color.argb(255, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                        case COLOR:
                            colors[i] = Color.argb(255, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                            break;
                    }
                }
                // setColors writes the adjusted array back to the drawable; a solid shape has no
                // colors, and setting none would clear its fill.
                gradientDrawable.setColors(colors);
            }
        } else {
            // Before API 24 the gradient's colors are replaced by one solid color: the frame
            // background at alpha 255.
            int backgroundColor = UiStyler.resolveBackgroundColor(context);
            gradientDrawable.setColor(Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        }
        return gradientDrawable;
    }

    /**
     * Colors the circular progress indicator with the result screen activity indicator color; the
     * second argument only supplies the Context.
     */
    public static void applyActivityIndicatorColor(com.jalvolia.zoom.sdk.libs.ProgressIndicatorRenderer circularProgressIndicator, com.jalvolia.zoom.sdk.libs.Code activityIndicator) {
        int color = ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.resultScreenCustomization.activityIndicatorColor : ZoomSDK.currentCustomization.resultScreenCustomization.activityIndicatorColor;
        switch (detectValueKind(activityIndicator.getContext(), color)) {
            case RESOURCE:
                circularProgressIndicator.setColor(ContextCompat.getColor(activityIndicator.getContext(), color));
                break;
            case COLOR:
                circularProgressIndicator.setColor(color);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the frame background on the overlay view, white when useWhiteBackgrounds is set. A
     * resource goes through setBackgroundResource, and other kinds leave the background unchanged.
     */
    public static void applyBackgroundResource(View cameraOverlayView) {
        final int bg = ZoomSDK.useWhiteBackgrounds ? Color.WHITE : ZoomSDK.currentCustomization.frameCustomization.backgroundColor;
        switch (detectValueKind(cameraOverlayView.getContext(), bg)) {
            case RESOURCE:
                cameraOverlayView.setBackgroundResource(bg);
                break;
            case COLOR:
                cameraOverlayView.setBackgroundColor(bg);
                break;
            default:
                break;
        }
    }

    /**
     * SRC_IN keeps the drawable's alpha shape but replaces its colors with the guidance foreground
     * color.
     */
    public static void applyForegroundColorFilter(Context context, Drawable drawable) {
        int foregroundColor = resolveColor(context, ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization.guidanceCustomization.foregroundColor : ZoomSDK.currentCustomization.guidanceCustomization.foregroundColor);
        drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Describes the kind of value for the corresponding color int.
     */
    public enum Code {
        /**
         * The int is used as a color value directly.
         */
        COLOR,
        /**
         * The int is a resource ID that Resources.getValue could resolve.
         */
        RESOURCE
    }
}
