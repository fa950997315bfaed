/*
 * Holds one front cover choice of a product, built by Jackson from JSON through the annotated
 * constructor and read-only afterwards. The constructor checks the name first, then gives optional
 * fields defaults: a blank image becomes null, a missing printable flag false, and a missing cost
 * zero.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

import org.springframework.util.StringUtils;

public class FrontCoverOption {

    private final String name;
    private final String description;
    private final String image;
    private final boolean printable;
    private final BigDecimal cost;

    /**
     * Jackson passes each JSON property by name, and with required = true a JSON object without
     * "name" fails to deserialize before this body runs.
     */
    @JsonCreator
    public FrontCoverOption(@JsonProperty(value = "name", required = true) String name,
                            @JsonProperty(value = "description") String description,
                            @JsonProperty(value = "image") String image,
                            @JsonProperty(value = "printable") Boolean printable,
                            @JsonProperty(value = "cost") BigDecimal cost) {

        // This runs before any field is set, so a rejected name throws out of the constructor and
        // no option is created.
        AttributeValidator.validateText("Front cover option name", name);

        this.name = name;
        this.description = description;
        // A blank image counts as none, so the all-or-nothing image check of the definition
        // treats it as missing.
        this.image = StringUtils.hasText(image) ? StringUtils.trimTrailingWhitespace(image) : null;
        // Printable covers take the customer's text to print on them; absent means not printable.
        this.printable = printable != null && printable;
        // The getter therefore never returns null, e.g. a cover sent without "cost" reads as 0.
        this.cost = cost == null ? BigDecimal.ZERO : cost;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isPrintable() {
        return printable;
    }

    public BigDecimal getCost() {
        return cost;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .add("printable", printable)
                .add("cost", cost)
                .toString();
    }
}
