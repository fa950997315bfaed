/*
 * Builds product resources for one room and one caller: each gets a self link under the products
 * path of that room and an image link under the product images path.
 */
package com.brarorex.barista.web.products;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

import com.brarorex.barista.domain.product.ProductKt;
import com.brarorex.barista.security.BaristaPrincipal;

import java.util.Optional;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport;

public class ProductResourceAssembler extends IdentifiableResourceAssemblerSupport<ProductWithCostScript, ProductResource> {

    private final Long roomId;
    private final BaristaPrincipal principal;

    /**
     * Room and principal are fixed per instance, so a new assembler is needed for each room or
     * caller.
     */
    ProductResourceAssembler(Long roomId, BaristaPrincipal principal) {
        super(ProductsController.class, ProductResource.class);
        this.roomId = roomId;
        this.principal = principal;
    }

    @Override
    protected ProductResource instantiateResource(ProductWithCostScript entity) {
        return new ProductResource(entity, principal);
    }

    @Override
    public ProductResource toResource(ProductWithCostScript entity) {
        // The room id fills {roomId}; the product id is appended to form the self link.
        ProductResource resource = createResource(entity, roomId);
        linkImage(entity).ifPresent(resource::add);
        return resource;
    }

    private Optional<Link> linkImage(ProductWithCostScript entity) {
        String image = entity.getProduct().getImage();
        // A product without an image still gets a link, pointing at the default image name.
        if (image == null) {
            image = ProductKt.DEFAULT_IMAGE_NAME;
        }
        // slash() encodes the name itself; encoding it here as well gave "%2520" for a space, which
        // the firewall refuses.
        Link link = linkTo(ProductsImagesController.class).slash(image).withRel(ProductLinks.IMAGE);
        return Optional.ofNullable(link);
    }
}
