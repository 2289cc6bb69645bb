package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's wallet: the banks a card may belong to ("banks"), the user's bank cards ("bankCards", one of
 * them the default), the balance's transactions ("transactions" {userId, title, inOrOut 0 out / 1 in, amount,
 * status 1 in progress / 2 failed / 5 done}), top-ups (an unpaid "recharge" payment, to be paid through Alipay or
 * WeChat, which nothing here reports paid), withdrawals ("withdraws") and the points history ("points").
 */
class Wallet {
    static final int REFUSED = 1800;
    /** A bank card's phone proves it with this code type. */
    static final int CARD_CODE = 200;
    static final BigDecimal MIN_WITHDRAW = new BigDecimal("100"), MAX_WITHDRAW = new BigDecimal("30000");

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("GET", "bank", call -> store.all("banks"));
        // The user's cards, the default first.
        server.route("GET", "bankCard", call -> {
            List<JsonObject> cards = store.where("bankCards", "userId", id(call.user()));
            cards.sort(Comparator.comparingInt(c -> -c.get("isDefault").getAsInt()));
            return cards;
        });
        server.route("GET", "bankCard/default", call -> {
            for (JsonObject card : store.where("bankCards", "userId", id(call.user()))) {
                if (card.get("isDefault").getAsInt() == 1) {
                    return card;
                }
            }
            return null;
        });
        // A card of a listed bank, proven by the code sent to its phone; the user's first card, or one saved as
        // default, becomes the default.
        server.route("POST", "bankCard", call -> {
            JsonObject user = call.user(), body = call.json();
            String cardNum = text(body, "cardNum"), holder = text(body, "holderName"), phone = text(body, "phone");
            List<JsonObject> banks = store.where("banks", "name", String.valueOf(text(body, "bankName")));
            List<JsonObject> cards = store.where("bankCards", "userId", id(user));
            if (banks.isEmpty()) {
                throw StandInServer.fail(REFUSED, "请选择开户银行");
            } else if (cardNum == null || !cardNum.matches("\\d{12,19}") || holder == null || holder.trim().isEmpty()) {
                throw StandInServer.fail(REFUSED, "请填写正确的卡号和持卡人");
            } else if (cards.stream().anyMatch(c -> cardNum.equals(text(c, "cardNum")))) {
                throw StandInServer.fail(REFUSED, "该银行卡已添加");
            }
            String key = phone + "/" + CARD_CODE;
            if (phone == null || !store.codes.containsKey(key) || !store.codes.get(key).equals(text(body, "validationCode"))) {
                throw StandInServer.fail(Account.WRONG_CODE, "验证码错误");
            }
            store.codes.remove(key);
            boolean main = cards.isEmpty() || number(body, "isDefault") == 1;
            if (main) {
                cards.forEach(c -> c.addProperty("isDefault", 0));
            }
            JsonObject card = new JsonObject();
            card.add("userId", user.get("id"));
            card.add("bankName", banks.get(0).get("name"));
            card.add("bankLogo", banks.get(0).get("bankLogo"));
            card.addProperty("cardNum", cardNum);
            card.addProperty("holderName", holder.trim());
            card.addProperty("phone", phone);
            card.addProperty("isDefault", main ? 1 : 0);
            return store.insert("bankCards", card);
        });
        server.route("DELETE", "bankCard/{id}", call -> {
            JsonObject card = store.get("bankCards", call.path.get(0));
            if (!id(call.user()).equals(text(card, "userId"))) {
                throw new StandInServer.Reply(404, null);
            }
            store.all("bankCards").remove(card);
            return null;
        });
        server.route("GET", "transaction", call -> call.page(newest(store.where("transactions", "userId", id(call.user())))));
        server.route("GET", "point", call -> call.page(newest(store.where("points", "userId", id(call.user())))));
        // A top-up is a payment that Alipay or WeChat (payment/getPayData) would pay; the balance waits for that.
        server.route("POST", "payment/recharge", call -> {
            JsonObject user = call.user();
            JsonObject payment = new JsonObject();
            payment.add("userId", user.get("id"));
            payment.addProperty("type", "recharge");
            payment.addProperty("amount", amount(call.json()));
            payment.addProperty("status", 0);
            return store.insert("payments", payment);
        });
        // To one of the user's cards: at least 100, at most the balance and 30000; the balance falls at once and the
        // transfer stays in progress.
        server.route("POST", "withdraw", call -> {
            JsonObject user = call.user(), body = call.json();
            BigDecimal amount = amount(body), balance = user.get("balance").getAsBigDecimal();
            JsonObject card = store.where("bankCards", "userId", id(user)).stream()
                    .filter(c -> text(c, "cardNum").equals(text(body, "cardNum"))).findFirst().orElse(null);
            if (card == null || !text(card, "bankName").equals(text(body, "bank"))
                    || !text(card, "holderName").equals(text(body, "accountName"))) {
                throw StandInServer.fail(REFUSED, "请选择银行卡");
            } else if (amount.compareTo(MIN_WITHDRAW) < 0 || amount.compareTo(MAX_WITHDRAW) > 0) {
                throw StandInServer.fail(REFUSED, "单次提现金额最低100元，最高不超过3万元");
            } else if (amount.compareTo(balance) > 0) {
                throw StandInServer.fail(REFUSED, "账户余额不足");
            }
            user.addProperty("balance", balance.subtract(amount));
            JsonObject withdraw = new JsonObject();
            withdraw.add("userId", user.get("id"));
            withdraw.add("bank", card.get("bankName"));
            withdraw.add("cardNum", card.get("cardNum"));
            withdraw.add("accountName", card.get("holderName"));
            withdraw.addProperty("amount", amount);
            withdraw.addProperty("status", 1);
            store.insert("withdraws", withdraw);
            JsonObject transaction = new JsonObject();
            transaction.add("userId", user.get("id"));
            transaction.addProperty("title", "提现");
            transaction.addProperty("inOrOut", 0);
            transaction.addProperty("amount", amount);
            transaction.addProperty("status", 1);
            store.insert("transactions", transaction);
            return withdraw;
        });
    }

    /** The body's amount: a positive sum in yuan with at most two decimals. */
    private static BigDecimal amount(JsonObject body) {
        try {
            BigDecimal amount = new BigDecimal(String.valueOf(text(body, "amount")));
            if (amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw StandInServer.fail(REFUSED, "请输入正确的金额");
    }

    /** Newest first; those made in the same millisecond, the last made first. */
    private static List<JsonObject> newest(List<JsonObject> list) {
        Collections.reverse(list);
        list.sort(Comparator.comparingLong(o -> -o.get("createdAt").getAsLong()));
        return list;
    }

    private static String id(JsonObject object) {
        return text(object, "id");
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
