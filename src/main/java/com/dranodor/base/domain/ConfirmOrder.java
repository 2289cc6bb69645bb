package com.dranodor.base.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Body of order/quote and order: the goods bought from one shop, with the chosen coupons and
 * delivery address. Serializable: it travels as the "confirmList" extra.
 */
public class ConfirmOrder implements Serializable {

    private String shopId;
    private List<ConfirmProduct> products;
    private String userCouponCodeId;//优惠券id, 两个时用";"隔开
    private String addressId;//收货地址id

    public ConfirmOrder(String shopId, List<ConfirmProduct> products) {
        this.shopId = shopId;
        this.products = products;
    }

    public void setUserCouponCodeId(String userCouponCodeId) {
        this.userCouponCodeId = userCouponCodeId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * One product of the order; shoppingCartId is set when it comes from the cart, limitDiscountId
     * when it is bought at a running limit discount.
     */
    public static class ConfirmProduct implements Serializable {

        private int quantity;
        private String productId;
        private String shoppingCartId;
        private String limitDiscountId;

        public ConfirmProduct(int quantity, String productId) {
            this.quantity = quantity;
            this.productId = productId;
        }

        public void setShoppingCartId(String shoppingCartId) {
            this.shoppingCartId = shoppingCartId;
        }

        public void setLimitDiscountId(String limitDiscountId) {
            this.limitDiscountId = limitDiscountId;
        }
    }
}
