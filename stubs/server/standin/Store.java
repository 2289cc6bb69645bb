package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's in-memory store: named collections of JSON objects, loaded from seed.json beside this
 * class. A string value "now", "now+2h" or "now-3d" (s, m, h, d) is read as that time in epoch milliseconds, so
 * the seed's auctions and discounts stand where they should against the clock.
 */
public class Store {
    private static final Pattern TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    /** Verification codes sent, by "userName/codeType": what a person would receive by SMS or e-mail. */
    public final Map<String, String> codes = new HashMap<>();
    /** What other areas add to each product view (user may be null), e.g. an auction lot's session and bids. */
    public final List<BiConsumer<JsonObject, JsonObject>> productViews = new ArrayList<>();

    static Store load() {
        Store store = new Store();
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Entry<String, JsonElement> entry : seed.entrySet()) {
            List<JsonObject> list = store.all(entry.getKey());
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                list.add(times(element).getAsJsonObject());
            }
        }
        for (JsonObject user : store.all("users")) {
            if (user.has("userToken")) {
                store.tokens.put(user.get("userToken").getAsString(), user.get("id").getAsString());
            }
        }
        return store;
    }

    private static JsonElement times(JsonElement element) {
        if (element.isJsonObject()) {
            for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(times(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, times(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = TIME.matcher(element.getAsString());
            if (matcher.matches()) {
                long offset = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1))
                        * Map.of("s", 1000L, "m", 60000L, "h", 3600000L, "d", 86400000L).get(matcher.group(2));
                return new JsonPrimitive(System.currentTimeMillis() + offset);
            }
        }
        return element;
    }

    /** A collection by name, made empty on first use. */
    public List<JsonObject> all(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The objects of a collection whose field equals the value (compared as text). */
    public List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : all(name)) {
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(String.valueOf(value))) {
                found.add(object);
            }
        }
        return found;
    }

    public JsonObject find(String name, String id) {
        List<JsonObject> found = where(name, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The object by id; an unknown id is answered 404. */
    public JsonObject get(String name, String id) {
        JsonObject object = find(name, id);
        if (object == null) {
            throw new StandInServer.Reply(404, null);
        }
        return object;
    }

    /** Adds an object with a new id and createdAt. */
    public JsonObject insert(String name, JsonObject object) {
        object.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        object.addProperty("createdAt", System.currentTimeMillis());
        all(name).add(object);
        return object;
    }

    /**
     * A product as the app reads it: a copy with its shop, and isFavorite for the user (null: nobody logged in).
     */
    public JsonObject product(JsonObject product, JsonObject user) {
        JsonObject copy = product.deepCopy();
        if (product.has("shopId")) {
            copy.add("shop", find("shops", product.get("shopId").getAsString()));
        }
        String id = product.get("id").getAsString();
        copy.addProperty("isFavorite", user != null && where("favorites", "userId", user.get("id").getAsString())
                .stream().anyMatch(f -> id.equals(f.get("itemId").getAsString())));
        productViews.forEach(view -> view.accept(copy, user));
        return copy;
    }

    public JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }

    /** A new token for the user, stored with it as userToken. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        user.addProperty("userToken", token);
        return token;
    }

    /** Ends every session of the user (a stale token is then answered 401). */
    public void logout(JsonObject user) {
        tokens.values().removeIf(id -> id.equals(user.get("id").getAsString()));
    }
}
