/*
 * Each instance runs one loop on the app's thread pool, started from the constructor; closeMina is
 * the only way to end it. closed and socket are volatile because closeMina runs on another thread.
 * Closing the current socket interrupts a blocked connect or readLine, and the flag stops the loop
 * from reconnecting.
 */
package com.dranodor.kljiyou.func;

import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.APIUtils;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 竞拍实时出价：连接出价服务器（APIUtils.MINA_HOST:MINA_PORT，文本行协议），先发一行拍品 id 订阅，
 * 之后服务器每有新出价就推一行该拍品的 JSON（出价次数、当前价、出价记录、结束时间），
 * 这里转成 RxEvent newBid（Product）发出。断线后每 5 秒重连，直到 closeMina。
 * 服务器地址可用系统属性 kljiyou.minaHost / kljiyou.minaPort 改（如测试用的本地服务器）。
 */
public class Mina {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 10000;
    private static final long RETRY = 5000;

    private final String productId;
    private volatile boolean closed;
    /**
     * The socket of the current attempt, kept so closeMina can close it from another thread.
     */
    private volatile Socket socket;

    public Mina(String productId) {
        this.productId = productId;
        MyApp.get().getThread().execute(this::run);
    }

    /**
     * 断开并不再重连；可重复调用
     */
    public void closeMina() {
        // The flag is set before closing, so the loop sees it when the blocked call fails.
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void run() {
        String host = System.getProperty("kljiyou.minaHost", APIUtils.MINA_HOST);
        int port = Integer.getInteger("kljiyou.minaPort", APIUtils.MINA_PORT);
        while (!closed) {
            try (Socket s = new Socket()) {
                socket = s;
                // Checked again after publishing the socket: if closeMina ran just before, it
                // missed this socket, so the loop stops here instead of connecting.
                if (closed) {
                    break;
                }
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                Writer out = new OutputStreamWriter(s.getOutputStream(), UTF8);
                // The subscription line is only the lot id; flushing sends it before reading
                // starts.
                out.write(productId + "\n");
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                String line;
                // readLine returns null when the server closes the connection, which leads to a
                // retry after the pause.
                while ((line = in.readLine()) != null) {
                    onMessage(line);
                }
            } catch (IOException e) {
                // After closeMina, the failure comes from the closed socket and is not logged.
                if (!closed) {
                    LogUtils.e("Mina", productId + ": " + e);
                }
            }
            if (!closed) {
                try {
                    Thread.sleep(RETRY);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the loop without another attempt.
                    return;
                }
            }
        }
    }

    private void onMessage(String line) {
        Product product;
        try {
            // A line whose parsing throws a RuntimeException is logged and skipped, and the
            // connection stays open.
            product = GsonUtils.get().fromJson(line, Product.class);
        } catch (RuntimeException e) {
            LogUtils.e("Mina", "bad message: " + line);
            return;
        }
        // Only this lot's bids; a push for another lot is dropped.
        if (product != null && !closed && (product.getId() == null || productId.equals(product.getId()))) {
            RxUtils.get().post(new RxEvent<>(RxEvent.ID.newBid, product));
        }
    }
}
