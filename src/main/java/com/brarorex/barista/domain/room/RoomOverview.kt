/*
 * Read-only summary of a room for listing, with its product counts and configuration-error flag
 * supplied by the caller.
 */
package com.brarorex.barista.domain.room

import com.google.common.base.MoreObjects

import org.springframework.hateoas.Identifiable

class RoomOverview(
    room: Room,
    val productsPublishedCount: Int,
    val productsDraftCount: Int,
    val hasConfigurationErrors: Boolean
) : Identifiable<Long> {
    /**
     * Fields are copied from room once, at construction. getId exposes the private id to fulfil
     * the Identifiable contract of Spring HATEOAS.
     */
    private val id: Long = room.id
    val shortName = room.shortName
    val name = room.name
    val published = room.published
    override fun getId() = id

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("shortName", shortName)
            .add("name", name)
            .add("productsPublishedCount", productsPublishedCount)
            .add("productsDraftCount", productsDraftCount)
            .add("hasConfigurationErrors", hasConfigurationErrors)
            .add("published", published)
            .toString()
    }
}
