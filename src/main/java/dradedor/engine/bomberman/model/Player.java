/*
 * Mutable state of one player: the position inherited from WorldObject, lives, score, stun and
 * immunity counters, and bomb power, capacity and bombs left. Fields change through set and
 * increase methods with no range checks, so negative values are stored as given. tickDurations
 * lowers both timers by one per call while they are positive. canPerformActions combines the crash
 * flag with isStunned, and clone builds a new Player from every field so that changes to the copy
 * leave this one untouched.
 */
package dradedor.engine.bomberman.model;

public class Player extends WorldObject {

	public final int playerId;
	public final String playerName;
	private int livesLeft;
	private int score;
	private boolean hasCrashed;
	private int stunDuration;
	private int immuneDuration;
	private int bombsPower;
	private int bombsCount;
	private int bombsLeft;

	public Player(int playerId, String playerName, double x, double y, double playerSize, int livesLeft, int score,
			boolean hasCrashed, int stunDuration, int immuneDuration, int bombsPower, int bombsCount, int bombsLeft) {
		super(WorldObjectType.Player, x, y, playerSize);
		this.playerId = playerId;
		this.playerName = playerName;
		this.livesLeft = livesLeft;
		this.score = score;
		this.hasCrashed = hasCrashed;
		this.stunDuration = stunDuration;
		this.immuneDuration = immuneDuration;
		setBombsPower(bombsPower);
		setBombsCount(bombsCount);
		setBombsLeft(bombsLeft);

	}

	public Player clone() {
		return new Player(playerId, playerName, getX(), getY(), size, livesLeft, score, hasCrashed, stunDuration,
				immuneDuration, getBombsPower(), getBombsCount(), getBombsLeft());
	}

	/**
	 * Adds the deltas directly, with no bounds or collision check.
	 */
	public void move(double dx, double dy) {
		setX(getX() + dx);
		setY(getY() + dy);
	}

	public int getScore() {
		return score;
	}

	public void increaseScore(int score) {
		this.score += score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStunDuration() {
		return stunDuration;
	}

	public void setStunDuration(int stunDuration) {
		this.stunDuration = stunDuration;
	}

	public void increaseStunDuration(int stunDuration) {
		this.stunDuration += stunDuration;
	}

	public int getImmuneDuration() {
		return immuneDuration;
	}

	public void setImmuneDuration(int immuneDuration) {
		this.immuneDuration = immuneDuration;
	}

	public void increaseImmuneDuration(int immuneDuration) {
		this.immuneDuration += immuneDuration;
	}

	public boolean getHasCrashed() {
		return hasCrashed;
	}

	public void setHasCrashed(boolean hasCrashed) {
		this.hasCrashed = hasCrashed;
	}

	/**
	 * A player with no lives left counts as immune whatever the counter holds: livesLeft 0 with
	 * immuneDuration 0 returns true.
	 */
	public boolean isImmune() {
		if (immuneDuration <= 0 && livesLeft > 0)
			return false;
		return true;
	}

	/**
	 * Same rule as isImmune: with no lives left the player counts as stunned, so canPerformActions
	 * is false for it.
	 */
	public boolean isStunned() {
		if (stunDuration <= 0 && livesLeft > 0)
			return false;
		return true;
	}

	public boolean canPerformActions() {
		if (!hasCrashed && !isStunned())
			return true;
		return false;
	}

	/**
	 * Each counter drops only while positive, so a timer set to 3 reaches 0 after three calls and
	 * then stays at 0.
	 */
	public void tickDurations() {
		if (getImmuneDuration() > 0) {
			increaseImmuneDuration(-1);
		}
		if (getStunDuration() > 0) {
			increaseStunDuration(-1);
		}
	}

	public int getBombsPower() {
		return bombsPower;
	}

	public void setBombsPower(int bombsPower) {
		this.bombsPower = bombsPower;
	}

	public int getBombsCount() {
		return bombsCount;
	}

	public void setBombsCount(int bombsCount) {
		this.bombsCount = bombsCount;
	}

	public int getBombsLeft() {
		return bombsLeft;
	}

	public void setBombsLeft(int bombsLeft) {
		this.bombsLeft = bombsLeft;
	}

	public void increaseBombsPower(int bombIncrease) {
		this.bombsPower += bombIncrease;
	}

	public void increaseBombsCount(int bombIncrease) {
		this.bombsCount += bombIncrease;
	}

	public void increaseBombsLeft(int bombIncrease) {
		this.bombsLeft += bombIncrease;
	}

	public int getLivesLeft() {
		return livesLeft;
	}

	public void setLivesLeft(int livesLeft) {
		this.livesLeft = livesLeft;
	}
}
