/*
 * Stand-in for the two servers outside this project, on 127.0.0.1 at a free port: the question
 * package server (GET /api/v1/catalog/changes, what PublicCatalogClient asks) and the duel server
 * (profiles, player search, invitations, catalog, games: what QuizMultiplayerClient asks). It keeps
 * profiles, tokens, invitations and games in memory and answers from them and from its own small
 * question data, with exactly the JSON keys the clients read. Errors come as {"detail": …}.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class QuizServerStandIn {
    private class Failure(val status: Int, message: String) : Exception(message)
    private class Profile(val id: String, val deviceId: String, var nickname: String, var token: String, var discoverable: Boolean, var catalogVersion: Int)
    private class Invitation(val id: String, val sender: Profile, val target: Profile, val roundCount: Int, val catalogVersion: Int, var status: String = "PENDING", var gameId: String? = null)
    private class Answer(val correct: Boolean, val order: Int)
    private class Game(val id: String, val invitation: Invitation, val rounds: List<JSONObject>) {
        val answers = mutableMapOf<String, MutableMap<String, Answer>>()
        var status = "ACTIVE"
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val profiles = mutableListOf<Profile>()
    private val invitations = mutableListOf<Invitation>()
    private val games = mutableMapOf<String, Game>()
    private var answerCount = 0

    /** The address both settings point at. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): QuizServerStandIn = apply {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (failure: Failure) {
            failure.status to JSONObject().put("detail", failure.message)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/api/v1/").split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.bufferedReader().readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        fun me() = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            .let { token -> profiles.firstOrNull { it.token == token } } ?: throw Failure(401, "Bitte neu anmelden.")
        return when {
            method == "GET" && path == listOf("catalog", "changes") -> catalogChanges(query["fromVersion"]?.toIntOrNull() ?: 0)
            method == "POST" && path == listOf("profiles") -> signIn(body.getString("deviceId"), body.optString("nickname").trim())
            method == "POST" && path == listOf("profiles", "restore") -> profiles.firstOrNull { it.deviceId == body.getString("deviceId") }
                ?.let { signIn(it.deviceId, "") } ?: throw Failure(404, "Kein Profil für dieses Gerät.")
            method == "GET" && path == listOf("profile") -> profileJson(me())
            method == "PUT" && path == listOf("profile") -> me().also { it.discoverable = body.getBoolean("discoverable") }.let(::profileJson)
            method == "GET" && path == listOf("players") -> me().let { self ->
                val wanted = query["nickname"].orEmpty().trim().lowercase()
                JSONArray(profiles.filter { it !== self && it.discoverable && wanted in it.nickname.lowercase() }.map(::playerJson))
            }
            method == "GET" && path == listOf("invitations") -> me().let { self ->
                JSONArray(invitations.filter { it.target === self && it.status == "PENDING" }.map { invitation ->
                    JSONObject().put("", invitation.id).put("senderNickname", invitation.sender.nickname)
                        .put("roundCount", invitation.roundCount).put("requiredCatalogVersion", invitation.catalogVersion)
                        .put("requiresCatalogUpdate", invitation.catalogVersion > self.catalogVersion)
                })
            }
            method == "GET" && path == listOf("invitations", "outgoing") -> me().let { self ->
                JSONArray(invitations.filter { it.sender === self && it.status in listOf("PENDING", "ACCEPTED") }.map { invitation ->
                    JSONObject().put("", invitation.id).put("targetNickname", invitation.target.nickname)
                        .put("status", invitation.status).apply { invitation.gameId?.let { put("gameId", it) } }
                })
            }
            method == "POST" && path == listOf("invitations") -> me().let { self ->
                val target = profiles.firstOrNull { it.id == body.getString("targetPlayerId") && it !== self }
                    ?: throw Failure(404, "Spieler:in nicht gefunden.")
                val invitation = Invitation(UUID.randomUUID().toString(), self, target, body.optInt("roundCount", 5), body.optInt("catalogVersion", CATALOG_VERSION))
                invitations += invitation
                JSONObject().put("", invitation.id).put("status", invitation.status)
            }
            method == "POST" && path.size == 3 && path[0] == "invitations" -> respond(me(), path[1], path[2])
            method == "GET" && path == listOf("catalog", "latest") -> me().let {
                JSONObject().put("version", CATALOG_VERSION).put("rounds", JSONArray(QUESTIONS.map { JSONObject(it.toString()) }))
            }
            method == "POST" && path == listOf("catalog", "acknowledge") -> me().also { it.catalogVersion = CATALOG_VERSION }.let { JSONObject() }
            path.size == 2 && path[0] == "games" && method == "GET" -> me().let { gameJson(game(path[1], it), it) }
            path.size == 3 && path[0] == "games" && path[2] == "answers" && method == "POST" -> me().let { self ->
                val game = game(path[1], self)
                submit(game, self, body.getString("roundId"), body.getInt("answerIndex"))
                gameJson(game, self)
            }
            else -> throw Failure(404, "Unbekannter Pfad: ${exchange.requestURI.path}")
        }
    }

    private fun catalogChanges(fromVersion: Int) = JSONObject()
        .put("fromVersion", fromVersion)
        .put("version", RELEASES.maxOf { it.getInt("version") })
        .put("releases", JSONArray(RELEASES.filter { it.getInt("version") > fromVersion }))

    /** Creates the device's profile or signs it in again; a blank name keeps the old one or makes a guest name. */
    private fun signIn(deviceId: String, nickname: String): JSONObject {
        if (profiles.any { it.deviceId != deviceId && it.nickname.equals(nickname, ignoreCase = true) }) {
            throw Failure(409, "Der Name $nickname ist schon vergeben.")
        }
        val profile = profiles.firstOrNull { it.deviceId == deviceId }
            ?: Profile(UUID.randomUUID().toString(), deviceId, "", "", false, CATALOG_VERSION).also { profiles += it }
        if (nickname.isNotBlank()) profile.nickname = nickname
        if (profile.nickname.isBlank()) profile.nickname = "Gast-${1000 + profiles.size}"
        profile.token = UUID.randomUUID().toString()
        return profileJson(profile).put("token", profile.token)
    }

    private fun respond(self: Profile, invitationId: String, action: String): JSONObject {
        val invitation = invitations.firstOrNull { it.id == invitationId && it.target === self && it.status == "PENDING" }
            ?: throw Failure(404, "Herausforderung nicht mehr verfügbar.")
        return when (action) {
            "decline" -> JSONObject().put("status", "DECLINED").also { invitation.status = "DECLINED" }
            "accept" -> {
                val rounds = QUESTIONS.shuffled().take(invitation.roundCount)
                val game = Game(UUID.randomUUID().toString(), invitation, rounds.map { JSONObject(it.toString()) })
                games[game.id] = game
                invitation.status = "ACCEPTED"
                invitation.gameId = game.id
                JSONObject().put("game", gameJson(game, self))
            }
            else -> throw Failure(404, "Unbekannte Antwort: $action")
        }
    }

    private fun game(id: String, self: Profile): Game = games[id]
        ?.takeIf { it.invitation.sender === self || it.invitation.target === self } ?: throw Failure(404, "Duell nicht gefunden.")

    private fun opponentOf(game: Game, self: Profile) = if (game.invitation.sender === self) game.invitation.target else game.invitation.sender

    private fun submit(game: Game, self: Profile, roundId: String, answerIndex: Int) {
        if (game.status != "ACTIVE") throw Failure(409, "Das Duell ist bereits beendet.")
        val round = game.rounds.firstOrNull { it.getString("") == roundId } ?: throw Failure(404, "Runde nicht gefunden.")
        val mine = game.answers.getOrPut(self.id) { mutableMapOf() }
        if (roundId in mine) throw Failure(409, "Runde bereits beantwortet.")
        mine[roundId] = Answer(answerIndex == round.getInt("correctIndex"), ++answerCount)
        val players = listOf(game.invitation.sender, game.invitation.target)
        if (players.all { game.answers[it.id].orEmpty().size == game.rounds.size }) {
            game.status = "FINISHED"
            game.invitation.status = "FINISHED"
        }
    }

    /** A round's point goes to the player whose right answer came first. */
    private fun score(game: Game, player: Profile, opponent: Profile): Int = game.rounds.count { round ->
        val id = round.getString("")
        val mine = game.answers[player.id]?.get(id)
        val theirs = game.answers[opponent.id]?.get(id)
        mine != null && mine.correct && (theirs == null || !theirs.correct || mine.order < theirs.order)
    }

    private fun gameJson(game: Game, self: Profile): JSONObject {
        val opponent = opponentOf(game, self)
        val mine = game.answers[self.id].orEmpty()
        return JSONObject().put("", game.id).put("status", game.status)
            .put("rounds", JSONArray(game.rounds))
            .put("myAnswers", JSONArray(mine.keys.map { JSONObject().put("round_id", it) }))
            .put("myScore", score(game, self, opponent)).put("opponentScore", score(game, opponent, self))
            .put("opponentAnswered", game.answers[opponent.id].orEmpty().size)
            .put("currentRoundIndex", mine.size)
            .put("opponent", playerJson(opponent))
            .put("pollAfterMs", 1_000)
    }

    private fun profileJson(profile: Profile) = JSONObject().put("playerId", profile.id).put("nickname", profile.nickname)
        .put("catalogVersion", profile.catalogVersion).put("discoverable", profile.discoverable)

    private fun playerJson(profile: Profile) = JSONObject().put("", profile.id).put("nickname", profile.nickname)

    companion object {
        const val CATALOG_VERSION = 1

        private fun round(id: String, description: String, options: List<String>, correctIndex: Int, vararg terms: Pair<String, String>) =
            JSONObject().put("", id).put("description", description).put("options", JSONArray(options)).put("correctIndex", correctIndex)
                .put("terms", JSONArray(terms.map { JSONObject().put("term", it.first).put("plainMeaning", it.second) }))

        /** The duel questions, five of which make a game. */
        private val QUESTIONS = listOf(
            round("q1", "Zylindrischer Hohlkörper mit Henkel, der heiße Aufgussgetränke thermisch isoliert aufnimmt.", listOf("Becher", "Teller", "Gabel"), 0,
                "thermisch" to "mit Wärme oder Kälte verbunden"),
            round("q2", "Tragbare Überdachung aus Stoff an einem Stab, die vor atmosphärischen Niederschlägen schützt.", listOf("Mantel", "Regenschirm", "Hut"), 1,
                "atmosphärischen Niederschlägen" to "Regen, Schnee oder Hagel aus der Luft"),
            round("q3", "Elektrisches Gerät, das Brotscheiben durch Strahlungswärme oberflächlich bräunt.", listOf("Herd", "Mixer", "Toaster"), 2),
            round("q4", "Rechteckiges Textil zum Abtrocknen des Körpers durch kapillare Wasseraufnahme.", listOf("Handtuch", "Decke", "Kissen"), 0,
                "kapillare" to "durch feine Fasern hochgezogene"),
            round("q5", "Schreibgerät mit Graphitmine in einer Holzummantelung für abwischbare Linien.", listOf("Füller", "Bleistift", "Pinsel"), 1,
                "Graphitmine" to "ein Stab aus weichem, dunklem Schreibmaterial"),
            round("q6", "Gefrorenes Wasser in fester Phase, das unter null Grad Celsius entsteht.", listOf("Dampf", "Nebel", "Eis"), 2,
                "Phase" to "Zustand wie fest, flüssig oder gasförmig"),
            round("q7", "Optisches Hilfsmittel aus zwei Gläsern in einem Gestell vor den Augen.", listOf("Brille", "Lupe", "Fernglas"), 0,
                "Optisches" to "das Sehen betreffend"),
        )

        /** The question packages after the first one; the app starts with version 1 installed. */
        private val RELEASES = listOf(
            JSONObject().put("version", 2).put("title", "Küche und Alltag").put("publishedAt", "2026-12-01")
                .put("added", JSONArray(listOf(
                    round("r2-1", "Elektrisch betriebenes Küchengerät, das Zutaten mit rotierenden Messern zerkleinert und vermengt.", listOf("Mixer", "Waage", "Kühlschrank"), 0),
                    round("r2-2", "Flacher Gegenstand aus Holz oder Kunststoff, auf dem Lebensmittel mit dem Messer geteilt werden.", listOf("Tablett", "Brettchen", "Deckel"), 1),
                    round("r2-3", "Verschließbarer Behälter aus Glas, in dem Obst mit Zucker eingekocht aufbewahrt wird.", listOf("Korb", "Tüte", "Einmachglas"), 2),
                ))),
        )
    }
}
