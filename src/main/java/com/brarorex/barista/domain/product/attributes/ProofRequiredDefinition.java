/*
 * Holds the proof-required choices built by Jackson. The constructor needs at least one option and
 * names that are unique when case is ignored, and it has no image rule.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;

public class ProofRequiredDefinition {

    private final List<ProofRequiredOption> options;

    @JsonCreator
    public ProofRequiredDefinition(@JsonProperty(value = "options") List<ProofRequiredOption> options) {
        // An empty list throws, so a definition always offers at least one choice.
        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("At least one proof required option is required.");
        }

        // Names are lower-cased first, so "Yes" and "yes" give a distinct count of 1 for a list of
        // 2, and the check fails.
        if (options.stream().map(o -> o.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Proof required options must have unique names (case insensitive).");
        }

        this.options = options;
    }

    public List<ProofRequiredOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }
}
