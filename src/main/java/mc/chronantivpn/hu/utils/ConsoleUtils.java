/*
 * Writes text to the root logger at info, warning or severe level after passing it through
 * ColorUtils.getConsoleColorCodes, and drops null text without logging anything.
 */
package mc.chronantivpn.hu.utils;

import java.util.logging.Logger;

public class ConsoleUtils {
    private final static Logger logger = Logger.getLogger("");

    public static void sendInfo(String text){
        if(text != null) {
            logger.info(ColorUtils.getConsoleColorCodes(text));
        }
    }

    public static void sendWarn(String text){
        if(text != null) {
            logger.warning(ColorUtils.getConsoleColorCodes(text));
        }
    }

    public static void sendError(String text){
        if(text != null) {
            logger.severe(ColorUtils.getConsoleColorCodes(text));
        }
    }
}
