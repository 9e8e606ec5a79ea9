package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's servers (content, update, splash, game banners, material packs, cloud control,
 * feedback, push): one small HTTP server on 127.0.0.1. A GET answers the file at the request path under its
 * data folder (a folder answers its {@code index.json}); a POST stores its body under
 * {@code <data>/received/<path>/} and answers the file at the path when there is one, else {@code {"code":0}}.
 * In a .json answer, {@code {server}} stands for this server's base URL.
 * The app reaches it through the system properties its code reads for each base URL.
 */
public class LocalServer {

    private final HttpServer server;
    private final File dataDir;

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that serves and stores under {@code dataDir}. */
    public static LocalServer start(File dataDir) throws IOException {
        return new LocalServer(dataDir);
    }

    /** The base URL, "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The bodies received by POST at {@code path}, oldest first. */
    public File[] received(String path) {
        File[] files = new File(new File(dataDir, "received"), path).listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod())) {
            File dir = new File(new File(dataDir, "received"), path);
            dir.mkdirs();
            // Written whole beside the folder, then moved in, so a reader never sees half a body.
            File part = File.createTempFile("post", ".part", new File(dataDir, "received"));
            Files.write(part.toPath(), body);
            Files.move(part.toPath(), new File(dir, String.format("%013d-%d", System.currentTimeMillis(), System.nanoTime())).toPath(),
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }
        File file = new File(dataDir, path);
        if (file.isDirectory()) {
            file = new File(file, "index.json");
        }
        byte[] answer;
        int status = 200;
        if (file.isFile() && !path.contains("..")) {
            answer = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                // Addresses in the data name this server as {server}.
                answer = new String(answer, "UTF-8").replace("{server}", url()).getBytes("UTF-8");
            }
            // A file is served in byte ranges too: "Range: bytes=N-" answers its rest (206).
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), answer.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (answer.length - 1) + "/" + answer.length);
                answer = java.util.Arrays.copyOfRange(answer, from, answer.length);
                status = 206;
            }
        } else if ("POST".equals(exchange.getRequestMethod())) {
            answer = "{\"code\":0}".getBytes("UTF-8");
        } else {
            answer = "not found".getBytes("UTF-8");
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
