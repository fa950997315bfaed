/*
 * Plays the print server's HTTP API in tests with one MockWebServer, started once for the whole
 * run. Its dispatcher records each request and refuses with 401 any request except server-info
 * that lacks the secret. It then answers from the per-test answers map, keyed by method and path,
 * and falls back to fixed standard answers. As an initializer it writes the key file and sets the
 * properties that send the program to this server. Tests clear the answers and recorded requests
 * with reset.
 */
package com.brarorex.barista

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.springframework.boot.test.util.TestPropertyValues
import org.springframework.context.ApplicationContextInitializer
import org.springframework.context.ConfigurableApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * The print server of the tests, one for the whole run: it knows the fixed users of
 * security/DevUserDirectory, refuses the licence, and answers whatever a test sets with [answer].
 * Used as an initializer, it points `papercut.api-url` at itself.
 */
class PrintServer : ApplicationContextInitializer<ConfigurableApplicationContext> {

    override fun initialize(context: ConfigurableApplicationContext) {
        // Creates target/test-data when it is absent and writes the key there; the property below
        // names this file, not the key itself.
        File(SECRET_FILE).apply { parentFile.mkdirs() }.writeText(SECRET)
        // server.url("/") is the mock server's base URL on its random port, ending in a slash.
        TestPropertyValues.of("papercut.api-url=${server.url("/")}", "papercut.secret=$SECRET_FILE").applyTo(context)
    }

    companion object {
        /** Base64 with its padding, as a key may be. */
        const val SECRET = "dGXinB6cVHReQHN="
        private const val SECRET_FILE = "target/test-data/print-server.key"
        private val mapper = jacksonObjectMapper()

        /**
         * The admin's id is -1, which is why the user path pattern in standard accepts a leading
         * minus.
         */
        val users = listOf(
            user(-1, "admin", null, null, true),
            user(1001, "operator", "Operator", "demo.user+1@example.com", true),
            user(1002, "sheldon", "Sheldon Cooper", "demo.user+2@example.com", true),
            user(1003, "student", "Student", "demo.user+3@example.com", false),
            user(1004, "howard", "Howard Wollowitz", "demo.user+4@example.com", false),
            user(1005, "leonard", "Leonard Hofstadter", "demo.user+5@example.com", false),
            user(1006, "helen", "Helen", "demo.user+6@example.com", false)
        )

        /**
         * Concurrent because the dispatcher runs on MockWebServer's own threads while the test
         * thread adds answers.
         */
        private val answers = ConcurrentHashMap<String, MockResponse>()

        /** The requests received since the last [reset], oldest first. */
        val requests = LinkedBlockingQueue<RecordedRequest>()

        private val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    // The query string is dropped, so an answer set for "GET /api/x" also serves
                    // "/api/x?a=1".
                    val path = request.path.substringBefore('?')
                    // Apart from server-info, the whole Authorization header must equal the
                    // secret, so a header of "Bearer " followed by the secret still gets 401.
                    if (path != "/api/internal/server-info" && request.getHeader("Authorization") != SECRET) {
                        return MockResponse().setResponseCode(401)
                    }
                    // A per-test answer wins over the standard answer for the same path.
                    return answers["${request.method} $path"] ?: standard(path)
                }
            }
            start()
        }

        /** Answers `"<METHOD> <path>"` with [body] as JSON until the next [reset]. */
        fun answer(request: String, body: Any?, status: Int = 200) {
            // A later answer for the same key replaces the earlier one.
            answers[request] = json(body).setResponseCode(status)
        }

        /**
         * Leaves the server running and forgets only answers and recorded requests, so the next
         * test starts from the standard answers.
         */
        fun reset() {
            answers.clear()
            requests.clear()
        }

        private fun standard(path: String): MockResponse {
            // Reads the id from /api/internal/users/<id>: "/api/internal/users/-1" gives -1, while
            // "/api/internal/users/abc" gives null and ends in 404.
            val userId = Regex("/api/internal/users/(-?\\d+)").matchEntire(path)?.groupValues?.get(1)?.toLong()
            return when {
                // The licence is refused unless a test answers this path itself.
                path == "/api/internal/license" -> json(mapOf("licensed" to false, "trialLicense" to false))
                path == "/api/internal/server-info" -> json(mapOf(
                    "version" to mapOf("major" to 1, "minor" to 2, "patch" to 3),
                    "orgName" to "Test Org", "sysInstallId" to "test-install", "shareUsageData" to true))
                // Print-room registration gets an empty 200.
                path == "/api/internal/jarrah/print-rooms" -> MockResponse()
                // The users store ids as Long, so the Long parsed from the path compares equal; an
                // unknown id gets 404.
                userId != null -> users.find { it["id"] == userId }?.let { json(it) } ?: MockResponse().setResponseCode(404)
                else -> MockResponse().setResponseCode(404)
            }
        }

        private fun json(body: Any?) = MockResponse()
            .setHeader("Content-Type", "application/json")
            .setBody(if (body == null) "" else mapper.writeValueAsString(body))

        private fun user(id: Long, username: String, fullName: String?, email: String?, admin: Boolean) =
            mapOf("id" to id, "username" to username, "fullName" to fullName, "email" to email, "admin" to admin)
    }
}
