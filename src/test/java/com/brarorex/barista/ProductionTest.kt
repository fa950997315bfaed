/*
 * Runs the program in the production profile against PrintServer and checks what that profile
 * adds: sign-in by the Custom header, the Locale header, front-end paths and HTTPS, periodic
 * print-room registration, licence checks that unpublish rooms, and the usage-data upload. The
 * nested Https initializer makes the keystore and picks the HTTPS port before the context starts.
 * UsageDataHosts puts a mock REST server into the shared hosts map for each matching template as
 * it is built. Tests run scheduled tasks directly through ScheduledTaskHolder instead of waiting
 * for their schedule.
 */
package com.brarorex.barista

import com.brarorex.barista.analytics.AnonymousUsageDataUploadTask
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.integration.PeriodicalLicenseCheckTask
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.hamcrest.Matchers.contains
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.TestConfiguration
import org.springframework.boot.test.util.TestPropertyValues
import org.springframework.boot.web.client.RestTemplateCustomizer
import org.springframework.boot.web.server.LocalServerPort
import org.springframework.boot.web.client.RootUriTemplateHandler
import org.springframework.context.ApplicationContextInitializer
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.context.annotation.Bean
import org.springframework.core.io.ClassPathResource
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.scheduling.config.ScheduledTaskHolder
import org.springframework.scheduling.support.ScheduledMethodRunnable
import org.springframework.test.annotation.DirtiesContext
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.ContextConfiguration
import org.springframework.test.context.TestPropertySource
import org.springframework.test.web.client.MockRestServiceServer
import org.springframework.test.web.client.RequestMatcher
import org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath
import org.springframework.test.web.client.match.MockRestRequestMatchers.method
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.reflect.KClass

/**
 * The program in the production profile: the print server signs users in with the Custom header,
 * HTTPS opens on a keystore made under target/, the scheduled tasks run, and the usage-data hosts
 * are mocked. Closed after the class, so its registrations stop.
 */
@ActiveProfiles("production")
@TestPropertySource(properties = ["printRoomRegistration.fixedRatePeriod=200", "anonymousUsageDataUpload.enabled=true"])
@ContextConfiguration(initializers = [ProductionTest.Https::class])
@DirtiesContext
class ProductionTest : IntegrationTest() {

    /**
     * The plain HTTP port that SpringBootTest picked at random; HTTPS uses Https.port instead.
     */
    @LocalServerPort
    private var port = 0

    @Autowired
    private lateinit var scheduledTasks: ScheduledTaskHolder

    @Autowired
    private lateinit var settings: ApplicationSettings

    /**
     * Each call signs in as userId, which defaults to 1001, the operator, with the Custom header
     * carrying the PrintServer secret.
     */
    private fun <T> call(method: HttpMethod, path: String, type: Class<T>, body: Any? = null, userId: Long = 1001, vararg headers: Pair<String, String>) =
        restTemplate.exchange(path, method, HttpEntity(body, HttpHeaders().apply {
            set(HttpHeaders.AUTHORIZATION, """Custom userId="$userId", key="${PrintServer.SECRET}"""")
            // Extra headers are set after Authorization, so one named Authorization would replace
            // the sign-in.
            headers.forEach { (name, value) -> set(name, value) }
        }), type)

    /**
     * Creates a room and takes its id from the last segment of the Location header.
     */
    private fun newRoom() = call(HttpMethod.POST, "/api/rooms", String::class.java, mapOf("name" to "Print room")).headers.location!!.path.substringAfterLast('/')

    /**
     * findValues collects every "id" field at any depth of the JSON, not only the top-level room
     * ids.
     */
    private fun publishedRooms() = call(HttpMethod.GET, "/api/rooms", JsonNode::class.java).body!!.findValues("id").map { it.asText() }

    /**
     * Picks the registered scheduled method whose bean is an instance of task and runs it on the
     * test thread; first throws if no such task is registered.
     */
    private fun runScheduled(task: KClass<*>) = scheduledTasks.scheduledTasks.map { it.task.runnable }
        .first { task.isInstance((it as ScheduledMethodRunnable).target) }.run()

    /**
     * Redirects are not followed, so the 303 and its Location header can be read.
     */
    private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }

