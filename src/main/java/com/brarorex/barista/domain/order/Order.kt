/*
 * Models a submitted print order as a JPA entity: who placed it and for which room, its status and
 * timestamps, payment, delivery choice, attached job files and a set of optional product
 * attributes. The submit-request constructor trims and wraps request fields, hands them to the
 * full constructor, then copies page metadata onto matching job files. modify applies a partial
 * update in which null request fields mean "leave unchanged". changeStatus refuses a charging
 * status until charge has marked the payment charged, so charge must run first; both refresh
 * lastActivity. Every path that changes fields ends in validate, which throws
 * InvalidOrderException on missing required text.
 */
package com.brarorex.barista.domain.order

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimate
import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.jobfile.PageMetadata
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
import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.utils.isNotNullNorBlank
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest

import java.math.BigDecimal
import java.time.Instant

import javax.persistence.AttributeOverride
import javax.persistence.AttributeOverrides
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Embedded
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.JoinTable
import javax.persistence.Lob
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.OneToOne
import javax.persistence.OrderBy
import javax.persistence.TableGenerator

import org.springframework.hateoas.Identifiable

@Entity
class Order : Identifiable<Long> {

    /**
     * Ids come from the "order_id" row of the hibernate_sequences table; with allocationSize 1 no
     * block of ids is reserved in memory, so each new order reads and bumps that row once.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "orderId")
    @TableGenerator(name = "orderId", table = "hibernate_sequences",
            pkColumnName = "sequence_name", valueColumnName = "next_val",
            pkColumnValue = "order_id", allocationSize = 1)
    /**
     * Holds 0 until the entity is persisted and the generator assigns a value; getId returns it
     * unchanged.
     */
    private var id: Long = 0

    @ManyToOne
    lateinit var room: Room
        private set
    @ManyToOne
    lateinit var user: User
        private set

    @ManyToOne
    lateinit var status: OrderStatus
        private set

    @Basic
    lateinit var submitted: Instant
        private set

    /**
     * Nullable in the mapping although every non-empty constructor sets it, so null can only come
     * from a stored row that lacks it.
     */
    @Basic
    var statusUpdated: Instant? = null
        private set

    @Basic
    lateinit var lastActivity: Instant
        private set

    @Basic
    lateinit var title: String
        private set

    /**
     * Unlike most fields this one has a public setter; with orphanRemoval, assigning a different
     * estimate or null deletes the previously linked row on flush.
     */
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
    var costEstimate: CostEstimate? = null

    @Embedded
    lateinit var payment: Payment
        private set

    @Lob
    var additionalInstructions: String? = null
        private set

    @Basic
    lateinit var deliveryOptionName: String
        private set

    @Basic
    lateinit var deliveryOptionDescription: String
        private set

    /**
     * Paired with deliveryOptionDetails: validate demands non-blank details whenever this label is
     * non-blank, but details without a label are never checked.
     */
    @Basic
    var deliveryOptionDetailsLabel: String? = null
        private set

    @Lob
    var deliveryOptionDetails: String? = null
        private set

    /**
     * Files are linked through the order_job_files join table and loaded in id order; removals
     * done by modify only soft-delete a file, so it stays in this set.
     */
    @OneToMany(cascade = [CascadeType.ALL], fetch = FetchType.EAGER)
    @JoinTable(name = "order_job_files",
            joinColumns = [JoinColumn(referencedColumnName = "id", name = "order_id")],
            inverseJoinColumns = [JoinColumn(referencedColumnName = "id", name = "job_file_id")])
    @OrderBy("id")
    lateinit var jobFiles: MutableSet<JobFile>
        private set

    @Basic
    var physicalCopySupplied: Boolean = false
        private set

    // product attributes

    @Basic
    lateinit var productName: String
        private set

    @Basic
    var due: Instant? = null
        private set

    @Embedded
    var copies: Copies? = null
        private set

    @Embedded
    var color: Color? = null
        private set

    @Embedded
    var printOnBothSides: PrintOnBothSides? = null
        private set

