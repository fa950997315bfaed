/*
 * Holds the material choices built by Jackson. The only check is that the list is non-empty, with
 * no name or image rules, and ignoreUnknown lets extra JSON properties through without failing.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialDefinition {

    private final List<MaterialOption> options;

    @JsonCreator
    public MaterialDefinition(@JsonProperty(value = "options") List<MaterialOption> options) {
        // A non-empty list is stored as given. An empty list throws before the final field is set,
        // so no instance is created.
        if (!options.isEmpty()) {
            this.options = options;
        } else {
            throw new InvalidProductDefinitionException("No material options have been configured.");
        }
    }

    public List<MaterialOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString();
    }

}
