/*
 * Stand-in for the app's content server, used by the tests and by the start command.
 * It serves categories, lessons, tests and media files from stubs/server/data.json and
 * stubs/server/files/, read relative to the working directory (the project root).
 * URLs written as "{server}/files/NAME" in data.json point back at this server.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    /** When non-zero, every request is answered with this HTTP status and an empty body. */
    public volatile int failWith = 0;
    /** How many requests have been answered. */
    public final AtomicInteger requests = new AtomicInteger();

    private final HttpServer server;
    private final JSONObject data;

    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        try {
            data = new JSONObject(text.replace("{server}", url()));
        } catch (JSONException e) {
            throw new IOException("bad stubs/server/data.json: " + e.getMessage(), e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            int fail = failWith;
            if (fail != 0) {
                send(ex, fail, null, null);
                return;
            }
            String[] p = ex.getRequestURI().getPath().split("/");
            if (p.length == 2 && p[1].equals("cats")) {
                json(ex, data.getJSONArray("cats"));
            } else if (p.length == 4 && p[1].equals("lessons") && p[2].equals("list")) {
                json(ex, byCat(data.getJSONArray("lessons"), p[3], false));
            } else if (p.length == 4 && p[1].equals("tests") && p[2].equals("cat")) {
                json(ex, byCat(data.getJSONArray("tests"), p[3], true));
            } else if (p.length == 3 && p[1].equals("tests")) {
                JSONArray tests = data.getJSONArray("tests");
                for (int i = 0; i < tests.length(); i++) {
                    if (tests.getJSONObject(i).optString("id").equals(p[2])) {
                        json(ex, tests.getJSONObject(i).getJSONArray("questions"));
                        return;
                    }
                }
                send(ex, 404, null, null);
            } else if (p.length == 3 && p[1].equals("files") && !p[2].startsWith(".")) {
                File f = new File("stubs/server/files", p[2]);
                if (!f.isFile()) {
                    send(ex, 404, null, null);
                    return;
                }
                String type = p[2].endsWith(".png") ? "image/png"
                        : p[2].endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                send(ex, 200, type, Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, null, null);
            }
        } catch (JSONException e) {
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    /** Entries of {@code all} whose cat_id equals {@code cat}; with {@code idOnly}, just their ids. */
    private static JSONArray byCat(JSONArray all, String cat, boolean idOnly) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("cat_id").equals(cat)) {
                out.put(idOnly ? new JSONObject().put("id", o.get("id")) : o);
            }
        }
        return out;
    }

    private static void json(HttpExchange ex, JSONArray body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }
}
