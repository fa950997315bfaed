/*
 * One paper stock choice. Size and color are required text, type is optional, and the cost
 * defaults to zero.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

public class PaperStockOption {
    private final String size;
    private final String color;
    private final String type;
    private final BigDecimal cost;

    @JsonCreator
    public PaperStockOption(@JsonProperty(value = "size", required = true) String size,
                            @JsonProperty(value = "color", required = true) String color,
                            @JsonProperty(value = "type") String type,
                            @JsonProperty(value = "cost") BigDecimal cost) {
        // Size and color must each be non-blank and at most 255 characters long, and they are
        // checked in that order, so a bad size is reported first.
        AttributeValidator.validateText("Paper stock size", size);
        AttributeValidator.validateText("Paper stock color", color);

        // Type may be absent, but when a value is present it must pass the same text check, so ""
        // or "  " fails while null is allowed.
        if (type != null) {
            AttributeValidator.validateText("Paper stock type", type);
        }

        this.size = size;
        this.color = color;
        this.type = type;
        // A missing cost becomes BigDecimal.ZERO, so callers that add up costs never see null.
        this.cost = cost == null ? BigDecimal.ZERO : cost;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getCost() {
        return cost;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("size", size)
                .add("color", color)
                .add("type", type)
                .add("cost", cost)
                .toString();
    }
}
