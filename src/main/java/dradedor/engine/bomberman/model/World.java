/*
 * One game state: a tick number and lists of players, obstacles, bombs, explosions and bonuses.
 * The constructor copies each list and the getters return fresh arrays, but the objects inside are
 * shared and mutable. generate builds the starting board from Rules: players in the corners, a
 * concrete border just outside the field, a grid of pillars, and shuffled breakable bricks
 * repeated by rotation into all four quadrants.
 */
package dradedor.engine.bomberman.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class World {

	public final int tick;
	private final ArrayList<Player> players;
	private final ArrayList<Obstacle> obstacles;
	private final ArrayList<Bomb> bombs;
	private final ArrayList<Explosion> explosions;
	private final ArrayList<Bonus> bonuses;

	public World(int tick, List<Player> players, List<Obstacle> obstacles, List<Bomb> bombs, List<Explosion> explosions,
			List<Bonus> bonuses) {
		this.tick = tick;
		// Copying the lists keeps later changes to the caller's lists out of this world; the
		// elements are not copied.
		this.players = new ArrayList<>(players);
		this.obstacles = new ArrayList<>(obstacles);
		this.bombs = new ArrayList<>(bombs);
		this.explosions = new ArrayList<>(explosions);
		this.bonuses = new ArrayList<>(bonuses);
	}

	public static World generate(Rules rules, String[] playerNames, Random random, Difficulty difficulty) {
		// One player per name; after four players the corner rotation returns to the first corner,
		// so positions repeat.
		int playerCount = playerNames.length;
		Player[] players = new Player[playerCount];
		ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();

		// players start in the corners, each rotated a quarter turn from the previous one
		double curX = rules.BRICK_SIZE / 2;
		double curY = rules.BRICK_SIZE / 2;
		for (int i = 0; i < playerCount; i++) {
			players[i] = new Player(i, playerNames[i], curX, curY, rules.PLAYER_SIZE, rules.PLAYER_LIVES_COUNT, 0,
					false, 0, 0, rules.BOMBS_INITIAL_POWER, rules.BOMBS_INITIAL_AMOUNT, rules.BOMBS_INITIAL_AMOUNT);

			// Turns the point a quarter turn: with the defaults (15,15) goes to (435,15), then
			// (435,435), then (15,435). Using HEIGHT for x lands on corners only when WIDTH equals
			// HEIGHT.
			double tmpCurX = rules.HEIGHT - curY;
			double tmpCurY = curX;
			curX = tmpCurX;
			curY = tmpCurY;
		}

		// left bricks
		for (int i = 0; i < rules.WORLD_HEIGHT_IN_BRICKS; i++) {
			// Border walls sit half a brick outside the field, so the open area spans 0 to WIDTH
			// and 0 to HEIGHT.
			obstacles.add(new Obstacle(WorldObjectType.ConcreteWall, -rules.BRICK_SIZE / 2,
					rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, rules.BRICK_SIZE, BonusType.NoBonus));
		}
		// right bricks
		for (int i = 0; i < rules.WORLD_HEIGHT_IN_BRICKS; i++) {
			obstacles.add(new Obstacle(WorldObjectType.ConcreteWall, rules.WIDTH + rules.BRICK_SIZE / 2, 
					rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, rules.BRICK_SIZE, BonusType.NoBonus));
		}
		// top bricks
		for (int i = 0; i < rules.WORLD_WIDTH_IN_BRICKS; i++) {
			obstacles.add(new Obstacle(WorldObjectType.ConcreteWall, 
					rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, 
					-rules.BRICK_SIZE / 2, rules.BRICK_SIZE, BonusType.NoBonus));
		}
		// bottom bricks
		for (int i = 0; i < rules.WORLD_WIDTH_IN_BRICKS; i++) {
			obstacles.add(new Obstacle(WorldObjectType.ConcreteWall, 
					rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, 
					rules.HEIGHT + rules.BRICK_SIZE / 2, rules.BRICK_SIZE, BonusType.NoBonus));
		}
		// center bricks
		for (int i = 1; i < rules.WORLD_WIDTH_IN_BRICKS; i += 2) {
			// Pillars stand at every cell whose column and row are both odd; width and height 15
			// give indices 1, 3, ..., 13 and 49 pillars.
			for (int j = 1; j < rules.WORLD_HEIGHT_IN_BRICKS; j += 2) {
				obstacles.add(new Obstacle(difficulty == Difficulty.EASY ? WorldObjectType.BrickWall : WorldObjectType.ConcreteWall, 
						rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, 
						rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * j, rules.BRICK_SIZE, BonusType.NoBonus));
			}
		}

		// random breakable bricks, some holding bonuses, repeated by rotation into all four quadrants
		ArrayList<Integer> blocks = new ArrayList<Integer>();
		// Candidate cells in one quadrant: with the defaults, columns 0 to 7 and rows 0 to 6.
		// Cells with both indices odd (the pillars) are skipped, and so are the three cells with
		// index sum below 2 around the start cell (0,0). That leaves 41 cells.
		for (int i = 0; i < (rules.WORLD_WIDTH_IN_BRICKS + 1) / 2; i++) {
			for (int j = 0; j < rules.WORLD_HEIGHT_IN_BRICKS / 2; j++) {
				if ((i % 2 == 0 || j % 2 == 0) && Math.abs(i) + Math.abs(j) >= 2) {
					// Packs the cell as i + j * width; the loop below unpacks it with % and /.
					blocks.add(i + j * rules.WORLD_WIDTH_IN_BRICKS);
				}
			}
		}
		// Shuffling with the passed Random gives the same layout for the same seed.
		Collections.shuffle(blocks, random);
		// Takes the first BRICK_COUNT / 4 shuffled cells, or fewer if the quadrant has fewer
		// candidates; with the defaults that is 34 of 41.
		for (int k = 0; k < rules.BRICK_COUNT / 4 && k < blocks.size(); k++) {
			int i = blocks.get(k) % rules.WORLD_WIDTH_IN_BRICKS;
			int j = blocks.get(k) / rules.WORLD_WIDTH_IN_BRICKS;
			BonusType bonusType;
			// The first BONUS_BOMB_COUNT / 4 picks hold bomb bonuses and the next
			// BONUS_POWER_COUNT / 4 hold power bonuses; with the defaults picks 0 to 4 and 5 to 9,
			// and the rest hold none.
			if (k < rules.BONUS_BOMB_COUNT / 4)
				bonusType = BonusType.BonusBombs;
			else if (k < rules.BONUS_BOMB_COUNT / 4 + rules.BONUS_POWER_COUNT / 4)
				bonusType = BonusType.BonusPower;
			else
				bonusType = BonusType.NoBonus;
			
			// Adds the brick and its three quarter-turn images using (i, j) to (j, width-1-i);
			// with width 15, (2,0) goes to (0,12), then (12,14), then (14,2).
			for (int rot = 0; rot < 4; rot++ ) {
				obstacles.add(new Obstacle(WorldObjectType.BrickWall, 
						rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * i, 
						rules.BRICK_SIZE / 2 + rules.BRICK_SIZE * j, rules.BRICK_SIZE, bonusType));
				int ni = j;
				int nj = rules.WORLD_WIDTH_IN_BRICKS - 1 - i;
				i = ni;
				j = nj;
			}			
		}

		// The starting world is tick 0 with empty bomb, explosion and bonus lists.
		return new World(0, Arrays.asList(players), obstacles, new ArrayList<Bomb>(), new ArrayList<Explosion>(),
				new ArrayList<Bonus>());
	}

	/**
	 * Each getter returns a new array, so reordering or replacing entries doesn't touch the world,
	 * but changes made to the objects themselves do.
	 */
	public Player[] getPlayers() {
		return players.toArray(new Player[players.size()]);
	}

	public Obstacle[] getObstacles() {
		return obstacles.toArray(new Obstacle[obstacles.size()]);
	}

	public Bomb[] getBombs() {
		return bombs.toArray(new Bomb[bombs.size()]);
	}

	public Explosion[] getExplosions() {
		return explosions.toArray(new Explosion[explosions.size()]);
	}

	public Bonus[] getBonuses() {
		return bonuses.toArray(new Bonus[bonuses.size()]);
	}

	/**
	 * Shallow copy: the new world gets its own lists that hold the same objects, so changing a
	 * player through either world affects both.
	 */
	public World clone() {
		return new World(tick, players, obstacles, bombs, explosions, bonuses);
	}
}
