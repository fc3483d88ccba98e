/*
 * Robolectric tests of the splash screen. It shows a loading layout, creates the notification
 * channel and asks for consent. Accepting consent starts a request for the ad params to
 * ContentServer, and when they load the Enter button appears. Enter opens MainActivity, showing
 * the splash interstitial first when the params turn it on. The splash activity is built lazily on
 * first use, so each test calls ContentServer.serve before touching it.
 */
package bralelia.animalringtones

import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.res.AssetManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import bralelia.animalringtones.Constants.Companion.SHOW_SPLASH_INTERSTITIAL
import bralelia.animalringtones.interactors.GetAdmobParamsInteractorImpl
import bralelia.animalringtones.ui.MainActivity
import bralelia.animalringtones.ui.SplashActivity
import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.ads.models.AdParams
import com.reticode.framework.executors.JobExecutor
import com.reticode.framework.executors.UIThread
import com.reticode.framework.interactors.interfaces.GetAdmobParamsInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /**
     * setup() takes the activity through create, start and resume on first access, so anything the
     * activity does on creation happens here.
     */
    private val splash by lazy { Robolectric.buildActivity(SplashActivity::class.java).setup().get() }
    private val enter get() = splash.findViewById<View>(R.id.enterBt)

    /**
     * Clicks the positive button of the most recent dialog, which these tests take to be the
     * consent prompt.
     */
    private fun accept() = splash.run { ShadowDialog.getLatestDialog() as AlertDialog }
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun acceptAndLoad() {
        accept()
        // The Enter button is enabled only once the ad params have finished loading.
        waitUntil { enter.isEnabled }
    }

    @Test
    fun splashShowsLoadingCreatesChannelAndAsksConsent() {
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.loadingLayout).visibility)
        assertEquals(View.GONE, enter.visibility)
        assertFalse(enter.isEnabled)
        val channel = splash.getString(R.string.default_remote_notification_channel_id)
        assertNotNull(splash.getSystemService(NotificationManager::class.java).getNotificationChannel(channel))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun acceptingConsentStartsLoadingAdParams() {
        ContentServer.serve()
        splash
        // Gives the background threads time to make any request, so the next assertion shows that
        // loading waits for consent.
        Thread.sleep(700)
        assertFalse(ADS in ContentServer.paths)
        accept()
        waitUntil { ADS in ContentServer.paths }
    }

    @Test
    fun serverAdParamsAreSavedAndEnableEnter() {
        ContentServer.serve()
        acceptAndLoad()
        assertEquals(View.VISIBLE, enter.visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.loadingLayout).visibility)
        // The served params turn the splash interstitial on; the bundled ones leave it off.
        assertTrue(AdsHelper.showInterstitial(splash, SHOW_SPLASH_INTERSTITIAL))
    }

    @Test
    fun adParamsFallBackToSavedThenBundledThenError() {
        // Every server fetch of the ad params fails with 500, so each load has to fall back.
        ContentServer.serve(ADS to 500)
        // Runs the interactor directly and blocks until its callback has set either the AdParams
        // or the marker "error".
        fun load(): Any {
            var result: Any? = null
            GetAdmobParamsInteractorImpl(JobExecutor.getInstance(), UIThread.getInstance()).execute(object : GetAdmobParamsInteractor.Callbacks {
                override fun onComplete(adParams: AdParams) { result = adParams }
                override fun onError() { result = "error" }
            })
            waitUntil { result != null }
            return result!!
        }
        val app = RuntimeEnvironment.getApplication()
        // With the assets unreadable and nothing saved, neither fallback has data, so the load
        // ends in onError.
        ApplicationConfig.application = object : Application() {
            override fun getApplicationContext() = app
            override fun getAssets(): AssetManager = throw IOException("no assets")
        }
        assertEquals("error", load())
        ApplicationConfig.application = app
        // With the real application back, the bundled params are read, and they leave the
        // interstitial off.
        assertEquals("false", (load() as AdParams).admob[SHOW_SPLASH_INTERSTITIAL])
        // Once params are saved, they take precedence over the bundled ones.
        saveAds(SHOW_SPLASH_INTERSTITIAL to "saved")
        assertEquals("saved", (load() as AdParams).admob[SHOW_SPLASH_INTERSTITIAL])
        // A successful response without a body falls back the same way.
        ContentServer.serve(ADS to 204)
        assertEquals("saved", (load() as AdParams).admob[SHOW_SPLASH_INTERSTITIAL])
    }

    @Test
    @Config(shadows = [ShadowLoadedInterstitial::class])
    fun enterShowsSplashInterstitialThenOpensMain() {
        ContentServer.serve()
        acceptAndLoad()
        // The counter lives in a companion object and keeps its value between tests, so it is
        // reset here.
        ShadowLoadedInterstitial.shown = 0
        enter.performClick()
        assertEquals(1, ShadowLoadedInterstitial.shown)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(splash.isFinishing)
        // The activity finishes only after a delay, so the main looper is advanced by five seconds
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun enterWithoutInterstitialOpensMainAndFinishes() {
        // The 404 leaves the bundled params in force, so no interstitial shows and the activity
        // finishes straight away.
        ContentServer.serve(ADS to 404)
        acceptAndLoad()
        enter.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
