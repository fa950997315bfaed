/*
 * Turns a room's orders into CSV text, with a header row and then one record per order in the
 * list's order. Times are shifted to an offset from UTC that the caller gives, then written to the
 * minute. Null values, such as a missing due date or cost estimate, become empty cells.
 */
package com.brarorex.barista.domain.order

import mu.KotlinLogging
import org.apache.commons.csv.CSVFormat
import org.springframework.stereotype.Service
import java.io.IOException
import java.io.StringWriter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The pattern has no zone field, so the offset applied before formatting does not appear in the
 * output.
 */
private val REPORT_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

@Service
class OrdersReportService {

    private val log = KotlinLogging.logger {}

    /**
     * One line per order with what the operator sees of it on the board. Times are shown at
     * [utcOffset] minutes from UTC, so 600 gives UTC+10:00.
     */
    @Throws(IOException::class)
    fun csvContent(roomId: Long, orders: List<Order>, utcOffset: Int): String {
        log.debug { "Writing CSV report of ${orders.size} orders of room $roomId." }
        // Minutes times 60 gives seconds, so -300 gives -18000 seconds, which is UTC-05:00.
        // ZoneOffset refuses totals beyond 18 hours either way, so an offset past ±1080 minutes
        // throws.
        val offset = ZoneOffset.ofTotalSeconds(utcOffset * 60)
        // Local extension that keeps a null instant null instead of failing on it.
        fun Instant?.format() = this?.atOffset(offset)?.format(REPORT_TIME_FORMAT)
        val csv = StringWriter()
        CSVFormat.DEFAULT.withHeader(
            "Order", "Submitted", "Customer", "Email", "Title", "Product", "Copies", "Due", "Status",
            "Last activity", "Delivery option", "Estimated cost", "Charged", "Amount", "Charged on"
        ).print(csv).use { printer ->
            orders.forEach { order ->
                printer.printRecord(
                    "#%04d".format(order.id),
                    order.submitted.format(),
                    order.user.displayName,
                    order.user.email,
                    order.title,
                    order.productName,
                    order.copies?.quantity,
                    order.due.format(),
                    order.status.name,
                    order.lastActivity.format(),
                    order.deliveryOptionName,
                    order.costEstimate?.total,
                    order.payment.charged,
                    order.payment.amount,
                    order.payment.chargedTime.format()
                )
            }
        }
        // use has already closed the printer, which flushes every record into the writer before it
        // is read here.
        return csv.toString()
    }
}
