package com.brarorex.barista.domain.settings

/**
 * Outcome of importing one configuration file: its name, and the error or null.
 */
data class LogEntry(
    val filename: String,
    val error: String?
)
