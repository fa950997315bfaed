/*
 * Top-level binding configuration holding a non-empty list of BindingOption, each of which can
 * carry its own sub-attribute definitions. The constructor requires option names that are unique
 * when case is ignored, and images that are all present or all absent.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;
import java.util.Objects;

public class BindingDefinition {

    private final List<BindingOption> options;

    @JsonCreator
    public BindingDefinition(
            @JsonProperty(value = "options", required = true) List<BindingOption> options) {

        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("Binding options are required");
        }

        // Lower-casing means "Spiral" and "spiral" collide: the distinct count is 1 for a list of
        // 2, so an error is raised.
        if (options.stream().map(option -> option.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Binding options configuration must not contain values with the same name (case insensitive).");
        }

        // BindingOption has already turned blank images into null, so an image of "  " counts as
        // absent here.
        long imageCount = options.stream().map(BindingOption::getImage).filter(Objects::nonNull).count();

        // Passes only when the count is 0 or equals the list size; 2 images among 3 options fails.
        if (imageCount > 0 && imageCount < options.size()) {
            throw new InvalidProductDefinitionException("Binding options: either all options should have images or no options should have images");
        }

        this.options = options;
    }

    public List<BindingOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }



}
