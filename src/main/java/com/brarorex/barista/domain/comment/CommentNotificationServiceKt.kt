@file:JvmName("CommentNotificationServiceKt")

package com.brarorex.barista.domain.comment

import java.nio.charset.Charset
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import java.io.UnsupportedEncodingException

import org.apache.commons.codec.digest.DigestUtils

/**
 * 24-hour time to the minute, with no zone in the output.
 */
val COMMENT_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

/**
 * Uses the server's default zone, so hosts in different zones render the same instant differently.
 */
fun Instant.localDateTime(): String {
    return LocalDateTime.ofInstant(this, ZoneId.systemDefault()).format(COMMENT_TIME_FORMAT)
}

fun String.gravatarHash(): String? {
    try {
        val ascii = this.trim().toLowerCase().toByteArray(charset("CP1252"))
        // Returns 32 lowercase hex characters from the MD5 of the trimmed, lowercased address's
        // CP1252 bytes.
        return DigestUtils.md5Hex(ascii)
    } catch (e: UnsupportedEncodingException) {
       return null
    }
}
