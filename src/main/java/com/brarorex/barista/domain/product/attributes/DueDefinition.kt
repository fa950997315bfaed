/*
 * Describes when a product is due: whether it is shown, the lead time in days, and which weekdays
 * count as working days. Jackson builds it through a factory that checks the lead time.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class DueDefinition(
    val visible: Boolean = false,
    val leadTimeDays: Int = 0,
    val workingDays: List<WorkingDay> = WorkingDay.values().asList(),
) {

    enum class WorkingDay {
        MON, TUE, WED, THU, FRI, SAT, SUN
    }

    companion object {
        @[JvmStatic JsonCreator]
        fun of(
            visible: Boolean = false,
            leadTimeDays: Int = 0,
            workingDays: List<WorkingDay> = WorkingDay.values().asList(),
        ): DueDefinition {
            // Zero is allowed; only a negative lead time is rejected.
            if (leadTimeDays < 0) throw InvalidProductDefinitionException("Lead time days must not be less than zero.")
            return DueDefinition(
                visible = visible,
                leadTimeDays = leadTimeDays,
                workingDays = workingDays,
            )
        }

        /**
         * Returns def if it is visible, otherwise null.
         */
        fun nullIfNotVisible(def: DueDefinition?): DueDefinition? {
            // Both a null def and one with visible set to false give null.
            return if (def?.visible == true) def else null
        }
    }
}
