package dev.welratia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Test helper: what the mod logged (slf4j-simple writes to System.err) while some code ran. */
public final class RenderTestLog {
    private RenderTestLog() {}

    public static String during(Runnable code) {
        final PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every write is in the buffer by the time it is read back.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            code.run();
        } finally {
            System.setErr(err);
        }
        // Echoes the captured text to the real stderr, so it still shows in the test output.
        err.print(out.toString(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }
}
