package standin;

import static standin.Products.money;
import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * The stand-in server's checkout: the cart (lines in "carts" {userId, productId, quantity, limitDiscountId}, which
 * Products adds), shipping addresses, the coupons an order may use ("couponCodes": a shop's, type 1 with its shopId,
 * or the platform's service-fee coupons, type 4099; "userCouponCodes": those a user claimed {userId, couponCodeId,
 * status 0 unused / 1 used, endTime}), the quote and the creation of orders (one per shop, status 1 unpaid, the
 * stock held), and paying them from the balance with the pay password (status 20 paid). An order holds its lines
 * {productId, productName, images, price, quantity, limitDiscountId}, the ship-to fields of its address and its
 * amounts: totalPrice (goods) - shopDiscount = subtotal; + shippingFee + userServiceFee (after the service coupon)
 * = total; - depositOffset (the buyer's held bid deposits of its lots) = dueAmount.
 */
class Orders {
    static final int REFUSED = 1700;
    /** Order statuses: unpaid, paid, closed. */
    static final int UNPAID = 1, PAID = 20, CLOSED = 200;
    /** Auction lots (Auctions): won, then paid; a held deposit is used up by paying for the lot. */
    static final int LOT_WON = 20, LOT_PAID = 30, DEPOSIT_HELD = 1, DEPOSIT_USED = 3;
    /** The buyer's service fee on auction lots: the 5% commission the lot page shows. */
    static final BigDecimal SERVICE_RATE = new BigDecimal("0.05");
    /** What paying a payment does, by its type; other areas put theirs here. It may refuse before it changes anything. */
    static final Map<String, BiConsumer<Store, JsonObject>> PAID_BY_TYPE = new HashMap<>();

    static {
        PAID_BY_TYPE.put("order", Orders::paidOrders);
    }

    static void register(StandInServer server) {
        Store store = server.store;
        // The user's cart lines, newest first, grouped by shop; each line with its product as the product page has it.
        server.route("GET", "shoppingCart", call -> {
            JsonObject user = call.user();
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            List<JsonObject> lines = store.where("carts", "userId", id(user));
            Collections.reverse(lines);
            for (JsonObject line : lines) {
                JsonObject product = store.find("products", text(line, "productId"));
                if (product != null) {
                    JsonObject shop = shops.computeIfAbsent(text(product, "shopId"), shopId -> {
                        JsonObject copy = store.get("shops", shopId).deepCopy();
                        copy.add("shoppingCartList", new JsonArray());
                        return copy;
                    });
                    JsonObject cart = new JsonObject();
                    cart.add("id", line.get("id"));
                    cart.add("quantity", line.get("quantity"));
                    cart.add("product", store.product(product, user));
                    shop.getAsJsonArray("shoppingCartList").add(cart);
                }
            }
            return call.page(new ArrayList<>(shops.values()));
        });
        server.route("PUT", "shoppingCart/{id}", call -> {
            JsonObject line = own(store, "carts", call.path.get(0), call.user());
            int quantity = call.json().get("quantity").getAsInt();
            JsonObject product = store.get("products", text(line, "productId"));
            if (quantity < 1 || quantity > stock(product, running(product, text(line, "limitDiscountId")))) {
                throw StandInServer.fail(REFUSED, "商品库存不足，请联系商家");
            }
            line.addProperty("quantity", quantity);
            return null;
        });
        server.route("DELETE", "shoppingCart/{id}", call -> {
            store.all("carts").remove(own(store, "carts", call.path.get(0), call.user()));
            return null;
        });

        // Addresses: the default (main 1) first; a user's first address, or one saved as default, becomes the default.
        server.route("GET", "address", call -> {
            List<JsonObject> list = store.where("addresses", "userId", id(call.user()));
            list.sort((a, b) -> (int) (num(b, "main") - num(a, "main")));
            return list;
        });
        server.route("GET", "address/default", call -> {
            List<JsonObject> main = store.where("addresses", "userId", id(call.user()));
            main.removeIf(a -> num(a, "main") != 1);
            return main.isEmpty() ? null : main.get(0);
        });
        server.route("POST", "address", call -> {
            JsonObject user = call.user();
            JsonObject address = new JsonObject();
            address.add("userId", user.get("id"));
            save(store, address, call.json(), store.where("addresses", "userId", id(user)).isEmpty());
            return store.insert("addresses", address);
        });
        server.route("PUT", "address/{id}", call -> {
            save(store, own(store, "addresses", call.path.get(0), call.user()), call.json(), false);
            return null;
        });
        server.route("DELETE", "address/{id}", call -> {
            store.all("addresses").remove(own(store, "addresses", call.path.get(0), call.user()));
            return null;
        });

        // The user's claimed coupons, unused and unexpired (those of one shop when shopId is given): each as its
        // coupon with the claim's id, which an order names in userCouponCodeId.
        server.route("GET", "userCouponCode", call -> {
            String shopId = call.q("shopId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject claim : store.where("userCouponCodes", "userId", id(call.user()))) {
                JsonObject coupon = store.find("couponCodes", text(claim, "couponCodeId"));
                if (usable(claim) && coupon != null && (shopId == null || shopId.equals(text(coupon, "shopId")))) {
                    rows.add(coupon(store, claim));
                }
            }
            return call.page(rows);
        });

        // The orders the request would make, priced (without coupons: the app applies them on the quote).
        server.route("POST", "order/quote", call -> {
            JsonObject user = call.user();
            Map<String, Integer> taken = new HashMap<>();
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement confirm : call.body.getAsJsonArray()) {
                orders.add(view(store, order(store, user, confirm.getAsJsonObject(), taken, null)));
            }
            return orders;
        });
        // All the orders or none: each checked and priced first, then the stock held, the coupons used, the cart
        // lines they came from dropped.
        server.route("POST", "order", call -> {
            JsonObject user = call.user();
            Map<String, Integer> taken = new HashMap<>();
            Set<String> claims = new HashSet<>();
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement element : call.body.getAsJsonArray()) {
                JsonObject confirm = element.getAsJsonObject();
                JsonObject order = order(store, user, confirm, taken, claims);
                JsonObject address = store.find("addresses", text(confirm, "addressId"));
                if (address == null || !id(user).equals(text(address, "userId"))) {
                    throw StandInServer.fail(REFUSED, "请选择收货地址");
                }
                for (String[] field : new String[][]{{"shipToName", "name"}, {"shipToPhone", "phone"},
                        {"shipToRegion", "region"}, {"shipToAddress", "address"}, {"shipToZipcode", "zipcode"}}) {
                    order.add(field[0], address.get(field[1]));
                }
                orders.add(order);
            }
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            List<JsonObject> created = new ArrayList<>();
            for (int i = 0; i < orders.size(); i++) {
                JsonObject order = orders.get(i);
                for (JsonElement element : order.getAsJsonArray("orderLines")) {
                    JsonObject line = element.getAsJsonObject();
                    JsonObject product = store.get("products", text(line, "productId"));
                    add(product, "saledQuantity", num(line, "quantity"));
                    if (text(line, "limitDiscountId") != null) {
                        add(product, "limitDiscountSaledQuantity", num(line, "quantity"));
                    }
                }
                for (JsonElement item : call.body.getAsJsonArray().get(i).getAsJsonObject().getAsJsonArray("products")) {
                    JsonObject cart = store.find("carts", text(item.getAsJsonObject(), "shoppingCartId"));
                    if (cart != null && id(user).equals(text(cart, "userId"))) {
                        store.all("carts").remove(cart);
                    }
                }
                for (String field : new String[]{"couponCode", "serviceCouponCode"}) {
                    if (order.has(field)) {
                        JsonObject claim = store.get("userCouponCodes", text(order.getAsJsonObject(field), "id"));
                        claim.addProperty("status", 1);
                        add(store.get("couponCodes", text(claim, "couponCodeId")), "usedNum", 1);
                    }
                }
                order.addProperty("orderNum", now + String.format("%04d", store.all("orders").size() + 1));
                created.add(view(store, store.insert("orders", order)));
            }
            return created;
        });

        // A payment for the user's unpaid orders: their due amounts summed.
        server.route("POST", "payment/prepare", call -> {
            JsonObject user = call.user();
            List<String> ids = new ArrayList<>();
            BigDecimal amount = BigDecimal.ZERO;
            for (JsonElement orderId : call.json().getAsJsonArray("orderIdList")) {
                JsonObject order = own(store, "orders", orderId.getAsString(), user);
                if (num(order, "status") != UNPAID) {
                    throw StandInServer.fail(REFUSED, "订单已付款或已关闭");
                }
                ids.add(id(order));
                amount = amount.add(money(order, "dueAmount"));
            }
            if (ids.isEmpty()) {
                throw StandInServer.fail(REFUSED, "请选择要付款的订单");
            }
            JsonObject payment = new JsonObject();
            payment.add("userId", user.get("id"));
            payment.addProperty("type", "order");
            payment.addProperty("referenceIds", String.join(",", ids));
            payment.addProperty("amount", amount);
            payment.addProperty("status", 0);
            return store.insert("payments", payment);
        });
        // Pays an unpaid payment from the balance: the pay password (lower-case MD5) must match and the balance cover
        // it; the money leaves the balance as a transaction, and the payment's type does the rest.
        server.route("POST", "payment/{id}/payBalance", call -> {
            JsonObject user = call.user();
            JsonObject payment = own(store, "payments", call.path.get(0), user);
            BiConsumer<Store, JsonObject> paid = PAID_BY_TYPE.get(text(payment, "type"));
            BigDecimal amount = money(payment, "amount"), balance = money(user, "balance");
            if (num(payment, "status") != 0 || paid == null) {
                throw StandInServer.fail(REFUSED, "该交易不能用余额支付");
            } else if (text(user, "payPassword") == null) {
                throw StandInServer.fail(REFUSED, "请先设置支付密码");
            } else if (!text(user, "payPassword").equals(text(call.json(), "password"))) {
                throw StandInServer.fail(REFUSED, "支付密码错误");
            } else if (amount.compareTo(balance) > 0) {
                throw StandInServer.fail(REFUSED, "账户余额不足，请充值");
            }
            paid.accept(store, payment);
            user.addProperty("balance", balance.subtract(amount));
            payment.addProperty("status", 1);
            payment.addProperty("channelType", "BALANCE");
            JsonObject transaction = new JsonObject();
            transaction.add("userId", user.get("id"));
            transaction.addProperty("title", "余额付款");
            transaction.addProperty("inOrOut", 0);
            transaction.addProperty("amount", amount);
            transaction.addProperty("status", 5);
            store.insert("transactions", transaction);
            return payment;
        });
    }

    /**
     * One shop's order priced from the store. taken counts the units the request's earlier orders take; claims, the
     * coupons they use (null: a quote, which takes no coupons).
     */
    private static JsonObject order(Store store, JsonObject user, JsonObject confirm, Map<String, Integer> taken,
                                    Set<String> claims) {
        JsonObject shop = store.get("shops", text(confirm, "shopId"));
        if (id(user).equals(text(shop, "userId"))) {
            throw StandInServer.fail(REFUSED, "不能购买自己店铺的商品");
        }
        JsonArray lines = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO, lots = BigDecimal.ZERO, deposits = BigDecimal.ZERO;
        int quantity = 0;
        for (JsonElement element : confirm.getAsJsonArray("products")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = store.get("products", text(item, "productId"));
            int n = item.get("quantity").getAsInt();
            String discount = running(product, text(item, "limitDiscountId"));
            BigDecimal price;
            if (!id(shop).equals(text(product, "shopId"))) {
                throw StandInServer.fail(REFUSED, "商品不属于该店铺");
            } else if (num(product, "productType") == 1) {
                store.product(product, user); // settles a lot whose session has ended
                if (num(product, "status") != LOT_WON || n != 1 || !id(user).equals(text(topBid(store, product), "userId"))
                        || ordered(store, product)) {
                    throw StandInServer.fail(REFUSED, "该拍品不能下单");
                }
                price = money(topBid(store, product), "bidPrice");
                lots = lots.add(price);
                for (JsonObject deposit : deposits(store, product, user)) {
                    deposits = deposits.add(money(deposit, "amount"));
                }
            } else {
                if (num(product, "status") != 1) {
                    throw StandInServer.fail(REFUSED, "商品已下线");
                } else if (n < 1 || taken.merge(id(product), n, Integer::sum) > stock(product, discount)) {
                    throw StandInServer.fail(REFUSED, "商品库存不足，请联系商家");
                }
                price = money(product, discount == null ? "price" : "limitDiscountPrice");
            }
            JsonObject line = new JsonObject();
            line.add("productId", product.get("id"));
            line.add("productName", product.get("name"));
            line.add("images", product.get("images"));
            line.addProperty("price", price);
            line.addProperty("quantity", n);
            line.addProperty("limitDiscountId", discount);
            lines.add(line);
            goods = goods.add(price.multiply(BigDecimal.valueOf(n)));
            quantity += n;
        }
        if (quantity == 0) {
            throw StandInServer.fail(REFUSED, "请选择要购买的商品");
        }
        BigDecimal free = money(shop, "freePostage");
        BigDecimal shipping = free.signum() > 0 && goods.compareTo(free) >= 0 ? BigDecimal.ZERO : money(shop, "postage");
        BigDecimal fee = lots.multiply(SERVICE_RATE).setScale(2, RoundingMode.HALF_UP);
        JsonObject order = new JsonObject();
        order.add("userId", user.get("id"));
        order.add("shopId", shop.get("id"));
        order.addProperty("status", UNPAID);
        order.add("orderLines", lines);
        order.addProperty("totalQuantity", quantity);
        order.addProperty("totalPrice", goods);
        order.addProperty("shippingFee", shipping);
        BigDecimal shopDiscount = BigDecimal.ZERO;
        String ids = text(confirm, "userCouponCodeId");
        if (claims != null && ids != null) {
            for (String claimId : ids.split(";")) {
                JsonObject claim = store.find("userCouponCodes", claimId);
                JsonObject coupon = claim == null ? null : store.find("couponCodes", text(claim, "couponCodeId"));
                boolean service = coupon != null && num(coupon, "type") == 4099;
                String field = service ? "serviceCouponCode" : "couponCode";
                if (coupon == null || !id(user).equals(text(claim, "userId")) || !usable(claim) || !claims.add(claimId)
                        || order.has(field) || (service ? fee.signum() == 0 : !id(shop).equals(text(coupon, "shopId")))
                        || (service ? fee : goods).compareTo(money(coupon, "minOrderAmount")) < 0) {
                    throw StandInServer.fail(REFUSED, "优惠券不可用");
                }
                order.add(field, coupon(store, claim));
                if (service) {
                    fee = fee.subtract(money(coupon, "amount")).max(BigDecimal.ZERO);
                } else {
                    shopDiscount = money(coupon, "amount").min(goods);
                }
            }
        }
        BigDecimal subtotal = goods.subtract(shopDiscount);
        BigDecimal total = subtotal.add(shipping).add(fee);
        BigDecimal offset = deposits.min(total);
        order.addProperty("shopDiscount", shopDiscount);
        order.addProperty("subtotal", subtotal);
        order.addProperty("userServiceFee", fee);
        order.addProperty("shopServiceFee", BigDecimal.ZERO);
        order.addProperty("total", total);
        order.addProperty("depositOffset", offset);
        order.addProperty("dueAmount", total.subtract(offset));
        order.addProperty("shopIncome", subtotal.add(shipping));
        return order;
    }

    /** Paying orders: each must still be unpaid; then paid, their lots paid and the lots' deposits used up. */
    private static void paidOrders(Store store, JsonObject payment) {
        List<JsonObject> orders = new ArrayList<>();
        for (String orderId : text(payment, "referenceIds").split(",")) {
            JsonObject order = store.get("orders", orderId);
            if (num(order, "status") != UNPAID) {
                throw StandInServer.fail(REFUSED, "订单已付款或已关闭");
            }
            orders.add(order);
        }
        for (JsonObject order : orders) {
            order.addProperty("status", PAID);
            order.add("paymentId", payment.get("id"));
            order.addProperty("paidAt", System.currentTimeMillis());
            JsonObject user = store.get("users", text(order, "userId"));
            for (JsonElement line : order.getAsJsonArray("orderLines")) {
                JsonObject product = store.get("products", text(line.getAsJsonObject(), "productId"));
                if (num(product, "productType") == 1) {
                    product.addProperty("status", LOT_PAID);
                    deposits(store, product, user).forEach(d -> d.addProperty("status", DEPOSIT_USED));
                }
            }
        }
    }

    /** An order as the app reads it: with its shop. */
    static JsonObject view(Store store, JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.add("shop", store.find("shops", text(order, "shopId")));
        return copy;
    }

    /** A claimed coupon as the app reads it: the coupon, with the claim's id and end, and its shop. */
    private static JsonObject coupon(Store store, JsonObject claim) {
        JsonObject coupon = store.get("couponCodes", text(claim, "couponCodeId")).deepCopy();
        coupon.add("id", claim.get("id"));
        coupon.add("endTime", claim.get("endTime"));
        coupon.add("shop", text(coupon, "shopId") == null ? null : store.find("shops", text(coupon, "shopId")));
        return coupon;
    }

    private static boolean usable(JsonObject claim) {
        return num(claim, "status") == 0 && (num(claim, "endTime") == 0 || num(claim, "endTime") > System.currentTimeMillis());
    }

    /** The discount id if it names the product's discount and that runs now, else null. */
    private static String running(JsonObject product, String discount) {
        long now = System.currentTimeMillis();
        return discount != null && discount.equals(text(product, "limitDiscountId"))
                && num(product, "limitDiscountBeginTime") <= now && now <= num(product, "limitDiscountEndTime") ? discount : null;
    }

    /** Units one user may still buy: the stock, or under a running discount its stock and per-user limit. */
    private static int stock(JsonObject product, String discount) {
        if (discount == null) {
            return (int) (num(product, "totalQuantity") - num(product, "saledQuantity"));
        }
        int left = (int) (num(product, "limitDiscountTotalQuantity") - num(product, "limitDiscountSaledQuantity"));
        int limit = (int) num(product, "limitDiscountLimitQuantity");
        return limit > 0 ? Math.min(left, limit) : left;
    }

    private static JsonObject topBid(Store store, JsonObject lot) {
        JsonObject top = null;
        for (JsonObject bid : store.where("bids", "productId", id(lot))) {
            if (top == null || money(bid, "bidPrice").compareTo(money(top, "bidPrice")) > 0) {
                top = bid;
            }
        }
        return top;
    }

    /** Whether a lot is already in an order that is not closed. */
    private static boolean ordered(Store store, JsonObject lot) {
        for (JsonObject order : store.all("orders")) {
            for (JsonElement line : order.getAsJsonArray("orderLines")) {
                if (num(order, "status") != CLOSED && id(lot).equals(text(line.getAsJsonObject(), "productId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> deposits(Store store, JsonObject lot, JsonObject user) {
        List<JsonObject> held = store.where("deposits", "productId", id(lot));
        held.removeIf(d -> !id(user).equals(text(d, "userId")) || num(d, "status") != DEPOSIT_HELD);
        return held;
    }

    /** The user's own object of a collection; another's or an unknown id is answered 404. */
    private static JsonObject own(Store store, String collection, String id, JsonObject user) {
        JsonObject object = store.get(collection, id);
        if (!id(user).equals(text(object, "userId"))) {
            throw new StandInServer.Reply(404, null);
        }
        return object;
    }

    /** Stores an address's fields; a default one (or the user's first) makes the user's others not default. */
    private static void save(Store store, JsonObject address, JsonObject body, boolean first) {
        for (String field : new String[]{"name", "phone", "region", "address"}) {
            if (text(body, field) == null || text(body, field).trim().isEmpty()) {
                throw StandInServer.fail(REFUSED, "请填写完整的收货地址");
            }
            address.add(field, body.get(field));
        }
        address.add("zipcode", body.get("zipcode"));
        address.addProperty("main", first || num(body, "main") == 1 ? 1 : 0);
        if (num(address, "main") == 1) {
            for (JsonObject other : store.where("addresses", "userId", text(address, "userId"))) {
                other.addProperty("main", other == address ? 1 : 0);
            }
        }
    }

    private static void add(JsonObject object, String field, double amount) {
        object.addProperty(field, (int) (num(object, field) + amount));
    }

    private static String id(JsonObject object) {
        return text(object, "id");
    }
}
