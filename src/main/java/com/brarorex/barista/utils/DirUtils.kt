package com.brarorex.barista.utils

import org.apache.commons.io.FileUtils
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

object DirUtils {

    /**
     * Deletes everything inside the folder and keeps the folder itself. A missing folder is left
     * as it is.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun cleanup(path: Path) {
        if (Files.isDirectory(path)) {
            FileUtils.cleanDirectory(path.toFile())
        }
    }
}
