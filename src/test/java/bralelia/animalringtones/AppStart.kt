package bralelia.animalringtones

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host the way a launcher does (see start.sh, which serves stubs/content
 * and points api.url at it): the manifest's Application, then its launcher activity, with the
 * main looper running. Prints the screen that shows and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails here when the manifest declares no launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup drives create, start and resume, as a real launch would.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // 100 steps of 20 ms give about 2 s of looper time. The real sleep lets background threads
        // post their results in between.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val window = activity.window.decorView
        // Needs a laid-out window, because a width or height of 0 makes createBitmap throw.
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        // Relative to the working directory, and the target directory must already exist.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.simpleName} (${app.javaClass.name}), picture in target/start.png")
    }
}
