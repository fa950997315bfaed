package com.brarorex.barista

import com.fasterxml.jackson.databind.JsonNode
import org.junit.After
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.core.io.ByteArrayResource
import org.springframework.http.ResponseEntity
import org.springframework.test.context.ContextConfiguration
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.util.LinkedMultiValueMap

/**
 * The whole program on a random port, in the dev profile unless a subclass says otherwise, joined
 * to the tests' [PrintServer].
 */
@RunWith(SpringRunner::class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ContextConfiguration(initializers = [PrintServer::class])
abstract class IntegrationTest {

    @Autowired
    protected lateinit var restTemplate: TestRestTemplate

    /** Signs in by HTTP Basic as one of the users of security/DevUserDirectory. */
    protected fun signedIn(username: String): TestRestTemplate = restTemplate.withBasicAuth(username, "password")

    /** Uploads a job file as the given user. */
    protected fun upload(user: String, name: String, content: ByteArray): ResponseEntity<JsonNode> {
        val body = LinkedMultiValueMap<String, Any>()
        body.add("file", object : ByteArrayResource(content) {
            override fun getFilename() = name
        })
        return signedIn(user).postForEntity("/api/jobFiles", body, JsonNode::class.java)
    }

    @After
    fun resetPrintServer() = PrintServer.reset()
}
