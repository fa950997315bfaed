/*
 * Builds JPA Criteria specifications that filter a room's orders for listing and search. matches
 * always starts from the room filter and ANDs in each optional filter that yields a specification;
 * a null or blank input yields none and so adds no condition. The keyword filter ORs
 * case-insensitive LIKE tests across the order's text columns, its user, its option entities and
 * the values of its custom field sets. It also adds an id match when the keyword parses as a
 * number. Date filters bound either the submission time or the payment's charge time, inclusively
 * at both ends.
 */
package com.brarorex.barista.domain.order

import org.springframework.data.jpa.domain.Specification
import com.brarorex.barista.domain.order.attributes.Custom
import com.brarorex.barista.domain.order.attributes.CustomOperatorOnly
import com.brarorex.barista.domain.orderstatus.OrderStatus
import java.time.Instant
import java.util.Locale
import javax.persistence.criteria.JoinType

// These are convenience helper functions for chaining optional specifications. If a fn returns a null
// spec, then the original spec is returned as is

private fun Specification<Order>.optionalAnd(fn: () -> Specification<Order>?): Specification<Order> =
    fn()?.let { newSpec ->
        this.and(newSpec)
    } ?: this

private fun Specification<Order>.optionalOr(fn: () -> Specification<Order>?): Specification<Order> =
    fn()?.let { newSpec ->
        this.or(newSpec)
    } ?: this

object OrderSpecifications {
    /**
     * Backslash is the escape character passed to every LIKE, matching the escapes that
     * containsPattern inserts before % and _.
     */
    private const val LIKE_ESCAPE_CHAR = '\\'

    /**
     * Example: room 5, keyword "card", no status, a blank product name and a SUBMITTED range with
     * only a start gives room.id = 5 AND (keyword match) AND submitted >= start.
     */
    fun matches(
        roomId: Long,
        keyword: String?,
        status: OrderStatus?,
        productName: String?,
        dateRange: OrderDateRangeFilter?,
    ): Specification<Order> {
        // The room condition is the only mandatory one and everything else is ANDed onto it, so
        // results never cross rooms.
        var spec = Specification.where(roomEquals(roomId))
        contains(keyword)?.let { spec = spec.and(it) }
        statusIs(status)?.let { spec = spec.and(it) }
        productNameIs(productName)?.let { spec = spec.and(it) }
        // The start and end bounds are added separately, so either one may be missing; a range
        // with no field adds no date filter.
        dateRange?.let { range ->
            range.field?.let { field ->
                when (field) {
                    OrderDateRangeFilter.Field.SUBMITTED -> submittedFrom(range.start)
                    OrderDateRangeFilter.Field.CHARGED -> chargedFrom(range.start)
                }
            }?.let { spec = spec.and(it) }
        }
        // A range with field CHARGED and only an end yields just payment.chargedTime <= end from
        // these two blocks.
        dateRange?.let { range ->
            range.field?.let { field ->
                when (field) {
                    OrderDateRangeFilter.Field.SUBMITTED -> submittedTo(range.end)
                    OrderDateRangeFilter.Field.CHARGED -> chargedTo(range.end)
                }
            }?.let { spec = spec.and(it) }
        }
        return spec
    }

    /**
     * Compares the associated room's id through a path, with no room passed in.
     */
    private fun roomEquals(roomId: Long): Specification<Order> {
        return Specification { root, _, cb ->
            cb.equal(root.get<Any>("room").get<Long>("id"), roomId)
        }
    }

