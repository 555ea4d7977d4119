/*
 * getJson and postJson begin with the same steps: getUrl parses the text, openConnection applies
 * the CacheConf cache and timeout settings, and closeConnection in a finally block disconnects
 * whatever was opened. getAddressJson builds the proxycheck.io v2 request from the address and the
 * configured key, then checks the answer's status field. getResult takes one field out of that
 * answer, and checkResult compares it with a configured value.
 */
package mc.chronantivpn.hu.fetcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;

/**
 * Opens the web connections with the Json-fetcher settings and reads or sends JSON through them;
 * every failure goes to the platform's error channel and gives null or false.
 */
public class JsonFetcher {
    /**
     * Receives every error message; the constructor refuses a null one.
     */
    private final PlatformUtils platformUtils;

    public JsonFetcher(final PlatformUtils pt) {
        if ((platformUtils = pt) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("JsonFetcher class failed to load!");
        }
    }

    public URL getUrl(final String url) {
        try {
            // java.net.URL throws MalformedURLException for text with no protocol or an unknown
            // one, which is reported here and becomes null.
            return new URL(url);
        } catch (final MalformedURLException ex) {
            platformUtils.sendError(new StringBuilder("&cError! &cInvalid URL: &5").append(url).toString(), ex);
            return null;
        }
    }

    public HttpURLConnection openConnection(final URL url) {
        try {
            // openConnection only creates the connection object; the network request is made later
            // by getResponseCode or getOutputStream, which is why the settings below can still be
            // applied.
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(CacheConf.SET_USE_CACHES);
            connection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT);
            connection.setReadTimeout(CacheConf.SET_READ_TIMEOUT);
            return connection;
        } catch (final IOException ex) {
            platformUtils.sendError(new StringBuilder("&cError! &cFailed to open the connection: &5").append(url).toString(), ex);
            return null;
        }
    }

    public void closeConnection(final HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The text of one field of the address's object, e.g. "type" of {"1.2.3.4":{"type":"VPN"}}, or
     * the Unknown placeholder when it is missing.
     */
    public String getResult(final JsonObject json, final String address, final String key) {
        final JsonElement section = json.get(address);
        // The address must map to an object. If it maps to a string, or is missing, result is null
        // and the Unknown placeholder is returned.
        final JsonElement result = section != null && section.isJsonObject() ? section.getAsJsonObject().get(key) : null;
        // Objects, arrays and JSON null are not primitives, so they also give the placeholder.
        return result != null && result.isJsonPrimitive() ? result.getAsString() : CacheConf.UNKNOWN;
    }

    public boolean checkResult(final String result, final String whitelist, final boolean ignoreCase) {
        // For example, result "VPN" and whitelist "vpn" match only when ignoreCase is true.
        return ignoreCase ? result.equalsIgnoreCase(whitelist) : result.equals(whitelist);
    }

    /**
     * The proxycheck.io answer for the address, or null when the lookup fails.
     */
    public JsonObject getAddressJson(final String address) {
        final JsonObject json = getJson(new StringBuilder("https://proxycheck.io/v2/").append(address).append("?key=").append(CacheConf.CODE).append("&vpn=1&asn=1").toString());
        if (json == null) {
            return null;
        }
        final JsonElement status = json.get("status");
        // Both "ok" and "warning" count as usable answers; a missing status or any other value is
        // logged together with the whole body.
        if (status == null || !(status.getAsString().equals("ok") || status.getAsString().equals("warning"))) {
            platformUtils.sendError(new StringBuilder("&cError! &cThe address lookup failed: &5").append(json).toString());
            return null;
        }
        return json;
    }

    /**
     * The JSON object a GET of the URL returns, or null; 204 (no such entry) gives null quietly.
     */
    public JsonObject getJson(final String url) {
        final URL parsedUrl = getUrl(url);
        final HttpURLConnection connection = parsedUrl == null ? null : openConnection(parsedUrl);
        if (connection == null) {
            return null;
        }
        try {
            // This call sends the GET request and blocks until the status line arrives or the read
            // timeout expires.
            final int code = connection.getResponseCode();
            if (code != 200) {
                // A code such as 500 is reported; 204 returns null without a message.
                if (code != 204) {
                    platformUtils.sendError(new StringBuilder("&cError! &cThe website is in an unstable state: &5").append(code).toString());
                }
                return null;
            }
            try (final Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // getAsJsonObject throws when the body is an array or a plain value. The broad
                // catch below reports that case as a read failure rather than letting it escape.
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (final Exception ex) {
            platformUtils.sendError(new StringBuilder("&cError! &cFailed to read the response: &5").append(url).toString(), ex);
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 code.
            closeConnection(connection);
        }
    }

    /**
     * Posts the JSON text, gzip-compressed when asked; true when the answer is a 2xx code.
     */
    public boolean postJson(final String url, final String json, final boolean compress) {
        final URL parsedUrl = getUrl(url);
        final HttpURLConnection connection = parsedUrl == null ? null : openConnection(parsedUrl);
        if (connection == null) {
            return false;
        }
        try {
            connection.setRequestMethod("POST");
            // The method and setDoOutput must be set before getOutputStream opens the connection;
            // without doOutput, getOutputStream refuses to give a stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (compress) {
                // Headers are sent when the connection opens, so this one must be set before the
                // stream is requested below.
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            // Closing the stream at the end of this block writes the gzip trailer and finishes the
            // body before the response code is read; without the close the server would get a
            // truncated body.
            try (final OutputStream stream = compress ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream()) {
                stream.write(json.getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            // Integer division keeps only the class: 201 / 100 = 2 is accepted, while 302 / 100 =
            // 3 is rejected.
            if (code / 100 != 2) {
                platformUtils.sendError(new StringBuilder("&cError! &cThe website is in an unstable state: &5").append(code).toString());
                return false;
            }
            return true;
        } catch (final IOException ex) {
            platformUtils.sendError(new StringBuilder("&cError! &cFailed to send the data: &5").append(url).toString(), ex);
            return false;
        } finally {
            closeConnection(connection);
        }
    }
}
