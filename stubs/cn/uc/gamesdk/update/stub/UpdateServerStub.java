package cn.uc.gamesdk.update.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the update server, which can't be had: a small HTTP server on 127.0.0.1 that serves
 * the project in a folder. The folder's name is the project number; each file "NBR-VER.zip" in it
 * is the package of node NBR at version VER (entry NBR). POST /update takes the client's request
 * (Base64 of its JSON): update.match.check answers the project and its nodes, update.package.down
 * sends the bytes of the file that the request names.
 * Run: java -cp CLASSPATH cn.uc.gamesdk.update.stub.UpdateServerStub FOLDER PORT
 */
public class UpdateServerStub implements HttpHandler {
    private final File projectDir;
    private final HttpServer server;

    /** Starts serving projectDir on 127.0.0.1; port 0 takes a free one. */
    public UpdateServerStub(File projectDir, int port) throws IOException {
        this.projectDir = projectDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", this);
        server.start();
    }

    /** The address to give ServerUrls.setServerUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(read(exchange.getRequestBody())),
                    "UTF-8"));
            String service = request.getString("service");
            JSONObject data = request.getJSONObject("data");
            if ("update.match.check".equals(service)) {
                JSONObject project = new JSONObject().put("projectNbr", projectDir.getName()).put("nodes", nodes());
                reply(exchange, 200, new JSONObject().put("code", 0).put("message", "ok").put("data", project)
                        .toString().getBytes("UTF-8"));
            } else if ("update.package.down".equals(service)) {
                String name = data.getString("file");
                File file = new File(projectDir, name);
                if (name.contains("/") || name.contains("\\") || !file.isFile()) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            } else {
                reply(exchange, 200, new JSONObject().put("code", 1).put("message", "unknown service " + service)
                        .toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JSONArray nodes() throws Exception {
        JSONArray nodes = new JSONArray();
        String[] names = projectDir.list();
        Arrays.sort(names);
        for (String name : names) {
            int dash = name.lastIndexOf('-');
            if (dash > 0 && name.endsWith(".zip")) {
                String nbr = name.substring(0, dash);
                nodes.put(new JSONObject().put("nbr", nbr).put("ver", name.substring(dash + 1, name.length() - 4))
                        .put("entry", nbr).put("file", name));
            }
        }
        return nodes;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        UpdateServerStub stub = new UpdateServerStub(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("update server stub at " + stub.getUrl() + " serving " + args[0]);
    }
}
