/*
 * A keyword and the maximum number of results for a user search.
 */
package com.brarorex.barista.integration

data class UsersRequest(val keyword: String, val limit: Int)
