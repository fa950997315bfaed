/*
 * JPA entity for a named order status that belongs to a room and carries a type, a charging flag,
 * a list position and a soft-delete flag. The public constructor and the package-private update
 * both pass the name and type through the same validators, so a blank name or a null type raises
 * InvalidOrderStatusException. Deletion only flips a flag, and the repository queries filter on
 * that flag and sort on position.
 */
package com.brarorex.barista.domain.orderstatus;

import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.BaristaEntity;
import com.brarorex.barista.domain.room.Room;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Entity
/**
 * An order status domain class.
 *
 */
public class OrderStatus extends BaristaEntity {

    private String name;
    private OrderStatusType type;
    private boolean charging;
    private boolean deleted;
    private int position;

    @ManyToOne
    private Room room;

    /**
     * Only the persistence provider should use this constructor; it leaves every field unset,
     * including room.
     */
    protected OrderStatus() {
        // hibernate constructor
    }

    /**
     * The room is checked with an unchecked assertion, while a bad name or type throws the checked
     * InvalidOrderStatusException, so the two failures reach callers differently.
     */
    public OrderStatus(Room room, String name, OrderStatusType type, boolean charging) throws InvalidOrderStatusException {
        Assert.notNull(room, "room argument is required; it must not be null");
        this.room = room;
        this.name = validateName(name);
        this.type = validateType(type);
        this.charging = charging;
        // Every new status starts at position 1, so several statuses in one room share that
        // position until changePosition is called.
        this.position = 1;
        this.deleted = false;
    }

    public String getName() {
        return name;
    }

    public OrderStatusType getType() {
        return type;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Room getRoom() {
        return room;
    }

    /**
     * Fields are assigned in order, so a valid name paired with a null type has already replaced
     * the name when the exception is thrown.
     */
    void update(String name, OrderStatusType type, boolean charging) throws InvalidOrderStatusException {
        this.name = validateName(name);
        this.type = validateType(type);
        this.charging = charging;
    }

    /**
     * Any int is accepted with no range or uniqueness check; the repository sorts by this value in
     * ascending order.
     */
    public void changePosition(int position) {
        this.position = position;
    }

    public void delete() {
        this.deleted = true;
    }

    public void undelete() {
        this.deleted = false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("roomId", room.getId())
                .add("charging", charging)
                .add("position", position)
                .add("deleted", deleted)
                .toString();
    }

    /**
     * StringUtils.hasText rejects null, "" and whitespace-only names such as "  ", but the stored
     * name is not trimmed.
     */
    private static String validateName(String name) throws InvalidOrderStatusException {
        if (!StringUtils.hasText(name)) {
            throw new InvalidOrderStatusException("name is required");
        }
        return name;
    }

    private static OrderStatusType validateType(OrderStatusType type) throws InvalidOrderStatusException {
        if (type == null) {
            throw new InvalidOrderStatusException("type is required");
        }
        return type;
    }

}
