/*
 * Contract for loading every category: execute takes the callbacks, and onComplete receives the
 * category list with each category's sounds.
 */
package bralelia.animalringtones.interactors.interfaces

import com.reticode.framework.interactors.Interactor
import com.reticode.framework.interactors.interfaces.BaseCallbacks

import bralelia.animalringtones.models.Category

interface GetSoundsInteractor : Interactor {

    fun execute(callbacks: Callbacks)

    interface Callbacks : BaseCallbacks {

        fun onComplete(categories: List<Category>)

    }

}
