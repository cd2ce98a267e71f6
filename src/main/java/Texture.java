import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class Texture extends Applet implements Cloneable
{

    public String fileName;
    public int pixels[];
    public int width;
    public int height;
    public int tileSize;
    public int scaleShift;
    public int scaleInverseShift;
    public int indexMask;
    public Applet hostApplet;

    public final Object clone()
    {
        Texture texture = new Texture();
        texture.fileName = fileName;
        texture.pixels = new int[pixels.length];
        System.arraycopy(pixels, 0, texture.pixels, 0, pixels.length);
        texture.width = width;
        texture.height = height;
        texture.tileSize = tileSize;
        texture.scaleShift = scaleShift;
        texture.scaleInverseShift = scaleInverseShift;
        texture.indexMask = indexMask;
        texture.hostApplet = hostApplet;
        return texture;
    }

    public final void scaleNearest(double d, double d1)
    {
        if(d == 1.0D && d1 == 1.0D)
            return;
        // Sampling steps 65536 / d in 16.16 fixed point; for a scale of 2 the step is 32768, so
        // each source pixel is used twice.
        int i = (int)((double)width * d);
        int j = (int)((double)height * d1);
        int ai[] = new int[i * j];
        int k = 0;
        int l = 0;
        // A scale of zero makes the step infinite and the cast saturates; the target size is zero
        // in that case, so the loop does not run.
        int i1 = (int)(65536D / d);
        int j1 = (int)(65536D / d1);
        int l1 = 0;
        for(int k2 = 0; k2 < j; k2++)
        {
            for(int j3 = 0; j3 < i; j3++)
            {
                int k3 = (k >> 16) + (l >> 16) * width;
                int l3 = pixels[k3];
                ai[l1++] = l3;
                k += i1;
            }

            k = 0;
            l += j1;
        }

        pixels = ai;
        width = i;
        height = j;
    }

    public final void scaleBilinear(double d, double d1)
    {
        if(d == 1.0D && d1 == 1.0D)
            return;
        int i = (int)((double)width * d);
        int j = (int)((double)height * d1);
        int ai[] = new int[i * j];
        int k = 0;
        int l = 0;
        int i1 = width * height;
        int j1 = (int)(65536D / d);
        int k1 = (int)(65536D / d1);
        int i2 = 0;
        for(int k3 = 0; k3 < j; k3++)
        {
            for(int l3 = 0; l3 < i; l3++)
            {
                int i4 = k >> 16;
                int j4 = l >> 16;
                int k4 = k & 0xffff;
                int l4 = l & 0xffff;
                int i5 = i4 + j4 * width;
                int j5 = pixels[i5];
                // These indices wrap modulo the pixel count, so the right and bottom edges blend
                // with pixels on the opposite side.
                int k5 = pixels[(i5 + 1) % i1];
                int l5 = pixels[(i5 + width) % i1];
                int i6 = pixels[(i5 + width + 1) % i1];
                // When all four samples are equal, the weighting is skipped and the colour copied
                // directly.
                if(j5 == k5 && k5 == l5 && l5 == i6)
                {
                    ai[i2] = j5;
                } else
                {
                    int j6 = j5 & 0xff;
                    int k6 = (j5 >> 8) & 0xff;
                    int l6 = (j5 >> 16) & 0xff;
                    int i7 = k5 & 0xff;
                    int j7 = (k5 >> 8) & 0xff;
                    int k7 = (k5 >> 16) & 0xff;
                    int l7 = l5 & 0xff;
                    int i8 = (l5 >> 8) & 0xff;
                    int j8 = (l5 >> 16) & 0xff;
                    int k8 = i6 & 0xff;
                    int l8 = (i6 >> 8) & 0xff;
                    int i9 = (i6 >> 16) & 0xff;
                    // These are the four bilinear weights in 16.16; they sum to about 65536, so
                    // each channel stays within 0..255.
                    int j9 = SubballDemo.multiplyFixed(65536 - k4, 65536 - l4);
                    int k9 = SubballDemo.multiplyFixed(k4, 65536 - l4);
                    int l9 = SubballDemo.multiplyFixed(65536 - k4, l4);
                    int i10 = SubballDemo.multiplyFixed(k4, l4);
                    j6 = (j6 * j9 + i7 * k9 + l7 * l9 + k8 * i10) >> 16;
                    k6 = (k6 * j9 + j7 * k9 + i8 * l9 + l8 * i10) >> 16;
                    l6 = (l6 * j9 + k7 * k9 + j8 * l9 + i9 * i10) >> 16;
                    ai[i2] = (l6 << 16) + (k6 << 8) + j6;
                }
                i2++;
                k += j1;
            }

            k = 0;
            l += k1;
        }

        pixels = ai;
        width = i;
        height = j;
    }

    public final void loadFromUrl(Applet applet, URL url, String s)
    {
        MediaTracker mediatracker = new MediaTracker(this);
        fileName = s;
        // The extension is compared in upper case, so "a.png" matches "PNG"; a name with no dot,
        // or one that starts with a dot, is compared whole.
        String s1 = getFileExtension(s);
        if(s1.equals("PNG"))
        {
            try
            {
                URL url1 = new URL(url, s);
                DataInputStream datainputstream = new DataInputStream(url1.openStream());
                PngDecoder pngdecoder = new PngDecoder(datainputstream);
                pixels = pngdecoder.getPixels();
                width = pngdecoder.getWidth();
                height = pngdecoder.getHeight();
                updateShiftsFromSize(width);
            }
            catch(IOException ioexception)
            {
                System.out.println(new StringBuffer("error reading:").append(s).toString());
            }
        }
        if(s1.equals("GIF") || s1.equals("JPG"))
        {
            Image image = null;
            // A failed load leaves the width at -1, which skips the grab and keeps the old pixels.
            image = applet.getImage(url, s);
            mediatracker.addImage(image, 0);
            try
            {
                mediatracker.checkID(0, true);
                mediatracker.waitForID(0);
            }
            catch(Exception exception1)
            {
                System.out.println(" filename not found.");
            }
            if(image.getWidth(this) == -1 || image.getHeight(this) == -1)
            {
                System.out.println(new StringBuffer("error reading:").append(s).toString());
            } else
            {
                width = image.getWidth(this);
                height = image.getHeight(this);
                pixels = new int[width * height];
                updateShiftsFromSize(width);
                PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
                try
                {
                    pixelgrabber.grabPixels();
                }
                catch(InterruptedException interruptedexception) { }
                int i = width * height;
                while(i-- > 0) 
                {
                    // This clears the alpha byte and then subtracts 0x1000000, which sets the
                    // alpha byte to 0xff; for example 0x00123456 becomes 0xff123456.
                    pixels[i] &= 16777215;
                    pixels[i] -= 0x1000000;
                }
            }
        }
        System.gc();
    }

    public final void loadFromStream(DataInputStream datainputstream, String s, int i)
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        fileName = s;
        String s1 = getFileExtension(s);
        if(s1.equals("PNG"))
        {
            try
            {
                PngDecoder pngdecoder = new PngDecoder(datainputstream);
                pixels = pngdecoder.getPixels();
                width = pngdecoder.getWidth();
                height = pngdecoder.getHeight();
                updateShiftsFromSize(width);
            }
            catch(IOException ioexception)
            {
                System.out.println(new StringBuffer("error reading:").append(s).toString());
            }
        }
        if(s1.equals("GIF") || s1.equals("JPG"))
        {
            byte data[] = new byte[i];
            try
            {
                datainputstream.readFully(data);
            }
            catch(IOException ioexception1)
            {
                System.out.println(new StringBuffer("error reading:").append(s).toString());
                return;
            }
            Image image = toolkit.createImage(data);
            // This spins until the toolkit reports the image is ready, and it never yields; an image
            // that fails to decode leaves the texture as it was.
            do
                if(Toolkit.getDefaultToolkit().prepareImage(image, image.getWidth(this), image.getHeight(this), this))
                    break;
                else if((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, this) & ERROR) != 0)
                {
                    System.out.println(new StringBuffer("error reading:").append(s).toString());
                    return;
                }
            while(true);
            width = image.getWidth(this);
            height = image.getHeight(this);
            pixels = new int[width * height];
            updateShiftsFromSize(width);
            PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
            try
            {
                pixelgrabber.grabPixels();
            }
            catch(InterruptedException interruptedexception) { }
            int j = width * height;
            while(j-- > 0) 
            {
                pixels[j] &= 16777215;
                pixels[j] -= 0x1000000;
            }
        }
        System.gc();
    }

    private final String getFileExtension(String s)
    {
        String s1 = s;
        if(s1.indexOf('.') > 0)
        {
            int i = s1.indexOf('.') + 1;
            int j = s1.length();
            // This substring is taken from fileName, not from s, so callers must set fileName
            // first.
            s1 = fileName.substring(i, j).toUpperCase();
        }
        return s1;
    }

    public Texture(int ai[], int i)
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        pixels = ai;
        width = i;
        height = i;
        updateShiftsFromSize(i);
    }

    // For power-of-two sizes up to 256, derives the shifts and index mask used for lookups.
    private final void updateShiftsFromSize(int i)
    {
        int j = 0;
        tileSize = i;
        int k = 0;
        // For a width of 2^l, k = 8 - l, giving scaleShift 16 - l, scaleInverseShift l and mask
        // width - 1. For example, 64 gives 10, 6 and 63. Other widths keep the earlier values.
        for(int l = 8; l > 0; l--)
        {
            if(Math.pow(2D, l) == (double)tileSize)
            {
                scaleShift = 8 + k;
                scaleInverseShift = 8 - k;
                indexMask = tileSize - 1;
                j = 1;
            }
            k++;
        }

    }

    public Texture(DataInputStream datainputstream, String s, int i)
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        loadFromStream(datainputstream, s, i);
    }

    public Texture()
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        height = 0;
        width = 0;
    }
}
