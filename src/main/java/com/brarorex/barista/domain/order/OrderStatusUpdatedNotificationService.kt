/*
 * Emails an order's customer when the order moves to InProgress or Completed. It uses the room's
 * notification settings for that status and a template map of customer, room and product names
 * plus two links under baseUrl. The send runs through Spring's @Async, so the caller does not wait
 * for it. Any failure, including an unsupported status, is logged and rethrown on the async
 * thread.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.HOME_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.ORDER_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.CUSTOMER_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.PRODUCT_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.ROOM_NAME
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import mu.KotlinLogging
import org.springframework.scheduling.annotation.Async
import org.springframework.stereotype.Service

@Service
class OrderStatusUpdatedNotificationService(private val sendEmailNotificationService: SendEmailNotificationService) {

    private val log = KotlinLogging.logger { }
    @Async
    fun statusUpdated(order: Order, baseUrl: String) {
        try {
            sendEmailNotificationService.process(
                order.user.email,
                emailNotificationSettings(order),
                templateData(order, baseUrl)
            )
        } catch (ex: Exception) {
            log.error(ex) { "Unexpected error occurred while sending order submitted email notification." }
            // Because the method returns Unit, the rethrown exception does not reach the caller;
            // Spring hands it to its async uncaught-exception handler.
            throw ex
        }
    }

    /**
     * With baseUrl B, room id 3 and order id 42, ORDER_LINK is B/customer/rooms/3/orders/42;
     * baseUrl is joined as given, with no trailing slash removed.
     */
    private fun templateData(order: Order, baseUrl: String) = mapOf(
        CUSTOMER_NAME to order.user.displayName,
        ROOM_NAME to order.room.name,
        PRODUCT_NAME to order.productName,
        HOME_LINK to "$baseUrl/customer",
        ORDER_LINK to "$baseUrl/customer/rooms/${order.room.id}/orders/${order.id}"
    ).also {
        log.debug { "Template data: $it" }
    }

    /**
     * Any other status throws here, inside the caller's try, before any mail is sent.
     */
    private fun emailNotificationSettings(order: Order): EmailNotificationSettings =
        when (order.status.type) {
            OrderStatusType.InProgress -> order.room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_STATUS_IN_PROGRESS)

            OrderStatusType.Completed -> order.room.notificationSettings(EmailNotificationType.CUSTOMER_ORDER_STATUS_COMPLETED)

            else -> throw IllegalArgumentException("Status ${order.status.type} is not supported.")
        }

}
