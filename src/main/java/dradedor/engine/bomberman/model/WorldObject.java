package dradedor.engine.bomberman.model;

/**
 * Anything placed in the world: a square of side size centred on (x, y).
 */
public class WorldObject {
	public final WorldObjectType type;
	public final double size;
	private double x;
	private double y;

	public WorldObject(WorldObjectType type, double x, double y, double size) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
