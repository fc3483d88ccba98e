/*
 * Contract for an interactor that takes a sound's URL and name and delivers a File to onComplete.
 * onError comes from BaseCallbacks.
 */
package bralelia.animalringtones.interactors.interfaces

import com.reticode.framework.interactors.Interactor
import com.reticode.framework.interactors.interfaces.BaseCallbacks

import java.io.File

interface DownloadSoundFileInteractor : Interactor {

    fun execute(soundUrl: String, soundName: String, callbacks: Callbacks)

    interface Callbacks : BaseCallbacks {

        fun onComplete(soundFile: File)

    }

}
