package bralelia.animalringtones

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.models.Sound
import com.google.android.gms.ads.InterstitialAd
import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.ads.models.AdParams
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

/**
 * The content server for the tests: serves stubs/content, with the local address that its json
 * names replaced by this server's, and answers the given paths with the given status instead,
 * or the path [cut] with its connection dropped halfway through the body.
 */
object ContentServer {
    /**
     * Started once, on first use of ContentServer, and api.url points at it from then on.
     */
    private val server = MockWebServer().apply {
        start()
        System.setProperty("api.url", url("/").toString())
    }

    /** The paths requested so far. */
    val paths: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun url(path: String) = server.url(path).toString()

    /**
     * Each call replaces the dispatcher, but the paths recorded earlier are kept.
     */
    fun serve(vararg failing: Pair<String, Int>, cut: String? = null) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path
                paths.add(path)
                // Failing paths match the full request path, query included, and win over existing
                // files.
                failing.toMap()[path]?.let { return MockResponse().setResponseCode(it) }
                // Resolved against the working directory, so tests must run from the project root.
                val file = File("stubs/content$path")
                if (!file.isFile) return MockResponse().setResponseCode(404)
                // Only non-json files can be cut, because json is read as text so its addresses
                // can be rewritten.
                if (!path.endsWith(".json")) return MockResponse().setBody(Buffer().write(file.readBytes()))
                    .setSocketPolicy(if (path == cut) SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY else SocketPolicy.KEEP_OPEN)
                return MockResponse().setBody(file.readText().replace("http://127.0.0.1:8765/", url("/")))
            }
        }
    }
}

const val SOUNDS = "/apps/animalringtones/sounds.json"
const val ADS = "/apps/animalringtones/android_ads.json"

fun farm() = Category(1, "farm", ContentServer.url("/apps/animalringtones/farm/farm.jpg"), "", mutableListOf(
    Sound(1, "cow", ContentServer.url("/apps/animalringtones/farm/cow.mp3"), ContentServer.url("/apps/animalringtones/farm/cow.jpg")),
    Sound(2, "sheep", ContentServer.url("/apps/animalringtones/farm/sheep.mp3"), ContentServer.url("/apps/animalringtones/farm/sheep.jpg"))))

fun saveAds(vararg admob: Pair<String, String>) =
    AdsHelper.saveAdsParams(RuntimeEnvironment.getApplication(), AdParams("admob", mapOf(*admob)))

/** Runs the main looper until the condition holds, while the app's background threads work. */
fun waitUntil(condition: () -> Boolean) {
    // Up to 500 rounds of about 20 ms each, roughly ten seconds, before failing.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}

fun snackbarText(activity: Activity): String? {
    // Idle first so a pending snackbar gets shown; gives null when none is on screen.
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}

/** The ad network, which can't be reached here: every interstitial has loaded, and closes as soon as it shows. */
@Implements(InterstitialAd::class)
class ShadowLoadedInterstitial {
    @RealObject
    lateinit var ad: InterstitialAd

    @Implementation
    fun isLoaded() = true

    @Implementation
    fun show() {
        // Closing inside show means code waiting on the close runs before show returns.
        shown++
        ad.adListener.onAdClosed()
    }

    companion object {
        var shown = 0
    }
}
