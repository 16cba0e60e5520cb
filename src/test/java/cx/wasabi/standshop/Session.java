package cx.wasabi.standshop;

import org.bukkit.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import standin.Console;

/**
 * The stand-in server in a folder of its own, with the built plugin jar in its plugins/ folder, run on
 * a thread of its own; the test types console lines and reads what was printed meanwhile.
 */
final class Session implements AutoCloseable {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        // One autoflushing buffer takes stdout and stderr for every session in the JVM. It is
        // never cleared, so reads go by byte offset.
        PrintStream printed = new PrintStream(OUT, true, StandardCharsets.UTF_8);
        System.setOut(printed);
        System.setErr(printed);
    }

    final Path folder;
    private final Console console;
    private final Thread thread;
    private int typed;

    /** Starts the server once the data files (name, then contents) are in plugins/StandShop. */
    Session(Path folder, String... dataFiles) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder.resolve("plugins"));
        // The jar must already be built in target/.
        Files.copy(Path.of("target/StandShop.jar"), folder.resolve("plugins/StandShop.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        // Files come as name and content pairs, written before the start so the plugin finds them
        // on enable. An odd count throws.
        for (int i = 0; i < dataFiles.length; i += 2) {
            write(dataFiles[i], dataFiles[i + 1]);
        }
        console = new Console(folder.toFile());
        thread = new Thread(console::run);
        int from = OUT.size();
        thread.start();
        // Waiting one line lets startup hold the whole enable.
        type("wait 1");
        startup = printedSince(from);
    }

    /** What the server printed while it loaded and enabled the plugin. */
    final String startup;

    void write(String dataFile, String contents) throws IOException {
        Files.createDirectories(folder.resolve("plugins/StandShop"));
        Files.writeString(folder.resolve("plugins/StandShop").resolve(dataFile), contents);
    }

    Path data(String name) {
        return folder.resolve("plugins/StandShop").resolve(name);
    }

    /** Types the lines, waits until the server has done them all and returns what it printed meanwhile. */
    String type(String... lines) {
        int from = OUT.size();
        for (String line : lines) {
            console.type(line);
        }
        // typed counts every line ever sent, matched against the console's handled count.
        typed += lines.length;
        long deadline = System.currentTimeMillis() + 60_000;
        // Gives up after 60 s, or once the server thread has died, without failing; the assertions
        // then see partial output.
        while (console.handled() < typed && System.currentTimeMillis() < deadline && thread.isAlive()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return printedSince(from);
    }

    private static String printedSince(int from) {
        byte[] all = OUT.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    Server server() {
        return console.getServer();
    }

    /** A class of the plugin as the server loaded it, for calls that other plugins make. */
    Class<?> pluginClass(String name) throws ClassNotFoundException {
        // Uses the first plugin's loader, so StandShop must be listed first.
        return Class.forName(name, true, server().getPlugins().get(0).getClass().getClassLoader());
    }

    @Override
    public void close() throws InterruptedException {
        // Waits at most 10 s for the server to stop.
        if (thread.isAlive()) {
            console.type("stop");
            thread.join(10_000);
        }
    }
}
