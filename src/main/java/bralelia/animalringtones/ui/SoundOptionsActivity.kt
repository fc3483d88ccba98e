/*
 * Lets the user preview a sound streamed from its URL, download it, and make it the default
 * ringtone, notification or alarm sound, or one contact's ringtone. Each "set" button first
 * records the chosen target in selectedOption and then goes through checkWritePermissions, which
 * may detour through the storage permission dialog. After that, presenter.getSoundFile runs and
 * the download result comes back through setSound. setSound reads selectedOption to choose between
 * setSoundAs and a contact-picker round trip. That round trip passes through onActivityResult and
 * a WRITE_CONTACTS request before setContactRingtone uses the soundFile and contactData fields
 * stored along the way.
 */
package bralelia.animalringtones.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.reticode.framework.ads.AdsHelper
import com.reticode.framework.executors.JobExecutor
import com.reticode.framework.executors.UIThread
import com.reticode.framework.ui.BannerActivity
import com.reticode.framework.utils.SnackbarHelper
import com.squareup.picasso.Picasso

import java.io.File

import bralelia.animalringtones.Constants
import bralelia.animalringtones.R
import bralelia.animalringtones.interactors.DownloadSoundFileInteractorImpl
import bralelia.animalringtones.interactors.interfaces.DownloadSoundFileInteractor
import bralelia.animalringtones.models.Sound
import bralelia.animalringtones.ui.presenters.SoundOptionsPresenter
import bralelia.animalringtones.ui.views.SoundOptionsView
import bralelia.animalringtones.utils.ResourceUtils

/**
 * Activity class for sound options
 */

class SoundOptionsActivity : BannerActivity(), SoundOptionsView {

    /**
     * One player serves the whole screen: prepareSoundPlayer resets it before each new source,
     * playMp3 reuses it, and onDestroy releases it, after which it must not be touched.
     */
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * -1 means no button has been pressed yet; setSound has no branch for it, so a download result
     * arriving in that state does nothing.
     */
    private var selectedOption: Int = -1
    /**
     * Set in setSound and read in setContactRingtone, carrying the downloaded file across the
     * contact picker and the contacts permission dialog.
     */
    private var soundFile: File? = null
    /**
     * The contact URI returned by the picker; setContactRingtone needs it together with soundFile.
     */
    private var contactData: Uri? = null

    /**
     * Sound received by intent parameters
     */
    protected lateinit var sound: Sound

    /**
     * Sound options presenter
     */
    private lateinit var presenter: SoundOptionsPresenter

    /**
     * Returns banner id units
     */
    override fun getBannerUnitId(): Array<String> = AdsHelper.getAdUnitId(this, Constants.SOUND_OPTIONS_BANNER_ID, false)

    /**
     * Sets child directed banner flag
     */
    override fun getChildDirectedBanner(): Boolean = AdsHelper.isChildDirected(this)

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent must carry a Sound under SOUND_KEY, as getCallingIntent provides, because
        // every later method reads this lateinit property.
        sound = intent.getParcelableExtra(SOUND_KEY)

        // Downloads run on the job executor and their results are posted back on the UI thread, so
        // setSound and showError can touch views directly.
        val threadExecutor = JobExecutor.getInstance()
        val postExecutionThread = UIThread.getInstance()
        val interactor: DownloadSoundFileInteractor = DownloadSoundFileInteractorImpl(threadExecutor, postExecutionThread)
        presenter = SoundOptionsPresenter(interactor)
        // attachView gives the presenter this activity as its SoundOptionsView, so it can call
        // initUi, setSound, showError and the loading methods.
        presenter.attachView(this)

