// Class Falloff
// -------------
// light falloff support class

public class Falloff {

	/**
	 * The argument is ignored; this behaves like the no-argument constructor.
	 */
	public Falloff(int i) {
		this();
	}

	// falloffAt
	// ---------
	// Calculates the coefficient used for the 
	// intensity of the pixel according to the
	// source particle. [p] is the particle that
	// this routine should use to calculate x, y
	// color values.

	public final double falloffAt(double x, double y, Particle p) {
		// Inverse-square falloff: 1 at the particle's radius, 0.25 at twice the radius; a pixel
		// exactly on the particle divides by zero.
		return p.radiusSquared / ((x - p.posX) * (x - p.posX) +
                                  (y - p.posY) * (y - p.posY));
	}

	public Falloff() {
	}
}
