/*
 * Screen contract for sound options: a loading state and receiving the sound as a file.
 */
package bralelia.animalringtones.ui.views

import com.reticode.framework.ui.views.BaseView
import java.io.File

interface SoundOptionsView:BaseView{

    fun showLoading()
    fun hideLoading()
    fun setSound(soundFile:File)

}
