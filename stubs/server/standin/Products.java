package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's product endpoints: the product lists (fixed price, home lists, search, a shop's category,
 * a session's lots), limited-time discounts, a product's page and reviews, favourites, adding to the cart, reports,
 * and the shop search. Only products with a status above 0 (on sale, or a lot) are shown to buyers.
 */
class Products {
    /** Error code of the 417 answers here. */
    static final int REFUSED = 1300;

    static void register(StandInServer server) {
        Store store = server.store;
        // Registered before product/front/{id}, which would take "limitDiscount" for an id.
        // type 0: running now, 1: coming, 2: ended; each by its nearest time.
        server.route("GET", "product/front/limitDiscount", call -> {
            int type = call.qi("type", 0);
            String shopId = call.q("shopId");
            long now = System.currentTimeMillis();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : store.all("products")) {
                if (text(p, "limitDiscountId") == null || num(p, "status") <= 0
                        || shopId != null && !shopId.equals(text(p, "shopId"))) {
                    continue;
                }
                long begin = (long) num(p, "limitDiscountBeginTime"), end = (long) num(p, "limitDiscountEndTime");
                if ((now < begin ? 1 : end < now ? 2 : 0) == type) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparingDouble(p -> type == 1 ? num(p, "limitDiscountBeginTime")
                    : type == 2 ? -num(p, "limitDiscountEndTime") : num(p, "limitDiscountEndTime")));
            return call.page(views(store, rows, call.userOrNull()));
        });
        server.route("GET", "product/front", call -> call.page(views(store, front(store, call), call.userOrNull())));
        // A product's page; each visit counts as a view.
        server.route("GET", "product/front/{id}", call -> {
            JsonObject product = store.get("products", call.path.get(0));
            product.addProperty("viewCount", (int) num(product, "viewCount") + 1);
            return store.product(product, call.userOrNull());
        });
        // Newest first, with the named reviewers (id, nickname, avatar) as users.
        server.route("GET", "product/{id}/review", call -> {
            List<JsonObject> reviews = store.where("reviews", "productId", text(store.get("products", call.path.get(0)), "id"));
            return reviewPage(store, call, reviews);
        });
        // Type 0 likes, 1 favourites an item (itemType 1 post, 2 product, 3 shop). Status -1 removes; otherwise
        // the request toggles. Answers the item's new count and state.
        server.route("POST", "favorite/{type}", call -> {
            JsonObject user = call.user();
            JsonObject body = call.json();
            int type = Integer.parseInt(call.path.get(0));
            int itemType = (int) num(body, "itemType");
            String collection = Map.of(1, "posts", 2, "products", 3, "shops").get(itemType);
            if (collection == null) {
                throw StandInServer.fail(REFUSED, "收藏类型错误");
            }
            JsonObject item = store.get(collection, text(body, "itemId"));
            String id = text(item, "id");
            JsonObject owner = itemType == 3 ? item : shopOf(store, item);
            if (itemType > 1 && text(user, "id").equals(text(owner, "userId"))) {
                throw StandInServer.fail(REFUSED, itemType == 2 ? "不能收藏自己的商品" : "不能收藏自己的店铺");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : store.where("favorites", "userId", text(user, "id"))) {
                if (id.equals(text(f, "itemId")) && num(f, "type") == type) {
                    mine.add(f);
                }
            }
            boolean on = mine.isEmpty() && num(body, "status") != -1;
            store.all("favorites").removeAll(mine);
            if (on) {
                JsonObject favorite = new JsonObject();
                favorite.add("userId", user.get("id"));
                favorite.addProperty("itemId", id);
                favorite.addProperty("itemType", itemType);
                favorite.addProperty("type", type);
                store.insert("favorites", favorite);
            }
            String field = type == 0 ? "likeCount" : "favoriteCount";
            int count = Math.max(0, (int) num(item, field) + (on ? 1 : -mine.size()));
            item.addProperty(field, count);
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            answer.addProperty("isFavorite", on);
            return answer;
        });
        // One cart line per user and product; adding again adds to its quantity. Bounded by the stock (the
        // discount's stock and per-user limit while a discount runs and the request names it).
        server.route("POST", "shoppingCart", call -> {
            JsonObject user = call.user();
            JsonObject body = call.json();
            JsonObject product = store.get("products", text(body, "productId"));
            int quantity = (int) num(body, "quantity");
            if (num(product, "status") != 1 || num(product, "productType") != 0) {
                throw StandInServer.fail(REFUSED, "商品已下线");
            }
            if (text(user, "id").equals(text(shopOf(store, product), "userId"))) {
                throw StandInServer.fail(REFUSED, "不能购买自己店铺的商品");
            }
            boolean discount = text(body, "limitDiscountId") != null
                    && text(body, "limitDiscountId").equals(text(product, "limitDiscountId")) && discountRuns(product);
            JsonObject line = null;
            for (JsonObject cart : store.where("carts", "userId", text(user, "id"))) {
                if (text(product, "id").equals(text(cart, "productId"))) {
                    line = cart;
                }
            }
            int total = quantity + (line == null ? 0 : (int) num(line, "quantity"));
            int stock = (int) (discount ? num(product, "limitDiscountTotalQuantity") - num(product, "limitDiscountSaledQuantity")
                    : num(product, "totalQuantity") - num(product, "saledQuantity"));
            int limit = discount ? (int) num(product, "limitDiscountLimitQuantity") : 0;
            if (quantity < 1 || total > stock) {
                throw StandInServer.fail(REFUSED, "商品库存不足，请联系商家");
            } else if (limit > 0 && total > limit) {
                throw StandInServer.fail(REFUSED, "超出限购数量，每人限购" + limit + "件");
            }
            if (line == null) {
                line = new JsonObject();
                line.add("userId", user.get("id"));
                line.add("productId", product.get("id"));
                store.insert("carts", line);
            }
            line.addProperty("quantity", total);
            line.addProperty("limitDiscountId", discount ? text(product, "limitDiscountId") : null);
            return null;
        });
        // A report: report reasons (tag type 7, ";"-separated) and a text.
        server.route("POST", "feedback", call -> {
            JsonObject user = call.user();
            JsonObject body = call.json();
            String tagIds = text(body, "tagIds"), content = text(body, "content");
            if (tagIds == null || content == null || content.trim().isEmpty()) {
                throw StandInServer.fail(REFUSED, "请选择举报原因并填写内容");
            }
            for (String tagId : tagIds.split(";")) {
                JsonObject tag = store.find("tags", tagId);
                if (tag == null || num(tag, "tagType") != 7) {
                    throw StandInServer.fail(REFUSED, "举报原因不存在");
                }
            }
            body.add("userId", user.get("id"));
            store.insert("feedbacks", body);
            return null;
        });
        // Open shops by name keyword and level tag, favorableRateSort 1 rising, -1 falling; each with its count
        // of goods on sale and its newest three.
        server.route("GET", "shop/front", call -> {
            String keyword = call.q("keyword"), level = call.q("shopLevel");
            int sort = call.qi("favorableRateSort", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : store.where("shops", "status", 0)) {
                if ((keyword == null || text(shop, "name").contains(keyword)) && levelMatches(store, shop, level)) {
                    JsonObject row = shop.deepCopy();
                    List<JsonObject> onSale = store.where("products", "shopId", text(shop, "id"));
                    onSale.removeIf(p -> num(p, "status") != 1 || num(p, "productType") != 0);
                    row.addProperty("onlineProductQuantity", onSale.size());
                    row.add("productList", StandInServer.GSON.toJsonTree(onSale.subList(Math.max(0, onSale.size() - 3), onSale.size())));
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingDouble(s -> sort * num(s, "favorableRate")));
            return call.page(rows);
        });
    }

