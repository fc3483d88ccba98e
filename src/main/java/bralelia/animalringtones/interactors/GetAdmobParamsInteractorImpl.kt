/*
 * Loads ad parameters on the thread executor and delivers them to callbacks on the post-execution
 * thread, logging each outcome as an ads_params_loaded analytics event with result, error and
 * solution fields. It waits 500 ms and then requests the params from the API. On any exception,
 * including an unsuccessful response, it falls back to params that AdsHelper saved earlier if
 * their adsNetwork is non-empty, or else to the bundled android_ads.json asset. onError is called
 * only when that asset reads as empty. Every path reads the context through ApplicationConfig, so
 * the application must already be stored there.
 */
package bralelia.animalringtones.interactors

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.ads.models.AdParams
import com.reticode.framework.executors.PostExecutionThread
import com.reticode.framework.executors.ThreadExecutor
import com.reticode.framework.interactors.interfaces.GetAdmobParamsInteractor

import java.io.IOException
import java.nio.charset.Charset

import bralelia.animalringtones.ApplicationConfig
import bralelia.animalringtones.net.ApiClientEndpointsService

/**
 * Implementation that retrieve [AdParams] from server if present.
 */
class GetAdmobParamsInteractorImpl(private val threadExecutor: ThreadExecutor,
                                   private val postExecutionThread: PostExecutionThread) : GetAdmobParamsInteractor, Runnable {

    /**
     * Set by execute before run is queued, and read only inside the posted callbacks.
     */
    var callbacks: GetAdmobParamsInteractor.Callbacks? = null

    val client: ApiClientEndpointsService by lazy {
        ApiClientEndpointsService.create()
    }

    override fun execute(callbacks: GetAdmobParamsInteractor.Callbacks) {
        this.callbacks = callbacks
        this.threadExecutor.execute(this)
    }

    override fun run() {
        try {
            // Pauses the executor thread for half a second before the request.
            Thread.sleep(500)

            val response = client.getAdmobParams().execute()

            if (response.isSuccessful) {
                // A successful response with a null body throws here, inside the try, and falls
                // back to saved or bundled params below.
                val admobParams = response.body()!!
                // The success event logs "-" for error and solution because no fallback was used.
                FirebaseAnalytics.getInstance(ApplicationConfig.applicationContextInstance).logEvent(ADS_PARAMS_LOADED, Bundle().apply {
                    putString("result", "success")
                    putString("error", "-")
                    putString("solution", "-")
                })

                postExecutionThread.post {
                    callbacks!!.onComplete(admobParams)
                }
            } else {
                throw Exception("${response.errorBody()}")
            }

        } catch (e: Exception) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationConfig.applicationContextInstance)
            val bundle = Bundle().apply {
                putString("result", "error")
                // No solution key is added here; each fallback branch below adds its own before
                // logging.
                putString("error", e.message)
            }

            // A non-empty adsNetwork is taken to mean that params were saved earlier.
            if (AdsHelper.getAdParams(ApplicationConfig.applicationContextInstance).adsNetwork.isNotEmpty()) {
                bundle.putString("solution", "previously saved json")
                firebaseAnalytics.logEvent(ADS_PARAMS_LOADED, bundle)
                //If previously saved params exist, just returns these params
                val savedParams = AdsHelper.getAdParams(ApplicationConfig.applicationContextInstance)
                postExecutionThread.post {
                    callbacks!!.onComplete(savedParams)
                }
            } else {
                val json = readDefaultJsonFile()
                if (json.isNotEmpty()) {
                    // Parses the bundled asset text into AdParams with Gson.
                    val adParams = Gson().fromJson<AdParams>(json, AdParams::class.java)
                    bundle.putString("solution", "local json")
                    firebaseAnalytics.logEvent(ADS_PARAMS_LOADED, bundle)
                    postExecutionThread.post {
                        callbacks!!.onComplete(adParams!!)
                    }
                } else {
                    bundle.putString("solution", "error loading local json")
                    firebaseAnalytics.logEvent(ADS_PARAMS_LOADED, bundle)
                    postExecutionThread.post {
                        callbacks!!.onError()
                    }
                }
            }
        }

    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; an
     * IOException yields an empty string, which run treats as having no local params.
     */
    private fun readDefaultJsonFile(): String {

        try {
            val inputStream = ApplicationConfig.instance?.assets?.open("android_ads.json")
            val buffer = ByteArray(inputStream?.available()!!)
            inputStream.read(buffer)
            inputStream.close()

            return String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

    }

    companion object {

        /**
         * One event name is shared by all outcomes; the result field tells success from error.
         */
        const val ADS_PARAMS_LOADED = "ads_params_loaded"
    }
}
