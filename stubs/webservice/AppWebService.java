// Stand-in for the app's web service, which can't be had here: a small local HTTP server (JDK only).
// It serves getAPPList and the ad ids from apps.tsv beside this file, the icons in icons/, and records
// InsertDeviceID and InsertReport, keeping and printing what it records. Methods are posted to
// /<method> with form-encoded parameters; replies are {"Message":"","Data":[...]}, a non-empty Message
// when nothing fits, and [{'Error':'Error'}] for an unknown method or a missing parameter.
// Start it from the project's root: java stubs/webservice/AppWebService.java [port, default 8088]
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppWebService implements HttpHandler {
    static final String ERROR = "[{'Error':'Error'}]";
    static final Path DATA = Paths.get("stubs", "webservice");
    /** Registrations and reports, in the order they came. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    public final HttpServer server;

    public AppWebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AppWebService service = new AppWebService(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Web service on http://localhost:" + service.server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        String type = "application/json";
        if (method.startsWith("icons/") && Files.isRegularFile(DATA.resolve(method))) {
            reply = Files.readAllBytes(DATA.resolve(method));
            type = "image/png";
        } else {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            reply = answer(method, form, base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    String answer(String method, Map<String, String> form, String base) throws IOException {
        List<String> required = Collections.singletonList("AppID");
        if (method.equals("InsertDeviceID")) {
            required = Arrays.asList("DeviceID", "DeviceType", "AppID");
        } else if (method.equals("InsertReport")) {
            required = Arrays.asList("ID", "Type");
        } else if (!method.equals("getAPPList") && !method.equals("getAdvertisementIDs")) {
            return ERROR;
        }
        if (!form.keySet().containsAll(required)) {
            return ERROR;
        }
        StringBuilder data = new StringBuilder();
        if (method.startsWith("Insert")) {
            String record = method + " " + form;
            records.add(record);
            System.out.println(record);
            return reply("", data);
        }
        for (String line : Files.readAllLines(DATA.resolve("apps.tsv"), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (line.startsWith("#") || row.length < 7) {
                continue;
            }
            boolean own = row[0].equals(form.get("AppID"));
            if (method.equals("getAPPList") && !own) {
                append(data, "AppID", row[0], "AppName", row[1], "ImagePath", base + "icons/" + row[2], "AppURL", row[3]);
            } else if (method.equals("getAdvertisementIDs") && own) {
                append(data, "AdvAppID", row[4], "AdvBannerID", row[5], "AdvInterstitialID", row[6]);
            }
        }
        return reply(data.length() > 0 ? "" : "No data found for this AppID", data);
    }

    static String reply(String message, StringBuilder data) {
        return "{\"Message\":" + quote(message) + ",\"Data\":[" + data + "]}";
    }

    static void append(StringBuilder data, String... pairs) {
        data.append(data.length() > 0 ? ",{" : "{");
        for (int i = 0; i < pairs.length; i += 2) {
            data.append(i > 0 ? "," : "").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        data.append('}');
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
