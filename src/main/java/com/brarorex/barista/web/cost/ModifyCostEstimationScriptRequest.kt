/*
 * Carries an update for a cost estimation script in which every field is optional and defaults to
 * null. validate() rejects any field that is supplied but blank.
 */
package com.brarorex.barista.web.cost

data class ModifyCostEstimationScriptRequest(val name: String? = null, val description: String? = null, val content: String? = null) {
    class InvalidRequest(message: String?): RuntimeException(message)

    /**
     * A null field passes. An empty or whitespace-only string such as "  " throws InvalidRequest,
     * and the first failing check stops the rest.
     */
    fun validate() {
        if (name != null && name.isBlank()) throw InvalidRequest("name should not be blank")
        if (description != null && description.isBlank()) throw InvalidRequest("description cannot be blank")
        if (content != null && content.isBlank()) throw InvalidRequest("content cannot be blank")
    }
}
