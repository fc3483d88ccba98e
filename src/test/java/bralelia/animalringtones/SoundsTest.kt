/*
 * Robolectric tests of the sounds list and sound options screens. They cover playback, the
 * every-Nth interstitial and the write-settings dialog. They also cover setting a sound as
 * ringtone, notification, alarm or contact ringtone, plus download failures and refused
 * permissions. Playback is driven by ShadowMediaPlayer media info registered per URL and by
 * advancing the main looper, with the private mediaPlayer field read by reflection. Downloads come
 * from ContentServer and land in cowFile under external storage, while content resolver shadows
 * record inserts, deletes and updates.
 */
package bralelia.animalringtones

import android.Manifest.permission.WRITE_CONTACTS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import bralelia.animalringtones.models.Sound
import bralelia.animalringtones.ui.SoundOptionsActivity
import bralelia.animalringtones.ui.SoundsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoundsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val cow = farm().sounds[0]
    /**
     * Where the options screen stores the cow sound; tests check its size, its contents and its
     * absence.
     */
    private val cowFile get() = File(Environment.getExternalStorageDirectory(), "Bralelia/AnimalRingtones/Audio/cow.mp3")

    /** The sound takes 100 ms to prepare, as over a network. */
    private fun playable(sound: Sound) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.soundUrl), MediaInfo(1000, 100))

    /**
     * Asserts preparation was started asynchronously, then advances the looper by the 100 ms that
     * playable registered, which completes it.
     */
    private fun prepared(activity: Activity) {
        assertEquals(State.PREPARING, shadowOf(player(activity)).state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Reflection on the activity's own class, so it serves both screens, each of which declares a
     * mediaPlayer field.
     */
    private fun player(activity: Activity) =
        activity.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer

    private fun soundsList() =
        Robolectric.buildActivity(SoundsListActivity::class.java, SoundsListActivity.getCallingIntent(app, farm())).setup()

    private fun optionsController() =
        Robolectric.buildActivity(SoundOptionsActivity::class.java, SoundOptionsActivity.getCallingIntent(app, cow)).setup()

    private fun options() = optionsController().get()

    private fun SoundsListActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.soundsRV).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Grants storage unless told not to, then clicks the set-as button; returning this lets calls
     * chain into waitForSnackbar.
     */
    private fun SoundOptionsActivity.setAs(button: Int, storageGranted: Boolean = true): SoundOptionsActivity {
        if (storageGranted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        findViewById<View>(button).performClick()
        return this
    }

    private fun waitForSnackbar(activity: Activity, text: Int) = waitUntil { snackbarText(activity) == activity.getString(text) }

    @Test
    fun rowPlayButtonPlaysTheSoundOrShowsTheError() {
        playable(cow)
        val controller = soundsList()
        val list = controller.get()
        // Only sound 0 is registered as playable, so pressing play on sound 1 must end in the
        // error snackbar.
        list.row(0).findViewById<View>(R.id.playBt).performClick()
        prepared(list)
        assertTrue(player(list).isPlaying)
        assertEquals(DataSource.toDataSource(cow.soundUrl), shadowOf(player(list)).dataSource)
        list.row(1).findViewById<View>(R.id.playBt).performClick()
        assertEquals(list.getString(R.string.error), snackbarText(list))
        // Destroying the screen must release the player, leaving it in END.
        controller.destroy()
        assertEquals(State.END, shadowOf(player(list)).state)
    }

    @Test
    @Config(shadows = [ShadowLoadedInterstitial::class])
    fun everyNthChoiceShowsTheInterstitialBeforeTheOptions() {
        // With interval 3 the interstitial shows on the 1st and 4th choice (counts 1, 1, 1, 2);
        // every choice still starts the options screen with the cow.
        saveAds(Constants.SHOW_SOUND_DETAIL_INTERSTITIAL to "true", Constants.SOUND_DETAIL_INTERSTITIAL_ID to "unit",
            Constants.SHOW_SOUND_DETAIL_INTERSTITIAL_CONST to "3")
        // The counter lives on the shadow class, so it is reset before counting.
        ShadowLoadedInterstitial.shown = 0
        val list = soundsList().get()
        val shown = (1..4).map {
            list.row(0).findViewById<View>(R.id.soundLayout).performClick()
            val next = shadowOf(list).nextStartedActivity
            assertEquals(cow.name, next.getParcelableExtra<Sound>(SoundOptionsActivity.SOUND_KEY)!!.name)
            ShadowLoadedInterstitial.shown
        }
        assertEquals(listOf(1, 1, 1, 2), shown)
    }

    @Test
    fun optionsPlayAndRestartTheSound() {
        playable(cow)
        val controller = optionsController()
        val options = controller.get()
        assertEquals("Cow", options.title)
        // The options screen prepares its sound on opening; play then starts it, and a second
        // press at 500 ms restarts from 0 instead of pausing.
        prepared(options)
        val playBt = options.findViewById<View>(R.id.playBt)
        playBt.performClick()
        assertTrue(player(options).isPlaying)
        player(options).seekTo(500)
        playBt.performClick()
        assertTrue(player(options).isPlaying)
        assertEquals(0, player(options).currentPosition)
        controller.destroy()
        assertEquals(State.END, shadowOf(player(options)).state)
    }

    @Test
    fun withoutWriteSettingsTheDialogOpensSettingsOrCloses() {
        // Denying the write-settings app op makes the options screen show its dialog at once.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // A fresh screen for each button: positive must open this package's manage-write-settings
        // page, negative finishes the screen without starting anything.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val options = options()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            // idle runs the button's click handler, posted to the main looper, before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(options).nextStartedActivity
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.action)
                assertEquals("package:" + app.packageName, next.dataString)
            } else {
                assertNull(next)
                assertTrue(options.isFinishing)
            }
        }
    }

    @Test
    fun setAsRingtoneDownloadsStoresAndMakesItTheDefault() {
        ContentServer.serve()
        // Setting the ringtone downloads the served mp3 to cowFile and inserts one row whose _data
        // is that path. It also records one delete at the same uri and stores the inserted uri
        // with id 1 appended as the default ringtone.
        val options = options().setAs(R.id.setAsRingtoneBt)
        waitForSnackbar(options, R.string.sound_set_ok)
        assertEquals(File("stubs/content/apps/animalringtones/farm/cow.mp3").length(), cowFile.length())
        val inserted = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(cowFile.absolutePath, inserted.contentValues.getAsString("_data"))
        assertEquals(shadowOf(app.contentResolver).deleteStatements.single().uri, inserted.uri)
        assertEquals(ContentUris.withAppendedId(inserted.uri, 1).toString(), Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        // Success also leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun eachKindBecomesItsOwnDefault() {
        ContentServer.serve()
        val keys = listOf(Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT)
        for ((button, key) in listOf(R.id.setAsNotificationBt to Settings.System.NOTIFICATION_SOUND, R.id.setAsAlarmBt to Settings.System.ALARM_ALERT)) {
            // All three defaults are cleared before each run, so the check sees only what this
            // button set: notification and alarm each fill just their own key.
            keys.forEach { Settings.System.putString(app.contentResolver, it, null) }
            waitForSnackbar(options().setAs(button), R.string.sound_set_ok)
            assertEquals(keys.map { it == key }, keys.map { Settings.System.getString(app.contentResolver, it) != null })
        }
    }

    @Test
    fun existingSoundFileIsReusedWithoutDownload() {
        ContentServer.serve()
        // A file already at cowFile is used as is; its text stays kept, so no download overwrote
        // it.
        cowFile.parentFile!!.mkdirs()
        cowFile.writeText("kept")
        waitForSnackbar(options().setAs(R.id.setAsAlarmBt), R.string.sound_set_ok)
        assertEquals("kept", cowFile.readText())
    }

    @Test
    fun failedDownloadShowsTheErrorAndKeepsNoFile() {
        playable(cow)
        val mp3 = "/apps/animalringtones/farm/cow.mp3"
        // A 500 response and a connection cut midway through the mp3 must each show the error and
        // leave no partial file.
        for (cutMidway in listOf(false, true)) {
            if (cutMidway) ContentServer.serve(cut = mp3) else ContentServer.serve(mp3 to 500)
            waitForSnackbar(options().setAs(R.id.setAsRingtoneBt), R.string.error)
            assertFalse(cowFile.exists())
        }
    }

    @Test
    fun setAsContactRingtonePicksTheContactAndSetsIt() {
        ContentServer.serve()
        val options = options().setAs(R.id.setAsContactRingtoneBt)
        // The picker starts asynchronously, so the test waits for it before reading it.
        waitUntil { shadowOf(options).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(options).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")
        // A stub cursor answers the lookup of the picked contact with 7 for any column.
        shadowOf(app.contentResolver).setCursor(contact, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndexOrThrow(columnName: String) = 0
            override fun getString(columnIndex: Int) = "7"
            override fun close() {}
        })
        // Returning the pick makes the screen request WRITE_CONTACTS; granting it sets the
        // contact's custom ringtone to the cow file path and shows the success snackbar.
        shadowOf(options).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        assertEquals(WRITE_CONTACTS, shadowOf(options).lastRequestedPermission.requestedPermissions.single())
        options.onRequestPermissionsResult(SoundOptionsActivity.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS, arrayOf(WRITE_CONTACTS), intArrayOf(PERMISSION_GRANTED))
        val update = shadowOf(app.contentResolver).updateStatements.single()
        assertEquals(contact, update.uri)
        assertEquals(cowFile.absolutePath, update.contentValues.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE))
        assertEquals(options.getString(R.string.contact_ringtone_set_sucessfully), snackbarText(options))
    }

    @Test
    fun refusedPermissionsShowTheirMessages() {
        // Without storage granted the button requests it instead; denial shows a toast, while a
        // denied contacts permission shows a snackbar.
        val options = options().setAs(R.id.setAsRingtoneBt, storageGranted = false)
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(options).lastRequestedPermission.requestedPermissions.single())
        options.onRequestPermissionsResult(SoundOptionsActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertEquals(options.getString(R.string.sound_download_error), ShadowToast.getTextOfLatestToast())
        options.onRequestPermissionsResult(SoundOptionsActivity.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS, arrayOf(WRITE_CONTACTS), intArrayOf(PERMISSION_DENIED))
        assertEquals(options.getString(R.string.write_contacts_permission_error), snackbarText(options))
    }
}
