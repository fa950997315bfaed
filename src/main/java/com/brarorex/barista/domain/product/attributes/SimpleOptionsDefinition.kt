/*
 * Wraps a list of options. Its Jackson factory throws InvalidProductDefinitionException if the
 * list is empty, if two names differ only by case, or if only some options have images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class SimpleOptionsDefinition (

        val options: List<SimpleOption>

) {

    companion object {

        @JvmStatic
        @JsonCreator
        fun of(
                options: List<SimpleOption>
        ) = SimpleOptionsDefinition (

                options.apply {

                    if (isEmpty())
                        throw InvalidProductDefinitionException("At least one option is required.")

                    val optionSet = HashSet<String>()
                    // HashSet.add returns false for a lowercased name seen before, so repeats drop
                    // out; for example, [Milk, milk] filters to one entry.
                    val filteredList = filter { optionSet.add(it.name.toLowerCase()) }

                    if (filteredList.size < size)
                        throw InvalidProductDefinitionException("Option names must be unique (case insensitive).")

                    val imageCount = count { it.image != null }
                    // Since duplicates already threw, filteredList.size equals size here. A count
                    // from 1 to size-1 means images are mixed, while 0 or all passes.
                    if (imageCount in 1..(filteredList.size -1))
                        throw InvalidProductDefinitionException("Either all or no options must have images.")

                }

        )

    }

}
