// Stand-in for what the app reaches over the network, one small HTTP server on 127.0.0.1:
// - the "more apps" list (R.string.app_request_url): GET /apps.json and the thumbnails it names,
//   plain files from the data dir (stubs/host/data);
// - the Algorithmia API that com.algorithmia:algorithmia-client calls for the paint lab
//   (ALGORITHMIA_API points the client here): PUT/GET /v1/data/<path> keep data files in memory;
//   POST /v1/algo/deeplearning/DeepFilter/<version> is a plain DeepFilter: for a filterName listed in
//   data/filter_names.txt it writes each of "images" unchanged to the matching "savePaths" entry; an
//   unknown filterName or a missing image is answered with the API's {"error":{"message":...}};
// - the effect store (R.string.store_url): GET /store/list.json lists the folders of data/store with
//   their files, GET /store/<name>/<file> serves one.
// Port: system property server.port (default 18765); data dir: server.data (default stubs/host/data).
// Tests call start(); from the shell:
//   mvn -q test-compile exec:java -Dexec.mainClass=com.renlara.photoeditor.host.LocalServer -Dexec.classpathScope=test
package com.renlara.photoeditor.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {
    private static final String DEEP_FILTER = "/v1/algo/deeplearning/DeepFilter/";
    private static final String RUNNING = "LocalServer.running";
    private static HttpServer server;
    private static File dataDir;
    private static List<String> filterNames;
    /** Algorithmia data files, by path without "data://". */
    private static final Map<String, byte[]> dataFiles = new ConcurrentHashMap<>();

    /**
     * Once per JVM: Robolectric loads this class again in each sandbox, so the running server is
     * marked in the system properties, which all sandboxes share.
     */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) == null) {
                startServer();
                System.setProperty(RUNNING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            }
        }
    }

    private static void startServer() throws IOException {
        int port = Integer.getInteger("server.port", 18765);
        dataDir = new File(System.getProperty("server.data", "stubs/host/data")).getAbsoluteFile();
        filterNames = Files.readAllLines(new File(dataDir, "filter_names.txt").toPath(), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LocalServer on " + System.getProperty(RUNNING) + " serving " + dataDir);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath(); // decoded: the client sends data paths as %2F
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/v1/data/")) {
                String name = path.substring("/v1/data/".length());
                if (method.equals("PUT")) {
                    dataFiles.put(name, body);
                    send(ex, 200, json("result", "data://" + name));
                } else if (dataFiles.containsKey(name)) {
                    send(ex, 200, dataFiles.get(name));
                } else {
                    send(ex, 404, error("file does not exist: data://" + name));
                }
            } else if (path.startsWith(DEEP_FILTER) && method.equals("POST")) {
                deepFilter(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/store/list.json")) {
                send(ex, 200, storeList());
            } else {
                File file = new File(dataDir, path).getCanonicalFile();
                if (method.equals("GET") && file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, error("not found: " + path));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private static void deepFilter(HttpExchange ex, String input) throws IOException {
        JsonObject in = new JsonParser().parse(input).getAsJsonObject();
        String filterName = in.get("filterName").getAsString();
        if (!filterNames.contains(filterName)) {
            send(ex, 400, error("filterName " + filterName + " is not one of the known filters"));
            return;
        }
        JsonArray images = in.getAsJsonArray("images");
        JsonArray savePaths = in.getAsJsonArray("savePaths");
        for (int i = 0; i < images.size(); i++) {
            String image = strip(images.get(i).getAsString());
            if (!dataFiles.containsKey(image)) {
                send(ex, 400, error("image does not exist: data://" + image));
                return;
            }
            dataFiles.put(strip(savePaths.get(i).getAsString()), dataFiles.get(image));
        }
        JsonObject result = new JsonObject();
        result.add("savePaths", savePaths);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("content_type", "json");
        metadata.addProperty("duration", 0.0);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.add("metadata", metadata);
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] storeList() {
        JsonArray effects = new JsonArray();
        File[] dirs = new File(dataDir, "store").listFiles(File::isDirectory);
        Arrays.sort(dirs);
        for (File dir : dirs) {
            String[] names = dir.list();
            Arrays.sort(names);
            JsonArray files = new JsonArray();
            for (String name : names) files.add(name);
            JsonObject effect = new JsonObject();
            effect.addProperty("name", dir.getName());
            effect.add("files", files);
            effects.add(effect);
        }
        JsonObject list = new JsonObject();
        list.add("effects", effects);
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String strip(String dataPath) {
        return dataPath.replaceFirst("^data://", "");
    }

    private static byte[] json(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
