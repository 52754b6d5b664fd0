package cn.zenvavo.storage.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Aliyun OSS service, written for this project's tests and local runs (the real
 * service can't be reached here). An HTTP server on 127.0.0.1 that keeps objects in memory under
 * their path "/bucket/key" and answers the path-style put, get, copy, delete and exists requests
 * that aliyun-sdk-oss sends for an "http://127.0.0.1:PORT" endpoint, and the public GET of
 * "http://127.0.0.1:PORT/bucket/key". Signatures are not checked.
 * <p>
 * By hand: {@code java -cp stubs/target/classes cn.zenvavo.storage.stubs.AliOssStubServer 9000}
 */
public class AliOssStubServer implements Closeable {

    private static final DateTimeFormatter ISO8601 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private final HttpServer server;

    /**
     * @param port the port on 127.0.0.1; 0 takes a free one
     */
    public AliOssStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AliOssStubServer stub = new AliOssStubServer(Integer.parseInt(args[0]));
        System.out.println("Aliyun OSS stand-in on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String copySource = exchange.getRequestHeaders().getFirst("x-oss-copy-source");
        byte[] body = readAll(exchange.getRequestBody());
        if ("PUT".equals(method) && copySource != null) {
            byte[] source = objects.get(URLDecoder.decode(copySource, "UTF-8"));
            if (source == null) {
                noSuchKey(exchange, method);
                return;
            }
            objects.put(path, source);
            String result = "<CopyObjectResult><LastModified>" + ISO8601.format(Instant.now())
                    + "</LastModified></CopyObjectResult>";
            reply(exchange, 200, result.getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            objects.put(path, body);
            reply(exchange, 200, null);
        } else if ("DELETE".equals(method)) {
            objects.remove(path);
            reply(exchange, 204, null);
        } else if (!objects.containsKey(path)) {
            noSuchKey(exchange, method);
        } else {
            reply(exchange, 200, "HEAD".equals(method) ? null : objects.get(path));
        }
    }

    private static void noSuchKey(HttpExchange exchange, String method) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        byte[] error = "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8);
        reply(exchange, 404, "HEAD".equals(method) ? null : error);
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
