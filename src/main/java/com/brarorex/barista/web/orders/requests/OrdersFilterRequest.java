/*
 * Holds the filter criteria of an orders query as a mutable bean with a no-argument constructor,
 * so a binder can fill it through the setters. The three date values are not used on their own by
 * this bean; they are passed together to OrderDateRangeFilter.create when the range filter is
 * asked for, and any InvalidDateRangeException it throws reaches the caller.
 */
package com.brarorex.barista.web.orders.requests;

import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.order.InvalidDateRangeException;
import com.brarorex.barista.domain.order.OrderDateRangeFilter;

import java.time.Instant;

public class OrdersFilterRequest {
    private String keyword;
    private Long statusId;

    private String productName;
    private Instant dateStart;
    private Instant dateEnd;
    private String dateField;

    /**
     * Builds a new filter from the current field values on every call, so setters called
     * afterwards change the next result; any checks on the range belong to create, not to this
     * bean.
     */
    public OrderDateRangeFilter getOrderDateRangeFilter() throws InvalidDateRangeException {
        return OrderDateRangeFilter.create(dateStart, dateEnd, dateField);
    }

    public String getKeyword() {
        return keyword;
    }

    public Long getStatusId() {
        return statusId;
    }

    public String getProductName() {
        return productName;
    }

    public Instant getDateStart() {
        return dateStart;
    }

    public Instant getDateEnd() {
        return dateEnd;
    }

    public String getDateField() {
        return dateField;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }


    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDateStart(Instant dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateEnd(Instant dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("keyword", keyword)
                .add("statusId", statusId)
                .add("productName", productName)
                .add("dateStart", dateStart)
                .add("dateEnd", dateEnd)
                .add("dateField", dateField)
                .toString();
    }
}
