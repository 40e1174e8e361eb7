/*
 * Builds the multiplayer lobby as a Compose screen inside the activity, and switches to the game
 * screen as soon as a game is supplied. With no game, it shows one of three states. These are a
 * server-address form while the client is unconfigured, an account form while signed out, and
 * otherwise discoverability, incoming and outgoing challenges and player search. Remote work goes
 * through runRemote or refreshRemote, which share busyState, invitationRefreshInFlight and
 * noticeState. Background callbacks write their results back with runOnUiThread and clear
 * busyState there. Two effects keyed on signedIn do the first refresh after sign-in and then poll
 * on a fixed interval.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Supplies the Activity reference passed to runRemote and refreshRemote, and the runOnUiThread
 * used by every background callback to write Compose state.
 */
class MainActivity : ComponentActivity() {

    // Multiplayer lobby: server setup, sign-in, or (when signed in) discoverability,
    // invitations and player search. A running game replaces the lobby.
    @Composable
    private fun MultiplayerScreen(
        modifier: Modifier,
        client: QuizMultiplayerClient,
        signedIn: Boolean,
        game: RemoteGame?,
        language: QuizLanguage,
        onGameChange: (RemoteGame?) -> Unit,
        onSessionChanged: () -> Unit,
        onRequestInvitationNotifications: () -> Unit,
    ) {
        // Because of this early return, everything remembered below leaves composition while a
        // game runs. When game goes back to null, the fields start fresh and, if still signed in,
        // both effects start again, including the initial refresh.
        if (game != null) {
            MultiplayerGameScreen(modifier, client, game, onGameChange)
            return
        }

        // Remembered so one preferences object survives recomposition; the same instance is handed
        // to every refreshRemote call below.
        val preferences = remember { securePreferences() }
        // Read only at first composition. orEmpty turns a null from getString into "", so the
        // field always holds a non-null string.
        val urlState = remember {
            mutableStateOf(preferences.getString("server_url", "").orEmpty())
        }
        // Seeded once from client.nickname. A later change to the nickname does not reach this
        // field unless the screen re-enters composition.
        val usernameState = remember { mutableStateOf(client.nickname) }
        val searchState = remember { mutableStateOf("") }
        val playersState = remember { mutableStateOf<List<RemotePlayer>>(emptyList()) }
        val pendingState = remember { mutableStateOf<List<PendingChallenge>>(emptyList()) }
        val outgoingState = remember { mutableStateOf<List<RemotePlayer>>(emptyList()) }
        // Seeded from the client's current value so the switch has a position before the fetch in
        // the first effect overwrites it.
        val discoverableState = remember { mutableStateOf(client.isDiscoverable) }
        // Gates almost every control. Each remote callback below clears it on the UI thread, and
        // any success path that left it true would keep those controls disabled.
        val busyState = remember { mutableStateOf(false) }
        // Only passed through to runRemote and refreshRemote; this screen never reads or writes it
        // directly.
        val invitationRefreshInFlight = remember { mutableStateOf(false) }
        // Single feedback line. Null shows nothing, and each new message replaces the previous
        // one.
        val noticeState = remember { mutableStateOf<String?>(null) }

        // Runs at first composition and again whenever signedIn changes. When signed out it
        // returns at once. After sign-in it asks for invitation notifications, refreshes the
        // lists, then fetches the server's discoverability flag.
        LaunchedEffect(signedIn) {
            if (!signedIn) return@LaunchedEffect
            onRequestInvitationNotifications()
            refreshRemote(
                busyState,
                invitationRefreshInFlight,
                noticeState,
                this@MainActivity,
                client,
                onGameChange,
                preferences,
                pendingState,
                outgoingState,
            )
            // The fetched flag replaces the seeded value, and busyState is cleared in the same
            // UI-thread post so both change together.
            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                val discoverable = client.fetchMyDiscoverable()
                runOnUiThread {
                    discoverableState.value = discoverable
                    busyState.value = false
                }
            }
        }

