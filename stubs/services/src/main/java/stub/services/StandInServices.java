// Stand-in for the web services the plugin calls (proxycheck.io, api.mojang.com,
// api.spigotmc.org, bStats.org over HTTPS on 127.0.0.1:443, and a Discord webhook over
// plain HTTP on 127.0.0.1:<webhookPort>), answering from the data files in <folder>.
package stub.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Each handler reads its answer from the files in the data folder at request time, so editing a
 * file changes later replies without a restart; main must set the static folder before the servers
 * start, because every handler resolves files against it. The bStats and webhook handlers print
 * request bodies through one synchronized method, which keeps lines from concurrent requests
 * whole.
 */
public class StandInServices {
    private static Path folder;

    public static void main(String[] args) throws Exception {
        folder = Paths.get(args.length > 0 ? args[0] : "stubs/services");
        int webhookPort = args.length > 1 ? Integer.parseInt(args[1]) : 8089;

        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(folder.resolve("standin.p12").toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/v2/", StandInServices::proxycheck);
        https.createContext("/users/profiles/minecraft/", StandInServices::mojang);
        https.createContext("/legacy/update.php", StandInServices::spigot);
        https.createContext("/api/v2/data/bukkit", StandInServices::bstats);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        HttpServer webhook = HttpServer.create(new InetSocketAddress("127.0.0.1", webhookPort), 0);
        webhook.createContext("/", StandInServices::webhook);
        webhook.setExecutor(Executors.newCachedThreadPool());
        webhook.start();

        say("services ready");
    }

    private static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static void proxycheck(HttpExchange ex) throws IOException {
        String address = ex.getRequestURI().getPath().substring("/v2/".length());
        long ip = ipv4(address);
        if (ip < 0) {
            send(ex, 200, "application/json", "{\"status\":\"error\",\"message\":\"not an IPv4 address\"}");
            return;
        }
        for (String line : lines("ranges.txt")) {
            String[] f = line.split("\\s+");
            String[] cidr = f[0].split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((ip & mask) == (ipv4(cidr[0]) & mask)) {
                send(ex, 200, "application/json", "{\"status\":\"ok\",\"" + address + "\":{\"proxy\":\""
                        + f[1] + "\",\"type\":\"" + f[2] + "\",\"isocode\":\"" + f[3] + "\"}}");
                return;
            }
        }
        send(ex, 200, "application/json", "{\"status\":\"error\",\"message\":\"no range matches\"}");
    }

    private static void mojang(HttpExchange ex) throws IOException {
        String asked = ex.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
        for (String name : lines("names.txt")) {
            if (name.equalsIgnoreCase(asked)) {
                // This answers with the name-based offline UUID built from "OfflinePlayer:" plus
                // the name, unlike Mojang, which returns the account's own UUID. The same name
                // always maps to the same id here.
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                send(ex, 200, "application/json",
                        "{\"id\":\"" + id.toString().replace("-", "") + "\",\"name\":\"" + name + "\"}");
                return;
            }
        }
        send(ex, 204, null, null);
    }

    private static void spigot(HttpExchange ex) throws IOException {
        String version = new String(Files.readAllBytes(folder.resolve("version.txt")), StandardCharsets.UTF_8);
        send(ex, 200, "text/plain", version.trim());
    }

    private static void bstats(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        say("bStats: " + read(in));
        send(ex, 200, "application/json", "{}");
    }

    private static void webhook(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, null, null);
            return;
        }
        // Any POST body is logged and accepted with 204, whereas Discord rejects a malformed
        // webhook payload with 400.
        say("webhook: " + read(ex.getRequestBody()));
        send(ex, 204, null, null);
    }

    /** The address as an unsigned 32-bit number, or -1 if it is not a dotted IPv4 address. */
    private static long ipv4(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long ip = 0;
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            ip = ip * 256 + Integer.parseInt(part);
        }
        return ip;
    }

    /** The file's lines without blanks and # comments. */
    private static List<String> lines(String file) throws IOException {
        List<String> lines = Files.readAllLines(folder.resolve(file), StandardCharsets.UTF_8);
        lines.replaceAll(String::trim);
        lines.removeIf(line -> line.isEmpty() || line.startsWith("#"));
        return lines;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
