/*
 * Wraps one RoomOverview as a HATEOAS resource: the constructor copies seven of the overview's
 * values into fields, and ResourceSupport holds the links added by the assembler. The Relation
 * annotation names a single one room and a list rooms when rendered with link relations.
 */
package com.brarorex.barista.web.room.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.room.RoomOverview
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "room", collectionRelation = "rooms")
class RoomResource(
    entity: RoomOverview
) : ResourceSupport() {

    @JsonProperty private val id = entity.id
    @JsonProperty private val shortName = entity.shortName
    @JsonProperty private val name = entity.name
    @JsonProperty private val productsPublishedCount = entity.productsPublishedCount
    @JsonProperty private val productsDraftCount = entity.productsDraftCount
    @JsonProperty private val hasConfigurationErrors = entity.hasConfigurationErrors
    @JsonProperty private val published = entity.published

    /**
     * Guava's helper prints the copied values in RoomResource{id=..., ...} form; the links are
     * left out.
     */
    override fun toString(): String = MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("shortName", shortName)
        .add("name", name)
        .add("productsPublishedCount", productsPublishedCount)
        .add("productsDraftCount", productsDraftCount)
        .add("hasConfigurationErrors", hasConfigurationErrors)
        .add("published", published)
        .toString()
}
