/*
 * Immutable pair of a color's display name and its value, built by Jackson from a product
 * definition in which both properties are required. Each text goes through AttributeValidator
 * before it is stored, and the value is kept as written, with no parsing of its format.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * A material's color: a name to show and its value, such as "#ff0000".
 */
public class MaterialColor {

    private final String name;
    private final String value;

    @JsonCreator
    public MaterialColor(@JsonProperty(value = "name", required = true) String name,
                         @JsonProperty(value = "value", required = true) String value) {
        AttributeValidator.validateText("Material color name", name);
        // The value gets the same text check as the name, run after it.
        AttributeValidator.validateText("Material color value", value);

        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("value", value)
                .toString();
    }
}
