package bralelia.animalringtones.fcm

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The double-bang throws if the message carries no sender, which ends handling of that
        // message.
        Log.d(TAG, "From: ${remoteMessage.from!!}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // A notification payload without a body logs "null" as its body.
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Not called from any method in this class.
     */
    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Hook for sending the token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
    }

    companion object {
        const val TAG = "MyFirebaseMsgService"
    }
}
