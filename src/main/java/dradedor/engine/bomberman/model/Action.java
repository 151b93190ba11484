/*
 * Holds one player's requested velocity and bomb drop; normalize scales the velocity down to the
 * rules' maximum length and keeps its direction.
 */
package dradedor.engine.bomberman.model;

public class Action {
	public double speedX = 0.0;
	public double speedY = 0.0;
	public boolean drop = false;
	
	void clampSpeed(double maxSpeed) {
		double norm = (speedX * speedX + speedY * speedY);
		if (norm > maxSpeed * maxSpeed) {
			// Example with max 5: speed (6, 8) has squared norm 100 > 25, norm 10, and becomes (3,
			// 4).
			norm = Math.sqrt(norm);
			speedX = speedX * maxSpeed / norm;
			speedY = speedY * maxSpeed / norm;
		}
	}
	
	public void normalize(Rules rules) {
		clampSpeed(rules.PLAYER_MAX_SPEED);
	}
}
