@file:JvmName("CostEstimateKt")

package com.brarorex.barista.domain.cost

import java.math.BigDecimal
import java.math.RoundingMode

// Truncates (not rounds) to two decimal places.
fun Number.amount(): BigDecimal = toDouble().toString().toBigDecimal().setScale(2, RoundingMode.DOWN)
