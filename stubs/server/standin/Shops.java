package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's shop pages for visitors: the featured shops, a shop's storefront with its figures, the
 * reviews of its goods, its categories ("shopTags": {shopId, name, parentId, idx}, two levels) and its coupons to
 * claim. A shop in "shops" keeps the fields of base/domain/Shop; the counts a visitor sees are reckoned from the
 * store on each request. The shop's rating is the average of its orders' shop ratings (reviews of type 1001).
 */
class Shops {
    /** Error code of the 417 answers here. */
    static final int REFUSED = 1400;
    private static final long DAY = 86400000L;

    static void register(StandInServer server) {
        Store store = server.store;
        // Registered before shop/front/{id}, which would take "featured" for an id. Each open featured shop with
        // its newest three goods on sale (lots while their session runs) as its strip.
        server.route("GET", "shop/front/featured", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : store.where("shops", "status", 0)) {
                if (num(shop, "featured") > 0) {
                    List<JsonObject> strip = new ArrayList<>();
                    for (JsonObject p : store.where("products", "shopId", text(shop, "id"))) {
                        if (num(p, "status") == 1 && (num(p, "productType") == 0 || lotRuns(store, p))) {
                            strip.add(0, p);
                        }
                    }
                    JsonObject row = view(store, shop, call.userOrNull());
                    row.add("productList", StandInServer.GSON.toJsonTree(strip.subList(0, Math.min(3, strip.size()))));
                    rows.add(row);
                }
            }
            return call.page(rows);
        });
        // A visit counts as a view.
        server.route("GET", "shop/front/{id}", call -> {
            JsonObject shop = store.get("shops", call.path.get(0));
            shop.addProperty("viewCount", (int) num(shop, "viewCount") + 1);
            return view(store, shop, call.userOrNull());
        });
        // The reviews of the shop's goods, newest first, with the named reviewers (id, nickname, avatar) as users.
        server.route("GET", "shop/front/{id}/review", call -> {
            String id = text(store.get("shops", call.path.get(0)), "id");
            List<JsonObject> reviews = new ArrayList<>();
            for (JsonObject review : store.where("reviews", "type", 3001)) {
                if (id.equals(text(store.find("products", text(review, "productId")), "shopId"))) {
                    reviews.add(review);
                }
            }
            return Products.reviewPage(store, call, reviews);
        });
        // The shop's categories: the top level by idx, each with its sub-categories (none: no subTags).
        server.route("GET", "{shopId}/shopTag/front", call ->
                tags(store, text(store.get("shops", call.path.get(0)), "id"), null));
        server.route("GET", "couponCode/front/{shopId}/getList", call -> call.page(claimable(store, call.path.get(0))));
        // Claims a coupon: while it runs and lasts, new users only where it says so, and not while the user still
        // holds an unused one of it. The claim lasts daysAfterGet days, or to the coupon's end.
        server.route("POST", "userCouponCode", call -> {
            JsonObject user = call.user();
            JsonObject coupon = store.get("couponCodes", text(call.json(), "couponCodeId"));
            long now = System.currentTimeMillis();
            if (!runs(coupon)) {
                throw StandInServer.fail(REFUSED, "优惠券已失效");
            } else if (num(coupon, "gotNum") >= num(coupon, "totalNum")) {
                throw StandInServer.fail(REFUSED, "优惠券已领完");
            } else if (num(coupon, "onlyNewUser") == 1 && !store.where("orders", "userId", text(user, "id")).isEmpty()) {
                throw StandInServer.fail(REFUSED, "该优惠券仅限新用户领取");
            }
            for (JsonObject claim : store.where("userCouponCodes", "userId", text(user, "id"))) {
                if (text(coupon, "id").equals(text(claim, "couponCodeId")) && num(claim, "status") == 0
                        && num(claim, "endTime") > now) {
                    throw StandInServer.fail(REFUSED, "您已领取过该优惠券");
                }
            }
            JsonObject claim = new JsonObject();
            claim.add("userId", user.get("id"));
            claim.add("couponCodeId", coupon.get("id"));
            claim.addProperty("status", 0);
            claim.addProperty("endTime", num(coupon, "daysAfterGet") > 0
                    ? now + (long) num(coupon, "daysAfterGet") * DAY : (long) num(coupon, "endTime"));
            store.insert("userCouponCodes", claim);
            coupon.addProperty("gotNum", (int) num(coupon, "gotNum") + 1);
            return null;
        });
    }

    /**
     * A shop as a visitor sees it: fixed-price goods on sale, lots of running sessions, running discounts, deals
     * (orders paid, up to done), its rating, whether it has coupons to claim and categories, and isFavorite for
     * the user (null: nobody logged in).
     */
    static JsonObject view(Store store, JsonObject shop, JsonObject user) {
        JsonObject view = shop.deepCopy();
        String id = text(shop, "id");
        long now = System.currentTimeMillis();
        int fixed = 0, lots = 0, discounts = 0, deals = 0, ratings = 0, points = 0, positive = 0;
        for (JsonObject p : store.where("products", "shopId", id)) {
            if (num(p, "status") == 1) {
                fixed += num(p, "productType") == 0 ? 1 : 0;
                lots += lotRuns(store, p) ? 1 : 0;
                discounts += text(p, "limitDiscountId") != null && num(p, "limitDiscountBeginTime") <= now
                        && now <= num(p, "limitDiscountEndTime") ? 1 : 0;
            }
        }
        for (JsonObject order : store.where("orders", "shopId", id)) {
            deals += num(order, "status") >= 20 && num(order, "status") <= 99 ? 1 : 0;
        }
        for (JsonObject review : store.where("reviews", "shopId", id)) {
            if (num(review, "type") == 1001) {
                ratings++;
                points += (int) num(review, "point");
                positive += num(review, "point") >= 4 ? 1 : 0;
            }
        }
        view.addProperty("onlineProductQuantity", fixed);
        view.addProperty("numberOfProduct", fixed);
        view.addProperty("numberOfAuciton", lots);
        view.addProperty("numberOfLimitDiscount", discounts);
        view.addProperty("ordersCount", deals);
        view.addProperty("reviewCount", ratings);
        view.addProperty("reviewTotalPoint", points);
        view.addProperty("reviewPositiveCount", positive);
        view.addProperty("hasCouponCode", !claimable(store, id).isEmpty());
        view.addProperty("hasShopTag", !store.where("shopTags", "shopId", id).isEmpty());
        view.addProperty("isFavorite", user != null && store.where("favorites", "userId", text(user, "id")).stream()
                .anyMatch(f -> id.equals(text(f, "itemId")) && num(f, "itemType") == 3 && num(f, "type") == 1));
        return view;
    }

    /** A lot whose session has not ended. */
    private static boolean lotRuns(Store store, JsonObject p) {
        JsonObject auction = num(p, "productType") == 1 ? store.find("auctions", text(p, "auctionId")) : null;
        return auction != null && num(auction, "realEndTime") > System.currentTimeMillis();
    }

    /** A coupon not stopped, between its begin and end (0: open). */
    private static boolean runs(JsonObject coupon) {
        long now = System.currentTimeMillis();
        return num(coupon, "status") == 0 && num(coupon, "beginTime") <= now
                && (num(coupon, "endTime") == 0 || now < num(coupon, "endTime"));
    }

    /** The shop's coupons that run and are not all claimed. */
    private static List<JsonObject> claimable(Store store, String shopId) {
        List<JsonObject> coupons = store.where("couponCodes", "shopId", shopId);
        coupons.removeIf(c -> !runs(c) || num(c, "gotNum") >= num(c, "totalNum"));
        return coupons;
    }

    static List<JsonObject> tags(Store store, String shopId, String parentId) {
        List<JsonObject> level = new ArrayList<>();
        for (JsonObject tag : store.where("shopTags", "shopId", shopId)) {
            if (parentId == null ? text(tag, "parentId") == null : parentId.equals(text(tag, "parentId"))) {
                JsonObject copy = tag.deepCopy();
                List<JsonObject> sub = tags(store, shopId, text(tag, "id"));
                if (!sub.isEmpty()) {
                    copy.add("subTags", StandInServer.GSON.toJsonTree(sub));
                }
                level.add(copy);
            }
        }
        level.sort(Comparator.comparingDouble(t -> num(t, "idx")));
        return level;
    }
}
