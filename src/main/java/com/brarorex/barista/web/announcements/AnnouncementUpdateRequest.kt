/*
 * Request body for an announcement update; the controller trims its text before saving.
 */
package com.brarorex.barista.web.announcements

data class AnnouncementUpdateRequest(val text: String) {
}
