/*
 * Validates and screens player IP addresses and records address changes per player. getHostAddress
 * turns an InetAddress into its text form and caches the result per address. Its consumer variant
 * runs the lookup on an async task and passes the result to the consumer through PlatformUtils.
 * isUnresolved runs a validity check, which caches the first octet of a valid address in
 * cacheSection, and then a block check that applies only when that octet is cached, so the order
 * matters. Messages reach the user only when enabled is true. checkCHANGE compares an address with
 * the first one recorded for the same name or UUID.
 */
package mc.chronantivpn.hu.checker;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CustomMap;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;

public class IPChecker {
    private final PlatformUtils platformUtils;
    private final CustomMap<String, String> cacheSection;
    private final CustomMap<InetAddress, String> cacheAddress;

    public IPChecker(final PlatformUtils pt) {
        platformUtils = pt;

        // The field is assigned before this test, but a null PlatformUtils shuts the plugin down
        // and throws, so a constructed instance always holds one.
        if (pt == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPChecker class failed to load!");
        }

        cacheSection = new CustomMap<>();
        cacheAddress = new CustomMap<>();
    }

    public boolean getHostAddress(final InetSocketAddress address, final Consumer<String> consumer, final boolean checkSynchronously) {
        return getHostAddress(address.getAddress(), consumer, checkSynchronously);
    }

    public String getHostAddress(final InetSocketAddress address) {
        return getHostAddress(address.getAddress());
    }

