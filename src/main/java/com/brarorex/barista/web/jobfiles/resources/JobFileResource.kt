/*
 * Holds a read-only JSON view of a JobFile, with each property copied from the entity once at
 * construction alongside a download URL computed by the assembler. ResourceSupport contributes the
 * links, such as self. The @Relation annotation names it jobFile singly and jobFiles in
 * collections when rendered as hypermedia.
 */
package com.brarorex.barista.web.jobfiles.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.PageAnalysis
import com.brarorex.barista.domain.user.User
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "jobFile", collectionRelation = "jobFiles")
internal class JobFileResource(entity: JobFile, downloadUrl: String) : ResourceSupport() {

    /**
     * The field: target puts JsonProperty on the backing field, so Jackson serializes these Kotlin
     * properties through their fields.
     */
    @field:JsonProperty val id: Long = entity.id
    @field:JsonProperty val name: String = entity.name
    @field:JsonProperty val size: Long = entity.size
    @field:JsonProperty val uploadedOn: Instant = entity.uploadedOn
    @field:JsonProperty val uploadedBy: User = entity.uploadedBy
    @field:JsonProperty val deleted: Boolean = entity.deleted
    @field:JsonProperty val deletedOn: Instant? = entity.deletedOn
    @field:JsonProperty val deletedBy: User? = entity.deletedBy
    @field:JsonProperty val pageAnalysis: PageAnalysis = entity.pageAnalysis
    /**
     * Unlike the other fields, this value is not read from the entity but passed in already
     * resolved by the assembler.
     */
    @field:JsonProperty val downloadUrl: String = downloadUrl

    override fun toString(): String = MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("name", name)
        .add("size", size)
        .add("uploadedOn", uploadedOn)
        .add("uploadedBy", uploadedBy)
        .add("deleted", deleted)
        .add("deletedOn", deletedOn)
        .add("deletedBy", deletedBy)
        .add("pageAnalysis", pageAnalysis)
        .add("downloadUrl", downloadUrl)
        .toString()
}
