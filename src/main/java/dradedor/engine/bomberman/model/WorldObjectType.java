/*
 * Kinds of world objects with numeric ids; getById maps an id back through a table indexed by id,
 * which needs ids from 0 to count-1 with no gaps.
 */
package dradedor.engine.bomberman.model;

public enum WorldObjectType {
	None(0), Player(1), Bomb(2), Explosion(3), ConcreteWall(4), BrickWall(5), Bonus(6);
	public static int count = WorldObjectType.values().length;
	private final static WorldObjectType[] types = new WorldObjectType[count];
	public final int id;
	WorldObjectType(int id) {
		this.id = id;
	}
	
	static {
		for (WorldObjectType type : WorldObjectType.values())
			types[type.id] = type;
	}
	
	public static WorldObjectType getById(int id) {
		// An id outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
		return types[id];
	}
}
