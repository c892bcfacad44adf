/*
 * Stand-in for the app's data server, for tests and local runs only: it listens on 127.0.0.1.
 * A request to /effects (the app POSTs) answers the effect files of the folder it is given, read
 * on each request, as one group of absolute URLs in JSON, [["http://<Host>/files/<name>", ...]];
 * /files/<name> serves a file of that folder.
 * Run by hand: java stubs/server/DataServer.java <folder> [port, default 8765]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DataServer {

    private final HttpServer server;
    private final File folder;

    private DataServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/effects", this::listEffects);
        server.createContext("/files/", this::serveFile);
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port). */
    public static DataServer start(File folder, int port) throws IOException {
        DataServer dataServer = new DataServer(folder, port);
        dataServer.server.start();
        return dataServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void listEffects(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        String[] names = folder.list((dir, name) -> name.matches("(?i).+\\.(jpg|png|gif|mp4)"));
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("[[");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "\"" : ",\"").append(base).append(names[i]).append('"');
        }
        json.append("]]");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        DataServer dataServer = start(new File(args[0]), port);
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + dataServer.getPort() + "/effects");
    }
}
