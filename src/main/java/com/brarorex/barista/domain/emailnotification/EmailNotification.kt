/*
 * Rendered email content: a subject line plus plain-text and HTML bodies.
 */
package com.brarorex.barista.domain.emailnotification

data class EmailNotification(val subject: String, val text: String, val html: String)
