package com.brarorex.barista.domain.emailnotification

import mu.KotlinLogging

internal val log = KotlinLogging.logger { }
/**
 * Milliseconds, as JavaMail expects: 10000 gives 10 seconds for both connecting and socket reads.
 */
internal const val TIMEOUT = 10000
