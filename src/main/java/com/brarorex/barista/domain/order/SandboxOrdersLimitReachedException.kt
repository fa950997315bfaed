/*
 * Checked exception with no message, thrown when a sandbox room is full.
 */
package com.brarorex.barista.domain.order

class SandboxOrdersLimitReachedException : Exception()
