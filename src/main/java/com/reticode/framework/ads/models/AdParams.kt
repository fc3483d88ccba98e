package com.reticode.framework.ads.models

/**
 * Ad parameters as served in android_ads.json: the ad network in use and the admob settings,
 * keyed by name (app id, unit ids, interstitial flags and interval), all as strings.
 */
class AdParams(
    var adsNetwork: String = "",
    var admob: Map<String, String> = emptyMap()
)
