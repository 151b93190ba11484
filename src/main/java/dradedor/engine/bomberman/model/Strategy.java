/*
 * Base for player controllers: init stores the rules that getRules returns (null until init runs),
 * and getAction chooses an Action for a player in a given world.
 */
package dradedor.engine.bomberman.model;

public abstract class Strategy {

	private Rules rules;
	
	public final void init(Rules rules) {
		this.rules = rules;
	}

	public final Rules getRules() {
		return rules;
	}
	
	public abstract Action getAction(Player item, World world);
}
