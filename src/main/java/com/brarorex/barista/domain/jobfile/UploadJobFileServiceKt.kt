@file:JvmName("UploadJobFileServiceKt")

package com.brarorex.barista.domain.jobfile

/**
 * The longest original filename accepted for upload, in characters.
 */
const val FILE_NAME_MAX_LENGTH = 255
