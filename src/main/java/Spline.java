/**
 * Tension/continuity/bias key-frame spline over a Path's Vertex list: frame is the key time,
 * value the value, and tangentIn and tangentOut the incoming and outgoing tangents.
 */
public class Spline {

    /**
     * Fills tangentIn and tangentOut for each of the first count keys from its neighbours, walking
     * the list once with prev trailing v. t scales every tangent, so a tension of 1 flattens them
     * all to zero.
     */
    public final void computeTangents(Vertex head, int count) {
        Vertex prev = null;
        Vertex v = head;
        for (int i = 0; i < count && v != null; i++, v = v.next) {
            Vertex next = i + 1 < count ? v.next : null;
            double t = 1 - v.tension;
            double c = v.continuity;
            double b = v.bias;
            // With a single key both neighbours are v itself, so its tangents come out zero.
            if (prev == null || next == null) {
                // End keys take the one-sided difference.
                Vertex a = prev == null ? v : prev;
                Vertex e = next == null ? v : next;
                setTangent(v.tangentIn, a.value, e.value, t);
                setTangent(v.tangentOut, a.value, e.value, t);
            } else {
                double dPrev = v.frame - prev.frame;
                double dNext = next.frame - v.frame;
                double sum = dPrev + dNext;
                // Each tangent is weighted by its side's share of the two intervals. Keys 10
                // frames before and 30 after give inScale 0.5 and outScale 1.5, and coinciding
                // frames fall back to 1.
                double inScale = sum == 0 ? 1 : 2 * dPrev / sum;
                double outScale = sum == 0 ? 1 : 2 * dNext / sum;
                // With tension, continuity and bias all 0, both tangents are the mean of the two
                // differences, e.g. values 0, 10 and 30 at even spacing give (10 + 20) / 2 = 15.
                for (int k = 0; k < 3; k++) {
                    double in = get(v.value, k) - get(prev.value, k);
                    double out = get(next.value, k) - get(v.value, k);
                    set(v.tangentIn, k, inScale * t * ((1 - c) * (1 + b) * in + (1 + c) * (1 - b) * out) / 2);
                    set(v.tangentOut, k, outScale * t * ((1 + c) * (1 + b) * in + (1 - c) * (1 - b) * out) / 2);
                }
            }
            prev = v;
        }
    }

    private static void setTangent(Point3D out, Point3D from, Point3D to, double scale) {
        for (int k = 0; k < 3; k++)
            set(out, k, scale * (get(to, k) - get(from, k)));
    }

    /**
     * Values before the first key and after the last are clamped to those keys.
     */
    public static void interpolate(Vertex head, int count, double time, Point3D out) {
        if (head == null || count < 1)
            return;
        Vertex v = head;
        // A time at or before the first key skips the search and returns the first key's value.
        if (time > v.frame) {
            for (int i = 1; i < count && v.next != null; i++) {
                Vertex n = v.next;
                if (time < n.frame) {
                    // Keys must be in ascending frame order. u runs from 0 to 1 across the
                    // segment. The Hermite weights give v.value at u = 0 and n.value at u = 1, and
                    // at u = 0.5 they are 0.5, 0.5, 0.125 and -0.125.
                    double u = (time - v.frame) / (n.frame - v.frame);
                    double u2 = u * u;
                    double u3 = u2 * u;
                    double h1 = 2 * u3 - 3 * u2 + 1;
                    double h2 = -2 * u3 + 3 * u2;
                    double h3 = u3 - 2 * u2 + u;
                    double h4 = u3 - u2;
                    for (int k = 0; k < 3; k++)
                        set(out, k, h1 * get(v.value, k) + h2 * get(n.value, k) + h3 * get(v.tangentOut, k) + h4 * get(n.tangentIn, k));
                    return;
                }
                v = n;
            }
        }
        // Reached when time is at or past the last key, so the result is clamped to that key.
        out.posX = v.value.posX;
        out.posY = v.value.posY;
        out.posZ = v.value.posZ;
    }

    private static double get(Point3D p, int k) {
        return k == 0 ? p.posX : k == 1 ? p.posY : p.posZ;
    }

    private static void set(Point3D p, int k, double value) {
        if (k == 0)
            p.posX = value;
        else if (k == 1)
            p.posY = value;
        else
            p.posZ = value;
    }
}
