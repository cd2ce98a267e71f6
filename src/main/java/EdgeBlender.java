public class EdgeBlender
{

    public int[] div5Table;
    public int[] div9Table;
    public int[] div17Table;

    // Spreads rows outward from row i: each pixel becomes (4 * neighbour + pixel) / 5,
    // the neighbour being the adjacent row nearer to row i.
    public final void blendVerticalNeighbours(int ai[], int i, int j, int k, int l, int i1, int j1)
    {
        // The centre row is clamped into the range k..i1 before anything is indexed, so
        // out-of-range values of i never step outside the rectangle.
        if(i < k)
            i = k;
        if(i > i1)
            i = i1;
        // The flat index is row * j1 + column, with j1 as the row stride; rows k and i1 themselves
        // are never written.
        int k1 = (i + 1) * j1 + j;
        for(int l1 = i + 1; l1 < i1; l1++)
        {
            for(int j2 = j; j2 < l; j2++)
            {
                int k2 = ai[k1];
                // Shifting by 2 gives 4 * neighbour; masking with 0x3ff keeps up to 1020, and
                // adding a channel of at most 255 stays under the 1280 entries of div5Table.
                int j3 = ai[k1 - j1] << 2;
                // Each channel is divided separately; for example neighbour 200 and pixel 50 give
                // (800 + 50) / 5 = 170.
                ai[k1++] = (div5Table[(j3 >> 16 & 0x3ff) + (k2 >> 16 & 0xff)] << 16) + (div5Table[(j3 >> 8 & 0x3ff) + (k2 >> 8 & 0xff)] << 8) + div5Table[(j3 & 0x3ff) + (k2 & 0xff)];
            }

            // This skips the part of the row outside j..l, moving the index to column j of the
            // next row.
            k1 = (k1 + j1) - (l - j);
        }

        // The second pass walks upward and reads the already-blended row below, so the blend
        // spreads away from row i.
        k1 = (i - 1) * j1 + j;
        int i2 = i - 1;
        while(i2 > k) 
        {
            for(int l2 = j; l2 < l; l2++)
            {
                int l3 = ai[k1];
                int l4 = ai[k1 + j1] << 2;
                ai[k1++] = (div5Table[(l4 >> 16 & 0x3ff) + (l3 >> 16 & 0xff)] << 16) + (div5Table[(l4 >> 8 & 0x3ff) + (l3 >> 8 & 0xff)] << 8) + div5Table[(l4 & 0x3ff) + (l3 & 0xff)];
            }

            k1 = (k1 - j1) - (l - j);
            i2--;
        }
    }

    // Same as blendVerticalNeighbours, but spreading columns outward from column i.
    public final void blendHorizontalNeighbours(int ai[], int i, int j, int k, int l, int i1, int j1)
    {
        // The centre column is clamped into j..l; columns j and l themselves are never written.
        if(i < j)
            i = j;
        if(i > l)
            i = l;
        int k1 = k * j1 + (i + 1);
        for(int l1 = k; l1 < i1; l1++)
        {
            for(int j2 = i + 1; j2 < l; j2++)
            {
                int k2 = ai[k1];
                int j3 = ai[k1 - 1] << 2;
                ai[k1++] = (div5Table[(j3 >> 16 & 0x3ff) + (k2 >> 16 & 0xff)] << 16) + (div5Table[(j3 >> 8 & 0x3ff) + (k2 >> 8 & 0xff)] << 8) + div5Table[(j3 & 0x3ff) + (k2 & 0xff)];
            }

            k1 = (k1 + j1) - (l - (i + 1));
        }

        k1 = k * j1 + (i - 1);
        for(int l2 = k; l2 < i1; l2++)
        {
            // Each row is walked leftward from i - 1, so each pixel reads its freshly blended
            // right neighbour.
            for(int i2 = i - 1; i2 > j; i2--)
            {
                int l3 = ai[k1];
                int l4 = ai[k1 + 1] << 2;
                ai[k1--] = (div5Table[(l4 >> 16 & 0x3ff) + (l3 >> 16 & 0xff)] << 16) + (div5Table[(l4 >> 8 & 0x3ff) + (l3 >> 8 & 0xff)] << 8) + div5Table[(l4 & 0x3ff) + (l3 & 0xff)];
            }
            // After the leftward walk the index sits at column j, so this moves it to column i - 1
            // of the next row.
            k1 = (k1 + j1) + ((i - 1) - j);
        }

    }

    // Spreads rows outward from row i: each pixel becomes (j * neighbour + pixel) / (j + 1).
    public final void blendVerticalWeighted(int ai[], int i, int j, int k, int l, int i1, int j1, int k1)
    {
        int l1 = j + 1;
        // The weight is capped so that, with l1 at most 255, i2 = 0x10000 / l1 stays at least 257
        // and the products stay in int range.
        if(j > 254)
        {
            j = 254;
            l1 = 255;
        }
        if(i < l)
            i = l;
        if(i > j1)
            i = j1;
        // i2 is 1 / (j + 1) in 16.16 fixed point; for j = 3 it is 16384, and (3 * 200 + 40) *
        // 16384 >> 16 gives 160.
        int i2 = 0x10000 / l1;
        l1 = (i + 1) * k1 + k;
        for(int j2 = i + 1; j2 < j1; j2++)
        {
            for(int k2 = k; k2 < i1; k2++)
            {
                int i3 = ai[l1];
                int j4 = ai[l1 - k1];
                ai[l1++] = ((((j4 >> 16 & 0xff) * j + (i3 >> 16 & 0xff)) * i2 >> 16) << 16) + ((((j4 >> 8 & 0xff) * j + (i3 >> 8 & 0xff)) * i2 >> 16) << 8) + (((j4 & 0xff) * j + (i3 & 0xff)) * i2 >> 16);
            }

            l1 = (l1 + k1) - (i1 - k);
        }

        l1 = (i - 1) * k1 + k;
        // The upper rows are walked toward row l, each one reading the row below it that has
        // already been blended.
        for(int l2 = i - 1; l2 > l;)
        {
            for(int j3 = k; j3 < i1; j3++)
            {
                int k4 = ai[l1];
                int k5 = ai[l1 + k1];
                ai[l1++] = ((((k5 >> 16 & 0xff) * j + (k4 >> 16 & 0xff)) * i2 >> 16) << 16) + ((((k5 >> 8 & 0xff) * j + (k4 >> 8 & 0xff)) * i2 >> 16) << 8) + (((k5 & 0xff) * j + (k4 & 0xff)) * i2 >> 16);
            }

            l1 = (l1 - k1) - (i1 - k);
            l2--;
        }

    }

    // Same as blendVerticalWeighted, but spreading columns outward from column i.
    public final void blendHorizontalWeighted(int ai[], int i, int j, int k, int l, int i1, int j1, int k1)
    {
        int l1 = j + 1;
        if(j > 254)
        {
            j = 254;
            l1 = 255;
        }
        if(i < k)
            i = k;
        if(i > i1)
            i = i1;
        // This uses the same fixed-point reciprocal as the vertical version; a negative j that
        // makes j + 1 equal zero throws ArithmeticException.
        int i2 = 0x10000 / l1;
        l1 = l * k1 + i + 1;
        for(int j2 = l; j2 < j1; j2++)
        {
            for(int k2 = i + 1; k2 < i1; k2++)
            {
                int i3 = ai[l1];
                int j4 = ai[l1 - 1];
                ai[l1++] = ((((j4 >> 16 & 0xff) * j + (i3 >> 16 & 0xff)) * i2 >> 16) << 16) + ((((j4 >> 8 & 0xff) * j + (i3 >> 8 & 0xff)) * i2 >> 16) << 8) + (((j4 & 0xff) * j + (i3 & 0xff)) * i2 >> 16);
            }

            l1 = (l1 + k1) - (i1 - (i + 1));
        }

        l1 = l * k1 + i - 1;
        for(int l2 = l; l2 < j1; l2++)
        {
            for(int j3 = i - 1; j3 > k; j3--)
            {
                int k4 = ai[l1];
                int k5 = ai[l1 + 1];
                ai[l1--] = ((((k5 >> 16 & 0xff) * j + (k4 >> 16 & 0xff)) * i2 >> 16) << 16) + ((((k5 >> 8 & 0xff) * j + (k4 >> 8 & 0xff)) * i2 >> 16) << 8) + (((k5 & 0xff) * j + (k4 & 0xff)) * i2 >> 16);
            }

            l1 = l1 + k1 + ((i - 1) - k);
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
