/*
 * Shows the screen that confirms a submitted signature. It has a finished animation, a header and
 * message that are filled in when the animation starts, and a Finish button. The button opens an
 * optional redirect link, reports a FINISHED result to the orchestrator's listener, and closes the
 * activity. Views are looked up in onCreateView and used in onActivityCreated, which the fragment
 * lifecycle calls later. onViewCreated may post the rating screen after a delay, and an analytics
 * timer runs from onActivityCreated until onDestroy.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * Screen verify signing submitted
 */
public class SigningSubmittedFragment extends Fragment {
    // 标题
    public TextView titleView;
    // 消息输出
    public TextView messageView;
    // Finish 按钮
    public IDnowPrimaryButton finishButton;
    // 动画展示
    public LottieAnimationView animationView;

    /**
     * Show signing submitted fragment
     *
     * @param activity Activity that holds the fragment
     */
    public static void show(final BaseActivity activity) {
        // The fragment opens with a null argument bundle; what it shows comes from localized
        // strings and static settings.
        UiHelper.openFragment(activity, SigningSubmittedFragment.class, null);
    }

    //设置动画
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The animation file name and its raw resource id are passed together, the same way the
        // intro steps load theirs.
        UiHelper.loadAnimation(this.animationView, "animation_finished.json", RawRes.animation_finished);
        // Header and message keep their layout text until playback starts. They are then replaced
        // by localized strings with English fallbacks.
        this.animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // 标题
                SigningSubmittedFragment.this.titleView.setText(LocalizedStrings.getString("idnow.platform.qes.contract.signingSubmitted.header", "Signature submitted"));
                // 输出内容
                SigningSubmittedFragment.this.messageView.setText(LocalizedStrings.getString("idnow.platform.qes.contract.signingSubmitted.message", "Your signature and request will be manually reviewed. You will receive a notification once the signing process is complete."));
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                //nothing to be done here
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                //nothing to be done here
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                //nothing to be done here
            }
        });
        // Finish 按钮 文本
        this.finishButton.setText(LocalizedStrings.getString("idnow.platform.qes.contract.signingSubmitted.finishButton", "Finish"));

        // Analytics
        Analytics2.trackEvent("Signing submitted screen shown");
        // The timer starts here and stops in onDestroy, so the timed span covers the screen from
        // activity creation to destruction.
        Analytics2.startTimer("TS_Signing submitted Screen");
    }

    // 根据布局设置Finish 按钮控件属性，监听处理
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // 创建布局对象
        final View view = inflater.inflate(LayoutRes.layout_signing_finish, container, false);
        // 标题
        this.titleView = (TextView) view.findViewById(ResourceIds.finished_title);
        IDnowCommonUtils.setFont(getContext(), this.titleView, "bold");

        // 标题动画
        this.animationView = (LottieAnimationView) view.findViewById(ResourceIds.animation_view);

        // Signature submitted 输出内容
        this.messageView = (TextView) view.findViewById(ResourceIds.text_finished_message);
        // Only the message takes the theme text color; the title keeps the color from its layout.
        this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.TEXT));
        IDnowCommonUtils.setFont(getContext(), this.messageView, "regular");

       // Finish 按钮
        this.finishButton = (IDnowPrimaryButton) view.findViewById(ResourceIds.button_finish);
        // A click runs these steps in order: analytics event, optional redirect, result report,
        // clearing the orchestrator, finishing the activity.
        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Analytics
                Analytics2.trackEvent("Signing submitted_Finish Button");
                // redirect link
                if (!TextUtils.isEmpty(LocalizedStrings.redirectUrl)) {
                    // 跳转链接
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LocalizedStrings.redirectUrl));
                    // When no app handles the redirect URL, the catch opens a store page instead.
                    try {
                        SigningSubmittedFragment.this.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        // link could not be opened, open play store
                        SigningSubmittedFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store")));
                    }
                }
                // report result
                final IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
                // The result carries status FINISHED and an empty message.
                final IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.FINISHED, "");
                // cleanUp runs before the listener hears the result. The local orchestrator
                // reference keeps the listener reachable after the static instance is cleared
                // below.
                orchestrator.cleanUp();
                orchestrator.listener.onIdentResult(result);
                // Clearing the static instance drops this orchestrator once its result has been
                // delivered.
                IDnowOrchestrator.instance = null;
                // The fragment may be detached by the time the click arrives, so finish is called
                // only while an activity is present.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics2.stopTimer("TS_Signing submitted Screen");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //show rating if package name matches the configured one
        final String pkgName = getActivity().getApplicationContext().getPackageName();
        // A null or empty tag becomes an empty string, which no package name equals, so the rating
        // is then skipped.
        final String tag = TextUtils.isEmpty(UiSettings.tag) ? "" : UiSettings.tag;
        if (pkgName.equals(tag)) {
            final Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    // The activity is fetched again when the delayed task runs, since the fragment
                    // may have lost it during the wait.
                    final IDnowActivity activity = (IDnowActivity) SigningSubmittedFragment.this.getActivity();
                    if (activity != null) {
                        RatingFragment.show(activity);
                    }
                }
            };
            final Integer ratingTimeoutValue = UiSettings.getInstance().ratingDelay;
            // ratingDelay is given in milliseconds, as postDelayed expects. When it is unset, the
            // rating appears after 1000 ms.
            view.postDelayed(runnableUi, ratingTimeoutValue == null ? 1000 : ratingTimeoutValue);
        }
    }
}