    /** product/front: every filter its callers send, then the order asked for. */
    private static List<JsonObject> front(Store store, StandInServer.Call call) {
        Integer productType = call.q("productType") == null ? null : call.qi("productType", 0);
        Integer auctionStatus = call.q("auctionStatus") == null ? null : call.qi("auctionStatus", 0);
        String keyword = call.q("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : store.all("products")) {
            if (num(p, "status") > 0
                    && (productType == null || num(p, "productType") == productType)
                    // the stage sorts lots only: a collection's goods tabs send it with fixed-price goods too
                    && (auctionStatus == null || num(p, "productType") == 0 || auctionStage(store, p) == auctionStatus)
                    && same(call, p, "auctionId") && same(call, p, "shopId") && same(call, p, "collectionId")
                    && (call.q("isFeatured") == null || num(p, "isFeatured") == 1)
                    && (call.q("isNewly") == null || num(p, "isNewlyRecommend") == 1)
                    && (keyword == null || text(p, "name").toLowerCase().contains(keyword.toLowerCase()))
                    && inCategory(store, p, call.q("category"))
                    && hasTag(p, "tags", call.q("tag")) && hasTag(p, "shopProductTags", call.q("shopTagId"))
                    && levelMatches(store, shopOf(store, p), call.q("shopLevel"))) {
                rows.add(p);
            }
        }
        if (call.q("isFavorite") != null) {
            rows.sort(Comparator.comparingDouble(p -> -num(p, "favoriteCount")));
        }
        int priceSort = call.qi("priceSort", 0);
        if (priceSort != 0) {
            rows.sort(Comparator.comparingDouble(p -> priceSort * (num(p, "price") > 0 ? num(p, "price") : num(p, "startPrice"))));
        }
        return rows;
    }

