/*
 * Declares file-private limits of 1000 orders and 100 users.
 */
package com.brarorex.barista.web.demo

private const val MAX_NUMBER_OF_ORDERS = 1000
private const val MAX_NUMBER_OF_USERS = 100
