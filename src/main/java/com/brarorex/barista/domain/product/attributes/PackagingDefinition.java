package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;
import java.util.Objects;

public class PackagingDefinition {

    private final List<PackagingOption> options;

    @JsonCreator
    public PackagingDefinition(
            @JsonProperty(value = "options", required = true) List<PackagingOption> options) {

        // An empty list is rejected; at least one packaging option is needed.
        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("Packaging options are required");
        }

        // Names are compared lowercased; duplicates differing only in case throw.
        if (options.stream().map(option -> option.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Packaging options configuration must not contain values with the same name (case insensitive).");
        }

        // Images are all-or-nothing: with 2 options, 0 or 2 images pass, 1 throws.
        long imageCount = options.stream().map(PackagingOption::getImage).filter(Objects::nonNull).count();

        if (imageCount > 0 && imageCount < options.size()) {
            throw new InvalidProductDefinitionException("Packaging options: either all options should have images or no options should have images");
        }

        this.options = options;
    }

    public List<PackagingOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }

}
