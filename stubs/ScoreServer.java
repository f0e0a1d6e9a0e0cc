/*
 * Stand-in for the score server that the game's upload talks to, which can't be had here: a small
 * HTTP server on this machine that answers /gamescore/addscore.asp. It answers "Err|2" when
 * PlayerName is missing or empty, "Err|6" when Score is below zero, and otherwise keeps the entry
 * in memory, prints it and answers "OK".
 * Start: java -cp target/classes ScoreServer [port]   (port 8765 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    final List<String> entries = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new ScoreServer().start(port);
        System.out.println("Score server on 127.0.0.1:" + port);
    }

    HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gamescore/addscore.asp", this::answer);
        server.start();
        return server;
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String name = query.get("PlayerName");
        String reply;
        if (name == null || name.isEmpty()) {
            reply = "Err|2";
        } else if (Long.parseLong(query.get("Score")) < 0) {
            reply = "Err|6";
        } else {
            String entry = "GameName=" + query.get("GameName") + " PlayerName=" + name + " Score=" + query.get("Score");
            synchronized (entries) {
                entries.add(entry);
            }
            System.out.println(entry);
            reply = "OK";
        }
        byte[] body = reply.getBytes("US-ASCII");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
