/*
 * Loads an image into a packed int array with its width, height and power-of-two lookup shifts,
 * and can rescale that array in place. PNG data goes through PngDecoder; GIF and JPG go through
 * AWT and PixelGrabber, after which each pixel's top byte is forced to 0xff. The format is picked
 * by getFileExtension, which reads fileName, so each load method assigns fileName before asking
 * for the extension. Extending Applet lets the texture act as the image observer for MediaTracker
 * and the toolkit calls.
 */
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
    /**
     * Pixels are stored row by row, width * height values, with colour in the low 24 bits.
     */
    public int pixels[];
    public int width;
    public int height;
    /**
     * tileSize, scaleShift, scaleInverseShift and indexMask are set by updateShiftsFromSize; the
     * defaults 8, 8 and 255 are the values it gives for size 256.
     */
    public int tileSize;
    public int scaleShift;
    public int scaleInverseShift;
    public int indexMask;
    public Applet hostApplet;

    /**
     * The pixel array is copied into a new one, so scaling the clone leaves this texture
     * untouched, while hostApplet is shared.
     */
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

    public final void scaleNearest(double scaleX, double scaleY)
    {
        // A unity scale returns early without reallocating.
        if(scaleX == 1.0D && scaleY == 1.0D)
            return;
        // Sampling steps 65536 / scaleX in 16.16 fixed point; for a scale of 2 the step is 32768,
        // so each source pixel is used twice.
        int newWidth = (int)((double)width * scaleX);
        int newHeight = (int)((double)height * scaleY);
        int scaled[] = new int[newWidth * newHeight];
        int sourceX = 0;
        int sourceY = 0;
        // At a scale of 0.5 the step is 131072, so every second source pixel is taken.
        int stepX = (int)(65536D / scaleX);
        int stepY = (int)(65536D / scaleY);
        int target = 0;
        for(int y = 0; y < newHeight; y++)
        {
            for(int x = 0; x < newWidth; x++)
            {
                // The integer part of each 16.16 coordinate gives the source column and row.
                int sourceIndex = (sourceX >> 16) + (sourceY >> 16) * width;
                int color = pixels[sourceIndex];
                scaled[target++] = color;
                sourceX += stepX;
            }

            // The column restarts at 0 for each output row while the row coordinate keeps
            // advancing.
            sourceX = 0;
            sourceY += stepY;
        }

        // Only pixels, width and height change; tileSize, the shifts and indexMask keep their
        // earlier values.
        pixels = scaled;
        width = newWidth;
        height = newHeight;
    }

    public final void scaleBilinear(double scaleX, double scaleY)
    {
        if(scaleX == 1.0D && scaleY == 1.0D)
            return;
        int newWidth = (int)((double)width * scaleX);
        int newHeight = (int)((double)height * scaleY);
        int scaled[] = new int[newWidth * newHeight];
        int sourceX = 0;
        int sourceY = 0;
        // pixelCount is used to wrap the neighbour indices below.
        int pixelCount = width * height;
        int stepX = (int)(65536D / scaleX);
        int stepY = (int)(65536D / scaleY);
        int target = 0;
        for(int y = 0; y < newHeight; y++)
        {
            for(int x = 0; x < newWidth; x++)
            {
                int column = sourceX >> 16;
                int row = sourceY >> 16;
                int fractionX = sourceX & 0xffff;
                int fractionY = sourceY & 0xffff;
                int sourceIndex = column + row * width;
                int topLeft = pixels[sourceIndex];
                // Indices wrap modulo pixelCount: the right neighbour of a last-column pixel is
                // the first pixel of the next row, and the bottom row reads the top rows.
                int topRight = pixels[(sourceIndex + 1) % pixelCount];
                int bottomLeft = pixels[(sourceIndex + width) % pixelCount];
                int bottomRight = pixels[(sourceIndex + width + 1) % pixelCount];
                // When all four samples are equal, the pixel is copied and the weighting is
                // skipped.
                if(topLeft == topRight && topRight == bottomLeft && bottomLeft == bottomRight)
                {
                    scaled[target] = topLeft;
                } else
                {
                    int blue = topLeft & 0xff;
                    int green = (topLeft >> 8) & 0xff;
                    int red = (topLeft >> 16) & 0xff;
                    int topRightBlue = topRight & 0xff;
                    int topRightGreen = (topRight >> 8) & 0xff;
                    int topRightRed = (topRight >> 16) & 0xff;
                    int bottomLeftBlue = bottomLeft & 0xff;
                    int bottomLeftGreen = (bottomLeft >> 8) & 0xff;
                    int bottomLeftRed = (bottomLeft >> 16) & 0xff;
                    int bottomRightBlue = bottomRight & 0xff;
                    int bottomRightGreen = (bottomRight >> 8) & 0xff;
                    int bottomRightRed = (bottomRight >> 16) & 0xff;
                    // Each corner weight comes from SubballDemo.multiplyFixed on the 16.16
                    // fraction, or 65536 minus it, along each axis.
                    int topLeftWeight = SubballDemo.multiplyFixed(65536 - fractionX, 65536 - fractionY);
                    int topRightWeight = SubballDemo.multiplyFixed(fractionX, 65536 - fractionY);
                    int bottomLeftWeight = SubballDemo.multiplyFixed(65536 - fractionX, fractionY);
                    int bottomRightWeight = SubballDemo.multiplyFixed(fractionX, fractionY);
                    // Each channel is the weighted sum of its four samples, shifted right by 16 to
                    // drop the fixed-point fraction.
                    blue = (blue * topLeftWeight + topRightBlue * topRightWeight + bottomLeftBlue * bottomLeftWeight + bottomRightBlue * bottomRightWeight) >> 16;
                    green = (green * topLeftWeight + topRightGreen * topRightWeight + bottomLeftGreen * bottomLeftWeight + bottomRightGreen * bottomRightWeight) >> 16;
                    red = (red * topLeftWeight + topRightRed * topRightWeight + bottomLeftRed * bottomLeftWeight + bottomRightRed * bottomRightWeight) >> 16;
                    // A blended pixel has a zero top byte, whereas the equal-sample branch copies
                    // the source pixel's top byte.
                    scaled[target] = (red << 16) + (green << 8) + blue;
                }
                target++;
                sourceX += stepX;
            }

            sourceX = 0;
            sourceY += stepY;
        }

        pixels = scaled;
        width = newWidth;
        height = newHeight;
    }

    public final void loadFromUrl(Applet applet, URL url, String name)
    {
        // The tracker is tied to this component and is used only for GIF and JPG.
        MediaTracker mediatracker = new MediaTracker(this);
        fileName = name;
        // The extension is the uppercased text after the first dot, so a name like a.b.png yields
        // B.PNG and matches no format.
        String extension = getFileExtension(name);
        if(extension.equals("PNG"))
        {
            try
            {
                // The PNG file is resolved relative to url and read through PngDecoder.
                URL fileUrl = new URL(url, name);
                DataInputStream datainputstream = new DataInputStream(fileUrl.openStream());
                PngDecoder pngdecoder = new PngDecoder(datainputstream);
                pixels = pngdecoder.getPixels();
                width = pngdecoder.getWidth();
                height = pngdecoder.getHeight();
                updateShiftsFromSize(width);
            }
            catch(IOException ioexception)
            {
                // On an IOException a message is printed and the method carries on to the other
                // format checks.
                System.out.println(new StringBuffer("error reading:").append(name).toString());
            }
        }
        if(extension.equals("GIF") || extension.equals("JPG"))
        {
            Image image = applet.getImage(url, name);
            mediatracker.addImage(image, 0);
            try
            {
                // checkID with true starts loading, and waitForID blocks until the image finishes
                // or fails.
                mediatracker.checkID(0, true);
                mediatracker.waitForID(0);
            }
            catch(Exception exception1)
            {
                System.out.println(" filename not found.");
            }
            // A size of -1 means the image never reported its dimensions, so nothing is copied.
            if(image.getWidth(this) == -1 || image.getHeight(this) == -1)
            {
                System.out.println(new StringBuffer("error reading:").append(name).toString());
            } else
            {
                width = image.getWidth(this);
                height = image.getHeight(this);
                pixels = new int[width * height];
                updateShiftsFromSize(width);
                // PixelGrabber writes straight into pixels, starting at offset 0 with scansize
                // width.
                PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
                try
                {
                    pixelgrabber.grabPixels();
                }
                catch(InterruptedException interruptedexception) { }
                int p = width * height;
                while(p-- > 0) 
                {
                    // The mask keeps the RGB bits, and subtracting 0x1000000 sets the top byte to
                    // 0xff; 0x00123456 becomes 0xff123456.
                    pixels[p] &= 16777215;
                    pixels[p] -= 0x1000000;
                }
            }
        }
        System.gc();
    }

    /**
     * Works like loadFromUrl, but the image bytes come from the stream; length bytes are read for
     * GIF and JPG.
     */
    public final void loadFromStream(DataInputStream datainputstream, String name, int length)
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        fileName = name;
        String extension = getFileExtension(name);
        if(extension.equals("PNG"))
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
                System.out.println(new StringBuffer("error reading:").append(name).toString());
            }
        }
        if(extension.equals("GIF") || extension.equals("JPG"))
        {
            byte data[] = new byte[length];
            try
            {
                // readFully throws EOFException, an IOException, if the stream ends before length
                // bytes, and the method then returns.
                datainputstream.readFully(data);
            }
            catch(IOException ioexception1)
            {
                System.out.println(new StringBuffer("error reading:").append(name).toString());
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
                    System.out.println(new StringBuffer("error reading:").append(name).toString());
                    return;
                }
            while(true);
            // The size is read only after the toolkit reports the image is prepared.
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
            int p = width * height;
            while(p-- > 0) 
            {
                pixels[p] &= 16777215;
                pixels[p] -= 0x1000000;
            }
        }
        System.gc();
    }

    private final String getFileExtension(String name)
    {
        String extension = name;
        // The test is > 0, so a name with no dot or one starting with a dot is returned unchanged
        // and not uppercased.
        if(extension.indexOf('.') > 0)
        {
            int start = extension.indexOf('.') + 1;
            int end = extension.length();
            // This substring is taken from fileName, not from name, so callers must set fileName
            // first.
            extension = fileName.substring(start, end).toUpperCase();
        }
        return extension;
    }

    /**
     * Builds a square texture that keeps the given array as its pixels.
     */
    public Texture(int pixels[], int size)
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        this.pixels = pixels;
        width = size;
        height = size;
        updateShiftsFromSize(size);
    }

    // For power-of-two sizes up to 256, derives the shifts and index mask used for lookups.
    private final void updateShiftsFromSize(int size)
    {
        tileSize = size;
        int k = 0;
        // l runs from 8 down to 1 while k counts up from 0; size 64 matches at l = 6, k = 2,
        // giving shifts 10 and 6 and mask 63. Sizes that are not powers of two, and sizes 1 or
        // above 256, leave the shifts and mask unchanged.
        for(int l = 8; l > 0; l--)
        {
            if(Math.pow(2D, l) == (double)tileSize)
            {
                scaleShift = 8 + k;
                scaleInverseShift = 8 - k;
                indexMask = tileSize - 1;
            }
            k++;
        }

    }

    /**
     * Defaults are set before loading, so they remain when the size found is not a power of two.
     */
    public Texture(DataInputStream stream, String name, int length)
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        loadFromStream(stream, name, length);
    }

    /**
     * An empty texture with zero size and no pixel array.
     */
    public Texture()
    {
        scaleShift = 8;
        scaleInverseShift = 8;
        indexMask = 255;
        height = 0;
        width = 0;
    }
}
