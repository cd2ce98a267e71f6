/*
 * Plays seven rendered scenes one after another in a borderless window, full-screen unless
 * fullscreen is false, with an optional sound track. Calls must go loadScenes, openWindow,
 * setBaseTime, then a thread running run; a failed load makes openWindow and run return at once.
 * run gives each scene an absolute deadline after the base time. nextFade, testTime and playScene
 * share progress, done, sleepUntil and fadeSteps to turn elapsed time into a per-frame progress
 * value, and a key press ends the demo through shutdown.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

/**
 * Full-screen window that plays the scenes in a fixed order on its own thread; runState is 1 while
 * running and 0 once shutdown() has run.
 */
public class DemoFrame extends Frame implements Runnable {
  public base mainapplet;
  public Applet applet;
  public URL codeBase;
  public Toolkit toolkit = Toolkit.getDefaultToolkit();
  public Graphics g;
  public SoundClip soundClip;
  public ResourceLoader resourceLoader;
  public boolean fullscreen = true; //set this to false to run in window
  /**
   * timeBase is the clock reading that scene deadlines count from, moved 2500 ms later after the
   * start delay; lastTime is the previous deadline, from which the next scene's length is taken.
   */
  public long startTime, sleepUntil, timeBase, lastTime;
  /**
   * progress is the share of the current scene played, from 0 upward with no clamp; progressDelta
   * is its per-frame step once the first 30 frames are over.
   */
  public double progress, progressDelta;
  public double sleepInterval;
  public int runState = 1; //1 until shutdown, 0 finished
  public boolean failed = false, soundEnabled;
  public int xOffset, yOffset, myWidth, myHeight;
  public Window window;
  public Dimension windowSize;
  public int fadeSteps = 30;
  public CylinderDemo cylinderDemo = new CylinderDemo();
  public MetatorusScene metatorusScene = new MetatorusScene();
  public MetacylScene metacylScene = new MetacylScene();
  public SubballDemo subballDemo = new SubballDemo();
  public AddCubeDemo addCubeDemo = new AddCubeDemo();
  public DistbDemo distbDemo = new DistbDemo();
  public AlphaDemo alphaDemo = new AlphaDemo();

  /**
   * takedown is set by shutdown; it stops playScene from clearing done and stops the frame from
   * taking focus back.
   */
  public boolean takedown = false, done;

  public final boolean handleEvent(Event e) {
    // any key ends the demo
    if (e.id == Event.KEY_PRESS || e.id == Event.KEY_ACTION) {
      shutdown();
      return false;
    }
    // When focus is lost the frame asks for it back until shutdown has run, keeping it the target
    // of key events.
    if (e.id == Event.LOST_FOCUS) {
      if (!takedown) {
        requestFocus();
      }
      return false;
    }
    return true;
  }

  /**
   * Draws nothing; repaints only pull focus back, since the scenes draw straight to the window's
   * Graphics.
   */
  public final synchronized void update(Graphics g) {
    requestFocus();
  }

  public final void paint(Graphics g) {
    update(g);
  }

  public final int currentState() {
    return runState;
  }

  public final void setBaseTime(long s) {
    timeBase = s;
  }

  public DemoFrame(ResourceLoader _resourceLoader, boolean _soundEnabled, Applet _applet, base _mainapplet, URL _codeBase, int width, int height) {
    new Dimension(200, 10);
    soundEnabled = _soundEnabled;
    applet = _applet;
    mainapplet = _mainapplet;
    codeBase = _codeBase;
    myWidth = width;
    myHeight = height;
    resourceLoader = _resourceLoader;
    takedown = false;
  }

  /**
   * Callable from the demo thread and from the applet; the sound clip is stopped only when the
   * window was opened, since soundClip exists only if loadScenes ran with sound on.
   */
  public final void shutdown() {
    setVisible(false);
    if (window != null) {
      window.setVisible(false);
      if (soundEnabled) {
        soundClip.stop();
      }
    }
    takedown = true;
    // base.run polls this through currentState and stops waiting once it reads 0.
    runState = 0;
    mainapplet.drawProgress(-1);
  }

  public final void openWindow() {
    if (failed) {
      return;
    }
    // The frame stays a 1 by 1 owner; all drawing goes to the borderless Window made on it.
    setSize(1, 1);
    setVisible(true);
    window = new Window(this);

    if (fullscreen) {
      windowSize = toolkit.getScreenSize();
      windowSize = new Dimension(windowSize.width, windowSize.height + 20);
    }
    if (fullscreen == false) {
      windowSize = new Dimension(myWidth, myHeight);
    }
    window.setSize(windowSize);
    window.setBackground(new Color(0, 0, 0));
    window.setVisible(true);
    window.toFront();
    g = window.getGraphics();
    // A 1024 by 768 screen gives a 1024 by 788 window; with a 512 by 256 scene, xOffset is 256 and
    // yOffset is 266, and every scene draws at these offsets.
    xOffset = (windowSize.width - myWidth) / 2;
    yOffset = (windowSize.height - myHeight) / 2;
  }

