/*
 * Jackson-built flag that says whether printing on both sides is offered.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class PrintOnBothSidesDefinition {

    private final boolean visible;

    /**
     * A definition with visible=false and no definition at all both give null, so callers need
     * only one null check.
     */
    public static PrintOnBothSidesDefinition nullIfNotVisible(PrintOnBothSidesDefinition def) {
        return (def != null && def.isVisible()) ? def : null;
    }

    @JsonCreator
    public PrintOnBothSidesDefinition(@JsonProperty(value = "visible") boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("visible", visible)
                .toString();
    }

}
