/*
 * Stand-in for the Immich server of Photo Search Tools and KeepSafe, which can't be had here: the
 * API that network.immichApi.ImmichApiService calls under "<server>/api/" and the web pages that
 * ImmichWebViewFragment opens ("<server>/photos" and "<server>/search"). It is a small working
 * server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only, that keeps accounts and
 * sessions in memory and the uploaded files in a temporary folder:
 *
 * - POST api/auth/login, POST api/auth/logout, GET api/users/me, POST api/admin/users (x-api-key);
 * - GET api/assets (paged), POST api/assets and PUT api/assets/{id}/original (multipart uploads,
 *   checksum from the x-immich-checksum header; over the account's quota they answer 400 as the
 *   server does), GET api/assets/{id}/original (the stored bytes);
 * - PUT api/contacts (the contacts vCard, kept whole);
 * - GET photos and GET search?query={"query":…}: plain HTML pages listing the account's files, with
 *   buttons that send the web view's bridge commands (download, share, close).
 *
 * Answers use the JSON shapes of network.immichApi.* (ImmichLoginResponse, LogoutResponse,
 * GetUserInfoResponse, CreateAccountResponse, FetchExistingAssetsResponse with
 * ImmichUploadedAssetItem, UploadPhotoAssetResponse). API calls sign in with the
 * x-immich-user-token header; the pages also take the immich_access_token cookie (what the app sets
 * for the production server) or the sessionToken query parameter (what it adds for other servers).
 *
 * The app reaches it as the non-production ("local") server through prefs.localImmichServerUrl =
 * baseUrl with prefs.isUsingImmichProductionServer = false, or as the production server through
 * the API stand-in: PkcApiStandIn.keepSafeServerUrl = baseUrl and a keepSafeSignIn hook that calls
 * openSession here (see openSession).
 */
