/*
 * Persistent record of an uploaded job file. It holds the display name, byte size, upload time and
 * uploader, and the key under which its bytes sit in JobFileStore. It also carries embedded page
 * analysis and page metadata, plus an optional soft-delete stamp. The no-arg constructor serves
 * JPA. The full constructor sets every field, and the JobFileMetadata constructor copies store
 * key, name and size and leaves the rest to defaults.
 */
package com.brarorex.barista.domain.jobfile

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.user.User
import java.time.Instant
import javax.persistence.Basic
import javax.persistence.Embedded
import javax.persistence.Entity
import javax.persistence.ManyToOne
import javax.persistence.Transient

@Entity
class JobFile() : BaristaEntity() {

    @Basic
    lateinit var name: String
        private set

    @Basic
    var size: Long = 0
        private set

    @Basic
    lateinit var uploadedOn: Instant
        private set

    @ManyToOne
    lateinit var uploadedBy: User
        private set

    @Basic
    var deletedOn: Instant? = null
        private set

    @ManyToOne
    var deletedBy: User? = null
        private set

    /**
     * Path relative to the store root, as produced by JobFileStore.save; unlike the fields above,
     * its setter is public.
     */
    @Basic
    lateinit var storeId: String

    @Embedded
    lateinit var pageAnalysis: PageAnalysis

    @Embedded
    lateinit var pageMetadata: PageMetadata

    /**
     * Counts as deleted only when both time and user are set; Transient keeps it out of the mapped
     * columns.
     */
    @get:Transient
    val deleted: Boolean
        get() = deletedOn != null && deletedBy != null

    /**
     * Sets both stamp fields together, so deleted turns true; the row and the stored bytes are
     * left in place.
     */
    fun softDelete(deletedBy: User) {
        this.deletedBy = deletedBy
        this.deletedOn = Instant.now()
    }

    override fun toString(): String =
        MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("storeId", storeId)
            .add("name", name)
            .add("size", size)
            .add("uploadedOn", uploadedOn)
            .add("uploadedBy", uploadedBy)
            .add("deletedOn", deletedOn)
            .add("deletedBy", deletedBy)
            .add("pageAnalysis", pageAnalysis)
            .add("pageMetadata", pageMetadata)
            .toString()

    /**
     * Defaults describe a fresh upload: now as upload time, no delete stamp, page analysis
     * NOT_SUPPORTED and empty page metadata.
     */
    constructor(
        storeId: String,
        name: String,
        size: Long,
        uploadedOn: Instant = Instant.now(),
        uploadedBy: User,
        deletedOn: Instant? = null,
        deletedBy: User? = null,
        pageAnalysis: PageAnalysis = PageAnalysis(PageAnalysis.Status.NOT_SUPPORTED),
        pageMetadata: PageMetadata = PageMetadata()
    ) : this() {
        this.name = name
        this.size = size
        this.uploadedOn = uploadedOn
        this.uploadedBy = uploadedBy
        this.deletedOn = deletedOn
        this.deletedBy = deletedBy
        this.storeId = storeId
        this.pageAnalysis = pageAnalysis
        this.pageMetadata = pageMetadata
    }

    constructor(metadata: JobFileMetadata, uploadedBy: User) : this(
        storeId = metadata.storeId,
        name = metadata.fileName,
        size = metadata.size,
        uploadedBy = uploadedBy
    )
}
