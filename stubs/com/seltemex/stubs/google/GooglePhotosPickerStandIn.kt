/*
 * Stand-in for the Google Photos Picker API (the app's network.googlePhotosPickerApi, base URL
 * R.string.url_google_photos_picker_api) and Google's OAuth userinfo endpoint
 * (R.string.url_google_userinfo), which can't be reached from here. It is a small working server
 * on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only, whose Google Photos library is
 * the files of one folder on this machine (photos and videos, told apart by their extension):
 *
 * - POST   v1/sessions                 creates a picking session (id, pickerUri, pollingConfig,
 *                                      expireTime, mediaItemsSet false).
 * - GET    v1/sessions/{id}            the session's state. The user "picks" either by opening the
 *                                      pickerUri (GET; "?items=a.jpg,b.mp4" picks those files,
 *                                      else all), or, with [pickAfterPolls] set, on their own once
 *                                      the app has polled that often: then mediaItemsSet is true.
 *                                      Past expireTime the session reports timeoutIn "0s" and can
 *                                      no longer be picked.
 * - DELETE v1/sessions/{id}            deletes the session.
 * - GET    v1/mediaItems?sessionId=&pageSize=&pageToken=
 *                                      the picked items, a page at a time (pageSize 1..100,
 *                                      default 25), with nextPageToken until the last page;
 *                                      FAILED_PRECONDITION before the user picked.
 * - GET    {baseUrl}=d / =dv / =wW-hH  an item's bytes: "=d" a photo, "=dv" a video, "=w…-h…" a
 *                                      thumbnail (the photo itself, or a small picture for a
 *                                      video). A video named in [processingVideoNames] is still
 *                                      processing: its metadata says PROCESSING and it can't be
 *                                      downloaded.
 * - GET    oauth2/v3/userinfo          the account's e-mail and picture (GoogleAccountStandIn).
 * - GET    profile.png                 the default account picture.
 *
 * Every API, media and userinfo request needs "Authorization: Bearer <token>" with the token
 * GoogleAccountStandIn hands out, else it is answered 401 as Google answers an invalid credential.
 */
