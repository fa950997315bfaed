package com.brarorex.barista.domain.jobfile

import java.io.File

/**
 * A stored job file with the name it is downloaded under.
 */
data class DownloadableFile(val file: File, val name: String)
