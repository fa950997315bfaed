/*
 * Outcomes of an email notification: off, sent, or a failure reason.
 */
package com.brarorex.barista.domain.emailnotification

enum class EmailNotificationStatus {
    OFF,
    SENT,
    ERROR_SENDING,
    ERROR_USER_MISSING_EMAIL,
    ERROR_MISSING_TEMPLATE,
    ERROR_RENDERING,
}
