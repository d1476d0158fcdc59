/*
 * Stand-in for the company's account API, which can't be reached from here: the endpoint named by
 * R.string.url_api_endpoint (network.pkcApi.PkcApiService: every call is one POST of a JSON body
 * whose "action" picks the operation) and the phone-home form endpoint named by
 * R.string.url_phone_home (utils.logging.PhoneHome / PhoneHomeData). It is a small working
 * in-memory server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only:
 *
 * - POST with a JSON body: the API actions, answered in the JSON shapes of network.pkcApi.model.*
 *   (UserResponse, GenericResponse, ImmichLoginResponse, UpdateKeepSafeQuotaResponse,
 *   AddKeepSafeBeneficiaryResponse, ListKeepSafeBeneficiariesResponse, GetLogUrlResponse).
 * - POST with an application/x-www-form-urlencoded body: a phone-home post, kept for tests.
 * - PUT to a URL handed out by getLogUploadUrl: the log archive upload (a presigned URL in the
 *   real service), kept for tests.
 *
 * The paths are free, so the resource strings may name any path on this host and port; Retrofit
 * only needs url_api_endpoint to end with '/'.
 */
package com.seltemex.stubs.pkcapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

class PkcApiStandIn(
    private val requestedPort: Int = DEFAULT_PORT,
    private val host: String = DEFAULT_HOST,
    /**
     * The KeepSafe library server (the Immich stand-in) that signInKeepSafe sends the app to, as
     * the company's server does with the "serverUrl" of its reply.
     */
    var keepSafeServerUrl: String = DEFAULT_KEEPSAFE_SERVER_URL,
) {

    /** One account. Tests may read it, or change the fields the company's side would own. */
    class StandInUser internal constructor(
        val id: Int,
        var email: String,
        internal var passwordHash: String,
        internal val passwordSalt: String,
        var firstName: String,
        var lastName: String,
        var birthday: String?,
        val createdAt: String,
    ) {
        /**
         * Whether the company's side sees a paid KeepSafe subscription for this account (the
         * real server asks the store; here a test sets it). Only then does updateKeepSafeQuota
         * grant the paid quota.
         */
        @Volatile var isKeepSafeSubscribed: Boolean = false
        @Volatile var keepSafeQuotaSizeInBytes: Long = FREE_QUOTA_SIZE_IN_BYTES
        @Volatile var keepSafeQuotaUsageInBytes: Long = 0L
        /** The OneSignal id last sent with sign-up, sign-in or logout. */
        @Volatile var oneSignalId: String? = null
        internal val beneficiaries = mutableListOf<Map<String, Any?>>()
    }

    /** What signInKeepSafe answers with besides the quota: a session on the library server. */
    data class KeepSafeSession(val accessToken: String, val immichUserId: String)

    /**
     * Opens (or reopens) the library account of a user and returns its session. The default keeps
     * one id per user and a new token per sign-in; a test can put the Immich stand-in's own
     * account creation and login here so the token works there.
     */
    @Volatile var keepSafeSignIn: (StandInUser) -> KeepSafeSession = { user ->
        KeepSafeSession(
            accessToken = newToken(),
            immichUserId = UUID.nameUUIDFromBytes("keepsafe:${user.id}".toByteArray()).toString()
        )
    }

    private val lock = Any()
    private val usersById = LinkedHashMap<Int, StandInUser>()
    private val userIdsByToken = HashMap<String, Int>()
    private val issuedUploadPaths = HashSet<String>()
    private val _phoneHomePosts = mutableListOf<Map<String, String>>()
    private val _uploadedLogs = LinkedHashMap<String, ByteArray>()
    private val _supportRequests = mutableListOf<Map<String, Any?>>()
    private val _actionsReceived = mutableListOf<String>()
    private var nextUserId = 1001
    private var nextBeneficiaryId = 1
    private var server: HttpServer? = null

    /** The port listened on; with port 0 the one the system picked, known after start(). */
    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://$host:$port"
    /** A value for url_api_endpoint (Retrofit needs the trailing '/'). */
    val apiUrl: String get() = "$baseUrl/api/"
    /** A value for url_phone_home. */
    val phoneHomeUrl: String get() = "$baseUrl/phone-home"

    fun start(): PkcApiStandIn {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress(host, requestedPort), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- State for tests ----

    /** Adds an account as sign-up would, without the HTTP round trip. */
    fun addUser(
        email: String,
        password: String,
        firstName: String = "Test",
        lastName: String = "User",
        birthday: String? = null,
    ): StandInUser = synchronized(lock) {
        require(findUser(email) == null) { "$email is already registered" }
        createUser(email, password, firstName, lastName, birthday)
    }

    fun user(email: String): StandInUser? = synchronized(lock) { findUser(email) }

    /** Opens a session for a seeded user, as signInUser would, and returns its token. */
    fun signInToken(email: String): String = synchronized(lock) {
        val user = requireNotNull(findUser(email)) { "no user $email" }
        newToken().also { userIdsByToken[it] = user.id }
    }

    fun isTokenValid(token: String): Boolean = synchronized(lock) { token in userIdsByToken }

    fun beneficiaries(email: String): List<Map<String, Any?>> =
        synchronized(lock) { findUser(email)?.beneficiaries?.toList().orEmpty() }

    /** Each phone-home post as its decoded form fields, oldest first. */
    val phoneHomePosts: List<Map<String, String>> get() = synchronized(lock) { _phoneHomePosts.toList() }

    /** Uploaded log archives by the path they were PUT to. */
    val uploadedLogs: Map<String, ByteArray> get() = synchronized(lock) { LinkedHashMap(_uploadedLogs) }

    /** The "data" of each accepted uploadLogRequest. */
    val supportRequests: List<Map<String, Any?>> get() = synchronized(lock) { _supportRequests.toList() }

    /** The action of every API call received, in order. */
    val actionsReceived: List<String> get() = synchronized(lock) { _actionsReceived.toList() }

    // ---- HTTP ----

    private class Reply(val code: Int, val json: Map<String, Any?>?)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes()
            val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            synchronized(lock) {
                when {
                    exchange.requestMethod == "PUT" -> receiveLogUpload(exchange.requestURI.rawPath, body)
                    exchange.requestMethod != "POST" -> Reply(405, failure("Method not allowed"))
                    contentType.startsWith("application/x-www-form-urlencoded") ->
                        receivePhoneHome(String(body, StandardCharsets.UTF_8))
                    else -> answerAction(String(body, StandardCharsets.UTF_8), exchange)
                }
            }
        } catch (e: Exception) {
            Reply(500, failure("Internal error: ${e.message}"))
        }
        val bytes = reply.json?.let { jsonAdapter.toJson(it).toByteArray(StandardCharsets.UTF_8) } ?: ByteArray(0)
        if (reply.json != null) exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun receivePhoneHome(form: String): Reply {
        val fields = form.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            decode(name) to decode(value)
        }
        _phoneHomePosts += fields
        return Reply(200, null)
    }

    /** Only a path that getLogUploadUrl handed out accepts an upload, as with a presigned URL. */
    private fun receiveLogUpload(path: String, body: ByteArray): Reply {
        if (path !in issuedUploadPaths) return Reply(403, failure("Upload URL not issued"))
        _uploadedLogs[path] = body
        return Reply(200, null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun answerAction(json: String, exchange: HttpExchange): Reply {
        val request = try {
            jsonAdapter.fromJson(json)
        } catch (e: Exception) {
            null
        } ?: return Reply(400, failure("Malformed JSON"))
        val action = request["action"] as? String ?: return Reply(400, failure("Missing action"))
        _actionsReceived += action
        val data = request["data"] as? Map<String, Any?> ?: emptyMap()

        return when (action) {
            "signUpUser" -> signUp(data)
            "signInUser" -> signIn(data)
            "getUserInfo" -> authorized(request) { user, token -> userReply(user, token) }
            "updateUser" -> authorized(request) { user, token -> updateUser(user, token, data) }
            "logoutUser" -> authorized(request) { user, token ->
                userIdsByToken.remove(token)
                user.oneSignalId = null
                Reply(200, success("Signed out"))
            }
            "deleteUser" -> authorized(request) { user, _ ->
                usersById.remove(user.id)
                userIdsByToken.values.removeAll { it == user.id }
                Reply(200, success("Account deleted"))
            }
            "signInKeepSafe" -> authorized(request) { user, _ -> signInKeepSafe(user) }
            "updateKeepSafeQuota" -> authorized(request) { user, _ -> updateKeepSafeQuota(user, data) }
            "listKeepSafeBeneficiaries" -> authorized(request) { user, _ ->
                Reply(200, mapOf("status" to "success", "message" to null, "code" to null,
                    "beneficiaries" to user.beneficiaries.toList()))
            }
            "addKeepSafeBeneficiary" -> authorized(request) { user, _ -> addBeneficiary(user, data) }
            "removeKeepSafeBeneficiary" -> authorized(request) { user, _ -> removeBeneficiary(user, data) }
            "applyPromoCode" -> applyPromoCode(request)
            "getLogUploadUrl" -> logUploadUrl(data, exchange)
            "uploadLogRequest" -> fileSupportRequest(data)
            // The reset screen's "erase upload records"; this server keeps no transfer log, so
            // there is nothing to erase beyond checking the session.
            "resetTransfers" -> authorized(request) { _, _ -> Reply(200, success("Transfers reset")) }
            else -> Reply(400, failure("Unknown action: $action"))
        }
    }

    // ---- Actions ----

    private fun signUp(data: Map<String, Any?>): Reply {
        val email = (data["email"] as? String)?.trim().orEmpty()
        val password = data["password"] as? String ?: ""
        val firstName = (data["first_name"] as? String)?.trim().orEmpty()
        val lastName = (data["last_name"] as? String)?.trim().orEmpty()
        val birthday = (data["birthday"] as? String)?.takeIf { it.isNotEmpty() }
        val problem = when {
            !EMAIL.matches(email) -> "Invalid email address"
            password.length < MIN_PASSWORD_LENGTH -> "Password must be at least $MIN_PASSWORD_LENGTH characters"
            firstName.isEmpty() || lastName.isEmpty() -> "First and last name are required"
            birthday != null && !BIRTHDAY.matches(birthday) -> "Invalid birthday"
            findUser(email) != null -> "Email already registered"
            else -> null
        }
        if (problem != null) return Reply(200, failure(problem))
        val user = createUser(email, password, firstName, lastName, birthday)
        user.oneSignalId = data["one_signal"] as? String
        return userReply(user, newToken().also { userIdsByToken[it] = user.id })
    }

    /** A wrong password is a 200 reply whose status isn't "success"; SignInFragment shows its message. */
    private fun signIn(data: Map<String, Any?>): Reply {
        val user = findUser((data["email"] as? String)?.trim().orEmpty())
            ?: return Reply(200, failure("User not found"))
        if (!user.passwordMatches(data["password"] as? String)) return Reply(200, failure("Invalid Password"))
        user.oneSignalId = data["one_signal"] as? String
        return userReply(user, newToken().also { userIdsByToken[it] = user.id })
    }

    /**
     * Names and birthday change as given. A new email or new_password needs the current
     * password; the session token stays valid.
     */
    private fun updateUser(user: StandInUser, token: String, data: Map<String, Any?>): Reply {
        val firstName = (data["first_name"] as? String)?.trim()
        val lastName = (data["last_name"] as? String)?.trim()
        val birthday = (data["birthday"] as? String)?.takeIf { it.isNotEmpty() }
        val newEmail = (data["email"] as? String)?.trim()?.takeIf { !it.equals(user.email, ignoreCase = true) }
        val newPassword = data["new_password"] as? String
        val problem = when {
            firstName != null && firstName.isEmpty() || lastName != null && lastName.isEmpty() ->
                "First and last name are required"
            birthday != null && !BIRTHDAY.matches(birthday) -> "Invalid birthday"
            (newEmail != null || newPassword != null) && !user.passwordMatches(data["password"] as? String) ->
                "Invalid Password"
            newEmail != null && !EMAIL.matches(newEmail) -> "Invalid email address"
            newEmail != null && findUser(newEmail) != null -> "Email already registered"
            newPassword != null && newPassword.length < MIN_PASSWORD_LENGTH ->
                "Password must be at least $MIN_PASSWORD_LENGTH characters"
            else -> null
        }
        if (problem != null) return Reply(200, failure(problem))
        firstName?.let { user.firstName = it }
        lastName?.let { user.lastName = it }
        birthday?.let { user.birthday = it }
        newEmail?.let { user.email = it }
        newPassword?.let { user.passwordHash = hash(it, user.passwordSalt) }
        return userReply(user, token)
    }

    private fun signInKeepSafe(user: StandInUser): Reply {
        val session = keepSafeSignIn(user)
        return Reply(200, mapOf(
            "accessToken" to session.accessToken,
            "isAdmin" to false,
            "name" to "${user.firstName} ${user.lastName}",
            "profileImagePath" to "",
            "shouldChangePassword" to false,
            "userEmail" to user.email,
            "userId" to session.immichUserId,
            "isOnboarded" to true,
            "appUserId" to UUID.nameUUIDFromBytes("${user.id}__${user.createdAt}".toByteArray()).toString(),
            "quotaSizeInBytes" to user.keepSafeQuotaSizeInBytes,
            "quotaUsageInBytes" to user.keepSafeQuotaUsageInBytes,
            "serverUrl" to keepSafeServerUrl,
        ))
    }

    /** The paid quota needs both the app's request and the subscription the server knows of. */
    private fun updateKeepSafeQuota(user: StandInUser, data: Map<String, Any?>): Reply {
        val isSubscribed = data["is_subscribed"] as? Boolean
            ?: return Reply(400, failure("is_subscribed is required"))
        user.keepSafeQuotaSizeInBytes =
            if (isSubscribed && user.isKeepSafeSubscribed) PAID_QUOTA_SIZE_IN_BYTES else FREE_QUOTA_SIZE_IN_BYTES
        return Reply(200, mapOf(
            "status" to "success",
            "message" to null,
            "quotaSizeInBytes" to user.keepSafeQuotaSizeInBytes,
            "quotaUsageInBytes" to user.keepSafeQuotaUsageInBytes,
        ))
    }

    private fun addBeneficiary(user: StandInUser, data: Map<String, Any?>): Reply {
        val phone = (data["phone"] as? String)?.trim().orEmpty()
        val problem = when {
            !PHONE.matches(phone) -> 400 to "Invalid phone number"
            user.beneficiaries.any { it["phone"] == phone } -> 409 to "This beneficiary was already added"
            user.beneficiaries.size >= MAX_BENEFICIARIES -> 403 to "You can add up to $MAX_BENEFICIARIES beneficiaries"
            else -> null
        }
        if (problem != null) {
            return Reply(200, mapOf("status" to "error", "message" to problem.second,
                "code" to problem.first, "beneficiary" to null))
        }
        val beneficiary = mapOf(
            "id" to nextBeneficiaryId++,
            "phone" to phone,
            "status" to "pending",
            "sent_at" to now(),
            "completed_at" to null,
            "name" to null,
            "dl_number" to null,
            "email" to null,
            "relationship" to null,
            "relationship_other" to null,
        )
        user.beneficiaries += beneficiary
        return Reply(200, mapOf("status" to "success", "message" to "Invitation sent", "code" to null,
            "beneficiary" to beneficiary))
    }

    private fun removeBeneficiary(user: StandInUser, data: Map<String, Any?>): Reply {
        // Moshi reads every JSON number as a Double.
        val id = (data["id"] as? Number)?.toInt()
        val removed = id != null && user.beneficiaries.removeAll { it["id"] == id }
        return Reply(200, if (removed) success("Beneficiary removed") else failure("Beneficiary not found"))
    }

    /** No promo code is valid here: a known token still gets a rejection. */
    private fun applyPromoCode(request: Map<String, Any?>): Reply {
        val token = request["token"] as? String
        if (token != null && token !in userIdsByToken) return Reply(401, failure("Invalid token"))
        return Reply(200, failure("Invalid promo code"))
    }

    /** Hands out a one-time upload path under the given prefix, on the host the app called. */
    private fun logUploadUrl(data: Map<String, Any?>, exchange: HttpExchange): Reply {
        val prefix = (data["prefix"] as? String)?.takeIf { it.isNotBlank() }
            ?: return Reply(200, mapOf("url" to null))
        // Only URL-safe characters go into the path, so it reads back the same from any client.
        val path = "/log-uploads/${prefix.replace(Regex("[^A-Za-z0-9._-]"), "_")}/${UUID.randomUUID()}.zip"
        issuedUploadPaths += path
        val hostHeader = exchange.requestHeaders.getFirst("Host") ?: "$host:$port"
        return Reply(200, mapOf("url" to "http://$hostHeader$path"))
    }

    /** A support request may point at an uploaded archive ("log_url"), which must then exist. */
    private fun fileSupportRequest(data: Map<String, Any?>): Reply {
        val logUrl = data["log_url"] as? String
        if (logUrl != null) {
            val path = runCatching { java.net.URI(logUrl).rawPath }.getOrNull()
            if (path == null || path !in _uploadedLogs) return Reply(200, failure("Log file not found"))
        }
        _supportRequests += data
        return Reply(200, success("Support request received"))
    }

    // ---- Helpers ----

    private inline fun authorized(request: Map<String, Any?>, block: (StandInUser, String) -> Reply): Reply {
        val token = request["token"] as? String
        val user = token?.let { userIdsByToken[it] }?.let { usersById[it] }
            ?: return Reply(401, failure("Invalid token"))
        return block(user, token)
    }

    private fun userReply(user: StandInUser, token: String): Reply = Reply(200, mapOf(
        "status" to "success",
        "user" to mapOf(
            "id" to user.id,
            "email" to user.email,
            "first_name" to user.firstName,
            "last_name" to user.lastName,
            "birthday" to user.birthday,
            "created_at" to user.createdAt,
        ),
        "token" to token,
        "message" to null,
    ))

    private fun findUser(email: String): StandInUser? =
        usersById.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun createUser(email: String, password: String, firstName: String, lastName: String, birthday: String?): StandInUser {
        val salt = newToken()
        val user = StandInUser(nextUserId++, email.trim(), hash(password, salt), salt, firstName, lastName, birthday, now())
        usersById[user.id] = user
        return user
    }

    private fun StandInUser.passwordMatches(password: String?) =
        password != null && hash(password, passwordSalt) == passwordHash

    private fun success(message: String?) = mapOf<String, Any?>("status" to "success", "message" to message)

    private fun failure(message: String) = mapOf<String, Any?>("status" to "error", "message" to message)

    companion object {
        const val DEFAULT_PORT = 8765
        const val DEFAULT_HOST = "127.0.0.1"
        const val DEFAULT_KEEPSAFE_SERVER_URL = "http://127.0.0.1:2283"
        // The free and paid library sizes of ImmichManager.
        const val FREE_QUOTA_SIZE_IN_BYTES = 8_000_000_000L
        const val PAID_QUOTA_SIZE_IN_BYTES = 2_000_000_000_000L
        const val MAX_BENEFICIARIES = 2
        private const val MIN_PASSWORD_LENGTH = 6

        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val BIRTHDAY = Regex("\\d{4}-\\d{2}-\\d{2}")
        private val PHONE = Regex("\\+?\\d{10,15}")
        private val CREATED_AT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        private val random = SecureRandom()
        private val jsonAdapter: JsonAdapter<Map<String, Any?>> = Moshi.Builder().build()
            .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
            .serializeNulls()

        private fun newToken(): String =
            ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

        private fun hash(password: String, salt: String): String =
            MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
                .joinToString("") { "%02x".format(it) }

        private fun now(): String = LocalDateTime.now(ZoneOffset.UTC).format(CREATED_AT_FORMAT)

        private fun decode(s: String) = URLDecoder.decode(s, StandardCharsets.UTF_8)

        /** Runs the stand-in on its own: `PkcApiStandIn [port]`, until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = PkcApiStandIn(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("API stand-in listening at ${standIn.apiUrl} (phone-home at ${standIn.phoneHomeUrl})")
        }
    }
}
