import java.io.DataInputStream;

public class Sprite
        {
    public double positionX, positionY; //positioning on screen for flat sprite rendering
    public Texture texture; //bitmap to display
    public boolean inFront = true; //drawn after the polygons, over them; false draws it before them
    public int drawOrder;
    public boolean visible = true;//is visible for draw
    public int clipLeft = -1;
    public int clipRight = -1;
    public int clipTop = -1;
    public int clipBottom = -1;
    public Sprite next;
    public boolean perPixelAlpha = false;
    public boolean colorKeyed = false;//pixels of keyColor are skipped; set by setKeyColor.
    public int keyColor;
    public double alpha;
    public double scaleX = 1d, scaleY = 1d;
    public double angle;
    public boolean bilinear = false;
    public boolean replacing = true;
    public boolean additive = false;
    public boolean subtractive = false;


    public Sprite(DataInputStream stream, String name, int length) {
        loadTexture(stream, name, length);
    }

    public Sprite(Texture texture) {
        this.texture = texture;
    }

    public Sprite ()//empty structure.
    {
    }

    public final void setPosition(double x, double y)//screen space position.
    {
        positionX = x;
        positionY = y;
    }

    /**
     * This overload takes precedence for int arguments; the values are widened into the double
     * fields.
     */
    public final void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    public final void moveToFront() {
        inFront = true;
    }

    public final void moveToBack() {
        inFront = false;
    }

    public final void show() {
        visible = true;
    }

    public final void hide() {
        visible = false;
    }

    public final void loadTexture(DataInputStream stream, String name, int length)
    {
        texture = new Texture(stream, name, length); //create new texture from input stream
    }

    public final void setScale(double x, double y) {
        scaleX = x;
        scaleY = y;
    }

    /**
     * Clamped to the range 0..1. For example, 1.5 is stored as 1 and -0.2 as 0.
     */
    public final void setAlpha(double a) {
        if (a < 0d) a = 0d;
        if (a > 1d) a = 1d;
        alpha = a;
    }

    /**
     * Only setting the key colour turns colour keying on. The position, scale and alpha setters
     * do not.
     */
    public final void setKeyColor(int color)
    {
        keyColor = color;
        markColorKeyed();
    }

    public final void markColorKeyed()
    {
        colorKeyed = true;
    }

    /**
     * Sets additive and turns off replacing and subtractive in one step.
     */
    public final void setAdditive() {
        additive = true;
        replacing = false;
        subtractive = false;
    }
}
