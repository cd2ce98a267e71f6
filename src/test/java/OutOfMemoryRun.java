/** Runs the example until the applet reports a failed load, then tells whether a demo window opened. */
public class OutOfMemoryRun {
    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost(args);
        // Polls every 100 ms for at most 300 polls, about 30 seconds.
        for (int i = 0; i < 300 && !host.applet.text.startsWith("error"); i++)
            Thread.sleep(100);
        // One more second for any window to open after the error.
        Thread.sleep(1000);
        DemoFrame demo = host.applet.mainFrame;
        System.out.println("windows open: " + (demo == null || demo.window != null || demo.isShowing()));
        System.exit(0);
    }
}
