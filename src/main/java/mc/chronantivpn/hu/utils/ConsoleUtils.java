package mc.chronantivpn.hu.utils;

import java.util.logging.Logger;

public class ConsoleUtils {
    /**
     * The empty name selects the root logger, so messages go to its handlers instead of a
     * plugin-specific logger.
     */
    private final static Logger sendConsole = Logger.getLogger("");

    /**
     * Null text is silently dropped; the same holds for sendWarn and sendError.
     */
    public static void sendInfo(String text){
        if(text != null) {
            sendConsole.info(ColorUtils.getConsoleColorCodes(text));
        }
    }

    public static void sendWarn(String text){
        if(text != null) {
            sendConsole.warning(ColorUtils.getConsoleColorCodes(text));
        }
    }

    public static void sendError(String text){
        if(text != null) {
            sendConsole.severe(ColorUtils.getConsoleColorCodes(text));
        }
    }
}
