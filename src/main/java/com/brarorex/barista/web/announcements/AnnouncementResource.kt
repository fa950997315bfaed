/*
 * Turns an Announcement into a HATEOAS resource whose JSON holds the id, text, modification time
 * and editor. @Relation names it "announcement" singly and "announcements" in collections. The
 * fields are private and reach the JSON only through @JsonProperty.
 */
package com.brarorex.barista.web.announcements

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarorex.barista.domain.announcement.Announcement
import com.brarorex.barista.domain.user.User
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation
import java.time.Instant

@Relation(value = "announcement", collectionRelation = "announcements")
class AnnouncementResource(entity: Announcement) : ResourceSupport() {

    @JsonProperty
    private val id: Long = entity.id

    @JsonProperty
    private val text = entity.text

    /**
     * Nullable, so clients must handle announcements that carry no modification time.
     */
    @JsonProperty
    private val modified: Instant? = entity.modified

    /**
     * Null when the announcement has no modifier; otherwise only the name, full name and email of
     * the User are exposed.
     */
    @JsonProperty
    private val modifiedBy = entity.modifiedBy?.let { ModifiedBy(it) }

    override fun toString(): String {
        return "AnnouncementResource(" +
                "id=$id," +
                "text=$text," +
                "modified=$modified," +
                "modifiedBy=$modifiedBy" +
                ")"
    }

    /**
     * Nested editor summary serialized inside the announcement's JSON.
     */
    class ModifiedBy(user: User) {

        @JsonProperty
        private val name: String = user.name

        @JsonProperty
        private val fullName = user.fullName

        @JsonProperty
        private val email = user.email

        override fun toString(): String {
            return "ModifiedBy(" +
                    "name='$name'," +
                    "fullName='$fullName'," +
                    "email='$email'" +
                    ")"
        }

    }

}
