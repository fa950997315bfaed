/*
 * Immutable charge result read through Jackson's creator, holding a completion flag and an error.
 */
package com.brarorex.barista.integration;

import com.brarorex.barista.integration.domain.PapercutError;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * The print server's answer to a charge: completed, or not completed with an error.
 */
public class PapercutChargeResponse {

    private final boolean completed;
    private final PapercutError error;

    @JsonCreator
    public PapercutChargeResponse(@JsonProperty("completed") boolean completed,
                                  @JsonProperty("error") PapercutError error) {
        // If the completed property is absent, Jackson passes false to this primitive parameter
        // under its default settings.
        this.completed = completed;
        // The error is stored as received and is null when the property is absent.
        this.error = error;
    }

    public boolean isCompleted() {
        return completed;
    }

    public PapercutError getError() {
        return error;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("completed", completed)
                .add("error", error)
                .toString();
    }
}
