/*
 * Downloads a sound by URL on the thread executor, saves it as an .mp3 under external storage, and
 * reports either the file or an error on the post-execution thread. execute stores the URL, name
 * and callbacks in fields and queues this Runnable, so run reads whatever the latest execute call
 * set; a second call before run starts replaces them. run fetches the sound through the lazily
 * created API client and passes the body to writeResponseBodyToDisk, which skips the copy when a
 * file of that name already exists.
 */
package bralelia.animalringtones.interactors

import android.os.Environment
import android.util.Log

import com.reticode.framework.executors.PostExecutionThread
import com.reticode.framework.executors.ThreadExecutor

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import bralelia.animalringtones.interactors.interfaces.DownloadSoundFileInteractor
import bralelia.animalringtones.net.ApiClientEndpointsService

/**
 * Implementation that downloads a sound file from the server and stores it on external storage.
 */
class DownloadSoundFileInteractorImpl(private val threadExecutor: ThreadExecutor,
                                      private val postExecutionThread: PostExecutionThread
) : DownloadSoundFileInteractor, Runnable {

    /**
     * Written by execute and read on the executor thread by run and writeResponseBodyToDisk.
     */
    var soundUrl = ""
    var soundName = ""
    var callbacks: DownloadSoundFileInteractor.Callbacks? = null

    /**
     * Created on first use, which happens inside run on the executor thread.
     */
    val client: ApiClientEndpointsService by lazy {
        ApiClientEndpointsService.create()
    }

    override fun execute(soundUrl: String, soundName: String, callbacks: DownloadSoundFileInteractor.Callbacks) {
        this.callbacks = callbacks
        this.soundUrl = soundUrl
        this.soundName = soundName
        this.threadExecutor.execute(this)
    }

    override fun run() {
        try {
            // Blocking call, made on the executor thread.
            val response = client.downloadFileByUrl(soundUrl).execute()
            if (response.isSuccessful) {
                if (response.body() != null) {

                    val soundFile = writeResponseBodyToDisk(response.body()!!)

                    // A null file from the disk writer is turned into an exception, so the catch
                    // below reports onError.
                    soundFile?.let {
                        postExecutionThread.post {
                            callbacks!!.onComplete(it)
                        }
                    } ?: throw Exception("${response.errorBody()}")
                }
            } else {
                throw Exception("${response.errorBody()}")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception caught here, whether from the network, the HTTP status or the disk,
            // ends in onError on the post-execution thread.
            postExecutionThread.post {
                callbacks!!.onError()
            }
        }
    }

    private fun writeResponseBodyToDisk(body: ResponseBody): File? {
        try {
            val externalStorageDir = Environment.getExternalStorageDirectory()
            val myDir = File(externalStorageDir, "/Bralelia/AnimalRingtones/Audio/")
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            // The path is rebuilt as a string from the same external root, so soundName "cat"
            // gives <root>/Bralelia/AnimalRingtones/Audio/cat.mp3.
            val downloadsPath = Environment.getExternalStorageDirectory().absolutePath + "/Bralelia/AnimalRingtones/Audio/"
            val soundFile = File(downloadsPath + soundName + ".mp3")

            // An existing file is reused without downloading; a write that stopped partway
            // leaves no file behind.
            if (!soundFile.exists()) {

                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null

                try {
                    val buffer = ByteArray(4096)

                    // contentLength can be -1 when the size is unknown; it is used only in the
                    // progress log.
                    val fileSize = body.contentLength()
                    var fileSizeDownloaded: Long = 0

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(soundFile)

                    // Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte
                    // body takes reads of 4096, 4096 and 1808 bytes before the final -1.
                    while (true) {
                        val read = inputStream.read(buffer)

                        if (read == -1) {
                            break
                        }

                        outputStream.write(buffer, 0, read)

                        fileSizeDownloaded += read.toLong()

                        Log.d("DownloadSoundFileInt", "file download: $fileSizeDownloaded of $fileSize")
                    }

                    outputStream.flush()

                    return soundFile
                } catch (e: IOException) {
                    // An IO failure mid-copy deletes the partly written file and returns null, so
                    // the next request downloads it again.
                    soundFile.delete()
                    return null
                } finally {
                    // Both streams are closed whether the copy finished or failed.
                    if (inputStream != null) {
                        inputStream.close()
                    }

                    if (outputStream != null) {
                        outputStream.close()
                    }
                }
            } else {
                return soundFile
            }
        } catch (e: IOException) {
            // Catches IOExceptions that escape the inner block, such as those thrown while closing
            // the streams; null makes run report onError.
            return null
        }

    }
}
