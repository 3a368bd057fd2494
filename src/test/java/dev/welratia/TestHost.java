package dev.welratia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.welratia.host.Start;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Test helper: boots the mod once per test JVM through the stand-in host, or runs a child JVM under it. */
public final class TestHost {
    /**
     * Null until the first boot, then that boot's log, returned to every later caller.
     */
    private static String bootLog;

    private TestHost() {}

    /** Boots the mod (once) and returns what it logged while booting. */
    public static synchronized String boot() {
        if (bootLog == null) {
            final PrintStream err = System.err;
            final ByteArrayOutputStream captured = new ByteArrayOutputStream();
            // slf4j-simple logs to System.err, so stderr is swapped for a buffer while booting.
            System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
            try {
                Start.boot();
            } finally {
                System.setErr(err);
            }
            bootLog = captured.toString(StandardCharsets.UTF_8);
            // Echoes the boot log so it still reaches the console.
            err.print(bootLog);
        }
        return bootLog;
    }

    /** Boots the mod and starts the server (once) with its overworld and nether; returns the running server. */
    public static synchronized MinecraftServer server() {
        boot();
        // Starts the server only if none is current, so repeated calls return the same server.
        if (ServerLifecycleHooks.getCurrentServer() == null) Start.startServer();
        return ServerLifecycleHooks.getCurrentServer();
    }

    /** Runs {@code mainClass} in a child JVM under the host agent with the given mods loaded and extra JVM options;
     *  returns its output. */
    public static String runChild(String mods, List<String> options, Map<String, String> env, String mainClass,
                                  String... args)
            throws IOException, InterruptedException {
        final List<String> command = new ArrayList<>();
        // The child uses the same Java installation as this JVM.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Only -javaagent options are passed on. Other options of this JVM, such as system
        // properties, are not inherited by the child.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:")) command.add(arg);
        }
        // A comma-separated list of mod ids. An empty string loads no partner mod.
        command.add("-Dwelratia.mods=" + mods);
        command.addAll(options);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(List.of(args));
        // Merges stderr into stdout, so the log lines end up in the returned text.
        final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(env);
        final Process process = builder.start();
        // Reads all output before waiting. A child that fills the pipe would otherwise block and
        // never exit.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test and includes the child's whole output.
        if (process.waitFor() != 0) throw new IllegalStateException("child JVM failed:\n" + output);
        return output;
    }
}
