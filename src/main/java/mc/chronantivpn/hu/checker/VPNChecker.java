/*
 * Answers per-player screening questions from configuration and from a lookup JSON. The exception
 * lists and ISO code lists are read from CacheConf on every call. VPN, proxy and ISO code values
 * are taken from the JSON through JsonFetcher for the given address. checkCHANGE tracks whether a
 * player's ISO code differs from the first one recorded for their name or UUID.
 */
package mc.chronantivpn.hu.checker;

import com.google.gson.JsonObject;

import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.CustomMap;
import mc.chronantivpn.hu.utils.ShutdownUtils;

public class VPNChecker {
    private final JsonFetcher jsonFetcher;

    public VPNChecker(final JsonFetcher jf) {
        if ((jsonFetcher = jf) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("VPNChecker class failed to load!");
        }
    }

    public List<String> getUsernamesException() {
        return CacheConf.USERNAME_EXCEPTION;
    }

    public boolean checkUsernamesException(final String address) {
        // Membership uses List.contains, so an entry must match exactly, case included.
        return getUsernamesException().contains(address);
    }

    public List<String> getAddressesException() {
        return CacheConf.EXCEPTION;
    }

    public boolean checkAddressesException(final String address) {
        return getAddressesException().contains(address);
    }

    public List<String> getIsoCodeWhitelist() {
        return CacheConf.ISOCODE;
    }

    public boolean checkCOUNTRY(final String isocode) {
        // "WHITELIST" blocks every code not listed, "BLACKLIST" blocks only listed codes, and any
        // other mode blocks nothing.
        switch (CacheConf.ISOCODE_CHECK) {
            case "WHITELIST":
                return !getIsoCodeWhitelist().contains(isocode);
            case "BLACKLIST":
                return getIsoCodeWhitelist().contains(isocode);
            default:
                return false;
        }
    }

    public boolean checkUseVPN(final JsonObject json, final String address) {
        // Returns true, which counts as a VPN, unless the extracted type matches some whitelist
        // entry through checkResult. An empty whitelist therefore flags every address.
        final String result = jsonFetcher.getResult(json, address, "type");
        for (final String whitelist : CacheConf.ANTIVPN_WHITELIST) {
            if (jsonFetcher.checkResult(result, whitelist, true)) {
                return false;
            }
        }
        return true;
    }

    public boolean checkUsePROXY(final JsonObject json, final String address) {
        // Uses the same rule as checkUseVPN, applied to the "proxy" field and its own whitelist.
        final String result = jsonFetcher.getResult(json, address, "proxy");
        for (final String whitelist : CacheConf.ANTIPROXY_WHITELIST) {
            if (jsonFetcher.checkResult(result, whitelist, true)) {
                return false;
            }
        }
        return true;
    }

    public String getIsoCode(final JsonObject json, final String address) {
        return jsonFetcher.getResult(json, address, "isocode");
    }

    public boolean checkCHANGE(final String isocode, final String name, final String uuid) {
        return CheckIsoCode.checkIsoCode(isocode, name, uuid);
    }

    /**
     * Keeps the first ISO code seen for each username and for each UUID in static maps shared
     * across instances. A later, different code for either key counts as a change; with
     * SWITCH_ISOCODE off, nothing is recorded.
     */
    static class CheckIsoCode {
        private static final CustomMap<String, String> isocodes_username = new CustomMap<>();
        private static final CustomMap<String, String> isocodes_uuid = new CustomMap<>();

        private static boolean checkIsoCode(final String isocode, final String value, final boolean checkIsocodeMap) {
            if (!CacheConf.SWITCH_ISOCODE) {
                return false;
            }

            final CustomMap<String, String> isocodes = getIsoCodesMap(checkIsocodeMap);

            if (!isocodes.containsKey(value)) {
                isocodes.store(value, isocode);
                return false;
            }

            return !isocodes.get(value).equals(isocode);
        }

        private static CustomMap<String, String> getIsoCodesMap(final boolean checkIsocodeMap) {
            return checkIsocodeMap
                    ? isocodes_username
                    : isocodes_uuid;
        }

        static boolean checkIsoCode(final String isocode, final String name, final String uuid) {
            // The name map is checked first. When it reports a change, the UUID is neither
            // examined nor recorded on that call.
            return checkIsoCode(isocode, name, true) || checkIsoCode(isocode, uuid, false);
        }
    }
}
