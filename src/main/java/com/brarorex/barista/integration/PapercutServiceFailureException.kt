package com.brarorex.barista.integration

/**
 * Unchecked, so it may pass through Java callers that do not declare it.
 */
class PapercutServiceFailureException(cause: Throwable) : RuntimeException(cause)
