/*
 * Bonus kinds with numeric ids; getById looks them up in a table filled by the static block.
 */
package dradedor.engine.bomberman.model;

public enum BonusType {
	NoBonus(0), BonusBombs(1), BonusPower(2);
	public static int count = BonusType.values().length;
	private final static BonusType[] types = new BonusType[count];
	public final int id;
	BonusType(int id) {
		this.id = id;
	}
	
	static {
		// Each id is an array index, so ids must run from 0 to count-1 with no gaps; a larger id
		// makes this write throw.
		for (BonusType type : BonusType.values())
			types[type.id] = type;
	}
	
	public static BonusType getById(int id) {
		return types[id];
	}
}
