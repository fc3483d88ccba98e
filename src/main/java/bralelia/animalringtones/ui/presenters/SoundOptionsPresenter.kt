/*
 * Fetches a sound's file and hands it to the options view. getSoundFile shows loading, then passes
 * the sound's URL and name to the download interactor. On completion it hides loading and gives
 * the view the File. On failure it hides loading and shows the error string. Both callbacks check
 * the view for null before touching it.
 */
package bralelia.animalringtones.ui.presenters

import com.reticode.framework.ui.presenters.BasePresenter

import java.io.File

import bralelia.animalringtones.R
import bralelia.animalringtones.interactors.interfaces.DownloadSoundFileInteractor
import bralelia.animalringtones.models.Sound
import bralelia.animalringtones.ui.views.SoundOptionsView

class SoundOptionsPresenter(private val downloadSoundFileInteractor: DownloadSoundFileInteractor) : BasePresenter<SoundOptionsView>() {

    override fun onViewAttached() {
        if (view != null) {
            view.initUi()
        }
    }

    fun getSoundFile(sound: Sound) {
        view.showLoading()
        // The URL comes first and the name second, matching the interactor's parameter order.
        downloadSoundFileInteractor.execute(sound.soundUrl, sound.name, object : DownloadSoundFileInteractor.Callbacks {
            override fun onComplete(soundFile: File) {
                if(view != null) {
                    view.hideLoading()
                    view.setSound(soundFile)
                }
            }

            override fun onError() {
                if(view != null) {
                    view.hideLoading()
                    view.showError(R.string.error)
                }
            }
        })
    }
}
