/*
 * Builds a read-only view of an EmailNotificationSettings entity by copying its values when the
 * object is constructed. Jackson writes the private fields because each one carries @JsonProperty,
 * and links come from ResourceSupport. The relation names give the key used when these resources
 * are embedded, whether singly or in a collection.
 */
package com.brarorex.barista.web.emailnotificationsettings.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "emailNotificationSettings", collectionRelation = "emailNotificationSettings")
class EmailNotificationSettingsResource(entity: EmailNotificationSettings) : ResourceSupport() {
  @JsonProperty private val id = entity.id
  @JsonProperty private val type = entity.type
  @JsonProperty private val enabled = entity.enabled
  @JsonProperty private val subject = entity.subject
  @JsonProperty private val message = entity.message
  @JsonProperty private val actionLinkText = entity.actionLinkText
  @JsonProperty private val previousCommentsHeading = entity.previousCommentsHeading
  /**
   * Variables are read from the settings' type and not from the entity, so all settings of the
   * same type report the same list.
   */
  @JsonProperty private val variables = entity.type.variables

  /**
   * Lists only the copied values and leaves out any links.
   */
  override fun toString() =
    MoreObjects.toStringHelper(this)
      .add("id", id)
      .add("type", type)
      .add("enabled", enabled)
      .add("subject", subject)
      .add("message", message)
      .add("actionLinkText", actionLinkText)
      .add("previousCommentsHeading", previousCommentsHeading)
      .add("variables", variables)
      .toString()
}
