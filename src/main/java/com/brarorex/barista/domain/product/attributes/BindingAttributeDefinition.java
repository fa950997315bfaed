/*
 * A named sub-attribute of a binding option, which BindingOption reads from the "subAttributes"
 * property. It has an optional description and a list of BindingAttributeOption choices. The
 * constructor checks the name text, then that the list is non-empty, then that option names are
 * unique when case is ignored, then that images are all present or all absent. Any failed check
 * throws InvalidProductDefinitionException. BindingOption later calls getName on these objects to
 * check that they are unique, and the check below keeps that name non-blank.
 */
package com.brarorex.barista.domain.product.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import java.util.List;
import java.util.Objects;

public class BindingAttributeDefinition {

    private final String name;
    private final String description;
    private final List<BindingAttributeOption> options;

    @JsonCreator
    public BindingAttributeDefinition(
            @JsonProperty(value = "name", required = true) String name,
            @JsonProperty(value = "description") String description,
            @JsonProperty(value = "options", required = true) List<BindingAttributeOption> options) {

        // The name must be non-blank and at most 255 characters long. The description is stored as
        // given and may be null.
        AttributeValidator.validateText("Binding attribute name", name);

        if (options.isEmpty()) {
            throw new InvalidProductDefinitionException("Binding attribute options are required.");
        }

        // For example, options "Red" and "RED" leave a distinct count of 1, which is less than 2,
        // so an error is raised.
        if (options.stream().map(o -> o.getName().toLowerCase()).distinct().count() < options.size()) {
            throw new InvalidProductDefinitionException("Binding subAttributes options configuration must not contain values with the same name (case insensitive).");
        }

        long imageCount = options.stream().map(BindingAttributeOption::getImage).filter(Objects::nonNull).count();
        // Non-null getImage values are counted, so 1 image out of 2 options fails, while 0 or 2
        // pass.
        if (imageCount > 0 && imageCount < options.size()) {
            throw new InvalidProductDefinitionException("Binding subAttribute options: either all options should have images or no options should have images");
        }

        // Fields are assigned only after every check has passed, so no partly valid instance is
        // ever built.
        this.name = name;
        this.description = description;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<BindingAttributeOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("options", options)
                .toString();
    }

}
