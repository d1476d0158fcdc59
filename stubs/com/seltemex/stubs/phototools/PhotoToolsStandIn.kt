/*
 * Stand-in for the AI photo tools service, which can't be reached from here: the endpoint named by
 * R.string.url_photo_tools_api (network.photoToolsApi.PhotoToolsApi). It is a plain server on the
 * JDK's com.sun.net.httpserver, listening on 127.0.0.1 only, that computes its answer from the
 * photo it is sent, with java.awt images (no Android classes: it stands for a remote machine):
 *
 * - POST /magic-erase, a multipart form with "image" (the photo) and "mask" (white where the user
 *   brushed): answers 202 {"id": …} and erases in the background; the masked area is filled in
 *   from its surroundings, ring by ring from its edge inwards, each pixel the mean of its already
 *   known neighbours.
 * - GET /magic-erase/{id}: 202 {"status": "processing"} while the job runs, then the photo as PNG.
 * - POST /retouch, /colorize, /renaissance, /caricature, /cartoon with "image": the photo with a
 *   simple tone or colour change each (softened and brightened; a warm tint on its grey tones; a
 *   brown varnish darkening towards the corners; stronger colour and contrast; flat colour bands),
 *   answered at once as PNG.
 *
 * Tests can make it answer with a server error or hold magic erase jobs, and read what it got.
 */
