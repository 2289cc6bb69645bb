package standin;

import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * The stand-in server's shop for its owner: the owner's shop with its figures, opening one (after the real-name check
 * passed; it then waits for its deposit, status -2), its settings, the operating deposit (a "shopDeposit" payment,
 * paid from the balance through payment/{id}/payBalance; Alipay and WeChat leave it unpaid), and closing (-4) and
 * reopening (0). The owner's hasShop, shopId and shopStatus follow the shop.
 */
class MyShop {
    static final int REFUSED = 1500;
    static final BigDecimal DEPOSIT = new BigDecimal(500);

    static {
        Orders.PAID_BY_TYPE.put("shopDeposit", (store, payment) -> {
            JsonObject shop = store.get("shops", text(payment, "referenceIds"));
            shop.addProperty("deposit", DEPOSIT);
            shop.addProperty("depositTime", System.currentTimeMillis());
            sync(store, shop, num(shop, "status") == -2 ? 0 : (int) num(shop, "status"));
        });
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("GET", "shop/myShop", call -> Shops.view(store, mine(store, call.user()), call.user()));
        // Opens the user's shop (no id) or saves its settings; a new logo must be the user's upload.
        server.route("POST", "shop", call -> {
            JsonObject user = call.user(), body = call.json();
            JsonObject shop = text(body, "id") == null ? null : mine(store, user);
            if (shop != null && !text(body, "id").equals(text(shop, "id"))) {
                throw new StandInServer.Reply(404, null);
            }
            String name = text(body, "name"), logo = text(body, "logo");
            if (num(user, "realNameAuth") != 1) {
                throw StandInServer.fail(REFUSED, "请先通过实名认证");
            } else if (shop == null && !store.where("shops", "userId", text(user, "id")).isEmpty()) {
                throw StandInServer.fail(REFUSED, "您已经开过店铺");
            }
            for (String field : new String[]{"name", "logo", "description", "phone", "address", "regionCode", "postage"}) {
                if (text(body, field) == null || text(body, field).trim().isEmpty()) {
                    throw StandInServer.fail(REFUSED, "请填写完整的店铺信息");
                }
            }
            if (store.all("shops").stream().anyMatch(s -> s != shop && name.trim().equals(text(s, "name")))) {
                throw StandInServer.fail(REFUSED, "店铺名称已被使用");
            } else if (!text(body, "phone").matches("[\\d-]{7,20}")) {
                throw StandInServer.fail(REFUSED, "请填写正确的联系电话");
            } else if (num(body, "postage") < 0 || num(body, "freePostage") < 0) {
                throw StandInServer.fail(REFUSED, "请填写正确的运费");
            } else if (!(shop != null && logo.equals(text(shop, "logo")) || store.where("objects", "key", logo)
                    .stream().anyMatch(o -> o.get("userId").equals(user.get("id"))))) {
                throw StandInServer.fail(REFUSED, "店铺招牌未上传");
            }
            JsonObject saved = shop == null ? new JsonObject() : shop;
            for (String field : new String[]{"name", "logo", "description", "phone", "address", "regionCode",
                    "zipcode", "postage", "freePostage"}) {
                saved.add(field, body.get(field));
            }
            saved.addProperty("name", name.trim());
            if (shop == null) {
                saved.add("userId", user.get("id"));
                saved.addProperty("shopType", 0);
                saved.addProperty("levelCode", "1");
                saved.addProperty("favorableRate", 100);
                saved.addProperty("deposit", 0);
                store.insert("shops", saved);
                sync(store, saved, -2);
            }
            return null;
        });
        // A deposit payment for the user's shop while its deposit is not paid; an unpaid one is handed out again.
        server.route("POST", "payment/shopDeposit", call -> {
            JsonObject user = call.user(), shop = mine(store, user);
            if (num(shop, "deposit") >= DEPOSIT.doubleValue()) {
                throw StandInServer.fail(REFUSED, "保证金已缴纳");
            }
            for (JsonObject payment : store.where("payments", "referenceIds", text(shop, "id"))) {
                if ("shopDeposit".equals(text(payment, "type")) && num(payment, "status") == 0) {
                    return payment;
                }
            }
            JsonObject payment = new JsonObject();
            payment.add("userId", user.get("id"));
            payment.addProperty("type", "shopDeposit");
            payment.add("referenceIds", shop.get("id"));
            payment.addProperty("amount", DEPOSIT);
            payment.addProperty("status", 0);
            return store.insert("payments", payment);
        });
        // The owner closes an open shop (-4) or reopens one it closed (0).
        server.route("POST", "shop/closeOrOpen", call -> {
            JsonObject shop = mine(store, call.user());
            int status = (int) num(call.json(), "status"), now = (int) num(shop, "status");
            if (!(status == -4 && now == 0 || status == 0 && now == -4)) {
                throw StandInServer.fail(REFUSED, now == -2 ? "请先缴纳经营保证金" : "店铺状态不能更改");
            }
            sync(store, shop, status);
            return null;
        });
    }

    /** The user's shop; none is answered 417. */
    private static JsonObject mine(Store store, JsonObject user) {
        return store.where("shops", "userId", text(user, "id")).stream().findFirst()
                .orElseThrow(() -> StandInServer.fail(REFUSED, "您还没有开店"));
    }

    /** Sets the shop's status, and the owner's shop fields with it. */
    private static void sync(Store store, JsonObject shop, int status) {
        shop.addProperty("status", status);
        JsonObject owner = store.get("users", text(shop, "userId"));
        owner.addProperty("hasShop", true);
        owner.add("shopId", shop.get("id"));
        owner.addProperty("shopStatus", status);
    }
}
