/*
 * Keeps delivery option lists per room id in an in-memory concurrent map. Saving merges rooms into
 * it, lookups return the stored list or null, and counts cover one room or all rooms.
 */
package com.brarorex.barista.domain.deliveryoption

import org.springframework.stereotype.Repository
import java.util.concurrent.ConcurrentHashMap

@Repository
class DeliveryOptionRepository {

  private var deliveryOptions: MutableMap<Long, List<DeliveryOption>> = ConcurrentHashMap()

  fun save(roomId: Long, deliveryOptions: List<DeliveryOption>) = save(mapOf(roomId to deliveryOptions))

  fun save(deliveryOptions: Map<Long, List<DeliveryOption>>) {
    val toSave = mutableMapOf<Long, List<DeliveryOption>>()
    for (e in deliveryOptions) {
      // an empty list never replaces options already stored for a room
      if (!this.deliveryOptions.containsKey(e.key) || e.value.isNotEmpty()) {
        toSave[e.key] = e.value
      }
    }
    this.deliveryOptions.putAll(toSave)
  }

  fun find(roomId: Long): List<DeliveryOption>? = this.deliveryOptions[roomId]

  fun find(roomId: Long, name: String): DeliveryOption? = this.find(roomId)?.find { it.name == name }

  /**
   * Returns null, not zero, for a room that was never saved.
   */
  fun count(roomId: Long): Long? = this.deliveryOptions[roomId]?.size?.toLong()

  fun count(): Long {
    // Sums the list sizes over all rooms; rooms holding 2 and 3 options give 5.
    var count = 0L
    for (roomOptions in this.deliveryOptions.values) {
      count += roomOptions.size
    }
    return count
  }
}