    /**
     * A null or blank keyword returns null, so matches adds no keyword condition; otherwise the
     * pattern is built once and shared by every LIKE.
     */
    private fun contains(keyword: String?): Specification<Order>? {
        if (keyword.isNullOrBlank()) return null
        val like = containsPattern(keyword)
        var spec = Specification.where(userIsLike(like))
            .or(propertyIsLike("title", like))
            .or(propertyIsLike("deliveryOptionName", like))
            .or(propertyIsLike("deliveryOptionDetails", like))
            .or(propertyIsLike("additionalInstructions", like))
            .or(materialIsLike(like))
            .or(paperStockIsLike(like))
            .or(bindingIsLike(like))
            .or(frontCoverIsLike(like))
            .or(backCoverIsLike(like))
            .or(laminatingIsLike(like))
            .or(cuttingIsLike(like))
            .or(collatingIsLike(like))
            .or(foldingIsLike(like))
            .or(packagingIsLike(like))
            .or(customIsLike(like))
            .or(customOperatorOnlyIsLike(like))
        // The id test is ORed in, so "42" finds order 42 as well as any order whose text contains
        // 42.
        idMatches(keyword)?.let { spec = spec.or(it) }
        return spec
    }

    /**
     * Since leading zeros are removed before parsing, "0" and "#" both trim to an empty string,
     * fail toLongOrNull and add no id condition.
     */
    private fun idMatches(keyword: String?): Specification<Order>? {
        if (keyword == null) return null
        // Strip an optional leading '#' and leading zeros, e.g. "#0042" -> "42"
        val trimmed = keyword.replaceFirst(Regex("^#?0*"), "")
        val id = trimmed.toLongOrNull() ?: return null
        return Specification { root, _, cb -> cb.equal(root.get<Any>("id"), id) }
    }

    /**
     * Lowers the column and compares it with the pattern, which containsPattern has already
     * lower-cased, so the match ignores case.
     */
    private fun propertyIsLike(name: String, like: String): Specification<Order> {
        return Specification { root, _, cb -> cb.like(cb.lower(root.get<String>(name)), like, LIKE_ESCAPE_CHAR) }
    }

    /**
     * A match on any one of the user's name, full name or email counts.
     */
    private fun userIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val user = root.get<Any>("user")
            cb.or(
                cb.like(cb.lower(user.get("name")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(user.get("fullName")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(user.get("email")), like, LIKE_ESCAPE_CHAR),
            )
        }
    }