    public boolean getHostAddress(InetAddress address, final Consumer<String> consumer, final boolean checkSynchronously) {
        // A null address returns false and schedules nothing. Otherwise the result is whatever
        // runTaskAsynchronously reports, and checkSynchronously is passed on to callback.
        return address != null && platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, getHostAddress(address), checkSynchronously));
    }

    public String getHostAddress(InetAddress address) {
        if (address == null) {
            return CacheConf.UNKNOWN;
        }

        // The first lookup stores the text form, so later calls with an equal InetAddress return
        // that stored string.
        String cachedValue = cacheAddress.get(address);
        if (cachedValue != null) {
            return cachedValue;
        }

        String hostname = address.getHostAddress();
        cacheAddress.store(address, hostname);
        return hostname;
    }

    public boolean[] isUnresolved(final Object user, final String address, final boolean command, final boolean enabled) {
        // Index 0 holds the invalid result and index 1 the blocked result. Both checks always run,
        // in this order, because the second reads the cache entry the first writes.
        return new boolean[]{checkInvalidAddress(user, address, command, enabled),
                checkBlockedAddress(user, address, command, enabled)};
    }

    private boolean checkInvalidAddress(final Object user, final String address, final boolean command, final boolean enabled) {
        if (checkInvalidHostAddress(user, address, enabled)) {
            return true;
        }

        // The split is on a literal dot, so "1.2.3" gives three sections and fails the count
        // check.
        final String[] sections = address.split("\\.");

        if (checkInvalidSectionAddress(user, address, sections, enabled)) {
            return true;
        }

        if (checkInvalidFormatAddress(user, address, enabled)) {
            return true;
        }

        cacheSection.storeIfAbsent(address, sections[0]);
        return false;
    }

    private boolean checkInvalidHostAddress(final Object user, final String address, final boolean enabled) {
        if (address == null || address.trim().isEmpty()) {
            sendError(user, CacheConf.YOU_DIDN_T_ENTER_AN_IP_ADDRESS, enabled);
            return true;
        }
        if (address.equals(CacheConf.UNKNOWN)) {
            sendError(user, CacheConf.A_NULL_IP_ADDRESS_WAS_DETECTED, enabled);
            return true;
        }
        // This is needed because split drops trailing empty strings, so "1.2.3.4." would otherwise
        // give four sections.
        if (address.endsWith(".")) {
            sendError(user, CacheConf.CANNOT_END_WITH_A_DOT, enabled);
            return true;
        }
        return false;
    }

    private boolean checkInvalidSectionAddress(final Object user, final String address, final String[] sections, final boolean enabled) {
        if (sections.length != 4) {
            sendError(user, CacheConf.IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS, enabled);
            return true;
        }

        for (final String number : sections) {
            try {
                // parseInt accepts a sign, so "-1" reaches the range test, while non-digit text
                // such as "a" raises NumberFormatException.
                final int numb = Integer.parseInt(number);
                if (numb < 0 || numb > 255) {
                    sendError(user, CacheConf.IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN, enabled);
                    return true;
                }
            } catch (final NumberFormatException ex) {
                sendError(user, CacheConf.IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES, enabled);
                return true;
            }
        }
        return false;
    }

    private boolean checkInvalidFormatAddress(final Object user, final String address, final boolean enabled) {
        try {
            // getByName treats a dotted numeric string as a literal; only a thrown exception
            // produces an error here.
            InetAddress.getByName(address);
            return false;
        } catch (final SecurityException ex) {
            sendError(user, CacheConf.IP_ADDRESS_FORMAT_IS_INCORRECT, enabled);
            return true;
        } catch (final UnknownHostException ex) {
            sendError(user, CacheConf.INETADDRESS_NOT_FOUND, enabled);
            return true;
        }
    }

    private boolean checkBlockedAddress(final Object user, final String address, final boolean command, final boolean enabled) {
        final String section = cacheSection.get(address);
        return section != null && (!command && CacheConf.LOCALHOST ? checkLocalhost(user, address, enabled) : checkServerhost(user, address, section, enabled));
    }

    private boolean checkLocalhost(final Object user, final String address, final boolean enabled) {
        if (!address.equals("127.0.0.1")) {
            sendError(user, CacheConf.NOT_LOCALHOST_IP_ADDRESS, enabled);
            return true;
        }
        return false;
    }

    private boolean checkServerhost(final Object user, final String address, final String section, final boolean enabled) {
        if (address.equals(new StringBuilder(section).append(".").append(section).append(".").append(section).append(".").append(section).toString())) {
            sendError(user, CacheConf.THE_IP_ADDRESS_IS_BANNED, enabled);
            return true;
        }

        if (CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
            sendError(user, CacheConf.THE_LOCAL_IP_ADDRESS_IS_BANNED, enabled);
            return true;
        }

        if (CacheConf.TEST_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
            sendError(user, CacheConf.THE_TEST_IP_ADDRESS_IS_BANNED, enabled);
            return true;
        }

        return false;
    }

    private void sendError(final Object user, final String error, final boolean enabled) {
        // With enabled false the checks still return their results, but nothing is shown.
        if (enabled) {
            platformUtils.sendError(user, error);
        }
    }

    public boolean checkCHANGE(final String address, final String username, final String uuid) {
        return CheckAddress.checkAddress(address, username, uuid);
    }

    /**
     * Keeps the first address seen for each username and for each UUID in two static maps shared
     * by all IPChecker instances. Stored values are never replaced here.
     */
    static class CheckAddress {
        private static final CustomMap<String, String> addresses_username = new CustomMap<>();
        private static final CustomMap<String, String> addresses_uuid = new CustomMap<>();

        private static boolean checkAddress(final String address, final String value, final boolean checkAddressesMap) {
            if (!CacheConf.SWITCH_ADDRESS) {
                return false;
            }

            final CustomMap<String, String> addresses = getAddressesMap(checkAddressesMap);

            // The first sighting of a key stores the address and reports no change. With
            // SWITCH_ADDRESS off, nothing is recorded.
            if (!addresses.containsKey(value)) {
                addresses.store(value, address);
                return false;
            }

            return !addresses.get(value).equals(address);
        }

        private static CustomMap<String, String> getAddressesMap(final boolean checkAddressesMap) {
            return checkAddressesMap
                    ? addresses_username
                    : addresses_uuid;
        }

        static boolean checkAddress(final String address, final String name, final String uuid) {
            // The name map is checked first. When it reports a change, || skips the UUID map, so a
            // UUID seen for the first time is not recorded on that call.
            return checkAddress(address, name, true) || checkAddress(address, uuid, false);
        }
    }
}
