/*
 * Registers the server's start-up and home GET routes, each answering from the in-memory store:
 * regions updated after the client's lastUpdatedAt, the highest version above the caller's (or
 * null), unended auction sessions sorted by begin time, on-sale products listed by flag and by
 * favorite count, and tag trees built by recursing on parentId. The unread count calls user(), so
 * a request without a valid token gets 401.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's start-up and home endpoints: regions, the update check, the home page, banners, tags and
 * the unread-message count.
 */
class Start {

    static void register(StandInServer server) {
        Store store = server.store;
        // Rows changed after the client's newest one.
        server.route("GET", "region", call -> {
            long after = Long.parseLong(call.query.getOrDefault("lastUpdatedAt", "0"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject region : store.all("regions")) {
                if (region.get("updatedAt").getAsLong() > after) {
                    rows.add(region);
                }
            }
            return rows;
        });
        // The newest version on offer, if it is newer than the caller's.
        server.route("GET", "checkUpdate/{version}", call -> {
            int current = Integer.parseInt(call.path.get(0));
            return store.all("versions").stream().filter(v -> v.get("versionCode").getAsInt() > current)
                    .max(Comparator.comparingInt(v -> v.get("versionCode").getAsInt())).orElse(null);
        });
        server.route("GET", "home", call -> {
            JsonObject home = new JsonObject();
            home.add("chanels", StandInServer.GSON.toJsonTree(store.all("channels")));
            return home;
        });
        server.route("GET", "home/scrolling", call -> store.all("scrolls"));
        server.route("GET", "banner", call -> store.all("banners"));
        // Sessions that have not ended, soonest first.
        server.route("GET", "home/auction", call -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject auction : store.all("auctions")) {
                if (auction.get("realEndTime").getAsLong() > System.currentTimeMillis()) {
                    // The card names the sending shop and shows the session's lot counts and lots.
                    open.add(Auctions.view(store, auction, true));
                }
            }
            open.sort(Comparator.comparingLong(a -> a.get("beginTime").getAsLong()));
            return open;
        });
        // The three home lists of goods on sale: featured, newly recommended, and most favoured.
        server.route("GET", "home/product", call -> {
            List<JsonObject> onSale = new ArrayList<>();
            for (JsonObject product : store.where("products", "status", 1)) {
                onSale.add(store.product(product, call.userOrNull()));
            }
            JsonObject home = new JsonObject();
            home.add("featured", list(onSale, "isFeatured"));
            home.add("newly", list(onSale, "isNewlyRecommend"));
            onSale.sort(Comparator.comparingDouble(p -> -Products.num(p, "favoriteCount")));
            home.add("favorite", StandInServer.GSON.toJsonTree(onSale));
            return home;
        });
        // All tags, as a tree: each top-level tag carries its sub-tags.
        server.route("GET", "tag", call -> tags(store, null));
        server.route("GET", "tag/{type}", call -> tags(store, Integer.parseInt(call.path.get(0))));
        server.route("GET", "message/getUnReadCount", call -> {
            int count = 0;
            for (JsonObject notice : store.where("notices", "userId", call.user().get("id").getAsString())) {
                count += notice.get("isReaded").getAsBoolean() ? 0 : 1;
            }
            return Map.of("count", count);
        });
    }

    private static JsonArray list(List<JsonObject> products, String flag) {
        JsonArray flagged = new JsonArray();
        for (JsonObject product : products) {
            if (product.has(flag) && product.get(flag).getAsBoolean()) {
                flagged.add(product);
            }
        }
        return flagged;
    }

    private static List<JsonObject> tags(Store store, Integer type) {
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject tag : store.all("tags")) {
            if ((type == null || tag.get("tagType").getAsInt() == type) && !tag.has("parentId")) {
                top.add(withSubTags(store, tag));
            }
        }
        return top;
    }

    private static JsonObject withSubTags(Store store, JsonObject tag) {
        JsonObject copy = tag.deepCopy();
        JsonArray subTags = new JsonArray();
        for (JsonObject sub : store.where("tags", "parentId", tag.get("id").getAsString())) {
            subTags.add(withSubTags(store, sub));
        }
        copy.add("subTags", subTags);
        return copy;
    }
}
