/*
 * Checked exception whose message embeds the product name that was searched for.
 */
package com.brarorex.barista.domain.product;

public class ProductNotFoundException extends Exception {

    public ProductNotFoundException(String name) {
        super(String.format("No product found with name=%s", name));
    }

}
