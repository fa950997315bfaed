/*
 * Holds one packaging choice of a product, built by Jackson from JSON through the annotated
 * constructor and read-only afterwards. The name is validated before anything else. Missing or
 * blank inputs get defaults: a blank image becomes null, a missing showItemsPerSet flag false, and
 * a missing cost zero.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

import org.springframework.util.StringUtils;

public class PackagingOption {

    private final String name;
    private final String description;
    private final String image;
    private final boolean showItemsPerSet;
    private final BigDecimal cost;

    /**
     * A JSON object without "name" is refused by Jackson because of required = true, and the other
     * four properties may be absent and arrive as null.
     */
    @JsonCreator
    public PackagingOption(@JsonProperty(value = "name", required = true) String name,
                           @JsonProperty(value = "description") String description,
                           @JsonProperty(value = "image") String image,
                           @JsonProperty(value = "showItemsPerSet") Boolean showItemsPerSet,
                           @JsonProperty(value = "cost") BigDecimal cost) {

        // Validating first means a rejected name throws before any field is assigned, so no
        // half-built option exists.
        AttributeValidator.validateText("Packaging option name", name);

        this.name = name;
        this.description = description;
        // A blank image counts as none, so the all-or-nothing image check of the definition
        // treats it as missing.
        this.image = StringUtils.hasText(image) ? StringUtils.trimTrailingWhitespace(image) : null;
        // When set, the customer says how many items go in each set; absent means not asked.
        this.showItemsPerSet = showItemsPerSet != null && showItemsPerSet;
        // A null cost becomes BigDecimal.ZERO, so getCost never returns null, e.g. packaging sent
        // without "cost" reads as 0.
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

    public boolean isShowItemsPerSet() {
        return showItemsPerSet;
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
                .add("showItemsPerSet", showItemsPerSet)
                .add("cost", cost)
                .toString();
    }
}
