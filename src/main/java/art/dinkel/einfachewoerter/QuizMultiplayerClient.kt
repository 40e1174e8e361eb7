/*
 * Talks to a quiz server over HTTP and JSON, and keeps its session state in the given
 * SharedPreferences. Creating or restoring a profile stores the returned token, player id,
 * nickname, catalog version and discoverability. Every later call reads these values back through
 * computed properties, so changes to the preferences take effect at once. All traffic goes through
 * request for object replies or jsonArray for array replies. Both check for an http or https base
 * address before connecting and block the calling thread until the server answers or a timeout
 * hits. Session data can be cleared while the device id stays, so the same profile can be restored
 * later.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the multiplayer quiz server.
 * A random UUID stored on the device identifies the phone.
 */
class QuizMultiplayerClient(private val preferences: SharedPreferences) {
    /**
     * Recomputed on every read. A missing or blank stored address, such as "   ", falls back to
     * OFFICIAL_SERVER.
     */
    private val baseUrl: String get() = preferences.getString("server_url", OFFICIAL_SERVER).orEmpty().ifBlank { OFFICIAL_SERVER }.trim().trimEnd(*charArrayOf())
    /**
     * Empty when no session is stored, which makes isSignedIn false.
     */
    private val token: String get() = preferences.getString("server_token", "").orEmpty()
    val nickname: String get() = preferences.getString("nickname", "").orEmpty()
    /**
     * Stays true after clearSessionKeepingDevice, because that method never removes device_id.
     */
    val hasRestorableProfile: Boolean get() = !preferences.getString("device_id", null).isNullOrBlank()

    /**
     * False until a profile call or a discoverability call has stored the server's value.
     */
    val isDiscoverable: Boolean get() = preferences.getBoolean("multiplayer_discoverable", false)
    val isConfigured: Boolean get() = baseUrl.startsWith("https://") || baseUrl.startsWith("http://")
    val isSignedIn: Boolean get() = token.isNotBlank()

    /**
     * apply writes in the background, but reads from the same preferences see the new value at
     * once. saveServerUrl relies on this when it reads the value back.
     */
    fun configure(serverUrl: String) = preferences.edit().putString("server_url", serverUrl.trim().trimEnd(*charArrayOf())).apply()
    /**
     * Stores a new server address and returns what was stored. A stored sign-in belongs to the old
     * address, so it is dropped when the address changes.
     */
    fun saveServerUrl(serverUrl: String): String {
        // Defaults to an empty string rather than OFFICIAL_SERVER, so the first address ever saved
        // always counts as a change and clears the session.
        val previous = preferences.getString("server_url", "").orEmpty()
        configure(serverUrl)
        val stored = preferences.getString("server_url", "").orEmpty()
        // The check runs after the address is stored, so a rejected address stays saved and the
        // session is kept. A blank input is stored as "", baseUrl falls back to OFFICIAL_SERVER,
        // and the check passes.
        require(isConfigured) { "Bitte eine Adresse mit http:// oder https:// eintragen." }
        if (stored != previous) clearSessionKeepingDevice()
        return stored
    }

