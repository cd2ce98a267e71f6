/**
 * Tension/continuity/bias key-frame spline over a Path's Vertex list: distance is the key time,
 * pointA the value, pointB and pointC the incoming and outgoing tangents, and weight, speed and
 * phase the tension, continuity and bias.
 */
public class Spline {

    public final void computeTangents(Vertex head, int count) {
        Vertex prev = null;
        Vertex v = head;
        for (int i = 0; i < count && v != null; i++, v = v.next) {
            Vertex next = i + 1 < count ? v.next : null;
            double t = 1 - v.weight;
            double c = v.speed;
            double b = v.phase;
            if (prev == null || next == null) {
                // End keys take the one-sided difference.
                Vertex a = prev == null ? v : prev;
                Vertex e = next == null ? v : next;
                setTangent(v.pointB, a.pointA, e.pointA, t);
                setTangent(v.pointC, a.pointA, e.pointA, t);
            } else {
                double dPrev = v.distance - prev.distance;
                double dNext = next.distance - v.distance;
                double sum = dPrev + dNext;
                double inScale = sum == 0 ? 1 : 2 * dPrev / sum;
                double outScale = sum == 0 ? 1 : 2 * dNext / sum;
                for (int k = 0; k < 3; k++) {
                    double in = get(v.pointA, k) - get(prev.pointA, k);
                    double out = get(next.pointA, k) - get(v.pointA, k);
                    set(v.pointB, k, inScale * t * ((1 - c) * (1 + b) * in + (1 + c) * (1 - b) * out) / 2);
                    set(v.pointC, k, outScale * t * ((1 + c) * (1 + b) * in + (1 - c) * (1 - b) * out) / 2);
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
        if (time > v.distance) {
            for (int i = 1; i < count && v.next != null; i++) {
                Vertex n = v.next;
                if (time < n.distance) {
                    double u = (time - v.distance) / (n.distance - v.distance);
                    double u2 = u * u;
                    double u3 = u2 * u;
                    double h1 = 2 * u3 - 3 * u2 + 1;
                    double h2 = -2 * u3 + 3 * u2;
                    double h3 = u3 - 2 * u2 + u;
                    double h4 = u3 - u2;
                    for (int k = 0; k < 3; k++)
                        set(out, k, h1 * get(v.pointA, k) + h2 * get(n.pointA, k) + h3 * get(v.pointC, k) + h4 * get(n.pointB, k));
                    return;
                }
                v = n;
            }
        }
        out.posX = v.pointA.posX;
        out.posY = v.pointA.posY;
        out.posZ = v.pointA.posZ;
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
