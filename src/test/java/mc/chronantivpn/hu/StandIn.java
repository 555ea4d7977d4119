/*
 * Each instance owns one child process. Its merged stdout and stderr are copied line by line into
 * output by a daemon thread. type writes to the process's stdin and moves mark to the end of
 * output, and await polls output from mark every 100 ms for up to 90 seconds. The static helpers
 * prepare a folder before a start: plugin copies the built jar, settings writes a patched
 * antivpn.yml, and write and read handle any other file. services keeps one process for the whole
 * test run; server and proxy start a new process for each call, which the caller closes.
 */
package mc.chronantivpn.hu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Runs a stand-in program from stubs/ in a folder of its own, as the README starts it, types lines
 * into it and waits for what it prints.
 */
class StandIn implements AutoCloseable {
    /**
     * These paths resolve against the working directory the tests run in.
     */
    static final Path STUBS = Paths.get("stubs").toAbsolutePath();
    static final Path JAR = Paths.get("target/Security-3.4.jar").toAbsolutePath();
    static final Path SETTINGS = Paths.get("src/main/resources/antivpn.yml").toAbsolutePath();
    /**
     * Set once, only inside the synchronized services method, and shared by every test.
     */
    private static StandIn services;
    private final Process process;
    private final Writer input;
    /**
     * A StringBuffer because the reader thread appends while the test thread searches.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * The offset in output where await starts searching; type and services move it.
     */
    private int mark;

    StandIn(Path folder, String... command) throws IOException {
        // Merging stderr into stdout makes error text show in output for await and shows, and one
        // reader thread drains both.
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            } catch (IOException ex) {
                output.append(ex).append('\n');
            }
        });
        // As a daemon, the reader thread does not keep the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
    }

    /** The stand-in server (or Folia server) with the built jar in its plugins/. */
    static StandIn server(Path folder, boolean folia) throws IOException {
        plugin(folder);
        // With folia, the folia jar is added after the server jar on the classpath.
        String classpath = STUBS.resolve("bukkit/target/server.jar") + (folia ? File.pathSeparator + STUBS.resolve("folia/target/folia.jar") : "");
        // The server gets the test JVM's hosts-file and trust-store properties, so it resolves and
        // trusts hosts the same way the tests are set up to.
        return new StandIn(folder, java(), "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", classpath, "stub.bukkit.StandInServer");
    }

    static StandIn proxy(Path folder) throws IOException {
        return new StandIn(folder, java(), "-jar", STUBS.resolve("bungee/target/proxy.jar").toString());
    }

    /** The web services stand-in, started once for all tests. */
    static synchronized StandIn services() throws IOException {
        if (services == null) {
            // Runs in stubs/services with "." as its argument, and the test waits until the
            // process reports it is ready.
            services = new StandIn(STUBS.resolve("services"), java(), "-jar", "target/services.jar", ".");
            services.await("services ready");
            // No test closes this shared process, so the shutdown hook stops it when the JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(services::close));
        }
        // Moved on each call, so an await on the services output in a later test does not match
        // lines printed for an earlier one.
        services.mark = services.output.length();
        return services;
    }

    static Path plugin(Path folder) throws IOException {
        Files.createDirectories(folder.resolve("plugins"));
        return Files.copy(JAR, folder.resolve("plugins/Security-3.4.jar"), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes antivpn.yml as shipped, with each pair of texts replaced: old, new, old, new... */
    static void settings(Path folder, String... replacements) throws IOException {
        String settings = new String(Files.readAllBytes(SETTINGS), UTF_8);
        // The replacements come in pairs, so an even count is expected. String.replace changes
        // every occurrence of the old text, not just the first.
        for (int i = 0; i < replacements.length; i += 2) {
            // A missing old text fails the test, instead of letting the server start with
            // unpatched settings.
            if (!settings.contains(replacements[i])) {
                fail("No " + replacements[i] + " in antivpn.yml");
            }
            settings = settings.replace(replacements[i], replacements[i + 1]);
        }
        write(folder, "plugins/Security/antivpn.yml", settings);
    }

    static void write(Path folder, String file, String text) throws IOException {
        Files.createDirectories(folder.resolve(file).getParent());
        Files.write(folder.resolve(file), text.getBytes(UTF_8));
    }

    static String read(Path folder, String file) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(file)), UTF_8);
    }

    /** The file's text, or empty while it cannot be read. */
    static String readQuietly(Path folder, String file) {
        try {
            return read(folder, file);
        } catch (IOException ex) {
            // Gives empty text, for example while the file does not exist yet, so await conditions
            // can keep polling.
            return "";
        }
    }

    private static String java() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    }

    /** Types the lines; what is awaited afterwards must be printed after them. */
    void type(String... lines) throws IOException {
        // mark is set before writing, so only output printed after these lines can satisfy the
        // next await; earlier text such as "Server ready" is excluded.
        mark = output.length();
        for (String line : lines) {
            input.write(line + "\n");
        }
        input.flush();
    }

    /** Waits until the text is printed, after the last typed lines. */
    String await(String text) {
        await(() -> output.indexOf(text, mark) >= 0, text);
        // Returns everything printed since mark, not only the matched text, so callers can check
        // whole menus.
        return output.substring(mark);
    }

    void await(BooleanSupplier condition, String what) {
        // A 90-second limit; on timeout the test fails with the whole output attached.
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Not shown: " + what + "\n--- output ---\n" + output);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    boolean shows(String text) {
        // Unlike await, this searches the whole output regardless of mark.
        return output.indexOf(text) >= 0;
    }

    @Override
    public void close() {
        // destroy asks the process to stop, and waitFor blocks until it has exited, so the next
        // test can reuse the folder's files.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, because close cannot throw InterruptedException.
            Thread.currentThread().interrupt();
        }
    }
}
