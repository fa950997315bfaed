/*
 * Serves the servlet error path as a JSON endpoint. It reads the error attributes Spring Boot
 * recorded for the failed request. In production a 404 is redirected to the /404 page; otherwise
 * the attributes are returned wrapped in ErrorResponse, with the message rewritten for upload
 * failures. Environment decides the profile branch, and ErrorAttributes supplies both the
 * attribute map and the thrown exception.
 */
package com.brarorex.barista.web;

import com.brarorex.barista.configuration.SupportedProfiles;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;

@RestController
class CustomErrorController implements ErrorController {

  private static final Logger log = LoggerFactory.getLogger(CustomErrorController.class);
  private static final String PATH = "/error";

  private final Environment environment;
  private final ErrorAttributes errorAttributes;

  @Autowired
  public CustomErrorController(Environment environment,
                               ErrorAttributes errorAttributes) {
    this.environment = environment;
    this.errorAttributes = errorAttributes;
  }

  @Override
  public String getErrorPath() {
    return PATH;
  }

  @RequestMapping(PATH)
  @SuppressWarnings({"unchecked"})
  public ResponseEntity error(WebRequest request) {
    // Passing false leaves the stack trace out of the attributes. The map is changed in place
    // below before it becomes the response body.
    Map<String, Object> error = errorAttributes.getErrorAttributes(request, false);
    log.trace("Request: {}, request attributes: {}, error attributes: {}.", request, request, error);
    // The status attribute is parsed back from its string form. HttpStatus.valueOf throws
    // IllegalArgumentException for a code it has no constant for.
    HttpStatus status = HttpStatus.valueOf(Integer.valueOf(error.get("status").toString()));

    // Both conditions must hold for the redirect. Any other profile, or a production error with a
    // status other than 404, falls through to the JSON body.
    if (environment.acceptsProfiles(Profiles.of(SupportedProfiles.PROD)) && status == HttpStatus.NOT_FOUND) {
      // In production, unknown paths are redirected to the 404 page.
      return ResponseEntity.status(HttpStatus.SEE_OTHER)
          .header(HttpHeaders.LOCATION, "/404")
          .build();
    } else {
      Throwable throwable = errorAttributes.getError(request);

      // MaxUploadSizeExceededException is a subclass of MultipartException, so this check must
      // come first, or oversize uploads would get the generic message below.
      if (throwable instanceof MaxUploadSizeExceededException) {
        status = HttpStatus.PAYLOAD_TOO_LARGE;
        // The status, error and message entries are overwritten so the body agrees with the 413
        // response status.
        error.put("status", status.value());
        error.put("message", "The file you have chosen is larger than the maximum size.");
        error.put("error", status.getReasonPhrase());
      } else if (throwable instanceof MultipartException) {
        // Here the recorded status is kept and only the message is replaced; the exception is
        // logged along with its stack trace.
        error.put("message", "The file could not be uploaded. Please contact your administrator for assistance.");

        log.error("{}", throwable.getMessage(), throwable);
      }

      return ResponseEntity.status(status).body(new ErrorResponse(error));
    }
  }
}
