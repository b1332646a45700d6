// Stand-in for the servers the app talks to and that can't be had here: the rating server
// www.rcg-server.example (comics/panels.php, comics/vote.php, comics/rank2.php), the comic site
// explosm.net (its home page and its /rcg/ page) and that site's image host files.explosm.net.
// The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
// URLs in the app stay as they are; it answers by host and path and computes every answer: the
// panel lists from panels.txt beside this file, the rankings from the votes it received, and the
// images drawn for the comic asked. Run alone: java stubs/server/standin/StandInServer.java PORT
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final String RATING = "www.rcg-server.example";
    private static final String SITE = "explosm.net";
    private static final String FILES = "files.explosm.net";
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private record Vote(String comic, int rating, long time) { }

    private final List<List<String>> mPanels = new ArrayList<>();
    private final List<Vote> mVotes = new ArrayList<>();
    private final Random mRandom = new Random();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Starts the server on 127.0.0.1 at the given port, reading the panel lists first.
     */
    public static HttpServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        for (String line : Files.readAllLines(Paths.get("stubs/server/standin/panels.txt"))) {
            standIn.mPanels.add(Arrays.asList(line.trim().split("\\s+")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        String path = exchange.getRequestURI().getPath();
        String type = "text/html";
        byte[] body = null;
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String target = host + path;
        if ((RATING + "/comics/panels.php").equals(target)) {
            body = mPanels.stream().map(parts -> String.join("%", parts))
                    .collect(Collectors.joining("#")).getBytes(StandardCharsets.UTF_8);
        } else if ((RATING + "/comics/vote.php").equals(target)) {
            body = vote(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if ((RATING + "/comics/rank2.php").equals(target)) {
            long now = System.currentTimeMillis();
            body = (ranking(now - WEEK) + "#" + ranking(0)).getBytes(StandardCharsets.UTF_8);
        } else if ((SITE + "/").equals(target)) {
            body = page("featured-comic", "comics/" + featuredName());
        } else if ((SITE + "/rcg/").equals(target)) {
            StringBuilder id = new StringBuilder();
            for (List<String> parts : mPanels) {
                id.append(parts.get(mRandom.nextInt(parts.size())));
            }
            body = page("rcg-comic", "rcg/" + id);
        } else if (FILES.equals(host) && path.endsWith(".png")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".png".length());
            List<String> parts = path.startsWith("/rcg/") ? panelParts(name)
                    : path.equals("/comics/" + featuredName() + ".png") ? List.of(name) : null;
            if (parts != null) {
                type = "image/png";
                body = image(parts);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Records the vote of a POST form (type=vote, id1, id2, id3, rating) for the comic id1+id2+id3.
     */
    private byte[] vote(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String comic = fields.get("id1") + fields.get("id2") + fields.get("id3");
        if (!"vote".equals(fields.get("type")) || panelParts(comic) == null
                || !fields.getOrDefault("rating", "").matches("-?\\d+")) {
            return null;
        }
        synchronized (mVotes) {
            mVotes.add(new Vote(comic, Integer.parseInt(fields.get("rating")), System.currentTimeMillis()));
        }
        return "OK".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The comics whose votes since the given time add up to more than 0, highest first, as
     * "rank$ID" entries separated by "%".
     */
    private String ranking(long since) {
        Map<String, Integer> sums = new HashMap<>();
        synchronized (mVotes) {
            for (Vote vote : mVotes) {
                if (vote.time() >= since) {
                    sums.merge(vote.comic(), vote.rating(), Integer::sum);
                }
            }
        }
        List<String> comics = sums.keySet().stream().filter(comic -> sums.get(comic) > 0)
                .sorted((a, b) -> sums.get(b) - sums.get(a)).collect(Collectors.toList());
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < comics.size(); i++) {
            entries.add((i + 1) + "$" + comics.get(i));
        }
        return String.join("%", entries);
    }

    /**
     * The parts of an ID made of one part of each panel list, or null for any other ID.
     */
    private List<String> panelParts(String id) {
        return panelParts(id, 0);
    }

    private List<String> panelParts(String rest, int list) {
        if (list == mPanels.size()) {
            return rest.isEmpty() ? new ArrayList<>() : null;
        }
        for (String part : mPanels.get(list)) {
            List<String> tail = rest.startsWith(part) ? panelParts(rest.substring(part.length()), list + 1) : null;
            if (tail != null) {
                tail.add(0, part);
                return tail;
            }
        }
        return null;
    }

    private static String featuredName() {
        return "featured-" + LocalDate.now();
    }

    private static byte[] page(String imgId, String file) {
        return ("<html><body><img id=\"" + imgId + "\" src=\"//" + FILES + "/" + file + ".png\">"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A PNG with one panel for each part, each a plain solid shape in a colour of that part.
     */
    private static byte[] image(List<String> parts) throws IOException {
        int size = 120;
        BufferedImage image = new BufferedImage(size * parts.size(), size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), size);
        for (int i = 0; i < parts.size(); i++) {
            int hash = parts.get(i).hashCode();
            graphics.setColor(new Color(hash & 0xFFFFFF).darker());
            if ((hash & 0x1000000) == 0) {
                graphics.fillOval(i * size + 10, 10, size - 20, size - 20);
            } else {
                graphics.fillRect(i * size + 10, 10, size - 20, size - 20);
            }
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
