@file:JvmName("DeleteJobFileServiceKt")

package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.security.BaristaPrincipal

/**
 * You can delete a [JobFile] if you uploaded it.
 */
internal fun BaristaPrincipal.isAuthorizedToDelete(jobFile: JobFile): Boolean =
    jobFile.uploadedBy.id.let { it != null && it == this.id }
