/*
 * A pickup of one bonus type with an immunity counter that tickDurations lowers by one per call,
 * stopping at zero.
 */
package dradedor.engine.bomberman.model;

public class Bonus extends WorldObject {

	public final BonusType bonusType;
	private int immuneDuration;


	public Bonus(double x, double y, double size, BonusType bonusType, int immuneDuration) {
		super(WorldObjectType.Bonus, x, y, size);
		this.bonusType = bonusType;
		this.immuneDuration = immuneDuration;
	}

	public int getImmuneDuration() {
		return immuneDuration;
	}

	public void setImmuneDuration(int immuneDuration) {
		this.immuneDuration = immuneDuration;
	}

	public void tickDurations() {
		if (immuneDuration > 0) {
			--immuneDuration;
		}
	}
	
	/**
	 * True only while the counter is above zero; a negative value from setImmuneDuration is never
	 * ticked and reads as not immune.
	 */
	public boolean isImmune() {
		if (immuneDuration > 0)
			return true;
		return false;
	}
}
