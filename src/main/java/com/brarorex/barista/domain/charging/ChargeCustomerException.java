/*
 * Checked exception for a failed Papercut charge: it takes the error's message as its message and
 * keeps the error's code as the reason.
 */
package com.brarorex.barista.domain.charging;

import com.brarorex.barista.integration.domain.PapercutError;

public class ChargeCustomerException extends Exception {

    private String reason;

    ChargeCustomerException(PapercutError error) {
        super(error.getMessage());
        reason = error.getCode();
    }

    public String getReason() {
        return reason;
    }
}