package com.seltemex.stubs.phototools

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PhotoToolsStandIn(
    private val requestedPort: Int = DEFAULT_PORT,
    private val host: String = DEFAULT_HOST,
) {

    /** While true, every request is answered with HTTP 500, as a failing service would. */
    @Volatile var answerWithServerError = false

    /** How long a magic erase job stays "processing" before its work starts. */
    @Volatile var magicEraseDelayMillis = 300L

    /** Method and path of every request received, in order. */
    val requests: List<String> get() = _requests.toList()

    private val _requests = CopyOnWriteArrayList<String>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val workers = Executors.newCachedThreadPool { Thread(it, "photo-tools-stand-in").apply { isDaemon = true } }
    private var server: HttpServer? = null

    /** A magic erase job: null result while it runs; failed when the photo or mask was unusable. */
    private class Job(@Volatile var result: ByteArray? = null, @Volatile var failed: Boolean = false)

    val port: Int get() = server?.address?.port ?: requestedPort
    /** A value for url_photo_tools_api (it ends with '/'). */
    val baseUrl: String get() = "http://$host:$port/"

    fun start(): PhotoToolsStandIn {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress(host, requestedPort), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = workers
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        jobs.clear()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimEnd('/')
            _requests += "${exchange.requestMethod} $path"
            val body = exchange.requestBody.readBytes()
            if (answerWithServerError) {
                return respond(exchange, 500, "application/json", """{"error":"internal error"}""".toByteArray())
            }
            when {
                exchange.requestMethod == "POST" && path == "/magic-erase" -> startMagicErase(exchange, body)
                exchange.requestMethod == "GET" && path.startsWith("/magic-erase/") ->
                    pollMagicErase(exchange, path.removePrefix("/magic-erase/"))
                exchange.requestMethod == "POST" && path.removePrefix("/") in TONE_TOOLS -> {
                    val photo = readImage(multipartParts(exchange, body)["image"])
                        ?: return respond(exchange, 400, "application/json", """{"error":"no image"}""".toByteArray())
                    respond(exchange, 200, "image/png", writePng(applyTone(path.removePrefix("/"), photo)))
                }
                else -> respond(exchange, 404, "application/json", """{"error":"not found"}""".toByteArray())
            }
        } finally {
            exchange.close()
        }
    }

    private fun startMagicErase(exchange: HttpExchange, body: ByteArray) {
        val parts = multipartParts(exchange, body)
        val photo = readImage(parts["image"])
        val mask = readImage(parts["mask"])
        if (photo == null || mask == null) {
            return respond(exchange, 400, "application/json", """{"error":"image and mask are required"}""".toByteArray())
        }
        val id = UUID.randomUUID().toString()
        val job = Job()
        jobs[id] = job
        workers.execute {
            Thread.sleep(magicEraseDelayMillis)
            if (mask.width != photo.width || mask.height != photo.height) {
                job.failed = true
            } else {
                job.result = writePng(erase(photo, mask))
            }
        }
        respond(exchange, 202, "application/json", """{"id":"$id"}""".toByteArray())
    }

    private fun pollMagicErase(exchange: HttpExchange, id: String) {
        val job = jobs[id] ?: return respond(exchange, 404, "application/json", """{"error":"no such job"}""".toByteArray())
        val result = job.result
        when {
            job.failed -> respond(exchange, 422, "application/json", """{"error":"mask does not fit the image"}""".toByteArray())
            result == null -> respond(exchange, 202, "application/json", """{"status":"processing"}""".toByteArray())
            else -> respond(exchange, 200, "image/png", result)
        }
    }

    // ---- Image work ----

    /** Fills the pixels that are bright in [mask] from the photo around them, edge inwards. */
    private fun erase(photo: BufferedImage, mask: BufferedImage): BufferedImage {
        val width = photo.width
        val height = photo.height
        val pixels = photo.getRGB(0, 0, width, height, null, 0, width)
        val known = BooleanArray(pixels.size) { brightness(mask.getRGB(it % width, it / width)) < 128 }
        if (known.none { it }) return copyOf(photo)

        val queued = known.copyOf()
        var ring = (pixels.indices).filter { !known[it] && neighbours(it, width, height).any { n -> known[n] } }
        ring.forEach { queued[it] = true }
        while (ring.isNotEmpty()) {
            // Every pixel of a ring takes its value from pixels known before the ring, so the fill
            // has no direction of its own.
            val values = ring.map { index -> meanOfKnown(index, pixels, known, width, height) }
            ring.forEachIndexed { i, index -> pixels[index] = values[i] }
            ring.forEach { known[it] = true }
            val next = ArrayList<Int>()
            for (index in ring) {
                for (n in neighbours(index, width, height)) {
                    if (!queued[n]) {
                        queued[n] = true
                        next += n
                    }
                }
            }
            ring = next
        }
        return BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
            setRGB(0, 0, width, height, pixels, 0, width)
        }
    }

    private fun neighbours(index: Int, width: Int, height: Int): List<Int> {
        val x = index % width
        val y = index / width
        val result = ArrayList<Int>(8)
        for (dy in -1..1) for (dx in -1..1) {
            if (dx == 0 && dy == 0) continue
            val nx = x + dx
            val ny = y + dy
            if (nx in 0 until width && ny in 0 until height) result += ny * width + nx
        }
        return result
    }

    private fun meanOfKnown(index: Int, pixels: IntArray, known: BooleanArray, width: Int, height: Int): Int {
        var r = 0
        var g = 0
        var b = 0
        var count = 0
        for (n in neighbours(index, width, height)) {
            if (!known[n]) continue
            val p = pixels[n]
            r += (p shr 16) and 0xFF
            g += (p shr 8) and 0xFF
            b += p and 0xFF
            count++
        }
        return rgb(r / count, g / count, b / count)
    }

    /** The tone or colour change of the one-tap tool [tool], pixel by pixel. */
    private fun applyTone(tool: String, photo: BufferedImage): BufferedImage {
        val width = photo.width
        val height = photo.height
        val source = photo.getRGB(0, 0, width, height, null, 0, width)
        val centreX = width / 2.0
        val centreY = height / 2.0
        val maxDistance = sqrt(centreX * centreX + centreY * centreY)
        val result = IntArray(source.size) { index ->
            val p = source[index]
            val r = (p shr 16) and 0xFF
            val g = (p shr 8) and 0xFF
            val b = p and 0xFF
            val grey = (0.299 * r + 0.587 * g + 0.114 * b)
            when (tool) {
                "retouch" -> {
                    // Softened towards its neighbours' mean, then brightened by a tenth.
                    val soft = blurAt(index, source, width, height)
                    rgb(
                        ((r + ((soft shr 16) and 0xFF)) / 2 * 1.1).toInt(),
                        ((g + ((soft shr 8) and 0xFF)) / 2 * 1.1).toInt(),
                        ((b + (soft and 0xFF)) / 2 * 1.1).toInt()
                    )
                }
                "colorize" -> rgb((grey * 1.08 + 14).toInt(), (grey * 0.98 + 4).toInt(), (grey * 0.78).toInt())
                "renaissance" -> {
                    val x = index % width - centreX
                    val y = index / width - centreY
                    val vignette = 1.0 - 0.45 * sqrt(x * x + y * y) / maxDistance
                    rgb(
                        ((0.393 * r + 0.769 * g + 0.189 * b) * 0.9 * vignette).toInt(),
                        ((0.349 * r + 0.686 * g + 0.168 * b) * 0.85 * vignette).toInt(),
                        ((0.272 * r + 0.534 * g + 0.131 * b) * 0.7 * vignette).toInt()
                    )
                }
                "caricature" -> {
                    fun punch(c: Int) = ((grey + (c - grey) * 1.8 - 128) * 1.25 + 128).toInt()
                    rgb(punch(r), punch(g), punch(b))
                }
                else -> {
                    // cartoon: five flat bands a channel.
                    fun band(c: Int) = (c / 51) * 51 + 25
                    rgb(band(r), band(g), band(b))
                }
            }
        }
        return BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
            setRGB(0, 0, width, height, result, 0, width)
        }
    }

    private fun blurAt(index: Int, pixels: IntArray, width: Int, height: Int): Int {
        val all = neighbours(index, width, height) + index
        var r = 0
        var g = 0
        var b = 0
        for (n in all) {
            r += (pixels[n] shr 16) and 0xFF
            g += (pixels[n] shr 8) and 0xFF
            b += pixels[n] and 0xFF
        }
        return rgb(r / all.size, g / all.size, b / all.size)
    }

    private fun copyOf(photo: BufferedImage): BufferedImage =
        BufferedImage(photo.width, photo.height, BufferedImage.TYPE_INT_RGB).apply {
            setRGB(0, 0, photo.width, photo.height, photo.getRGB(0, 0, photo.width, photo.height, null, 0, photo.width), 0, photo.width)
        }

    private fun brightness(p: Int): Int = max((p shr 16) and 0xFF, max((p shr 8) and 0xFF, p and 0xFF))

    private fun rgb(r: Int, g: Int, b: Int): Int =
        (min(255, max(0, r)) shl 16) or (min(255, max(0, g)) shl 8) or min(255, max(0, b))

    private fun readImage(bytes: ByteArray?): BufferedImage? =
        bytes?.let { runCatching { ImageIO.read(ByteArrayInputStream(it)) }.getOrNull() }

    private fun writePng(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    // ---- HTTP ----

    /** The parts of a multipart/form-data body, by their form names. */
    private fun multipartParts(exchange: HttpExchange, body: ByteArray): Map<String, ByteArray> {
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: return emptyMap()
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: return emptyMap()
        val delimiter = "--$boundary".toByteArray()
        val parts = HashMap<String, ByteArray>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val partStart = start + delimiter.size + 2 // past the delimiter and its CRLF
            val end = indexOf(body, delimiter, partStart)
            if (end < 0) break
            val part = body.copyOfRange(partStart, max(partStart, end - 2)) // without the CRLF before the delimiter
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (headerEnd >= 0) {
                val headers = String(part, 0, headerEnd, Charsets.UTF_8)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                if (name != null) parts[name] = part.copyOfRange(headerEnd + 4, part.size)
            }
            start = end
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

    private fun respond(exchange: HttpExchange, code: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        const val DEFAULT_HOST = "127.0.0.1"
        /** The port R.string.url_photo_tools_api names. */
        const val DEFAULT_PORT = 8790
        private val TONE_TOOLS = setOf("retouch", "colorize", "renaissance", "caricature", "cartoon")
    }
}
