/*
 * Application subclass that, when created, stores itself in a companion field for static access,
 * starts Crashlytics through Fabric, and, when AdsHelper allows ads, initializes Mobile Ads with
 * the app ID saved under the appId key of the ad params.
 */
package bralelia.animalringtones

import android.app.Application
import android.content.Context

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.reticode.framework.ads.AdsHelper

import io.fabric.sdk.android.Fabric

class ApplicationConfig : com.reticode.framework.ApplicationConfig() {

    companion object {

        var application: Application? = null

        val instance: Application?
            get() = application

        val applicationContextInstance: Context
            get() {
                // Throws NullPointerException when read before initialize has stored the
                // application.
                if (application == null) throw NullPointerException()
                return application!!.applicationContext
            }
    }

    override fun onCreate() {
        super.onCreate()

        initialize()
    }

    fun initialize() {
        // Stored first, so instance and applicationContextInstance are already set for everything
        // initialized after it.
        application = this

        Fabric.with(this, Crashlytics())

        if (AdsHelper.showAds(this)) {
            MobileAds.initialize(this, AdsHelper.getAdParams(this).admob[Constants.APP_ID])
        }
    }
}
