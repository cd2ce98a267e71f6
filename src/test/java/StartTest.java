/*
 * Start-up tests for the applet host, driven by waitFor, which polls a condition every 100 ms
 * until it holds or the time runs out and then asserts it. The first test runs the applet at 320
 * by 200 with a 512 by 256 demo, waits for the window, checks full progress and state 1, then
 * posts a space key and expects state 0 with the window hidden. The second starts a child JVM with
 * a 48 MB heap running OutOfMemoryRun with a 4096 by 2048 demo and searches its output for the
 * out-of-memory message and for no open window.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.jupiter.api.Test;

class StartTest {

    static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        // The condition is checked once more after the loop, so it passes if it came true during
        // the last sleep and fails the test on a timeout.
        assertTrue(done.getAsBoolean());
    }

    @Test
    void theExampleLoadsEverythingOpensTheDemoAndAKeyEndsIt() throws Exception {
        AppletHost host = new AppletHost(new String[] {"WIDTH=320", "HEIGHT=200", "DEMOWIDTH=512", "DEMOHEIGHT=256"});
        base applet = host.applet;
        waitFor(() -> applet.mainFrame != null && applet.mainFrame.window != null && applet.mainFrame.window.isShowing(), 60000);
        assertEquals(1.0, applet.progress);
        assertEquals(1, applet.mainFrame.currentState());
        DemoFrame demo = applet.mainFrame;
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // The key press goes through the system event queue, so the demo gets it by normal AWT
        // dispatch.
        queue.postEvent(new KeyEvent(demo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
        waitFor(() -> demo.currentState() == 0, 5000);
        assertFalse(demo.window.isShowing());
        // No applet.stop(): its Thread.stop can kill the demo thread inside AWT's lock, and break the tests after it.
        host.frame.dispose();
    }

    @Test
    void withTooLittleMemoryTheAppletSaysSoAndOpensNoWindow() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Merging stderr into stdout lets one reader collect both messages; reading to end of
        // stream holds the test until the child closes its output.
        Process run = new ProcessBuilder(java, "-Xmx48m", "-cp", System.getProperty("java.class.path"), "OutOfMemoryRun",
                "WIDTH=320", "HEIGHT=200", "DEMOWIDTH=4096", "DEMOHEIGHT=2048").redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(run.getInputStream()))) {
            for (String line; (line = lines.readLine()) != null; )
                out.append(line).append('\n');
        }
        assertTrue(out.toString().contains("error: out of memory\n"), out.toString());
        assertTrue(out.toString().contains("windows open: false"), out.toString());
    }
}
