/*
 * Unchecked exception with no message or cause; callers learn only its type.
 */
package com.brarorex.barista.integration

class PapercutServiceNotSupportedException : RuntimeException()
