/*
 * Serves named resources as data streams relative to a base URL, either from one packed archive or
 * as separate files. In archive mode a name is looked up in paths, and the same index selects a
 * start offset for openStream and a length for sizeOf, so the three arrays must stay aligned.
 * Every openStream call replaces the shared stream, reports load progress to the owner and
 * increments loadCount.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceLoader {
    /**
     * Number of openStream calls so far. It is read before the increment, so the first call
     * reports progress 0 to the owner.
     */
    public int loadCount;
    public String fileName;
    /**
     * When true, names are resolved through paths and read from the archive named by fileName.
     * When false, each name is opened as its own URL.
     */
    public boolean useArchive;
    public boolean verbose;
    /**
     * offsets[i] and sizes[i] give the start and the length, within the archive, of the entry
     * named paths[i].
     */
    public int offsets[];
    public int sizes[];
    /**
     * A single stream shared by all callers. The next openStream in archive mode closes it before
     * replacing it.
     */
    public DataInputStream stream;
    public URL baseUrl;
    public base owner;
    public String paths[];

    /**
     * Returns the shared stream field. In archive mode the archive is reopened from its start for
     * each request and skipped forward to the entry, so the caller should read at most
     * sizeOf(name) bytes. If the name is unknown or opening fails, a message is printed and the
     * field keeps its previous value.
     */
    public final DataInputStream openStream(String name) {
        if (useArchive) {
            int idx = 0;
            for (idx = 0; idx < paths.length; idx++) {
                if (!name.equals(paths[idx]))
                    continue;
                try {
                    // The earlier stream is closed here, so a stream handed out by a previous call
                    // can no longer be read.
                    if (stream != null)
                        stream.close();
                    URL url = new URL(baseUrl, fileName);
                    InputStream input = url.openStream();
                    stream = new DataInputStream(input);
                    stream.skipBytes(offsets[idx]);
                } catch (IOException ioException) {
                    System.out.println((new StringBuffer()).append("error reading:").append(fileName).toString());
                }
                break;
            }

            // idx reaches paths.length only when the loop finishes without a match, because a
            // match always breaks out first.
            if (idx == paths.length)
                System.out.println((new StringBuffer()).append(name).append(" not found.").toString());
        } else {
            try {
                // The name is resolved relative to baseUrl, so relative paths like the entries in
                // paths are looked up beside the base.
                URL url = new URL(baseUrl, name);
                stream = new DataInputStream(url.openStream());
            } catch (IOException ioException) {
                System.out.println((new StringBuffer()).append("error reading:").append(name).toString());
            }
        }
        if (verbose)
            System.out.println((new StringBuffer()).append("opening stream: ").append(name).toString());
        // Progress is loadCount divided by a fixed 46, computed before the increment: the first
        // call passes 0 and the second passes 1/46.
        owner.drawProgress((double) loadCount / 46D);
        loadCount++;
        return stream;
    }

    /**
     * Looks up the exact name in a linear scan and returns the matching entry's length. If the
     * name is absent, it prints a message and returns -1. It does not check useArchive.
     */
    public final int sizeOf(String name) {
        int i = 0;
        for (i = 0; i < paths.length; i++)
            if (name.equals(paths[i]))
                return sizes[i];

        if (i == paths.length)
            System.out.println((new StringBuffer()).append(name).append(" not found.").toString());
        return -1;
    }

    public ResourceLoader(base b, URL url) {
        loadCount = 0;
        fileName = "no.dat";
        useArchive = true;
        verbose = false;
        offsets = (new int[]{
                0, 6541, 13664, 20452, 22041, 123889, 130544, 146997, 178966, 217500,
                280860, 283061, 284963, 286935, 289570, 291428, 292601, 332187, 368996, 373512,
                505962, 506607, 524194, 533670, 543059, 622469, 624607, 625828, 627041, 627882,
                628827, 656656, 693465, 753924, 756915, 759447, 763711, 797238, 879796, 884928,
                889207, 894544, 899083, 901870, 992636, 1023956, 1049670, 1130613
        });
        sizes = (new int[]{
                6541, 7123, 6788, 1589, 101848, 6655, 16453, 31969, 38534, 63360,
                2201, 1902, 1972, 2635, 1858, 1173, 39586, 36809, 4516, 132450,
                645, 17587, 9476, 9389, 79410, 2138, 1221, 1213, 841, 945,
                27829, 36809, 60459, 2991, 2532, 4264, 33527, 82558, 5132, 4279,
                5337, 4539, 2787, 90766, 31320, 25714, 80943, 1392622
        });
        // Entry names used by openStream and sizeOf. An entry's position in this array is its
        // index into offsets and sizes.
        paths = (new String[]{
                "data/metacyl/addblok1.jpg", "data/metacyl/addblok2.jpg", "data/metacyl/addblok4.jpg", "data/metacyl/portrait.gif", "data/metacyl/back.jpg", "data/metacyl/addblok3.jpg",
                "data/metacyl/alpha.gif", "data/metacyl/texture.jpg", "data/metator/texture.jpg", "data/metator/back.jpg", "data/metator/byt.gif", "data/metator/fthr.gif",
                "data/metator/kva.gif", "data/metator/sim.gif", "data/metator/sto.gif", "data/metator/vic.gif", "data/cyldisp/light.gif", "data/cyldisp/texture.jpg",
                "data/cyldisp/greet.gif", "data/cyldisp/back.jpg", "data/cyldisp/black.gif", "data/cyldisp/alpha.gif", "data/subball/texture.jpg", "data/subball/dgsphere.3ds",
                "data/subball/back.jpg", "data/subball/logo.gif", "data/subball/text.gif", "data/subball/scroll1.gif", "data/subball/scroll2.gif", "data/subball/scroll3.gif",
                "data/addcube/addcube.3ds", "data/addcube/texture.jpg", "data/addcube/back.jpg", "data/addcube/logo3.gif", "data/addcube/logo2.gif", "data/addcube/logo1.gif",
                "data/distb/cones.3ds", "data/distb/back.jpg", "data/distb/left1.gif", "data/distb/left2.gif", "data/distb/right1.gif", "data/distb/right2.gif",
                "data/distb/text.gif", "data/alpha/alpha.gif", "data/alpha/texture.jpg", "data/alpha/strit.3ds", "data/alpha/back.jpg", "data/musica.au"
        });
        owner = b;
        baseUrl = url;
    }

}
