/*
 * In-memory user directory for the development profile: seven fixed users, three of them admins,
 * followed by fifty generated regular users. It answers lookups by id, by username and by
 * free-text search. Each lookup walks the list in order, so fixed users win over generated ones
 * that share a name fragment. The constructor fills the list once, and the lookup methods never
 * change it.
 */
package com.brarorex.barista.security;

import com.brarorex.barista.configuration.SupportedProfiles;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.github.javafaker.Faker;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Repository
@Profile(SupportedProfiles.DEV)
public class DevUserDirectory {

    /**
     * Hand-picked ids stay clear of the generated range 2001 to 2050; the id -1 admin has no full
     * name and no email.
     */
    private final List<DevUser> users = Lists.newArrayList(
            DevUser.admin(-1L, "admin", null, null),
            DevUser.admin(1001L, "operator", "Operator", "demo.user+1@example.com"),
            DevUser.admin(1002L, "sheldon", "Sheldon Cooper", "demo.user+2@example.com"),
            DevUser.user(1003L, "student", "Student", "demo.user+3@example.com"),
            DevUser.user(1004L, "howard", "Howard Wollowitz", "demo.user+4@example.com"),
            DevUser.user(1005L, "leonard", "Leonard Hofstadter", "demo.user+5@example.com"),
            DevUser.user(1006L, "helen", "Helen", "demo.user+6@example.com")
    );

    public DevUserDirectory() {
        Faker faker = new Faker(new Locale("en", "AU"));
        // rangeClosed includes both ends, giving exactly 50 users; the Australian English locale
        // shapes the generated names and addresses.
        List<DevUser> random = LongStream.rangeClosed(2001L, 2050L).boxed()
                .map(i -> {
                    String firstName = faker.name().firstName();
                    String lastName = faker.name().lastName();
                    // Usernames are lower-cased first names, so two generated users can share one,
                    // and find(String) then returns the earlier one.
                    String username = firstName.toLowerCase();
                    String email = faker.internet().emailAddress(username);
                    return DevUser.user(i, username, firstName + " " + lastName, email);
                })
                .collect(Collectors.toList());
        users.addAll(random);
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class DevUser {
        private final long id;
        private final boolean isAdmin;
        private final String username;
        private final String fullName;
        private final List<String> emails;

        private static DevUser user(long id, String username, String fullName, String email) {
            return new DevUser(id, false, username, fullName, email);
        }

        private static DevUser admin(long id, String username, String fullName, String email) {
            return new DevUser(id, true, username, fullName, email);
        }

        private DevUser(long id, boolean isAdmin, String username, String fullName, String email) {
            this.id = id;
            this.isAdmin = isAdmin;
            this.username = username;
            this.fullName = fullName;
            // A null email becomes an empty list, so the search can stream emails without a null
            // check.
            this.emails = (email == null) ? Collections.emptyList() :  Collections.singletonList(email);
        }

        public long getId() {
            return id;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public String getUsername() {
            return username;
        }

        public String getFullName() {
            return fullName;
        }

        public List<String> getEmails() {
            return emails;
        }

        /**
         * A case-insensitive substring test, not equality: "leo" matches "leonard".
         */
        private boolean usernameMatches(String value) {
            return username.toLowerCase().contains(value.toLowerCase());
        }

        /**
         * Also checks the full name and emails; fullName is null-checked because the id -1 admin
         * has none, while a null value argument would throw.
         */
        private boolean matches(String value) {
            return username.toLowerCase().contains(value.toLowerCase())
                    || (fullName != null && fullName.toLowerCase().contains(value.toLowerCase()))
                    || emails.stream().anyMatch(e -> e.toLowerCase().contains(value.toLowerCase()));
        }
    }

    public Optional<DevUser> find(long id) {
        return users.stream().filter(u -> u.id == id).findFirst();
    }

    public Optional<DevUser> find(String username) {
        // Null or empty input returns empty without scanning the list.
        return (username == null || username.isEmpty()) ? Optional.empty()
                : users.stream().filter(u -> u.usernameMatches(username)).findFirst();
    }

    public List<DevUser> find(String searchTerm, long limit) {
        // A negative limit makes Stream.limit throw IllegalArgumentException, and a null
        // searchTerm throws as soon as the first user is tested.
        return users.stream().filter(u -> u.matches(searchTerm)).limit(limit).collect(Collectors.toList());
    }
}