    private static List<JsonObject> views(Store store, List<JsonObject> products, JsonObject user) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject p : products) {
            views.add(store.product(p, user));
        }
        return views;
    }

    private static boolean discountRuns(JsonObject p) {
        long now = System.currentTimeMillis();
        return text(p, "limitDiscountId") != null && num(p, "limitDiscountBeginTime") <= now && now <= num(p, "limitDiscountEndTime");
    }

    /** A lot's session stage as the app reckons it: 0 new, 1 preview, 2 bidding, 3 past; -1 for no session. */
    private static int auctionStage(Store store, JsonObject p) {
        JsonObject a = text(p, "auctionId") == null ? null : store.find("auctions", text(p, "auctionId"));
        long now = System.currentTimeMillis();
        return a == null ? -1 : now > num(a, "realEndTime") ? 3 : now > num(a, "beginTime") ? 2 : now > num(a, "previewBeginTime") ? 1 : 0;
    }

    private static boolean same(StandInServer.Call call, JsonObject p, String field) {
        return call.q(field) == null || call.q(field).equals(text(p, field));
    }

    /** The category itself or one of its sub-categories. */
    private static boolean inCategory(Store store, JsonObject p, String category) {
        if (category == null) {
            return true;
        }
        for (String id = text(p, "categoryId"); id != null; id = text(store.find("tags", id), "parentId")) {
            if (category.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasTag(JsonObject p, String field, String id) {
        if (id == null) {
            return true;
        }
        if (p.has(field) && p.get(field).isJsonArray()) {
            for (JsonElement tag : p.getAsJsonArray(field)) {
                if (id.equals(text(tag.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A shop-level tag (type 5) covers the levels minLevel to maxLevel. */
    private static boolean levelMatches(Store store, JsonObject shop, String tagId) {
        if (tagId == null) {
            return true;
        }
        JsonObject tag = store.get("tags", tagId);
        double level = shop == null || text(shop, "levelCode") == null ? 0 : Double.parseDouble(text(shop, "levelCode"));
        return num(tag, "minLevel") <= level && level <= num(tag, "maxLevel");
    }

    private static JsonObject shopOf(Store store, JsonObject product) {
        return store.find("shops", text(product, "shopId"));
    }

    static String text(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? null : o.get(field).getAsString();
    }

    static double num(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) {
            return 0;
        }
        JsonElement e = o.get(field);
        return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsDouble();
    }

    static BigDecimal money(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? BigDecimal.ZERO : o.get(field).getAsBigDecimal();
    }

    /** A page of reviews, newest first, with the named reviewers (id, nickname, avatar) as users. */
    static JsonObject reviewPage(Store store, StandInServer.Call call, List<JsonObject> reviews) {
        reviews.sort(Comparator.comparingDouble(r -> -num(r, "createdAt")));
        JsonObject page = call.page(reviews);
        JsonArray users = new JsonArray();
        for (JsonElement review : page.getAsJsonArray("objects")) {
            JsonObject user = store.find("users", text(review.getAsJsonObject(), "userId"));
            if (user != null && num(review.getAsJsonObject(), "anonymous") != 1) {
                JsonObject shown = new JsonObject();
                for (String field : new String[]{"id", "nickName", "avatar"}) {
                    shown.add(field, user.get(field));
                }
                users.add(shown);
            }
        }
        page.add("users", users);
        return page;
    }
}
