/*
 * Turns a custom definition into plain Jackson-serialized objects: a name and a list of field
 * definitions, each with a name, a required flag and an optional choice list. Neither class
 * extends ResourceSupport, so no links are attached to them, unlike the other resources in this
 * package.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.CustomDefinition

class CustomDefinitionResource(entity: CustomDefinition) {

    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val fields = entity.fields.map { FieldDefinitionResource(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("fields", fields)
                .toString()
    }

    class FieldDefinitionResource(entity: CustomDefinition.FieldDefinition) {

        @JsonProperty
        private val name = entity.name

        @JsonProperty
        private val required = entity.required

        /**
         * A field without options keeps null here, and an empty list maps to an empty list. Each
         * present option goes through SimpleOptionResource.
         */
        @JsonProperty
        private val options = entity.options?.map { SimpleOptionResource(it) }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("required", required)
                    .add("options", options)
                    .toString()
        }
    }
}
