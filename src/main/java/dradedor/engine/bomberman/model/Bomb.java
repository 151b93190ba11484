/*
 * A placed bomb with its timeout, its owning player id and a list of player ids for which
 * isWalkableFor returns true; setWalkable replaces that list.
 */
package dradedor.engine.bomberman.model;

import java.util.ArrayList;
import java.util.List;

public class Bomb extends WorldObject {
	public final int timeout;
	private final int owner;
	private final List<Integer> walkableFor;
	
	public Bomb(double x, double y, double size, int timeout, int owner, List<Integer> walkableFor) {
		super(WorldObjectType.Bomb, x, y, size);
		this.timeout = timeout;
		this.owner = owner;
		// The list is copied, so later changes to the caller's list leave the bomb unchanged; null
		// gives an empty list, so isWalkableFor is false for every player.
		if (walkableFor != null)
			this.walkableFor = new ArrayList<Integer>(walkableFor);
		else
			this.walkableFor = new ArrayList<Integer>();
	}
	
	public boolean isWalkableFor(int player) {
		return walkableFor.contains(player);
	}
	
	public void setWalkable(List<Integer> walkableFor) {
		this.walkableFor.clear();
		this.walkableFor.addAll(walkableFor);
	}
	
	/**
	 * Returns a copy, so edits to the result don't reach the bomb; use setWalkable to change it.
	 */
	public List<Integer> getWalkableFor() {
		return new ArrayList<Integer>(walkableFor);
	}

	public int getOwner() {
		return owner;
	}
	
	
}
