package standin;

import static standin.Products.money;
import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's orders after purchase, buyer side: the buyer's order lists and an order's details, cancelling
 * an unpaid order (its stock and coupon claims given back), confirming receipt with the pay password (the shop's
 * income then goes to the seller's balance), reviews, refunds and after-sales, sending goods back, complaints, and
 * the shipment tracking. Each step checks the order's status and moves it on (417 when the status does not allow it):
 * 1 unpaid -> 200 closed; 20 paid -> 50 shipped (the seller) -> 98 received -> 99 done (reviewed);
 * 20/98/99/159 -> 100 refund asked -> 151 agreed, goods to send back (type 101) or 159 refused (the seller);
 * 151 -> 161 goods coming back -> 152 back with the seller -> 199 refunded; 159 -> 181 the buyer's complaint
 * (100/151/161 -> 182 the seller's).
 * Collections: "expresses" {name}; "shipments" {orderId, expressId, shippingNumber, status 2 on the way / 3 signed for,
 * traces [{acceptTime (epoch ms), acceptStation}] oldest first}, an order's latest being the one it tracks (the goods
 * sent back, once they are); "afterSalesLogs" {orderId, userId (who acted), status (the order's after it), type 101
 * return and refund / 102 refund only, reasonType, reason, refundAmount, platRefundAmount}: an asking, an answer or a
 * complaint; "afterSalesReasons" {key, value}; "reviews" {orderId, userId, type 1001 shop / 2001 shipping / 3001
 * product, point 1 to 5, content, productId, shopId, expressId}.
 */
class AfterSales {
    static final int UNPAID = 1, PAID = 20, SHIPPED = 50, RECEIVED = 98, DONE = 99, ASKED = 100, AGREED = 151,
            DECLINED = 159, RETURNING = 161, COMPLAINED = 181, DISPUTED = 182, REFUNDED = 199, CLOSED = 200;

    static void register(StandInServer server) {
        Store store = server.store;
        // The buyer's orders (list), with the page's shops.
        server.route("GET", "order", call -> {
            JsonObject page = list(store, call, store.where("orders", "userId", text(call.user(), "id")));
            Map<String, JsonElement> shops = new LinkedHashMap<>();
            for (JsonElement order : page.getAsJsonArray("objects")) {
                shops.put(text(order.getAsJsonObject(), "shopId"), order.getAsJsonObject().get("shop"));
            }
            page.add("shops", StandInServer.GSON.toJsonTree(shops.values()));
            return page;
        });
        server.route("GET", "order/afterSalesReasonType", call -> store.all("afterSalesReasons"));
        server.route("GET", "express", call -> store.all("expresses"));
        // The buyer or the seller.
        server.route("GET", "order/{id}", call -> view(store, party(store, call)));
        // The latest shipment's traces, oldest first; none before the goods leave.
        server.route("GET", "order/{id}/shippingHistory", call -> {
            List<JsonObject> shipments = store.where("shipments", "orderId", text(party(store, call), "id"));
            JsonObject ship = new JsonObject();
            JsonArray traces = new JsonArray();
            if (!shipments.isEmpty()) {
                JsonObject shipment = shipments.get(shipments.size() - 1);
                ship.add("status", shipment.get("status"));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (JsonElement element : shipment.getAsJsonArray("traces")) {
                    JsonObject trace = element.getAsJsonObject().deepCopy();
                    trace.addProperty("acceptTime", format.format(new Date((long) num(trace, "acceptTime"))));
                    traces.add(trace);
                }
            }
            ship.add("traces", traces);
            return ship;
        });

        // Cancelling: the units go back to stock (and to the discount's), the coupons used back to their claims.
        server.route("DELETE", "order/{id}", call -> {
            JsonObject order = step(own(store, call), CLOSED, "只能取消未付款的订单", UNPAID);
            for (JsonElement element : order.getAsJsonArray("orderLines")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject product = store.find("products", text(line, "productId"));
                if (product != null) {
                    add(product, "saledQuantity", -num(line, "quantity"));
                    if (text(line, "limitDiscountId") != null) {
                        add(product, "limitDiscountSaledQuantity", -num(line, "quantity"));
                    }
                }
            }
            for (String field : new String[]{"couponCode", "serviceCouponCode"}) {
                JsonObject claim = order.has(field) && order.get(field).isJsonObject()
                        ? store.find("userCouponCodes", text(order.getAsJsonObject(field), "id")) : null;
                if (claim != null) {
                    claim.addProperty("status", 0);
                    add(store.get("couponCodes", text(claim, "couponCodeId")), "usedNum", -1);
                }
            }
            return null;
        });
        // Received, with the buyer's pay password: the order's income leaves escrow for the seller's balance.
        server.route("POST", "order/{id}/confirmReceipt", call -> {
            JsonObject user = call.user();
            JsonObject order = allowed(own(store, call), "该订单不能确认收货", SHIPPED);
            if (text(user, "payPassword") == null) {
                throw StandInServer.fail(Orders.REFUSED, "请先设置支付密码");
            } else if (!text(user, "payPassword").equals(text(call.json(), "password"))) {
                throw StandInServer.fail(Orders.REFUSED, "支付密码错误");
            }
            order.addProperty("status", RECEIVED);
            order.addProperty("receivedAt", System.currentTimeMillis());
            JsonObject seller = store.get("users", text(store.get("shops", text(order, "shopId")), "userId"));
            BigDecimal income = money(order, "shopIncome");
            seller.addProperty("balance", money(seller, "balance").add(income));
            JsonObject transaction = new JsonObject();
            transaction.add("userId", seller.get("id"));
            transaction.addProperty("title", "订单收入");
            transaction.addProperty("inOrOut", 1);
            transaction.addProperty("amount", income);
            transaction.addProperty("status", 5);
            store.insert("transactions", transaction);
            return null;
        });

        // Asking for a refund (102) or a return and refund (101, once the goods have left), again after a refusal:
        // a listed reason, an amount within what the order cost.
        server.route("POST", "order/{id}/afterSales", call -> {
            JsonObject order = allowed(own(store, call), "该订单不能申请退款", PAID, RECEIVED, DONE, DECLINED);
            JsonObject body = call.json();
            int type = (int) num(body, "type");
            BigDecimal amount;
            try {
                amount = new BigDecimal(text(body, "refundAmount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (type != 101 && type != 102) {
                throw StandInServer.fail(Orders.REFUSED, "请选择退款类型");
            } else if (type == 101 && num(order, "status") == PAID) {
                throw StandInServer.fail(Orders.REFUSED, "卖家尚未发货，请申请仅退款");
            } else if (store.where("afterSalesReasons", "key", text(body, "reasonType")).isEmpty()) {
                throw StandInServer.fail(Orders.REFUSED, "请选择退款原因");
            } else if (amount.signum() <= 0 || amount.compareTo(money(order, "total")) > 0) {
                throw StandInServer.fail(Orders.REFUSED, "退款金额不能大于支付金额");
            }
            order.addProperty("status", ASKED);
            JsonObject log = log(store, order, call.user(), body.get("reason"));
            log.addProperty("type", type);
            log.addProperty("reasonType", Integer.parseInt(text(body, "reasonType")));
            log.addProperty("refundAmount", amount);
            // The shop refunds up to its income, the platform the rest (its service fee).
            log.addProperty("platRefundAmount", amount.subtract(money(order, "shopIncome")).max(BigDecimal.ZERO));
            return null;
        });
        server.route("GET", "order/{id}/afterSalesLogLatest", call -> history(store, call, own(store, call)));
        // The goods go back to the seller, who agreed to a return.
        server.route("POST", "order/{id}/ship", call -> {
            JsonObject order = allowed(own(store, call), "卖家同意退货后才能寄回商品", AGREED);
            ship(store, order, call.json(), "买家");
            order.addProperty("status", RETURNING);
            return null;
        });
        // A complaint about a refused refund, to the platform.
        server.route("POST", "order/{id}/arbitration",
                call -> complain(store, call, allowed(own(store, call), "该订单不能申请仲裁", DECLINED), COMPLAINED));

        // Each product's review, the shop's and the shipping's stars (1 to 5), all at once.
        server.route("POST", "order/{id}/review", call -> {
            JsonObject order = allowed(own(store, call), "该订单不能评价", RECEIVED);
            Set<String> lines = new HashSet<>(), given = new HashSet<>();
            for (JsonElement line : order.getAsJsonArray("orderLines")) {
                lines.add(text(line.getAsJsonObject(), "productId"));
            }
            List<JsonObject> reviews = new ArrayList<>();
            for (JsonElement element : call.body.getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                int type = (int) num(entry, "type");
                String key = type == 3001 ? text(entry, "productId") : String.valueOf(type);
                if (num(entry, "point") < 1 || num(entry, "point") > 5 || (type == 3001 ? !lines.contains(key)
                        : type != 1001 && type != 2001) || !given.add(key)) {
                    throw StandInServer.fail(Orders.REFUSED, "请为每件商品、店铺和物流打分");
                }
                JsonObject review = new JsonObject();
                review.add("orderId", order.get("id"));
                review.add("userId", order.get("userId"));
                review.addProperty("type", type);
                review.addProperty("point", (int) num(entry, "point"));
                review.add("content", entry.get("content"));
                review.add("productId", type == 3001 ? entry.get("productId") : null);
                review.add("shopId", type == 1001 ? order.get("shopId") : null);
                review.add("expressId", type == 2001 ? order.get("expressId") : null);
                review.addProperty("anonymous", 0);
                reviews.add(review);
            }
            if (given.size() != lines.size() + 2) {
                throw StandInServer.fail(Orders.REFUSED, "请为每件商品、店铺和物流打分");
            }
            reviews.forEach(review -> store.insert("reviews", review));
            order.addProperty("status", DONE);
            return null;
        });
        server.route("GET", "order/{id}/review", call -> store.where("reviews", "orderId", text(own(store, call), "id")));
    }

    /**
     * A page of the orders, newest first: of one status, or of a tab (filterStatus 10 unpaid, 50 under way, 99
     * received, 100 after-sales), with the counts of the tabs' badges.
     */
    static JsonObject list(Store store, StandInServer.Call call, List<JsonObject> orders) {
        String status = call.q("status");
        int filter = call.qi("filterStatus", 0);
        orders.sort(Comparator.comparingDouble(o -> -num(o, "createdAt")));
        List<JsonObject> rows = new ArrayList<>();
        int[] counts = new int[4];
        for (JsonObject order : orders) {
            int s = (int) num(order, "status");
            if ((status == null || status.equals(String.valueOf(s))) && inTab(s, filter)) {
                rows.add(view(store, order));
            }
            int badge = s == UNPAID ? 0 : s == PAID ? 1 : s == SHIPPED ? 2 : s >= ASKED && s < REFUNDED ? 3 : -1;
            if (badge >= 0) {
                counts[badge]++;
            }
        }
        JsonObject page = call.page(rows);
        String[] names = {"pendingPaymentCount", "pendingShipCount", "shippingCount", "aftersalesCount"};
        for (int i = 0; i < names.length; i++) {
            page.addProperty(names[i], counts[i]);
        }
        return page;
    }

    /** The order's after-sales history, newest first, with the reasons' texts. */
    static JsonObject history(Store store, StandInServer.Call call, JsonObject order) {
        List<JsonObject> logs = store.where("afterSalesLogs", "orderId", text(order, "id"));
        Collections.reverse(logs);
        logs.sort(Comparator.comparingDouble(l -> -num(l, "createdAt")));
        JsonObject page = call.page(logs);
        page.add("reasonTypes", StandInServer.GSON.toJsonTree(store.all("afterSalesReasons")));
        return page;
    }

    private static boolean inTab(int status, int filter) {
        switch (filter) {
            case 10:
                return status == UNPAID;
            case 50:
                return status == PAID || status == SHIPPED;
            case 99:
                return status == RECEIVED || status == DONE;
            case 100:
                return status >= ASKED && status < CLOSED;
            default:
                return true;
        }
    }

    /** An order as the app reads it: with its shop and its buyer (id, nickname, avatar). */
    static JsonObject view(Store store, JsonObject order) {
        JsonObject view = Orders.view(store, order);
        JsonObject buyer = store.find("users", text(order, "userId"));
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"id", "nickName", "avatar"}) {
            shown.add(field, buyer == null ? null : buyer.get(field));
        }
        view.add("user", shown);
        return view;
    }

    /** The order of the path if it still has one of the statuses, else 417 with the message. */
    static JsonObject allowed(JsonObject order, String message, int... from) {
        int status = (int) num(order, "status");
        if (Arrays.stream(from).noneMatch(s -> s == status)) {
            throw StandInServer.fail(Orders.REFUSED, message);
        }
        return order;
    }

    /** Moves the order from one of the statuses to another (417 with the message otherwise). */
    static JsonObject step(JsonObject order, int to, String message, int... from) {
        allowed(order, message, from).addProperty("status", to);
        return order;
    }

    /** A complaint to the platform, with its reason: the order goes to the status (the buyer's or the seller's). */
    static Object complain(Store store, StandInServer.Call call, JsonObject order, int to) {
        JsonElement reason = call.json().get("reason");
        if (reason == null || reason.isJsonNull() || reason.getAsString().trim().isEmpty()) {
            throw StandInServer.fail(Orders.REFUSED, "请填写投诉原因");
        }
        order.addProperty("status", to);
        log(store, order, call.user(), reason);
        return null;
    }

    /** Notes an after-sales step of the order by the user: the order's new status and the reason given. */
    static JsonObject log(Store store, JsonObject order, JsonObject user, JsonElement reason) {
        JsonObject log = new JsonObject();
        log.add("orderId", order.get("id"));
        log.add("userId", user.get("id"));
        log.add("status", order.get("status"));
        log.add("reason", reason);
        return store.insert("afterSalesLogs", log);
    }

    /**
     * A shipment of the order's goods, by the seller or by the buyer sending them back: a listed courier and a
     * tracking number, its first trace the courier taking them.
     */
    static JsonObject ship(Store store, JsonObject order, JsonObject body, String sender) {
        JsonObject express = store.find("expresses", text(body, "expressId"));
        String number = text(body, "shippingNumber");
        if (express == null) {
            throw StandInServer.fail(Orders.REFUSED, "请选择快递公司");
        } else if (number == null || number.trim().isEmpty()) {
            throw StandInServer.fail(Orders.REFUSED, "请填写快递单号");
        }
        JsonObject trace = new JsonObject();
        trace.addProperty("acceptTime", System.currentTimeMillis());
        trace.addProperty("acceptStation", sender + "已发货，" + text(express, "name") + "已揽收，运单号" + number.trim());
        JsonArray traces = new JsonArray();
        traces.add(trace);
        JsonObject shipment = new JsonObject();
        shipment.add("orderId", order.get("id"));
        shipment.add("expressId", express.get("id"));
        shipment.addProperty("shippingNumber", number.trim());
        shipment.addProperty("status", 2);
        shipment.add("traces", traces);
        return store.insert("shipments", shipment);
    }

    /** The order of the path, if the user bought it (else 404). */
    private static JsonObject own(Store store, StandInServer.Call call) {
        JsonObject order = store.get("orders", call.path.get(0));
        if (!text(call.user(), "id").equals(text(order, "userId"))) {
            throw new StandInServer.Reply(404, null);
        }
        return order;
    }

    /** The order of the path, if the user bought it or owns its shop (else 404). */
    private static JsonObject party(Store store, StandInServer.Call call) {
        JsonObject order = store.get("orders", call.path.get(0));
        String id = text(call.user(), "id");
        if (!id.equals(text(order, "userId")) && !id.equals(text(store.find("shops", text(order, "shopId")), "userId"))) {
            throw new StandInServer.Reply(404, null);
        }
        return order;
    }

    private static void add(JsonObject object, String field, double amount) {
        object.addProperty(field, (int) (num(object, field) + amount));
    }
}
