package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's products for their seller, all within the shop of the user: its goods (by type or shop
 * category) and running or coming limited-time discounts, publishing (also as a copy, or relisting a purchased
 * item), editing, putting on or off sale, the price, deleting; a discount's create, edit and delete; and the shop's
 * categories ("shopTags", two levels, ordered by idx). A new fixed-price product goes on sale (status 1), a new lot
 * into its session; a product on sale is edited or repriced only once off sale, a lot only before its session bids.
 */
class SellerProducts {
    static final int REFUSED = 1900;
    /** What the product form sets; the rest (sales, discount, status) stays the server's. */
    private static final String[] FORM = {"name", "colNum", "quality", "price", "totalQuantity", "startPrice",
            "reservePrice", "deposit", "fiveMinutesExtend", "preview", "auctionId", "description", "images"};
    private static final String[] DISCOUNT = {"limitDiscountId", "limitDiscountPrice", "limitDiscountBeginTime",
            "limitDiscountEndTime", "limitDiscountTotalQuantity", "limitDiscountSaledQuantity", "limitDiscountLimitQuantity"};

    /** Registered after the other files: their literal product/... paths come before product/{id}. */
    static void register(StandInServer server) {
        Store store = server.store;
        server.route("GET", "product/shop/limitDiscount", call -> {
            List<JsonObject> rows = goods(store, call);
            rows.removeIf(p -> !discounting(p));
            rows.sort(Comparator.comparingDouble(p -> num(p, "limitDiscountBeginTime")));
            return call.page(views(store, rows, call));
        });
        server.route("GET", "product", call -> {
            List<JsonObject> rows = goods(store, call);
            String type = call.q("productType"), tag = call.q("shopTagId");
            rows.removeIf(p -> type != null && num(p, "productType") != Integer.parseInt(type)
                    || tag != null && !ids(p, "shopProductTags").contains(tag));
            return call.page(views(store, rows, call));
        });
        // For the form: the seller's product, or one the user bought and received (to sell it again).
        server.route("GET", "product/{id}", call -> {
            JsonObject p = store.get("products", call.path.get(0)), user = call.user();
            boolean bought = store.where("orders", "userId", text(user, "id")).stream().anyMatch(o ->
                    num(o, "status") >= AfterSales.RECEIVED && num(o, "status") <= AfterSales.DONE
                    && String.valueOf(o.get("orderLines")).contains("\"productId\":\"" + text(p, "id") + "\""));
            if (!bought) {
                own(store, call, text(p, "id"));
            }
            JsonObject view = store.product(p, user);
            view.add("category", store.find("tags", text(p, "categoryId")));
            for (JsonObject quality : store.where("tags", "tagType", 6)) {
                if (text(p, "quality") == null && text(quality, "name").equals(text(p, "qualityDisplay"))) {
                    view.add("quality", quality.get("id"));
                }
            }
            return view;
        });
        // Publishes (no id) or edits a product of the user's shop.
        server.route("POST", "product", call -> {
            JsonObject shop = shop(store, call), body = call.json();
            String id = text(body, "id");
            JsonObject p = id == null ? new JsonObject() : own(store, call, id);
            int type = (int) num(id == null ? body : p, "productType");
            JsonObject category = body.get("category") instanceof JsonObject
                    ? store.find("tags", text(body.getAsJsonObject("category"), "id")) : null;
            JsonObject quality = store.find("tags", text(body, "quality"));
            JsonObject session = store.find("auctions", text(body, "auctionId"));
            List<String> topics = ids(body, "tags");
            String error = blank(body, "name") ? "请输入商品名称" : category == null || num(category, "tagType") != 4 ? "请选择分类"
                    : quality == null || num(quality, "tagType") != 6 ? "请选择品相" : topics.size() > 6 ? "最多只能选择6个专题"
                    : blank(body, "images") ? "请上传图片" : blank(body, "description") ? "请输入商品描述"
                    : num(shop, "status") != 0 ? "店铺未营业" : null;
            if (error == null && type == 0) {
                error = num(body, "totalQuantity") < Math.max(1, num(p, "saledQuantity")) ? "请输入正确的商品数量"
                        : num(body, "price") <= 0 ? "价格必须大于0" : num(p, "status") == 1 ? "请先下架商品" : null;
            } else if (error == null) {
                error = num(shop, "hasAuctionPermission") != 1 ? "店铺没有拍卖权限"
                        : !bidding(store, p) || session == null || !text(shop, "id").equals(text(session, "shopId"))
                        || num(session, "beginTime") <= System.currentTimeMillis() ? "请选择未开拍的专场"
                        : num(body, "startPrice") <= 0 ? "起拍价必须大于0" : num(body, "deposit") <= 0 ? "保证金必须大于0" : null;
            }
            for (String image : text(body, "images") == null ? new String[0] : text(body, "images").split(";")) {
                if (error == null && !image.isEmpty() && store.where("objects", "key", image).stream().noneMatch(o ->
                        text(o, "userId").equals(text(call.user(), "id"))) && store.all("products").stream().noneMatch(o ->
                        text(o, "images") != null && Arrays.asList(text(o, "images").split(";")).contains(image))) {
                    error = "图片未上传";
                }
            }
            if (error != null) {
                throw StandInServer.fail(REFUSED, error);
            }
            if (type == 1 && !text(session, "id").equals(text(p, "auctionId"))) {
                p.addProperty("lotNum", store.where("products", "auctionId", text(session, "id")).size() + 1);
            }
            for (String field : FORM) {
                p.remove(field);
                if (body.has(field)) {
                    p.add(field, body.get(field));
                }
            }
            p.add("categoryId", category.get("id"));
            p.add("qualityDisplay", quality.get("name"));
            p.add("freight", shop.get("postage"));
            p.add("tags", named(store, "tags", topics, t -> num(t, "tagType") == 2));
            p.add("shopProductTags", named(store, "shopTags", ids(body, "shopProductTags"),
                    t -> text(shop, "id").equals(text(t, "shopId"))));
            if (id == null) {
                p.add("shopId", shop.get("id"));
                p.addProperty("productType", type);
                p.addProperty("status", 1);
                p.addProperty("saledQuantity", 0);
                p.addProperty("favoriteCount", 0);
                store.insert("products", p);
            }
            return null;
        });
        // On (1) or off (0) sale, fixed-price goods only.
        server.route("PUT", "product/upline/{id}", call -> {
            JsonObject p = own(store, call, call.path.get(0));
            int status = (int) num(call.json(), "status");
            if (num(p, "productType") != 0 || status != 0 && status != 1) {
                throw StandInServer.fail(REFUSED, "只能上下架一口价商品");
            } else if (status == 1 && num(p, "totalQuantity") <= num(p, "saledQuantity")) {
                throw StandInServer.fail(REFUSED, "商品库存不足，不能上架");
            } else if (status == 0 && discounting(p)) {
                throw StandInServer.fail(REFUSED, "商品参加聚时惠中，不能下架");
            }
            p.addProperty("status", status);
            return null;
        });
        server.route("PUT", "product/changePrice/{id}", call -> {
            JsonObject p = own(store, call, call.path.get(0));
            if (num(p, "productType") != 0 || num(p, "status") == 1) {
                throw StandInServer.fail(REFUSED, "请先下架商品");
            } else if (num(call.json(), "price") <= 0) {
                throw StandInServer.fail(REFUSED, "商品价格必须大于0");
            }
            p.add("price", call.json().get("price"));
            return null;
        });
        server.route("DELETE", "product/{id}", call -> {
            JsonObject p = own(store, call, call.path.get(0));
            if (!bidding(store, p) || discounting(p)) {
                throw StandInServer.fail(REFUSED, "商品正在拍卖或参加聚时惠，不能删除");
            }
            store.all("products").remove(p);
            store.all("carts").removeIf(line -> text(p, "id").equals(text(line, "productId")));
            return null;
        });
        // A discount of a product on sale (with its id: changes it while it has not begun).
        server.route("POST", "limitDiscount", call -> {
            JsonObject body = call.json(), p = own(store, call, text(body, "productId"));
            String id = text(body, "id");
            long now = System.currentTimeMillis(), begin = (long) num(body, "beginTime"), end = (long) num(body, "endTime");
            BigDecimal price = new BigDecimal(text(body, "price") == null ? "0" : text(body, "price"));
            BigDecimal cap = BigDecimal.valueOf(num(p, "price") * 2).divide(new BigDecimal(3), 2, RoundingMode.HALF_UP);
            int total = (int) num(body, "totalQuantity"), limit = (int) num(body, "limitQuantity");
            String error = num(p, "productType") != 0 || num(p, "status") != 1 ? "只有上架商品才能参加聚时惠"
                    : id == null ? (discounting(p) ? "商品已参加聚时惠" : null)
                    : !id.equals(text(p, "limitDiscountId")) || num(p, "limitDiscountBeginTime") <= now ? "聚时惠已开始，不能修改"
                    : null;
            error = error != null ? error : begin <= now ? "开始时间必须晚于当前时间" : begin >= end ? "开始时间必须早于结束时间"
                    : price.signum() <= 0 || price.compareTo(cap) > 0 ? "折扣价须低于市价1/3以上"
                    : total < 1 || total > num(p, "totalQuantity") - num(p, "saledQuantity") ? "折扣数量不能超过库存数量"
                    : limit < 0 || limit > total ? "限购数量不能超过折扣数量" : null;
            if (error != null) {
                throw StandInServer.fail(REFUSED, error);
            }
            p.addProperty("limitDiscountId", id != null ? id : UUID.randomUUID().toString().substring(0, 12));
            p.addProperty("limitDiscountPrice", price);
            p.addProperty("limitDiscountBeginTime", begin);
            p.addProperty("limitDiscountEndTime", end);
            p.addProperty("limitDiscountTotalQuantity", total);
            p.addProperty("limitDiscountSaledQuantity", 0);
            p.addProperty("limitDiscountLimitQuantity", limit);
            return null;
        });
        server.route("DELETE", "limitDiscount/{id}", call -> {
            List<JsonObject> found = store.where("products", "limitDiscountId", call.path.get(0));
            if (found.isEmpty()) {
                throw new StandInServer.Reply(404, null);
            }
            Arrays.asList(DISCOUNT).forEach(own(store, call, text(found.get(0), "id"))::remove);
            return null;
        });
        server.route("GET", "{shopId}/shopTag", call -> Shops.tags(store, mine(store, call, call.path.get(0)), null));
        // A category, top-level or (with parentId) under a top-level one.
        server.route("POST", "{shopId}/shopTag", call -> {
            String shopId = mine(store, call, call.path.get(0)), parent = text(call.json(), "parentId");
            if (parent != null && text(tag(store, call, parent), "parentId") != null) {
                throw StandInServer.fail(REFUSED, "只能有两级分类");
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("shopId", shopId);
            tag.addProperty("parentId", parent);
            tag.addProperty("name", name(store, shopId, parent, call.json(), null));
            tag.addProperty("idx", siblings(store, shopId, parent).size());
            store.insert("shopTags", tag);
            return null;
        });
        server.route("PUT", "{shopId}/shopTag/{id}", call -> {
            String shopId = mine(store, call, call.path.get(0));
            JsonObject tag = tag(store, call, call.path.get(1));
            tag.addProperty("name", name(store, shopId, text(tag, "parentId"), call.json(), tag));
            return null;
        });
        // A category without sub-categories; its goods lose it.
        server.route("DELETE", "{shopId}/shopTag/{id}", call -> {
            String shopId = mine(store, call, call.path.get(0));
            JsonObject tag = tag(store, call, call.path.get(1));
            if (!siblings(store, shopId, text(tag, "id")).isEmpty()) {
                throw StandInServer.fail(REFUSED, "请先删除子分类");
            }
            store.all("shopTags").remove(tag);
            reindex(siblings(store, shopId, text(tag, "parentId")));
            for (JsonObject p : store.where("products", "shopId", shopId)) {
                if (ids(p, "shopProductTags").contains(text(tag, "id"))) {
                    p.getAsJsonArray("shopProductTags").remove(ids(p, "shopProductTags").indexOf(text(tag, "id")));
                }
            }
            return null;
        });
        // Moves a category to the idx place (none: last) under parentId (none: top level).
        server.route("POST", "{shopId}/shopTag/move/{id}", call -> {
            String shopId = mine(store, call, call.path.get(0)), parent = call.q("parentId");
            JsonObject tag = tag(store, call, call.path.get(1));
            if (parent != null && (parent.equals(text(tag, "id")) || !siblings(store, shopId, text(tag, "id")).isEmpty()
                    || text(tag(store, call, parent), "parentId") != null)) {
                throw StandInServer.fail(REFUSED, "只能有两级分类");
            }
            List<JsonObject> from = siblings(store, shopId, text(tag, "parentId"));
            from.remove(tag);
            reindex(from);
            List<JsonObject> to = siblings(store, shopId, parent);
            to.remove(tag);
            to.add(Math.min(call.qi("idx", to.size()), to.size()), tag);
            tag.addProperty("parentId", parent);
            reindex(to);
            return null;
        });
    }

    /** The user's open or closed shop; none is refused. */
    private static JsonObject shop(Store store, StandInServer.Call call) {
        List<JsonObject> shops = store.where("shops", "userId", text(call.user(), "id"));
        if (shops.isEmpty()) {
            throw StandInServer.fail(REFUSED, "您还没有开店");
        }
        return shops.get(0);
    }

    /** The id of the shop in the path, when it is the user's. */
    private static String mine(Store store, StandInServer.Call call, String shopId) {
        if (!text(shop(store, call), "id").equals(shopId)) {
            throw StandInServer.fail(REFUSED, "不是您的店铺");
        }
        return shopId;
    }

    /** A product of the user's shop. */
    private static JsonObject own(Store store, StandInServer.Call call, String id) {
        JsonObject p = store.get("products", id);
        mine(store, call, text(p, "shopId"));
        return p;
    }

    private static JsonObject tag(Store store, StandInServer.Call call, String id) {
        JsonObject tag = store.get("shopTags", id);
        mine(store, call, text(tag, "shopId"));
        return tag;
    }

    /** The shop's goods, newest first. */
    private static List<JsonObject> goods(Store store, StandInServer.Call call) {
        List<JsonObject> rows = store.where("products", "shopId", text(shop(store, call), "id"));
        rows.sort(Comparator.comparingDouble(p -> -num(p, "createdAt")));
        return rows;
    }

    private static List<JsonObject> views(Store store, List<JsonObject> rows, StandInServer.Call call) {
        List<JsonObject> views = new ArrayList<>();
        rows.forEach(p -> views.add(store.product(p, call.user())));
        return views;
    }

    /** A discount running or to come. */
    private static boolean discounting(JsonObject p) {
        return text(p, "limitDiscountId") != null && num(p, "limitDiscountEndTime") >= System.currentTimeMillis();
    }

    /** Not a lot, or a lot whose session has not begun bidding. */
    private static boolean bidding(Store store, JsonObject p) {
        JsonObject session = store.find("auctions", text(p, "auctionId"));
        return session == null || num(session, "beginTime") > System.currentTimeMillis();
    }

    private static boolean blank(JsonObject o, String field) {
        return text(o, field) == null || text(o, field).replace(";", "").trim().isEmpty();
    }

    /** The ids of a list of {id, ...} in a field. */
    private static List<String> ids(JsonObject o, String field) {
        List<String> ids = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            o.getAsJsonArray(field).forEach(e -> ids.add(text(e.getAsJsonObject(), "id")));
        }
        return ids;
    }

