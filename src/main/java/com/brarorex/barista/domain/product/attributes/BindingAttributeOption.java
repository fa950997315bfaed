/*
 * Immutable binding choice that Jackson reads from a product definition, with the same fields and
 * rules as BackCoverOption: a validated, required name, a free description and an image reduced to
 * null when blank. Only trailing whitespace is trimmed from the image, so leading spaces stay.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import org.springframework.util.StringUtils;

public class BindingAttributeOption {

    private final String name;
    private final String description;
    private final String image;

    @JsonCreator
    public BindingAttributeOption(@JsonProperty(value = "name", required = true) String name,
                                  @JsonProperty(value = "description") String description,
                                  @JsonProperty(value = "image") String image) {

        // The name is checked before any field is assigned; the description and image are not
        // checked.
        AttributeValidator.validateText("Binding attribute option name", name);

        this.name = name;
        // The description is stored unchanged, and may be null or blank.
        this.description = description;
        // A blank image counts as none, so the all-or-nothing image check of the definition
        // treats it as missing.
        this.image = StringUtils.hasText(image) ? StringUtils.trimTrailingWhitespace(image) : null;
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

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .toString();
    }
}