    @Test
    fun `answers the language of the Locale header, else of the request`() {
        // The Locale header decides even when Accept-Language is sent as well.
        val header = call(HttpMethod.GET, "/api/language", String::class.java, null, 1003, "Locale" to "de-AT", "Accept-Language" to "fr")
        val request = call(HttpMethod.GET, "/api/language", String::class.java, null, 1003, "Accept-Language" to "fr-CA")

        assertThat(header.body).isEqualTo("""{"language":"de-AT"}""")
        assertThat(request.body).isEqualTo("""{"language":"fr-CA"}""")
    }

    @Test
    fun `serves the front end for its paths, sends missing files to the 404 page, and speaks HTTPS`() {
        val https = open("https://localhost:${Https.port}/customer") as HttpsURLConnection
        // Trusts only the generated keystore, so the self-signed localhost certificate is accepted
        // without touching the JVM's default trust.
        https.sslSocketFactory = SSLContext.getInstance("TLS").apply {
            init(null, TrustManagerFactory.getInstance("PKIX").apply { init(Https.keystore()) }.trustManagers, null)
        }.socketFactory
        val missing = open("http://localhost:$port/missing.png")

        // A front-end path with no file of its own must return index.html's exact content.
        assertThat(restTemplate.getForObject("/customer/orders", String::class.java))
            .isEqualTo(ClassPathResource("static/index.html").inputStream.reader().readText())
        assertThat(missing.responseCode).isEqualTo(HttpStatus.SEE_OTHER.value())
        assertThat(missing.getHeaderField("Location")).isEqualTo("/404")
        assertThat(https.responseCode).isEqualTo(HttpStatus.OK.value())
    }

    @Test
    fun `registers the print rooms with the print server every period`() {
        // Polls the recorded requests, waiting up to 10 s for each, and skips other paths until
        // two registrations are seen. A poll that times out gives null and ends the sequence, so
        // the size check fails instead of hanging.
        val registrations = generateSequence { PrintServer.requests.poll(10, TimeUnit.SECONDS) }
            .filter { it.path == "/api/internal/jarrah/print-rooms" }.take(2).toList()

        assertThat(registrations).hasSize(2)
        // Both registrations are POSTs with the same body, which lists the single print-room
        // entry.
        assertThat(registrations.map { "${it.method} ${it.body.readUtf8()}" }).containsOnly(
            """POST {"printRoomList":[{"name":"Print Rooms / FabLabs","url":"/customer","type":"PrintRoom"}]}""")
    }

    /**
     * Makes the print server report a licence for the given number of extra job-ticketing rooms,
     * until the next reset.
     */
    private fun licence(rooms: Int) =
        PrintServer.answer("GET /api/internal/license", mapOf("licensed" to true, "extras" to mapOf("extra-job-ticketing-rooms" to rooms)))

    /**
     * Publishes under a 100-room licence so the publish is allowed, and returns the new room's id.
     */
    private fun publishedRoom() = newRoom().also {
        licence(100)
        call(HttpMethod.POST, "/api/rooms/$it/published", String::class.java, mapOf("published" to true))
    }

    @Test
    fun `unpublishes an earlier-published room at the nightly check of the refusing licence`() {
        val roomId = publishedRoom()
        val publishedBefore = publishedRooms()
        // The reset drops the licence answer, so the check sees the standard refused licence.
        PrintServer.reset()

        runScheduled(PeriodicalLicenseCheckTask::class)

        assertThat(publishedBefore).contains(roomId)
        assertThat(publishedRooms()).doesNotContain(roomId)
    }

    @Test
    fun `keeps the rooms published first that the licence allows`() {
        val first = publishedRoom()
        val last = publishedRoom()
        // Allows one room fewer than are now published, so exactly one must go, and it should be
        // the one published last.
        licence(publishedRooms().size - 1)

        runScheduled(PeriodicalLicenseCheckTask::class)

        assertThat(publishedRooms()).contains(first).doesNotContain(last)
    }

