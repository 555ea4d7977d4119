/*
 * Immutable pair of a username and its reason; the reason may be null, which the menu shows
 * through String.valueOf.
 */
package mc.chronantivpn.hu.blacklist;

/**
 * One blacklisted player: the username and the reason.
 */
public class Blacklist {
    private final String username;
    private final String reason;

    public Blacklist(String username, String reason) {
        this.username = username;
        this.reason = reason;
    }

    public String getUsername() {
        return username;
    }

    public String getReason() {
        return reason;
    }
}
