/*
 * Serves announcements as JSON: listing by room, fetching one, and updating its text. The first
 * listing for a room with no announcements creates and saves two, so later listings return those.
 * Fetch and update take the announcement from the path id and answer 404 when none is found.
 * Updates require the OPERATOR role and record the current user as the editor.
 */
package com.brarorex.barista.web.announcements

import com.brarorex.barista.domain.announcement.Announcement
import com.brarorex.barista.domain.announcement.AnnouncementRepository
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaSecurityContext
import org.slf4j.LoggerFactory
import org.springframework.hateoas.Resources
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/announcements"], produces = [MediaType.APPLICATION_JSON_VALUE])
class AnnouncementsController(private val securityContext: BaristaSecurityContext,
                              private val repository: AnnouncementRepository,
                              private val userRepository: UserRepository,
                              private val roomRepository: RoomRepository,
                              private val resourceAssembler: AnnouncementResourceAssembler) {

    private val log = LoggerFactory.getLogger(AnnouncementsController::class.java)

    @GetMapping
    fun announcements(@RequestParam roomId: Long) : Resources<AnnouncementResource> {
        // Declared as var because it is replaced when the room has none.
        var announcements = repository.findByRoomId(roomId)
        if (announcements.isEmpty()) {
            // The !! throws when roomId names no room, so an unknown room fails instead of
            // returning an empty list.
            val room = roomRepository.findRoom(roomId)!!
            val message = ""
            announcements = listOf(Announcement(message, room), Announcement(message, room))
            // Saved so the next listing finds them and seeding happens once per room.
            repository.saveAll(announcements)
        }
        return Resources(resourceAssembler.toResources(announcements))
    }

    @GetMapping("/{id}")
    fun announcement(@PathVariable("id") announcement: Announcement?) : ResponseEntity<Any> {
        if (announcement == null) {
            return ResponseEntity.notFound().build()
        }
        return ResponseEntity.ok(resourceAssembler.toResource(announcement))
    }

    /**
     * hasRole adds the ROLE_ prefix, matching the ROLE_OPERATOR authority.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping("/{id}")
    fun update(@PathVariable("id") announcement: Announcement?,
               @RequestBody request: AnnouncementUpdateRequest) : ResponseEntity<Any>{
        if (announcement == null) {
            return ResponseEntity.notFound().build()
        }
        log.info("Processing {} for {}.", request, announcement)
        // If the current user id has no stored user, the update still goes ahead with a null
        // editor.
        val modifiedBy = userRepository.findById(securityContext.userId()).orElse(null)

        // For example, "  Closed today " is stored as "Closed today".
        val text = request.text.trim()
        announcement.update(text, modifiedBy)
        repository.save(announcement)

        log.info("{} processed successfully. Updated announcement: {}.", request, announcement)
        // Returns an empty 200 body; clients must fetch the announcement again to see the result.
        return ResponseEntity.ok().build()
    }

}
