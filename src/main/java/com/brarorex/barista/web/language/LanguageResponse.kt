/*
 * Converts a Locale once into its BCP 47 language tag, the only field exposed and printed by
 * toString.
 */
package com.brarorex.barista.web.language

import com.google.common.base.MoreObjects
import java.util.Locale

class LanguageResponse(locale: Locale) {
    val language: String = locale.toLanguageTag()

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("language", language)
                .toString()
    }
}
