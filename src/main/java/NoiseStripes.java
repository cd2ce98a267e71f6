/**
 * Adds per-row or per-column brightness offsets to packed RGB pixels; the offsets are regenerated
 * only when the integer part of time changes.
 */
public class NoiseStripes {
  /**
   * Raster size in pixels; rasters are indexed row by row, width pixels per row.
   */
  public int width, height;
  /**
   * Integer part of the time at the last call to any of the three methods; they share it and the
   * table, so a call with the same integer time reuses offsets made by another method, even with a
   * different amount.
   */
  public int lastKey = -1;
  /**
   * Each instance has its own table, sized by its constructor.
   */
  public int[] noiseTable;
  
  public final void addRowNoise(int[] raster, int rowStart, int rowEnd, double amount, double time) {
    // The key is the integer part of time, so all calls within one integer step reuse the same
    // stripes.
    int key = (int) time;
    if (key != lastKey || lastKey == -1) {
      // Fills the whole table, so addColumnNoise and addNoise can read up to width entries.
      for (int x = 0; x < noiseTable.length; x++) {
        // Math.random() is in [0, 1) and the cast truncates toward zero, so amount 20 gives
        // offsets 0 to 19 and amount -20 gives -19 to 0.
        noiseTable[x] = (int) (Math.random() * amount);
      }
    }
    lastKey = key;
    // For positive amount every entry is 0 or more, so the results are clamped at 255; otherwise
    // the offsets are negative or zero and clamped at 0.
    if (amount > 0 && noiseTable[0] >= 0) {
      // Covers rows rowStart to rowEnd - 1, each taking the offset at its row index, so rowEnd
      // must not exceed height; with width 512 and rowStart 10, p starts at 5120.
      int p = rowStart * width;
      for (int y = rowStart; y < rowEnd; y++) {
        int offset = noiseTable[y];
        for (int x = 0; x < width; x++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
          r += offset;
          g += offset;
          b += offset;
          // The offset is never negative in this branch, so only the upper bound is checked: a red
          // value of 250 with offset 12 becomes 255.
          if (r > 255) {
            r = 255;
          }
          if (g > 255) {
            g = 255;
          }
          if (b > 255) {
            b = 255;
          }
          // The top byte is written as zero, so any alpha bits in the input are cleared.
          raster[p] = (r << 16) + (g << 8) + b;
          p++;
        }
      }
    } else {
      // Runs for zero or negative amount; with amount 0 every offset is 0 and only the top byte is
      // cleared.
      int p = rowStart * width;
      for (int y = rowStart; y < rowEnd; y++) {
        int offset = noiseTable[y];
        for (int x = 0; x < width; x++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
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
          p++;
        }
      }
    }
  }
  
  public final void addColumnNoise(int[] raster, int columnStart, int columnEnd, double amount, double time) {
    int key = (int) time;
    if (key != lastKey || lastKey == -1) {
      for (int x = 0; x < noiseTable.length; x++) {
        noiseTable[x] = (int) (Math.random() * amount);
      }
    }
    lastKey = key;
    if (amount > 0 && noiseTable[0] >= 0) {
      int p = 0;
      // Walks column by column, stepping p by width to go down all height rows, each of columns
      // columnStart to columnEnd - 1 with its own offset; with width 512, column 3 touches pixels
      // 3, 515, 1027 and so on.
      for (int x = columnStart; x < columnEnd; x++) {
        int offset = noiseTable[x];
        p = x;
        for (int y = 0; y < height; y++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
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
          raster[p] = (r << 16) + (g << 8) + b;
          p += width;
        }
      }
    } else {
      int p = 0;
      for (int x = columnStart; x < columnEnd; x++) {
        int offset = noiseTable[x];
        p = x;
        for (int y = 0; y < height; y++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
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
          p += width;
        }
      }
    }
  }
  
  public final void addNoise(int[] raster, double amount, double time) {
    int key = (int) time;
    if (key != lastKey || lastKey == -1) {
      for (int x = 0; x < noiseTable.length; x++) {
        noiseTable[x] = (int) (Math.random() * amount);
      }
    }
    lastKey = key;
    if (amount > 0 && noiseTable[0] >= 0) {
      int p = 0;
      // Same column walk as addColumnNoise over every column, so only the first width entries of
      // the table are read here.
      for (int x = 0; x < width; x++) {
        int offset = noiseTable[x];
        p = x;
        for (int y = 0; y < height; y++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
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
          raster[p] = (r << 16) + (g << 8) + b;
          p += width;
        }
      }
    } else {
      int p = 0;
      for (int x = 0; x < width; x++) {
        int offset = noiseTable[x];
        p = x;
        for (int y = 0; y < height; y++) {
          int col = raster[p];
          int r = (col >> 16) & 0xff;
          int g = (col >> 8) & 0xff;
          int b = (col) & 0xff;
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
          p += width;
        }
      }
    }
  }
  
  /**
   * The table gets max(w, h) entries so it can serve both row indices and column indices.
   */
  public NoiseStripes(int w, int h) {
    width = w;
    height = h;
    if (w < h) {
      noiseTable = new int[h];
    } else {
      noiseTable = new int[w];
    }
  }
}
