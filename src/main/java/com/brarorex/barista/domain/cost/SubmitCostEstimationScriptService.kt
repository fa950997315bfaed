/*
 * Creates a cost estimation script for a room inside one transaction: the request is validated
 * first, then the room is looked up, and a script built from request and room is saved and
 * returned.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.cost.SubmitCostEstimationScriptRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class SubmitCostEstimationScriptService(private val costEstimationScriptRepository: CostEstimationScriptRepository,
                                        private val roomRepository: RoomRepository) {

  @Transactional
  @Throws(RoomNotFoundException::class)
  operator fun invoke(request: SubmitCostEstimationScriptRequest, roomId: Long): CostEstimationScript {
    request.validate()
    // findRoom yields null for an unknown id, which skips the save and ends in
    // RoomNotFoundException.
    val room = roomRepository.findRoom(roomId)
    if (room != null) {
      return costEstimationScriptRepository.save(CostEstimationScript(request, room))
    }
    throw RoomNotFoundException("Room not found with id = $roomId")
  }
}
