package com.brarorex.barista.domain.settings

/**
 * Holds a log file name; error is nullable and may be absent.
 */
data class LogEntry(
    val filename: String,
    val error: String?
)
