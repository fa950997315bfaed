/*
 * Holds one notification template's plain-text and HTML bodies as loaded strings.
 */
package com.brarorex.barista.domain.emailnotification.template

data class EmailTemplate(
    val text: String,
    val html: String
)
