/*
 * Looks up the latest published version of a resource and reports it. getWebsiteUrl builds the
 * update URL for a resource id. getNewVersion fetches that URL through JsonFetcher and returns the
 * first whitespace-separated token of a 200 response, or CacheConf.UNKNOWN on any failure.
 * getVersionChecker runs the lookup on an async task and messages the result.
 */
package mc.chronantivpn.hu.checker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;

public class UpdateChecker {
    private final PlatformUtils platformUtils;
    private final JsonFetcher jsonFetcher;

    public UpdateChecker(final PlatformUtils pt, final JsonFetcher jf) {
        platformUtils = pt;
        // jsonFetcher becomes null when pt is null, so this single test covers both arguments.
        if ((jsonFetcher = (pt == null ? null : jf)) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("UpdateChecker class failed to load!");
        }
    }

    public String getWebsiteUrl(final int resourceId) {
        return new StringBuilder("https://api.spigotmc.org/legacy/update.php?resource=").append(resourceId).toString();
    }

    public boolean getNewVersion(final String url, final Consumer<String> consumer) {
        // A null url returns false and schedules nothing. The callback is always requested with
        // its third argument set to true.
        return url != null && platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, getNewVersion(url), true));
    }

    public String getNewVersion(final String url) {
        final URL parsedUrl = jsonFetcher.getUrl(url);
        if (parsedUrl == null) {
            return CacheConf.UNKNOWN;
        }

        final HttpURLConnection connection = jsonFetcher.openConnection(parsedUrl);
        if (connection == null) {
            return CacheConf.UNKNOWN;
        }

        try {
            final int code = connection.getResponseCode();
            // HttpURLConnection gives -1 when no valid HTTP status can be read, and that case is
            // treated as a failure.
            if (code <= -1) {
                platformUtils.sendError("&cError! &cFailed to retrieve HTTP response code!");
                return CacheConf.UNKNOWN;
            }

            if (code == 200) {
                return handleResponse(connection);
            }

            platformUtils.sendError(new StringBuilder("&cError! &cThe website is in an unstable state: &5").append(code).toString());
            return CacheConf.UNKNOWN;
        } catch (final IOException ex) {
            platformUtils.sendError("&cError! &cFailed to retrieve HTTP response code!", ex);
            return CacheConf.UNKNOWN;
        } finally {
            // This runs after every return and after the IOException handler, so an opened
            // connection is closed on each path.
            jsonFetcher.closeConnection(connection);
        }
    }

    private String handleResponse(final HttpURLConnection connection) {
        try (final InputStream stream = connection.getInputStream()) {
            try (final Scanner scanner = new Scanner(stream)) {
                if (!scanner.hasNext()) {
                    platformUtils.sendError("&cError! &cNext text not found!");
                    return CacheConf.UNKNOWN;
                }

                // Scanner.next reads up to the first whitespace, so a body "1.2.3\n" yields
                // "1.2.3".
                final String version = scanner.next();
                if (version == null) {
                    platformUtils.sendError("&cError! &cThe retrieved version number is null!");
                    return CacheConf.UNKNOWN;
                }

                return version;
            }
        } catch (final Exception ex) {
            platformUtils.sendError("&cError! &cFailed to read the response!", ex);
            return CacheConf.UNKNOWN;
        }
    }

    public void getVersionChecker(final Object user, final String name, final int id) {
        getNewVersion(getWebsiteUrl(id), newVersion -> {
            // An update is reported only when the fetched string differs from "v" plus the current
            // version; a current version 1.0 is compared as "v1.0".
            final String currentVersion = new StringBuilder("v").append(platformUtils.getCurrentVersion()).toString();
            // An unknown result or a matching version is logged only to the console; the user gets
            // no message.
            if (newVersion.equals(CacheConf.UNKNOWN) || newVersion.equals(currentVersion)) {
                ConsoleUtils.sendInfo("§f");
                ConsoleUtils.sendInfo(new StringBuilder("&2Info! &a").append(name).append(" new version not found!").toString());
                ConsoleUtils.sendInfo("§f");
                return;
            }

            send(user, "§f");
            send(user, new StringBuilder("§2§lInfo! §a").append(name).append(" new version found!").toString());
            send(user, new StringBuilder("§f §8» §fNew version: §e").append(newVersion).toString());
            send(user, new StringBuilder("§f §8» §fCurrent version: §e").append(currentVersion).toString());
            send(user, "§f");
        });
    }

    private void send(final Object user, final String reason) {
        // The found-version lines are sent through sendError for the given user.
        platformUtils.sendError(user, reason);
    }
}