    fun createProfile(nickname: String): RemoteProfile {
        // The id is created once and saved before the request, so it is kept even if profile
        // creation fails.
        val deviceId = preferences.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("device_id", it).apply()
        }
        val body = JSONObject().put("deviceId", deviceId).put("nickname", nickname.trim())
        // Sent without a token, because no session exists yet.
        val json = request("POST", "/api/v1/profiles", body, authenticated = false)
        val profile = RemoteProfile(
            playerId = json.getString("playerId"),
            nickname = json.getString("nickname"),
            token = json.getString("token"),
            catalogVersion = json.getInt("catalogVersion"),
            discoverable = json.optBoolean("discoverable", false),
        )
        // Storing the token here makes isSignedIn true for all later authenticated calls.
        preferences.edit().putString("server_token", profile.token).putString("player_id", profile.playerId).putString("nickname", profile.nickname).putInt("catalog_version", profile.catalogVersion).putBoolean("multiplayer_discoverable", profile.discoverable).apply()
        return profile
    }

    fun restoreProfile(): RemoteProfile {
        // Fails before any network access when no device id is stored. recoverSession checks
        // hasRestorableProfile first so that it never reaches this.
        val deviceId = preferences.getString("device_id", null)?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Kein gespeichertes Profil auf diesem Ger\u00e4t gefunden.")
        val json = request("POST", "/api/v1/profiles/restore", JSONObject().put("deviceId", deviceId), false)
        val profile = RemoteProfile(json.getString("playerId"), json.getString("nickname"), json.getString("token"),  json.getInt("catalogVersion"), json.optBoolean("discoverable", false))
        preferences.edit().putString("server_token", profile.token).putString("player_id", profile.playerId).putString("nickname", profile.nickname).putInt("catalog_version", profile.catalogVersion).putBoolean("multiplayer_discoverable", profile.discoverable).apply()
        return profile
    }

    /** Updates on the server whether other players can find this profile and stores the result locally. */
    fun setDiscoverable(discoverable: Boolean): Boolean {
        // Stores the value the server returns, which may differ from the requested one.
        val json = request("PUT", "/api/v1/profile", JSONObject().put("discoverable", discoverable))
        val value = json.getBoolean("discoverable")
        preferences.edit().putBoolean("multiplayer_discoverable", value).apply()
        return value
    }

    /** Reads the discoverability from the server and stores it locally. */
    fun currentDiscoverability(): Boolean = request("GET", "/api/v1/profile").getBoolean("discoverable").also {
        preferences.edit().putBoolean("multiplayer_discoverable", it).apply()
    }

    /**
     * The query is form-encoded, so "a b" is sent as "a+b". jsonArray always sends the bearer
     * token.
     */
    fun searchPlayers(query: String): List<RemotePlayer> = jsonArray("/api/v1/players?nickname=${URLEncoder.encode(query, "UTF-8")}")
        .map { RemotePlayer(it.getString(""), it.getString("nickname")) }

    /**
     * distinctBy keeps only the first invitation per sender, comparing nicknames trimmed and
     * lowercased, so "Ab" and " ab " count as one sender.
     */
    fun invitations(): List<RemoteInvitation> = jsonArray("/api/v1/invitations").map {
        RemoteInvitation(
            id = it.getString(""),
            senderNickname = it.getString("senderNickname"),
            roundCount = it.getInt("roundCount"),
            requiredCatalogVersion = it.getInt("requiredCatalogVersion"),
            requiresCatalogUpdate = it.getBoolean("requiresCatalogUpdate"),
        )
    }.distinctBy { invitation -> invitation.senderNickname.trim().lowercase() }

    /** Lists invitations sent by this player. */
    fun outgoingInvitations(): List<RemoteOutgoingInvitation> = jsonArray("/api/v1/invitations/outgoing").map {
        // optString yields "" for a missing key, and ifBlank turns that into null, so
        // discoverAcceptedGame can skip entries without a game.
        RemoteOutgoingInvitation(
            id = it.getString(""),
            targetNickname = it.getString("targetNickname"),
            status = it.getString("status"),
            gameId = it.optString("gameId").ifBlank { null },
        )
    }

    /** Loads the game of the first accepted outgoing invitation, if there is one. */
    fun discoverAcceptedGame(): RemoteGame? = outgoingInvitations()
        .firstOrNull { it.status == "ACCEPTED" && it.gameId != null }
        ?.gameId
        ?.let(::game)

    /** Downloads the latest catalog without acknowledging it. */
    fun availableCatalog(): RemoteCatalog {
        val json = request("GET", "/api/v1/catalog/latest")
        // Throws a JSONException if the reply has no rounds array. The rounds keep the server's
        // order.
        val rounds = json.getJSONArray("rounds")
        return RemoteCatalog(json.getInt("version"), List(rounds.length()) { rounds.getJSONObject(it).toRound() })
    }

    /** Downloads the catalog, acknowledges it on the server and stores its version locally. */
    fun downloadCatalog(): RemoteCatalog = availableCatalog().also { catalog ->
        request("POST", "/api/v1/catalog/acknowledge", JSONObject())
        // Runs only if the acknowledge call returns normally. If it throws, the stored catalog
        // version stays unchanged.
        preferences.edit().putInt("catalog_version", catalog.version).apply()
    }

    /**
     * 0 means that no catalog version is stored, also after clearSessionKeepingDevice. invite,
     * accept and respond send this value to the server.
     */
    fun localCatalogVersion(): Int = preferences.getInt("catalog_version", 0)

    /**
     * Returns the server's raw JSON reply without parsing it.
     */
    fun invite(player: RemotePlayer, roundCount: Int = 5, language: QuizLanguage = QuizLanguage.GERMAN): JSONObject = request(
        "POST", "/api/v1/invitations",
        JSONObject().put("targetPlayerId", player.id).put("roundCount", roundCount).put("catalogVersion", localCatalogVersion()).put("language", if (language == QuizLanguage.GERMAN) "" else ""),
    )

    /**
     * Throws if the reply has no game object. respond uses optJSONObject instead and returns null
     * in that case.
     */
    fun accept(invitation: RemoteInvitation): RemoteGame {
        val json = request(
            "POST", "/api/v1/invitations/${invitation.id}/accept",
            JSONObject().put("catalogVersion", localCatalogVersion()),
        )
        return json.getJSONObject("game").parseGame()
    }

    /** Accepts a received invitation, returning the joined game if the server gives one, or declines it. */
    fun respond(invitationId: String, accept: Boolean): RemoteGame? {
        if (accept) return request("POST", "/api/v1/invitations/$invitationId/accept", JSONObject().put("catalogVersion", localCatalogVersion()))
            .optJSONObject("game")?.parseGame()
        // The reply is ignored, but any error still surfaces as an exception from request.
        request("POST", "/api/v1/invitations/$invitationId/decline", JSONObject())
        return null
    }

    /**
     * Returns the game state as it stands after the server has recorded the answer.
     */
    fun answer(gameId: String, roundId: String, answerIndex: Int): RemoteGame =
        request("POST", "/api/v1/games/$gameId/answers", JSONObject().put("roundId", roundId).put("answerIndex", answerIndex)).parseGame()

    fun game(gameId: String): RemoteGame = request("GET", "/api/v1/games/$gameId").parseGame()

    /** Stores the id of an active game; any other status clears the stored id. */
    fun rememberActiveGame(game: RemoteGame) {
        // Only the exact status "ACTIVE" keeps the id. Any other status removes it.
        if (game.status == "ACTIVE") preferences.edit().putString("active_multiplayer_game_id", game.id).apply()
        else clearActiveGame()
    }

    /** Reloads the remembered game from the server and forgets it if that fails. */
    fun restoreActiveGame(): RemoteGame? {
        // A blank stored id is treated as missing.
        val gameId = preferences.getString("active_multiplayer_game_id", null)?.takeIf { it.isNotBlank() } ?: return null
        // Any failure forgets the game, including a network outage, because runCatching catches
        // every exception.
        return runCatching { game(gameId) }.getOrElse { clearActiveGame(); null }
    }

    /**
     * Restores the profile from the stored device id when the current session is missing or rejected.
     * Returns null if the session is still valid, the server can't be reached or nothing could be
     * restored. Only a failure that reached the server clears the session.
     */
    fun recoverSession(): RemoteProfile? {
        if (!hasRestorableProfile) return null
        // The session counts as valid when the profile call succeeds or fails with an IOException,
        // meaning the server was not reached. request throws IllegalStateException for non-2xx
        // replies, so a rejected token such as a 401 goes on to the restore step.
        if (isSignedIn && runCatching { request("GET", "/api/v1/profile") }.let { it.isSuccess || it.exceptionOrNull() is IOException }) return null
        // An IOException keeps the session. Any other failure, including a malformed reply that
        // raises a JSONException, clears the session but keeps the device id.
        return runCatching { restoreProfile() }.getOrElse { if (it !is IOException) clearSessionKeepingDevice(); null }
    }

    fun clearActiveGame() = preferences.edit().remove("active_multiplayer_game_id").apply()

    /** Clears the session data but keeps the device id for a later restore. */
    fun clearSessionKeepingDevice() = preferences.edit()
        .remove("server_token")
        .remove("player_id")
        .remove("nickname")
        .remove("catalog_version")
        .remove("multiplayer_discoverable")
        .remove("active_multiplayer_game_id")
        .apply()

    /**
     * Unlike request, this always sends the Authorization header and reports errors only by status
     * code, ignoring any detail in the body.
     */
    private fun jsonArray(path: String): List<JSONObject> {
        if (!isConfigured) throw IllegalStateException("Bitte zuerst die Server-URL eintragen.")
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"; connectTimeout = 12_000; readTimeout = 25_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
        }
        // The body is read before the status check. A null error stream gives empty text.
        val text = (if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (connection.responseCode !in 200..299) throw IllegalStateException("Serverfehler (${connection.responseCode})")
        // Throws a JSONException if the body is not an array of objects.
        val array = JSONArray(text); return List(array.length()) { array.getJSONObject(it) }
    }

    private fun request(method: String, path: String, body: JSONObject? = null, authenticated: Boolean = true): JSONObject {
        if (!isConfigured) throw IllegalStateException("Bitte zuerst die Server-URL eintragen.")
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 12_000
            readTimeout = 25_000
            setRequestProperty("Accept", "application/json")
            if (authenticated) setRequestProperty("Authorization", "Bearer $token")
            // doOutput has to be set before outputStream is opened, or writing the body fails.
            if (body != null) { doOutput = true; setRequestProperty("Content-Type", "application/json") }
        }
        // The body is written before responseCode is read, because reading the code sends the
        // request.
        if (body != null) OutputStreamWriter(connection.outputStream).use { it.write(body.toString()) }
        // errorStream can be null when an error reply has no body, so text becomes empty.
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (connection.responseCode !in 200..299) {
            // Uses the server's "detail" field when the error body is JSON that contains it.
            // Otherwise, for example a 404 with a plain-text body, the message is "Serverfehler
            // (404)".
            throw IllegalStateException(runCatching { JSONObject(text) }.getOrDefault(JSONObject()).optString("detail", "Serverfehler (${connection.responseCode})"))
        }
        // A 2xx reply with an empty body throws a JSONException here.
        return JSONObject(text)
    }

    /**
     * Terms are optional, and a missing array gives an empty list. Entries whose term or meaning
     * is blank after trimming are dropped.
     */
    private fun JSONObject.toRound(): QuizRound {
        val explanations = optJSONArray("terms")?.let { array ->
            List(array.length()) { index -> array.getJSONObject(index).let { TermExplanation(it.getString("term").trim(), it.getString("plainMeaning").trim()) } }
                .filter { it.term.isNotBlank() && it.plainMeaning.isNotBlank() }
        }.orEmpty()
        return QuizRound(
            description = getString("description"),
            options = getJSONArray("options").let { array -> List(array.length()) { array.getString(it) } },
            correctIndex = getInt("correctIndex"),
            termExplanations = explanations,
        )
    }

    private fun JSONObject.parseGame(): RemoteGame {
        val rounds = getJSONArray("rounds")
        val answers = getJSONArray("myAnswers")
        val opponent = getJSONObject("opponent")
        // Answered rounds are read with the snake_case key round_id, and the set removes duplicate
        // ids.
        val answeredIds = List(answers.length()) { answers.getJSONObject(it).getString("round_id") }.toSet()
        // Without currentRoundIndex, the index is the number of answered rounds. With 2 of 5
        // rounds answered it is 2, the third round. pollAfterMs defaults to 1000 milliseconds.
        return RemoteGame(
            id = getString(""), status = getString("status"),
            rounds = List(rounds.length()) { index -> rounds.getJSONObject(index).let { RemoteQuestion(it.getString(""), it.toRound()) } },
            answeredRoundIds = answeredIds,
            myScore = getInt("myScore"), opponentScore = getInt("opponentScore"), opponentAnswered = getInt("opponentAnswered"),
            currentRoundIndex = optInt("currentRoundIndex", answeredIds.size),
            opponent = RemotePlayer(opponent.getString(""), opponent.getString("nickname")),
            pollAfterMs = optInt("pollAfterMs", 1_000),
        )
    }

    /**
     * baseUrl falls back to this address when none, or only a blank one, is stored.
     */
    companion object { const val OFFICIAL_SERVER = "https://quiz-server.example" }
}
