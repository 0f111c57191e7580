/*
 * Stand-in for the user search web service that the story and user editors ask. A small HTTP
 * server on this machine's loopback address: GET /search?query=TEXT answers the users of its own
 * list whose username or full name holds TEXT, in the JSON shape of UserListResponse
 * ({"users":[{"user":{"username","full_name","profile_pic_url","is_verified"}}]}), and
 * GET /pictures/NAME.png answers a plain picture for each user. Start it with
 * `mvn -B -q compile exec:java -Dexec.mainClass=unnamed.UserSearchServer -Dexec.arguments=PORT`.
 */
package unnamed;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class UserSearchServer {

    private static final String[][] USERS = {
            {"anna.rivers", "Anna Rivers", "true"},
            {"ben_carter", "Ben Carter", "false"},
            {"chloe.kim", "Chloe Kim", "true"},
            {"daniel.ortiz", "Daniel Ortiz", "false"},
            {"emma_stone_art", "Emma Stone", "false"},
    };

    private final HttpServer server;

    public UserSearchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "application/json", search(query(exchange)).getBytes("UTF-8"));
            }
        });
        server.createContext("/pictures/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "image/png", picture(exchange.getRequestURI().getPath()));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to store as the app's "searchUrl" setting: the query is appended to it. */
    public String searchUrl() {
        return address() + "/search?query=";
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String query(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("query=")) {
                    return URLDecoder.decode(pair.substring("query=".length()), "UTF-8");
                }
            }
        }
        return "";
    }

    private String search(String query) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> users = new ArrayList<>();
        for (String[] user : USERS) {
            if (wanted.isEmpty() || !(user[0].contains(wanted) || user[1].toLowerCase(Locale.ROOT).contains(wanted))) {
                continue;
            }
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("username", user[0]);
            profile.put("full_name", user[1]);
            profile.put("profile_pic_url", address() + "/pictures/" + user[0] + ".png");
            profile.put("is_verified", Boolean.valueOf(user[2]));
            users.add(Collections.<String, Object>singletonMap("user", profile));
        }
        return new Gson().toJson(Collections.singletonMap("users", users));
    }

    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        UserSearchServer server = new UserSearchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("User search stand-in: set the app's searchUrl setting to " + server.searchUrl());
    }
}
