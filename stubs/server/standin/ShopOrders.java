package standin;

import static standin.Products.money;
import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's orders on the seller's side (the shop of the logged-in user; another shop's order is 404):
 * the shop's order lists, the postage of an unpaid order, shipping a paid one, answering a refund request,
 * confirming the receipt of returned goods and complaining to the platform. Statuses and collections as in
 * {@link AfterSales}. A refund pays the buyer the amount asked; the shop bears it less the platform's share: out of
 * the order's income while that is still held (the rest of the income then goes to the seller), else out of the
 * seller's balance.
 */
class ShopOrders {
    static void register(StandInServer server) {
        Store store = server.store;
        // As the buyer's list, with the page's buyers.
        server.route("GET", "shop/order", call -> {
            JsonObject shop = store.where("shops", "userId", text(call.user(), "id")).stream().findFirst()
                    .orElseThrow(() -> StandInServer.fail(Orders.REFUSED, "您还没有开店"));
            JsonObject page = AfterSales.list(store, call, store.where("orders", "shopId", text(shop, "id")));
            Map<String, JsonElement> users = new LinkedHashMap<>();
            for (JsonElement order : page.getAsJsonArray("objects")) {
                JsonObject user = order.getAsJsonObject().getAsJsonObject("user");
                users.put(text(user, "id"), user);
            }
            page.add("users", StandInServer.GSON.toJsonTree(users.values()));
            return page;
        });
        // A whole amount of yuan, not below 0; the order's totals follow it.
        server.route("PUT", "shop/order/{id}/changeShippingFee", call -> {
            JsonObject order = AfterSales.allowed(sold(store, call), "只能修改未付款订单的运费", AfterSales.UNPAID);
            JsonElement fee = call.json().get("shippingFee");
            if (fee == null || !fee.isJsonPrimitive() || fee.getAsBigDecimal().signum() < 0
                    || fee.getAsBigDecimal().stripTrailingZeros().scale() > 0) {
                throw StandInServer.fail(Orders.REFUSED, "您输入的价格有误，请重新输入！");
            }
            BigDecimal shipping = fee.getAsBigDecimal(), subtotal = money(order, "subtotal");
            BigDecimal total = subtotal.add(shipping).add(money(order, "userServiceFee"));
            BigDecimal offset = money(order, "depositOffset").min(total);
            order.addProperty("shippingFee", shipping);
            order.addProperty("total", total);
            order.addProperty("depositOffset", offset);
            order.addProperty("dueAmount", total.subtract(offset));
            order.addProperty("shopIncome", subtotal.add(shipping));
            return null;
        });
        server.route("POST", "shop/order/{id}/ship", call -> {
            JsonObject order = AfterSales.allowed(sold(store, call), "该订单不能发货", AfterSales.PAID);
            order.add("expressId", AfterSales.ship(store, order, call.json(), "卖家").get("expressId"));
            order.addProperty("status", AfterSales.SHIPPED);
            return null;
        });
        server.route("GET", "shop/order/{id}/afterSalesLogLatest",
                call -> AfterSales.history(store, call, sold(store, call)));
        // type 1 agrees: a return (101) waits for the goods, a refund only (102) is paid at once; 0 refuses, with a
        // reason.
        server.route("POST", "shop/order/{id}/afterSales", call -> {
            JsonObject order = AfterSales.allowed(sold(store, call), "该订单没有待审核的退款申请", AfterSales.ASKED);
            JsonObject body = call.json();
            JsonElement reason = body.get("reason");
            if (num(body, "type") == 1) {
                if (num(asked(store, order), "type") == 101) {
                    order.addProperty("status", AfterSales.AGREED);
                } else {
                    refund(store, order);
                }
            } else if (reason == null || reason.isJsonNull() || reason.getAsString().trim().isEmpty()) {
                throw StandInServer.fail(Orders.REFUSED, "请填写拒绝理由");
            } else {
                order.addProperty("status", AfterSales.DECLINED);
            }
            AfterSales.log(store, order, call.user(), reason);
            return null;
        });
        // The returned goods have arrived: with the seller's pay password, the buyer is refunded.
        server.route("POST", "shop/order/{id}/confirmReceipt", call -> {
            JsonObject user = call.user();
            JsonObject order = AfterSales.allowed(sold(store, call), "该订单没有退回的商品", AfterSales.RETURNING);
            if (text(user, "payPassword") == null) {
                throw StandInServer.fail(Orders.REFUSED, "请先设置支付密码");
            } else if (!text(user, "payPassword").equals(text(call.json(), "password"))) {
                throw StandInServer.fail(Orders.REFUSED, "支付密码错误");
            }
            refund(store, order);
            AfterSales.log(store, order, user, null);
            return null;
        });
        // The seller's complaint about a refund request it has not settled.
        server.route("POST", "shop/order/{id}/arbitration", call -> {
            JsonObject order = AfterSales.allowed(sold(store, call), "该订单不能申请仲裁",
                    AfterSales.ASKED, AfterSales.AGREED, AfterSales.RETURNING);
            return AfterSales.complain(store, call, order, AfterSales.DISPUTED);
        });
        server.route("GET", "shop/order/{id}/review", call -> store.where("reviews", "orderId", text(sold(store, call), "id")));
    }

    /** Pays the latest refund request of the order: the buyer gets its amount, the seller gives (or gets) the rest. */
    private static void refund(Store store, JsonObject order) {
        JsonObject asked = asked(store, order);
        BigDecimal amount = money(asked, "refundAmount");
        BigDecimal change = (order.has("receivedAt") ? BigDecimal.ZERO : money(order, "shopIncome"))
                .subtract(amount.subtract(money(asked, "platRefundAmount")));
        JsonObject seller = store.get("users", text(store.get("shops", text(order, "shopId")), "userId"));
        if (money(seller, "balance").add(change).signum() < 0) {
            throw StandInServer.fail(Orders.REFUSED, "账户余额不足，无法退款");
        }
        pay(store, seller, change, change.signum() > 0 ? "订单收入" : "订单退款");
        pay(store, store.get("users", text(order, "userId")), amount, "订单退款");
        order.addProperty("status", AfterSales.REFUNDED);
    }

    /** Adds the amount (taken if below 0) to the user's balance, as a transaction. */
    private static void pay(Store store, JsonObject user, BigDecimal amount, String title) {
        if (amount.signum() != 0) {
            user.addProperty("balance", money(user, "balance").add(amount));
            JsonObject transaction = new JsonObject();
            transaction.add("userId", user.get("id"));
            transaction.addProperty("title", title);
            transaction.addProperty("inOrOut", amount.signum() > 0 ? 1 : 0);
            transaction.addProperty("amount", amount.abs());
            transaction.addProperty("status", 5);
            store.insert("transactions", transaction);
        }
    }

    /** The buyer's latest request of the order (the latest log with a type). */
    private static JsonObject asked(Store store, JsonObject order) {
        JsonObject asked = null;
        for (JsonObject log : store.where("afterSalesLogs", "orderId", text(order, "id"))) {
            asked = log.has("type") ? log : asked;
        }
        return asked;
    }

    /** The order of the path, if it is of the user's shop (else 404). */
    private static JsonObject sold(Store store, StandInServer.Call call) {
        JsonObject order = store.get("orders", call.path.get(0));
        if (!text(call.user(), "id").equals(text(store.find("shops", text(order, "shopId")), "userId"))) {
            throw new StandInServer.Reply(404, null);
        }
        return order;
    }
}
