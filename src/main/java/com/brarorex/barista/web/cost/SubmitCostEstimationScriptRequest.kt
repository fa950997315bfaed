/*
 * Holds a submitted cost estimation script and, on validate, throws InvalidRequest for a blank
 * name or content.
 */
package com.brarorex.barista.web.cost

data class SubmitCostEstimationScriptRequest(val name: String, val description: String? = null, val content: String) {

    fun validate() {
        if (name.isBlank()) throw InvalidRequest("name is required")
        if (content.isBlank()) throw InvalidRequest("content is required")
        // A null description is allowed; only a present but blank one fails.
        if (description != null && description.isBlank()) throw InvalidRequest("description cannot be blank")
    }

    class InvalidRequest(message: String?) : RuntimeException(message)
}
