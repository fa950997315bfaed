/*
 * Text check shared by the product definition attributes. It throws the unchecked
 * InvalidProductDefinitionException, and the property name is included in the message.
 */
package com.brarorex.barista.domain.product.attributes;

import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException;

import org.springframework.util.StringUtils;

public final class AttributeValidator {

    private AttributeValidator() {
        // hide constructor for utility classes
    }

    /**
     * Null, empty and whitespace-only values fail first, so the length check below always runs on
     * a non-null string.
     */
    public static void validateText(String propertyName, String value) {

        if (!StringUtils.hasText(value)) {
            throw new InvalidProductDefinitionException(String.format("%s must not be empty.", propertyName));
        }

        // A value of exactly 255 characters passes, and one of 256 fails.
        if (value.length() > 255) {
            throw new InvalidProductDefinitionException(String.format("%s must not be longer 255 characters.", propertyName));
        }
    }
}
