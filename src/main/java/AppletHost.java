/*
 * Runs base as a desktop application. main builds a host that turns the NAME=VALUE arguments into
 * upper-cased parameters and points the codebase at the folder that holds no.dat. The host then
 * serves as both the applet's stub and its context. The constructor drives the applet through
 * stub, init, sizing, show and start in that order, and closing the window calls stop before
 * exiting. Images come from the default toolkit and status text goes to standard output, while
 * audio clips, documents, streams and other applets by name are not provided.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Example applet host, standing in for the browser that these machines lack: it gives base the
 * folder that holds no.dat as its codebase and the NAME=VALUE arguments as its parameters, calls
 * init(), shows it in a window at the size that base read, calls start(), and stop() when the
 * window closes.
 */
public class AppletHost implements AppletStub, AppletContext {
    public Map<String, String> parameters = new HashMap<String, String>();
    public URL codeBase;
    public base applet = new base();
    public Frame frame = new Frame("base");

    public static void main(String[] args) throws Exception {
        new AppletHost(args);
    }

    public AppletHost(String[] args) throws Exception {
        for (String arg : args) {
            // Each argument must contain '='. The name is upper-cased so that getParameter matches
            // it in any case, e.g. width=512 is stored under WIDTH.
            int i = arg.indexOf('=');
            parameters.put(arg.substring(0, i).toUpperCase(), arg.substring(i + 1));
        }
        // Resolving "." against no.dat's URL gives the folder that holds it, so no.dat must be on
        // the class path.
        codeBase = new URL(AppletHost.class.getResource("no.dat"), ".");
        applet.setStub(this);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                System.exit(0);
            }
        });
        // Packing first makes the frame displayable before init runs. init sets apwidth and
        // apheight, and the second pack then uses them as the window's size.
        frame.pack();
        applet.init();
        applet.setPreferredSize(new Dimension(applet.apwidth, applet.apheight));
        frame.pack();
        frame.setVisible(true);
        applet.start();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name.toUpperCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.<Applet>singletonList(applet));
    }

    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyIterator();
    }
}