    private fun materialIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val material = root.get<Any>("material")
            cb.or(
                cb.like(cb.lower(material.get("name")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(material.get("colorName")), like, LIKE_ESCAPE_CHAR),
            )
        }
    }

    private fun paperStockIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val paperStock = root.get<Any>("paperStock")
            cb.or(
                cb.like(cb.lower(paperStock.get("size")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(paperStock.get("color")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(paperStock.get("type")), like, LIKE_ESCAPE_CHAR),
            )
        }
    }

    /**
     * An explicit left join keeps orders that have no binding in the query; the other option
     * entities are reached through get paths, whose join the JPA provider chooses.
     */
    private fun bindingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val binding = root.join<Any, Any>("binding", JoinType.LEFT)
            cb.like(cb.lower(binding.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun frontCoverIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val frontCover = root.get<Any>("frontCover")
            cb.or(
                cb.like(cb.lower(frontCover.get("name")), like, LIKE_ESCAPE_CHAR),
                cb.like(cb.lower(frontCover.get("printOnCover")), like, LIKE_ESCAPE_CHAR),
            )
        }
    }

    private fun backCoverIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val backCover = root.get<Any>("backCover")
            cb.like(cb.lower(backCover.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun laminatingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val laminating = root.get<Any>("laminating")
            cb.like(cb.lower(laminating.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun cuttingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val cutting = root.get<Any>("cutting")
            cb.like(cb.lower(cutting.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun collatingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val collating = root.get<Any>("collating")
            cb.like(cb.lower(collating.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun foldingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val folding = root.get<Any>("folding")
            cb.like(cb.lower(folding.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    private fun packagingIsLike(like: String): Specification<Order> {
        return Specification { root, _, cb ->
            val packaging = root.get<Any>("packaging")
            cb.like(cb.lower(packaging.get("name")), like, LIKE_ESCAPE_CHAR)
        }
    }

    /**
     * A correlated EXISTS subquery is true when any field value in the order's Custom set matches.
     * This gives one true or false per order, instead of the one row per field that a list join in
     * the main query would produce.
     */
    private fun customIsLike(like: String): Specification<Order> {
        return Specification { root, query, cb ->
            val sub = query.subquery(Custom::class.java)
            val subRoot = sub.from(Custom::class.java)
            val fieldValue = subRoot.joinList<Any, Any>("fields").get<String>("value")
            sub.select(subRoot).where(
                cb.equal(root.get<Any>("custom"), subRoot.get<Any>("id")),
                cb.like(cb.lower(fieldValue), like, LIKE_ESCAPE_CHAR),
            )
            cb.exists(sub)
        }
    }

    /**
     * The same EXISTS test runs over the operator-only field set, so the keyword search looks at
     * those values too.
     */
    private fun customOperatorOnlyIsLike(like: String): Specification<Order> {
        return Specification { root, query, cb ->
            val sub = query.subquery(CustomOperatorOnly::class.java)
            val subRoot = sub.from(CustomOperatorOnly::class.java)
            val fieldValue = subRoot.joinList<Any, Any>("fields").get<String>("value")
            sub.select(subRoot).where(
                cb.equal(root.get<Any>("customOperatorOnly"), subRoot.get<Any>("id")),
                cb.like(cb.lower(fieldValue), like, LIKE_ESCAPE_CHAR),
            )
            cb.exists(sub)
        }
    }

    /**
     * Compares the status association with the given entity, which JPA does by identifier.
     */
    private fun statusIs(status: OrderStatus?): Specification<Order>? {
        return status?.let { value ->
            Specification { root, _, cb ->
                cb.equal(root.get<Any>("status"), value)
            }
        }
    }

    /**
     * The return inside let exits productNameIs itself with null for a blank name. Otherwise the
     * match is exact but case-insensitive: "Flyer" and "FLYER" both become "flyer" under the
     * default locale.
     */
    private fun productNameIs(productName: String?): Specification<Order>? {
        return productName?.let { value ->
            if (value.isBlank()) return null

            Specification { root, _, cb ->
                cb.equal(cb.lower(root.get("productName")), value.lowercase(Locale.getDefault()))
            }
        }
    }

    /**
     * Inclusive lower bound on submission time; a null time gives no condition.
     */
    private fun submittedFrom(time: Instant?): Specification<Order>? {
        return time?.let {
            Specification { root, _, cb ->
                cb.greaterThanOrEqualTo(root.get("submitted"), it)
            }
        }
    }

    /**
     * Inclusive upper bound, so an order submitted exactly at the end instant is kept.
     */
    private fun submittedTo(time: Instant?): Specification<Order>? {
        return time?.let {
            Specification { root, _, cb ->
                cb.lessThanOrEqualTo(root.get("submitted"), it)
            }
        }
    }

    /**
     * Bounds the charge time of the order's payment, inclusive at the start.
     */
    private fun chargedFrom(time: Instant?): Specification<Order>? {
        return time?.let {
            Specification { root, _, cb ->
                val payment = root.get<Any>("payment")
                cb.greaterThanOrEqualTo(payment.get("chargedTime"), it)
            }
        }
    }

    /**
     * Inclusive upper bound on the payment's charge time; a null time gives no condition.
     */
    private fun chargedTo(time: Instant?): Specification<Order>? {
        return time?.let {
            Specification { root, _, cb ->
                val payment = root.get<Any>("payment")
                cb.lessThanOrEqualTo(payment.get("chargedTime"), it)
            }
        }
    }

    // Lower-cased "%value%" LIKE pattern with the LIKE wildcards escaped
    private fun containsPattern(value: String): String {
        // Example: "50%_Off" becomes "50%_off", then "50\%\_off", and the result is "%50\%\_off%",
        // which matches those characters literally anywhere in the value.
        val lower = value.lowercase(Locale.getDefault())
        val escaped = lower
            .replace("%", "\\%")
            .replace("_", "\\_")
        return "%$escaped%"
    }
}
