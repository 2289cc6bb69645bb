package standin;

import static standin.Products.money;
import static standin.Products.num;
import static standin.Products.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's auctions: sessions by stage, their lots, bids (with the deposit and proxy-bid rules), the
 * bid deposit, the Deal tab, and the live-bid push port. A session's stage comes from the clock and its times; a lot
 * on sale ends at its end time (its own, else the session's), on the first request after it: won by the top bid
 * when that reaches the reserve price, else unsold, and the deposits of those who did not win go back to their balance.
 */
public class Auctions {
    /** 417 error codes; the app asks for the deposit on 1600 and offers a proxy bid on 1604. */
    static final int DEPOSIT = 1600, LOW = 1601, CLOSED = 1602, OWN = 1603, LEADING = 1604, BALANCE = 1605;
    /** Lot (product) statuses: on sale, unsold, won; then paid (30) or not paid (40). */
    static final int ON = 1, UNSOLD = 10, WON = 20;
    /** Deposit statuses. */
    static final int HELD = 1, RELEASED = 2;
    /** A bid in the last five minutes of a lot that extends moves its end five minutes on (the app's "延迟周期 5分钟"). */
    static final long EXTEND = 300000;
    /** Bid steps by price band, as the app's ProductUtils.getChangeBetween: below 50 step 2, ..., from 10000 step 200. */
    private static final int[][] STEPS = {{50, 2}, {100, 5}, {500, 10}, {1000, 20}, {5000, 50}, {10000, 100}};

    static void register(StandInServer server) throws IOException {
        Store store = server.store;
        server.push = new Push();
        store.productViews.add((view, user) -> lotView(store, view, user));
        // A deposit payment paid from the balance on the payment screen (Orders' payBalance) holds the deposits.
        Orders.PAID_BY_TYPE.put("bidDeposit", (s, payment) -> {
            for (String lotId : text(payment, "referenceIds").split(",")) {
                hold(s, s.get("products", lotId), text(payment, "userId"));
            }
        });
        // Sessions at one stage (1 preview, 2 bidding, 3 past; none: all), optionally of one shop.
        server.route("GET", "auction", call -> {
            String stage = call.q("auctionStatus");
            String shopId = call.q("shopId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject auction : store.all("auctions")) {
                if ((stage == null || stage(auction) == Integer.parseInt(stage))
                        && (shopId == null || shopId.equals(text(auction, "shopId")))) {
                    found.add(view(store, auction, false));
                }
            }
            // Past sessions newest first, the others soonest first.
            found.sort(Comparator.comparingLong(a -> "3".equals(stage) ? -time(a, "realEndTime") : time(a, "beginTime")));
            return call.page(found);
        });
        server.route("GET", "auction/{id}", call -> view(store, store.get("auctions", call.path.get(0)), false));
        server.route("POST", "bid/{productId}", call -> {
            JsonObject user = call.user();
            JsonObject lot = open(store, call.path.get(0), user);
            JsonObject top = top(store, lot);
            BigDecimal price = money(call.json(), "bidPrice");
            if (top != null && id(user).equals(text(top, "userId"))) {
                throw StandInServer.fail(LEADING, "您已是最高出价，可设置代理价");
            }
            if (price.compareTo(next(lot, top)) < 0) {
                throw StandInServer.fail(LOW, "出价必须高于当前价，最低" + next(lot, top).toPlainString() + "元");
            }
            bid(server, lot, user, price, 0);
            proxies(server, lot);
            return null;
        });
        // The bids on a lot, highest (latest) first.
        server.route("GET", "bid/{productId}", call -> call.page(bids(store, store.get("products", call.path.get(0)))));
        // A proxy bid: the server bids for the user, one step at a time, up to maxPrice whenever someone outbids them.
        server.route("POST", "bidAgent/{productId}", call -> {
            JsonObject user = call.user();
            JsonObject lot = open(store, call.path.get(0), user);
            BigDecimal max = money(call.json(), "maxPrice");
            if (max.compareTo(next(lot, top(store, lot))) < 0) {
                throw StandInServer.fail(LOW, "代理价必须高于当前价");
            }
            JsonObject agent = store.where("bidAgents", "productId", id(lot)).stream()
                    .filter(a -> id(user).equals(text(a, "userId"))).findFirst().orElse(null);
            if (agent == null) {
                agent = new JsonObject();
                agent.addProperty("productId", id(lot));
                agent.addProperty("userId", id(user));
                store.insert("bidAgents", agent);
            }
            agent.addProperty("maxPrice", max);
            proxies(server, lot);
            return null;
        });
        // The deposits of the lots in referenceIds, paid from the balance.
        server.route("POST", "payment/bidDepositByBalance", call -> {
            JsonObject user = call.user();
            List<JsonObject> lots = depositLots(store, call.json(), user);
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject lot : lots) {
                sum = sum.add(money(lot, "deposit"));
            }
            if (sum.compareTo(money(user, "balance")) > 0) {
                throw StandInServer.fail(BALANCE, "余额不足");
            }
            user.addProperty("balance", money(user, "balance").subtract(sum));
            for (JsonObject lot : lots) {
                hold(store, lot, id(user));
            }
            return null;
        });
        // A payment (unpaid) for the deposits of the lots in referenceIds, to be paid by another channel.
        server.route("POST", "payment/bidDeposit", call -> {
            JsonObject user = call.user();
            List<String> ids = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject lot : depositLots(store, call.json(), user)) {
                ids.add(id(lot));
                sum = sum.add(money(lot, "deposit"));
            }
            if (ids.isEmpty()) {
                throw StandInServer.fail(DEPOSIT, "保证金已缴纳");
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("userId", id(user));
            payment.addProperty("type", "bidDeposit");
            payment.addProperty("referenceIds", String.join(",", ids));
            payment.addProperty("amount", sum);
            payment.addProperty("status", 0);
            return store.insert("payments", payment);
        });
        server.route("GET", "user/myBalance", call -> {
            JsonObject balance = new JsonObject();
            balance.add("balance", call.user().get("balance"));
            return balance;
        });
        // What the Alipay (ALI) or WeChat (WX) SDK needs to pay an unpaid payment of the user. Those billing
        // services are not rebuilt here, so nothing ever reports the payment paid: it stays unpaid.
        server.route("POST", "payment/getPayData", call -> {
            JsonObject payment = store.get("payments", text(call.json(), "transactionId"));
            String channel = text(call.json(), "channelType");
            if (!id(call.user()).equals(text(payment, "userId")) || payment.get("status").getAsInt() != 0
                    || !"ALI".equals(channel) && !"WX".equals(channel)) {
                throw StandInServer.fail(CLOSED, "该交易不能支付");
            }
            payment.addProperty("channelType", channel);
            String order = "out_trade_no=" + id(payment) + "&total_amount=" + money(payment, "amount").toPlainString();
            Map<String, String> data = new HashMap<>();
            if ("WX".equals(channel)) {
                data.put("partnerid", "standin");
                data.put("prepayid", "wx" + id(payment));
                data.put("package", "Sign=WXPay");
                data.put("noncestr", Long.toHexString(System.nanoTime()));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            }
            // The signed order string that Alipay's payV2 takes, or WeChat's request signature.
            data.put("sign", "WX".equals(channel) ? Integer.toHexString(data.hashCode())
                    : order + "&sign=" + Integer.toHexString(order.hashCode()));
            return data;
        });
        // The Deal tab: lots the user bid on, still on sale (0), ended (1), or won (2); deal status -1 when outbid.
        server.route("GET", "myBid", call -> {
            JsonObject user = call.user();
            int filter = call.qi("filterStatus", 0);
            List<JsonObject> mine = store.where("bids", "userId", id(user));
            mine.sort(Comparator.comparingLong(b -> -time(b, "createdAt")));
            Set<String> seen = new HashSet<>();
            List<JsonObject> deals = new ArrayList<>();
            for (JsonObject bid : mine) {
                JsonObject lot = store.find("products", text(bid, "productId"));
                if (lot == null || !seen.add(id(lot))) {
                    continue;
                }
                settle(store, lot);
                int status = lot.get("status").getAsInt();
                boolean leads = id(user).equals(text(top(store, lot), "userId"));
                if (filter == 0 ? status == ON : filter == 1 ? status != ON : leads && status >= WON) {
                    JsonObject deal = new JsonObject();
                    deal.addProperty("status", leads ? (status == ON ? 0 : status) : -1);
                    deal.addProperty("orderId", orderOf(store, lot, user));
                    deal.add("product", store.product(lot, user));
                    deals.add(deal);
                }
            }
            return call.page(deals);
        });
    }

    /** A session's stage by the clock: 0 not shown yet, 1 preview, 2 bidding, 3 past (as the app's Auction). */
    static int stage(JsonObject auction) {
        long now = System.currentTimeMillis();
        return now > time(auction, "realEndTime") ? 3 : now > time(auction, "beginTime") ? 2
                : now > time(auction, "previewBeginTime") ? 1 : 0;
    }

    /** A session as the app reads it: with its shop's name and lot counts, and with its lots if asked. */
    static JsonObject view(Store store, JsonObject auction, boolean withLots) {
        JsonObject view = auction.deepCopy();
        int online = 0, sold = 0;
        JsonArray lots = new JsonArray();
        for (JsonObject lot : store.where("products", "auctionId", id(auction))) {
            settle(store, lot);
            int status = lot.get("status").getAsInt();
            online += status != 0 ? 1 : 0;
            sold += status >= WON ? 1 : 0;
            if (withLots && status != 0) {
                lots.add(store.product(lot, null));
            }
        }
        view.addProperty("onlineProductQuantity", online);
        view.addProperty("soldQuantity", sold);
        JsonObject shop = store.find("shops", text(auction, "shopId"));
        view.add("shopNames", shop == null ? null : shop.get("name"));
        if (withLots) {
            view.add("products", lots);
        }
        return view;
    }

    /** Adds a lot's session, end time, latest bids and the user's deposit state to its product view. */
    private static void lotView(Store store, JsonObject view, JsonObject user) {
        JsonObject lot = store.find("products", id(view));
        if (lot == null || !lot.has("auctionId")) {
            return;
        }
        settle(store, lot);
        view.add("status", lot.get("status"));
        JsonObject auction = store.find("auctions", text(lot, "auctionId"));
        view.add("auction", auction == null ? null : view(store, auction, false));
        view.addProperty("endTime", end(store, lot));
        List<JsonObject> bids = bids(store, lot);
        view.add("bidList", StandInServer.GSON.toJsonTree(bids.subList(0, Math.min(5, bids.size()))));
        view.addProperty("isPaidDeposit", user != null && deposit(store, lot, user) != null);
    }

    /** The lot, if the user may bid on it now: on sale in a bidding session, not their own, deposit paid. */
    private static JsonObject open(Store store, String lotId, JsonObject user) {
        JsonObject lot = store.get("products", lotId);
        settle(store, lot);
        JsonObject auction = store.find("auctions", text(lot, "auctionId"));
        if (auction == null || stage(auction) != 2 || lot.get("status").getAsInt() != ON) {
            throw StandInServer.fail(CLOSED, "该拍品不在竞买中");
        }
        JsonObject shop = store.find("shops", text(lot, "shopId"));
        if (shop != null && id(user).equals(text(shop, "userId"))) {
            throw StandInServer.fail(OWN, "不能给自己的商品出价");
        }
        if (money(lot, "deposit").signum() > 0 && deposit(store, lot, user) == null) {
            throw StandInServer.fail(DEPOSIT, "出价需要先缴纳保证金");
        }
        return lot;
    }

    /** The lots in referenceIds (text, comma-separated) whose deposit the user has still to pay. */
    private static List<JsonObject> depositLots(Store store, JsonObject body, JsonObject user) {
        List<JsonObject> lots = new ArrayList<>();
        for (String lotId : String.valueOf(text(body, "referenceIds")).split(",")) {
            JsonObject lot = store.get("products", lotId.trim());
            settle(store, lot);
            JsonObject auction = store.find("auctions", text(lot, "auctionId"));
            if (auction == null || stage(auction) == 3 || lot.get("status").getAsInt() != ON) {
                throw StandInServer.fail(CLOSED, "该拍品不在竞买中");
            }
            if (deposit(store, lot, user) == null && money(lot, "deposit").signum() > 0) {
                lots.add(lot);
            }
        }
        return lots;
    }

    private static void hold(Store store, JsonObject lot, String userId) {
        JsonObject deposit = new JsonObject();
        deposit.addProperty("userId", userId);
        deposit.addProperty("productId", id(lot));
        deposit.add("amount", lot.get("deposit"));
        deposit.addProperty("status", HELD);
        store.insert("deposits", deposit);
    }

    /** Records a bid (type 0 by hand, 1 by proxy), moves the lot's price on and pushes the lot to its watchers. */
    private static void bid(StandInServer server, JsonObject lot, JsonObject user, BigDecimal price, int type) {
        Store store = server.store;
        JsonObject bid = new JsonObject();
        bid.addProperty("productId", id(lot));
        bid.addProperty("userId", id(user));
        bid.addProperty("bidPrice", price);
        bid.addProperty("type", type);
        store.insert("bids", bid);
        lot.addProperty("price", price);
        lot.addProperty("bidCount", (int) num(lot, "bidCount") + 1);
        JsonObject auction = store.get("auctions", text(lot, "auctionId"));
        auction.addProperty("bidCount", (int) num(auction, "bidCount") + 1);
        long now = System.currentTimeMillis();
        if (lot.has("fiveMinutesExtend") && lot.get("fiveMinutesExtend").getAsInt() != 0 && end(store, lot) - now < EXTEND) {
            lot.addProperty("endTime", now + EXTEND);
            auction.addProperty("realEndTime", Math.max(time(auction, "realEndTime"), now + EXTEND));
        }
        server.push.send(id(lot), StandInServer.GSON.toJson(store.product(lot, null)));
    }

    /** While a proxy bid of someone other than the leader can go one step higher, bids it; the highest maximum first. */
    private static void proxies(StandInServer server, JsonObject lot) {
        while (true) {
            JsonObject top = top(server.store, lot);
            BigDecimal next = next(lot, top);
            JsonObject best = null;
            for (JsonObject agent : server.store.where("bidAgents", "productId", id(lot))) {
                if ((top == null || !text(top, "userId").equals(text(agent, "userId")))
                        && money(agent, "maxPrice").compareTo(next) >= 0
                        && (best == null || money(agent, "maxPrice").compareTo(money(best, "maxPrice")) > 0)) {
                    best = agent;
                }
            }
            if (best == null) {
                return;
            }
            bid(server, lot, server.store.get("users", text(best, "userId")), next, 1);
        }
    }

    /** Ends a lot on sale whose end time has passed: won by the top bid if it reaches the reserve, else unsold. */
    private static void settle(Store store, JsonObject lot) {
        if (lot.get("status").getAsInt() != ON || System.currentTimeMillis() <= end(store, lot)) {
            return;
        }
        JsonObject top = top(store, lot);
        boolean sold = top != null && money(top, "bidPrice").compareTo(money(lot, "reservePrice")) >= 0;
        lot.addProperty("status", sold ? WON : UNSOLD);
        String winner = sold ? text(top, "userId") : null;
        for (JsonObject deposit : store.where("deposits", "productId", id(lot))) {
            if (deposit.get("status").getAsInt() == HELD && !text(deposit, "userId").equals(winner)) {
                JsonObject user = store.get("users", text(deposit, "userId"));
                user.addProperty("balance", money(user, "balance").add(money(deposit, "amount")));
                deposit.addProperty("status", RELEASED);
            }
        }
    }

    /** The lowest bid the lot takes now: its start price, or one step above its price once bid on. */
    private static BigDecimal next(JsonObject lot, JsonObject top) {
        if (top == null) {
            return money(lot, "startPrice");
        }
        BigDecimal price = money(lot, "price");
        for (int[] step : STEPS) {
            if (price.compareTo(BigDecimal.valueOf(step[0])) < 0) {
                return price.add(BigDecimal.valueOf(step[1]));
            }
        }
        return price.add(BigDecimal.valueOf(200));
    }

    /** A lot's bids as the app reads them (the bidder's id and nickname only), highest first. */
    private static List<JsonObject> bids(Store store, JsonObject lot) {
        List<JsonObject> bids = new ArrayList<>();
        for (JsonObject bid : store.where("bids", "productId", id(lot))) {
            JsonObject view = bid.deepCopy();
            JsonObject bidder = new JsonObject();
            JsonObject user = store.find("users", text(bid, "userId"));
            bidder.add("id", bid.get("userId"));
            bidder.add("nickName", user == null ? null : user.get("nickName"));
            view.add("user", bidder);
            bids.add(view);
        }
        bids.sort((a, b) -> money(b, "bidPrice").compareTo(money(a, "bidPrice")));
        return bids;
    }

    /** The user's order (not closed) that holds the lot, if any (Orders). */
    private static String orderOf(Store store, JsonObject lot, JsonObject user) {
        for (JsonObject order : store.where("orders", "userId", id(user))) {
            if (order.get("status").getAsInt() != Orders.CLOSED && order.has("orderLines")) {
                for (JsonElement line : order.getAsJsonArray("orderLines")) {
                    if (id(lot).equals(text(line.getAsJsonObject(), "productId"))) {
                        return id(order);
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject top(Store store, JsonObject lot) {
        return store.where("bids", "productId", id(lot)).stream()
                .max(Comparator.comparing(b -> money(b, "bidPrice"))).orElse(null);
    }

    private static JsonObject deposit(Store store, JsonObject lot, JsonObject user) {
        return store.where("deposits", "productId", id(lot)).stream().filter(d -> id(user).equals(text(d, "userId"))
                && d.get("status").getAsInt() == HELD).findFirst().orElse(null);
    }

    /** A lot ends at its own end time, else at its session's. */
    private static long end(Store store, JsonObject lot) {
        JsonObject auction = store.find("auctions", text(lot, "auctionId"));
        return time(lot, "endTime") > 0 ? time(lot, "endTime") : auction == null ? 0 : time(auction, "endTime");
    }

    private static String id(JsonObject object) {
        return text(object, "id");
    }

    private static long time(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsLong() : 0;
    }

    /**
     * The live-bid push port, a plain-text line protocol: a client sends a line with a lot id, then receives one
     * line of JSON (the lot, with its price, bid count, latest bids and end time) for each new bid on that lot.
     */
    public static class Push {
        private final ServerSocket socket;
        private final Map<String, List<Socket>> watchers = new HashMap<>();

        Push() throws IOException {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        daemon(() -> watch(client));
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
        }

        public int port() {
            return socket.getLocalPort();
        }

        /** How many connections watch the lot. */
        public synchronized int watching(String lotId) {
            return watchers.getOrDefault(lotId, new ArrayList<>()).size();
        }

        synchronized void send(String lotId, String line) {
            for (Socket client : watchers.getOrDefault(lotId, new ArrayList<>())) {
                try {
                    client.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    client.getOutputStream().flush();
                } catch (IOException e) {
                    // gone: its reader drops it
                }
            }
        }

        public synchronized void close() {
            try {
                socket.close();
                for (List<Socket> clients : watchers.values()) {
                    for (Socket client : clients) {
                        client.close();
                    }
                }
            } catch (IOException e) {
                // closing anyway
            }
        }

        /** Reads the lot id, then holds the connection until the client closes it. */
        private void watch(Socket client) {
            String lotId = null;
            try (Socket s = client; BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                lotId = in.readLine();
                if (lotId == null) {
                    return;
                }
                synchronized (this) {
                    watchers.computeIfAbsent(lotId.trim(), k -> new ArrayList<>()).add(client);
                }
                while (in.read() != -1) {
                    // nothing else is expected from the client
                }
            } catch (IOException e) {
                // closed
            } finally {
                if (lotId != null) {
                    synchronized (this) {
                        watchers.getOrDefault(lotId.trim(), new ArrayList<>()).remove(client);
                    }
                }
            }
        }

        private static void daemon(Runnable work) {
            Thread thread = new Thread(work, "live-bid push");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
