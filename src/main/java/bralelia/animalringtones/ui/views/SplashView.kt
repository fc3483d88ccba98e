/*
 * Splash screen contract whose single callback signals that ad parameters have loaded.
 */
package bralelia.animalringtones.ui.views

import com.reticode.framework.ui.views.BaseView

interface SplashView : BaseView{
    fun admobParamsLoaded()
}
