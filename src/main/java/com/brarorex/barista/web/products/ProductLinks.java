/*
 * Holds the relation name used for a product's image link.
 */
package com.brarorex.barista.web.products;

public final class ProductLinks {

    private ProductLinks() {}

    public static final String IMAGE = "image";
}
