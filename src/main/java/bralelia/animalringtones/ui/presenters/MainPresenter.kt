/*
 * Drives the main screen. On attach it asks the view to build its UI. getSoundCategories shows
 * loading, runs the interactor and, in its callback, hides loading before showing either the
 * categories or the error string. Every view call uses a safe call, so nothing is sent if no view
 * is attached when the callback fires.
 */
package bralelia.animalringtones.ui.presenters

import com.reticode.framework.ui.presenters.BasePresenter

import bralelia.animalringtones.R
import bralelia.animalringtones.interactors.interfaces.GetSoundsInteractor
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.ui.views.MainView

class MainPresenter(private val getSoundsInteractor: GetSoundsInteractor) : BasePresenter<MainView>() {

    override fun onViewAttached() {
        if (view != null) {
            view.initUi()
        }
    }

    fun getSoundCategories() {
        view?.showLoading()

        // Both callbacks hide loading first, so the indicator is cleared on success and on failure
        // alike.
        getSoundsInteractor.execute(object : GetSoundsInteractor.Callbacks {
            override fun onComplete(categories: List<Category>) {
                view?.hideLoading()
                view?.showCategories(categories)
            }

            override fun onError() {
                view?.hideLoading()
                view?.showError(R.string.error)
            }
        })
    }
}
