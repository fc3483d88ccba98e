/*
 * Robolectric tests of app parts that need no full screen: Application registration and ad
 * start-up, push service logging, autofit grid span counts, the circle crop, Category parceling
 * and resource lookup by name. Ad settings are saved with saveAds before the code under test reads
 * them.
 */
package bralelia.animalringtones

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import bralelia.animalringtones.fcm.MyFirebaseMessagingService
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.ui.customviews.AutofitRecyclerView
import bralelia.animalringtones.ui.customviews.autoFitRecycler
import bralelia.animalringtones.utils.ResourceUtils
import bralelia.animalringtones.utils.transformations.CircleTransformation
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersTheAppAndInitialisesAdsWithTheSavedAppId() {
        // The manifest's Application must be this app's ApplicationConfig, registered as the
        // static instance once it is created.
        assertTrue(app is ApplicationConfig)
        assertSame(app, ApplicationConfig.instance)
        // Before initialize, MobileAds has not been started and asking for its status throws;
        // after an app id is saved and initialize runs, a status exists.
        assertTrue(runCatching { MobileAds.getInitializationStatus() }.isFailure)
        saveAds(Constants.APP_ID to "ca-app-pub-3940256099942544~3347511713")
        (app as ApplicationConfig).initialize()
        assertNotNull(MobileAds.getInitializationStatus())
    }

    @Test
    fun pushServiceLogsTokenAndMessages() {
        ShadowLog.clear()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        // The gcm.n.e and gcm.notification.body keys make this a notification with body Hello;
        // only colour is left in the data payload, giving {colour=green}.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("colour", "green")
            putString("gcm.n.e", "1")
            putString("gcm.notification.body", "Hello")
        }))
        val logged = ShadowLog.getLogsForTag(MyFirebaseMessagingService.TAG).map { it.msg }
        assertEquals(listOf("Refreshed token: token-1", "From: sender", "Message data payload: {colour=green}",
            "Message Notification Body: Hello"), logged)
    }

    /**
     * Measures at an exact width and reads the span count that the view set on its grid layout
     * manager while measuring.
     */
    private fun measuredSpans(view: AutofitRecyclerView, width: Int): Int {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        return (view.layoutManager as GridLayoutManager).spanCount
    }

    @Test
    fun autofitGridFromLayoutAndAnkoDsl() {
        val inflated = LayoutInflater.from(app).inflate(R.layout.activity_main, null).findViewById<AutofitRecyclerView>(R.id.categoriesRV)
        // The layout's own column width gives 2 spans at 400 px; the DSL builder, with column
        // width 50, adds the view to its parent and gives 200 / 50 = 4.
        assertEquals(2, measuredSpans(inflated, 400))
        val parent = FrameLayout(app)
        val built = parent.autoFitRecycler { setColumnWidth(50) }
        assertSame(built, parent.getChildAt(0))
        assertEquals(4, measuredSpans(built, 200))
    }

    @Test
    fun spanCountFollowsWidthAndStaysAtLeastOne() {
        val view = AutofitRecyclerView(app)
        // With no column width set the grid stays at one span; with 300, 1080 gives 3 (3.6 rounded
        // down), while 299 and 0 would give 0 and are kept at 1.
        assertEquals(1, measuredSpans(view, 1000))
        view.setColumnWidth(300)
        assertEquals(listOf(3, 1, 1), listOf(1080, 299, 0).map { measuredSpans(view, it) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun circleTransformationCropsTheCentredSquareIntoACircle() {
        // A 30×20 red bitmap with a 5-pixel blue strip at the left; the centred 20×20 square
        // starts at column 5, so no blue reaches the result.
        val source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        source.eraseColor(Color.RED)
        for (y in 0 until 20) for (x in 0 until 5) source.setPixel(x, y, Color.BLUE)
        val circle = CircleTransformation().transform(source)
        assertEquals(listOf(20, 20), listOf(circle.width, circle.height))
        // Corners fall outside the circle and are fully transparent; the centre and a point near
        // the left edge keep red, and the source must be recycled.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)))
        assertEquals(0, Color.alpha(circle.getPixel(19, 19)))
        assertEquals(Color.RED, circle.getPixel(10, 10))
        assertEquals(Color.RED, circle.getPixel(1, 10))
        assertTrue(source.isRecycled)
    }

    @Test
    fun categoryWithSoundsSurvivesAParcel() {
        // Writes the category, rewinds to 0 and reads it back; the copy is compared field by field
        // against a fresh farm(), including each sound's four fields.
        val parcel = Parcel.obtain()
        farm().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Category.CREATOR.createFromParcel(parcel)
        val original = farm()
        assertEquals(listOf(original.id, original.title, original.image, original.categoryUrl), listOf(copy.id, copy.title, copy.image, copy.categoryUrl))
        assertEquals(original.sounds.map { listOf(it.id, it.name, it.soundUrl, it.imageUrl) }, copy.sounds.map { listOf(it.id, it.name, it.soundUrl, it.imageUrl) })
    }

    @Test
    fun resourceIdsAreLookedUpByName() {
        assertEquals(R.string.cow, ResourceUtils.getResId("cow", R.string::class.java))
        // An unknown name yields -1 instead of throwing.
        assertEquals(-1, ResourceUtils.getResId("unknown", R.string::class.java))
    }
}
