/*
 * Records whether onboarding has been completed by the presence of a marker file, onboarding.txt,
 * in the configured onboarding directory. GET reports whether the file exists and POST creates it;
 * both are limited to the OPERATOR role.
 */
package com.brarorex.barista.web.onboarding;

import com.google.common.io.Files;
import com.brarorex.barista.configuration.settings.ApplicationSettings;

import java.io.File;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RestController
@RequestMapping(path = "/api/onboarding", produces = APPLICATION_JSON_VALUE)
public class OnboardingController {

    /**
     * The path is fixed when the controller is constructed, so a later change to the configured
     * location is not seen by this instance.
     */
    private final File file;

    @Autowired
    public OnboardingController(final ApplicationSettings applicationSettings) {
        this.file = new File(applicationSettings.getOnboardingLocation(), "onboarding.txt");
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping
    public ResponseEntity checkCompleted() {
        return ResponseEntity.ok(file.exists());
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping
    public ResponseEntity complete() {
        try {
            // Writing only when the file is missing makes repeated POSTs harmless: a second call
            // finds the file and returns 200 without touching it.
            if (!file.exists()) {
                // Missing parent directories are created first, because otherwise the write would
                // fail with an IOException and the request would get a 500.
                Files.createParentDirs(file);
                Files.write("onboarding complete".getBytes(), file);
            }
        } catch (IOException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        return ResponseEntity.status(HttpStatus.OK).build();
    }
}