    /**
     * Each SimpleOption embedding maps its name to its own column (collating_name, back_cover_name
     * and so on), so several embeddings of the same type can share one table without clashing.
     */
    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "collating_name"), name = "name"))
    var collating: SimpleOption? = null
        private set

    @Embedded
    var paperStock: PaperStock? = null
        private set

    @Embedded
    var frontCover: FrontCover? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "back_cover_name"), name = "name"))
    var backCover: SimpleOption? = null
        private set

    /**
     * Binding, custom and customOperatorOnly are separate rows, and orphanRemoval means that
     * replacing one in modify deletes the old row.
     */
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
    var binding: Binding? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "cutting_name"), name = "name"))
    var cutting: SimpleOption? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "hole_punching_name"), name = "name"))
    var holePunching: SimpleOption? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "folding_name"), name = "name"))
    var folding: SimpleOption? = null
        private set

    @Embedded
    var packaging: Packaging? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "laminating_name"), name = "name"))
    var laminating: SimpleOption? = null
        private set

    @Embedded
    @AttributeOverrides(AttributeOverride(column = Column(name = "proof_required_name"), name = "name"))
    var proofRequired: SimpleOption? = null
        private set

    @Embedded
    var material: Material? = null
        private set

    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
    var custom: Custom? = null
        private set

    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
    var customOperatorOnly: CustomOperatorOnly? = null
        private set

    /**
     * Backs the Identifiable contract from Spring HATEOAS; returns 0 for an order not yet saved.
     */
    override fun getId(): Long {
        return id
    }

    @Throws(InvalidOrderException::class, InapplicableStatusException::class)
    fun changeStatus(status: OrderStatus) {
        // For example, a status with isCharging true on an order whose payment.charged is still
        // false throws before anything is changed, so status and timestamps keep their old values.
        if (status.isCharging && !payment.charged) {
            throw InapplicableStatusException("Cannot update status for unpaid Order {id=$id} to paid status $status.")
        }
        this.status = status
        // One Instant is read and reused so statusUpdated and lastActivity end up exactly equal.
        val now = Instant.now()
        statusUpdated = now
        lastActivity = now
    }

    /**
     * Each call overwrites every payment field; omitting adjustment or adjustmentReason sets them
     * to null rather than keeping earlier values.
     */
    fun charge(amount: BigDecimal, adjustment: BigDecimal? = null, adjustmentReason: String? = null, by: User) {
        payment.charged = true
        payment.amount = amount
        payment.adjustment = adjustment
        payment.adjustmentReason = adjustmentReason
        payment.chargedBy = by
        val now = Instant.now()
        payment.chargedTime = now
        lastActivity = now
    }

    @Throws(InvalidOrderException::class)
    fun modify(request: ModifyOrderRequest, filesAdded: List<JobFile>, modifiedBy: User) {
        // Page metadata for new files is taken from the request entry with the same id; a file
        // with no matching entry, or an entry with null metadata, keeps what it had, and the files
        // are added to the set only after this pass.
        if (filesAdded.isNotEmpty()) {
            request.jobFilesAdded.forEach { dto ->
                val file = filesAdded.find { it.id == dto.id }
                if (file != null) {
                    dto.pageMetadata?.let { file.pageMetadata = PageMetadata(it.colorPages, it.grayscalePages) }
                }
            }
            jobFiles.addAll(filesAdded)
        }
        // Runs after the additions above, so a file just added can also be matched here; ids that
        // match no attached file are ignored.
        request.jobFilesModified.forEach { dto ->
            val file = jobFiles.find { it.id == dto.id }
            if (file != null) {
                dto.pageMetadata?.let { file.pageMetadata = PageMetadata(it.colorPages, it.grayscalePages) }
            }
        }
        if (request.jobFilesRemoved.isNotEmpty()) {
            // Files are marked deleted by modifiedBy, not taken out of jobFiles, so they remain
            // linked through the join table.
            jobFiles.filter { request.jobFilesRemoved.contains(it.id) }.forEach { it.softDelete(modifiedBy) }
        }
        // Each line below copies a field only when the request value is non-null, so modify can
        // change these fields but never reset one to null.
        request.physicalCopySupplied?.let { physicalCopySupplied = it }
        request.title?.let { title = it }
        request.chargeAccount?.let { payment.account = Account(it) }
        request.additionalInstructions?.let { additionalInstructions = it }
        request.deliveryOptionName?.let { deliveryOptionName = it }
        request.deliveryOptionDescription?.let { deliveryOptionDescription = it }
        // Details are applied only when the request also carries a label; details sent alone are
        // ignored.
        request.deliveryOptionDetailsLabel?.let {
            deliveryOptionDetailsLabel = it
            request.deliveryOptionDetails?.let { details -> deliveryOptionDetails = details }
        }
        request.due?.let { due = it }
        request.copies?.let { copies = Copies(it) }
        request.color?.let { color = Color(it) }
        request.printOnBothSides?.let { printOnBothSides = PrintOnBothSides(it) }
        request.paperStock?.let { paperStock = PaperStock(it) }
        request.collating?.let { collating = SimpleOption(it) }
        request.frontCover?.let { frontCover = FrontCover(it) }
        request.backCover?.let { backCover = SimpleOption(it) }
        request.binding?.let { binding = Binding(it) }
        request.cutting?.let { cutting = SimpleOption(it) }
        request.holePunching?.let { holePunching = SimpleOption(it) }
        request.folding?.let { folding = SimpleOption(it) }
        request.packaging?.let { packaging = Packaging(it) }
        request.laminating?.let { laminating = SimpleOption(it) }
        request.proofRequired?.let { proofRequired = SimpleOption(it) }
        request.material?.let { material = Material(it) }
        request.custom?.let { custom = Custom(it) }
        request.customOperatorOnly?.let { customOperatorOnly = CustomOperatorOnly(it) }

        // Runs after every change above; if it throws, those changes are already on this object,
        // and whether they persist depends on the caller's transaction.
        validate()
    }

    @Throws(InvalidOrderException::class)
    private fun validate() {
        if (title.isBlank()) {
            throw InvalidOrderException("title must not be blank")
        }
        if (deliveryOptionName.isBlank()) {
            throw InvalidOrderException("delivery option name must not be blank")
        }
        if (deliveryOptionDescription.isBlank()) {
            throw InvalidOrderException("delivery option description must not be blank")
        }
        // With label "Desk" and details null or "  ", this throws; with a null or blank label the
        // details can be anything.
        if (deliveryOptionDetailsLabel.isNotNullNorBlank()) {
            if (deliveryOptionDetails.isNullOrBlank()) {
                throw InvalidOrderException("delivery option details must not be null or blank when label is provided")
            }
        }
        if (productName.isBlank()) {
            throw InvalidOrderException("productName must not be blank")
        }
    }

    /**
     * Leaves out room and jobFiles; user, status and the other nested values are printed through
     * their own toString.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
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
                .toString()
    }

    /**
     * statusUpdated and lastActivity default to submitted, which itself defaults to the current
     * time, so a fresh order has all three equal unless the caller passes them.
     */
    constructor(
            room: Room,
            user: User,
            status: OrderStatus,
            submitted: Instant = Instant.now(),
            statusUpdated: Instant = submitted,
            lastActivity: Instant = submitted,
            title: String,
            costEstimate: CostEstimate? = null,
            payment: Payment = Payment(false),
            additionalInstructions: String? = null,
            deliveryOptionName: String,
            deliveryOptionDescription: String,
            deliveryOptionDetailsLabel: String? = null,
            deliveryOptionDetails: String? = null,
            jobFiles: LinkedHashSet<JobFile> = linkedSetOf(),
            physicalCopySupplied: Boolean = false,
            productName: String,
            due: Instant? = null,
            copies: Copies? = null,
            color: Color? = null,
            printOnBothSides: PrintOnBothSides? = null,
            paperStock: PaperStock? = null,
            collating: SimpleOption? = null,
            frontCover: FrontCover? = null,
            backCover: SimpleOption? = null,
            binding: Binding? = null,
            cutting: SimpleOption? = null,
            holePunching: SimpleOption? = null,
            folding: SimpleOption? = null,
            packaging: Packaging? = null,
            laminating: SimpleOption? = null,
            proofRequired: SimpleOption? = null,
            material: Material? = null,
            custom: Custom? = null,
            customOperatorOnly: CustomOperatorOnly? = null
    ) {
        this.room = room
        this.user = user
        this.status = status
        this.submitted = submitted
        this.statusUpdated = statusUpdated
        this.lastActivity = lastActivity
        this.title = title
        this.costEstimate = costEstimate
        this.payment = payment
        this.additionalInstructions = additionalInstructions
        this.deliveryOptionName = deliveryOptionName
        this.deliveryOptionDescription = deliveryOptionDescription
        this.deliveryOptionDetailsLabel = deliveryOptionDetailsLabel
        this.deliveryOptionDetails = deliveryOptionDetails
        // Copies into a new LinkedHashSet so the order does not share the caller's set and keeps
        // insertion order until reloaded.
        this.jobFiles = LinkedHashSet(jobFiles)
        this.physicalCopySupplied = physicalCopySupplied
        this.productName = productName
        this.due = due
        this.copies = copies
        this.color = color
        this.printOnBothSides = printOnBothSides
        this.collating = collating
        this.paperStock = paperStock
        this.frontCover = frontCover
        this.backCover = backCover
        this.binding = binding
        this.cutting = cutting
        this.holePunching = holePunching
        this.folding = folding
        this.packaging = packaging
        this.laminating = laminating
        this.proofRequired = proofRequired
        this.material = material
        this.custom = custom
        this.customOperatorOnly = customOperatorOnly

        // Validation is the last step, so a missing title, delivery name, description, product
        // name or label-without-details rejects the order before the caller gets it.
        validate()
    }

    /**
     * Text fields are trimmed before validation, so a title of "   " becomes "" and fails; blank
     * delivery details become null, while productName is passed through untrimmed. Every product
     * attribute is wrapped, so none of them stays null on this path.
     */
    @Throws(InvalidOrderException::class)
    constructor(
            request: SubmitOrderRequest,
            room: Room,
            user: User,
            status: OrderStatus,
            jobFiles: List<JobFile>
    ) : this(
            room = room,
            user = user,
            status = status,
            title = request.title.trim(),
            payment = Payment(account = Account(request.chargeAccount)),
            additionalInstructions = request.additionalInstructions?.trim(),
            deliveryOptionName = request.deliveryOptionName.trim(),
            deliveryOptionDescription = request.deliveryOptionDescription.trim(),
            deliveryOptionDetailsLabel = request.deliveryOptionDetailsLabel?.trim(),
            deliveryOptionDetails = request.deliveryOptionDetails?.trim()?.takeIf { it.isNotBlank() },
            jobFiles = LinkedHashSet(jobFiles),
            physicalCopySupplied = request.physicalCopySupplied,
            productName = request.productName,
            due = request.due,
            copies = Copies(request.copies),
            color = Color(request.color),
            printOnBothSides = PrintOnBothSides(request.printOnBothSides),
            paperStock = PaperStock(request.paperStock),
            collating = SimpleOption(request.collating),
            frontCover = FrontCover(request.frontCover),
            backCover = SimpleOption(request.backCover),
            binding = Binding(request.binding),
            cutting = SimpleOption(request.cutting),
            holePunching = SimpleOption(request.holePunching),
            folding = SimpleOption(request.folding),
            packaging = Packaging(request.packaging),
            laminating = SimpleOption(request.laminating),
            proofRequired = SimpleOption(request.proofRequired),
            material = Material(request.material),
            custom = Custom(request.custom),
            customOperatorOnly = CustomOperatorOnly(request.customOperatorOnly)
    ) {
        // apply page metadata supplied with the request to the matching job files
        jobFiles.forEach { file ->
            val dto = request.jobFiles.find { it.id == file.id }
            // Files are matched to request entries by id; a file with no entry, or an entry
            // without page metadata, is left as it was. The delegated constructor has already
            // validated once, and validate runs again below.
            if (dto != null) {
                dto.pageMetadata?.let { file.pageMetadata = PageMetadata(it.colorPages, it.grayscalePages) }
            }
        }
        validate()
    }

    /**
     * Submits with no attached job files by passing an empty list to the constructor above.
     */
    @Throws(InvalidOrderException::class)
    constructor(
            request: SubmitOrderRequest,
            room: Room,
            user: User,
            status: OrderStatus
    ) : this(request, room, user, status, listOf())

    /**
     * Leaves every lateinit field unset; JPA needs this constructor to create the object before
     * filling it from a row.
     */
    constructor()
}
