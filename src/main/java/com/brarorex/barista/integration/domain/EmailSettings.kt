/*
 * Holds mail server settings. Every field is nullable with a null default so partial JSON binds,
 * and the JSON field email maps to fromAddress.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects

data class EmailSettings(
    val host: String? = null,
    val port: Int? = null,
    val encryption: Encryption? = null,
    val username: String? = null,
    val password: String? = null,
    @JsonProperty("email") val fromAddress: String? = null
) {

    /**
     * Requires a non-blank host, a positive port and an encryption mode. A null or 0 port fails,
     * and credentials are not checked.
     */
    fun isValid(): Boolean {
        return this.host?.isNotBlank() == true && this.port != null && this.port > 0 && encryption != null
    }

    /**
     * The password is always shown masked.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("host", host)
            .add("port", port)
            .add("encryption", encryption)
            .add("username", username)
            .add("password", "*PROTECTED*")
            .add("fromAddress", fromAddress)
            .toString()
    }

    enum class Encryption {
        NONE, SSL, TLS
    }
}