        // From API 23, changing system sounds needs the special write-settings grant, which only
        // the system settings screen can give. The dialog cannot be dismissed, so the user either
        // opens that screen or leaves this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWriteSettings()) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.settings_permission_needed)
                setMessage(R.string.settings_permission_needed_explanation)
                setCancelable(false)
                setPositiveButton(R.string.grant_permission) { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // A "package:" URI opens the write-settings page for this app only.
                    intent.data = Uri.parse("package:" + packageName)
                    // This activity stays open behind the settings screen. If the user comes back
                    // without granting, canWriteSettings fails in setSoundAs and nothing is set,
                    // without any message.
                    startActivity(intent)
                }
                setNegativeButton(R.string.cancel) { _, _ ->
                    finish()
                }
                val dialog = create()
                dialog.show()
            }
        }

        // Play only works once prepareSoundPlayer has started loading the source, which happens in
        // initUi.
        findViewById<FrameLayout>(R.id.playBt).setOnClickListener { playMp3() }
        // The target is stored before the permission check because the download finishes
        // asynchronously, and setSound uses this value to decide what to do with the file.
        findViewById<Button>(R.id.setAsRingtoneBt).setOnClickListener { selectedOption = SET_RINGTONE; checkWritePermissions() }
        findViewById<Button>(R.id.setAsNotificationBt).setOnClickListener { selectedOption = SET_NOTIFICATION_SOUND; checkWritePermissions() }
        findViewById<Button>(R.id.setAsAlarmBt).setOnClickListener { selectedOption = SET_ALARM_SOUND; checkWritePermissions() }
        findViewById<Button>(R.id.setAsContactRingtoneBt).setOnClickListener { selectedOption = SET_CONTACT_RINGTONE; checkWritePermissions() }

    }

    /**
     * Prepares media player with the mp3 source
     */
    private fun prepareSoundPlayer() {
        try {
            // reset returns the player to the idle state, which setDataSource requires if a source
            // was already set before.
            mediaPlayer.reset()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                mediaPlayer.setAudioAttributes(audioAttributes)
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            mediaPlayer.setOnCompletionListener {  }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ -> SnackbarHelper.showErrorMessage(this, R.string.error); true }
            mediaPlayer.setDataSource(sound.soundUrl)
            // prepareAsync buffers a network source without blocking the UI thread. A failure
            // here, or later in the error listener, is shown as a generic error.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            SnackbarHelper.showErrorMessage(this, R.string.error)
            e.printStackTrace()
        }
    }

    /**
     * Plays designated mp3 from beginning
     */
    protected fun playMp3() {
        try {
            // Failures here are only printed to the log, unlike prepareSoundPlayer, which also
            // shows an error snackbar.
            restartPlayer()
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts media player to 0 seconds
     */
    protected fun restartPlayer() {
        // Only a playing sound is paused and rewound, so the following start always plays from the
        // beginning. A player that has already completed restarts from the beginning on start
        // anyway.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            mediaPlayer.seekTo(0)
        }
    }

    /**
     * Shows error message
     */
    override fun showError(errorResourceId: Int) {
        SnackbarHelper.showErrorMessage(this, errorResourceId)
    }

    /**
     * Returns view context
     */
    override fun getViewContext(): Context {
        return this
    }

    /**
     * Inits UI: title, sound player and sound image
     */
    override fun initUi() {
        // The sound name must match the name of a string resource; ResourceUtils turns that name
        // into the resource id for the title.
        setTitle(ResourceUtils.getResId(sound.name, R.string::class.java))
        prepareSoundPlayer()
        Picasso.with(this)
                .load(sound.imageUrl)
                .into(findViewById<ImageView>(R.id.soundImageView))
    }

    /**
     * Checks write permissions. If they are not granted, they are asked to.
     */
    private fun checkWritePermissions() {
        // If storage permission is missing, the download is postponed. It resumes in
        // onRequestPermissionsResult under request code 1, with selectedOption already set.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
        } else {
            presenter.getSoundFile(sound)
        }
    }

    /**
     * Called when permission has been granted or rejected
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                // grantResults is empty when the request was interrupted. Only index 0 is checked
                // because exactly one permission is requested with this code.
                if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getSoundFile(sound)
                } else {
                    Toast.makeText(this, R.string.sound_download_error, Toast.LENGTH_SHORT).show()
                }
            }
            MY_PERMISSIONS_REQUEST_WRITE_CONTACTS -> {
                if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This branch is reached only after a contact was picked in onActivityResult,
                    // so contactData is normally set here.
                    setContactRingtone()
                } else {
                    SnackbarHelper.showErrorMessage(this, R.string.write_contacts_permission_error)
                }
            }
            else -> {
                // Request codes this screen does not own are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }

    }

    /**
     * Sets designated sound
     */
    private fun setSoundAs(f: File, isRingtone: Boolean, isNotificationSound: Boolean, isAlarmSound: Boolean) {
        // Without the write-settings grant, this method returns without setting anything and
        // without telling the user.
        if (canWriteSettings()) {
            try {
                val values = ContentValues()
                // The DATA column ties the new media row to the downloaded file's path; the same
                // path is used to delete any older row below.
                values.put(MediaStore.MediaColumns.DATA, f.absolutePath)
                values.put(MediaStore.MediaColumns.TITLE, sound.name)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
                values.put(MediaStore.MediaColumns.SIZE, f.length())
                values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name))
                values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotificationSound)
                values.put(MediaStore.Audio.Media.IS_ALARM, isAlarmSound)
                values.put(MediaStore.Audio.Media.IS_MUSIC, false)

                // The media table is chosen from the file path, as either the internal or the
                // external audio content URI.
                val uri = MediaStore.Audio.Media.getContentUriForPath(f.absolutePath)
                // Removing any row with the same path first means that setting the same file again
                // replaces its entry instead of adding a second one.
                contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf(f.absolutePath))
                // insert may return null when the row is rejected; that throws here and the catch
                // shows the error instead of setting a null default.
                val newUri = contentResolver.insert(uri, values)!!
                // Only the first true flag is acted on. Each setSound branch passes exactly one
                // true flag, e.g. (true, false, false) for a ringtone.
                if (isRingtone) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_RINGTONE,
                            newUri
                    )
                    // The same URI is also written directly to the matching Settings.System key
                    // after RingtoneManager has set it.
                    Settings.System.putString(contentResolver, Settings.System.RINGTONE,
                            newUri.toString())
                } else if (isNotificationSound) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_NOTIFICATION,
                            newUri
                    )
                    Settings.System.putString(contentResolver, Settings.System.NOTIFICATION_SOUND,
                            newUri.toString())
                } else if (isAlarmSound) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_ALARM,
                            newUri
                    )
                    Settings.System.putString(contentResolver, Settings.System.ALARM_ALERT,
                            newUri.toString())
                }
                // The success message and rate dialog appear only when insert and the settings
                // writes did not throw.
                SnackbarHelper.showConfirmMessage(this, R.string.sound_set_ok)
                showRateDialogIfNeeded()
            } catch (e: Exception) {
                e.printStackTrace()
                SnackbarHelper.showErrorMessage(this, R.string.error)
            }

        }
    }

    /**
     * Releases the sound player
     */
    override fun onDestroy() {
        // Releasing frees the player's native resources before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * No loading indicator on this screen
     */
    override fun hideLoading() {

    }

    /**
     * No loading indicator on this screen
     */
    override fun showLoading() {

    }

    /**
     * Returns screen name
     */
    override fun getScreenName(): String {
        return "SoundOptionsScreen"
    }

    /**
     * Returns if toolbar has back button
     */
    override fun hasBackToolbarButton(): Boolean = true

    /**
     * Callback after the sound file has been downloaded
     */
    override fun setSound(soundFile: File) {

        // Any value without a branch, such as the initial -1, leaves the downloaded file unused.
        when (selectedOption) {
            SET_RINGTONE -> setSoundAs(soundFile, true, false, false)
            SET_NOTIFICATION_SOUND -> setSoundAs(soundFile, false, true, false)
            SET_ALARM_SOUND -> setSoundAs(soundFile, false, false, true)
            SET_CONTACT_RINGTONE -> {
                // The file is kept because it is needed only after two more asynchronous steps:
                // the contact picker result and the contacts permission result.
                this.soundFile = soundFile
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = ContactsContract.Contacts.CONTENT_TYPE
                // The picker's answer arrives in onActivityResult under
                // CONTACT_CHOOSER_ACTIVITY_CODE.
                startActivityForResult(intent, CONTACT_CHOOSER_ACTIVITY_CODE)
            }
        }
    }

    /**
     * Returns android layout id
     */
    override fun getActivityLayoutResourceId(): Int {
        return R.layout.activity_sound_options
    }

    /**
     * Returns if write settings has been granted
     */
    private fun canWriteSettings(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(this)
        } else true
    }

    /**
     * Called when returning from activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored; only RESULT_OK with a non-null
        // contact URI goes on.
        if (requestCode == CONTACT_CHOOSER_ACTIVITY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                contactData = data?.data
                contactData?.let {
                    // The permission is requested on every pick, even if it is already granted.
                    // The answer goes to onRequestPermissionsResult, which calls
                    // setContactRingtone when it is granted.
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_CONTACTS), MY_PERMISSIONS_REQUEST_WRITE_CONTACTS)
                }

            }
        }
    }

    /**
     * After contact permission granted, set ringtone for selected contact
     */
    private fun setContactRingtone() {

        // Both the file and the contact URI must be present; if either is null, the method returns
        // without any message.
        soundFile?.let {
            contactData?.let { cdata ->
                var cursor: Cursor? = null
                try {
                    //Getting raw contact ID
                    val rawContactId = cdata.lastPathSegment

                    // getting contact ID
                    val projection = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)
                    // The projection is queried against the picked contact URI itself, so the
                    // cursor should hold that one contact's row.
                    cursor = contentResolver.query(cdata, projection, null, null, null)
                    // The result of moveToFirst is not checked. For an empty cursor the following
                    // getString throws, the catch block shows error_ringtone and finally closes it.
                    cursor?.moveToFirst()

                    // The _ID read here becomes the last path segment of the URI used by the
                    // update. The display name on the next line is read but not used.
                    val contactId = cursor?.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                    cursor?.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))

                    //Updating the contacts table
                    val updateUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)

                    //Creating the ContentValues object
                    val values = ContentValues()
                    // RAW_CONTACT_ID is filled with the last path segment of the picked URI, taken
                    // from cdata above.
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
                    // The custom ringtone is stored as the downloaded file's absolute path string.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, it.absolutePath)
                    // The number of rows updated is not checked, so the success message is shown
                    // even when no row matched.
                    contentResolver.update(updateUri, values, null, null)
                    SnackbarHelper.showConfirmMessage(this, R.string.contact_ringtone_set_sucessfully)
                    showRateDialogIfNeeded()
                } catch (e: Exception) {
                    e.printStackTrace()
                    SnackbarHelper.showErrorMessage(this, R.string.error_ringtone)
                } finally {
                    // Closing in finally releases the cursor on both the success path and the
                    // error path.
                    cursor?.close()
                }

            }
        }

    }

    companion object {

        const val SOUND_KEY = "sound_key"
        /**
         * Permission request codes, kept distinct from each other and from
         * CONTACT_CHOOSER_ACTIVITY_CODE, which routes results to the matching branch of
         * onRequestPermissionsResult or onActivityResult.
         */
        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1
        const val MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 2
        const val CONTACT_CHOOSER_ACTIVITY_CODE = 7729

        /**
         * Values for selectedOption; each maps to one branch of setSound.
         */
        const val SET_RINGTONE = 0
        const val SET_NOTIFICATION_SOUND = 1
        const val SET_ALARM_SOUND = 2
        const val SET_CONTACT_RINGTONE = 3

        /**
         * Returns intent to call class and sends data through extras
         */
        fun getCallingIntent(context: Context, sound: Sound): Intent {
            // The Sound is put under SOUND_KEY, which is the key onCreate reads it back from with
            // getParcelableExtra.
            val intent = Intent(context, SoundOptionsActivity::class.java)
            intent.putExtra(SOUND_KEY, sound)
            return intent
        }
    }
}
