package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.domain.order.Order

object DownloadableFilenameBuilder {

    /**
     * Prefixes the uploaded name with the order number, e.g. "0042-booklet.pdf", so files of
     * different orders keep apart once downloaded. Double quotes are dropped, since the name goes
     * inside a quoted header value.
     */
    fun build(order: Order, jobFile: JobFile): String = "%04d-%s".format(order.id, jobFile.name.replace("\"", ""))
}
