/*
 * Fetches the sound catalogue away from the caller's thread and returns it through callbacks
 * posted on postExecutionThread. execute stores the callbacks and then queues this object on
 * threadExecutor. Its run method makes the request, fills in each sound's image and audio URLs,
 * and posts either onComplete or onError.
 */
package bralelia.animalringtones.interactors

import com.reticode.framework.executors.PostExecutionThread
import com.reticode.framework.executors.ThreadExecutor

import bralelia.animalringtones.interactors.interfaces.GetSoundsInteractor
import bralelia.animalringtones.interactors.interfaces.GetSoundsInteractor.Callbacks
import bralelia.animalringtones.net.ApiClientEndpointsService

class GetSoundsInteractorImpl(
    private val threadExecutor: ThreadExecutor,
    private val postExecutionThread: PostExecutionThread
) : GetSoundsInteractor {

    var callbacks: Callbacks? = null

    val client by lazy { ApiClientEndpointsService.create() }

    /**
     * The callbacks must be stored before queuing, because run reads this field on the executor's
     * thread.
     */
    override fun execute(callbacks: Callbacks) {
        this.callbacks = callbacks
        threadExecutor.execute(this)
    }

    override fun run() {
        try {
            // execute hands run to threadExecutor, so this blocking request happens off the
            // calling thread.
            val response = client.getSounds().execute()

            // An unsuccessful HTTP status is turned into an exception, so the catch block below
            // reports it through onError.
            if (!response.isSuccessful) {
                throw Exception("${response.errorBody()}")
            }

            val sounds = response.body()

            if (sounds != null) {
                // Image and audio files sit under the category's base URL, named after the sound
                for (category in sounds) {
                    for (sound in category.sounds) {
                        // For a categoryUrl of "base/" and a name of "cow", this gives
                        // "base/cow.jpg". No separator is added, so categoryUrl must already end
                        // with one.
                        sound.imageUrl = category.categoryUrl + sound.name + ".jpg"
                        sound.soundUrl = category.categoryUrl + sound.name + ".mp3"
                    }
                }
            }

            postExecutionThread.post(Runnable {
                callbacks!!.onComplete(sounds!!)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            postExecutionThread.post(Runnable { callbacks!!.onError() })
        }

    }

}
