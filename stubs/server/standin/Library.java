package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The stand-in server's collection library and forum: collections by category, keyword and catalogue order, a
 * collection and whether the user keeps it, the forum's topics (on a collection, by category tab, by keyword),
 * the replies to a topic and the comments on an article, and writing any of them. Likes go through favorite/0
 * (Products). A collection's goods are product/front with its collectionId (Products).
 */
class Library {
    /** Error code of the 417 answers here. */
    static final int REFUSED = 1800;

    static void register(StandInServer server) {
        Store store = server.store;
        // By category (the tag or one below it) and a keyword in the name, number or topic; sortByIdx 1 is the
        // catalogue order falling, 0 rising.
        server.route("GET", "collection", call -> {
            String keyword = call.q("keyword"), category = call.q("category");
            int order = call.qi("sortByIdx", 1) == 1 ? -1 : 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.all("collections")) {
                if (under(store, text(c, "categoryId"), category) && (keyword == null || words(store, c).contains(keyword.toLowerCase()))) {
                    rows.add(c);
                }
            }
            rows.sort(Comparator.comparingDouble(c -> order * num(c, "idx")));
            return call.page(rows);
        });
        server.route("GET", "collection/{id}", call -> store.get("collections", call.path.get(0)));
        server.route("GET", "collection/{id}/isFavorite", call -> {
            JsonObject user = call.user(), answer = new JsonObject();
            String id = text(store.get("collections", call.path.get(0)), "id");
            answer.addProperty("id", id);
            answer.addProperty("isFavorite", store.where("favorites", "itemId", id).stream().anyMatch(f -> f.get("userId").equals(user.get("id"))));
            return answer;
        });
        // With parentId: the replies to that topic. Otherwise topics of a collection (itemType 0) or comments on an
        // article (1); itemId -1 is the whole forum, by category tab (tagId, "0" recommends all) and keyword.
        // Newest first; in a collection its pinned topics lead, in a category tab the forum-wide pinned ones.
        server.route("GET", "post/{itemType}/front/{itemId}", call -> {
            int itemType = Integer.parseInt(call.path.get(0));
            String itemId = call.path.get(1), parentId = call.q("parentId"), keyword = call.q("keyword");
            String tagId = "0".equals(call.q("tagId")) ? null : call.q("tagId");
            boolean forum = itemId.equals("-1");
            if (parentId != null) {
                store.get("posts", parentId);
            } else if (!forum) {
                store.get(itemType == 1 ? "articles" : "collections", itemId);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : store.all("posts")) {
                boolean in = parentId != null ? parentId.equals(text(p, "parentId")) : text(p, "parentId") == null
                        && num(p, "itemType") == itemType && (forum ? under(store, text(store.find("collections",
                        text(p, "itemId")), "categoryId"), tagId) : itemId.equals(text(p, "itemId")));
                if (in && (keyword == null || (text(p, "title") + " " + text(p, "content")).contains(keyword))) {
                    rows.add(p);
                }
            }
            String pin = parentId != null ? null : !forum ? "isPinTop" : tagId != null ? "isPinAllTop" : null;
            rows.sort(Comparator.comparingDouble(p -> (pin == null ? 0 : num(p, pin) + num(p, "isPinAllTop") > 0 ? -1e15 : 0)
                    - num(p, "createdAt")));
            JsonObject user = call.userOrNull();
            return call.page(rows.stream().map(p -> view(store, p, user)).collect(Collectors.toList()));
        });
        // A topic on a collection (a title, up to 4 photos the writer uploaded), a reply to a topic (itemType 0 with
        // parentId = itemId), or a comment on an article (1).
        server.route("POST", "post/{itemType}/{itemId}", call -> {
            JsonObject user = call.user(), body = call.json(), post = new JsonObject();
            int itemType = Integer.parseInt(call.path.get(0));
            String itemId = call.path.get(1), content = text(body, "content"), images = text(body, "images");
            if (content == null || content.trim().isEmpty() || content.length() > 500) {
                throw StandInServer.fail(REFUSED, "请输入500字以内的内容");
            }
            if (itemType == 1) {
                store.get("articles", itemId);
            } else if (itemType != 0) {
                throw StandInServer.fail(REFUSED, "发帖类型错误");
            } else if (text(body, "parentId") != null) {
                JsonObject topic = store.get("posts", itemId);
                if (!itemId.equals(text(body, "parentId")) || text(topic, "parentId") != null) {
                    throw StandInServer.fail(REFUSED, "只能回复主题帖");
                }
                post.addProperty("parentId", itemId);
                itemId = text(topic, "itemId");
            } else {
                store.get("collections", itemId);
                String[] photos = images == null || images.isEmpty() ? new String[0] : images.split(";");
                if (text(body, "title") == null || text(body, "title").trim().isEmpty()) {
                    throw StandInServer.fail(REFUSED, "请输入标题");
                }
                for (String photo : photos) {
                    if (store.where("objects", "key", photo).stream().noneMatch(o -> o.get("userId").equals(user.get("id")))) {
                        throw StandInServer.fail(REFUSED, "图片未上传");
                    }
                }
                if (photos.length > 4) {
                    throw StandInServer.fail(REFUSED, "最多4张图片");
                }
                post.add("title", body.get("title"));
                post.add("images", body.get("images"));
                post.add("location", body.get("location"));
            }
            post.addProperty("itemType", itemType);
            post.addProperty("itemId", itemId);
            post.add("userId", user.get("id"));
            post.addProperty("content", content.trim());
            post.add("latLon", body.get("latLon"));
            post.add("ip", body.get("ip"));
            post.addProperty("likeCount", 0);
            store.insert("posts", post);
            return null;
        });
    }

    /** A post as the app reads it: its writer, reply count, intro, and whether the user likes it. */
    private static JsonObject view(Store store, JsonObject p, JsonObject user) {
        JsonObject view = p.deepCopy(), writer = store.find("users", text(p, "userId")), creator = new JsonObject();
        for (String field : new String[]{"id", "nickName", "avatar"}) {
            creator.add(field, writer.get(field));
        }
        view.add("creator", creator);
        view.addProperty("followCount", store.where("posts", "parentId", text(p, "id")).size());
        String content = text(p, "content");
        view.addProperty("intro", content.length() > 60 ? content.substring(0, 60) + "…" : content);
        view.addProperty("isLike", user != null && store.where("favorites", "itemId", text(p, "id")).stream()
                .anyMatch(f -> num(f, "type") == 0 && f.get("userId").equals(user.get("id"))));
        return view;
    }

    /** The category (or its tag tree) holds the tag; every one does when the tag is null. */
    private static boolean under(Store store, String id, String tag) {
        for (; tag != null && id != null; id = text(store.find("tags", id), "parentId")) {
            if (id.equals(tag)) {
                return true;
            }
        }
        return tag == null;
    }

    /** Name, number and topic names, lower case. */
    private static String words(Store store, JsonObject c) {
        StringBuilder words = new StringBuilder(text(c, "name") + " " + text(c, "colNum"));
        if (c.has("topics")) {
            for (JsonElement id : c.getAsJsonArray("topics")) {
                words.append(' ').append(text(store.find("tags", id.getAsString()), "name"));
            }
        }
        return words.toString().toLowerCase();
    }
}
