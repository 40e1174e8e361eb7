/*
 * Coordinates the multiplayer screen's network actions through Compose MutableState objects that
 * callers own and pass into every call, so the companion keeps no state of its own. remote and
 * refresh both check the busy and refreshInFlight flags, set them, run network work on a plain
 * Thread and use activity.runOnUiThread to write results and clear flags. refresh collects
 * incoming invitations, sent invitations and an optional active game, then hands them to
 * applyRefreshResult.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

// Multiplayer screen: state accessors plus the remote and refresh actions, which run network
// work on a background thread and post their results back to the UI thread.
class MainActivity : ComponentActivity() {

    /**
     * Each accessor only reads or writes the value of the state passed in; the private ones are
     * not visible outside MainActivity.
     */
    companion object {
        fun getServerUrl(serverUrl: MutableState<String>): String = serverUrl.value
        fun setServerUrl(serverUrl: MutableState<String>, value: String) { serverUrl.value = value }
        fun getNickname(nickname: MutableState<String>): String = nickname.value
        fun setNickname(nickname: MutableState<String>, value: String) { nickname.value = value }
        private fun getSearch(search: MutableState<String>): String = search.value
        private fun setSearch(search: MutableState<String>, value: String) { search.value = value }
        private fun getPlayers(players: MutableState<List<RemotePlayer>>): List<RemotePlayer> = players.value
        private fun setPlayers(players: MutableState<List<RemotePlayer>>, value: List<RemotePlayer>) { players.value = value }
        fun getInvitations(invitations: MutableState<List<RemoteInvitation>>): List<RemoteInvitation> = invitations.value
        private fun setInvitations(invitations: MutableState<List<RemoteInvitation>>, value: List<RemoteInvitation>) { invitations.value = value }
        fun getOutgoing(outgoing: MutableState<List<RemoteOutgoingInvitation>>): List<RemoteOutgoingInvitation> = outgoing.value
        private fun setOutgoing(outgoing: MutableState<List<RemoteOutgoingInvitation>>, value: List<RemoteOutgoingInvitation>) { outgoing.value = value }
        private fun getDiscoverable(discoverable: MutableState<Boolean>): Boolean = discoverable.value
        fun setDiscoverable(discoverable: MutableState<Boolean>, value: Boolean) { discoverable.value = value }
        fun getBusy(busy: MutableState<Boolean>): Boolean = busy.value
        fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
        private fun getRefreshInFlight(refreshInFlight: MutableState<Boolean>): Boolean = refreshInFlight.value
        private fun setRefreshInFlight(refreshInFlight: MutableState<Boolean>, value: Boolean) { refreshInFlight.value = value }
        private fun getNotice(notice: MutableState<String?>): String? = notice.value
        fun setNotice(notice: MutableState<String?>, value: String?) { notice.value = value }

        fun remote(
            busy: MutableState<Boolean>,
            refreshInFlight: MutableState<Boolean>,
            notice: MutableState<String?>,
            activity: MainActivity,
            block: () -> Unit,
        ) {
            // If either flag is set, the call is dropped with no notice, so remote never overlaps
            // a running refresh or another remote.
            if (getBusy(busy) || getRefreshInFlight(refreshInFlight)) return
            // busy is cleared here only when block throws; after a successful block it stays true
            // until other code calls setBusy(busy, false).
            setBusy(busy, true)
            setNotice(notice, null)
            Thread {
                // Any exception from block lands here; its message, or the fallback text when the
                // message is null, becomes the notice.
                runCatching(block).onFailure { error ->
                    activity.runOnUiThread {
                        setNotice(notice, error.message ?: "Verbindung fehlgeschlagen")
                        setBusy(busy, false)
                    }
                }
            }.start()
        }

        fun refresh(
            busy: MutableState<Boolean>,
            refreshInFlight: MutableState<Boolean>,
            notice: MutableState<String?>,
            activity: MainActivity,
            client: QuizMultiplayerClient,
            onGameChange: (RemoteGame) -> Unit,
            prefs: SharedPreferences,
            invitations: MutableState<List<RemoteInvitation>>,
            outgoing: MutableState<List<RemoteOutgoingInvitation>>,
            silent: Boolean = false,
        ) {
            if (getBusy(busy) || getRefreshInFlight(refreshInFlight)) return
            // refreshInFlight is set even for silent refreshes, so a background poll still blocks
            // remote and other refreshes; busy and notice change only when silent is false.
            setRefreshInFlight(refreshInFlight, true)
            if (!silent) {
                setBusy(busy, true)
                setNotice(notice, null)
            }
            Thread {
                runCatching {
                    val incoming = client.invitations()
                    // This is the highest required catalog version among incoming invitations, or
                    // 0 for an empty list. Example: versions 3 and 5 with local version 4 give 5 >
                    // 4, so downloadCatalog runs and invitations are fetched again; with local
                    // version 5 the first list is kept.
                    val requiredVersion = incoming.maxOfOrNull { it.requiredCatalogVersion } ?: 0
                    val nextIncoming = if (requiredVersion > client.localCatalogVersion()) {
                        client.downloadCatalog()
                        client.invitations()
                    } else {
                        incoming
                    }
                    val sent = client.outgoingInvitations()
                    // Only the first sent invitation with status ACCEPTED and a non-null gameId is
                    // passed to client.game, and no match leaves active null. A throw from any
                    // client call sends the whole refresh to onFailure with no partial state
                    // update.
                    val active = sent.firstOrNull { it.status == "ACCEPTED" && it.gameId != null }
                        ?.gameId
                        ?.let(client::game)
                    Triple(nextIncoming, sent, active)
                }.onSuccess { (nextIncoming, nextOutgoing, active) ->
                    activity.runOnUiThread {
                        applyRefreshResult(
                            nextIncoming,
                            nextOutgoing,
                            active,
                            onGameChange,
                            activity,
                            prefs,
                            silent,
                            invitations,
                            outgoing,
                            notice,
                            refreshInFlight,
                            busy,
                        )
                    }
                }.onFailure { error ->
                    activity.runOnUiThread {
                        // The flag is cleared on failure even for a silent refresh, so the next
                        // refresh can start; a silent failure shows no notice.
                        setRefreshInFlight(refreshInFlight, false)
                        if (!silent) {
                            setNotice(notice, error.message ?: "Verbindung fehlgeschlagen")
                            setBusy(busy, false)
                        }
                    }
                }
            }.start()
        }

        private fun applyRefreshResult(
            incoming: List<RemoteInvitation>,
            outgoing: List<RemoteOutgoingInvitation>,
            active: RemoteGame?,
            onGameChange: (RemoteGame) -> Unit,
            activity: MainActivity,
            prefs: SharedPreferences,
            silent: Boolean,
            invitations: MutableState<List<RemoteInvitation>>,
            outgoingState: MutableState<List<RemoteOutgoingInvitation>>,
            notice: MutableState<String?>,
            refreshInFlight: MutableState<Boolean>,
            busy: MutableState<Boolean>,
        ) {
            // Runs on the UI thread. Both lists are replaced as a whole, and onGameChange runs
            // only when an accepted game was found.
            setInvitations(invitations, incoming)
            setOutgoing(outgoingState, outgoing)
            active?.let(onGameChange)
            InvitationNotifier.postNew(activity, prefs, incoming)
            if (!silent) setNotice(notice, if (active != null) "Dein Duell ist bereit." else "Duelle sind aktuell.")
            // The flags are cleared last, after the lists, the game callback and the notifier
            // call, whether or not the refresh was silent.
            setRefreshInFlight(refreshInFlight, false)
            if (!silent) setBusy(busy, false)
        }
    }
}
