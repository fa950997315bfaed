/*
 * Maps a requested image file name to a file on disk, trying the custom images folder before the
 * stock one. Both folders become absolute paths once, at construction; a name is accepted only if
 * it stays inside its folder, names an existing file and fits the size limit, and otherwise the
 * result is null.
 */
package com.brarorex.barista.web.products;

import com.brarorex.barista.configuration.settings.ApplicationSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class ProductImageResolver {

    private static final Logger log = LoggerFactory.getLogger(ProductImageResolver.class);

    private final String stockImagesFolder;
    private final String customImagesFolder;
    private final long imageSizeLimit;

    /**
     * A folder that cannot be read as a file is kept as null, and every lookup in it then fails
     * and yields null.
     */
    public ProductImageResolver(ApplicationSettings applicationSettings) {
        this.imageSizeLimit = applicationSettings.getProductImageSizeLimit();
        this.stockImagesFolder = resolveImagesFolder(applicationSettings.getStockImagesConfigLocation());
        this.customImagesFolder = resolveImagesFolder(applicationSettings.getCustomImagesConfigLocation());
    }

    private String resolveImagesFolder(Resource location) {
        try {
            return location.getFile().getAbsolutePath();
        } catch (IOException e) {
            log.warn("Unable to access images folder: {}", e);
            return null;
        }
    }

    File resolve(String imageFileName) {
        // A custom image thus replaces a stock one of the same name.
        Path imagePath = resolvePath(customImagesFolder, imageFileName);
        if (imagePath == null) {
            imagePath = resolvePath(stockImagesFolder, imageFileName);
        }
        if (imagePath == null) {
            return null;
        }
        return imagePath.toFile();
    }

    private Path resolvePath(String folder, String fileName) {
        try {
            Path path = Paths.get(folder, fileName);
            // Reject names that escape the images folder
            if (!path.normalize().startsWith(Paths.get(folder).normalize())) {
                // For example, with folder /img the name "../etc/a.png" normalizes to /etc/a.png,
                // outside /img, so null is returned.
                return null;
            }
            return resolvesToFileWithinSizeLimit(path) ? path : null;
        } catch (Exception e) {
            log.warn("Cannot resolve valid path from the image file name '{}'.", e.getCause());
            return null;
        }
    }

    private boolean resolvesToFileWithinSizeLimit(Path path) {
        File file = new File(path.toUri());
        if (file.exists()) {
            // The limit is in kilobytes: a limit of 500 allows up to 512000 bytes, so a
            // 600000-byte file is refused.
            if (file.length() > imageSizeLimit * 1024L) {
                log.warn(
                        "Product image '{}' size ({}kb) exceedes allowed maximum of {}kb.",
                        file.getAbsolutePath(),
                        file.length() / 1024L,
                        imageSizeLimit);
                return false;
            }
            return true;
        }
        return false;
    }
}
