/*
 * Checked exception with no message or cause, signalled by its type alone.
 */
package com.brarorex.barista.domain.room

class PublishedRoomsLimitReachedException : Exception()
