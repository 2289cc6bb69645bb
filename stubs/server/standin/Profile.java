package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's account settings: the profile, passwords, bound phone and e-mail, the real-name check, the
 * device lock with its phones and devices, the upload keys (sts/getKey) with the object storage they open, and the
 * app's installer packages (/getapp?file=, from "versions").
 * <p>
 * The OSS SDK puts an object to an endpoint given as an IP address at "//{key}", which Java's server reads as a host
 * name and a path; so the upload folder starts with two fixed names, "upload/kljiyou/{user}", the second one
 * naming the server's context.
 */
class Profile {
    static final String BUCKET = "kljiyou";
    /** Error code of the 417 answers here. */
    static final int REFUSED = 1005;

    static void register(StandInServer server) {
        Store store = server.store;
        // Upload keys by security token; users who proved their security phone (codeVerify), who may now set the
        // emergency phone.
        Map<String, JsonObject> keys = new HashMap<>();
        Set<String> verified = new HashSet<>();
        server.route("GET", "user/myProfile", call -> profile(store, call.user()));
        server.route("PUT", "user/updateProfile", call -> {
            JsonObject user = call.user(), body = call.json();
            String nickName = text(body, "nickName"), avatar = text(body, "avatar"), birthday = text(body, "birthday");
            if (nickName != null && nickName.trim().length() < 2) {
                throw StandInServer.fail(REFUSED, "昵称至少2个字");
            }
            if (birthday != null && !adult(birthday)) {
                throw StandInServer.fail(REFUSED, "请选择正确的出生日期");
            }
            if (avatar != null && !avatar.equals(text(user, "avatar")) && !uploaded(store, user, avatar)) {
                throw StandInServer.fail(REFUSED, "头像未上传");
            }
            for (String field : new String[]{"nickName", "avatar", "birthday"}) {
                if (body.has(field)) {
                    user.add(field, body.get(field));
                }
            }
            return null;
        });
        // A new login password ends every session; the caller gets a new token. The pay password also renews it.
        server.route("PUT", "user/updatePassword", call -> {
            JsonObject user = call.user();
            useCode(store, call.json(), 11, text(user, "mobilePhone"), text(user, "email"));
            return renew(store, user, "password", call.json());
        });
        server.route("PUT", "user/updatePayPassword", call -> {
            JsonObject user = call.user();
            useCode(store, call.json(), 13, text(user, "mobilePhone"), text(user, "email"));
            return renew(store, user, "payPassword", call.json());
        });
        server.route("PUT", "user/updatePhone", call -> bind(store, call.user(), call.json(), "mobilePhone", 31));
        server.route("PUT", "user/updateEmail", call -> bind(store, call.user(), call.json(), "email", 61));
        server.route("PUT", "user/updateSecurityPhone", call -> bind(store, call.user(), call.json(), "securityPhone", 33));
        server.route("POST", "codeVerify", call -> {
            JsonObject user = call.user();
            useCode(store, call.json(), 34, text(user, "securityPhone"));
            verified.add(text(user, "id"));
            return null;
        });
        server.route("PUT", "user/updateEmergencyPhone", call -> {
            JsonObject user = call.user();
            if (!verified.contains(text(user, "id"))) {
                throw StandInServer.fail(REFUSED, "请先验证密保手机");
            }
            bind(store, user, call.json(), "emergencyPhone", 35);
            verified.remove(text(user, "id"));
            return null;
        });
        // Sent for review (status 2); photos are new uploads of the user or the ones of a refused submission.
        server.route("PUT", "user/realNameAuth", call -> {
            JsonObject user = call.user(), body = call.json();
            int status = number(user, "realNameAuth");
            String idCard = text(body, "idCard"), images = text(body, "idCardImages");
            if (status == 1 || status == 2) {
                throw StandInServer.fail(REFUSED, status == 1 ? "您已通过实名认证" : "实名认证中，请耐心等待");
            }
            if (text(body, "name") == null || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                throw StandInServer.fail(REFUSED, "请填写正确的姓名和身份证号");
            }
            List<String> old = Arrays.asList(String.valueOf(text(user, "idCardImages")).split(";"));
            String[] photos = images == null ? new String[0] : images.split(";");
            if (photos.length != 3 || !Arrays.stream(photos).allMatch(p -> old.contains(p) || uploaded(store, user, p))) {
                throw StandInServer.fail(REFUSED, "请上传完整身份证信息");
            }
            for (String field : new String[]{"name", "idCard", "idCardImages"}) {
                user.add(field, body.get(field));
            }
            user.addProperty("realNameAuth", 2);
            user.remove("realNameAuthFailedReason");
            return null;
        });
        server.route("PUT", "user/deviceLock", call -> {
            JsonObject user = call.user();
            int lock = number(call.json(), "deviceLock");
            if (lock == 1 && text(user, "securityPhone") == null && text(user, "emergencyPhone") == null) {
                throw StandInServer.fail(REFUSED, "请先设置密保手机或应急手机");
            }
            user.addProperty("deviceLock", lock == 1 ? 1 : 0);
            return null;
        });
        server.route("GET", "userDevice", call -> store.where("userDevices", "userId", text(call.user(), "id")));
        server.route("DELETE", "userDevice/{id}", call -> {
            JsonObject device = store.get("userDevices", call.path.get(0));
            if (!device.get("userId").equals(call.user().get("id"))) {
                throw new StandInServer.Reply(404, null);
            }
            store.all("userDevices").remove(device);
            return null;
        });
        // Short-lived keys for one folder of the bucket, and where the storage is (this server).
        server.route("GET", "sts/getKey", call -> {
            JsonObject key = new JsonObject();
            key.addProperty("accessKeyId", "STS." + random());
            key.addProperty("accessKeySecret", random());
            key.addProperty("securityToken", random());
            key.addProperty("region", "oss-cn-hangzhou");
            key.addProperty("bucket", BUCKET);
            key.addProperty("path", "upload/" + BUCKET + "/" + text(call.user(), "id"));
            key.addProperty("endpoint", server.host().replaceAll("/$", ""));
            key.add("userId", call.user().get("id"));
            keys.put(text(key, "securityToken"), key);
            return key;
        });
        // An object upload signed with those keys, into their folder.
        server.http.createContext("/" + BUCKET + "/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().toString().replaceFirst("^/+", ""), StandardCharsets.UTF_8);
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            int status = 403;
            synchronized (store) {
                JsonObject key = keys.get(exchange.getRequestHeaders().getFirst("x-oss-security-token"));
                String signed = exchange.getRequestHeaders().getFirst("Authorization");
                if (!exchange.getRequestMethod().equals("PUT")) {
                    status = 405;
                } else if (key != null && signed != null && signed.startsWith("OSS " + text(key, "accessKeyId") + ":")
                        && path.startsWith(text(key, "path") + "/")) {
                    JsonObject object = new JsonObject();
                    object.addProperty("key", path);
                    object.addProperty("size", bytes.length);
                    object.add("userId", key.get("userId"));
                    store.all("objects").add(object);
                    status = 200;
                }
            }
            send(exchange, status, new byte[0]);
        });
        // The installer package of an offered version.
        server.http.createContext("/getapp", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            String file = URLDecoder.decode(query.replaceFirst("^file=", ""), StandardCharsets.UTF_8);
            List<JsonObject> versions;
            synchronized (store) {
                versions = store.where("versions", "fileName", file);
            }
            send(exchange, versions.isEmpty() ? 404 : 200, versions.isEmpty() ? new byte[0]
                    : text(versions.get(0), "content").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The user as myProfile answers: without password hashes, with its order counts, bank card and shop flags. */
    static JsonObject profile(Store store, JsonObject user) {
        JsonObject profile = Account.session(user);
        String id = text(user, "id");
        List<Integer> statuses = Arrays.asList(1, 20, 50, 98);
        int[] counts = new int[4];
        for (JsonObject order : store.where("orders", "userId", id)) {
            int index = statuses.indexOf(number(order, "status"));
            if (index >= 0) {
                counts[index]++;
            }
        }
        profile.addProperty("oNumPendingPayment", counts[0]);
        profile.addProperty("oNumPendingShip", counts[1]);
        profile.addProperty("oNumShipping", counts[2]);
        profile.addProperty("oNumPendingReview", counts[3]);
        profile.addProperty("hasPayPassword", user.has("payPassword"));
        profile.addProperty("hasBankCard", !store.where("bankCards", "userId", id).isEmpty());
        List<JsonObject> shops = store.where("shops", "userId", id);
        profile.addProperty("hasShop", !shops.isEmpty());
        if (!shops.isEmpty()) {
            profile.add("shopId", shops.get(0).get("id"));
            profile.add("shopStatus", shops.get(0).get("status"));
        }
        return profile;
    }

    /** Stores the new password hash and hands out a new token (older sessions end). */
    private static JsonObject renew(Store store, JsonObject user, String field, JsonObject body) {
        if (text(body, "password") == null) {
            throw StandInServer.fail(REFUSED, "请输入密码");
        }
        user.add(field, body.get("password"));
        store.logout(user);
        store.login(user);
        return profile(store, user);
    }

    /** Binds a phone or e-mail after the code sent to it; a login name (phone, e-mail) may not be another user's. */
    private static Object bind(Store store, JsonObject user, JsonObject body, String field, int codeType) {
        String value = text(body, field);
        if (value == null) {
            throw StandInServer.fail(REFUSED, "请输入手机号或邮箱");
        }
        JsonObject owner = Account.account(store, value);
        if (owner != null && owner != user && (field.equals("mobilePhone") || field.equals("email"))) {
            throw StandInServer.fail(REFUSED, "该手机号或邮箱已被使用");
        }
        useCode(store, body, codeType, value);
        user.addProperty(field, value);
        return null;
    }

    /** Uses up the code (validationCode or code) sent to one of the targets for this type. */
    private static void useCode(Store store, JsonObject body, int codeType, String... targets) {
        String code = body.has("code") ? text(body, "code") : text(body, "validationCode");
        for (String target : targets) {
            if (target != null && code != null && code.equals(store.codes.get(target + "/" + codeType))) {
                store.codes.remove(target + "/" + codeType);
                return;
            }
        }
        throw StandInServer.fail(Account.WRONG_CODE, "验证码错误");
    }

    private static boolean uploaded(Store store, JsonObject user, String key) {
        return store.where("objects", "key", key).stream().anyMatch(o -> o.get("userId").equals(user.get("id")));
    }

    /** A "yyyy-MM-dd" date at least 18 years ago. */
    private static boolean adult(String birthday) {
        try {
            return !LocalDate.parse(birthday).isAfter(LocalDate.now().minusYears(18));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
