/*
 * Draws depth-sorted scene entries and sprites into a Framebuffer and publishes its pixels as an
 * AWT image, acting as its own ImageProducer. init must run first: it builds the color model, the
 * consumer list and the image, and creates any missing lighting pass, line drawer, blitter or
 * buffer. render sorts the entries and binds the drawing helpers to this canvas. It then draws
 * background sprites, then each entry's face and particle, then foreground sprites. paintFrame
 * afterwards pushes the finished pixels to every consumer and onto the Graphics.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Vector;

// Applet that draws depth-sorted sections and sprites into a frame buffer and produces it as an image
public class ImageCanvas extends CanvasBase implements ImageProducer {
	public PolygonClipper renderer;
	public LightingPass lightingPass;
	public LineDrawer lineDrawer;
	public ImageBlitter blitter;
	public DepthEntry[] sections;
	public Vector consumers;
	public DirectColorModel colorModel;
	public int width;
	public int height;
	public Image image;
	public Framebuffer buffer;
	public static DepthEntry swapSlot;
	
	public final void requestTopDownLeftRightResend(ImageConsumer ic) {
	}
	
	public final void startProduction(ImageConsumer ic) {
		addConsumer(ic);
	}

	public final void removeConsumer(ImageConsumer ic) {
		consumers.removeElement(ic);
	}

	public final boolean isConsumer(ImageConsumer ic) {
		return consumers.contains(ic);
	}

	/**
	 * Duplicates are ignored. A new consumer learns the size and color model at once but receives
	 * pixels only at the next drawFrame.
	 */
	public final void addConsumer(ImageConsumer ic) {
		if(consumers.contains(ic)) return;
		consumers.addElement(ic);
		ic.setDimensions(width, height);
		ic.setColorModel(colorModel);
	}

	/**
	 * Sends the whole buffer to each consumer as one complete, top-down frame. With a null
	 * Graphics it only updates consumers, as init does, and it always ends by requesting a
	 * repaint.
	 */
	private final void drawFrame(Graphics g, int x, int y) {
		Enumeration e = consumers.elements();
		while(e.hasMoreElements()) {
			ImageConsumer ic = (ImageConsumer) e.nextElement();
			ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
			ic.setPixels(0, 0, width, height, colorModel, buffer.pixels, 0, width);
			ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
		}
		if(g != null)
			g.drawImage(image, x, y, null);
		repaint();
	}

	public final void paintFrame(Graphics g, int x, int y) {
		drawFrame(g, x, y);
	}

	/**
	 * sections keeps the caller's array and sorts it in place, so entries with greater depth are
	 * drawn earlier. The lighting pass, line drawer and blitter are re-bound to this canvas on
	 * every call, before any drawing.
	 */
	public final void render(Camera camera, DepthEntry[] depthEntries, int sectionCount, Sprite[] sprites, int spriteCount) {
		sections = depthEntries;
		if(sectionCount > 1) sortSections(0, sectionCount - 1);
		lightingPass.bindPixelBuffer(this); lineDrawer.bindPixels(this); blitter.setTarget(this);
		for(int l = 0; l < spriteCount; l++)
			if(!sprites[l].inFront)
				blitter.blit(sprites[l]);
		for(int l = 0; l < sectionCount; l++) {
			Material2 face;
			if((face = sections[l].face) != null)
				renderer.renderPolygon(lightingPass, lineDrawer, width, height, face, camera);
			if(sections[l].particle != null) {
				Segment outline = sections[l].particle;
				Sprite sprite = outline.sprite;
				sprite.setAlpha(outline.alpha);
				sprite.setScale(outline.dx, outline.dy);
				// Centers the sprite on the projected point: a screen x of 100 with a
				// 32-pixel-wide texture gives x 84.
				sprite.setPosition(outline.screenPosition.posX - outline.sprite.texture.width / 2, outline.screenPosition.posY - outline.sprite.texture.height / 2);
				blitter.blit(sprite);
			}
		}
		for(int l = 0; l < spriteCount; l++)
			if(sprites[l].inFront)
				blitter.blit(sprites[l]);
	}

	// Sorts sections by descending depth (quicksort)
	private final void sortSections(int low, int high) {
		int left = low;
		int right = high;
		// The pivot is the middle entry, since + binds tighter than >>: low 0 and high 5 give
		// index 2. Both scans stop at entries equal to the pivot, and the loop ends with right
		// below left before recursing on each side.
		double pivot = sections[low + high >> 1].depth;
		do {
			while(sections[left].depth > pivot) left++;
			while(pivot > sections[right].depth) right--;
			if(left <= right) {
				// swapSlot is a static temporary shared by all instances.
				swapSlot = sections[right];
				sections[right] = sections[left];
				sections[left] = swapSlot;
				left++;
				right--;
			}
		} while(left <= right);
		if(low < right) sortSections(low, right);
		if(left < high) sortSections(left, high);
	}

	public final ImageBlitter getBlitter() {
		return blitter;
	}

	public final LineDrawer getLineDrawer() {
		return lineDrawer;
	}

	/**
	 * The shade table is initialized before the pass is stored; a later init keeps this pass and
	 * initializes it again.
	 */
	public final void setLightingPass(LightingPass lightingPass) {
		lightingPass.initShadeTable();
		this.lightingPass = lightingPass;
	}

	public final void setBuffer(Framebuffer buffer) {
		this.buffer = buffer;
	}

	public final Framebuffer getBuffer() {
		return buffer;
	}

	/**
	 * Helpers set beforehand, or a buffer passed to the constructor, are kept, and only null ones
	 * are created. The color model takes red, green and blue from the low 24 bits of each pixel
	 * and has no alpha mask.
	 */
	public final void init() {
		colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		consumers = new Vector();
		image = createImage(this);
		if(lightingPass == null)
			lightingPass = new LightingPass(0);
		lightingPass.initShadeTable();
		if(lineDrawer == null)
			lineDrawer = new LineDrawer(0);
		lineDrawer.reset();
		if(blitter == null)
			blitter = new ImageBlitter(0);
		blitter.initTables();
		if(buffer == null)
			buffer = new Framebuffer(width, height, lightingPass.needsDepthBuffer());
		drawFrame(null, width, height);
	}

	public ImageCanvas(int width, int height, Framebuffer buffer) {
		renderer = new PolygonClipper();
		this.width = width;
		this.height = height;
		this.buffer = buffer;
	}

	public ImageCanvas(int width, int height) {
		renderer = new PolygonClipper();
		this.width = width;
		this.height = height;
	}
}
