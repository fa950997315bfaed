/*
 * Serves product image files: the name from the path is decoded, resolved to a file by the image
 * resolver, and sent back with a content type matching its extension, or answered with 404 when no
 * file qualifies.
 */
package com.brarorex.barista.web.products;

import static org.springframework.http.MediaType.IMAGE_GIF_VALUE;
import static org.springframework.http.MediaType.IMAGE_JPEG_VALUE;
import static org.springframework.http.MediaType.IMAGE_PNG_VALUE;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(path = "/products-images")
public class ProductsImagesController {

    private static final Logger log = LoggerFactory.getLogger(ProductsImagesController.class);

    private final ProductImageResolver productImageResolver;

    @Autowired
    public ProductsImagesController(ProductImageResolver productImageResolver) {
        this.productImageResolver = productImageResolver;
    }

    /**
     * The ".+" pattern makes the variable take the whole last segment, dot and extension included,
     * instead of Spring cutting it at the dot.
     */
    @GetMapping(path = "/{imageFileName:.+}", produces = {IMAGE_GIF_VALUE, IMAGE_JPEG_VALUE, IMAGE_PNG_VALUE, "image/svg+xml"})
    public ResponseEntity image(@PathVariable("imageFileName") String encodedFileName) {
        // The path comes decoded already; a name still holding escapes, e.g. "a%20b.png", is
        // decoded once more to "a b.png".
        String fileName = ImageFileNameDecoder.decode(encodedFileName);
        File file = productImageResolver.resolve(fileName);
        // Null covers every refusal of the resolver, such as a name outside the folders, a missing
        // file or one over the size limit, and all give the same 404.
        if (file == null) {
            return ResponseEntity.notFound().build();
        }
        // The file is streamed as the response body from this resource.
        FileSystemResource resource = new FileSystemResource(file);
        log.info("FILE: {}", file.getAbsolutePath());
        // The type follows the file's extension; otherwise the first of the produced types would
        // be sent for any image.
        return ResponseEntity.ok().contentType(MediaTypeFactory.getMediaType(resource).orElse(MediaType.APPLICATION_OCTET_STREAM)).body(resource);
    }
}
