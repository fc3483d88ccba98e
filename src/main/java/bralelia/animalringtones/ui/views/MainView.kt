/*
 * Screen contract for the main screen: a loading state and showing the loaded categories.
 */
package bralelia.animalringtones.ui.views

import com.reticode.framework.ui.views.BaseView
import bralelia.animalringtones.models.Category

interface MainView:BaseView{
    fun showLoading()
    fun hideLoading()

    fun showCategories(categories: List<Category>)


}
