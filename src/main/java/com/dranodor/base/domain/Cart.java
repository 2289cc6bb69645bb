/*
 * Data holder for one shopping-cart line, linking a Product with a quantity plus a selection flag
 * the client toggles.
 */
package com.dranodor.base.domain;

/**
 * A shopping-cart line, kept in Shop.shoppingCartList.
 */
public class Cart extends BaseObj {

    private String id;
    private Product product;
    private int quantity;
    /**
     * Defaults to false on a new object, so every line starts unselected until the client sets it.
     */
    private boolean selectInCart;//购物车中是否选中, 客户端状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelectInCart() {
        return selectInCart;
    }

    public void setSelectInCart(boolean selectInCart) {
        this.selectInCart = selectInCart;
    }
}
