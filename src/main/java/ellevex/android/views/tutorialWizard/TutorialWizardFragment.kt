/*
 * Hosts the tutorial pager with a page indicator, a next arrow, and skip and done buttons. The
 * adapter records each live page's animation view. The page-change listener uses it to play that
 * animation and to swap the arrow for the done button on the last page. Skip or done removes this
 * fragment and hands off to the host activity, which must implement ShowPushTutorialListener. The
 * selected page is remembered so a configuration change can rebuild the adapter and return to it.
 */
package ellevex.android.views.tutorialWizard

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import de.tipico.games.R
import ellevex.android.databinding.OnboardingPagerBinding
import ellevex.android.utils.PreferenceStore
import ellevex.android.utils.viewBinding

class TutorialWizardFragment : Fragment() {
    private val binding by viewBinding(OnboardingPagerBinding::bind)
    private val viewModel by viewModels<TutorialWizardViewModel>()
    /**
     * Updated only in onPageSelected and read back after a configuration change.
     */
    private var currentPage = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tutorial_wizard, container, false) as RelativeLayout

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = context?.let { TutorialPagerAdapter(it) }
        binding.pager.adapter = adapter

        val onClickListener = View.OnClickListener {
            // The removal is committed before the activity is asked for its next step. The cast
            // throws ClassCastException if the host does not implement the listener.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
            (activity as ShowPushTutorialListener).showPushTutorial()
        }
        binding.doneText.setOnClickListener(onClickListener)
        binding.skipText.setOnClickListener(onClickListener)
        binding.nextArrowImage.setOnClickListener {
            binding.pager.apply {
                setCurrentItem(currentItem + 1)
            }
        }
        binding.pageIndicator.setViewPager(binding.pager)
        binding.pageIndicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                (binding.pager.adapter as TutorialPagerAdapter).lottieViews[position]?.let { view ->
                    view.playAnimation()

                    // Position 2 is the last of the adapter's three pages: moving from page 1 to 2
                    // hides the arrow and shows done, and moving back reverses it.
                    if (position == 2) {
                        binding.nextArrowImage.visibility = View.GONE
                        binding.doneText.visibility = View.VISIBLE
                    } else {
                        binding.doneText.visibility = View.GONE
                        binding.nextArrowImage.visibility = View.VISIBLE
                    }
                }
                currentPage = position
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val adapter = context?.let { TutorialPagerAdapter(it) }
        binding.pager.adapter = adapter
        binding.pager.setCurrentItem(currentPage)
    }

    companion object {
        /**
         * True only when the key exists and holds true; the default passed to getBoolean is never
         * used because contains is checked first.
         */
        fun isTutorialViewed(preferences: PreferenceStore) =
            preferences.contains("PUSH_TUTORIAL_VIEWED") && preferences.getBoolean("PUSH_TUTORIAL_VIEWED", true)
    }

    interface ShowPushTutorialListener {
        fun showPushTutorial()
    }
}
