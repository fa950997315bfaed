/*
 * Holds the back cover options built by Jackson. The constructor rejects an empty list, names that
 * repeat when case is ignored, and a mix of options with and without images, and it throws
 * InvalidProductDefinitionException before any field is set.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;
import java.util.Objects;

public class BackCoverDefinition {

    private final List<BackCoverOption> options;

    @JsonCreator
    public BackCoverDefinition(
            @JsonProperty(value = "options", required = true) List<BackCoverOption> options) {

        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("Back cover options are required");
        }

        // Names are lower-cased before distinct, so "Hard" and "hard" count as 1, which is less
        // than the size of 2 and triggers the error.
        if (options.stream().map(option -> option.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Back cover options configuration must not contain values with the same name (case insensitive).");
        }

        long imageCount = options.stream().map(BackCoverOption::getImage).filter(Objects::nonNull).count();

        // Images must be all present or all absent. With 3 options and 2 images, 0 < 2 < 3 throws,
        // while 0 or 3 images pass.
        if (imageCount > 0 && imageCount < options.size()) {
            throw new InvalidProductDefinitionException("Back cover options: either all options should have images or no options should have images");
        }

        this.options = options;
    }

    public List<BackCoverOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }

}
