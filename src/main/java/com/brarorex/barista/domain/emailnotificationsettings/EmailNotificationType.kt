package com.brarorex.barista.domain.emailnotificationsettings

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.COMMENT_CREATED_BY
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.COMMENT_CREATED_ON
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.CUSTOMER_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.PRODUCT_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.ROOM_NAME

// "$$NAME" yields a literal "$" followed by the variable name, left as a placeholder for rendering
enum class EmailNotificationType(
    val templateName: String,
    val subject: String,
    val message: String,
    val actionLinkText: String,
    val previousCommentHeading: String? = null,
    val variables: List<String>
) {
    /**
     * Subjects use "\$name" and bodies use "$$NAME"; both yield a literal "$roomName"-style
     * placeholder.
     */
    CUSTOMER_ORDER_SUBMITTED(
        templateName = "customer-order-submitted",
        subject = "Your \$productName order has been submitted to \$roomName.",
        message = """
                Hi, there!

                Your $$ROOM_NAME order of $$PRODUCT_NAME has been submitted.
                """.trimIndent(),
        actionLinkText = "View Order",
        variables = listOf(
            CUSTOMER_NAME,
            ROOM_NAME,
            PRODUCT_NAME
        )
    ),
    /**
     * Shares templateName with CUSTOMER_ORDER_STATUS_COMPLETED; the two differ only in subject and
     * message text.
     */
    CUSTOMER_ORDER_STATUS_IN_PROGRESS(
        templateName = "customer-order-status-updated",
        subject = "Your \$roomName order of \$productName is now in progress.",
        message = """
                Hi, there!

                We have started processing your $$ROOM_NAME order of $$PRODUCT_NAME.
                """.trimIndent(),
        actionLinkText = "View Order",
        variables = listOf(
            CUSTOMER_NAME,
            ROOM_NAME,
            PRODUCT_NAME
        )
    ),
    CUSTOMER_ORDER_STATUS_COMPLETED(
        templateName = "customer-order-status-updated",
        subject = "Your \$roomName order of \$productName has been completed.",
        message = """
                Hi, there!

                Your $$ROOM_NAME order of $$PRODUCT_NAME has been completed.
                """.trimIndent(),
        actionLinkText = "View Order",
        variables = listOf(
            CUSTOMER_NAME,
            ROOM_NAME,
            PRODUCT_NAME
        )
    ),
    /**
     * Only this type sets previousCommentHeading; the others keep the null default.
     */
    CUSTOMER_RECEIVED_OPERATOR_COMMENT(
        templateName = "customer-received-operator-comment",
        subject = "A new comment has been posted on your $$ROOM_NAME order of $$PRODUCT_NAME.",
        message = """
                Hi, there!
                
                $$COMMENT_CREATED_BY left a comment on your order with $$ROOM_NAME!
                """.trimIndent(),
        actionLinkText = "Reply",
        previousCommentHeading = "Previous Message(s)",
        variables = listOf(
            CUSTOMER_NAME,
            ROOM_NAME,
            PRODUCT_NAME,
            COMMENT_CREATED_BY,
            COMMENT_CREATED_ON
        )
    );

    /**
     * Lists every text field but leaves out variables.
     */
    override fun toString(): String = MoreObjects.toStringHelper(this)
        .add("templateName", templateName)
        .add("subject", subject)
        .add("message", message)
        .add("actionLinkText", actionLinkText)
        .add("previousCommentHeading", previousCommentHeading)
        .toString()
}
