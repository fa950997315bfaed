/*
 * Converts settings entities into resources whose self links are built under the update
 * controller's request mapping, so they resolve to /api/emailNotificationSettings/{id}.
 */
package com.brarorex.barista.web.emailnotificationsettings.resources

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.web.emailnotificationsettings.UpdateEmailNotificationSettingsController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class EmailNotificationSettingsResourceAssembler
    : IdentifiableResourceAssemblerSupport<EmailNotificationSettings, EmailNotificationSettingsResource>(
  UpdateEmailNotificationSettingsController::class.java,
  EmailNotificationSettingsResource::class.java
) {
  // createResource builds the instance through instantiateResource below and adds a self link from
  // the entity id.
  override fun toResource(entity: EmailNotificationSettings): EmailNotificationSettingsResource =
    createResource(entity)

  // Overriding this hook matters because the resource has no no-argument constructor for the
  // default reflective instantiation to use.
  override fun instantiateResource(entity: EmailNotificationSettings) =
    EmailNotificationSettingsResource(entity)
}
