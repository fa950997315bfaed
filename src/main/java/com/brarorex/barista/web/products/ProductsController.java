/*
 * Lists a room's products as a JSON hypermedia collection. The caller's role picks which imported
 * products are read; their ids then load the stored product entities, each imported product is
 * paired with its entity's cost estimation script, and a per-request assembler adds self and image
 * links.
 */
package com.brarorex.barista.web.products;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Stream.iterate;

import com.brarorex.barista.domain.BaristaEntity;
import com.brarorex.barista.domain.product.ImportedProductRepository;
import com.brarorex.barista.domain.product.Product;
import com.brarorex.barista.domain.product.ProductRepository;
import com.brarorex.barista.security.BaristaPrincipal;
import com.brarorex.barista.security.BaristaRoles;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/rooms/{roomId}/products", produces = MediaType.APPLICATION_JSON_VALUE)
public class ProductsController {

    private final ImportedProductRepository importedProductRepository;
    private final ProductRepository productRepository;

    @Autowired
    public ProductsController(ImportedProductRepository importedProductRepository, ProductRepository productRepository) {
        this.importedProductRepository = importedProductRepository;
        this.productRepository = productRepository;
    }

    @GetMapping
    public ResponseEntity products(@AuthenticationPrincipal BaristaPrincipal me, @PathVariable Long roomId) {
        List<Product> products;

        // Operators get every imported product of the room; other callers only the published ones.
        if (me.isInRole(BaristaRoles.OPERATOR)) {
            products = importedProductRepository.find(roomId);
        } else {
            products = importedProductRepository.findPublished(roomId);
        }

        // A null list, unlike an empty one, answers 404; an empty list gives an empty collection.
        if (products == null) {
            return ResponseEntity.notFound().build();
        }

        return ResponseEntity.ok(
                new Resources<>(new ProductResourceAssembler(roomId, me).toResources(assembleProductsWithCostScripts(products))));
    }

    private List<ProductWithCostScript> assembleProductsWithCostScripts(List<Product> importedProducts) {
        List<Long> ids = importedProducts.stream().map(Product::getId).collect(Collectors.toList());

        // Keying the entities by id lets each imported product find its entity regardless of the
        // order findAllById returns them in.
        Map<Long, com.brarorex.barista.domain.product.entities.Product> products = productRepository.findAllById(ids)
                .stream()
                .collect(toMap(BaristaEntity::getId, it -> it));

        // Walking indexes 0 to size-1 keeps the imported order: ids [7, 3] give the pair for 7
        // first, then 3, each with the script of the entity of the same id; every imported id
        // needs an entity in the map.
        return iterate(0, i -> i + 1).limit(ids.size())
                .map(i -> new ProductWithCostScript(importedProducts.get(i), products.get(importedProducts.get(i).getId()).getCostEstimationScript())
                ).collect(toList());
    }
}
