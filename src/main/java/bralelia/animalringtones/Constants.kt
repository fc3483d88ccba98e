/*
 * Holds the server paths of the ads and sounds JSON files, a dialog count, and the key names used
 * to look up ad unit IDs and interstitial switches in the ad params maps.
 */
package bralelia.animalringtones

class Constants {

    companion object {

        const val AUTOPROMO_DIALOG_COUNT = 2
        const val ADMOB_JSON_PATH = "/apps/animalringtones/android_ads.json"
        const val SOUNDS_PATH = "/apps/animalringtones/sounds.json"
        /**
         * Key into the admob map of AdParams, under which ApplicationConfig reads the Mobile Ads
         * app ID.
         */
        const val APP_ID = "appId"
        const val SPLASH_INTERSTITIAL_ID = "splashInterstitialId"
        const val SOUND_DETAIL_INTERSTITIAL_ID = "soundDetailInterstitialId"
        const val SHOW_SPLASH_INTERSTITIAL = "showSplashInterstitial"
        const val SHOW_SOUND_DETAIL_INTERSTITIAL = "showSoundDetailInterstitial"
        const val SHOW_SOUND_DETAIL_INTERSTITIAL_CONST = "showSoundDetailInterstitialConst"
        const val MAIN_BANNER_ID = "mainBannerId"
        const val SOUNDS_LIST_BANNER_ID = "soundsListBannerId"
        const val SOUND_OPTIONS_BANNER_ID = "soundOptionsBannerId"

    }
}
