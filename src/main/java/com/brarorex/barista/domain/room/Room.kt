/*
 * JPA entity for a room that tracks its name, soft deletion and publication state, stamping
 * changes with an Instant. The public constructor builds a new room from a submit request and
 * creates one notification settings entry per EmailNotificationType. The no-arg constructor serves
 * JPA, which fills the lateinit fields on load. Every setter is private, so state changes only
 * through delete, updatePublished and updateName.
 */
package com.brarorex.barista.domain.room

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import java.time.Instant
import java.util.SortedSet
import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderBy
import javax.persistence.TableGenerator
import org.springframework.hateoas.Identifiable

@Entity
class Room() : Identifiable<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "roomId")
    @TableGenerator(name = "roomId", table = "hibernate_sequences", pkColumnName = "sequence_name",
            valueColumnName = "next_val", pkColumnValue = "room_id", allocationSize = 1)
    /**
     * Ids come from the room_id row of hibernate_sequences, one value per insert; 0 means not yet
     * persisted, which shortName relies on.
     */
    private var id: Long = 0

    lateinit var name: String
        private set

    var deleted: Boolean = false
        private set

    var published: Boolean = false
        private set

    lateinit var createdOn: Instant
        private set

    var lastPublishedOn: Instant? = null
        private set

    var deletedOn: Instant? = null
        private set

    /**
     * Settings are owned by the room: they are saved and removed with it, loaded eagerly and
     * ordered by type, and removing one from the set deletes its row.
     */
    @OneToMany(cascade = [CascadeType.ALL], fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "room_id", nullable = false, updatable = false)
    @OrderBy("type")
    lateinit var emailNotificationSettings: SortedSet<EmailNotificationSettings>
        private set

    // Derived from the id; empty until the room has been persisted.
    @Transient
    var shortName: String = ""
        get() = if (id == 0L) "" else "room-%02d".format(id)
        private set

    constructor(roomSubmitRequest: RoomSubmitRequest) : this() {
        this.name = roomSubmitRequest.name
        this.createdOn = Instant.now()
        // One entry per notification type, so notificationSettings can find every type later.
        this.emailNotificationSettings = EmailNotificationType.values().map { EmailNotificationSettings(it) }.toSortedSet()
    }

    override fun getId() = id

    fun delete() {
        // Repeat calls return early, so deletedOn keeps the time of the first deletion.
        if (deleted) return
        deleted = true
        deletedOn = Instant.now()
    }

    fun updatePublished(published: Boolean) {
        // lastPublishedOn moves only on a false-to-true change; unpublishing or republishing an
        // already published room leaves it unchanged.
        if (!this.published && published) {
            lastPublishedOn = Instant.now()
        }
        this.published = published
    }

    fun updateName(name: String) {
        this.name = name
    }

    fun notificationSettings(type: EmailNotificationType): EmailNotificationSettings {
        // first throws NoSuchElementException if no entry has the given type.
        return emailNotificationSettings.first { it.type == type }
    }

    override fun toString() = MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("shortName", shortName)
            .add("name", name)
            .add("deleted", deleted)
            .add("published", published)
            .add("createdOn", createdOn)
            .add("lastPublishedOn", lastPublishedOn)
            .add("deletedOn", deletedOn)
            .toString()

}
