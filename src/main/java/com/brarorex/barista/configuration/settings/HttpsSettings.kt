package com.brarorex.barista.configuration.settings

import com.google.common.base.MoreObjects
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource

/**
 * Contains the settings that configure the application for HTTPS.
 *
 * @property port The port to host the Barista instance on for HTTPS. Default is `9112`.
 * @property keystore The Keystore to load the secure key to load for HTTPS. Default is `config/https.p12`.
 * @property keystorePassword Password for accessing the keystore.
 * @property keystoreType Type of the keystore.
 * @property keyAlias Alias of the key within the keystore to load into HTTPS.
 */
data class HttpsSettings (
        var port: Int = 9112,
        var keystore: Resource = FileSystemResource("config/https.p12"),
        var keystorePassword: String = "",
        var keystoreType: String = "PKCS12",
        var keyAlias: String = "https"
) {
    // The keystore password is masked so it never ends up in logs.
    override fun toString(): String = MoreObjects.toStringHelper(this)
            .add("port", port)
            .add("keystore", keystore)
            .add("keystorePassword", "*PROTECTED*")
            .add("keystoreType", keystoreType)
            .add("keyAlias", keyAlias)
            .toString()
}
