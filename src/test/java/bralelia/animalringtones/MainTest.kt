/*
 * Robolectric tests of the main category screen and the screens it opens, fed by ContentServer.
 * The main activity is built lazily, so each test can call ContentServer.serve, with or without
 * faults, before its first access to main starts the load. row waits until the RecyclerView has
 * bound the requested position, since content arrives asynchronously.
 */
package bralelia.animalringtones

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.ui.MainActivity
import bralelia.animalringtones.ui.SoundOptionsActivity
import bralelia.animalringtones.ui.SoundsListActivity
import com.google.android.gms.ads.AdView
import com.pedrogomez.renderers.RVRendererAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTest {

    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val list get() = main.findViewById<RecyclerView>(R.id.categoriesRV)

    private fun row(list: RecyclerView, position: Int): View {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun categoriesShowWithTitlesImagesAndSoundUrls() {
        ContentServer.serve()
        assertEquals("Farm", row(list, 0).findViewById<TextView>(R.id.categoryName).text)
        assertEquals("Wild", row(list, 1).findViewById<TextView>(R.id.categoryName).text)
        // Waits until the second category's image has been requested. The sound and image URLs
        // must be resolved against the server's base.
        waitUntil { "/apps/animalringtones/wild/wild.jpg" in ContentServer.paths }
        @Suppress("UNCHECKED_CAST")
        val wolf = (list.adapter as RVRendererAdapter<Category>).getItem(1).sounds[1]
        assertEquals(ContentServer.url("/apps/animalringtones/wild/wolf.mp3"), wolf.soundUrl)
        assertEquals(ContentServer.url("/apps/animalringtones/wild/wolf.jpg"), wolf.imageUrl)
    }

    @Test
    fun pullToRefreshLoadsAgain() {
        ContentServer.serve()
        row(list, 0)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is read by reflection from the private mListener field and called
        // directly, as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        // A second request for SOUNDS and the spinner turning off together show that the refresh
        // reloaded and finished.
        waitUntil { ContentServer.paths.count { it == SOUNDS } == 2 && !refresh.isRefreshing }
    }

    @Test
    fun failedLoadShowsTheError() {
        // SOUNDS answers 500; touching main starts the load, and the error snackbar must appear
        // with the spinner off.
        ContentServer.serve(SOUNDS to 500)
        main
        waitUntil { snackbarText(main) == main.getString(R.string.error) }
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    @Test
    fun openingCategoryListsItsSounds() {
        ContentServer.serve()
        row(list, 0).findViewById<View>(R.id.categoryLayout).performClick()
        // The intent started by the click builds the sounds screen, so the test checks what the
        // category row really passes.
        val intent = shadowOf(main).nextStartedActivity
        val sounds = Robolectric.buildActivity(SoundsListActivity::class.java, intent).setup().get()
        assertEquals("Farm", sounds.title)
        val soundsList = sounds.findViewById<RecyclerView>(R.id.soundsRV)
        assertEquals("Cow", row(soundsList, 0).findViewById<TextView>(R.id.soundName).text)
        assertEquals("Sheep", row(soundsList, 1).findViewById<TextView>(R.id.soundName).text)
    }

    @Test
    fun autoPromoLetsTheMainScreenOpen() {
        ContentServer.serve()
        // After setup the main activity must still be RESUMED, not paused or finished.
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
    }

    @Test
    fun bannersUseTheSavedUnitIds() {
        ContentServer.serve()
        // Unit ids are saved before any activity is built, since each screen reads them while
        // creating its banner.
        saveAds(Constants.MAIN_BANNER_ID to "main-unit", Constants.SOUNDS_LIST_BANNER_ID to "list-unit",
            Constants.SOUND_OPTIONS_BANNER_ID to "options-unit")
        fun banner(activity: Activity): String? {
            val views = mutableListOf<View>(activity.window.decorView)
            // Breadth-first walk of the view tree from the decor view, returning the unit id of
            // the first AdView found.
            while (views.isNotEmpty()) {
                val view = views.removeAt(0)
                if (view is AdView) return view.adUnitId
                if (view is ViewGroup) (0 until view.childCount).mapTo(views) { view.getChildAt(it) }
            }
            return null
        }
        assertEquals("main-unit", banner(main))
        val sounds = Robolectric.buildActivity(SoundsListActivity::class.java, SoundsListActivity.getCallingIntent(main, farm())).setup().get()
        assertEquals("list-unit", banner(sounds))
        val options = SoundOptionsActivity.getCallingIntent(main, farm().sounds[0])
        assertEquals("options-unit", banner(Robolectric.buildActivity(SoundOptionsActivity::class.java, options).setup().get()))
    }
}
