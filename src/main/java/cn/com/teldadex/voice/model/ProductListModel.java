/*
 * Exposes one read-only String, productId, which stays null until assigned.
 */
package cn.com.teldadex.voice.model;

/**
 * A product of a resource, as the server sends it.
 */
public class ProductListModel {
    private String productId;

    public ProductListModel() {
    }

    public String getProductId() {
        return productId;
    }
}
