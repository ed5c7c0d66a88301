/*
 * Drives a splash overlay as a chain of view animations. The logo animates first. When it ends,
 * the noNetworkConnection flag picks the next step: either the progress indicator, or a chain that
 * shows the exclamation mark, then the no-connection text, then the retry button, each started
 * from the previous one's end callback. A retry click fades those views out, shows progress again
 * and notifies the RetryListener. Each loaded animation is kept in a field so stopAnimations can
 * cancel the whole chain before a new state (no connection, upgrade required) is shown. Layout
 * binding and click listeners are set up once, from the init block.
 */
package ellevex.android.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import de.tipico.games.R
import java.io.File
import javax.inject.Inject
import ellevex.android.core.utils.Logger
import ellevex.android.databinding.ErrorViewBinding
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.splash.SplashScreenManager
import ellevex.android.manager.upgrade.UpgradeManager
import ellevex.android.tasks.DownloadTask
import ellevex.android.utils.AppDirectories
import ellevex.android.utils.StatusBarUtils

/**
 * The constructor arguments are only forwarded to initView from the init block; neither is stored.
 */
open class SplashView(context: Context?, splashScreenManager: SplashScreenManager?) :
    Hilt_RelativeLayoutView(context) {

    private lateinit var binding: ErrorViewBinding
    /**
     * Each animation field holds the most recently loaded instance, so the cancel helpers can
     * reach whichever step of a chain is running.
     */
    private var logoAnimation: Animation? = null
    private var exclMarkAnimation: Animation? = null
    private var noConnectionTextAnimation: Animation? = null
    private var retryButtonAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    /**
     * Read by the logo animation's end callback to decide between the progress indicator and the
     * no-connection chain, so it must be set before animateLogo runs.
     */
    protected var noNetworkConnection = false
    /**
     * Optional; when null, a retry click still fades out the error views but nothing is notified
     * and the button is not disabled.
     */
    private var listener: RetryListener? = null
    // <-------------------- Private -------------------->

    private fun startAnimationSafely(view: View?, animation: Animation?) {
        // A null view is skipped, and the animation is never started.
        view?.startAnimation(animation)
    }

    private fun animateNoConnectionText(context: Context?, resourceId: Int) {
        // A fresh animation is loaded on every call and replaces the field, so cancelling only
        // reaches the latest instance.
        noConnectionTextAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_no_connection_text)
        noConnectionTextAnimation?.let { loaded ->
            loaded.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    // The text is set when the animation starts rather than before, so the view
                    // turns visible and gets its text in the same callback.
                    binding.textNoConnection.setText(resourceId)
                    StatusBarUtils.setVisibility(binding.textNoConnection, View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Ending the text animation is the only trigger for the retry button, the last
                    // link in the chain.
                    animateRetryButton(context)
                }
            })

            startAnimationSafely(binding.textNoConnection, loaded)
        }
    }

    private fun animateRetryButton(context: Context?) {
        retryButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.games_anim_retry_btn_show)
        retryButtonAnimation?.let { loaded ->
            loaded.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    binding.buttonRetry.setText(R.string.generic_retry)
                    StatusBarUtils.setVisibility(binding.buttonRetry, VISIBLE)
                    // Re-enables the button, which a previous retry click may have disabled.
                    setViewEnabledSafely(binding.buttonRetry, true)
                }
            })

            startAnimationSafely(binding.buttonRetry, loaded)
        }
    }

    /**
     * Fades out the error views after a retry; the progress indicator only appears once this fade
     * has finished.
     */
    private fun animateHideLayer(context: Context) {
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_alpha)
        hideAnimation?.let { loaded ->
            loaded.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationEnd(animation: Animation) {
                    StatusBarUtils.setVisibility(binding.icExclamationMark, GONE)
                    StatusBarUtils.setVisibility(binding.textNoConnection, GONE)
                    StatusBarUtils.setVisibility(binding.buttonRetry, GONE)
                    showProgressIndicator()
                }
            })

            // One animation object is started on all three views, and its single listener hides
            // all three at once when it ends.
            startAnimationSafely(binding.icExclamationMark, loaded)
            startAnimationSafely(binding.textNoConnection, loaded)
            startAnimationSafely(binding.buttonRetry, loaded)
        }
    }

    private fun cancelAnimation(animation: Animation?) {
        // The listener is detached before cancel, so a cancelled animation can't fire its end
        // callback and start the next step of the chain.
        animation?.setAnimationListener(null)
        animation?.cancel()
    }

    private fun cancelExclMarkAnimation() {
        cancelAnimation(exclMarkAnimation)
    }

    private fun cancelNoConnectionTextAnimation() {
        cancelAnimation(noConnectionTextAnimation)
    }

    private fun cancelRetryButtonAnimation() {
        cancelAnimation(retryButtonAnimation)
    }

    private fun cancelHideAnimation() {
        cancelAnimation(hideAnimation)
    }

    /**
     * Wires the retry button and the upgrade-required button; called once from init, after the
     * binding exists.
     */
    private fun setupClickListeners() {
        binding.buttonRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Logger.logInfoTagged(TAG, "Retrying to load a webview...")
                // Cleared so a later logo animation goes to the progress indicator instead of the
                // error chain.
                noNetworkConnection = false

                val context = view.context
                animateHideLayer(context)

                listener?.let {
                    it.onRetry()
                    // The button is disabled after notifying the listener, so repeated taps can't
                    // trigger several retries while loading.
                    setViewEnabledSafely(binding.buttonRetry, false)
                }
            }
        })

        binding.buttonUpgradeRequired.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // If the package file is already in the download folder it is installed directly;
                // otherwise the upgrade manager downloads it first.
                val folder = AppDirectories.getDownloadFolder(context)
                val installFile = File(folder, "tipico-games.apk")

                // Install an already downloaded package, otherwise download it first
                if (installFile.exists()) {
                    Logger.logInfoTagged(TAG, "Executing InstallTask from force upgrade flow!")
                    DownloadTask.install(context, installFile)
                } else {
                    Logger.logInfoTagged(TAG, "Executing DownloadTask from force upgrade flow!")
                    val viewContext = view.context
                    upgradeManager.executeDownloadTask(viewContext)
                }
            }
        })
    }

    private fun setViewEnabledSafely(view: View?, isEnabled: Boolean) {
        view?.isEnabled = isEnabled
    }

    // <-------------------- Protected -------------------->

    protected fun animateExclMark(context: Context?, resourceId: Int) {
        // Entry point of the error chain; the resourceId is passed on unchanged to the text step,
        // so callers choose the message shown.
        exclMarkAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_excl_mark_show)
        exclMarkAnimation?.let { loaded ->
            loaded.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    StatusBarUtils.setVisibility(binding.icExclamationMark, VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    animateNoConnectionText(context, resourceId)
                }
            })

            startAnimationSafely(binding.icExclamationMark, loaded)
        }
    }

    /**
     * Normal start: clearing the flag makes the logo end in the progress indicator.
     */
    fun startLogoAnimation(context: Context?) {
        noNetworkConnection = false
        animateLogo(context)
    }

    /**
     * Open so subclasses can replace the logo step; an override must still read
     * noNetworkConnection at the end to keep the branching.
     */
    protected open fun animateLogo(context: Context?) {
        logoAnimation = AnimationUtils.loadAnimation(context, R.anim.games_anim_logo)
        logoAnimation?.let { loaded ->
            loaded.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    StatusBarUtils.setVisibility(binding.appLogo, VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    // For example, after startLogoAnimationNoNetwork the flag is true, so this
                    // branch runs the chain with the default no-connection text.
                    if (noNetworkConnection) {
                        animateExclMark(context, R.string.no_connection_text)
                    } else {
                        showProgressIndicator()
                    }
                }
            })

            startAnimationSafely(binding.appLogo, loaded)
        }
    }

    /**
     * Offline start: the logo plays, and then the error chain follows with the default message.
     */
    fun startLogoAnimationNoNetwork(context: Context?) {
        noNetworkConnection = true
        animateLogo(context)
    }

    /**
     * The view is made visible and its own animation started; hideProgressIndicator reverses both.
     */
    protected open fun showProgressIndicator() {
        binding.progressView.apply {
            visibility = VISIBLE
            startAnimation()
        }
    }

    protected open fun cancelLogoAnimation() {
        cancelAnimation(logoAnimation)
    }

    /**
     * Hides progress and cancels every stored animation. Views already shown stay visible, because
     * only listeners and running animations are affected.
     */
    fun stopAnimations() {
        hideProgressIndicator()
        cancelLogoAnimation()
        cancelExclMarkAnimation()
        cancelNoConnectionTextAnimation()
        cancelRetryButtonAnimation()
        cancelHideAnimation()
    }

    protected open fun hideProgressIndicator() {
        binding.progressView.apply {
            visibility = View.GONE
            clearAnimation()
        }
    }

    /**
     * Replaces any earlier listener; null turns off retry notification.
     */
    fun setListener(listener: RetryListener?) {
        this.listener = listener
    }

    fun removeFromParent() {
        (parent as ViewGroup).removeView(this)
    }

    /**
     * Hides the logo, the error views and progress, but leaves the upgrade-required views and the
     * running animations untouched.
     */
    fun hideAllViews() {
        StatusBarUtils.setVisibility(binding.appLogo, GONE)
        StatusBarUtils.setVisibility(binding.icExclamationMark, GONE)
        StatusBarUtils.setVisibility(binding.textNoConnection, GONE)
        StatusBarUtils.setVisibility(binding.buttonRetry, GONE)
        hideProgressIndicator()
    }

    open fun initView(context: Context?, splashScreenManager: SplashScreenManager?) {
        // Inflates with attachToRoot true, so the layout becomes a child of this view, and binds
        // to the inflated root.
        binding = ErrorViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.view_splash_layer, this, true))
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // Partner flavor builds get an "f" suffix on the version
        val versionFormat = if ("gamesStoreAcme" == "partnernet") "v%sf" else "v%s"
        binding.versionTextView.text = versionFormat.format("2.0.0")
    }

    /**
     * Stops any running chain first, so a stale end callback can't run alongside the new
     * exclamation-mark chain.
     */
    fun showNoConnection(context: Context?, resourceId: Int) {
        stopAnimations()
        noNetworkConnection = true
        animateExclMark(context, resourceId)
    }

    /**
     * After stopping the animations only the upgrade description and button are shown; the error
     * views keep whatever visibility they had.
     */
    fun showRetryState() {
        stopAnimations()

        StatusBarUtils.setVisibility(binding.descriptionUpgradeRequired, View.VISIBLE)
        StatusBarUtils.setVisibility(binding.buttonUpgradeRequired, View.VISIBLE)
    }

    // <-------------------- Classes&Interfaces -------------------->

    private open class AnimationListenerAdapter : Animation.AnimationListener {
        /**
         * No-op defaults let each anonymous listener override only the callbacks it needs.
         */
        override fun onAnimationStart(animation: Animation) {
            // no-op
        }

        override fun onAnimationEnd(animation: Animation) {
            // no-op
        }

        override fun onAnimationRepeat(animation: Animation) {
            // no-op
        }
    }

    /**
     * Implemented by the owner to reload content when the user taps retry.
     */
    interface RetryListener {
        fun onRetry()
    }

    // <-------------------- Initializer -------------------->

    init {
        // Runs after the earlier property initializers, so the animation fields and flag are
        // already set; the binding must exist before click listeners are attached.
        initView(context, splashScreenManager)
        setupClickListeners()
    }

    // <-------------------- Injection -------------------->

    @Inject
    lateinit var upgradeManager: UpgradeManager

    @Inject
    lateinit var crashlyticsManager: CrashReporter

    // <-------------------- Statics -------------------->

    companion object {
        /**
         * Log tag used by the click handlers.
         */
        private val TAG = SplashView::class.java.simpleName
    }
}
