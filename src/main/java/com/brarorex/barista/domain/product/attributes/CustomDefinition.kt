/*
 * Defines custom product fields and checks them when they are built through the Jackson factory
 * methods. A field either offers a non-empty list of options with unique names or uses a required
 * flag. The definition itself needs at least one field, and its field names must also be unique.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.attributes.AttributeValidator.validateText
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class CustomDefinition(
    val name: String,
    val fields: List<FieldDefinition>,
) {
    data class FieldDefinition(
        val name: String,
        val required: Boolean? = false,
        val options: List<SimpleOption>? = null,
    ) {
        companion object {
            /**
             * Jackson calls this factory during deserialization, so parsed JSON goes through these
             * checks and throws InvalidProductDefinitionException when one fails.
             */
            @[JvmStatic JsonCreator]
            fun of(
                name: String,
                required: Boolean? = false,
                options: List<SimpleOption>? = null,
            ): FieldDefinition {
                validateText("name", name)

                // When options are present, required is stored as null rather than false.
                val properRequired = if (options != null) {
                    // required is ignored if options are set
                    null
            } else {
                    required
                }

                if (options != null) {
                    if (options.isEmpty()) {
                        throw InvalidProductDefinitionException("At least one option is required.")
                    }
                    // Names that differ only in case count as duplicates. For example, "Oat" and
                    // "oat" give one distinct entry for two options, so the check fails.
                    if (options.distinctBy { it.name.toLowerCase() }.size != options.size) {
                        throw InvalidProductDefinitionException("Option names must be unique (case insensitive).")
                    }
                    val imageCount = options.count { it.image != null }
                    // Three options with two images give an imageCount of 2, which is neither 0
                    // nor 3, so the field is rejected.
                    if (imageCount != 0 && imageCount != options.size) {
                        throw InvalidProductDefinitionException("Either all or no options must have images.")
                    }
                }

                // The primary constructor runs no checks itself; this factory applies them.
                return FieldDefinition(name, properRequired, options)
            }
        }
    }

    companion object {
        @[JvmStatic JsonCreator]
        fun of(
            name: String,
            fields: List<FieldDefinition>,
        ): CustomDefinition {
            validateText("name", name)
            if (fields.isEmpty()) {
                throw InvalidProductDefinitionException("At least one custom field is required.")
            }
            // Field names follow the same case-insensitive uniqueness rule as option names.
            if (fields.distinctBy { it.name.toLowerCase() }.size != fields.size) {
                throw InvalidProductDefinitionException("Custom field names must be unique (case insensitive).")
            }
            return CustomDefinition(name = name, fields = fields)
        }
    }
}
