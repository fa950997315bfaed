/*
 * Wraps the list of paper stock options from a product definition and refuses an empty list with
 * InvalidProductDefinitionException. The list is stored and returned as the same reference, with
 * no copy made.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;

public class PaperStockDefinition {

    private final List<PaperStockOption> options;

    @JsonCreator
    public PaperStockDefinition(@JsonProperty(value = "options", required = true) List<PaperStockOption> options) {
        // At least one paper stock option is needed.
        if (options.isEmpty()) {
            // Thrown from the constructor, so an empty list yields no definition object, while a
            // list with a single option passes.
            throw new InvalidProductDefinitionException("Paper stock options are required.");
        }

        this.options = options;
    }

    public List<PaperStockOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }
}
