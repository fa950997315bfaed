/*
 * Holds one room's usage snapshot for an organization: whether the room is published, counts of
 * delivery options, statuses and orders per status type and recency window, and user counts.
 */
package com.brarorex.barista.analytics

/**
 * When built by the uploader, roomId holds a CRC32 hash of the organization and room ids, while
 * organizationId stays as given.
 */
data class UsageData(
  val organizationId: String,
  val roomId: String,
  val roomPublished: Boolean,

  val deliveryOptionsCount: Long,

  val statusesNewCount: Long,
  val statusesInProgressCount: Long,
  val statusesCompletedCount: Long,

  val ordersNewCount: Long,
  val ordersInProgressCount: Long,
  val ordersCompletedCount: Long,

  val ordersNewLastDayCount: Long,
  val ordersNewLastWeekCount: Long,
  val ordersInProgressLastDayCount: Long,
  val ordersInProgressLastWeekCount: Long,
  val ordersCompletedLastDayCount: Long,
  val ordersCompletedLastWeekCount: Long,

  val usersCount: Long,
  val usersWithOrders: Long
)
