/*
 * Immutable error reported by the print server: a code and a message, read through Jackson's
 * creator. PapercutChargeResponse carries one of these. Either field is null when its property is
 * absent.
 */
package com.brarorex.barista.integration.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class PapercutError {

    private final String code;
    private final String message;

    @JsonCreator
    public PapercutError(@JsonProperty("code") String code,
                         @JsonProperty("message") String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", code)
                .add("message", message)
                .toString();
    }
}
