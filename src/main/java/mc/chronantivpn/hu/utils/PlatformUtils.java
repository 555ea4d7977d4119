package mc.chronantivpn.hu.utils;

import java.util.function.Consumer;

/**
 * What the shared checkers need from the platform that runs them: tasks, callbacks, errors and the
 * plugin's version.
 */
public interface PlatformUtils {
    /**
     * SQLDatabase's queries return this result unchanged to their callers.
     */
    boolean runTaskAsynchronously(Runnable code);

    <Value> boolean callback(Consumer<Value> consumer, Value value, boolean checkSynchronously);

    void sendError(String text);

    void sendError(String text, Exception exception);

    void sendError(Object user, String text);

    String getCurrentVersion();
}
