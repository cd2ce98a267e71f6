/**
 * Brightens or darkens every pixel of a width by height packed-RGB raster by a random offset taken
 * from a 4096-entry table, so the pattern repeats every 4096 pixels. The table is static, so all
 * instances share it and each new instance replaces it.
 */
public class NoiseWash {
  public int width, height;
  public int lastKey = -1;
  public static int[] noiseTable;

  public final void addNoise(int[] raster, double amount, double time) {
    if ((int) time != lastKey || lastKey == -1) {
      for (int x = 0; x < noiseTable.length; x++) {
        noiseTable[x] = ((int) (Math.random() * amount));
      }
    }
    // For positive amount the channels are clamped at 255; otherwise the values are zero or
    // negative and clamped at 0.
    if (amount > 0) {
      int start = 0, end = width * height;
      for (int p = start; p < end; p++) {
        int col = raster[p];
        int r = (col >> 16) & 0xff;
        int g = (col >> 8) & 0xff;
        int b = (col) & 0xff;
        // p & 0xfff is p modulo 4096: pixel 5000 uses entry 904.
        int offset = noiseTable[p & 0xfff];
        r += offset;
        g += offset;
        b += offset;
        if (r > 255) {
          r = 255;
        }
        if (g > 255) {
          g = 255;
        }
        if (b > 255) {
          b = 255;
        }
        // The top byte is written as zero, clearing any alpha.
        raster[p] = (r << 16) + (g << 8) + b;
      }
    } else {
      int start = 0, end = width * height;
      for (int p = start; p < end; p++) {
        int col = raster[p];
        int r = (col >> 16) & 0xff;
        int g = (col >> 8) & 0xff;
        int b = (col) & 0xff;
        int offset = noiseTable[p & 0xfff];
        r += offset;
        g += offset;
        b += offset;
        if (r < 0) {
          r = 0;
        }
        if (g < 0) {
          g = 0;
        }
        if (b < 0) {
          b = 0;
        }
        raster[p] = (r << 16) + (g << 8) + b;
      }
    }
  }

  public NoiseWash(int w, int h) {
    width = w;
    height = h;
    noiseTable = new int[4096];
  }
}
