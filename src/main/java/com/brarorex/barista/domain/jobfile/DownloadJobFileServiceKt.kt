@file:JvmName("DownloadJobFileServiceKt")

package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.security.BaristaPrincipal

/**
 * A [JobFile] can be accessed by the [BaristaPrincipal] if
 *  - it is an [BaristaUserRole.OPERATOR] or
 *  - it is the [BaristaUser] that it belongs to
 */
internal fun BaristaPrincipal.isAuthorizedToDownloadFileFrom(order: Order): Boolean =
    isInRole("OPERATOR") || order.user.externalId == this.externalId
