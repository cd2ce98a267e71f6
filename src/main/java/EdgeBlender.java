public class EdgeBlender
{

    public int[] div5Table;
    public int[] div9Table;
    public int[] div17Table;

    // Spreads rows outward from row centreRow: each pixel becomes (4 * neighbour + pixel) / 5,
    // the neighbour being the adjacent row nearer to row centreRow.
    public final void blendVerticalNeighbours(int pixels[], int centreRow, int left, int top, int right, int bottom, int stride)
    {
        // The centre row is clamped into the range top..bottom before anything is indexed, so
        // out-of-range values of centreRow never step outside the rectangle.
        if(centreRow < top)
            centreRow = top;
        if(centreRow > bottom)
            centreRow = bottom;
        // The flat index is row * stride + column; rows top and bottom themselves are never
        // written.
        int index = (centreRow + 1) * stride + left;
        for(int y = centreRow + 1; y < bottom; y++)
        {
            for(int x = left; x < right; x++)
            {
                int pixel = pixels[index];
                // Shifting by 2 gives 4 * neighbour; masking with 0x3ff keeps up to 1020, and
                // adding a channel of at most 255 stays under the 1280 entries of div5Table.
                int neighbour = pixels[index - stride] << 2;
                // Each channel is divided separately; for example neighbour 200 and pixel 50 give
                // (800 + 50) / 5 = 170.
                pixels[index++] = (div5Table[(neighbour >> 16 & 0x3ff) + (pixel >> 16 & 0xff)] << 16) + (div5Table[(neighbour >> 8 & 0x3ff) + (pixel >> 8 & 0xff)] << 8) + div5Table[(neighbour & 0x3ff) + (pixel & 0xff)];
            }

            // This skips the part of the row outside left..right, moving the index to column left
            // of the next row.
            index = (index + stride) - (right - left);
        }

        // The second pass walks upward and reads the already-blended row below, so the blend
        // spreads away from row centreRow.
        index = (centreRow - 1) * stride + left;
        int y = centreRow - 1;
        while(y > top) 
        {
            for(int x = left; x < right; x++)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index + stride] << 2;
                pixels[index++] = (div5Table[(neighbour >> 16 & 0x3ff) + (pixel >> 16 & 0xff)] << 16) + (div5Table[(neighbour >> 8 & 0x3ff) + (pixel >> 8 & 0xff)] << 8) + div5Table[(neighbour & 0x3ff) + (pixel & 0xff)];
            }

            index = (index - stride) - (right - left);
            y--;
        }
    }

    // Same as blendVerticalNeighbours, but spreading columns outward from column centreColumn.
    public final void blendHorizontalNeighbours(int pixels[], int centreColumn, int left, int top, int right, int bottom, int stride)
    {
        // The centre column is clamped into left..right; columns left and right themselves are
        // never written.
        if(centreColumn < left)
            centreColumn = left;
        if(centreColumn > right)
            centreColumn = right;
        int index = top * stride + (centreColumn + 1);
        for(int y = top; y < bottom; y++)
        {
            for(int x = centreColumn + 1; x < right; x++)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index - 1] << 2;
                pixels[index++] = (div5Table[(neighbour >> 16 & 0x3ff) + (pixel >> 16 & 0xff)] << 16) + (div5Table[(neighbour >> 8 & 0x3ff) + (pixel >> 8 & 0xff)] << 8) + div5Table[(neighbour & 0x3ff) + (pixel & 0xff)];
            }

            index = (index + stride) - (right - (centreColumn + 1));
        }

        index = top * stride + (centreColumn - 1);
        for(int y = top; y < bottom; y++)
        {
            // Each row is walked leftward from centreColumn - 1, so each pixel reads its freshly
            // blended right neighbour.
            for(int x = centreColumn - 1; x > left; x--)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index + 1] << 2;
                pixels[index--] = (div5Table[(neighbour >> 16 & 0x3ff) + (pixel >> 16 & 0xff)] << 16) + (div5Table[(neighbour >> 8 & 0x3ff) + (pixel >> 8 & 0xff)] << 8) + div5Table[(neighbour & 0x3ff) + (pixel & 0xff)];
            }
            // After the leftward walk the index sits at column left, so this moves it to column
            // centreColumn - 1 of the next row.
            index = (index + stride) + ((centreColumn - 1) - left);
        }

    }

    // Spreads rows outward from row centreRow: each pixel becomes
    // (weight * neighbour + pixel) / (weight + 1).
    public final void blendVerticalWeighted(int pixels[], int centreRow, int weight, int left, int top, int right, int bottom, int stride)
    {
        int index = weight + 1;
        // index holds the divisor weight + 1 until the walk starts. The weight is capped so that,
        // with that divisor at most 255, reciprocal = 0x10000 / index stays at least 257 and the
        // products stay in int range.
        if(weight > 254)
        {
            weight = 254;
            index = 255;
        }
        if(centreRow < top)
            centreRow = top;
        if(centreRow > bottom)
            centreRow = bottom;
        // reciprocal is 1 / (weight + 1) in 16.16 fixed point; for weight = 3 it is 16384, and
        // (3 * 200 + 40) * 16384 >> 16 gives 160.
        int reciprocal = 0x10000 / index;
        index = (centreRow + 1) * stride + left;
        for(int y = centreRow + 1; y < bottom; y++)
        {
            for(int x = left; x < right; x++)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index - stride];
                pixels[index++] = ((((neighbour >> 16 & 0xff) * weight + (pixel >> 16 & 0xff)) * reciprocal >> 16) << 16) + ((((neighbour >> 8 & 0xff) * weight + (pixel >> 8 & 0xff)) * reciprocal >> 16) << 8) + (((neighbour & 0xff) * weight + (pixel & 0xff)) * reciprocal >> 16);
            }

            index = (index + stride) - (right - left);
        }

        index = (centreRow - 1) * stride + left;
        // The upper rows are walked toward row top, each one reading the row below it that has
        // already been blended.
        for(int y = centreRow - 1; y > top;)
        {
            for(int x = left; x < right; x++)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index + stride];
                pixels[index++] = ((((neighbour >> 16 & 0xff) * weight + (pixel >> 16 & 0xff)) * reciprocal >> 16) << 16) + ((((neighbour >> 8 & 0xff) * weight + (pixel >> 8 & 0xff)) * reciprocal >> 16) << 8) + (((neighbour & 0xff) * weight + (pixel & 0xff)) * reciprocal >> 16);
            }

            index = (index - stride) - (right - left);
            y--;
        }

    }

    // Same as blendVerticalWeighted, but spreading columns outward from column centreColumn.
    public final void blendHorizontalWeighted(int pixels[], int centreColumn, int weight, int left, int top, int right, int bottom, int stride)
    {
        int index = weight + 1;
        if(weight > 254)
        {
            weight = 254;
            index = 255;
        }
        if(centreColumn < left)
            centreColumn = left;
        if(centreColumn > right)
            centreColumn = right;
        // This uses the same fixed-point reciprocal as the vertical version; a negative weight that
        // makes weight + 1 equal zero throws ArithmeticException.
        int reciprocal = 0x10000 / index;
        index = top * stride + centreColumn + 1;
        for(int y = top; y < bottom; y++)
        {
            for(int x = centreColumn + 1; x < right; x++)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index - 1];
                pixels[index++] = ((((neighbour >> 16 & 0xff) * weight + (pixel >> 16 & 0xff)) * reciprocal >> 16) << 16) + ((((neighbour >> 8 & 0xff) * weight + (pixel >> 8 & 0xff)) * reciprocal >> 16) << 8) + (((neighbour & 0xff) * weight + (pixel & 0xff)) * reciprocal >> 16);
            }

            index = (index + stride) - (right - (centreColumn + 1));
        }

        index = top * stride + centreColumn - 1;
        for(int y = top; y < bottom; y++)
        {
            for(int x = centreColumn - 1; x > left; x--)
            {
                int pixel = pixels[index];
                int neighbour = pixels[index + 1];
                pixels[index--] = ((((neighbour >> 16 & 0xff) * weight + (pixel >> 16 & 0xff)) * reciprocal >> 16) << 16) + ((((neighbour >> 8 & 0xff) * weight + (pixel >> 8 & 0xff)) * reciprocal >> 16) << 8) + (((neighbour & 0xff) * weight + (pixel & 0xff)) * reciprocal >> 16);
            }

            index = index + stride + ((centreColumn - 1) - left);
        }

    }

    public EdgeBlender()
    {
        // Table sizes cover the largest index they are used with; for div5Table that is 4 * 255 +
        // 255 < 1280.
        div5Table = new int[1280];
        div9Table = new int[2304];
        div17Table = new int[4352];
        for(int i = 0; i < div5Table.length; i++)
            div5Table[i] = i / 5;

        for(int j = 0; j < div9Table.length; j++)
            div9Table[j] = j / 9;

        for(int k = 0; k < div17Table.length; k++)
            div17Table[k] = k / 17;

    }
}