        // Kept apart from the effect above so its endless loop cannot hold up the initial work.
        // The effect is cancelled, ending the loop, when signedIn changes or when this part of the
        // screen leaves composition, for example when a game arrives.
        LaunchedEffect(signedIn) {
            if (!signedIn) return@LaunchedEffect
            while (true) {
                // The delay comes first, so the first poll fires one full interval after sign-in;
                // the effect above has already covered the immediate refresh.
                delay(invitationPollIntervalMs)
                refreshRemote(
                    busyState,
                    invitationRefreshInFlight,
                    noticeState,
                    this@MainActivity,
                    client,
                    onGameChange,
                    preferences,
                    pendingState,
                    outgoingState,
                )
            }
        }

        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                "Mehrspieler",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Black,
                color = Ink,
            )
            Text("Fünf gleiche Fragen · die schnellere richtige Antwort zählt", color = Mist)

            // Three-way choice: no server address gives the URL card; an address without sign-in
            // gives the account card; otherwise the signed-in lobby.
            if (!client.isConfigured) {
                PremiumCard {
                    Text(
                        "SERVER-ADRESSE",
                        fontWeight = FontWeight.Black,
                        color = Forest,
                    )
                    Text(
                        "Hinterlege einmalig deine eigene öffentliche HTTPS-Backend-Adresse. Bereits gespeicherte Anmeldungen werden nur dann gelöscht, wenn du eine andere Adresse bestätigst.",
                        color = Mist,
                    )
                    OutlinedTextField(
                        value = urlState.value,
                        onValueChange = { urlState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("Backend-URL") },
                        placeholder = { Text("https://mein-backend.example") },
                    )
                    // Runs directly in the click handler rather than through runRemote and never
                    // touches busyState. runCatching turns a thrown exception into the notice,
                    // using its message or the fallback text when the message is null.
                    Button(
                        onClick = {
                            runCatching { client.saveServerUrl(urlState.value) }
                                .onSuccess {
                                    // The value returned by saveServerUrl replaces the typed text,
                                    // so the field shows what the client stored rather than what
                                    // was entered.
                                    urlState.value = it
                                    noticeState.value = "Server gespeichert. Du kannst dich jetzt anmelden."
                                }
                                .onFailure { noticeState.value = it.message ?: "Server konnte nicht gespeichert werden." }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Forest),
                    ) {
                        Text("Server verwenden")
                    }
                }
            } else if (!signedIn) {
                PremiumCard {
                    Text(
                        "KOSTENLOS ANMELDEN",
                        fontWeight = FontWeight.Black,
                        color = Forest,
                    )
                    Text(
                        "Wähle einen öffentlichen Nutzernamen. Rangliste und Mehrspieler nutzen dasselbe Konto – ohne E-Mail und ohne Geburtsdatum.",
                        color = Mist,
                    )
                    Button(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // After registration, onSessionChanged notifies the caller. Once
                                // signedIn turns true, both effects keyed on it start.
                                client.createAndRegisterDevice()
                                runOnUiThread {
                                    busyState.value = false
                                    onSessionChanged()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busyState.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Forest),
                    ) {
                        Text("Anonymes Konto in diesem Gerät speichern")
                    }
                    OutlinedTextField(
                        value = usernameState.value,
                        onValueChange = { usernameState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("Öffentlicher Nutzername") },
                    )
                    OutlinedButton(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // Sends the field text exactly as typed, with no trimming here.
                                client.saveUsername(usernameState.value)
                                runOnUiThread {
                                    busyState.value = false
                                    noticeState.value = "Name gespeichert."
                                    onSessionChanged()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busyState.value,
                    ) {
                        Text("Name speichern")
                    }
                }
            } else {
                PremiumCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("@${client.nickname}", color = Ink, fontWeight = FontWeight.Black)
                            Text("Online auffindbar", color = Mist)
                        }
                        // The switch does not flip on tap. It shows the value setDiscoverable
                        // returns, so if true is requested and false comes back, it stays off.
                        Switch(
                            checked = discoverableState.value,
                            enabled = !busyState.value,
                            onCheckedChange = { wantedState ->
                                runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                    val actual = client.setDiscoverable(wantedState)
                                    runOnUiThread {
                                        discoverableState.value = actual
                                        busyState.value = false
                                    }
                                }
                            },
                        )
                    }
                }

                // These two cards appear only when their lists are non-empty. This screen never
                // fills the lists itself; it only hands them to refreshRemote.
                if (pendingState.value.isNotEmpty()) {
                    PremiumCard {
                        Text(
                            "EINGEGANGENE HERAUSFORDERUNGEN",
                            fontWeight = FontWeight.Black,
                            color = Forest,
                        )
                        pendingState.value.forEach { challenge ->
                            Text(
                                "@${challenge.fromNickname} fordert dich heraus",
                                fontWeight = FontWeight.Black,
                                color = Ink,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(
                                    onClick = {
                                        runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                            // Accepting returns the joined game or null. A game
                                            // goes to onGameChange. Once the caller passes it back
                                            // as game, the early return at the top swaps in the
                                            // game screen.
                                            val joinedGame = client.respond(challenge.gameId, true)
                                            runOnUiThread {
                                                busyState.value = false
                                                // Null means the server gave no game for this
                                                // challenge, so the player gets a notice instead.
                                                if (joinedGame == null) {
                                                    noticeState.value =
                                                        "Herausforderung nicht mehr verfügbar."
                                                } else {
                                                    onGameChange(joinedGame)
                                                }
                                            }
                                        }
                                    },
                                    enabled = !busyState.value,
                                    colors = ButtonDefaults.buttonColors(containerColor = Forest),
                                ) {
                                    Text("Annehmen")
                                }
                                OutlinedButton(
                                    onClick = {
                                        runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                            // The result of declining is ignored, and nothing here
                                            // removes the challenge from pendingState; the card
                                            // keeps it until the list is written again.
                                            client.respond(challenge.gameId, false)
                                            runOnUiThread {
                                                busyState.value = false
                                                noticeState.value = "Herausforderung abgelehnt."
                                            }
                                        }
                                    },
                                    enabled = !busyState.value,
                                ) {
                                    Text("Ablehnen")
                                }
                            }
                        }
                    }
                }
                // Lists every player in outgoingState as still awaiting a reply; the entries are
                // display-only, with no actions.
                if (outgoingState.value.isNotEmpty()) {
                    PremiumCard {
                        Text("WARTET AUF ANTWORT", fontWeight = FontWeight.Black, color = Forest)
                        outgoingState.value.forEach { player ->
                            Text(
                                "Herausforderung an @${player.nickname} gesendet",
                                fontWeight = FontWeight.Bold,
                                color = Mist,
                            )
                        }
                    }
                }

                PremiumCard {
                    Text(
                        "FREUND:IN HERAUSFORDERN",
                        fontWeight = FontWeight.Black,
                        color = Forest,
                    )
                    OutlinedTextField(
                        value = searchState.value,
                        onValueChange = { searchState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nutzername suchen") },
                    )
                    // Enabled only for at least two characters while idle. For example, "a" keeps
                    // it disabled, while "an" or even " a" enables it, since the length is not
                    // trimmed.
                    Button(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // Reads the field when the block runs. The result replaces the
                                // previous list wholesale, so an empty result removes all player
                                // buttons.
                                val players = client.searchPlayers(searchState.value)
                                runOnUiThread {
                                    playersState.value = players
                                    busyState.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = searchState.value.length >= 2 && !busyState.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Forest),
                    ) {
                        Text("Nutzer:in finden")
                    }
                    // Each search hit becomes its own invite button. A tap sends a duel in the
                    // screen's current language, while outgoingState is left for a later refresh
                    // to update.
                    playersState.value.forEach { player ->
                        OutlinedButton(
                            onClick = {
                                runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                    client.invite(player, language = language)
                                    runOnUiThread {
                                        busyState.value = false
                                        noticeState.value = "Fünf-Runden-Duell an @${player.nickname} gesendet."
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busyState.value,
                        ) {
                            Text("@${player.nickname}")
                        }
                    }
                }

                // Manual refresh with the same arguments the effects use; disabled while any
                // remote call is marked busy.
                TextButton(
                    onClick = {
                        refreshRemote(
                            busyState,
                            invitationRefreshInFlight,
                            noticeState,
                            this@MainActivity,
                            client,
                            onGameChange,
                            preferences,
                            pendingState,
                            outgoingState,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busyState.value,
                ) {
                    // The label doubles as the busy indicator for the whole lobby, not just for
                    // this button.
                    Text(if (busyState.value) "Lädt…" else "Aktualisieren")
                }
            }

            // The colour is picked by substring. A message containing "fehlgeschlagen" is drawn in
            // ErrorRed, while others such as "Name gespeichert." are drawn in Forest.
            noticeState.value?.let { message ->
                Text(
                    message,
                    color = if (message.contains("fehlgeschlagen")) ErrorRed else Forest,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

}
