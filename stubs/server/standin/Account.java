package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The stand-in server's account endpoints: verification codes, sign-in with the new-device check (device lock),
 * QQ/WeChat sign-in, sign-up and password reset. Passwords arrive as lower-case MD5 and are compared with the
 * stored ones; a sign-in hands out a new token.
 */
class Account {
    /** Code types: sign-up, forgotten password, new device by the security phone, by the emergency phone. */
    static final int SIGN_UP = 0, FORGET = 12, SECURITY = 34, EMERGENCY = 36;
    /** Error codes of the 417 answers (1001 would close the app's top screen). */
    static final int CLOSE = 1001, WRONG_LOGIN = 1002, WRONG_CODE = 1003, ACCOUNT = 1004;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer server) {
        Store store = server.store;
        // A 6-digit code for the phone or e-mail asked for (or the third-party account's), kept under
        // "name/codeType" and printed to the log, as the SMS or e-mail would bring it.
        server.route("GET", "validationCode", call -> {
            int codeType = call.qi("codeType", -1);
            String name = call.q("userName");
            JsonObject user = name != null ? account(store, name)
                    : thirdParty(store, call.q("thirdPartyOpenId"), call.qi("thirdPartyUserType", 0));
            if (name == null) {
                name = call.q("thirdPartyOpenId");
            }
            String to = name;
            // 34 also serves a logged-in user proving the security phone (Profile); signing in needs an account.
            boolean device = (codeType == SECURITY || codeType == EMERGENCY) && call.userOrNull() == null;
            if (codeType == SIGN_UP && user != null) {
                throw StandInServer.fail(ACCOUNT, "该账号已注册");
            } else if ((codeType == FORGET || device) && user == null) {
                throw StandInServer.fail(ACCOUNT, "该账号不存在");
            } else if (device) {
                // Only a locked account on a new device gets these; otherwise the verify screen is stale.
                to = text(user, codeType == SECURITY ? "securityPhone" : "emergencyPhone");
                if (flag(user, "deviceLock") != 1 || to == null) {
                    throw StandInServer.fail(CLOSE, "该账号无需验证设备，请重新登录");
                }
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.codes.put(name + "/" + codeType, code);
            System.out.println("[stand-in] validationCode " + name + "/" + codeType + " to " + to + ": " + code);
            return null;
        });
        server.route("POST", "signin", call -> {
            JsonObject body = call.json();
            String name = text(body, "userName");
            JsonObject user = account(store, name);
            if (user == null || !text(user, "password").equals(text(body, "password"))) {
                throw StandInServer.fail(WRONG_LOGIN, "账号或密码错误");
            }
            return signIn(store, user, name, body);
        });
        // QQ (2) or WeChat (1): the account tied to the platform's open id, made on its first sign-in.
        server.route("POST", "signin3Party", call -> {
            JsonObject body = call.json();
            String openId = text(body, "thirdPartyOpenId");
            int type = flag(body, "thirdPartyUserType");
            if (openId == null || text(body, "thirdPartyAccessToken") == null || (type != 1 && type != 2)) {
                throw StandInServer.fail(WRONG_LOGIN, "第三方授权失败");
            }
            JsonObject user = thirdParty(store, openId, type);
            if (user == null) {
                user = newUser(store, text(body, "nickName"));
                user.add("avatar", body.get("avatar"));
                user.add(type == 1 ? "wechatId" : "qqId", body.get("nickName"));
                JsonObject link = new JsonObject();
                link.addProperty("openId", openId);
                link.addProperty("userType", type);
                link.add("userId", user.get("id"));
                store.insert("thirdParties", link);
            }
            return signIn(store, user, openId, body);
        });
        server.route("POST", "signup", call -> {
            JsonObject body = call.json();
            String name = text(body, "userName");
            if (name == null || text(body, "password") == null) {
                throw StandInServer.fail(ACCOUNT, "请填写账号和密码");
            }
            if (account(store, name) != null) {
                throw StandInServer.fail(ACCOUNT, "该账号已注册");
            }
            useCode(store, name, SIGN_UP, text(body, "validationCode"));
            JsonObject user = newUser(store, null);
            user.addProperty("userName", name);
            user.addProperty(name.contains("@") ? "email" : "mobilePhone", name);
            user.add("password", body.get("password"));
            return signIn(store, user, name, body);
        });
        // A new password ends every other session; the caller is signed in with it.
        server.route("POST", "resetPassword", call -> {
            JsonObject body = call.json();
            String name = text(body, "userName");
            JsonObject user = account(store, name);
            if (user == null || text(body, "password") == null) {
                throw StandInServer.fail(ACCOUNT, "该账号不存在");
            }
            useCode(store, name, FORGET, text(body, "validationCode"));
            user.add("password", body.get("password"));
            store.logout(user);
            store.login(user);
            return session(user);
        });
    }

    /**
     * Signs the user in from the body's device. A locked account on a device it has not seen is answered 202 with
     * its phones and no token, unless the body brings the code sent to one of them; the device is then remembered.
     */
    private static JsonObject signIn(Store store, JsonObject user, String codeName, JsonObject body) {
        JsonObject device = body.has("userDevice") && body.get("userDevice").isJsonObject()
                ? body.getAsJsonObject("userDevice") : new JsonObject();
        String token = text(device, "deviceToken");
        boolean known = token != null && store.where("userDevices", "deviceToken", token).stream()
                .anyMatch(d -> d.get("userId").equals(user.get("id")));
        if (flag(user, "deviceLock") == 1 && !known) {
            if (text(body, "validationCode") == null) {
                JsonObject phones = new JsonObject();
                phones.add("securityPhone", user.get("securityPhone"));
                phones.add("emergencyPhone", user.get("emergencyPhone"));
                throw new StandInServer.Reply(202, phones);
            }
            int codeType = flag(body, "codeType");
            useCode(store, codeName, codeType == EMERGENCY ? EMERGENCY : SECURITY, text(body, "validationCode"));
        }
        if (!known && token != null) {
            JsonObject row = new JsonObject();
            row.add("userId", user.get("id"));
            row.add("deviceName", device.get("deviceName"));
            row.add("deviceModel", device.get("deviceModel"));
            row.addProperty("deviceToken", token);
            store.insert("userDevices", row);
        }
        store.login(user);
        return session(user);
    }

    /** Checks a code against the one sent and uses it up. */
    private static void useCode(Store store, String name, int codeType, String code) {
        String key = name + "/" + codeType;
        if (code == null || !code.equals(store.codes.get(key))) {
            throw StandInServer.fail(WRONG_CODE, "验证码错误");
        }
        store.codes.remove(key);
    }

    private static JsonObject newUser(Store store, String nickName) {
        JsonObject user = new JsonObject();
        user.addProperty("nickName", nickName);
        user.addProperty("balance", 0);
        user.addProperty("point", 0);
        user.addProperty("levelCode", "1");
        user.addProperty("deviceLock", 0);
        user.addProperty("realNameAuth", 0);
        return store.insert("users", user);
    }

    /** The user whose user name, mobile phone or e-mail is the name given. */
    static JsonObject account(Store store, String name) {
        for (String field : new String[]{"userName", "mobilePhone", "email"}) {
            if (name != null && !store.where("users", field, name).isEmpty()) {
                return store.where("users", field, name).get(0);
            }
        }
        return null;
    }

    private static JsonObject thirdParty(Store store, String openId, int type) {
        for (JsonObject link : store.where("thirdParties", "openId", openId)) {
            if (flag(link, "userType") == type) {
                return store.find("users", link.get("userId").getAsString());
            }
        }
        return null;
    }

    /** The user as the app keeps it: with its token, without the password hashes. */
    static JsonObject session(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("payPassword");
        return copy;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int flag(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
