/*
 * Supplies the three pages of a tutorial pager. Each page is inflated from one layout, filled with
 * the title and subtitle strings at its index, and given a Lottie animation. Each page's animation
 * view is kept in lottieViews by position while the pager holds that page, so the hosting fragment
 * can start playback when a page is selected.
 */
package ellevex.android.views.tutorialWizard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView
import de.tipico.games.R
import java.util.HashMap

class TutorialPagerAdapter(context: Context) : PagerAdapter() {
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Holds only pages that are currently instantiated, keyed by page position. Entries are
     * dropped in destroyItem, so a lookup for a page the pager has released returns null.
     */
    val lottieViews: MutableMap<Int, LottieAnimationView> = HashMap()

    /**
     * The three arrays are read by the same index, but getCount uses only this one, so all three
     * must stay the same length.
     */
    private val animationResIds = intArrayOf(
        R.string.tutorial_animation,
        R.string.tutorial_animation_2,
        R.string.tutorial_animation_3
    )
    private val titleResIds = intArrayOf(
        R.string.push_notifications_first_page_title,
        R.string.push_notifications_second_page_title,
        R.string.push_notifications_third_page_title
    )
    private val subtitleResIds = intArrayOf(
        R.string.push_notifications_first_page_subtitle,
        R.string.push_notifications_second_page_subtitle,
        R.string.push_notifications_third_page_subtitle
    )

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
        lottieViews.remove(position)
    }

    override fun getCount() = animationResIds.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.tutorial_content, container, false).apply {
            findViewById<TextView>(R.id.tutorial_title).setText(titleResIds[position])
            findViewById<TextView>(R.id.tutorial_body).setText(subtitleResIds[position])
        }
        val animationView = view.findViewById<LottieAnimationView>(R.id.tutorial_animation)
        // The string resource is passed to setAnimation as an asset name, which it then loads.
        animationView.setAnimation(view.context.getString(animationResIds[position]))
        container.addView(view)
        lottieViews[position] = animationView
        // ViewPager does not send onPageSelected for the initial page, so page 0 gets playAnimation() here.
        if (position == 0) {
            animationView.playAnimation()
        }
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
