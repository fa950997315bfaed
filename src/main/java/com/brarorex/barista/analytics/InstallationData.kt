/*
 * Request body posted by the installation data upload.
 */
package com.brarorex.barista.analytics

data class InstallationData(val organizationId: String,
                            val papercutVersion: String,
                            val jobTicketingVersion: String)
