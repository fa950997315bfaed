package com.brarorex.barista.integration

import com.brarorex.barista.integration.domain.Account
import com.brarorex.barista.integration.domain.AccountSelectionOptions

/**
 * Either an account the print server has chosen for the user, or the options to choose from.
 */
data class AccountSelectionOptionsResponse(
    val preselectedAccount: Account? = null,
    val selectionOptions: AccountSelectionOptions? = null
)
