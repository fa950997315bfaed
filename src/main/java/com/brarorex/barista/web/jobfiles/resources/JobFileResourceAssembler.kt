/*
 * Builds JobFileResource instances: the inherited createResource calls instantiateResource, then
 * adds a self link made of UploadJobFileController's path plus the entity id.
 */
package com.brarorex.barista.web.jobfiles.resources

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.web.jobfiles.DownloadJobFileController
import com.brarorex.barista.web.jobfiles.UploadJobFileController
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
internal class JobFileResourceAssembler : IdentifiableResourceAssemblerSupport<JobFile, JobFileResource>(
    UploadJobFileController::class.java,
    JobFileResource::class.java
) {

    override fun toResource(entity: JobFile): JobFileResource = createResource(entity)

    override fun instantiateResource(entity: JobFile): JobFileResource {
        // The URL is DownloadJobFileController's mapping followed by the entity id, resolved
        // against the current request; for id 7 it ends in /7.
        val downloadUrl = linkTo(DownloadJobFileController::class.java).slash(entity).toUri().toString()
        return JobFileResource(entity, downloadUrl)
    }
}
