/*
 * Lists the sounds of one category passed in through the launching intent, plays a preview on
 * request, and opens the options screen for a chosen sound. onCreate reads the category and feeds
 * its sounds to a RecyclerView adapter whose renderers call back into this activity through
 * SoundRenderer.OnSoundClicked. A tap on a row stores the sound in selectedSound and then either
 * shows an interstitial or calls showNextScreen, which reads that field, so the field must be set
 * first. One MediaPlayer is shared by every preview and is released in onDestroy.
 */
package bralelia.animalringtones.ui

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.ui.InterstitialBannerActivity
import com.reticode.framework.ui.adapters.PositionableRVRendererAdapter
import com.reticode.framework.utils.SnackbarHelper

import kotlinx.android.synthetic.main.activity_sounds_list.*

import bralelia.animalringtones.Constants
import bralelia.animalringtones.R
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.models.Sound
import bralelia.animalringtones.models.SoundCollection
import bralelia.animalringtones.ui.renderers.sounds.SoundRenderer
import bralelia.animalringtones.ui.renderers.sounds.SoundRendererBuilder
import bralelia.animalringtones.utils.ResourceUtils

class SoundsListActivity : InterstitialBannerActivity(), SoundRenderer.OnSoundClicked {

    private var selectedSound: Sound? = null
    private lateinit var adapter: PositionableRVRendererAdapter<Sound>
    /**
     * Single player reused for every preview, so each play resets it first; it lives as long as
     * the activity.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Counts sound selections; it is seeded in onCreate and incremented after each one to decide
     * when an interstitial shows.
     */
    private var adCounter = 0
    protected lateinit var category: Category

    override fun getScreenName(): String = "SoundsListScreen"

    override fun hasBackToolbarButton(): Boolean {
        return true
    }

    override fun getActivityLayoutResourceId(): Int = R.layout.activity_sounds_list

    override fun getInterstitialUnitId(): Array<String> {
        return AdsHelper.getAdUnitId(this, Constants.SOUND_DETAIL_INTERSTITIAL_ID, false)
    }

    override fun isInterstitialActivated() = AdsHelper.showInterstitial(this, Constants.SHOW_SOUND_DETAIL_INTERSTITIAL)

    override fun getBannerUnitId(): Array<String> {
        return AdsHelper.getAdUnitId(this, Constants.SOUNDS_LIST_BANNER_ID, false)
    }

    override fun getChildDirectedBanner(): Boolean = AdsHelper.isChildDirected(this)

    override fun getChildDirectedInterstitial(): Boolean = AdsHelper.isChildDirected(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the category that getCallingIntent put in under the same key, filling the lateinit
        // field before anything else uses it.
        category = intent.getParcelableExtra(CATEGORY_KEY)
        // Seeding the counter with the interval itself makes the first selection a multiple of it,
        // so the first tap qualifies for an interstitial.
        adCounter = AdsHelper.getInterstitialConst(this, Constants.SHOW_SOUND_DETAIL_INTERSTITIAL_CONST)
        setTitle(ResourceUtils.getResId(category.title, R.string::class.java))
        soundsRV.setHasFixedSize(true)
        soundsRV.layoutManager = LinearLayoutManager(this)

        val rendererBuilder = SoundRendererBuilder(this, this)

        val soundList = category.sounds
        val collectionList = SoundCollection(soundList)
        adapter = PositionableRVRendererAdapter(rendererBuilder, collectionList)
        soundsRV.adapter = adapter
    }

    override fun onSoundClicked(sound: Sound, position: Int) {
        selectedSound = sound
        checkInterstitialConst()
    }

    @Suppress("DEPRECATION")
    override fun onSoundPlayBtClicked(sound: Sound, position: Int) {
        try {
            // reset returns the player to its idle state whatever it was doing, which
            // setDataSource requires, and stops any preview still playing.
            mediaPlayer.reset()
            if (Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }

            mediaPlayer.setOnCompletionListener { }
            mediaPlayer.setOnPreparedListener { it.start() }
            // Returning true marks the error as handled, so the player does not go on to call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ -> SnackbarHelper.showErrorMessage(this, R.string.error); true }
            mediaPlayer.setDataSource(sound.soundUrl)
            // Prepare runs off the UI thread and the sound starts once prepared. Any failure along
            // the way (bad URL, I/O, illegal state) ends in the catch or the error listener and
            // shows a generic error.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            SnackbarHelper.showErrorMessage(this, R.string.error)
            e.printStackTrace()
        }
    }

    override fun onSoundLongClicked(sound: Sound, position: Int) {

    }

    override fun onDestroy() {
        // Frees the player's native resources; nothing may use mediaPlayer after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    companion object {

        const val CATEGORY_KEY = "category_key"

        fun getCallingIntent(context: Context, category: Category): Intent {
            return Intent(context, SoundsListActivity::class.java).apply {
                putExtra(CATEGORY_KEY, category)
            }
        }

    }

    // Shows an interstitial once every configured number of sound selections
    private fun checkInterstitialConst() {
        // With an interval of 3 the counter starts at 3, so taps see 3, 4, 5, 6: the first and
        // fourth show the interstitial and the others go straight to the next screen.
        if (adCounter % AdsHelper.getInterstitialConst(this, Constants.SHOW_SOUND_DETAIL_INTERSTITIAL_CONST) == 0) {
            showInterstitial()
        } else {
            showNextScreen()
        }
        adCounter++
    }


    override fun showNextScreen() {
        // selectedSound is set only by onSoundClicked, so reaching here without a prior tap shows
        // the generic error instead.
        if (selectedSound != null) {
            startActivity(SoundOptionsActivity.getCallingIntent(this, selectedSound as Sound))
        } else {
            SnackbarHelper.showErrorMessage(this, R.string.error)
        }
    }
}
