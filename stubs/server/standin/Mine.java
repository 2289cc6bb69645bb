package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's lists under Mine: the user's favourites by tab (favorite/{type}?type= 2 limited-time discounts
 * running or coming, 1 auction lots, 0 other fixed-price goods, as the app's Product.getType(); favorite/{type}/shop
 * the shops), newest favourite first; the lots they won; the goods of their received orders, at the price paid; and
 * their invitation: their own code (users' recommendedCode, made when first asked) and the referrer (introducerId)
 * they bound once with another user's code.
 */
class Mine {
    /** Error code of the 417 answers here. */
    static final int REFUSED = 2100;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("GET", "favorite/{type}", call -> {
            JsonObject user = call.user();
            int tab = call.qi("type", 0);
            long now = System.currentTimeMillis();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : favorites(store, user, call.path.get(0), 2)) {
                JsonObject p = store.find("products", text(f, "itemId"));
                if (p != null && num(p, "status") > 0 && (text(p, "limitDiscountId") != null
                        && num(p, "limitDiscountEndTime") >= now ? 2 : (int) num(p, "productType")) == tab) {
                    rows.add(store.product(p, user));
                }
            }
            return call.page(rows);
        });
        server.route("GET", "favorite/{type}/shop", call -> {
            JsonObject user = call.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : favorites(store, user, call.path.get(0), 3)) {
                JsonObject shop = store.find("shops", text(f, "itemId"));
                if (shop != null && num(shop, "status") == 0) {
                    rows.add(Shops.view(store, shop, user));
                }
            }
            return call.page(rows);
        });
        // Won lots (won, then paid or not) whose top bid is the user's, by the user's latest bid on them.
        server.route("GET", "product/myBids", call -> {
            JsonObject user = call.user();
            List<JsonObject> bids = store.where("bids", "userId", text(user, "id"));
            bids.sort(Comparator.comparingDouble(b -> -num(b, "createdAt")));
            Set<String> seen = new HashSet<>();
            List<JsonObject> won = new ArrayList<>();
            for (JsonObject bid : bids) {
                JsonObject lot = store.find("products", text(bid, "productId"));
                if (lot == null || !seen.add(text(lot, "id"))) {
                    continue;
                }
                JsonObject view = store.product(lot, user); // ends the lot if its time is up (Auctions)
                JsonObject top = store.where("bids", "productId", text(lot, "id")).stream()
                        .max(Comparator.comparingDouble(b -> num(b, "bidPrice"))).get();
                if (num(view, "status") >= Auctions.WON && text(user, "id").equals(text(top, "userId"))) {
                    won.add(view);
                }
            }
            return call.page(won);
        });
        // The goods of the user's received or reviewed orders, newest order first, each at the price paid.
        server.route("GET", "product/myPurchased", call -> {
            JsonObject user = call.user();
            List<JsonObject> orders = store.where("orders", "userId", text(user, "id"));
            orders.sort(Comparator.comparingDouble(o -> -num(o, "createdAt")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : orders) {
                int status = (int) num(order, "status");
                if ((status == AfterSales.RECEIVED || status == AfterSales.DONE) && order.has("orderLines")) {
                    for (JsonElement line : order.getAsJsonArray("orderLines")) {
                        JsonObject p = store.find("products", text(line.getAsJsonObject(), "productId"));
                        if (p != null) {
                            JsonObject view = store.product(p, user);
                            view.add("price", line.getAsJsonObject().get("price"));
                            view.add("orderId", order.get("id"));
                            rows.add(view);
                        }
                    }
                }
            }
            return call.page(rows);
        });
        server.route("GET", "invitation", call -> invitation(store, call.user()));
        // Binds the referrer whose code this is: once, and not oneself.
        server.route("PUT", "invitation", call -> {
            JsonObject user = call.user();
            String code = text(call.json(), "code");
            if (text(user, "introducerId") != null) {
                throw StandInServer.fail(REFUSED, "已绑定推荐人");
            }
            List<JsonObject> found = code == null ? List.of() : store.where("users", "recommendedCode", code.toUpperCase());
            if (found.isEmpty()) {
                throw StandInServer.fail(REFUSED, "推荐码不存在");
            } else if (found.get(0) == user) {
                throw StandInServer.fail(REFUSED, "不能绑定自己的推荐码");
            }
            user.add("introducerId", found.get(0).get("id"));
            return invitation(store, user);
        });
    }

    /** The user's favourites (type from the path, 1: favourite) of one item type, newest first. */
    private static List<JsonObject> favorites(Store store, JsonObject user, String type, int itemType) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : store.where("favorites", "userId", text(user, "id"))) {
            if (type.equals(text(f, "type")) && num(f, "itemType") == itemType) {
                found.add(0, f);
            }
        }
        return found;
    }

    /** {code, introducer (id, nickname, avatar)}; a user without a code is given a new one. */
    private static JsonObject invitation(Store store, JsonObject user) {
        while (text(user, "recommendedCode") == null) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            }
            if (store.where("users", "recommendedCode", code).isEmpty()) {
                user.addProperty("recommendedCode", code.toString());
            }
        }
        JsonObject invitation = new JsonObject();
        invitation.add("code", user.get("recommendedCode"));
        JsonObject introducer = store.find("users", text(user, "introducerId"));
        if (introducer != null) {
            JsonObject shown = new JsonObject();
            for (String field : new String[]{"id", "nickName", "avatar"}) {
                shown.add(field, introducer.get(field));
            }
            invitation.add("introducer", shown);
        }
        return invitation;
    }
}
