import java.applet.Applet;
import java.awt.Graphics;

public abstract class CanvasBase extends Applet {
	
	// Renders the current frame with the given information
	public abstract void paintFrame(Graphics g, int x, int y);
	
	// Renders the current frame with the given information
	public abstract void render(Camera camera, DepthEntry[] entries, int entryCount, Sprite[] sprites, int spriteCount);
	
	public abstract ImageBlitter getBlitter();
	
	public abstract LineDrawer getLineDrawer();
	
	/**
	 * Redeclared abstract so every subclass must supply its own setup in place of the inherited
	 * Applet.init.
	 */
	public abstract void init();
	
	public abstract void setBuffer(Framebuffer buffer);
	
	public abstract Framebuffer getBuffer();
}
