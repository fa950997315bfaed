/*
 * Parses and holds the user id and shared key from the body of a Papercut "Custom" authorization
 * header. parse splits the text on commas and then on the first '=', reads the quoted values for
 * userId and key, and skips tokens it does not recognise or cannot split. It throws
 * InvalidAuthorizationHeaderException when either value is missing or the id is not a number.
 */
package com.brarorex.barista.security;

import com.google.common.base.MoreObjects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Papercut Authorization header.
 */
class PapercutAuthorizationHeader {

    static private final String USERID = "userId";
    static private final String KEY = "key";

    private final long userId;

    private final String key;

    static PapercutAuthorizationHeader parse(String headerTokens) throws InvalidAuthorizationHeaderException {
        Assert.notNull(headerTokens, "Authorization header tokens must not be null.");
        // Split the header by commas into separate tokens:
        //     userId="<id>", key="<secret>"
        String[] tokens = headerTokens.trim().split(",");
        Long userId = null;
        String key = null;
        for (String token : tokens) {
            // Limit 2 keeps any '=' inside the value; a repeated name overwrites the earlier
            // value, so the last occurrence wins.
            String[] nameValuePair = token.trim().split("=", 2);
            if (nameValuePair.length != 2) {
                continue;
            }
            // Find userId and key token values.
            if (nameValuePair[0].equals(USERID)) {
                try {
                    // An unquoted value makes substringBetween return null, which parseLong
                    // rejects with NumberFormatException, so it is reported as a bad number.
                    userId = Long.parseLong(StringUtils.substringBetween(nameValuePair[1], "\""));
                } catch (NumberFormatException e) {
                    throw new InvalidAuthorizationHeaderException("Token %s must be a number, but got '%s'.", USERID, nameValuePair[1]);
                }
            }
            if (nameValuePair[0].equals(KEY)) {
                // An unquoted key becomes null and is then reported below as missing.
                key = StringUtils.substringBetween(nameValuePair[1], "\"");
            }
        }
        if (userId == null) {
            throw new InvalidAuthorizationHeaderException("Missing authorization token '%s'.", USERID);
        }
        if (key == null) {
            throw new InvalidAuthorizationHeaderException("Missing authorization token '%s'.", KEY);
        }        
        return new PapercutAuthorizationHeader(userId, key);
    }

    private PapercutAuthorizationHeader(long userId, String key) {
        this.userId = userId;
        this.key = key;
    }

    long getUserId() {
        return userId;
    }

    String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add(USERID, userId)
                .add(KEY, "[PROTECTED]")
                .toString();
    }
}
