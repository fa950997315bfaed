package com.brarorex.barista.domain.order

import com.brarorex.barista.integration.domain.AccountType
import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.EnumType
import javax.persistence.Enumerated

/**
 * The type is stored by enum name. The name may be null, but Account(dto) rejects a blank name for
 * SHARED.
 */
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