package com.seltemex.stubs.immich

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImmichStandIn(
    private val requestedPort: Int = DEFAULT_PORT,
    private val host: String = DEFAULT_HOST,
    /** The key admin calls must send as x-api-key; the app sends ImmichManager.localAdminAccessToken. */
    var adminApiKey: String = DEFAULT_ADMIN_API_KEY,
    /** Where uploaded files are kept; a new temporary folder by default. */
    private val storageFolder: File = Files.createTempDirectory("immich-stand-in").toFile(),
) {

    /** One account. Tests may read it, or change its quota as the server's admin would. */
    class StandInUser internal constructor(
        val id: String,
        val email: String,
        internal val password: String?,
        val name: String,
        val storageLabel: String?,
        val createdAt: String,
    ) {
        @Volatile var quotaSizeInBytes: Long = DEFAULT_QUOTA_SIZE_IN_BYTES
        /** The last contacts vCard the app PUT, as sent. */
        @Volatile var contactsVcf: String? = null
        internal val assets = LinkedHashMap<String, StoredAsset>()

        /** The bytes of every stored file, which is what counts against the quota. */
        val quotaUsageInBytes: Long get() = synchronized(assets) { assets.values.sumOf { it.fileSize } }

        /** The stored files, oldest upload first. */
        val storedAssets: List<StoredAsset> get() = synchronized(assets) { assets.values.toList() }
    }

    /** One uploaded file and the fields the app sent with it. */
    class StoredAsset internal constructor(
        val id: String,
        val deviceAssetId: String,
        val deviceId: String,
        val deviceFilePath: String?,
        val originalFileName: String,
        val mimeType: String,
        val fileCreatedAt: String?,
        val fileModifiedAt: String?,
        val checksum: String,
        val isOriginalQuality: Boolean,
        val file: File,
    ) {
        val fileSize: Long get() = file.length()
        /** How many times the file was replaced (a low-quality copy by the original). */
        @Volatile var replaceCount: Int = 0
            internal set
    }

    /** A session for the production path, handed back to the app by the API stand-in. */
    data class Session(val accessToken: String, val userId: String)

    private val lock = Any()
    private val usersById = LinkedHashMap<String, StandInUser>()
    private val userIdsByToken = HashMap<String, String>()
    private val _requestsReceived = mutableListOf<String>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port listened on; with port 0 the one the system picked, known after start(). */
    val port: Int get() = server?.address?.port ?: requestedPort
    /** A value for prefs.localImmichServerUrl or PkcApiStandIn.keepSafeServerUrl (no trailing '/'). */
    val baseUrl: String get() = "http://$host:$port"

    fun start(): ImmichStandIn {
        check(server == null) { "already started" }
        storageFolder.mkdirs()
        // Several threads, so a download or a page can be served while an upload is read.
        executor = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(host, requestedPort), 0).apply {
            executor = this@ImmichStandIn.executor
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    // ---- State for tests ----

    /** Adds an account as the admin call would, without the HTTP round trip. */
    fun addUser(
        email: String,
        password: String?,
        name: String = email,
        quotaSizeInBytes: Long = DEFAULT_QUOTA_SIZE_IN_BYTES,
    ): StandInUser = synchronized(lock) {
        require(findUser(email) == null) { "$email is already registered" }
        createUser(email, password, name, storageLabel = null, quotaSizeInBytes = quotaSizeInBytes)
    }

    fun user(email: String): StandInUser? = synchronized(lock) { findUser(email) }

    fun userById(id: String): StandInUser? = synchronized(lock) { usersById[id] }

    val users: List<StandInUser> get() = synchronized(lock) { usersById.values.toList() }

    /**
     * Opens a session for the account with this email, creating it first if needed, and sets its
     * quota. This is what the company's server does in signInKeepSafe, so a test wires the API
     * stand-in with
     * `pkc.keepSafeSignIn = { u -> immich.openSession("${u.id}@…", "${u.firstName} ${u.lastName}",
     * u.keepSafeQuotaSizeInBytes).let { PkcApiStandIn.KeepSafeSession(it.accessToken, it.userId) } }`
     * and `pkc.keepSafeServerUrl = immich.baseUrl`.
     */
    fun openSession(email: String, name: String, quotaSizeInBytes: Long): Session = synchronized(lock) {
        val user = findUser(email)
            ?: createUser(email, password = null, name = name, storageLabel = null, quotaSizeInBytes = quotaSizeInBytes)
        user.quotaSizeInBytes = quotaSizeInBytes
        Session(newToken().also { userIdsByToken[it] = user.id }, user.id)
    }

    fun isTokenValid(token: String): Boolean = synchronized(lock) { token in userIdsByToken }

    /**
     * Lets a test make the server fail: asked with each request as "METHOD path" (for example
     * "POST /api/assets"); a status it returns is answered, with the server's error body, instead
     * of serving the request.
     */
    @Volatile var failRequest: (String) -> Int? = { null }

    /** Every request received as "METHOD path", oldest first. */
    val requestsReceived: List<String> get() = synchronized(lock) { _requestsReceived.toList() }

    // ---- HTTP ----

    private class Reply(
        val code: Int,
        val json: Any? = null,
        val bytes: ByteArray? = null,
        val contentType: String? = null,
        val headers: Map<String, String> = emptyMap(),
    )

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.rawPath.trimEnd('/')
            val body = exchange.requestBody.readBytes()
            synchronized(lock) { _requestsReceived += "$method $path" }
            failRequest("$method $path")?.let { Reply(it, error(it, "Failed for the test")) }
                ?: route(method, path, body, exchange)
        } catch (e: Exception) {
            Reply(500, error(500, "Internal error: ${e.message}"))
        }
        val bytes = when {
            reply.json != null -> jsonAdapter.toJson(reply.json).toByteArray(StandardCharsets.UTF_8)
            else -> reply.bytes ?: ByteArray(0)
        }
        val contentType = reply.contentType ?: if (reply.json != null) "application/json; charset=utf-8" else null
        contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun route(method: String, path: String, body: ByteArray, exchange: HttpExchange): Reply {
        val query = parseQuery(exchange.requestURI.rawQuery)
        return when {
            method == "POST" && path == "/api/auth/login" -> login(body)
            method == "POST" && path == "/api/auth/logout" -> apiUser(exchange) { _, token -> logout(token) }
            method == "GET" && path == "/api/users/me" -> apiUser(exchange) { user, _ -> Reply(200, userInfo(user)) }
            method == "POST" && path == "/api/admin/users" -> createAccount(body, exchange)
            method == "GET" && path == "/api/assets" -> apiUser(exchange) { user, _ -> listAssets(user, query) }
            method == "POST" && path == "/api/assets" -> apiUser(exchange) { user, _ -> upload(user, null, body, exchange) }
            method == "PUT" && ORIGINAL_PATH.matches(path) ->
                apiUser(exchange) { user, _ -> upload(user, ORIGINAL_PATH.find(path)!!.groupValues[1], body, exchange) }
            method == "GET" && ORIGINAL_PATH.matches(path) ->
                apiUser(exchange) { user, _ -> download(user, ORIGINAL_PATH.find(path)!!.groupValues[1]) }
            method == "PUT" && path == "/api/contacts" -> apiUser(exchange) { user, _ -> receiveContacts(user, body) }
            method == "GET" && (path == "/photos" || path == "/search") -> page(path, query, exchange)
            path.startsWith("/api/") -> Reply(404, error(404, "Not found"))
            else -> Reply(404, bytes = html("Not found", "<p>Nothing here.</p>"), contentType = HTML)
        }
    }

    // ---- API ----

    @Suppress("UNCHECKED_CAST")
    private fun login(body: ByteArray): Reply {
        val request = parseJson(body) ?: return Reply(400, error(400, "Malformed JSON"))
        val email = (request["email"] as? String)?.trim().orEmpty()
        val password = request["password"] as? String
        return synchronized(lock) {
            val user = findUser(email)
            // An unknown account and a wrong password both answer 401, as the server does; the app
            // creates the account on a 401 from a non-production server.
            if (user == null || user.password == null || user.password != password) {
                return@synchronized Reply(401, error(401, "Incorrect email or password"))
            }
            val token = newToken().also { userIdsByToken[it] = user.id }
            Reply(200, mapOf(
                "accessToken" to token,
                "isAdmin" to false,
                "name" to user.name,
                "profileImagePath" to "",
                "shouldChangePassword" to false,
                "userEmail" to user.email,
                "userId" to user.id,
                "isOnboarded" to true,
                // The app's server also reports the quota at login, which the app caches.
                "quotaSizeInBytes" to user.quotaSizeInBytes,
                "quotaUsageInBytes" to user.quotaUsageInBytes,
            ))
        }
    }

    private fun logout(token: String): Reply {
        synchronized(lock) { userIdsByToken.remove(token) }
        return Reply(200, mapOf("redirectUri" to "/auth/login", "successful" to true))
    }

    private fun createAccount(body: ByteArray, exchange: HttpExchange): Reply {
        if (exchange.requestHeaders.getFirst("x-api-key") != adminApiKey) {
            return Reply(401, error(401, "Invalid API key"))
        }
        val request = parseJson(body) ?: return Reply(400, error(400, "Malformed JSON"))
        val email = (request["email"] as? String)?.trim().orEmpty()
        val password = request["password"] as? String
        val name = request["name"] as? String
        if (!EMAIL.matches(email) || password.isNullOrEmpty() || name == null) {
            return Reply(400, error(400, "email, name and password are required"))
        }
        return synchronized(lock) {
            if (findUser(email) != null) return@synchronized Reply(400, error(400, "User exists"))
            val quota = (request["quotaSizeInBytes"] as? Number)?.toLong() ?: DEFAULT_QUOTA_SIZE_IN_BYTES
            val user = createUser(email, password, name, request["storageLabel"] as? String, quota)
            Reply(201, mapOf(
                "createdAt" to user.createdAt,
                "deletedAt" to null,
                "email" to user.email,
                "id" to user.id,
                "isAdmin" to false,
                "name" to user.name,
                "oauthId" to "",
                "profileChangedAt" to user.createdAt,
                "quotaSizeInBytes" to user.quotaSizeInBytes,
                "quotaUsageInBytes" to user.quotaUsageInBytes,
                "shouldChangePassword" to (request["shouldChangePassword"] as? Boolean ?: false),
                "status" to "active",
                "storageLabel" to user.storageLabel,
                "updatedAt" to user.createdAt,
            ))
        }
    }

    private fun userInfo(user: StandInUser): Map<String, Any?> = mapOf(
        "id" to user.id,
        "email" to user.email,
        "name" to user.name,
        "isAdmin" to false,
        "avatarColor" to "primary",
        "profileImagePath" to "",
        "quotaSizeInBytes" to user.quotaSizeInBytes,
        "quotaUsageInBytes" to user.quotaUsageInBytes,
        "shouldChangePassword" to false,
        "status" to "active",
        "storageLabel" to user.storageLabel,
        "createdAt" to user.createdAt,
        "updatedAt" to user.createdAt,
        "deletedAt" to null,
        "profileChangedAt" to user.createdAt,
        "oauthId" to "",
        "license" to null,
    )

    /** Pages start at 1, in upload order; deviceId, when given, keeps one device's uploads. */
    private fun listAssets(user: StandInUser, query: Map<String, String>): Reply {
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = query["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: DEFAULT_PAGE_SIZE
        val deviceId = query["deviceId"]
        val all = user.storedAssets.filter { deviceId == null || it.deviceId == deviceId }
        val items = all.drop((page - 1) * size).take(size).map { asset ->
            mapOf(
                "id" to asset.id,
                "deviceAssetId" to asset.deviceAssetId,
                "deviceFilePath" to asset.deviceFilePath,
                "checksum" to asset.checksum,
                "deviceId" to asset.deviceId,
                "isOriginalQuality" to asset.isOriginalQuality,
            )
        }
        return Reply(200, mapOf("items" to items, "hasNextPage" to (page * size < all.size), "total" to all.size))
    }

    /**
     * A new upload (replaceId null) or the replacement of a stored file. The checksum comes from
     * the x-immich-checksum header; a new upload whose checksum the account already holds is not
     * stored again and answers "duplicate". Files that would take the account past its quota are
     * refused with 400.
     */
    private fun upload(user: StandInUser, replaceId: String?, body: ByteArray, exchange: HttpExchange): Reply {
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val parts = parseMultipart(contentType, body) ?: return Reply(400, error(400, "Expected multipart/form-data"))
        val filePart = parts.firstOrNull { it.name == "assetData" && it.fileName != null }
            ?: return Reply(400, error(400, "assetData is required"))
        fun field(name: String) = parts.firstOrNull { it.name == name }?.content?.toString(StandardCharsets.UTF_8)
        val deviceAssetId = field("deviceAssetId") ?: return Reply(400, error(400, "deviceAssetId is required"))
        val deviceId = field("deviceId") ?: return Reply(400, error(400, "deviceId is required"))
        val checksum = exchange.requestHeaders.getFirst("x-immich-checksum")
            ?: Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(filePart.content))

        synchronized(user.assets) {
            val replaced = replaceId?.let { user.assets[it] ?: return Reply(404, error(404, "Asset not found")) }
            if (replaced == null) {
                user.assets.values.firstOrNull { it.checksum == checksum }?.let { existing ->
                    return Reply(200, mapOf("id" to existing.id, "checksum" to existing.checksum, "status" to "duplicate"))
                }
            }
            val usageAfter = user.quotaUsageInBytes - (replaced?.fileSize ?: 0L) + filePart.content.size
            if (usageAfter > user.quotaSizeInBytes) {
                return Reply(400, error(400, "Quota has been exceeded!"))
            }

            val id = replaced?.id ?: UUID.randomUUID().toString()
            val file = File(storageFolder, id)
            file.writeBytes(filePart.content)
            val asset = StoredAsset(
                id = id,
                deviceAssetId = deviceAssetId,
                deviceId = deviceId,
                deviceFilePath = field("deviceFilePath"),
                originalFileName = filePart.fileName ?: id,
                mimeType = filePart.contentType ?: "application/octet-stream",
                fileCreatedAt = field("fileCreatedAt"),
                fileModifiedAt = field("fileModifiedAt"),
                checksum = checksum,
                isOriginalQuality = field("isOriginalQuality")?.trim()?.toBoolean() ?: false,
                file = file,
            )
            replaced?.let { asset.replaceCount = it.replaceCount + 1 }
            user.assets[id] = asset
            return if (replaced == null) {
                Reply(201, mapOf("id" to id, "checksum" to checksum, "status" to "created"))
            } else {
                Reply(200, mapOf("id" to id, "checksum" to checksum, "status" to "replaced"))
            }
        }
    }

    private fun download(user: StandInUser, id: String): Reply {
        val asset = synchronized(user.assets) { user.assets[id] } ?: return Reply(404, error(404, "Asset not found"))
        return Reply(
            200,
            bytes = asset.file.readBytes(),
            contentType = asset.mimeType,
            headers = mapOf("Content-Disposition" to "attachment; filename=\"${asset.originalFileName.replace("\"", "")}\""),
        )
    }

    private fun receiveContacts(user: StandInUser, body: ByteArray): Reply {
        val vcf = String(body, StandardCharsets.UTF_8)
        user.contactsVcf = vcf
        val count = Regex("^BEGIN:VCARD", RegexOption.MULTILINE).findAll(vcf).count()
        return Reply(200, mapOf("successful" to true, "contactCount" to count))
    }

    // ---- Web pages ----

    /**
     * The library page (/photos) or the search results (/search, whose query parameter is a JSON
     * object with a "query" text). A search keeps the files whose name or path holds every word of
     * the query, ignoring case.
     */
    private fun page(path: String, query: Map<String, String>, exchange: HttpExchange): Reply {
        val token = query["sessionToken"]
            ?: exchange.requestHeaders.getFirst("x-immich-user-token")
            ?: cookie(exchange, "immich_access_token")
        val user = synchronized(lock) { token?.let { userIdsByToken[it] }?.let { usersById[it] } }
            ?: return Reply(401, bytes = html("Sign in", "<p>Sign in to see your photos.</p>"), contentType = HTML)

        val searchText = if (path == "/search") {
            query["query"]?.let { raw -> parseJson(raw.toByteArray())?.get("query") as? String ?: raw }.orEmpty()
        } else {
            null
        }
        val words = searchText.orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val assets = user.storedAssets.filter { asset ->
            val haystack = "${asset.originalFileName} ${asset.deviceFilePath.orEmpty()}".lowercase()
            words.all { it in haystack }
        }

        val title = if (searchText == null) "Photos" else "Search results for \"${escape(searchText)}\""
        val rows = assets.joinToString("\n") { asset ->
            val item = jsonAdapter.toJson(mapOf("assets" to listOf(mapOf(
                "id" to asset.id,
                "deviceAssetId" to asset.deviceAssetId,
                "originalFileName" to asset.originalFileName,
                "fileSizeInByte" to asset.fileSize,
            ))))
            "<li data-asset-id=\"${asset.id}\">${escape(asset.originalFileName)} " +
                "(${asset.fileSize} bytes${if (asset.isOriginalQuality) ", original" else ""}) " +
                "${button("Download", "CMD_DOWNLOAD_ASSETS $item")} ${button("Share", "CMD_SHARE_ASSETS $item")}</li>"
        }
        val content = "<p>${assets.size} file(s)</p>\n<ul>\n$rows\n</ul>\n" + button("Close", "CMD_CLOSE_WINDOW")
        return Reply(200, bytes = html(title, content), contentType = HTML)
    }

    /** A button that sends [message] to the app through the web view's "Android" bridge. */
    private fun button(label: String, message: String): String =
        "<button onclick=\"send(${escape(jsonAdapter.toJson(message))})\">$label</button>"

    private fun html(title: String, content: String): ByteArray = listOf(
        "<!DOCTYPE html>",
        "<html><head><meta charset=\"utf-8\"><title>$title</title>",
        "<script>function send(m) { if (window.Android) { Android.postMessage(m); } }</script>",
        "</head><body><h1>$title</h1>",
        content,
        "</body></html>",
    ).joinToString("\n").toByteArray(StandardCharsets.UTF_8)

    // ---- Helpers ----

    private inline fun apiUser(exchange: HttpExchange, block: (StandInUser, String) -> Reply): Reply {
        val token = exchange.requestHeaders.getFirst("x-immich-user-token")
            ?: cookie(exchange, "immich_access_token")
        val user = synchronized(lock) { token?.let { userIdsByToken[it] }?.let { usersById[it] } }
            ?: return Reply(401, error(401, "Authentication required"))
        return block(user, token!!)
    }

    private fun findUser(email: String): StandInUser? =
        usersById.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun createUser(email: String, password: String?, name: String, storageLabel: String?, quotaSizeInBytes: Long): StandInUser {
        val user = StandInUser(UUID.randomUUID().toString(), email.trim(), password, name, storageLabel, Instant.now().toString())
        user.quotaSizeInBytes = quotaSizeInBytes
        usersById[user.id] = user
        return user
    }

    private class Part(val name: String?, val fileName: String?, val contentType: String?, val content: ByteArray)

    /** Splits a multipart/form-data body at its boundary; null when the body isn't multipart. */
    private fun parseMultipart(contentType: String, body: ByteArray): List<Part>? {
        if (!contentType.startsWith("multipart/")) return null
        val boundary = contentType.split(';').map { it.trim() }
            .firstOrNull { it.startsWith("boundary=") }?.substringAfter("boundary=")?.trim('"') ?: return null
        val delimiter = "--$boundary".toByteArray(StandardCharsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val partStart = start + delimiter.size
            // "--" right after a delimiter closes the body.
            if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            // Each part is CRLF, headers, CRLF CRLF, content, CRLF before the next delimiter.
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), partStart)
            if (headerEnd in 0 until next) {
                val headers = String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8)
                    .split("\r\n").filter { it.isNotBlank() }
                    .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
                val disposition = headers["content-disposition"].orEmpty()
                val contentEnd = (next - 2).coerceAtLeast(headerEnd + 4)
                parts += Part(
                    name = DISPOSITION_NAME.find(disposition)?.groupValues?.get(1),
                    fileName = DISPOSITION_FILENAME.find(disposition)?.groupValues?.get(1),
                    contentType = headers["content-type"],
                    content = body.copyOfRange(headerEnd + 4, contentEnd),
                )
            }
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun cookie(exchange: HttpExchange, name: String): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', ""))
        }

    private fun parseJson(body: ByteArray): Map<String, Any?>? =
        try { mapAdapter.fromJson(String(body, StandardCharsets.UTF_8)) } catch (e: Exception) { null }

    /** The error body the server sends with a failed API call. */
    private fun error(statusCode: Int, message: String): Map<String, Any?> =
        mapOf("message" to message, "error" to if (statusCode == 401) "Unauthorized" else "Bad Request", "statusCode" to statusCode)

    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;")

    companion object {
        /** Immich's usual port, as prefs' default local server URL names it. */
        const val DEFAULT_PORT = 2283
        const val DEFAULT_HOST = "127.0.0.1"
        /** The value ImmichManager.localAdminAccessToken holds. */
        const val DEFAULT_ADMIN_API_KEY = "LOCAL_ADMIN_ACCESS_TOKEN_GOES_HERE"
        /** ImmichManager.FREE_QUOTA_SIZE_IN_BYTES, for accounts made without a quota. */
        const val DEFAULT_QUOTA_SIZE_IN_BYTES = 8_000_000_000L
        const val DEFAULT_PAGE_SIZE = 5000
        private const val HTML = "text/html; charset=utf-8"

        private val ORIGINAL_PATH = Regex("/api/assets/([^/]+)/original")
        private val DISPOSITION_NAME = Regex("(?:^|;)\\s*name=\"([^\"]*)\"")
        private val DISPOSITION_FILENAME = Regex("filename=\"([^\"]*)\"")
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        private val random = SecureRandom()
        private val moshi = Moshi.Builder().build()
        /** Writes the replies (maps, lists, numbers, strings), keeping null fields. */
        private val jsonAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()
        private val mapAdapter: JsonAdapter<Map<String, Any?>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

        private fun newToken(): String =
            ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

        private fun decode(s: String) = URLDecoder.decode(s, StandardCharsets.UTF_8)

        /** Runs the stand-in on its own: `ImmichStandIn [port]`, until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = ImmichStandIn(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("Immich stand-in listening at ${standIn.baseUrl} (API at ${standIn.baseUrl}/api/)")
        }
    }
}
