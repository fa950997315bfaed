/*
 * One selectable binding choice with a name, an optional description, an image, a cost and an
 * optional list of sub-attribute definitions. The constructor validates the name, normalizes the
 * image, checks the sub-attributes and defaults the cost, and BindingDefinition compares options
 * through getName and getImage.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.util.StringUtils;

public class BindingOption {

    private final String name;
    private final String description;
    private final String image;
    private final List<BindingAttributeDefinition> attributes;
    private final BigDecimal cost;

    public BindingOption(
            @JsonProperty(value = "name", required = true) String name,
            @JsonProperty(value = "description") String description,
            @JsonProperty(value = "image") String image,
            @JsonProperty(value = "subAttributes") List<BindingAttributeDefinition> attributes,
            @JsonProperty(value = "cost") BigDecimal cost) {

        // The name must be non-blank and at most 255 characters long, since BindingDefinition
        // lower-cases it for its duplicate check.
        AttributeValidator.validateText("Binding option name", name);

        // A blank image such as "   " becomes null, so BindingDefinition's all-or-none image count
        // treats it as missing.
        if (image != null && !StringUtils.hasText(image)) {
            image = null;
        }

        // A null list means the option has no sub-attributes, but an explicit empty list is an
        // error, so the two are not interchangeable.
        if (attributes != null && attributes.isEmpty()) {
            throw new InvalidProductDefinitionException("Binding option attributes must not be an empty list");
        }

        // Sub-attribute names are compared in lower case, so "Color" and "color" together fail.
        if (attributes != null && attributes.stream().map(s -> s.getName().toLowerCase()).distinct().count() < attributes.size()) {
            throw new InvalidProductDefinitionException("Binding option attributes configuration must not contain values with the same name (case insensitive).");
        }

        this.name = name;
        this.description = description;
        // Only trailing whitespace is removed: "img.png  " becomes "img.png", leading spaces stay,
        // and null stays null.
        this.image = StringUtils.trimTrailingWhitespace(image);
        this.attributes = attributes;
        // A missing cost becomes BigDecimal.ZERO, so getCost never returns null.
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

    public List<BindingAttributeDefinition> getAttributes() {
        return attributes;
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
                .add("attributes", attributes)
                .add("cost", cost)
                .toString();
    }
}
