/*
 * Builds the web-facing view of one order, which Jackson serializes. It carries HATEOAS links
 * through ResourceSupport. The init block fills nearly every value from the Order entity, but the
 * job files and the product-matching status come in as constructor arguments. The principal
 * affects the output in one place: it decides whether the operator-only custom data is included.
 * Every value is a val set once during construction, and toString lists them all for logging.
 */
package com.brarorex.barista.web.orders.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimate
import com.brarorex.barista.domain.jobfile.PageAnalysis
import com.brarorex.barista.domain.jobfile.PageMetadata
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.Payment
import com.brarorex.barista.domain.order.attributes.Binding
import com.brarorex.barista.domain.order.attributes.Color
import com.brarorex.barista.domain.order.attributes.Copies
import com.brarorex.barista.domain.order.attributes.Custom
import com.brarorex.barista.domain.order.attributes.CustomOperatorOnly
import com.brarorex.barista.domain.order.attributes.FrontCover
import com.brarorex.barista.domain.order.attributes.Material
import com.brarorex.barista.domain.order.attributes.Packaging
import com.brarorex.barista.domain.order.attributes.PaperStock
import com.brarorex.barista.domain.order.attributes.PrintOnBothSides
import com.brarorex.barista.domain.order.attributes.SimpleOption
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.web.orderstatuses.OrderStatusResource
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Spring HATEOAS uses "order" as the relation name for a single instance and "orders" when a list
 * of these resources is embedded in a collection response.
 */
