/*
 * Checked exception carrying a message and, optionally, the IOException behind it.
 */
package com.brarorex.barista.domain.jobfile

import java.io.IOException

class JobFileStoreException : Exception {

    constructor(message: String) : super(message)

    constructor(message: String, cause: IOException) : super(message, cause)
}
