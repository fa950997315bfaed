/*
 * Immutable proof option holding only a name, which is required in JSON and checked with
 * AttributeValidator before it is stored. It has no description, image or cost.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class ProofRequiredOption {

    private final String name;

    @JsonCreator
    public ProofRequiredOption(@JsonProperty(value = "name", required = true) String name) {
        AttributeValidator.validateText("Proof required option name", name);

        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .toString();
    }
}
