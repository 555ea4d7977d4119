/*
 * Converts colour codes in two directions: to "§" codes for in-game text, and to ANSI escapes for
 * the console. ANSI[i] is the escape for the code at position i of CODES, so the two tables must
 * stay the same length and in the same order.
 */
package mc.chronantivpn.hu.utils;

public class ColorUtils {
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] ANSI = {"0;30", "0;34", "0;32", "0;36", "0;31", "0;35", "0;33", "0;37",
            "0;30;1", "0;34;1", "0;32;1", "0;36;1", "0;31;1", "0;35;1", "0;33;1", "0;37;1", "5", "1", "9", "4", "3", "0"};

    /**
     * Turns "&" colour codes into "§" codes, as the game shows them. Null stays null.
     */
    public static String getTranslateAlternateColorCodes(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        // The loop stops one character early because every code needs a following letter; a
        // trailing "&" is left as it is.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) != -1) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Turns "&" and "§" colour codes into ANSI console colours, with a reset at the end.
     */
    public static String getConsoleColorCodes(String text) {
        StringBuilder console = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            int code;
            if ((letter == '&' || letter == '§') && i + 1 < text.length() && (code = CODES.indexOf(Character.toLowerCase(text.charAt(i + 1)))) != -1) {
                // For example, "&c" finds 'c' at index 12 of CODES and writes ESC[0;31;1m; i++
                // then skips the code letter.
                console.append("\u001B[").append(ANSI[code]).append('m');
                i++;
            } else {
                console.append(letter);
            }
        }
        // The final reset stops the last colour from carrying over into the next console line.
        return console.append("\u001B[0m").toString();
    }
}