@Relation(value = "order", collectionRelation = "orders")
class OrderResource
(entity: Order,
 jobFiles: List<JobFile>,
 productMatchStatus: ProductMatchingStatus,
 principal: BaristaPrincipal) : ResourceSupport() {

  // Value type for the job files handed in by the caller. As a data class it gets a generated
  // toString, which the jobFiles entry at the end of OrderResource.toString relies on. Deleted
  // files can appear here with their deleted flag set. The id, deletedOn, deletedBy and
  // downloadUrl fields accept null.
  data class JobFile(val id: Long?, val name: String, val size: Long, val uploadedOn: Instant, val uploadedBy: User,
                     val deleted: Boolean, val deletedOn: Instant?, val deletedBy: User?,
                     val pageAnalysis: PageAnalysis, val pageMetadata: PageMetadata, val downloadUrl: String?)

  // The field use-site target puts JsonProperty on the backing field, so Jackson reads each
  // property from that field. Every property below follows the same pattern.
  @field:JsonProperty
  val id: Long

  // Only the room's id is exposed, not the room object, so the serialized order holds a reference
  // rather than the nested room.
  @field:JsonProperty
  val roomId: Long

  @field:JsonProperty
  val user: User

  // Typed as OrderStatusResource, not the entity's status type, so the JSON shows the status
  // through its own resource shape.
  @field:JsonProperty
  val status: OrderStatusResource

  @field:JsonProperty
  val submitted: Instant

  // Nullable here while submitted is not, so a client must handle a missing status-update time.
  @field:JsonProperty
  val statusUpdated: Instant?

  @field:JsonProperty
  val lastActivity: Instant

  @field:JsonProperty
  val title: String

  // Nullable, so an order may be serialized without any cost estimate.
  @field:JsonProperty
  val costEstimate: CostEstimate?

  @field:JsonProperty
  val payment: Payment

  @field:JsonProperty
  val additionalInstructions: String?

  @field:JsonProperty
  val deliveryOptionName: String

  @field:JsonProperty
  val deliveryOptionDescription: String

  @field:JsonProperty
  val deliveryOptionDetailsLabel: String?

  @field:JsonProperty
  val deliveryOptionDetails: String?

  @field:JsonProperty
  val jobFiles: List<JobFile>

  @field:JsonProperty
  val physicalCopySupplied: Boolean

  @field:JsonProperty
  val productName: String

  @field:JsonProperty
  val due: Instant?

  @field:JsonProperty
  val copies: Copies?

  @field:JsonProperty
  val color: Color?

  @field:JsonProperty
  val printOnBothSides: PrintOnBothSides?

  @field:JsonProperty
  val paperStock: PaperStock?

  @field:JsonProperty
  val collating: SimpleOption?

  @field:JsonProperty
  val frontCover: FrontCover?

  @field:JsonProperty
  val backCover: SimpleOption?

  @field:JsonProperty
  val binding: Binding?

  @field:JsonProperty
  val cutting: SimpleOption?

  @field:JsonProperty
  val holePunching: SimpleOption?

  @field:JsonProperty
  val folding: SimpleOption?

  @field:JsonProperty
  val packaging: Packaging?

  @field:JsonProperty
  val laminating: SimpleOption?

  @field:JsonProperty
  val proofRequired: SimpleOption?

  @field:JsonProperty
  val material: Material?

  @field:JsonProperty
  val custom: Custom?

  @field:JsonProperty
  val customOperatorOnly: CustomOperatorOnly?

  @field:JsonProperty
  val productMatchStatus: ProductMatchingStatus

  // None of the properties have initializers, so the compiler requires each val to be assigned
  // exactly once in this block. The principal is consulted only for the OPERATOR check, so the
  // same order yields different resources for different viewers. An operator receives
  // entity.customOperatorOnly; any other principal receives null.
  init {
    this.id = entity.id
    // Reads through entity.room, so the entity's room must be loaded and non-null when this runs.
    this.roomId = entity.room.id
    this.user = entity.user
    // A new OrderStatusResource is built on every construction, wrapping the entity's status.
    this.status = OrderStatusResource(entity.status)
    this.submitted = entity.submitted
    this.statusUpdated = entity.statusUpdated
    this.lastActivity = entity.lastActivity
    this.title = entity.title
    this.costEstimate = entity.costEstimate
    this.payment = entity.payment
    this.additionalInstructions = entity.additionalInstructions
    this.deliveryOptionName = entity.deliveryOptionName
    this.deliveryOptionDescription = entity.deliveryOptionDescription
    this.deliveryOptionDetailsLabel = entity.deliveryOptionDetailsLabel
    this.deliveryOptionDetails = entity.deliveryOptionDetails
    // Taken from the constructor argument, not from the entity, so the caller decides which files
    // and download URLs the client sees.
    this.jobFiles = jobFiles
    this.physicalCopySupplied = entity.physicalCopySupplied
    this.productName = entity.productName
    this.due = entity.due

    this.copies = entity.copies
    this.color = entity.color
    this.printOnBothSides = entity.printOnBothSides
    this.paperStock = entity.paperStock
    this.collating = entity.collating
    this.frontCover = entity.frontCover
    this.backCover = entity.backCover
    this.binding = entity.binding
    this.cutting = entity.cutting
    this.holePunching = entity.holePunching
    this.folding = entity.folding
    this.packaging = entity.packaging
    this.laminating = entity.laminating
    this.proofRequired = entity.proofRequired
    this.material = entity.material
    this.custom = entity.custom
    // operator-only custom fields are exposed to operators only
    this.customOperatorOnly = if (principal.isInRole(BaristaRoles.OPERATOR)) entity.customOperatorOnly else null
    // Also a constructor argument, so the entity alone is not enough to build this resource.
    this.productMatchStatus = productMatchStatus
  }

  // Guava's toStringHelper renders "OrderResource{id=…, roomId=…, …}" in the order the entries are
  // added. Null values are printed as "null" because omitNullValues is not called. Links held by
  // ResourceSupport are not included. customOperatorOnly shows whatever value the init block kept
  // after the role check.
  override fun toString(): String {
    // A property added to the class does not appear in this output unless a matching add call is
    // placed in this chain.
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("roomId", roomId)
        .add("user", user)
        .add("status", status)
        .add("submitted", submitted)
        .add("statusUpdated", statusUpdated)
        .add("lastActivity", lastActivity)
        .add("title", title)
        .add("costEstimate", costEstimate)
        .add("payment", payment)
        .add("additionalInstructions", additionalInstructions)
        .add("deliveryOptionName", deliveryOptionName)
        .add("deliveryOptionDescription", deliveryOptionDescription)
        .add("deliveryOptionDetailsLabel", deliveryOptionDetailsLabel)
        .add("deliveryOptionDetails", deliveryOptionDetails)
        .add("jobFiles", jobFiles)
        .add("physicalCopySupplied", physicalCopySupplied)
        .add("productName", productName)
        .add("due", due)
        .add("copies", copies)
        .add("color", color)
        .add("printOnBothSides", printOnBothSides)
        .add("paperStock", paperStock)
        .add("collating", collating)
        .add("frontCover", frontCover)
        .add("backCover", backCover)
        .add("binding", binding)
        .add("cutting", cutting)
        .add("holePunching", holePunching)
        .add("folding", folding)
        .add("packaging", packaging)
        .add("laminating", laminating)
        .add("proofRequired", proofRequired)
        .add("material", material)
        .add("custom", custom)
        .add("customOperatorOnly", customOperatorOnly)
        .add("productMatchStatus", productMatchStatus)
        .toString()
  }
}
