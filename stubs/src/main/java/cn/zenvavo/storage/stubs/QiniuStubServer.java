package cn.zenvavo.storage.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Qiniu service, written for this project's tests and local runs (the real service
 * can't be reached here). An HTTP server on 127.0.0.1 that keeps objects in memory under
 * "bucket:key" and answers what qiniu-java-sdk sends when every host of its region is this server:
 * the resumable upload (mkblk, mkfile), the resource-management copy and delete, and the CDN
 * refresh (reached through the JVM's http.proxyHost / http.proxyPort), whose URLs it keeps. It also
 * serves as the bucket's public domain: GET and HEAD of "http://127.0.0.1:PORT/bucket/key".
 * Tokens and signatures are not checked.
 * <p>
 * By hand: {@code java -cp stubs/target/classes cn.zenvavo.storage.stubs.QiniuStubServer 9001}
 */
public class QiniuStubServer implements Closeable {

    private static final Pattern SCOPE = Pattern.compile("\"scope\"\\s*:\\s*\"([^\":]*)");

    private static final Pattern URL = Pattern.compile("\"(https?://[^\"]*)\"");

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

    private final List<String> refreshedUrls = new CopyOnWriteArrayList<>();

    private final AtomicBoolean rejectUpload = new AtomicBoolean();

    private final HttpServer server;

    /**
     * @param port the port on 127.0.0.1; 0 takes a free one
     */
    public QiniuStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        QiniuStubServer stub = new QiniuStubServer(Integer.parseInt(args[0]));
        System.out.println("Qiniu stand-in on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The URLs that CDN refreshes asked for, in order.
     */
    public List<String> getRefreshedUrls() {
        return refreshedUrls;
    }

    /**
     * Makes the next upload request answer 401, as the service does for an expired upload token.
     */
    public void rejectNextUpload() {
        rejectUpload.set(true);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = AliOssStubServer.readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        if (!"POST".equals(method)) {
            byte[] data = objects.get(path[0] + ":" + exchange.getRequestURI().getPath().substring(path[0].length() + 2));
            AliOssStubServer.reply(exchange, data == null ? 404 : 200, "HEAD".equals(method) ? null : data);
        } else if ("mkblk".equals(path[0]) && rejectUpload.getAndSet(false)) {
            json(exchange, 401, "{\"error\":\"expired token\"}");
        } else if ("mkblk".equals(path[0])) {
            String ctx = UUID.randomUUID().toString();
            blocks.put(ctx, body);
            json(exchange, 200, "{\"ctx\":\"" + ctx + "\",\"expired_at\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");
        } else if ("mkfile".equals(path[0])) {
            String key = null;
            for (int i = 2; i + 1 < path.length; i += 2) {
                if ("key".equals(path[i])) {
                    key = decode(path[i + 1]);
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                if (!ctx.isEmpty()) {
                    data.write(blocks.remove(ctx));
                }
            }
            objects.put(scope(exchange) + ":" + key, data.toByteArray());
            json(exchange, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + UUID.randomUUID() + "\"}");
        } else if ("copy".equals(path[0])) {
            byte[] source = objects.get(decode(path[1]));
            String target = decode(path[2]);
            if (source == null) {
                json(exchange, 612, "{\"error\":\"no such file or directory\"}");
            } else if (objects.containsKey(target) && !"true".equals(path[4])) {
                json(exchange, 614, "{\"error\":\"file exists\"}");
            } else {
                objects.put(target, source);
                AliOssStubServer.reply(exchange, 200, null);
            }
        } else if ("delete".equals(path[0])) {
            boolean deleted = objects.remove(decode(path[1])) != null;
            json(exchange, deleted ? 200 : 612, deleted ? "{}" : "{\"error\":\"no such file or directory\"}");
        } else {
            Matcher urls = URL.matcher(new String(body, StandardCharsets.UTF_8));
            while (urls.find()) {
                refreshedUrls.add(urls.group(1));
            }
            json(exchange, 200, "{\"code\":200,\"error\":\"success\",\"requestId\":\"" + UUID.randomUUID() + "\"}");
        }
    }

    private static String scope(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String policy = decode(token.substring(token.lastIndexOf(':') + 1));
        Matcher scope = SCOPE.matcher(policy);
        return scope.find() ? scope.group(1) : null;
    }

    private static String decode(String base64) {
        return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        AliOssStubServer.reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }
}
