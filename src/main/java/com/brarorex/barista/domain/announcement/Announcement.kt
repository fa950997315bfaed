/*
 * Persists an announcement's text for one room, along with its creation time, last-modified time
 * and last editor. The public constructor stamps created and modified with the same instant. After
 * that, only update changes the text, time and editor, because every setter is private.
 */
package com.brarorex.barista.domain.announcement

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.user.User

import java.time.Instant

import javax.persistence.Entity
import javax.persistence.Lob
import javax.persistence.ManyToOne

@Entity
class Announcement : BaristaEntity {
    @Lob
    lateinit var text: String
        private set
    lateinit var created: Instant
        private set
    var modified: Instant? = null
        private set
    @ManyToOne
    lateinit var room: Room
        private set
    @ManyToOne
    var modifiedBy: User? = null
        private set

    constructor(text: String, room: Room) {
        this.text = text
        this.created = Instant.now()
        // Modified starts equal to created, so an announcement that was never edited still has a
        // non-null modified, while modifiedBy stays null until update runs.
        this.modified = this.created
        this.room = room
    }

    /**
     * The no-argument constructor leaves the lateinit fields unset, and reading text, created or
     * room before the persistence provider fills them throws.
     */
    constructor()

    fun update(text: String, modifiedBy: User) {
        this.text = text
        this.modified = Instant.now()
        this.modifiedBy = modifiedBy
    }

    override fun toString(): String {
        return "Announcement(text=$text,roomId=${room.id},created=$created,modified=$modified,modifiedBy=$modifiedBy)"
    }
}
