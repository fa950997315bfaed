/*
 * Forwards each OrdersUpdatedEvent published in the Spring application context to WebSocket
 * subscribers of /topic/orders.updated as an OrdersUpdatedMessage. The bean is created only when a
 * WebSocketConfiguration bean is present, so without one no notifications are pushed from here.
 */
package com.brarorex.barista.web.orders;

import com.brarorex.barista.configuration.WebSocketConfiguration;
import com.brarorex.barista.domain.order.OrdersUpdatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnBean(WebSocketConfiguration.class)
public class OrderNotificationService {

    private static final Logger log = LoggerFactory.getLogger(OrderNotificationService.class);

    private static final String DESTINATION_ORDERS_UPDATED = "/topic/orders.updated";
    private final SimpMessagingTemplate messagingTemplate;

    @Autowired
    public OrderNotificationService(final SimpMessagingTemplate messagingTemplate) {
        this.messagingTemplate = messagingTemplate;
    }

    @EventListener
    public void onOrdersUpdated(OrdersUpdatedEvent event) {
        OrdersUpdatedMessage message = new OrdersUpdatedMessage(event);
        log.debug("Received {}. Pushing notification.", message);
        // convertAndSend serializes the message with the template's configured converter, so
        // subscribers receive its user id, timestamp and created flag.
        messagingTemplate.convertAndSend(DESTINATION_ORDERS_UPDATED, message);
    }
}
