/*
 * Holds the front cover options built by Jackson. The constructor rejects an empty list, names
 * that repeat when case is ignored, and a mix of options with and without images, and it throws
 * InvalidProductDefinitionException before any field is set.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;
import java.util.Objects;

public class FrontCoverDefinition {

    private final List<FrontCoverOption> options;

    @JsonCreator
    public FrontCoverDefinition(
            @JsonProperty(value = "options", required = true) List<FrontCoverOption> options) {

        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("Front cover options are required");
        }

        // Names are lower-cased first, so "Glossy" and "GLOSSY" give a distinct count of 1 for a
        // list of 2, and the check fails.
        if (options.stream().map(option -> option.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Front cover options configuration must not contain values with the same name (case insensitive).");
        }

        long imageCount = options.stream().map(FrontCoverOption::getImage).filter(Objects::nonNull).count();

        // Images must be all present or all absent. With 4 options, 1 to 3 images throw, while 0
        // or 4 pass.
        if (imageCount > 0 && imageCount < options.size()) {
            throw new InvalidProductDefinitionException("Front cover options: either all options should have images or no options should have images");
        }

        this.options = options;
    }


    public List<FrontCoverOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }

}
