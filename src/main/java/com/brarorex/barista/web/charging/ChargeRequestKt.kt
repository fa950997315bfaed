@file:JvmName("ChargeRequestKt")

package com.brarorex.barista.web.charging

/**
 * Both bounds are inclusive and symmetric around zero.
 */
const val MAX_AMOUNT: Long =   999_999_999_999
const val MIN_AMOUNT: Long = -999_999_999_999
