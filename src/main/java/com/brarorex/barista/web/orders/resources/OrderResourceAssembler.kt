/*
 * Turns an Order into an OrderResource that embeds each job file as a nested resource, the product
 * matcher's result and the current user. toResource calls the inherited createResource, which
 * builds the resource through instantiateResource and adds a self link. It then adds comment
 * links, and for operators also the status link, based on the caller's role. A job file gets a
 * download URL only when it is not marked deleted and the store still holds it.
 */
package com.brarorex.barista.web.orders.resources

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.productmatching.ProductMatcher
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.jobfiles.DownloadJobFileController
import com.brarorex.barista.web.orders.OrderCommentsController
import com.brarorex.barista.web.orders.OrderController

import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Suppress("EXPERIMENTAL_API_USAGE")
@Component
class OrderResourceAssembler(
        private val securityContext: BaristaSecurityContext,
        private val jobFileStore: JobFileStore,
        private val productMatcher: ProductMatcher
) : IdentifiableResourceAssemblerSupport<Order, OrderResource>(OrderController::class.java, OrderResource::class.java) {

    /**
     * Mapping over a List of JobFile selects the private toResource(JobFile) overload, not the
     * Order override.
     */
    override fun instantiateResource(entity: Order) =
        OrderResource(
            entity,
            entity.jobFiles.map(this::toResource),
            productMatcher(entity),
            securityContext.user()
        )

    override fun toResource(entity: Order): OrderResource =
        createResource(entity).apply { add(entity.links()) }

    private fun toResource(entity: JobFile) =
        OrderResource.JobFile(
            entity.id,
            entity.name,
            entity.size,
            entity.uploadedOn,
            entity.uploadedBy,
            entity.deleted,
            entity.deletedOn,
            entity.deletedBy,
            entity.pageAnalysis,
            entity.pageMetadata,
            jobFileDownloadUrl(entity)
        )

    /**
     * Operators get four links, including status and internal comments; every other user gets only
     * the general and external comment links.
     */
    private fun Order.links() =
        if (securityContext.user().isInRole(BaristaRoles.OPERATOR))
            listOf(statusLink(), commentLink(), internalCommentsLink(), externalCommentsLink())
        else
            listOf(commentLink(), externalCommentsLink())

    private fun Order.statusLink() =
        linkTo(OrderController::class.java)
            .slash(this)
            .slash("status")
            .withRel(OrderLinks.REL_STATUS)

    private fun Order.commentLink() =
        linkTo(methodOn(OrderCommentsController::class.java).comments(id))
            .withRel(OrderLinks.REL_COMMENTS)

    /**
     * methodOn only records which controller method is invoked so that its URL can be built; the
     * method never runs, so the null body argument never reaches it.
     */
    private fun Order.externalCommentsLink() =
        linkTo(methodOn(OrderCommentsController::class.java).submitExternalComment(id, null))
            .withRel(OrderLinks.REL_COMMENTS_EXTERNAL)

    private fun Order.internalCommentsLink() =
        linkTo(methodOn(OrderCommentsController::class.java).submitInternalComment(id, null))
            .withRel(OrderLinks.REL_COMMENTS_INTERNAL)

    /**
     * Yields null when the file is deleted or absent from the store; because || short-circuits,
     * the store is asked only about files not marked deleted.
     */
    private fun jobFileDownloadUrl(jobFile: JobFile) =
        jobFile
            .takeUnless { it.deleted || !jobFileStore.exists(it) }
            ?.let { linkTo(DownloadJobFileController::class.java).slash(it).toUri().toString() }
}
