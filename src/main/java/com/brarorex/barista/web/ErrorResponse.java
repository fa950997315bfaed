package com.brarorex.barista.web;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.Map;

/**
 * The error attributes as the JSON body, one property per attribute.
 */
class ErrorResponse {

    private final Map<String, Object> attributes;

    ErrorResponse(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @JsonAnyGetter
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
