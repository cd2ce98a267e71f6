/**
 * Circular particle with a position, a radius and a Falloff colour. setRadius keeps radiusSquared
 * equal to the radius squared, which starts at 225 for the default radius of 15.
 */
public class Particle {
	public double radiusSquared;
	public double posX, posY;
	public Particle next;
	public boolean frozen = false;
	public boolean visible = true;

	public String label;

	public double radius = 15;
	public Falloff color;

	public Particle() {
		radiusSquared = radius * radius;
		color = new Falloff(0);
	}

	public final void setRadius(double r) {
		radius = r;
		radiusSquared = r * r;
	}

	public final void setPosition(double x, double y) {
		posX = x;
		posY = y;
	}
}
