/*
 * View binding for the onboarding pager layout, whose root is a RelativeLayout. bind finds seven
 * children (footer, header, indicator, next arrow, pager, and the done and skip texts) in
 * alphabetical id order. It throws a NullPointerException naming the first absent one; otherwise
 * it passes all of them to the constructor, which keeps five in public fields.
 */
package ellevex.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.tipico.games.R;

import ellevex.android.views.UbuntuTextView;

public final class OnboardingPagerBinding implements androidx.viewbinding.ViewBinding {
    /**
     * The view given to bind, cast to RelativeLayout and returned by getRoot.
     */
    private final RelativeLayout rootView;
    public final CirclePageIndicator pageIndicator;
    public final ImageView nextArrowImage;
    public final ViewPager pager;
    public final UbuntuTextView doneText;
    public final UbuntuTextView skipText;

    /**
     * The first two parameters are both RelativeLayout: the root comes first and the footer
     * second. Swapping them compiles but makes getRoot return the footer. Likewise the two
     * text-view parameters are done first, then skip.
     */
    private OnboardingPagerBinding(RelativeLayout relativeLayout,
                                   RelativeLayout relativeLayout2,
                                   FrameLayout frameLayout,
                                   CirclePageIndicator circlePageIndicator,
                                   ImageView imageView,
                                   ViewPager viewPager,
                                   UbuntuTextView ubuntuTextView,
                                   UbuntuTextView ubuntuTextView2) {
        this.rootView = relativeLayout;
        this.pageIndicator = circlePageIndicator;
        this.nextArrowImage = imageView;
        this.pager = viewPager;
        this.doneText = ubuntuTextView;
        this.skipText = ubuntuTextView2;
    }

    /**
     * Precondition: view must be a RelativeLayout that contains all seven ids. An absent id gives
     * a NullPointerException naming it, and a wrong widget type gives ClassCastException. For
     * example, with no text_skip view, i ends as R.id.text_skip and the message names it.
     */
    public static OnboardingPagerBinding bind(View view) {
        int i = R.id.footer;
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.footer);
        if (relativeLayout != null) {
            i = R.id.header;
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.header);
            if (frameLayout != null) {
                i = R.id.indicator;
                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
                if (circlePageIndicator != null) {
                    i = R.id.next_arrow;
                    ImageView imageView = (ImageView) view.findViewById(R.id.next_arrow);
                    if (imageView != null) {
                        i = R.id.pager;
                        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
                        if (viewPager != null) {
                            i = R.id.text_done;
                            UbuntuTextView ubuntuTextView = (UbuntuTextView) view.findViewById(R.id.text_done);
                            if (ubuntuTextView != null) {
                                i = R.id.text_skip;
                                UbuntuTextView ubuntuTextView2 = (UbuntuTextView) view.findViewById(R.id.text_skip);
                                if (ubuntuTextView2 != null) {
                                    return new OnboardingPagerBinding((RelativeLayout) view, relativeLayout, frameLayout, circlePageIndicator, imageView, viewPager, ubuntuTextView, ubuntuTextView2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with i still holding that lookup's id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
