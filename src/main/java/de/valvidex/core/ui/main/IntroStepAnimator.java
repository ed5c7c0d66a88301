/*
 * Adds one numbered intro step row to the IntroductionFragment each time it runs, then posts a new
 * instance of itself one second later until every step has been added, and finally posts an
 * IntroFinishRunnable. The fragment carries the shared state: pageIndex chooses the item and is
 * advanced on each run, itemCount ends the chain, and currentItem is overwritten with the item
 * being shown. Rows are appended to contentLayout in order, each sized to a quarter of
 * layoutWatcherView's height.
 */
package de.valvidex.core.ui.main;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

public class IntroStepAnimator implements Runnable {
    public final IntroductionFragment fragment;

    public IntroStepAnimator(final IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Stops the chain once the fragment is detached; no further step or finish runnable is
        // posted.
        if (fragment.getActivity() == null) {
            return;
        }

        final int screenHeight = fragment.layoutWatcherView.getHeight();
        // Integer division: a height of 1600 gives rows of 400 and 1599 gives 399; if the watcher
        // view has not been laid out yet its height is 0, and so is each row's.
        final int elementHeight = screenHeight / 4;
        final LayoutInflater inflater = fragment.getLayoutInflater();
        final ConstraintLayout relativeLayout = (ConstraintLayout) inflater.inflate(LayoutRes.layoutIntroStep, fragment.contentLayout, false);

        final TextView titleView = relativeLayout.findViewById(ResourceIds.introStepLabel);
        final TextView subtitleView = relativeLayout.findViewById(ResourceIds.introStepTitle);
        titleView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY));
        subtitleView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.BLACK));


        IDnowCommonUtils.setFont(fragment.getContext(), titleView, "regular");
        IDnowCommonUtils.setFont(fragment.getContext(), subtitleView, "regular");

        // pageIndex must be below the size of introItems here, or get throws.
        fragment.currentItem = fragment.introItems.get(fragment.pageIndex);


        final String taskName = LocalizedStrings.getOrDefault("idnow.platform.qes.contract.intro.stepLabel", "Step") + " ";

        // The label uses the index before it is advanced, so pageIndex 0 shows as step 1.
        titleView.setText(taskName + (fragment.pageIndex + 1));
        subtitleView.setText(LocalizedStrings.get(fragment.currentItem.getTitle()));

        final LottieAnimationView introImage = relativeLayout.findViewById(ResourceIds.introStepImage);
        final String imageUrl = fragment.currentItem.getImage();
        if (TextUtils.isEmpty(imageUrl)) {
            // Resource id 0 clears any image when the item has no image key.
            introImage.setImageResource(0);
        } else {
            final String animationPath;
            // The image key picks both an asset file name and a raw resource id; the bank-transfer
            // key gets only a raw id with an empty file name, and any unknown key gets an empty
            // name and id 0.
            switch (imageUrl) {
                case "idnow.platform.intro.selfie.imageUrl":
                    animationPath = "animation_intro_selfie.json";
                    break;
                case "idnow.platform.intro.lighting.imageUrl":
                    animationPath = "animation_intro_lighting.json";
                    break;
                case "idnow.platform.intro.signdoc.imageUrl":
                    animationPath = "animation_intro_sign_document.json";
                    break;
                case "idnow.platform.intro.iddoc.imageUrl":
                    animationPath = "animation_intro_id_doc.json";
                    break;
                default:
                    animationPath = "";
                    break;
            }
            int animationId = 0;
            switch (imageUrl) {
                case "idnow.platform.intro.selfie.imageUrl":
                    animationId = RawRes.rawIntroSelfieAnimation;
                    break;
                case "idnow.platform.intro.lighting.imageUrl":
                    animationId = RawRes.rawIntroLightingAnimation;
                    break;
                case "idnow.platform.intro.signdoc.imageUrl":
                    animationId = RawRes.rawIntroSignDocumentAnimation;
                    break;
                case "idnow.platform.intro.iddoc.imageUrl":
                    animationId = RawRes.rawIntroIdDocAnimation;
                    break;
                case "idnow.platform.intro.banktransfer.imageUrl":
                    animationId = RawRes.rawIntroBankTransferAnimation;
                    break;
                default:
                    break;
            }
            UiHelper.loadAnimation(introImage, animationPath, animationId);
        }

        fragment.contentLayout.addView(relativeLayout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The params are read after addView, when the parent-typed params from inflation are in
        // place; only their height is replaced.
        layoutParams.height = elementHeight;
        relativeLayout.setLayoutParams(layoutParams);

        // Advanced before the check below, so with itemCount 3 the runs use indexes 0, 1 and 2,
        // and the third run posts the finish runnable.
        fragment.pageIndex++;
        relativeLayout.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), AnimRes.animIntroStep));

        // Show the next step after a delay, or finish once all steps are shown
        if (fragment.pageIndex < fragment.itemCount) {
            fragment.contentLayout.postDelayed(new IntroStepAnimator(fragment), 1000);
        } else {
            fragment.continueButton.postDelayed(new IntroFinishRunnable(fragment), 1000);
        }

    }
}
