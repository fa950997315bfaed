/*
 * JPA entity holding a room's editable copy of one email notification type: whether it is sent,
 * and its subject, body, link text and heading for earlier comments. The public constructors copy
 * each text from the type, so a new entry starts with that type's defaults. The setters then
 * change each field on its own. compareTo orders entries by the declaration order of the type
 * enum, so sorted collections keep them in a fixed order.
 */
package com.brarorex.barista.domain.emailnotificationsettings;

import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.BaristaEntity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;

/**
 * A room's settings for one type of email notification. They start with the texts of the type and
 * are ordered by type, so a room holds one entry per type.
 */
@Entity
public class EmailNotificationSettings extends BaristaEntity implements Comparable<EmailNotificationSettings> {

    /**
     * Stored as the constant's name, so reordering the enum's constants leaves stored rows valid,
     * but renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private EmailNotificationType type;

    private boolean enabled;

    private String subject;

    /**
     * Large object column, so message bodies are not held to the usual string column length.
     */
    @Lob
    private String message;

    private String actionLinkText;

    private String previousCommentsHeading;

    protected EmailNotificationSettings() {
        // hibernate constructor
    }

    public EmailNotificationSettings(EmailNotificationType type) {
        // Settings built from a type alone start enabled.
        this(type, true);
    }

    public EmailNotificationSettings(EmailNotificationType type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
        this.subject = type.getSubject();
        this.message = type.getMessage();
        this.actionLinkText = type.getActionLinkText();
        this.previousCommentsHeading = type.getPreviousCommentHeading();
    }

    public EmailNotificationType getType() {
        return type;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActionLinkText() {
        return actionLinkText;
    }

    public void setActionLinkText(String actionLinkText) {
        this.actionLinkText = actionLinkText;
    }

    public String getPreviousCommentsHeading() {
        return previousCommentsHeading;
    }

    public void setPreviousCommentsHeading(String previousCommentsHeading) {
        this.previousCommentsHeading = previousCommentsHeading;
    }

    @Override
    public int compareTo(EmailNotificationSettings other) {
        // Compares only the type, so two entries of the same type compare as equal even if their
        // texts differ, and a sorted set keeps just one of them.
        return type.compareTo(other.type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("type", type)
                .add("enabled", enabled)
                .add("subject", subject)
                .add("message", message)
                .add("actionLinkText", actionLinkText)
                .add("previousCommentsHeading", previousCommentsHeading)
                .toString();
    }
}
