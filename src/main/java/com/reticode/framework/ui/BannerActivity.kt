/*
 * Base screen whose onCreate sets the layout, the home-as-up button and the analytics screen name,
 * then adds a bottom banner if the saved ad network is admob. Banner loading walks getBannerUnitId
 * in order. Each failure removes the failed view and retries with the next id, until the ids run
 * out or one is blank. Subclasses answer the abstract hooks. showRateDialogIfNeeded keeps its
 * answered flag in its own preferences file.
 */
package com.reticode.framework.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.reticode.framework.R
import com.reticode.framework.ads.AdsHelper

/**
 * Activity with the layout of getActivityLayoutResourceId, an optional back button, the screen
 * reported to analytics and, when ads are on, a banner at the bottom.
 */
abstract class BannerActivity : AppCompatActivity() {

    abstract fun getActivityLayoutResourceId(): Int

    abstract fun getScreenName(): String

    abstract fun hasBackToolbarButton(): Boolean

    /**
     * Banner unit ids, tried in order until one loads.
     */
    abstract fun getBannerUnitId(): Array<String>

    abstract fun getChildDirectedBanner(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getActivityLayoutResourceId())
        supportActionBar?.setDisplayHomeAsUpEnabled(hasBackToolbarButton())
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getScreenName(), null)
        // showAds rereads the stored params on every call; with nothing saved it is false and no
        // banner view is ever added.
        if (AdsHelper.showAds(this)) {
            loadBanner(0)
        }
    }

    private fun loadBanner(index: Int) {
        // getOrNull turns running past the last id into null, which ends the chain; e.g. ids [a,
        // b]: a fails, b is tried, b fails, index 2 gives null.
        val unitId = getBannerUnitId().getOrNull(index)
        // An empty id also stops the chain, so ids after a blank one are never tried.
        if (unitId.isNullOrEmpty()) return
        val adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = unitId
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                (adView.parent as? ViewGroup)?.removeView(adView)
                loadBanner(index + 1)
            }
        }
        // addContentView lays the banner over the existing layout at the bottom instead of
        // replacing it, so it can cover that layout's lower part.
        addContentView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        adView.loadAd(adRequest(getChildDirectedBanner()))
    }

    protected fun adRequest(childDirected: Boolean): AdRequest =
        AdRequest.Builder().tagForChildDirectedTreatment(childDirected).build()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Offers to rate the app in its store page until the user rates it or declines.
     */
    fun showRateDialogIfNeeded() {
        val prefs = getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE)
        // After Yes or No the dialog never shows again; Later stores nothing, so the next call
        // shows it again.
        if (prefs.getBoolean(RATE_ANSWERED, false)) return
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_yes) { _, _ ->
                prefs.edit().putBoolean(RATE_ANSWERED, true).apply()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
            .setNegativeButton(R.string.rate_no) { _, _ -> prefs.edit().putBoolean(RATE_ANSWERED, true).apply() }
            .setNeutralButton(R.string.rate_later, null)
            .show()
    }

    companion object {
        const val RATE_PREFS = "rate_dialog"
        const val RATE_ANSWERED = "answered"
    }
}
