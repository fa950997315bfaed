package com.brarorex.barista.integration.domain;

/**
 * Papercut account types
 */
public enum AccountType {
    PERSONAL, SHARED
}
