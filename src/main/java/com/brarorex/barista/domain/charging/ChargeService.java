/*
 * Charges an order through Papercut and records the charge on the order within one transaction.
 * charge validates the request, loads the order with findOneForUpdate, refuses missing or
 * already-charged orders, and resolves the charging user by external id. It then calls
 * chargeToPapercut before updating and saving the order. Because the external charge comes first,
 * a rejected Papercut response throws before the order is marked charged.
 */
package com.brarorex.barista.domain.charging;

import static java.lang.String.format;

import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrderNotFoundException;
import com.brarorex.barista.domain.order.OrderRepository;
import com.brarorex.barista.domain.user.User;
import com.brarorex.barista.domain.user.UserNotFoundException;
import com.brarorex.barista.domain.user.UserRepository;
import com.brarorex.barista.integration.PapercutChargeRequest;
import com.brarorex.barista.integration.PapercutChargeResponse;
import com.brarorex.barista.integration.PapercutService;
import com.brarorex.barista.web.charging.ChargeRequest;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ChargeService {

    private final OrderRepository orderRepository;
    private final UserRepository userRepository;
    private final PapercutService papercutService;

    @Autowired
    public ChargeService(OrderRepository orderRepository, UserRepository userRepository, PapercutService papercutService) {
        this.orderRepository = orderRepository;
        this.userRepository = userRepository;
        this.papercutService = papercutService;
    }

    @Transactional
    public Order charge(ChargeRequest request, long chargedByExternalId) throws OrderNotFoundException,
            OrderAlreadyChargedException, UserNotFoundException, ChargeCustomerException {
        request.validate();
        Order order = orderRepository.findOneForUpdate(request.getOrderId());
        if (order == null) {
            throw new OrderNotFoundException();
        } else if (order.getPayment().getCharged()) {
            throw new OrderAlreadyChargedException();
        }
        User chargedBy = userRepository.findByExternalId(chargedByExternalId)
                .orElseThrow(() -> new UserNotFoundException(chargedByExternalId));
        BigDecimal amount = request.getTotalAmount();
        // Papercut is charged before order.charge runs, so a ChargeCustomerException thrown here
        // leaves the order's payment unchanged.
        chargeToPapercut(amount, order, chargedBy);
        order.charge(amount, request.getAdjustment(), request.getAdjustmentReason(), chargedBy);
        return orderRepository.save(order);
    }

    private void chargeToPapercut(BigDecimal amount, Order order, User chargedBy) throws ChargeCustomerException {
        // The account is optional: when the payment has no account, a null account id goes to
        // Papercut.
        Long accountId = order.getPayment().getAccount() == null
                ? null
                : order.getPayment().getAccount().getExternalId();
        PapercutChargeRequest papercutChargeRequest =
                new PapercutChargeRequest(
                        order.getUser().getExternalId(),
                        amount,
                        format("%s - #%04d - %s - %s", order.getRoom().getName(), order.getId(),
                                order.getProductName(), order.getUser().getName()),
                        chargedBy.getExternalId(),
                        accountId);
        PapercutChargeResponse response = papercutService.charge(papercutChargeRequest);
        // Any response that is not marked completed is turned into an exception carrying
        // Papercut's error code as its reason.
        if (!response.isCompleted()) {
            throw new ChargeCustomerException(response.getError());
        }
    }
}
