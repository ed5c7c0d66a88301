/*
 * Shows the intro steps one at a time. Each run inflates a step row for the fragment's current
 * intro item, sets its translated title and Lottie animation, adds it to the content layout at a
 * third of the overlay's height, and slides it in. It reads and advances the fragment's shared
 * currentIndex. It then posts a fresh instance of itself one second later, until currentIndex
 * reaches pageIndex; after that it posts ShowViewRunnable on the ready button. With pageIndex 3
 * and currentIndex 0, rows 0, 1 and 2 appear one second apart, and ShowViewRunnable runs one
 * second after the third.
 */
package de.valvidex.core.ui.main;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

public class IntroStepRunnable implements Runnable {

    public final IntroFragment fragment;

    public IntroStepRunnable(IntroFragment fragment) {
        this.fragment = fragment;
    }

    //动画展示
    @Override
    public void run() {
        // A posted run can fire after the fragment has left its activity or lost its view.
        // Returning here also ends the chain, because no further runnable is posted.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }
        // Example: an overlay 900 px tall gives step rows 300 px tall, so three rows fill it.
        final int containerHeight = fragment.overlay.getHeight() / 3;// 计算单元框高度
        // Passing contentLayout as the root with attach set to false gives the row layout params
        // of that parent without adding it yet. The height is changed only after addView below.
        fragment.bottomLayout = (LinearLayout) fragment.getLayoutInflater().inflate(LayoutRes.intro_step_view, fragment.contentLayout, false); // 设置单元动画布局
        final TextView txtView = (TextView) fragment.bottomLayout.findViewById(ResourceIds.step_title);
        txtView.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.TEXT));
        IDnowCommonUtils.setFont(fragment.getContext(),
                txtView, "regular");
        // currentIndex must be below the size of introItems. The chain itself only compares it
        // against pageIndex.
        final IDnowIntroItemData item = fragment.introItems.get(fragment.currentIndex);
        txtView.setText(LocalizedStrings.translate(item.getTitle())); // 设置动画标题

        // 动画展示
        final LottieAnimationView imageView = (LottieAnimationView) fragment.bottomLayout.findViewById(ResourceIds.step_image);
        final String imageUrl = item.getImage();
        if (TextUtils.isEmpty(imageUrl)) {
            // With no image key, resource 0 leaves the animation view without an image.
            imageView.setImageResource(0);
        } else {
            // 动画加载
            {
                String animFileName = ""; // 动画 RawRes 资源名称
                // Both switches map the same three keys. Any other key leaves an empty file name
                // and raw id 0, and both are still passed to loadAnimation.
                switch (imageUrl) {
                    case "idnow.platform.intro.selfie.imageUrl":
                        animFileName = "animation_intro_selfie.json";
                        break;
                    case "idnow.platform.intro.lighting.imageUrl":
                        animFileName = "animation_intro_lighting.json";
                        break;
                    case "idnow.platform.intro.iddoc.imageUrl":
                        animFileName = "animation_intro_id_doc.json";
                        break;
                }

                // RawRes 资源 id
                int animRawId = 0;
                switch (imageUrl) {
                    case "idnow.platform.intro.selfie.imageUrl":
                        animRawId = RawRes.animation_intro_selfie;
                        break;
                    case "idnow.platform.intro.lighting.imageUrl":
                        animRawId = RawRes.animation_intro_lighting;
                        break;
                    case "idnow.platform.intro.iddoc.imageUrl":
                        animRawId = RawRes.animation_intro_id_doc;
                        break;
                }

                // 动画展示
                UiHelper.loadAnimation(imageView, animFileName, animRawId);
            }
        }

        fragment.contentLayout.addView(fragment.bottomLayout);
        final ViewGroup.LayoutParams layoutParams = fragment.bottomLayout.getLayoutParams();
        layoutParams.height = containerHeight;
        fragment.bottomLayout.setLayoutParams(layoutParams);
        // The index is advanced before the check below, so the next run shows the following item
        // and the chain stops once pageIndex steps are shown.
        fragment.currentIndex++; // 当前index指向下一动画

        // 入场动画
        final Animation rightIn = AnimationUtils.loadAnimation(fragment.getContext(), AnimRes.intro_step_in);
        fragment.bottomLayout.startAnimation(rightIn);

        if (fragment.currentIndex < fragment.pageIndex) {
            fragment.contentLayout.postDelayed(new IntroStepRunnable(fragment), 1000);// 动画间隔 1s
        } else {
            fragment.readyButton.postDelayed(new ShowViewRunnable(fragment), 1000); //动画间隔 1s
        }
    }
}
