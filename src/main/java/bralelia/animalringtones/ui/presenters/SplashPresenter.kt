/*
 * Loads ad parameters during the splash screen. On attach the view builds its UI. getAdmobParams
 * runs the interactor. On success, AdsHelper saves the parameters using the view's context and the
 * view is told loading finished. On error, the view gets the same signal with nothing saved, so
 * the splash continues either way.
 */
package bralelia.animalringtones.ui.presenters

import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.ads.models.AdParams
import com.reticode.framework.interactors.interfaces.GetAdmobParamsInteractor
import com.reticode.framework.ui.presenters.BasePresenter

import bralelia.animalringtones.ui.views.SplashView

class SplashPresenter(private val getAdmobParamsInteractor: GetAdmobParamsInteractor) : BasePresenter<SplashView>() {

    override fun onViewAttached() {
        if(view != null) {
            view.initUi()
        }
    }

    fun getAdmobParams() {
        getAdmobParamsInteractor.execute(object : GetAdmobParamsInteractor.Callbacks {
            override fun onComplete(adParams: AdParams) {
                if(view != null) {
                    // Saving happens before the view is notified, so the stored parameters are in
                    // place when admobParamsLoaded runs.
                    AdsHelper.saveAdsParams(view.viewContext, adParams)
                    view.admobParamsLoaded()
                }
            }

            override fun onError() {
                if(view != null) {
                    view.admobParamsLoaded()
                }
            }
        })
    }
}
