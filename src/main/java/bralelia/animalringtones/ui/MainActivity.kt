/*
 * Shows the sound categories on a banner-ad screen, acting as the view for MainPresenter. onCreate
 * builds the presenter and attaches this activity. initUi sets up pull-to-refresh and starts the
 * first load. The presenter then calls back through showLoading, hideLoading, showCategories and
 * showError. Tapping a category opens SoundsListActivity, and pulling down repeats the same
 * request.
 */
package bralelia.animalringtones.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.reticode.autopromo.AutoPromoBuilder
import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.executors.JobExecutor
import com.reticode.framework.executors.UIThread
import com.reticode.framework.ui.BannerActivity
import com.reticode.framework.ui.adapters.PositionableRVRendererAdapter
import com.reticode.framework.utils.SnackbarHelper
import kotlinx.android.synthetic.main.activity_main.*
import bralelia.animalringtones.Constants
import bralelia.animalringtones.R
import bralelia.animalringtones.interactors.GetSoundsInteractorImpl
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.models.CategoryCollection
import bralelia.animalringtones.ui.presenters.MainPresenter
import bralelia.animalringtones.ui.renderers.categories.CategoryRenderer
import bralelia.animalringtones.ui.renderers.categories.CategoryRendererBuilder
import bralelia.animalringtones.ui.views.MainView

class MainActivity : BannerActivity(), MainView, CategoryRenderer.OnCategoryClicked, SwipeRefreshLayout.OnRefreshListener {
    override fun getBannerUnitId(): Array<String> = AdsHelper.getAdUnitId(this, Constants.MAIN_BANNER_ID, false)

    override fun getChildDirectedBanner(): Boolean = AdsHelper.isChildDirected(this)


    private lateinit var adapter: PositionableRVRendererAdapter<Category>
    private lateinit var presenter: MainPresenter

    companion object {
        /**
         * Explicit intent with no extras.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The interactor gets a JobExecutor and a UIThread. presenter is lateinit, so
        // loadCategories or any view callback that runs before this assignment throws
        // UninitializedPropertyAccessException.
        presenter = MainPresenter(GetSoundsInteractorImpl(JobExecutor.getInstance(), UIThread.getInstance()))
        presenter.attachView(this)
        // A failure in the promo dialog is logged and swallowed, so it cannot abort activity
        // creation.
        try {
            AutoPromoBuilder.showPromoDialog(this, supportFragmentManager, Constants.AUTOPROMO_DIALOG_COUNT)
        } catch (e: Exception) {
            Log.e("MainActivity", "Autopromo error", e)
        }

    }

    override fun showCategories(categories: List<Category>) {
        // Each result builds a fresh adapter, replacing the previous list. This activity serves as
        // both the renderer context and the click listener.
        adapter = PositionableRVRendererAdapter(CategoryRendererBuilder(this, this), CategoryCollection(categories))
        categoriesRV.setAdapter(adapter)
    }

    override fun showLoading() {
        // Drives the refresh spinner for every load, including the first one, which no pull
        // gesture starts.
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showError(errorResourceId: Int) {
        SnackbarHelper.showErrorMessage(this, errorResourceId)
    }

    override fun getViewContext(): Context = this

    override fun getActivityLayoutResourceId(): Int = R.layout.activity_main

    override fun getScreenName(): String = "MainScreen"

    override fun hasBackToolbarButton(): Boolean = false

    override fun initUi() {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        // No scaling. The spinner travels from offset 0 to 100 pixels down.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 100)
        // Lets RecyclerView skip re-measuring itself when the adapter contents change.
        categoriesRV.setHasFixedSize(true)
        loadCategories()
    }

    private fun loadCategories() {
        presenter.getSoundCategories()
    }


    private var selectedCategory: Category? = null

    override fun onCategoryClicked(category: Category, position: Int) {
        startActivity(SoundsListActivity.getCallingIntent(this, category))
    }

    /**
     * Long clicks are ignored.
     */
    override fun onCategoryLongClicked(category: Category, position: Int) {
        return
    }

    override fun onRefresh() {
        loadCategories()
    }

}
