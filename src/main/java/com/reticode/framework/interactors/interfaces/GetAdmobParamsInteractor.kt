/*
 * An interactor that delivers AdParams to onComplete, or reports failure through the inherited
 * onError.
 */
package com.reticode.framework.interactors.interfaces

import com.reticode.framework.ads.models.AdParams
import com.reticode.framework.interactors.Interactor

interface GetAdmobParamsInteractor : Interactor {

    fun execute(callbacks: Callbacks)

    interface Callbacks : BaseCallbacks {
        fun onComplete(adParams: AdParams)
    }
}
