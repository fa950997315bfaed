/*
 * Embeddable payment account kept on an order, with a factory that turns an optional AccountDTO
 * into it.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.integration.domain.AccountType
import com.brarorex.barista.web.orders.requests.dto.AccountDTO
import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.EnumType
import javax.persistence.Enumerated

@Embeddable
data class Account(

    @Column(name = "payment_account_external_id")
    val externalId: Long,

    @Column(name = "payment_account_type")
    @Enumerated(EnumType.STRING)
    val type: AccountType,

    @Column(name = "payment_account_name")
    val name: String?
)

/**
 * A null DTO gives a null account. For the SHARED type, a null or blank name throws
 * InvalidOrderException. Other types keep whatever name they have, including null.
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
