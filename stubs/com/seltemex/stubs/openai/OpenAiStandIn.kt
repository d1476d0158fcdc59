/*
 * Stand-in for the OpenAI chat completion API that the greeting card designer's "Smart Text" calls
 * (through the com.aallam.openai client, whose host R.string.url_open_ai_api points here). The
 * service can't be reached from here. It is a plain server on the JDK's com.sun.net.httpserver,
 * listening on 127.0.0.1 only, that answers
 *
 * - POST v1/chat/completions   with one completion built from the messages it is sent: the system
 *                              message's instruction (rewrite, "Extend … about N words", "Shorten
 *                              … about N words") and occasion where one is named ("the user's
 *                              Mother's Day message", not "the user's greeting card message"),
 *                              and the user message's text and the names in it. A rewrite keeps
 *                              the text's length, "longer" and "shorter" reach the asked word count.
 *
 * The API key (Authorization header) is ignored; the app sends none. Any other path is answered
 * 404 with OpenAI's error body.
 */
package com.seltemex.stubs.openai

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

class OpenAiStandIn(
    private val requestedPort: Int = DEFAULT_PORT,
    private val host: String = DEFAULT_HOST,
) {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Chat completions answered since the start. */
    val completionCount = AtomicInteger()

    fun start(): OpenAiStandIn {
        check(server == null) { "already started" }
        executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "openai-stand-in").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(host, requestedPort), 0).apply {
            setExecutor(this@OpenAiStandIn.executor)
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

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            val requestBody = exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8)
            if (exchange.requestMethod == "POST" && exchange.requestURI.path == "/v1/chat/completions") {
                200 to chatCompletion(requestBody)
            } else {
                404 to error("Unknown request URL: ${exchange.requestMethod} ${exchange.requestURI.path}", "invalid_request_error")
            }
        } catch (e: Exception) {
            400 to error("Could not parse the request: $e", "invalid_request_error")
        }
        val bytes = jsonAdapter.toJson(body).toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun chatCompletion(requestBody: String): Map<String, Any?> {
        val request = jsonAdapter.fromJson(requestBody) ?: error("empty body")
        val messages = request["messages"] as List<Map<String, Any?>>
        val instruction = messages.filter { it["role"] == "system" }.joinToString(" ") { it["content"].toString() }
        val text = messages.lastOrNull { it["role"] == "user" }?.get("content")?.toString().orEmpty()

        val reply = writeReply(instruction, text)
        val number = completionCount.incrementAndGet()
        val promptTokens = words(instruction).size + words(text).size
        val completionTokens = words(reply).size
        return linkedMapOf(
            "id" to "chatcmpl-stand-in-$number",
            "object" to "chat.completion",
            "created" to System.currentTimeMillis() / 1000,
            "model" to (request["model"] ?: "gpt-3.5-turbo"),
            "choices" to listOf(
                linkedMapOf(
                    "index" to 0,
                    "message" to linkedMapOf("role" to "assistant", "content" to reply),
                    "finish_reason" to "stop",
                )
            ),
            "usage" to linkedMapOf(
                "prompt_tokens" to promptTokens,
                "completion_tokens" to completionTokens,
                "total_tokens" to promptTokens + completionTokens,
            ),
        )
    }

    /**
     * The new message: "Shorten" keeps the first words of the text up to the asked count, "Extend"
     * goes on after the text with wishes for the occasion, and anything else says it anew (a
     * greeting to the names found, then the wishes) at the text's own length.
     */
    private fun writeReply(instruction: String, text: String): String {
        val occasion = OCCASION.find(instruction)?.groupValues?.get(1)?.takeIf { it != "greeting card" } ?: "special day"
        val textWords = words(text)
        val target = WORD_COUNT.find(instruction)?.groupValues?.get(1)?.toDouble()?.roundToInt()?.coerceAtLeast(1)
            ?: textWords.size.coerceAtLeast(1)
        val names = namesIn(text)
        val greeting = if (names.isEmpty()) "Happy $occasion!" else "Happy $occasion, ${names.joinToString(" and ")}!"
        val wishes = listOf(
            "Wishing you a $occasion full of love, laughter and everything that makes you smile.",
            "You mean so much to me, and I am grateful for every moment we share.",
            "May this $occasion bring you rest, joy and the warmth of the people you love.",
        )
        val replyWords = when {
            instruction.contains("Shorten", ignoreCase = true) -> textWords.take(target)
            instruction.contains("Extend", ignoreCase = true) -> (textWords + generateSequence { wishes }.flatten().flatMap { words(it) }.take(target)).take(target)
            else -> (words(greeting) + generateSequence { wishes }.flatten().flatMap { words(it) }.take(target)).take(target)
        }
        val reply = replyWords.joinToString(" ")
        return if (reply.isEmpty() || reply.last() in ".!?") reply else reply.trimEnd(',', ';', ':') + "."
    }

    /**
     * Capitalised words that don't start a sentence, as names are written ("Dear Grandma Jo,"),
     * less the occasion's and the pronoun I.
     */
    private fun namesIn(text: String): List<String> {
        val found = mutableListOf<String>()
        var sentenceStart = true
        for (word in words(text)) {
            val bare = word.trim { !it.isLetter() }
            if (!sentenceStart && bare.length > 1 && bare[0].isUpperCase() && bare !in NOT_NAMES && bare !in found) found += bare
            sentenceStart = word.last() in ".!?"
        }
        return found
    }

    private fun words(text: String): List<String> = text.split(WHITESPACE).filter { it.isNotEmpty() }

    /** OpenAI's error body: {"error": {"message", "type", "code"}}. */
    private fun error(message: String, type: String): Map<String, Any?> =
        mapOf("error" to mapOf("message" to message, "type" to type, "code" to null))

    companion object {
        const val DEFAULT_PORT = 8779
        const val DEFAULT_HOST = "127.0.0.1"

        private val OCCASION = Regex("user's (.+?) message")
        private val WORD_COUNT = Regex("about ([0-9]+(?:\\.[0-9]+)?) words")
        private val WHITESPACE = Regex("\\s+")
        private val NOT_NAMES = setOf("I", "Happy", "Merry", "Christmas", "Holidays", "Holiday", "New", "Year", "Day", "Mother's", "Father's")

        private val jsonAdapter: JsonAdapter<Map<String, Any?>> = Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    }
}
