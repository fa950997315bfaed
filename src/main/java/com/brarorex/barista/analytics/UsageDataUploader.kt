/*
 * Collects per-room usage figures from the room, delivery option, order status, order and user
 * repositories and sends them all in one HTTP POST. upload turns every room from findRooms into a
 * UsageData, counting statuses and orders for three status types and orders active within the last
 * day and week. A response other than 200 is only logged.
 */
package com.brarorex.barista.analytics

import com.google.common.hash.Hashing
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository
import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.user.UserRepository
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import mu.KLogger
import mu.KotlinLogging
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Service
import org.springframework.web.client.RestTemplate

/**
 * Serves as the root URI, so the relative path given to postForEntity resolves against it.
 */
private const val URL = "https://usage-data.example/usage-data"

@Service
class UsageDataUploader(
  restTemplateBuilder: RestTemplateBuilder,
  private val roomRepository: RoomRepository,
  private val deliveryOptionRepository: DeliveryOptionRepository,
  private val orderStatusRepository: OrderStatusRepository,
  private val orderRepository: OrderRepository,
  private val userRepository: UserRepository
) {

  private val logger: KLogger = KotlinLogging.logger { }

  /**
   * Only the read timeout is set here; the connect timeout is whatever the builder supplies.
   */
  private val restTemplate: RestTemplate = restTemplateBuilder
    .rootUri(URL)
    .setReadTimeout(Duration.ofMinutes(1))
    .build()

  fun upload(organizationId: String) {
    // Both cutoffs come from one instant, so every room is measured against the same windows; if
    // now is noon, lastDay is noon the day before.
    val now = Instant.now()
    val lastDay = now.minus(1, ChronoUnit.DAYS)
    val lastWeek = now.minus(7, ChronoUnit.DAYS)

    // Each room costs fifteen repository calls. A null delivery option count becomes 0.
    // userRepository.count() takes no room, so each room gets the same kind of total. The room id
    // is hashed from "organizationId|roomId" into an eight-character hex string. With no rooms,
    // the result is an empty list that is still posted.
    val data = roomRepository.findRooms().map { room ->
      UsageData(
        organizationId = organizationId,
        roomId = Hashing.crc32().hashString("$organizationId|${room.id}", StandardCharsets.UTF_8).toString(),
        roomPublished = room.published,
        deliveryOptionsCount = deliveryOptionRepository.count(room.id) ?: 0,
        statusesNewCount = orderStatusRepository.countNonDeleted(room, OrderStatusType.New),
        statusesInProgressCount = orderStatusRepository.countNonDeleted(room, OrderStatusType.InProgress),
        statusesCompletedCount = orderStatusRepository.countNonDeleted(room, OrderStatusType.Completed),
        ordersNewCount = orderRepository.countByStatusType(room, OrderStatusType.New),
        ordersInProgressCount = orderRepository.countByStatusType(room, OrderStatusType.InProgress),
        ordersCompletedCount = orderRepository.countByStatusType(room, OrderStatusType.Completed),
        ordersNewLastDayCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.New, lastDay),
        ordersNewLastWeekCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.New, lastWeek),
        ordersInProgressLastDayCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.InProgress, lastDay),
        ordersInProgressLastWeekCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.InProgress, lastWeek),
        ordersCompletedLastDayCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.Completed, lastDay),
        ordersCompletedLastWeekCount = orderRepository.countByStatusTypeAndLastActivityAfter(room, OrderStatusType.Completed, lastWeek),
        usersCount = userRepository.count(),
        usersWithOrders = userRepository.countHavingOrders(room)
      )
    }

    // The whole list goes out as one request body to the root URI plus "/"; nothing is retried.
    val response = restTemplate.postForEntity("/", data, String::class.java)
    // Only exactly 200 counts as success, so another 2xx such as 201 or 204 is also logged as a
    // warning; the response body is ignored.
    if (response.statusCode != HttpStatus.OK) {
      logger.warn("Unable to upload usage data.")
    }
  }
}
