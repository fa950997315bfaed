/*
 * Relative paths of internal endpoints on the print management server. Segments in braces are URI
 * template placeholders, and USERS and SHARED_ACCOUNTS also carry their query parameters as
 * placeholders.
 */
package com.brarorex.barista.integration

const val LICENSE = "/api/internal/license"
const val SERVER_INFO = "/api/internal/server-info"
const val USER_DETAILS = "/api/internal/users/{userId}"
const val USERS = "/api/internal/users?search-term={userId}&results={results}"
const val CHARGE = "/api/internal/account-charges"
const val REGISTER_PRINT_ROOMS = "/api/internal/jarrah/print-rooms"
const val ACCOUNT_SELECTION_OPTIONS = "/api/internal/users/{id}/account-selection-options"
const val SHARED_ACCOUNTS = "/api/internal/users/{id}/shared-accounts?search-term={searchTerm}&limit={limit}"
const val SHARED_ACCOUNT = "/api/internal/users/{id}/shared-accounts/{pin}"
const val EMAIL_SETTINGS = "/api/internal/email-notifications-settings"
