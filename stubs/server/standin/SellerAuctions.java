package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in server's seller side of auction sessions and coupons: applying for a session ("auctionRequests"),
 * a session's figures for its shop (lot counts and totals by lot status: 1 on sale, 10 unsold, 20 won and awaiting
 * payment, 30 paid, 40 not paid), and the shop's coupons: listed with the stopped ones (status -1), added, stopped.
 * The sessions and their lots are listed by Auctions and Products.
 */
class SellerAuctions {
    /** Error code of the 417 answers here. */
    static final int REFUSED = 1700;

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("POST", "auction/request", call -> {
            JsonObject shop = shop(store, call.user());
            JsonObject body = call.json();
            String name = text(body, "contactName"), phone = text(body, "contactPhone"), desc = text(body, "desc");
            if (name == null || name.trim().isEmpty() || desc == null || desc.trim().isEmpty()) {
                throw StandInServer.fail(REFUSED, "请填写联系人和专场描述");
            } else if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                throw StandInServer.fail(REFUSED, "请输入正确的手机号");
            }
            body.add("shopId", shop.get("id"));
            body.addProperty("status", 0);
            store.insert("auctionRequests", body);
            return null;
        });
        // A session of the seller's shop with what its lots came to.
        server.route("GET", "auction/{id}/shop", call -> {
            JsonObject shop = shop(store, call.user());
            JsonObject auction = store.get("auctions", call.path.get(0));
            if (!text(shop, "id").equals(text(auction, "shopId"))) {
                throw StandInServer.fail(REFUSED, "不是本店的专场");
            }
            JsonObject view = Auctions.view(store, auction, false);
            int[] statuses = {1, 10, 20, 30, 40};
            String[] names = {"online", "abortive", "pendingPayment", "paid", "notPaid"};
            int total = 0;
            for (int i = 0; i < statuses.length; i++) {
                int qty = 0;
                BigDecimal sum = BigDecimal.ZERO;
                for (JsonObject lot : store.where("products", "auctionId", text(auction, "id"))) {
                    if (num(lot, "status") == statuses[i]) {
                        qty++;
                        sum = sum.add(BigDecimal.valueOf(num(lot, "price")));
                    }
                }
                total += qty;
                view.addProperty(names[i] + "Qty", qty);
                view.addProperty(names[i] + "Total", sum);
            }
            view.addProperty("totalQty", total);
            return view;
        });
        // The shop's coupons, newest (last added) first.
        server.route("GET", "couponCode", call -> {
            List<JsonObject> coupons = store.where("couponCodes", "shopId", text(shop(store, call.user()), "id"));
            Collections.reverse(coupons);
            return call.page(coupons);
        });
        // A shop coupon: valid in a window (begin before end, end to come) or for 1 to 365 days after claiming.
        server.route("POST", "couponCode", call -> {
            JsonObject shop = shop(store, call.user());
            JsonObject body = call.json();
            String title = text(body, "title");
            double amount = num(body, "amount"), days = num(body, "daysAfterGet");
            if (title == null || title.trim().isEmpty() || amount <= 0 || num(body, "totalNum") < 1) {
                throw StandInServer.fail(REFUSED, "请填写标题、大于0的金额和发放数量");
            } else if (num(body, "minOrderAmount") < amount) {
                throw StandInServer.fail(REFUSED, "使用门槛不能低于优惠金额");
            } else if (days == 0 ? num(body, "beginTime") >= num(body, "endTime")
                    || num(body, "endTime") < System.currentTimeMillis() : days < 1 || days > 365) {
                throw StandInServer.fail(REFUSED, "有效期不正确");
            }
            JsonObject coupon = new JsonObject();
            for (String field : new String[]{"title", "amount", "minOrderAmount", "onlyNewUser", "beginTime", "endTime",
                    "daysAfterGet", "totalNum"}) {
                coupon.add(field, body.get(field));
            }
            coupon.add("shopId", shop.get("id"));
            coupon.addProperty("type", 1);
            coupon.addProperty("gotNum", 0);
            coupon.addProperty("usedNum", 0);
            coupon.addProperty("status", 0);
            store.insert("couponCodes", coupon);
            return null;
        });
        // Stops a running coupon of the shop: nobody can claim it any more.
        server.route("PUT", "couponCode/stop/{id}", call -> {
            JsonObject coupon = store.get("couponCodes", call.path.get(0));
            if (!text(shop(store, call.user()), "id").equals(text(coupon, "shopId"))) {
                throw StandInServer.fail(REFUSED, "不是本店的优惠券");
            } else if (num(coupon, "status") != 0) {
                throw StandInServer.fail(REFUSED, "优惠券已停止");
            }
            coupon.addProperty("status", -1);
            return null;
        });
    }

    /** The user's shop; a user without one is refused. */
    private static JsonObject shop(Store store, JsonObject user) {
        List<JsonObject> shops = store.where("shops", "userId", text(user, "id"));
        if (shops.isEmpty()) {
            throw StandInServer.fail(REFUSED, "您还没有开通店铺");
        }
        return shops.get(0);
    }
}
