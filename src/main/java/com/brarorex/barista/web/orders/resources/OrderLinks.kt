/*
 * Groups compile-time constants naming link relations: status, comments, and internal and external
 * comments.
 */
package com.brarorex.barista.web.orders.resources

object OrderLinks {
  const val REL_STATUS = "status"
  const val REL_COMMENTS = "comments"
  const val REL_COMMENTS_INTERNAL = "commentsInternal"
  const val REL_COMMENTS_EXTERNAL = "commentsExternal"
}