package com.seltemex.stubs.google

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class GooglePhotosPickerStandIn(
    /** The folder whose files make up the user's Google Photos library. */
    @Volatile var libraryFolder: File,
    private val requestedPort: Int = DEFAULT_PORT,
    private val host: String = DEFAULT_HOST,
) {

    /**
     * After how many answered polls of a session the user counts as having pressed Done in the
     * picker (picking [autoPickedFileNames]); null waits for the pickerUri to be opened.
     */
    @Volatile var pickAfterPolls: Int? = 1

    /** The files picked when the user picks on their own; null picks the whole library. */
    @Volatile var autoPickedFileNames: List<String>? = null

    /** Videos (by file name) that are still being processed by Google Photos. */
    @Volatile var processingVideoNames: Set<String> = emptySet()

    /** How long a new session lives. */
    @Volatile var sessionLifetimeSeconds: Long = 30 * 60

    /** The pollInterval the sessions report. */
    @Volatile var pollIntervalSeconds: Int = 5

    /** One picking session as the service keeps it. */
    class PickingSession internal constructor(val id: String, internal var expireAtMillis: Long) {
        /** How many times the app asked for the session's state. */
        @Volatile var polls: Int = 0
            internal set
        /** The file names picked, in library order; null until the user pressed Done. */
        @Volatile var pickedFileNames: List<String>? = null
            internal set
        @Volatile var deleted: Boolean = false
            internal set
        val isExpired: Boolean get() = System.currentTimeMillis() >= expireAtMillis
    }

    private val lock = Any()
    private val sessionsById = LinkedHashMap<String, PickingSession>()
    private val _downloads = mutableListOf<String>()
    private val _requests = mutableListOf<String>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port listened on; with port 0 the one the system picked, known after start(). */
    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://$host:$port"
    /** A value for url_google_photos_picker_api (Retrofit needs the trailing '/'). */
    val apiUrl: String get() = "$baseUrl/v1/"
    /** A value for url_google_userinfo. */
    val userInfoUrl: String get() = "$baseUrl/oauth2/v3/userinfo"

    fun start(): GooglePhotosPickerStandIn {
        check(server == null) { "already started" }
        // A few threads, so a thumbnail request isn't held up behind a large download.
        executor = Executors.newFixedThreadPool(4) { runnable -> Thread(runnable, "photos-picker-stand-in").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(host, requestedPort), 0).apply {
            setExecutor(this@GooglePhotosPickerStandIn.executor)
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

    val sessions: List<PickingSession> get() = synchronized(lock) { sessionsById.values.toList() }

    fun session(id: String): PickingSession? = synchronized(lock) { sessionsById[id] }

    /** Picks files in a session, as the user does in the picker before pressing Done. */
    fun pick(sessionId: String, fileNames: List<String>? = null) = synchronized(lock) {
        val session = requireNotNull(sessionsById[sessionId]) { "no session $sessionId" }
        session.pickedFileNames = pickedNames(fileNames)
    }

    /** Lets a session run out at once. */
    fun expire(sessionId: String) = synchronized(lock) {
        requireNotNull(sessionsById[sessionId]) { "no session $sessionId" }.expireAtMillis = System.currentTimeMillis()
    }

    /** The file name of each media download ("=d" or "=dv"), oldest first. */
    val downloads: List<String> get() = synchronized(lock) { _downloads.toList() }

    /** "METHOD path" of every request received, oldest first. */
    val requests: List<String> get() = synchronized(lock) { _requests.toList() }

    // ---- HTTP ----

    private class Reply(val code: Int, val contentType: String?, val body: ByteArray?, val file: File? = null)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            exchange.requestBody.readBytes()
            val path = exchange.requestURI.rawPath
            val query = parseQuery(exchange.requestURI.rawQuery)
            synchronized(lock) { _requests += "${exchange.requestMethod} $path" }
            route(exchange.requestMethod, path, query, exchange.requestHeaders.getFirst("Authorization"))
        } catch (e: Exception) {
            error(500, "INTERNAL", "Internal error: ${e.message}")
        }
        reply.contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
        when {
            reply.file != null -> {
                exchange.sendResponseHeaders(reply.code, reply.file.length())
                exchange.responseBody.use { out -> reply.file.inputStream().use { it.copyTo(out) } }
            }
            reply.body == null || reply.body.isEmpty() -> exchange.sendResponseHeaders(reply.code, -1)
            else -> {
                exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
                exchange.responseBody.use { it.write(reply.body) }
            }
        }
        exchange.close()
    }

    private fun route(method: String, path: String, query: Map<String, String>, authorization: String?): Reply {
        // The pages a browser opens carry no token.
        if (method == "GET" && path == "/profile.png") return Reply(200, "image/png", profilePicture)
        if (method == "GET" && path.startsWith("/picker/")) return openPicker(path.removePrefix("/picker/"), query)

        if (!isAuthorized(authorization)) {
            return error(401, "UNAUTHENTICATED", "Request had invalid authentication credentials.")
        }
        return synchronized(lock) {
            when {
                method == "GET" && path == "/oauth2/v3/userinfo" -> userInfo()
                method == "POST" && path == "/v1/sessions" -> createSession()
                method == "GET" && path.startsWith("/v1/sessions/") -> getSession(path.removePrefix("/v1/sessions/"))
                method == "DELETE" && path.startsWith("/v1/sessions/") -> deleteSession(path.removePrefix("/v1/sessions/"))
                method == "GET" && path == "/v1/mediaItems" -> listMediaItems(query)
                method == "GET" && path.startsWith("/media/") -> mediaFile(path.removePrefix("/media/"))
                else -> error(404, "NOT_FOUND", "No such method: $method $path")
            }
        }
    }

    private fun isAuthorized(authorization: String?): Boolean =
        GoogleAccountStandIn.hasGrantedAccess && authorization == "Bearer ${GoogleAccountStandIn.accessToken}"

    private fun userInfo(): Reply = json(200, mapOf(
        "sub" to UUID.nameUUIDFromBytes(GoogleAccountStandIn.email.toByteArray()).toString(),
        "email" to GoogleAccountStandIn.email,
        "email_verified" to true,
        "picture" to (GoogleAccountStandIn.pictureUrl ?: "$baseUrl/profile.png"),
    ))

    private fun createSession(): Reply {
        val session = PickingSession(UUID.randomUUID().toString(), System.currentTimeMillis() + sessionLifetimeSeconds * 1000)
        sessionsById[session.id] = session
        return json(200, sessionJson(session))
    }

    private fun getSession(id: String): Reply {
        val session = liveSession(id) ?: return error(404, "NOT_FOUND", "Session $id not found.")
        val reply = json(200, sessionJson(session))
        // The user presses Done only after the app has polled the set number of times, so the
        // poll that counts is still answered "not yet".
        session.polls++
        val pickAfter = pickAfterPolls
        if (pickAfter != null && session.polls >= pickAfter && session.pickedFileNames == null && !session.isExpired) {
            session.pickedFileNames = pickedNames(autoPickedFileNames)
        }
        return reply
    }

    private fun deleteSession(id: String): Reply {
        val session = liveSession(id) ?: return error(404, "NOT_FOUND", "Session $id not found.")
        session.deleted = true
        return json(200, emptyMap())
    }

    private fun listMediaItems(query: Map<String, String>): Reply {
        val id = query["sessionId"] ?: return error(400, "INVALID_ARGUMENT", "sessionId is required.")
        val session = liveSession(id) ?: return error(404, "NOT_FOUND", "Session $id not found.")
        val picked = session.pickedFileNames
            ?: return error(400, "FAILED_PRECONDITION", "The user has not finished picking media items.")
        val pageSize = query["pageSize"]?.toIntOrNull()?.takeIf { it > 0 }?.coerceAtMost(MAX_PAGE_SIZE) ?: DEFAULT_PAGE_SIZE
        val offset = query["pageToken"]?.takeIf { it.isNotEmpty() }?.let { token ->
            token.removePrefix(PAGE_TOKEN_PREFIX).toIntOrNull()?.takeIf { token.startsWith(PAGE_TOKEN_PREFIX) && it in 0..picked.size }
                ?: return error(400, "INVALID_ARGUMENT", "Invalid page token.")
        } ?: 0
        val page = picked.subList(offset, minOf(offset + pageSize, picked.size))
        val items = page.mapNotNull { name -> File(libraryFolder, name).takeIf { it.isFile }?.let(::mediaItemJson) }
        val next = offset + page.size
        val body = linkedMapOf<String, Any?>("mediaItems" to items)
        // The last page has no nextPageToken.
        if (next < picked.size) body["nextPageToken"] = "$PAGE_TOKEN_PREFIX$next"
        return json(200, body)
    }

    /** "{itemId}={options}": "d" a photo's file, "dv" a video's file, "w…-h…" a thumbnail. */
    private fun mediaFile(idAndOptions: String): Reply {
        val id = idAndOptions.substringBefore('=')
        val options = idAndOptions.substringAfter('=', "")
        val file = libraryFiles().firstOrNull { itemId(it) == id } ?: return error(404, "NOT_FOUND", "Media item not found.")
        val isVideo = mimeType(file).startsWith("video/")
        return when {
            options == "dv" && isVideo || options == "d" && !isVideo -> {
                if (isVideo && file.name in processingVideoNames) {
                    return error(404, "NOT_FOUND", "The video is still being processed.")
                }
                _downloads += file.name
                Reply(200, mimeType(file), null, file)
            }
            options.startsWith("w") || options.startsWith("h") || options == "d" ->
                if (isVideo) Reply(200, "image/png", videoThumbnail) else Reply(200, mimeType(file), null, file)
            else -> error(400, "INVALID_ARGUMENT", "Unsupported media options \"$options\".")
        }
    }

    private fun openPicker(id: String, query: Map<String, String>): Reply = synchronized(lock) {
        val session = liveSession(id)
        val page = when {
            session == null -> "This picking session doesn't exist."
            session.isExpired -> "This picking session has expired."
            else -> {
                session.pickedFileNames = pickedNames(query["items"]?.split(',')?.filter { it.isNotBlank() })
                "Done: ${session.pickedFileNames!!.size} item(s) picked. Return to the app."
            }
        }
        Reply(if (session == null) 404 else 200, "text/html; charset=utf-8",
            "<html><body><p>$page</p></body></html>".toByteArray(StandardCharsets.UTF_8))
    }

    // ---- Helpers ----

    private fun liveSession(id: String): PickingSession? = sessionsById[id]?.takeUnless { it.deleted }

    /** The given files (those in the library, in library order), or the whole library. */
    private fun pickedNames(fileNames: List<String>?): List<String> {
        val names = libraryFiles().map { it.name }
        return if (fileNames == null) names else names.filter { it in fileNames }
    }

    private fun libraryFiles(): List<File> =
        libraryFolder.listFiles { file -> file.isFile && !file.name.startsWith(".") }.orEmpty().sortedBy { it.name }

    private fun sessionJson(session: PickingSession): Map<String, Any?> {
        val remainingSeconds = maxOf(0L, (session.expireAtMillis - System.currentTimeMillis() + 999) / 1000)
        return linkedMapOf(
            "id" to session.id,
            "pickerUri" to "$baseUrl/picker/${session.id}",
            "pollingConfig" to mapOf("pollInterval" to "${pollIntervalSeconds}s", "timeoutIn" to "${remainingSeconds}s"),
            "expireTime" to RFC_3339.format(Instant.ofEpochMilli(session.expireAtMillis)),
            "mediaItemsSet" to (session.pickedFileNames != null),
        )
    }

    private fun mediaItemJson(file: File): Map<String, Any?> {
        val mimeType = mimeType(file)
        val type = when {
            mimeType.startsWith("image/") -> "PHOTO"
            mimeType.startsWith("video/") -> "VIDEO"
            else -> "TYPE_UNSPECIFIED"
        }
        val metadata = linkedMapOf<String, Any?>()
        if (type == "VIDEO") {
            metadata["videoMetadata"] = mapOf(
                "fps" to 30.0,
                "processingStatus" to if (file.name in processingVideoNames) "PROCESSING" else "READY",
            )
        }
        return linkedMapOf(
            "id" to itemId(file),
            "createTime" to RFC_3339.format(Instant.ofEpochMilli(file.lastModified())),
            "type" to type,
            "mediaFile" to linkedMapOf(
                "baseUrl" to "$baseUrl/media/${itemId(file)}",
                "mimeType" to mimeType,
                "filename" to file.name,
                "mediaFileMetadata" to metadata,
            ),
        )
    }

    private fun json(code: Int, body: Map<String, Any?>): Reply =
        Reply(code, "application/json; charset=utf-8", jsonAdapter.toJson(body).toByteArray(StandardCharsets.UTF_8))

    /** Google's error body: {"error": {"code", "message", "status"}}. */
    private fun error(code: Int, status: String, message: String): Reply =
        json(code, mapOf("error" to mapOf("code" to code, "message" to message, "status" to status)))

    companion object {
        const val DEFAULT_PORT = 8777
        const val DEFAULT_HOST = "127.0.0.1"
        const val DEFAULT_PAGE_SIZE = 25
        const val MAX_PAGE_SIZE = 100
        private const val PAGE_TOKEN_PREFIX = "page-"

        private val RFC_3339: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT

        private val jsonAdapter: JsonAdapter<Map<String, Any?>> = Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

        private val EXTRA_MIME_TYPES = mapOf(
            "heic" to "image/heic", "heif" to "image/heif", "webp" to "image/webp", "dng" to "image/x-adobe-dng",
            "mp4" to "video/mp4", "m4v" to "video/mp4", "mov" to "video/quicktime", "3gp" to "video/3gpp",
            "mkv" to "video/x-matroska", "webm" to "video/webm",
        )

        private fun mimeType(file: File): String =
            EXTRA_MIME_TYPES[file.extension.lowercase()]
                ?: URLConnection.guessContentTypeFromName(file.name)
                ?: "application/octet-stream"

        /** A stable id per file name, as Google's ids are stable per item. */
        private fun itemId(file: File): String =
            MessageDigest.getInstance("SHA-1").digest(file.name.toByteArray(StandardCharsets.UTF_8))
                .joinToString("") { "%02x".format(it) }.take(24)

        private fun parseQuery(rawQuery: String?): Map<String, String> =
            rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), StandardCharsets.UTF_8) to
                    URLDecoder.decode(pair.substringAfter('=', ""), StandardCharsets.UTF_8)
            }

        private fun png(size: Int, color: Color): ByteArray {
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            val graphics = image.createGraphics()
            graphics.color = color
            graphics.fillRect(0, 0, size, size)
            graphics.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        private val profilePicture: ByteArray by lazy { png(96, Color(0x42, 0x85, 0xF4)) }
        private val videoThumbnail: ByteArray by lazy { png(64, Color.DARK_GRAY) }

        /**
         * Runs the stand-in on its own: `GooglePhotosPickerStandIn FOLDER [port]`, until the
         * process is stopped. Requests need GoogleAccountStandIn's token, which it prints.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = GooglePhotosPickerStandIn(File(args.firstOrNull() ?: "."), args.getOrNull(1)?.toInt() ?: DEFAULT_PORT).start()
            println("Photos Picker stand-in at ${standIn.apiUrl}, userinfo at ${standIn.userInfoUrl}, " +
                "library ${standIn.libraryFolder.absolutePath}, token ${GoogleAccountStandIn.accessToken}")
        }
    }
}
