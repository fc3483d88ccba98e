package com.reticode.framework.ui

import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * Banner activity that can also show an interstitial before its next screen.
 */
abstract class InterstitialBannerActivity : BannerActivity() {

    /**
     * Holds the last ad that was tried, loaded or not.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Interstitial unit ids, tried in order until one loads.
     */
    abstract fun getInterstitialUnitId(): Array<String>

    abstract fun getChildDirectedInterstitial(): Boolean

    abstract fun isInterstitialActivated(): Boolean

    /**
     * Opens the screen that follows, at once or when the interstitial closes.
     */
    abstract fun showNextScreen()

    open fun initUi() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without activation nothing loads, so showInterstitial always goes straight to
        // showNextScreen.
        if (isInterstitialActivated()) {
            initInterstitial()
        }
    }

    fun initInterstitial() {
        loadInterstitial(0)
    }

    private fun loadInterstitial(index: Int) {
        val unitId = getInterstitialUnitId().getOrNull(index)
        // Past the last id the chain ends, and interstitialAd keeps the last ad tried, which never
        // loaded.
        if (unitId.isNullOrEmpty()) return
        val ad = InterstitialAd(this)
        ad.adUnitId = unitId
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                // The next screen opens only after the user closes the ad.
                showNextScreen()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                loadInterstitial(index + 1)
            }
        }
        // Set before loading, so showInterstitial finds it but sees isLoaded false until the ad
        // arrives.
        interstitialAd = ad
        ad.loadAd(adRequest(getChildDirectedInterstitial()))
    }

    /**
     * Shows the interstitial when it has loaded; otherwise goes straight to the next screen.
     */
    fun showInterstitial() {
        val ad = interstitialAd
        // An ad still loading, or one that failed, never keeps the user waiting.
        if (ad != null && ad.isLoaded) {
            ad.show()
        } else {
            showNextScreen()
        }
    }
}
