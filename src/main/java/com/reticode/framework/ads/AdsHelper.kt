package com.reticode.framework.ads

import android.content.Context
import com.google.gson.Gson
import com.reticode.framework.ads.models.AdParams

/**
 * Keeps the ad parameters in shared preferences and answers the questions the screens ask about
 * them. A missing or unreadable value means no ads and no interstitial.
 */
object AdsHelper {

    /**
     * All parameters are stored as one JSON string under PARAMS_KEY in this private preferences
     * file.
     */
    private const val PREFS = "ads_params"
    private const val PARAMS_KEY = "params"
    private const val ADMOB = "admob"
    private const val CHILD_DIRECTED = "childDirected"

    @JvmStatic
    fun saveAdsParams(context: Context, params: AdParams) {
        prefs(context).edit().putString(PARAMS_KEY, Gson().toJson(params)).apply()
    }

    @JvmStatic
    fun getAdParams(context: Context): AdParams {
        // With nothing saved the params are empty, so showAds is false and every admob lookup
        // gives null.
        val json = prefs(context).getString(PARAMS_KEY, null) ?: return AdParams()
        // The stored JSON is parsed again on every call, including each value lookup; nothing is
        // cached.
        return Gson().fromJson(json, AdParams::class.java)
    }

    /**
     * Ads are on only when adsNetwork is exactly "admob".
     */
    @JvmStatic
    fun showAds(context: Context): Boolean = getAdParams(context).adsNetwork == ADMOB

    /**
     * Only the exact string "true" counts; "TRUE", another value or a missing key means not child
     * directed.
     */
    @JvmStatic
    fun isChildDirected(context: Context): Boolean = value(context, CHILD_DIRECTED) == "true"

    /**
     * Needs both ads on and this key set to exactly "true".
     */
    @JvmStatic
    fun showInterstitial(context: Context, key: String): Boolean = showAds(context) && value(context, key) == "true"

    /**
     * Number of choices between two interstitials; at least 1.
     */
    @JvmStatic
    fun getInterstitialConst(context: Context, key: String): Int =
        value(context, key)?.toIntOrNull()?.coerceAtLeast(1) ?: 1

    /**
     * The comma separated unit ids stored under key (under key + "Test" for test ads), tried in
     * order; empty when none is stored.
     */
    @JvmStatic
    fun getAdUnitId(context: Context, key: String, test: Boolean): Array<String> {
        // Test ads read key + "Test". For example, "bannerId" becomes "bannerIdTest".
        val ids = value(context, if (test) key + "Test" else key) ?: return arrayOf()
        // "a, b" gives ["a", "b"]. An empty stored string gives [""], and the activities skip an
        // empty id.
        return ids.split(",").map { it.trim() }.toTypedArray()
    }

    private fun value(context: Context, key: String): String? = getAdParams(context).admob[key]

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
