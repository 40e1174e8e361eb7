package art.dinkel.einfachewoerter

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Raises one notification for each received challenge that has had none yet; the ids already
 * notified are kept in the preferences, so a later refresh does not repeat them.
 */
object InvitationNotifier {
    private const val CHANNEL_ID = "multiplayer_invitations"
    private const val POSTED_KEY = "notified_invitation_ids"

    fun postNew(activity: MainActivity, prefs: SharedPreferences, incoming: List<RemoteInvitation>) {
        val posted = prefs.getStringSet(POSTED_KEY, emptySet()).orEmpty()
        val fresh = incoming.filter { it.id !in posted }
        if (fresh.isEmpty()) return
        val manager = activity.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Herausforderungen", NotificationManager.IMPORTANCE_DEFAULT))
        fresh.forEach { invitation ->
            val notification = Notification.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Neue Herausforderung")
                .setContentText("@${invitation.senderNickname} fordert dich zu ${invitation.roundCount} Runden heraus.")
                .setAutoCancel(true)
                .build()
            manager.notify(invitation.id.hashCode(), notification)
        }
        prefs.edit().putStringSet(POSTED_KEY, posted + fresh.map { it.id }).apply()
    }
}

/** The lobby's callback that asks for the notification permission where the platform needs it. */
class NotificationPermissionRequest(
    private val activity: MainActivity,
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() = MainActivity.requestInvitationNotifications(activity, launcher)
}
