/*
 * Holds one selectable option with an optional description, image and cost, where cost defaults to
 * zero.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class SimpleOption(

    val name: String,

    val description: String? = null, 

    val image: String? = null, 

    val cost: BigDecimal = BigDecimal.ZERO

) {

    companion object {

        /**
         * Jackson builds options through this factory, so deserialized names pass validateText. An
         * image that is empty after trimming trailing whitespace becomes null. The bare
         * constructor skips both steps.
         */
        @JvmStatic
        @JsonCreator
        fun of(

            name: String,

            description: String? = null, 

            image: String? = null, 

            cost: BigDecimal = BigDecimal.ZERO

        ) = SimpleOption(

            name.also { AttributeValidator.validateText("Option name", it) },

            description,

            image?.trimEnd()?.takeUnless { it.isEmpty() },

            cost

        )

    }

}
