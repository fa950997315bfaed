package com.brarorex.barista.web.products;

import java.nio.charset.StandardCharsets;

import org.springframework.web.util.UriUtils;

/** Encodes image file name */
public final class ImageFileNameEncoder {

    private ImageFileNameEncoder() {}

    /**
     * Encodes file name with UTF8 and path segment code property.
     *
     * @param plain plain file name
     * @return String encoded file name
     * @see UriUtils
     */
    public static String encode(String plain) {
        // Escapes characters that are not allowed in a path segment. For example, "a b/c.png"
        // becomes "a%20b%2Fc.png" and stays a single segment.
        return UriUtils.encodePathSegment(plain, StandardCharsets.UTF_8.name());
    }
}
