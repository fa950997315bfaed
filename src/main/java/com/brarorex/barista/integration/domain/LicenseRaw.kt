package com.brarorex.barista.integration.domain

/**
 * The print server's licence answer as received; [License] interprets it.
 */
data class LicenseRaw(
    val expiryDate: String? = null,
    val licensed: Boolean = false,
    val trialLicense: Boolean = false,
    val unrestrictedExtras: Boolean? = null,
    val extras: LicenseExtrasRaw? = null
)
