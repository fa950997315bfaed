/*
 * One material choice with a required name, an optional MaterialColor and a cost that defaults to
 * zero.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

public class MaterialOption {

    private final String name;
    private final MaterialColor color;
    private final BigDecimal cost;

    @JsonCreator
    public MaterialOption(@JsonProperty(value = "name", required = true) String name,
                          @JsonProperty(value = "color") MaterialColor color,
                          @JsonProperty(value = "cost") BigDecimal cost) {

        // The name must be non-blank and at most 255 characters long. The color is not checked and
        // may stay null.
        AttributeValidator.validateText("Material name", name);

        this.name = name;
        this.color = color;
        // A missing cost becomes BigDecimal.ZERO, so getCost never returns null.
        this.cost = cost == null ? BigDecimal.ZERO : cost;
    }

    public String getName() {
        return name;
    }

    public MaterialColor getColor() {
        return color;
    }

    public BigDecimal getCost() {
        return cost;
    }

    @Override
    public String toString() {
        // The name appears under the label "material" in the string output, not "name".
        return MoreObjects.toStringHelper(this)
                .add("material", name)
                .add("color", color)
                .add("cost", cost)
                .toString();
    }

}
