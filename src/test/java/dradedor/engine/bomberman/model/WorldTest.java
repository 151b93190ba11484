/*
 * Checks World.generate on the default rules with a fixed seed. Cells are 30 wide, so the starts
 * at 15 and 435 are the centres of cells 0 and 14. Concrete must lie on the border ring and on
 * every cell whose coordinates are both odd. The brick count must equal BRICK_COUNT, and every
 * brick must map under a quarter turn to a brick with the same contents. Three cells in each
 * corner must stay empty, and EASY must put a brick where MODERATE has concrete.
 */
package dradedor.engine.bomberman.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

class WorldTest {
	static final String[] NAMES = {"a", "b", "c", "d"};

	/** Obstacles by cell; the border walls lie in the cells -1 and 15. */
	static Map<String, Obstacle> cells(World w) {
		Map<String, Obstacle> res = new HashMap<>();
		for (Obstacle o : w.getObstacles())
			res.put((int) Math.floor(o.getX() / 30) + "," + (int) Math.floor(o.getY() / 30), o);
		return res;
	}

	@Test
	void generatesSymmetricMapWithOpenCorners() {
		Rules r = new Rules();
		// The seeded Random makes the layout repeatable; the EASY map below uses the same seed, so
		// only the difficulty differs.
		World w = World.generate(r, NAMES, new Random(7), Difficulty.MODERATE);
		Map<String, Obstacle> cells = cells(w);

		double[][] starts = {{15, 15}, {435, 15}, {435, 435}, {15, 435}};
		for (int k = 0; k < 4; k++) {
			assertEquals(starts[k][0], w.getPlayers()[k].getX());
			assertEquals(starts[k][1], w.getPlayers()[k].getY());
		}
		int bricks = 0;
		for (int i = -1; i <= 15; i++) {
			for (int j = -1; j <= 15; j++) {
				Obstacle o = cells.get(i + "," + j);
				boolean borderRow = i < 0 || i > 14, borderColumn = j < 0 || j > 14;
				// The four corners of the border ring are skipped, so whatever lies there is not
				// checked.
				if (borderRow && borderColumn)
					continue;
				if (borderRow || borderColumn || (i % 2 == 1 && j % 2 == 1)) {
					assertEquals(WorldObjectType.ConcreteWall, o.type, i + "," + j);
				} else if (o != null) {
					bricks++;
					// a quarter turn maps every brick onto a brick with the same contents
					Obstacle turned = cells.get(j + "," + (14 - i));
					assertEquals(WorldObjectType.BrickWall, turned.type);
					assertEquals(o.getContents(), turned.getContents());
				}
			}
		}
		assertEquals(r.BRICK_COUNT, bricks);
		int[][] open = {{0, 0}, {1, 0}, {0, 1}};
		for (int[] c : open) {
			for (int rot = 0; rot < 4; rot++) {
				assertNull(cells.get(c[0] + "," + c[1]));
				// The turn maps cell (a, b) to (b, 14 - a): (1, 0) goes to (0, 13), then (13, 14),
				// then (14, 1), so each open cell is checked in all four corners.
				c = new int[] {c[1], 14 - c[0]};
			}
		}

		World easy = World.generate(r, NAMES, new Random(7), Difficulty.EASY);
		// Under MODERATE, cell (1, 1) is odd-odd and therefore concrete.
		assertEquals(WorldObjectType.BrickWall, cells(easy).get("1,1").type);
	}
}
