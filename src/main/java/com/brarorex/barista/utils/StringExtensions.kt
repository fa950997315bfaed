/*
 * Both checks return false for null and differ only in the blankness test.
 */
package com.brarorex.barista.utils

fun String?.isNotNullAndBlank() : Boolean { return this != null && this.isBlank() }

fun String?.isNotNullNorBlank() : Boolean { return this != null && !this.isBlank() }
