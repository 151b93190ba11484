/*
 * An explosion with a countdown and the set of player ids that created it; tick returns the next
 * state as a new object and leaves this one unchanged.
 */
package dradedor.engine.bomberman.model;

import java.util.Set;

public class Explosion extends WorldObject {

	private int timeout;
	private final Set<Integer> creators;
	
	public Explosion(double x, double y, double size, int timeout, Set<Integer> creators) {
		super(WorldObjectType.Explosion, x, y, size);
		this.timeout = timeout;
		this.creators = creators;
	}

	public Explosion tick() {
		// The creators set is passed by reference, so every ticked copy shares the same set.
		return new Explosion(getX(), getY(), size, getTimeout() - 1, creators);
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public Set<Integer> getCreators() {
		return creators;
	}
}
