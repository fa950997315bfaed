/*
 * Raw license extras, binding the JSON field extra-job-ticketing-rooms, possibly null.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonProperty

data class LicenseExtrasRaw(
    @JsonProperty("extra-job-ticketing-rooms") val extraJobTicketingRooms: Int?
)
