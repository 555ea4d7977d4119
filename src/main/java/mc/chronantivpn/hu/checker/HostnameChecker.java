/*
 * Decides whether a connecting hostname is blocked. When the class loads, the blacklist is filled
 * once from CacheConf.HOSTNAME. getHostname normalises a raw hostname: it cuts at a NUL character
 * and reverses the address in a "static....clients" name. checkBlacklist then tests the normalised
 * value against the localhost rules and the blacklist, and logs each value it blocks.
 */
package mc.chronantivpn.hu.checker;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

public class HostnameChecker {
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
            "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
            "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
            "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"
    );
    /**
     * Matches one to three octets, each followed by a dot, such as "10." or "192.168.0.", but
     * never a full four-octet address.
     */
    private static final Pattern IPV4_PREFIX_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){1,3}$");

    /**
     * Written only by the static initializer, from configuration, and read by checkBlacklist.
     */
    private static final Set<String> HOSTNAME_BLACKLIST = new HashSet<>();

    static {
        initializeBlacklist();
    }

    private static void initializeBlacklist() {
        CacheConf.HOSTNAME.forEach(address -> {
            // Full dotted IPv4 addresses and prefixes ending with a dot, such as "10.0.", are kept;
            // other entries are reported and dropped.
            if (isValidIPv4(address) || IPV4_PREFIX_PATTERN.matcher(address).matches()) {
                HOSTNAME_BLACKLIST.add(address);
            } else {
                ConsoleUtils.sendError(new StringBuilder("&cError! &cInvalid IP address format: &5").append(address).toString());
            }
        });
    }

    public static String getHostname(String hostname) {
        if (hostname.contains("\0")) {
            hostname = hostname.split("\0")[0];
        }

        // "static.D.C.B.A.clients..." style hostnames carry the address in reversed order
        if (hostname.contains("static.") && hostname.contains(".clients")) {
            final String[] parts = hostname.split("static\\.|\\.clients");
            if (parts.length > 1) {
                final String[] octets = parts[1].split("\\.");
                if (octets.length == 4) {
                    hostname = String.join(".", octets[3], octets[2], octets[1], octets[0]);
                }
            }
        }

        return hostname;
    }

    public static boolean checkBlacklist(String hostname) {
        // This test runs before the IPv4 test because "localhost" is not a dotted address. With
        // CacheConf.LOCALHOST true, both this test and the private-range test below are skipped.
        if (!CacheConf.LOCALHOST && hostname.contains("localhost")) {
            ConsoleUtils.sendInfo(new StringBuilder("&4Invalid! &cYou cannot connect with this IP address: &5").append(hostname).toString());
            return true;
        }

        if (!isValidIPv4(hostname)) {
            // Anything that is not a full dotted IPv4 address, such as a domain name, passes every
            // rule below.
            return false;
        }

        // With LOCALHOST off, any 192.168.x.x or 127.x.x.x address is rejected, whatever the
        // blacklist holds.
        if (!CacheConf.LOCALHOST && (hostname.startsWith("192.168.") || hostname.startsWith("127."))) {
            ConsoleUtils.sendInfo(new StringBuilder("&4Invalid! &cYou cannot connect with this IP address: &5").append(hostname).toString());
            return true;
        }

        // A prefix blocks the addresses that start with it, a full address only itself.
        if (HOSTNAME_BLACKLIST.stream().anyMatch(entry -> entry.endsWith(".") ? hostname.startsWith(entry) : hostname.equals(entry))) {
            ConsoleUtils.sendInfo(new StringBuilder("&4Invalid! &cYou cannot connect with this IP address: &5").append(hostname).toString());
            return true;
        }

        return false;
    }

    private static boolean isValidIPv4(final String address) {
        return IPV4_PATTERN.matcher(address).matches();
    }
}
