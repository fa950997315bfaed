/*
 * Emails an order's customer once the order is submitted, using the room's settings for
 * CUSTOMER_ORDER_SUBMITTED. The mail is filled from a map of customer, room and product names plus
 * home and order links built from baseUrl. The send is @Async, and failures are logged and
 * rethrown on that thread.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.HOME_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.ORDER_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.CUSTOMER_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.PRODUCT_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.ROOM_NAME
import mu.KotlinLogging
import org.springframework.scheduling.annotation.Async
import org.springframework.stereotype.Service

@Service
class OrderSubmittedNotificationService(private val sendEmailNotificationService: SendEmailNotificationService) {

    private val log = KotlinLogging.logger { }
    @Async
    fun process(order: Order, baseUrl: String) {
        try {
            sendEmailNotificationService.process(
                order.user.email,
                order.room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_SUBMITTED),
                templateData(order, baseUrl)
            )
        } catch (ex: Exception) {
            log.error(ex) { "Unexpected error occurred while sending order submitted email notification." }
            // Rethrowing from a Unit @Async method leaves the caller unaffected; Spring passes the
            // exception to its async uncaught-exception handler.
            throw ex
        }
    }

    /**
     * These are the same keys as in the status-update mail.
     */
    fun templateData(order: Order, baseUrl: String) = mapOf(
        CUSTOMER_NAME to order.user.displayName,
        ROOM_NAME to order.room.name,
        PRODUCT_NAME to order.productName,
        HOME_LINK to "$baseUrl/customer",
        ORDER_LINK to "$baseUrl/customer/rooms/${order.room.id}/orders/${order.id}"
    ).also {
        // Logs the whole map, customer name and links included, and only at debug level.
        log.debug { "Template data: $it" }
    }
}
