package com.brarorex.barista.web.products;

import java.nio.charset.StandardCharsets;

import org.springframework.web.util.UriUtils;

/** Decodes image file name */
final class ImageFileNameDecoder {

    private ImageFileNameDecoder() {}

    /**
     * Decodes file name that has been encoded with UTF8 and path segment code property.
     *
     * @param encoded encoded file name
     * @return String decoded file name
     * @see UriUtils
     */
    static String decode(String encoded) {
        // Percent-decodes the name as UTF-8, so "%20" turns back into a space.
        return UriUtils.decode(encoded, StandardCharsets.UTF_8.name());
    }
}
