/*
 * Embeds a material's name and optional color name and value into an owning entity. It is built
 * from a request DTO that is checked first.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO

@Embeddable
data class Material(
    @Column(name = "material_name")
    val name: String,

    @Column(name = "material_color_name")
    val colorName: String? = null,

    @Column(name = "material_color_value")
    val colorValue: String? = null
)

@Throws(InvalidOrderException::class)
fun Material(materialDTO: MaterialDTO?): Material? {
    /**
     * A missing DTO gives null rather than an error.
     */
    if (materialDTO === null) return null
    if (materialDTO.name.isBlank()) {
        throw InvalidOrderException("material name is required")
    }
    /**
     * A color name needs a color value, but a value alone passes; for example, name "red" with a
     * blank value throws.
     */
    if (!materialDTO.colorName.isNullOrBlank() && materialDTO.colorValue.isNullOrBlank()) {
        throw InvalidOrderException("color value is required when color name is specified")
    }
    return Material(materialDTO.name, materialDTO.colorName, materialDTO.colorValue)
}
