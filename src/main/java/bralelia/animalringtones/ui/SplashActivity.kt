/*
 * Splash screen that gates entry to the app on a privacy dialog and on loading ad parameters.
 * onCreate shows a loading state, sets up the notification channel and a presenter, and disables
 * the enter button; accepting the privacy policy asks the presenter for the parameters, and the
 * presenter reports back through admobParamsLoaded or showError. Once loaded, the button is
 * enabled, the interstitial may be prepared and the loading state is hidden. Pressing the button
 * shows the interstitial or moves on to MainActivity, finishing this activity at once or after a
 * delay.
 */
package bralelia.animalringtones.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.executors.JobExecutor
import com.reticode.framework.executors.UIThread
import com.reticode.framework.ui.InterstitialBannerActivity
import com.reticode.framework.utils.CookiesDialogHelper
import com.reticode.framework.utils.SnackbarHelper
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_splash.*

import bralelia.animalringtones.Constants
import bralelia.animalringtones.R
import bralelia.animalringtones.interactors.GetAdmobParamsInteractorImpl
import bralelia.animalringtones.ui.presenters.SplashPresenter
import bralelia.animalringtones.ui.views.SplashView

class SplashActivity : InterstitialBannerActivity(), SplashView {

    /**
     * Set only by admobParamsLoaded; until then isInterstitialActivated reports false.
     */
    private var paramsLoaded = false

    override fun getScreenName(): String = "SplashScreen"


    override fun hasBackToolbarButton(): Boolean {
        return false
    }

    override fun getBannerUnitId(): Array<String> {
        return arrayOf("", "")
    }

    override fun getChildDirectedBanner(): Boolean = false

    private lateinit var presenter: SplashPresenter

    override fun getInterstitialUnitId(): Array<String> {
        return AdsHelper.getAdUnitId(this, Constants.SPLASH_INTERSTITIAL_ID, false)
    }

    override fun getChildDirectedInterstitial(): Boolean = false

    override fun isInterstitialActivated(): Boolean {
        return if (paramsLoaded) {
            AdsHelper.showInterstitial(this, Constants.SHOW_SPLASH_INTERSTITIAL)
        } else {
            false
        }

    }

    override fun getActivityLayoutResourceId(): Int = R.layout.activity_splash


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading()
        registerForFCM()
        Picasso.with(this).load(R.drawable.screen).into(splashImage)

        presenter = SplashPresenter(GetAdmobParamsInteractorImpl(JobExecutor.getInstance(), UIThread.getInstance()))
        presenter.attachView(this)
        enterBt.setOnClickListener {
            if (AdsHelper.showInterstitial(this, Constants.SHOW_SPLASH_INTERSTITIAL)) {
                showInterstitial()
            } else {
                showNextScreen()
            }
        }
        // Stays disabled, besides being hidden by showLoading, until admobParamsLoaded enables it.
        enterBt.isEnabled = false
        CookiesDialogHelper.showGDPRDialog(this,
                "https://policies.example/privacypolicy/v2/getPrivacyDialogText.php",
                "https://policies.example/privacypolicy/v2/getPrivacyDialog2Text.php",
                object : CookiesDialogHelper.GDPRDialogCallback {
                    override fun onPrivacyPolicyAccepted() {
                        // Parameters are requested only after the policy is accepted, so without
                        // acceptance the enter button never becomes enabled.
                        presenter.getAdmobParams()
                    }
                })
    }

    override fun initUi() {

    }

    private fun showLoading() {
        enterBt.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        enterBt.visibility = View.VISIBLE
        loadingLayout.visibility = View.GONE
    }

    override fun admobParamsLoaded() {
        enterBt.isEnabled = true
        paramsLoaded = true
        // paramsLoaded is set on the previous line so that this check can pass.
        if (isInterstitialActivated()) {
            initInterstitial()
        }
        hideLoading()
    }

    override fun showError(errorResourceId: Int) {
        SnackbarHelper.showErrorMessage(this, errorResourceId)
    }


    override fun getViewContext(): Context {
        return this
    }

    override fun showNextScreen() {
        startActivity(MainActivity.getCallingIntent(this))
        // MainActivity is started first; when ads and the splash interstitial are both on, this
        // activity stays alive for 5000 ms before finishing, otherwise it finishes at once so back
        // does not return to it.
        if (AdsHelper.showAds(this) && AdsHelper.showInterstitial(this, Constants.SHOW_SPLASH_INTERSTITIAL)) {
            Handler().postDelayed({ finish() },
                    5000)
        } else {
            finish()
        }

    }

    private fun registerForFCM() {
        // Notification channels exist only from API 26; creating one with an existing id does not
        // add a duplicate, so this can run on every launch.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannelId = getString(R.string.default_remote_notification_channel_id)
            val notificationChannelName = getString(R.string.default_remote_notification_channel_name)
            // Create channel to show notifications
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Throws if the system returns no NotificationManager.
            notificationManager!!.createNotificationChannel(
                    NotificationChannel(notificationChannelId,
                            notificationChannelName,
                            NotificationManager.IMPORTANCE_DEFAULT))
        }
    }


}