    @Test
    fun `uploads installation, products and usage data`() {
        val roomId = newRoom()
        // The folder is room- followed by the id in at least two digits, so id 7 gives
        // room-07/products.
        val products = File(settings.roomsConfigLocation.file, "room-%02d/products".format(roomId.toLong()))
        File(products, "posters.json").writeText("""{"name": "Posters", "allowPhysicalDocument": true}""")
        File(products, "posters.md").writeText("Large posters")
        // Reloads the products so the new product is known before the upload task runs.
        call(HttpMethod.GET, "/api/rooms/$roomId/settings/products/reload", String::class.java)
        // The installation data carries the install id from server-info and the version 1.2.3,
        // joined from its major, minor and patch.
        expect(INSTALLATION, jsonPath("$.organizationId").value("test-install"), jsonPath("$.papercutVersion").value("1.2.3"))
        // The one product allowing physical documents must report copies as false.
        expect(PRODUCTS, jsonPath("$[0].organizationId").value("test-install"),
            jsonPath("$[?(@.allowPhysicalDocument == true)].copies", contains(false)))
        // A fresh room is expected to report one delivery option, one new status and no users with
        // orders.
        expect(USAGE, jsonPath("$[0].organizationId").value("test-install"), jsonPath("$[0].deliveryOptionsCount").value(1),
            jsonPath("$[0].statusesNewCount").value(1), jsonPath("$[0].usersWithOrders").value(0))

        runScheduled(AnonymousUsageDataUploadTask::class)

        // verify fails if any expected request was not made.
        hosts.values.forEach { it.verify() }
    }

    /**
     * Starts with a POST to the host's URL plus a trailing slash, folds each extra matcher onto
     * that expectation, and answers with an empty success.
     */
    private fun expect(url: String, vararg matchers: RequestMatcher) = matchers.fold(
        hosts.getValue(url).expect(requestTo("$url/")).andExpect(method(HttpMethod.POST))) { expectation, matcher -> expectation.andExpect(matcher) }
        .andRespond(withSuccess())

    /** Binds the clients of the usage-data hosts to mock servers. */
    @TestConfiguration
    class UsageDataHosts {
        // Runs for each RestTemplate the builder makes; only templates whose root URI is one of
        // the three hosts get a mock server, stored under that root.
        @Bean
        fun usageDataHostsCustomizer() = RestTemplateCustomizer { template ->
            val root = (template.uriTemplateHandler as? RootUriTemplateHandler)?.rootUri
            // The `in` check already excludes null, so root!! cannot throw here.
            if (root in listOf(INSTALLATION, PRODUCTS, USAGE)) hosts[root!!] = MockRestServiceServer.bindTo(template).build()
        }
    }

    /** Makes a keystore under target/ with keytool, and opens HTTPS on a free port. */
    class Https : ApplicationContextInitializer<ConfigurableApplicationContext> {
        override fun initialize(context: ConfigurableApplicationContext) {
            // keytool runs only when the file is missing, so later runs reuse the keystore;
            // waitFor blocks until the process ends.
            if (!FILE.exists()) ProcessBuilder("${System.getProperty("java.home")}/bin/keytool", "-genkeypair", "-alias", "https",
                "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", FILE.path, "-storepass", PASSWORD,
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost").inheritIO().start().waitFor()
            // The keystore is given as a file: location, with its password, on the port picked
            // below.
            TestPropertyValues.of("https.port=$port", "https.keystore=file:${FILE.path}", "https.keystore-password=$PASSWORD").applyTo(context)
        }

        companion object {
            private val FILE = File("target/test-data/https.p12")
            private const val PASSWORD = "test-keystore"
            /**
             * A free port, found by opening and closing a socket once, when the companion is first
             * loaded.
             */
            val port = ServerSocket(0).use { it.localPort }
            /**
             * Loads the same keystore that the HTTPS server uses, to serve as the client's trust
             * store.
             */
            fun keystore(): KeyStore = KeyStore.getInstance("PKCS12").apply { FILE.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        }
    }

    companion object {
        private const val INSTALLATION = "https://analytics.example/installation-data"
        private const val PRODUCTS = "https://analytics.example/products-data"
        private const val USAGE = "https://usage-data.example/usage-data"
        /**
         * Filled by the customizer bean as templates are built and read by the tests, so it lives
         * in the companion; getValue throws for a host that was never bound.
         */
        private val hosts = mutableMapOf<String, MockRestServiceServer>()
    }
}
