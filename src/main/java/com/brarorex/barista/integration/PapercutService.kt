/*
 * Wraps calls to an external HTTP API behind one Spring service. Each public method builds a
 * request through authorized(), sends it with a shared RestTemplate that is rooted at a configured
 * base URL and has a read timeout, logs the request and response at debug level, and returns the
 * decoded body. Failures go through two helpers that log them and rethrow them as
 * PapercutServiceFailureException, while some endpoints first turn a 404 into a specific not-found
 * exception. serverInfo results are kept in the "serverInfo" cache, and analyticsEnabled reads
 * from serverInfo. The secret is fetched from secretProvider again for every authorized request.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.integration.domain.EmailSettings
import com.brarorex.barista.integration.domain.License
import com.brarorex.barista.integration.domain.LicenseRaw
import com.brarorex.barista.integration.domain.SharedAccount
import mu.KotlinLogging
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.cache.annotation.CacheConfig
import org.springframework.cache.annotation.Cacheable
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.stereotype.Service
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.HttpStatusCodeException
import org.springframework.web.client.RestClientException
import java.time.Duration

@Service
@CacheConfig(cacheNames = ["serverInfo"])
class PapercutService(
    applicationSettings: ApplicationSettings,
    restTemplateBuilder: RestTemplateBuilder,
    private val secretProvider: PapercutSecretProvider
) {
    private val log = KotlinLogging.logger {}

    /**
     * Built once at construction, so relative paths such as "/api/internal/license" are resolved
     * against papercut.apiUrl. The read timeout is taken as milliseconds from apiTimeout, so a
     * value of 5000 waits 5 seconds for data; no connect timeout is set here.
     */
    private val restTemplate =
        restTemplateBuilder.rootUri(applicationSettings.papercut.apiUrl)
            .setReadTimeout(Duration.ofMillis(applicationSettings.papercut.apiTimeout))
            .build()

    @Throws(PapercutServiceFailureException::class)
    fun license(): License {
        return try {
            log.debug { "Sending GET '/api/internal/license'" }
            // The raw payload is turned into a License through its constructor. An empty body
            // makes !! throw a NullPointerException, which neither catch clause handles, so it
            // reaches the caller unchanged.
            restTemplate.exchange(
                "/api/internal/license",
                HttpMethod.GET,
                authorized(),
                LicenseRaw::class.java
            ).body!!
                .also { response ->
                    log.debug { "Received response to GET '/api/internal/license': $response" }
                }.let { raw ->
                    License(raw)
                }
        } catch (e: HttpStatusCodeException) {
            // HttpStatusCodeException is a subclass of RestClientException, so it must be caught
            // first; placed second, it would never be reached and status details would not be
            // logged.
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    /**
     * With no parameters, the method caches a single entry, so only the first successful call
     * reaches the server and later calls return the stored response. A thrown exception is not
     * stored, so the next call tries again.
     */
    @Cacheable("serverInfo")
    @Throws(PapercutServiceFailureException::class)
    fun serverInfo(): ServerInfoResponse {
        return try {
            log.debug { "Sending GET '$SERVER_INFO'" }
            // Unlike the other requests, this one goes through getForObject with no HttpEntity, so
            // it sends no Authorization header.
            restTemplate.getForObject(
                SERVER_INFO,
                ServerInfoResponse::class.java
            )!!
                .also { response ->
                    log.debug { "Received response to GET '$SERVER_INFO': $response" }
                }
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    fun analyticsEnabled(): Boolean {
        // Any PapercutServiceFailureException from serverInfo propagates to the caller unchanged.
        return serverInfo().shareUsageData
    }

    @Throws(PapercutServiceFailureException::class, UserNotFoundException::class)
    fun userDetails(request: UserDetailsRequest): UserDetailsResponse? {
        try {
            log.debug { "Sending GET '$USER_DETAILS' with $request" }
            // request.userId fills the single URI template variable. Every catch branch below ends
            // in a throw, so this return is the only way out of the method normally.
            return restTemplate.exchange(
                USER_DETAILS,
                HttpMethod.GET,
                authorized(),
                UserDetailsResponse::class.java,
                request.userId
            ).body.also { response ->
                log.debug { "Received response to GET '$USER_DETAILS' with $request: $response" }
            }
        } catch (e: HttpStatusCodeException) {
            // A 404 is taken to mean the user does not exist. Any other 4xx or 5xx status becomes
            // a generic failure.
            if (e.statusCode == HttpStatus.NOT_FOUND) {
                throw UserNotFoundException()
            } else {
                handleUnexpectedHttpStatusCode(e)
            }
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun users(request: UsersRequest): UsersResponse? {
        return try {
            log.debug { "Sending GET '$USERS' with $request" }
            // Template variables are expanded by position, so keyword fills the first placeholder
            // in USERS and limit fills the second.
            restTemplate.exchange(
                USERS,
                HttpMethod.GET,
                authorized(),
                UsersResponse::class.java,
                request.keyword,
                request.limit
            ).body.also { response ->
                log.debug {
                    "Received response to GET '$USERS' with $request: $response"
                }
            }
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun charge(request: PapercutChargeRequest): PapercutChargeResponse? {
        return try {
            val uriTemplate = CHARGE
            log.debug { "Sending POST '$uriTemplate' with $request" }
            // Because authorized sets the JSON content type, the request object is serialized as
            // the JSON body of the POST.
            restTemplate.exchange(
                uriTemplate,
                HttpMethod.POST,
                authorized(request),
                PapercutChargeResponse::class.java
            ).body.also { response ->
                log.debug { "Received response to POST '$uriTemplate' with $request: $response" }
            }
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun registerPrintRooms(request: RegisterPrintRoomsRequest) {
        try {
            val uriTemplate = REGISTER_PRINT_ROOMS
            log.debug { "Sending POST '$uriTemplate' with $request" }
            // The Void response type discards any body, so only a successful status matters and
            // nothing is returned.
            restTemplate.exchange(
                uriTemplate,
                HttpMethod.POST,
                authorized(request),
                Void::class.java
            ).also {
                log.debug { "POST '$uriTemplate' with $request completed successfully." }
            }
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        UserNotFoundException::class
    )
    fun accountSelectionOptions(userId: Long): AccountSelectionOptionsResponse? {
        try {
            log.debug { "Sending GET '$ACCOUNT_SELECTION_OPTIONS' with [userId=$userId]" }
            return restTemplate.exchange(
                ACCOUNT_SELECTION_OPTIONS,
                HttpMethod.GET,
                authorized(),
                AccountSelectionOptionsResponse::class.java,
                userId
            ).body.also { response ->
                log.debug {
                    "Received response to GET '$ACCOUNT_SELECTION_OPTIONS' with [userId=$userId]: $response"
                }
            }
        } catch (e: HttpClientErrorException) {
            if (e.statusCode == HttpStatus.NOT_FOUND) {
                throw UserNotFoundException()
            } else {
                handleUnexpectedHttpStatusCode(e)
            }
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        UserNotFoundException::class
    )
    fun sharedAccounts(userId: Long, searchTerm: String?, limit: Int?): List<SharedAccount>? {
        return try {
            log.debug {
                "Sending GET '$SHARED_ACCOUNTS' with [userId=$userId, search-term='$searchTerm', limit=$limit]"
            }
            // An anonymous ParameterizedTypeReference keeps the List<SharedAccount> element type
            // at runtime. A plain Class token would lose it, and the elements would not be decoded
            // as SharedAccount. The arguments userId, searchTerm and limit fill the template
            // variables in that order.
            restTemplate.exchange(
                SHARED_ACCOUNTS,
                HttpMethod.GET,
                authorized(),
                object : ParameterizedTypeReference<List<SharedAccount>>() {},
                userId,
                searchTerm,
                limit
            ).body.also { response ->
                log.debug {
                    "Received response to GET '$SHARED_ACCOUNTS' with [userId=$userId, search-term='$searchTerm', limit=$limit]: $response"
                }
            }
        } catch (e: HttpClientErrorException) {
            if (e.statusCode == HttpStatus.NOT_FOUND) {
                throw UserNotFoundException()
            } else {
                handleUnexpectedHttpStatusCode(e)
            }
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        SharedAccountNotFoundException::class
    )
    fun sharedAccount(userId: Long, pin: String): SharedAccount? {
        return try {
            log.debug { "Sending GET '$SHARED_ACCOUNT' with [userId=$userId, pin='$pin']" }
            restTemplate.exchange(
                SHARED_ACCOUNT,
                HttpMethod.GET,
                authorized(),
                SharedAccount::class.java,
                userId,
                pin
            ).body.also { response ->
                log.debug {
                    "Received response to GET '$SHARED_ACCOUNT' " +
                        "with [userId=$userId, pin='$pin']: $response"
                }
            }
        } catch (e: HttpStatusCodeException) {
            // Here a 404 means the shared account was not found, not the user, so it maps to
            // SharedAccountNotFoundException.
            if (e.statusCode == HttpStatus.NOT_FOUND) {
                throw SharedAccountNotFoundException()
            } else {
                handleUnexpectedHttpStatusCode(e)
            }
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun emailSettings(): EmailSettings? {
        return try {
            log.debug { "Sending GET '$EMAIL_SETTINGS'" }
            // Returns null when the server sends an empty body.
            restTemplate.exchange(
                EMAIL_SETTINGS,
                HttpMethod.GET,
                authorized(),
                EmailSettings::class.java
            ).body
                .also { response ->
                    log.debug { "Received response to GET '$EMAIL_SETTINGS': $response" }
                }
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    /**
     * Every call except serverInfo uses this helper. It puts the provider's secret into the
     * Authorization header and declares JSON content, even on GETs.
     */
    private fun authorized(request: Any? = null): HttpEntity<Any> {
        val headers = HttpHeaders()
        headers.set("Authorization", secretProvider.getSecret())
        headers.contentType = MediaType.APPLICATION_JSON
        // When request is null, the entity carries headers only and no body. For example,
        // charge(request) yields HttpEntity(request, headers), while license() yields
        // HttpEntity(headers).
        return request?.let {
            HttpEntity(it, headers)
        } ?: HttpEntity(headers)
    }

    /**
     * The Nothing return type lets each catch branch call this as the value of a try expression
     * without a dummy return. The original exception is kept as the cause.
     */
    private fun handleRestClientError(e: RestClientException): Nothing {
        log.warn("Unexpected error.", e)
        throw PapercutServiceFailureException(e)
    }

    private fun handleUnexpectedHttpStatusCode(e: HttpStatusCodeException): Nothing {
        // The status and raw response body text are logged before wrapping, because the thrown
        // PapercutServiceFailureException carries only the exception.
        log.warn("Unexpected HTTP response: code = {}, response body = {}", e.statusCode, e.responseBodyAsString)
        throw PapercutServiceFailureException(e)
    }
}
