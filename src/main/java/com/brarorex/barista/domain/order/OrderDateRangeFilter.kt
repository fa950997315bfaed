package com.brarorex.barista.domain.order

import java.time.Instant

/**
 * A date range over one of the order's dates. Either bound may be missing; without a field the
 * range filters nothing.
 */
class OrderDateRangeFilter private constructor(
    val start: Instant?,
    val end: Instant?,
    val field: Field?
) {

    enum class Field {
        SUBMITTED, CHARGED
    }

    companion object {
        /**
         * The field is named case-insensitively, e.g. "submitted". An unknown field or an end
         * before the start is refused.
         */
        @JvmStatic
        @Throws(InvalidDateRangeException::class)
        fun create(start: Instant?, end: Instant?, field: String?): OrderDateRangeFilter {
            if (start != null && end != null && end.isBefore(start)) {
                throw InvalidDateRangeException("dateEnd $end must not be before dateStart $start")
            }
            val dateField = field?.takeIf { it.isNotBlank() }?.let { name ->
                Field.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
                    ?: throw InvalidDateRangeException("dateField must be one of ${Field.values().toList()}, but got '$name'")
            }
            return OrderDateRangeFilter(start, end, dateField)
        }
    }
}
