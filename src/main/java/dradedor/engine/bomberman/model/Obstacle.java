/*
 * A wall of the given object type at a position, with the bonus type it holds; World.generate
 * gives border and pillar walls NoBonus.
 */
package dradedor.engine.bomberman.model;

public class Obstacle extends WorldObject {

	private BonusType contents;
	
	public Obstacle(WorldObjectType type, double x, double y, double size, BonusType content) {
		super(type, x, y, size);
		this.contents = content;
	}

	public BonusType getContents() {
		return contents;
	}

	public void setContents(BonusType contents) {
		this.contents = contents;
	}
}