  /**
   * For a scene's first 30 frames progress comes from the clock through testTime, which can also
   * end the scene. On the 30th the value reached is divided by 30, and afterwards progress grows
   * by that step each frame until the deadline passes, when one last step is added and done is
   * set; 0.03 after 30 frames gives 0.001 per frame.
   */
  private final void nextFade() {
    if (fadeSteps > 0) {
      fadeSteps--;
      testTime();
      if (fadeSteps == 0) {
        progressDelta = progress / 30.0;
      }
    } else if (System.currentTimeMillis() < sleepUntil) {
      progress = progress + progressDelta;
    } else {
      progress = progress + progressDelta;
      done = true;
    }
  }

  private final void testTime() {
    long time = System.currentTimeMillis();
    if (time < sleepUntil) {
      // A 28964 ms scene with 14482 ms left gives progress 0.5.
      progress = 1 - ((sleepUntil - time) / sleepInterval);
    } else {
      done = true;
    }
  }

  /**
   * seq is a deadline in ms after timeBase; if it has passed, nothing changes and done keeps its
   * value, so the new scene's loop in run is skipped. Once takedown is set done is never cleared,
   * so after a key press the current scene runs to its deadline and all later ones are skipped.
   */
  private final void playScene(int seq) {
    if (System.currentTimeMillis() < timeBase + seq) {
      if (!takedown) {
        done = false;
      }
      sleepUntil = timeBase + seq;
      // First scene: lastTime equals timeBase, so the interval is 28964 ms; second: 51328 - 28964
      // = 22364 ms.
      sleepInterval = sleepUntil - lastTime;
      fadeSteps = 30;
      lastTime = sleepUntil;
    }
  }

  public final void run() {
    if (failed) {
      return;
    }
    try {
      while (System.currentTimeMillis() - timeBase < 2500) { //to delay start
        Thread.sleep(50);
      }
    }
    catch (Exception e) {
    }
    if (soundEnabled) {
      soundClip.start();
    }
    // Deadlines are counted from the end of the 2500 ms delay; startTime gives each scene its
    // elapsed ms since then.
    timeBase += 2500;
    lastTime = timeBase;
    startTime = System.currentTimeMillis();
    // Each scene sets its deadline, then renders frames with no sleep in the loop, passing
    // progress times its own factor (400 here) until done.
    playScene(2 * 14482);
    while (done == false) {
      nextFade();
      addCubeDemo.nextFrame(g, 400 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 25664);
    while (done == false) {
      nextFade();
      subballDemo.nextFrame(g, 1000 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 42176);
    while (done == false) {
      nextFade();
      cylinderDemo.nextFrame(g, 800 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 57216);
    while (done == false) {
      nextFade();
      metatorusScene.nextFrame(g, 600 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 68032);
    while (done == false) {
      nextFade();
      alphaDemo.nextFrame(g, 100 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 75392);
    while (done == false) {
      nextFade();
      distbDemo.nextFrame(g, 900 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    playScene(2 * 86500);
    while (done == false) {
      nextFade();
      metacylScene.nextFrame(g, 500 * progress, System.currentTimeMillis() - startTime, xOffset, yOffset);
    }
    shutdown();
    takedown = true;
    g.dispose();
  }

  /**
   * Each scene is initialised in turn with gc in between; an OutOfMemoryError shows a message on
   * the applet, sets failed and leaves later scenes unloaded. addCubeDemo, metatorusScene,
   * distbDemo and metacylScene all draw into r1.
   */
  public final void loadScenes() {
    if (soundEnabled) {
      soundClip = new SoundClip(resourceLoader.openStream("data/musica.au"));
    }
    // r1 is reused by several effects; r2 to r4 take r1's frame buffer (none before r1.init, so
    // each makes its own) with a different lighting pass each.
    ImageCanvas r1 = new ImageCanvas(myWidth, myHeight);
    ImageCanvas r2 = new ImageCanvas(myWidth, myHeight, r1.getBuffer());
    ImageCanvas r3 = new ImageCanvas(myWidth, myHeight, r1.getBuffer());
    ImageScene r4 = new ImageScene(myWidth, myHeight, r1.getBuffer());
    r2.setLightingPass(new TriangleRasterizer3());
    r3.setLightingPass(new TriangleRasterizer2());
    r4.setLightingPass(new TriangleRasterizer());
    try {
      addCubeDemo.init(applet, codeBase, r1, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      subballDemo.load(applet, codeBase, r2, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      cylinderDemo.load(applet, codeBase, r3, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      metatorusScene.init(applet, codeBase, r1, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      alphaDemo.init(applet, codeBase, r4, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      distbDemo.load(applet, codeBase, r1, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
    try {
      metacylScene.init(applet, codeBase, r1, myWidth, myHeight, resourceLoader);
    }
    catch (OutOfMemoryError e) {
      mainapplet.showMessage("error: out of memory");
      failed = true;
      return;
    }
    System.gc();
  }
}
