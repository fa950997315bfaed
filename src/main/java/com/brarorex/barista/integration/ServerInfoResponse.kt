/*
 * Print server facts, with its version split into major, minor and patch numbers.
 */
package com.brarorex.barista.integration

data class ServerInfoResponse(
    val version: Version,
    val orgName: String,
    val sysInstallId: String,
    val shareUsageData: Boolean
) {
    data class Version(val major: Int, val minor: Int, val patch: Int)
}