    /** {id, name} of the collection's objects with these ids that pass the test. */
    private static JsonArray named(Store store, String collection, List<String> ids, Predicate<JsonObject> test) {
        JsonArray named = new JsonArray();
        for (String id : ids) {
            JsonObject o = store.find(collection, id);
            if (o != null && test.test(o)) {
                JsonObject item = new JsonObject();
                item.add("id", o.get("id"));
                item.add("name", o.get("name"));
                named.add(item);
            }
        }
        return named;
    }

    /** The categories under the parent (null: top level), by idx. */
    private static List<JsonObject> siblings(Store store, String shopId, String parentId) {
        List<JsonObject> level = store.where("shopTags", "shopId", shopId);
        level.removeIf(t -> !Objects.equals(parentId, text(t, "parentId")));
        level.sort(Comparator.comparingDouble(t -> num(t, "idx")));
        return level;
    }

    private static void reindex(List<JsonObject> level) {
        for (int i = 0; i < level.size(); i++) {
            level.get(i).addProperty("idx", i);
        }
    }

    /** A category's name: not empty, and unlike the others beside it. */
    private static String name(Store store, String shopId, String parentId, JsonObject body, JsonObject self) {
        String name = text(body, "name") == null ? "" : text(body, "name").trim();
        if (name.isEmpty()) {
            throw StandInServer.fail(REFUSED, "请输入分类名称");
        }
        for (JsonObject other : siblings(store, shopId, parentId)) {
            if (other != self && name.equals(text(other, "name"))) {
                throw StandInServer.fail(REFUSED, "分类名称已存在");
            }
        }
        return name;
    }
}
