@file:JvmName("AccountKt")

package com.brarorex.barista.domain.order

import com.brarorex.barista.integration.domain.AccountType
import com.brarorex.barista.web.orders.requests.dto.AccountDTO

/**
 * A null DTO gives a null account. SHARED accounts need a non-blank name, while other types accept
 * a null name.
 */
fun Account(dto: AccountDTO?): Account? {

    if (dto == null) return null
    if (dto.type == AccountType.SHARED) {
        if (dto.name.isNullOrBlank()) {
            throw InvalidOrderException("Account name must not be blank for shared account type.")
        }
    }

    return Account(
        externalId = dto.id,
        type = dto.type,
        name = dto.name
    )
}
