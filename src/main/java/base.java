/*
 * Applet that shows a loading bar while a DemoFrame loads its scenes, then launches the demo and
 * waits for it to end. init reads the page parameters and makes the off-screen buffer, and start
 * runs run on a low-priority thread. run builds the frame, loads, opens the window, sets the base
 * time and starts the demo thread at top priority, then polls the frame's state until it reaches
 * 0. drawProgress draws every screen update through the buffer, and stop shuts the frame down.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

public class base extends Applet implements Runnable {
  public boolean finished = false;
  public Image doubleBuffer;
  public Graphics offScreenGraphics;
  public boolean soundEnabled = false;
  public Thread demoThread, mainThread;
  public URL codeBase;
  public DemoFrame mainFrame;
  public Color clearColor = new Color(0, 0, 0), strokeColor = new Color(255, 255, 255), fontColor = new Color(255, 255, 255), barColor = new Color(230, 146, 0);
  public String text = "loading data...";
  /**
   * apwidth and apheight size the applet's own area and buffer, from WIDTH and HEIGHT; myWidth and
   * myHeight size the demo scenes, from DEMOWIDTH and DEMOHEIGHT.
   */
  public int apwidth = 1, apheight = 1, myWidth = 512, myHeight = 256;
  public double progress;
  public Dimension barSize = new Dimension(200, 10);

  public base() {
    new Font("Dialog", Font.BOLD, 12);
  }

  public final void paint(Graphics g) {
    drawProgress(progress);
  }

  public final void update(Graphics g) {
    drawProgress(progress);
  }

  /**
   * Values above 1 are clamped; a negative value leaves the area blank and clears the status line.
   * The 200-pixel bar is centred: with a 512-wide applet it starts at x 156, and p 0.5 fills 100
   * pixels. p is kept in progress so paint and update redraw the same state.
   */
  public final void drawProgress(double p) {
    if (p > 1) {
      p = 1;
    }
    offScreenGraphics.setColor(clearColor);
    offScreenGraphics.fillRect(0, 0, apwidth, apheight); //clear previous screen
    if (p >= 0) {
      offScreenGraphics.setColor(strokeColor);
      offScreenGraphics.drawRect((apwidth - barSize.width) / 2 - 1, (apheight - barSize.height) / 2 - 1, barSize.width + 1, barSize.height + 1); //draw rectangle
      int filled = (int) (barSize.width * p); //draw progress
      offScreenGraphics.setColor(barColor);
      offScreenGraphics.fillRect((apwidth - barSize.width) / 2, (apheight - barSize.height) / 2, filled, barSize.height);
      offScreenGraphics.setColor(fontColor); //draw label
      // The label's baseline sits 3 pixels above the bar's top edge.
      offScreenGraphics.drawString(text, (apwidth - barSize.width) / 2 - 1, (apheight - barSize.height) / 2 - 3);
    } else {
      showStatus(" ");
    }
    progress = p;
    Graphics graphics = getGraphics();
    graphics.drawImage(doubleBuffer, 0, 0, this);
    graphics.dispose();
  }

  public final void showMessage(String s) {
    text = s;
    showStatus(s);
    drawProgress(progress);
  }

  public final void stop() {
    try {
      // Hides the demo and stops its thread only if a frame was built; exceptions from either step
      // are ignored.
      if (mainFrame != null) {
        mainFrame.shutdown();
        if (demoThread != null) {
          demoThread.stop();
        }
      }
      demoThread = null;
      mainThread = null;
    } catch (Exception e) {
    }
  }

  public final void run() {
    if (finished) {
      return;
    }
    try {
      String jview = "1.0";
      if (Runtime.getRuntime() != null) {
        jview = System.getProperty("java.version");
      }
      if (jview.indexOf("1.0") != -1) {
        System.out.println("java 1.1 NOT found!");
        stop();
      }
      ResourceLoader resourceLoader = new ResourceLoader(this, codeBase);
      mainFrame = new DemoFrame(resourceLoader, soundEnabled, this, this, getCodeBase(), myWidth, myHeight);
      // A thread is made only when none exists; stop clears the field so a later start gets a
      // fresh one.
      if (demoThread == null) {
        demoThread = new Thread(mainFrame);
        demoThread.setPriority(Thread.MAX_PRIORITY);
      }
      showStatus("loading data...");
      drawProgress(0.0);
      mainFrame.loadScenes();
      System.gc();
      mainFrame.openWindow();
      mainFrame.setBaseTime(System.currentTimeMillis());
      demoThread.start();
      try {
        finished = false;
        Thread.currentThread().sleep(1000);
        // After a first wait of one second, polls every 500 ms until the frame reports runState 0.
        while (finished == false) {
          if (mainFrame.currentState() == 0) {
            finished = true;
          } else {
            Thread.currentThread().sleep(500);
          }
        }
      } catch (Exception e) {
      }
      // The state can still be 1 here only if the wait ended through an exception, such as an
      // interrupted sleep; the demo is then torn down from here.
      if (mainFrame.currentState() == 1) {
        drawProgress(-1.0);
        mainFrame.shutdown();
        demoThread.stop();
        mainFrame = null;
        demoThread = null;
      }
    } catch (Exception exception) {
      showMessage("error: " + exception);
    }
  }

  public final void start() {
    if (mainThread != null) {
      mainThread.stop();
    }
    mainThread = new Thread(this);
    // Loading runs at the lowest priority, while the demo thread, once started, runs at the
    // highest.
    mainThread.setPriority(Thread.MIN_PRIORITY);
    mainThread.start();
  }

  public final void init() {
    codeBase = getCodeBase();
    String myWidthString = getParameter("WIDTH");
    // A value that is not a number is ignored and the default kept; the same holds for the other
    // three size parameters.
    if (myWidthString != null) {
      boolean nfe = false;
      Integer i;
      i = new Integer(apwidth);
      try {
        i = new Integer(myWidthString);
      } catch (NumberFormatException nfex) {
        nfe = true;
      }
      if (nfe == false) {
        apwidth = i.intValue();
      }
    }
    String myHeightString = getParameter("HEIGHT");
    if (myHeightString != null) {
      boolean nfe = false;
      Integer i;
      i = new Integer(apheight);
      try {
        i = new Integer(myHeightString);
      } catch (NumberFormatException nfex) {
        nfe = true;
      }
      if (nfe == false) {
        apheight = i.intValue();
      }
    }
    // The buffer is sized once here from apwidth and apheight, and nothing later resizes it.
    doubleBuffer = createImage(apwidth, apheight);
    offScreenGraphics = doubleBuffer.getGraphics();
    String soundParam = getParameter("SOUND");
    if (soundParam != null) {
      String uppercaseParam = soundParam.toUpperCase();
      // Compared in upper case, so on, True and the like work; any other value leaves sound off.
      if (uppercaseParam.equals("OFF") || uppercaseParam.equals("FALSE")) {
        soundEnabled = false;
      }
      if (uppercaseParam.equals("ON") || uppercaseParam.equals("TRUE")) {
        soundEnabled = true;
      }
    }
    myWidthString = getParameter("DEMOWIDTH");
    if (myWidthString != null) {
      boolean nfe = false;
      Integer i;
      i = new Integer(myWidth);
      try {
        i = new Integer(myWidthString);
      } catch (NumberFormatException nfex) {
        nfe = true;
      }
      if (nfe == false) {
        myWidth = i.intValue();
      }
    }
    myHeightString = getParameter("DEMOHEIGHT");
    if (myHeightString != null) {
      boolean nfe = false;
      Integer i;
      i = new Integer(myHeight);
      try {
        i = new Integer(myHeightString);
      } catch (NumberFormatException nfex) {
        nfe = true;
      }
      if (nfe == false) {
        myHeight = i.intValue();
      }
    }
  }
}
