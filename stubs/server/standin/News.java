package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's market prices (by market tag and keyword, and the collection behind a price row), news
 * articles by tab, and the user's notices (list, delete, mark all read). Comments on an article are posts of
 * itemType 1 (Library); the unread count is Start's.
 */
class News {

    static void register(StandInServer server) {
        Store store = server.store;
        // Rows of the market tag or of a tag below it, whose number or names hold the keyword.
        server.route("GET", "collectionPrice", call -> {
            String tagId = call.q("tagId"), keyword = call.q("keyword");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.all("collectionPrices")) {
                String tag = text(row, "tagId");
                boolean inTag = tagId == null || tagId.equals(tag) || tagId.equals(text(store.find("tags", tag), "parentId"));
                String words = (text(row, "shortColNum") + " " + text(row, "shortName") + " " + text(row, "shortDisplayName")).toLowerCase();
                if (inTag && (keyword == null || words.contains(keyword.toLowerCase()))) {
                    rows.add(row);
                }
            }
            return call.page(rows);
        });
        // Registered before Library's collection/{id}, which would take the name for an id: the collection of that
        // number whose name holds the short name.
        server.route("GET", "collection/getByColAndShortName", call -> {
            String colNum = call.q("colNum"), shortName = call.q("shortName");
            for (JsonObject c : store.all("collections")) {
                if (colNum != null && colNum.equalsIgnoreCase(text(c, "colNum"))
                        && (shortName == null || text(c, "name").contains(shortName))) {
                    return c;
                }
            }
            throw new StandInServer.Reply(404, null);
        });
        // Newest first; oneLevelTag "0" (the recommended tab) is every article. followCount counts its comments.
        server.route("GET", "article", call -> {
            String tagId = call.q("oneLevelTag");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : store.all("articles")) {
                if (tagId == null || tagId.equals("0") || tagId.equals(text(article, "tagId"))) {
                    JsonObject view = article.deepCopy();
                    view.addProperty("followCount", store.where("posts", "itemId", text(article, "id")).stream()
                            .filter(p -> num(p, "itemType") == 1 && text(p, "parentId") == null).count());
                    rows.add(view);
                }
            }
            rows.sort(Comparator.comparingDouble(a -> -num(a, "createdAt")));
            return call.page(rows);
        });
        // The user's notices, newest first, each with its text as the intro.
        server.route("GET", "message", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject notice : store.where("notices", "userId", text(call.user(), "id"))) {
                JsonObject view = notice.deepCopy();
                view.add("intro", notice.get("content"));
                rows.add(view);
            }
            rows.sort(Comparator.comparingDouble(n -> -num(n, "createdAt")));
            return call.page(rows);
        });
        // Only the user's own notice; another's is answered 404 like a missing one.
        server.route("DELETE", "message/{id}", call -> {
            String userId = text(call.user(), "id");
            JsonObject notice = store.get("notices", call.path.get(0));
            if (!userId.equals(text(notice, "userId"))) {
                throw new StandInServer.Reply(404, null);
            }
            store.all("notices").remove(notice);
            return null;
        });
        server.route("POST", "message/markAllAsRead", call -> {
            for (JsonObject notice : store.where("notices", "userId", text(call.user(), "id"))) {
                notice.addProperty("isReaded", true);
            }
            return null;
        });
    }
}
