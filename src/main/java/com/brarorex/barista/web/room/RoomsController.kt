/*
 * Serves the room REST endpoints under /api/rooms, turning each request into one call on a room
 * service and mapping that service's result or exception onto an HTTP status. Listing published
 * rooms is open, while every other endpoint is checked for the OPERATOR role before the method
 * body runs. Both list endpoints ask the same overview service, differing only in the published
 * flag, and pass the overviews through the assembler to get linked resources. Write endpoints
 * return an empty body on success and a grumpyResponse body on most handled failures; exceptions
 * not caught here propagate out of the handler.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.room.InvalidRoomException
import com.brarorex.barista.domain.room.PublishedRoomsLimitReachedException
import com.brarorex.barista.domain.room.RoomAlreadyPublishedException
import com.brarorex.barista.domain.room.RoomDeleteException
import com.brarorex.barista.domain.room.RoomDeleteService
import com.brarorex.barista.domain.room.RoomNameUpdateRequest
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomPublishRequest
import com.brarorex.barista.domain.room.RoomPublishService
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.brarorex.barista.domain.room.RoomSubmitService
import com.brarorex.barista.domain.room.RoomUpdateNameService
import com.brarorex.barista.domain.room.RoomsOverviewService
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.room.resources.RoomResourceAssembler
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.hateoas.Resources
import org.springframework.hateoas.mvc.ControllerLinkBuilder
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/rooms"], produces = ["application/json"])
class RoomsController(
    private val roomsOverviewService: RoomsOverviewService,
    private val roomSubmitService: RoomSubmitService,
    private val roomDeleteService: RoomDeleteService,
    private val roomUpdateNameService: RoomUpdateNameService,
    private val roomPublishService: RoomPublishService
) {
    /**
     * Used only when a delete fails for a reason other than a missing room, so that failure is
     * recorded with its stack trace.
     */
    private val log: Logger = LoggerFactory.getLogger(RoomsController::class.java)

    /**
     * Returns only published rooms; the assembler comes in as a handler argument, and its output
     * is wrapped in Resources so the rooms are serialized as one collection.
     */
    @GetMapping
    fun publishedRooms(resourceAssembler: RoomResourceAssembler) =
        Resources(resourceAssembler.toResources(roomsOverviewService.roomsOverview(published = true)))

    /**
     * Same listing as publishedRooms but with published = false, so operators see the rooms not
     * yet published.
     */
    @GetMapping("/sandbox")
    @PreAuthorize("hasRole('OPERATOR')")
    fun sandboxRooms(resourceAssembler: RoomResourceAssembler) =
        Resources(resourceAssembler.toResources(roomsOverviewService.roomsOverview(published = false)))

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun submit(@RequestBody request: RoomSubmitRequest): ResponseEntity<Any> = try {
        val createdRoom = roomSubmitService.process(request)
        // Answers 201 Created with a Location header built from the controller's /api/rooms
        // mapping plus the new id, so id 7 gives /api/rooms/7; the body stays empty.
        ResponseEntity
            .created(ControllerLinkBuilder.linkTo(javaClass).slash(createdRoom.id).toUri())
            .build()
    } catch (e: InvalidRoomException) {
        // An invalid submission answers 400 with no body, unlike the other write endpoints, which
        // attach a grumpyResponse.
        ResponseEntity.badRequest().build()
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    fun delete(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            roomDeleteService.process(id)

            ResponseEntity.ok().build()
        } catch (e: RoomNotFoundException) {
            // A missing room is a client error (404), while RoomDeleteException is treated as a
            // server fault: it is logged with the id and stack trace, then answered with 500.
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        } catch (e: RoomDeleteException) {
            log.error("Cannot delete room with id {}.", id, e)

            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(grumpyResponse(e))
        }
    }

    @PostMapping("/{id}/name")
    @PreAuthorize("hasRole('OPERATOR')")
    fun updateName(
        @PathVariable id: Long,
        @RequestBody request: RoomNameUpdateRequest
    ): ResponseEntity<Any> {
        // An invalid name maps to 400 and an unknown id to 404; both bodies are built from the
        // caught exception.
        return try {
            roomUpdateNameService.updateName(id = id, request = request)
            ResponseEntity.ok().build()
        } catch (e: InvalidRoomException) {
            ResponseEntity.status(HttpStatus.BAD_REQUEST).body(grumpyResponse(e))
        } catch (e: RoomNotFoundException) {
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        }
    }

    @PostMapping("/{id}/published")
    @PreAuthorize("hasRole('OPERATOR')")
    fun updatePublished(
        @PathVariable id: Long,
        @RequestBody request: RoomPublishRequest
    ): ResponseEntity<Any> {
        // Publishing can fail four ways: an invalid room gives 400, an unknown id 404, and the two
        // business conflicts 422.
        return try {
            roomPublishService.process(id, request)
            ResponseEntity.ok().build()
        } catch (e: InvalidRoomException) {
            ResponseEntity.status(HttpStatus.BAD_REQUEST).body(grumpyResponse(e))
        } catch (e: RoomNotFoundException) {
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        } catch (e: PublishedRoomsLimitReachedException) {
            // Both 422 cases build their body from a fixed GrumpyReason constant rather than from
            // the caught exception.
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.PUBLISHED_ROOMS_LIMIT_REACHED))
        } catch (e: RoomAlreadyPublishedException) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.ROOM_ALREADY_PUBLISHED))
        }
    }
}
