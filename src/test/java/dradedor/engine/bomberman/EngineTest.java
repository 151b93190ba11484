package dradedor.engine.bomberman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.model.WorldObject;
import dradedor.engine.bomberman.utils.Client;
import dradedor.engine.bomberman.utils.StringUtils;
import dradedor.engine.data.GameMode;

/**
 * Plays games on a 5x5 map (players start at (15, 15), (135, 15), (135, 135) and (15, 135)) with
 * in-process clients that follow a script, one character a tick: R, L, D, U move at full speed,
 * S asks for ten times that upwards, '.' waits, '*' drops a bomb in place, a lower-case move also
 * drops one, and '!' answers null. The last character repeats.
 */
class EngineTest {
	static class Scripted extends Client {
		final String script;
		final List<Integer> asked = new ArrayList<>();

		Scripted(String script) {
			this.script = script;
		}

		public void init(Rules rules) {
		}

		public void disconnect() {
		}

		public Action getAction(Player me, World world) {
			asked.add(world.tick);
			char c = script.charAt(Math.min(world.tick, script.length() - 1));
			if (c == '!')
				return null;
			Action a = new Action();
			a.drop = Character.isLowerCase(c) || c == '*';
			switch (Character.toUpperCase(c)) {
				case 'R': a.speedX = 10; break;
				case 'L': a.speedX = -10; break;
				case 'D': a.speedY = 10; break;
				case 'U': a.speedY = -10; break;
				case 'S': a.speedY = -100; break;
			}
			return a;
		}
	}

	Engine engine;

	static Rules rules(int duration) {
		Rules r = new Rules();
		r.WORLD_WIDTH_IN_BRICKS = r.WORLD_HEIGHT_IN_BRICKS = 5;
		r.WIDTH = r.HEIGHT = 150;
		r.BRICK_COUNT = 0;
		r.GAME_DURATION = duration;
		return r;
	}

	/** Runs the game as the contest server does and returns the worlds of its log. */
	List<World> play(Rules rules, Scripted... clients) throws Exception {
		engine = new Engine(rules);
		engine.setGameMode(new GameMode(clients.length));
		engine.loadConnections(clients);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		engine.setGameLogStream(log);
		engine.setPlayerNames(Arrays.asList("a", "b", "c", "d"));
		Thread game = new Thread(engine);
		game.start();
		game.join(20000);
		assertFalse(game.isAlive());

		Reader in = new StringReader(log.toString());
		assertEquals(rules.GAME_DURATION, StringUtils.readRules(in).GAME_DURATION);
		List<World> worlds = new ArrayList<>();
		for (int tick = 0; tick < rules.GAME_DURATION; tick++) {
			worlds.add(StringUtils.readWorld(in));
			assertEquals(tick, worlds.get(tick).tick);
			assertEquals('\n', in.read());
		}
		assertEquals(-1, in.read());
		return worlds;
	}

	static Player player(World w, int id) {
		return w.getPlayers()[id];
	}

	static List<Integer> range(int from, int to) {
		return IntStream.range(from, to).boxed().collect(Collectors.toList());
	}

	static WorldObject at(WorldObject[] objects, double x, double y) {
		for (WorldObject o : objects)
			if (o.getX() == x && o.getY() == y)
				return o;
		return null;
	}

	@Test
	void playsGameThroughHostWithCrashClampAndWallContact() throws Exception {
		Scripted nullAnswer = new Scripted("...!");
		Scripted right = new Scripted("R");
		Scripted surge = new Scripted("S.");
		Scripted idle = new Scripted(".");
		List<World> log = play(rules(30), nullAnswer, right, surge, idle);

		assertEquals(Arrays.asList(true, false, false, false), engine.getHasCrashed());
		assertEquals(Arrays.asList(0, 0, 0, 0), engine.getScores());
		// the crashed client is never asked again, and the game goes on for the others
		assertEquals(range(0, 4), nullAnswer.asked);
		assertEquals(range(0, 30), idle.asked);
		assertTrue(player(log.get(4), 0).getHasCrashed());
		// touching the border wall (x = 165, size 30) is allowed, overlapping it is not
		assertEquals(140.0, player(log.get(29), 1).getX());
		// a speed of 100 is clamped to PLAYER_MAX_SPEED
		assertEquals(125.0, player(log.get(1), 2).getY());
	}

	@Test
	void bombsBlockExplodeAndStunTheirOwner() throws Exception {
		Rules r = rules(16);
		r.BOMB_DELAY = 6;
		r.PLAYER_AFTER_HIT_STUN_DURATION = 5;
		r.PLAYER_AFTER_HIT_IMMUNE_DURATION = 8;
		Scripted walker = new Scripted("rRRL");
		Scripted sitter = new Scripted("*.");
		List<World> log = play(r, walker, sitter, new Scripted("."), new Scripted("."));

		// dropped at x = 25 after moving, the bomb snaps to the cell at 15
		assertEquals(15.0, log.get(1).getBombs()[0].getX());
		// the owner walks off its new bomb, then the bomb stops it on the way back
		assertEquals(45.0, player(log.get(3), 0).getX());
		assertEquals(39.0, player(log.get(6), 0).getX(), 0.1);

		assertEquals(2, log.get(6).getBombs().length);
		assertEquals(0, log.get(7).getBombs().length);
		assertTrue(at(log.get(7).getExplosions(), 135, 15) != null);
		Player hit = player(log.get(8), 1);
		assertEquals(2, hit.getLivesLeft());
		assertEquals(5, hit.getStunDuration());
		assertEquals(8, hit.getImmuneDuration());
		assertEquals(-r.PLAYER_SELF_HIT_PENALTY, hit.getScore());
		List<Integer> asked = range(0, 8);
		asked.addAll(range(13, 16));
		assertEquals(asked, sitter.asked);
	}

	@Test
	void explosionsBreakBricksAndLeaveBonusesToPickUp() throws Exception {
		// 8 bricks fill the two free cells per quadrant: (2, 0) and (2, 1) and their rotations, one
		// holding bombs and the other power
		Rules r = rules(52);
		r.BRICK_COUNT = 8;
		r.BONUS_BOMB_COUNT = 4;
		r.BONUS_POWER_COUNT = 4;
		r.BOMB_DELAY = 10;
		r.EXPLOSION_DURATION = 2;
		Scripted p0 = new Scripted("RRrLLLDDD......UUURRRRRrLLLLLLDDD......UUURRRRRRDDD.");
		List<World> log = play(r, p0, new Scripted("DDD."), new Scripted("."), new Scripted("."));

		Obstacle first = (Obstacle) at(log.get(0).getObstacles(), 75, 15);
		Obstacle second = (Obstacle) at(log.get(0).getObstacles(), 75, 45);
		assertTrue(first.getContents() != second.getContents());
		assertTrue(at(log.get(13).getObstacles(), 75, 15) != null);
		assertEquals(null, at(log.get(14).getObstacles(), 75, 15));
		assertEquals(first.getContents(), log.get(14).getBonuses()[0].bonusType);
		assertEquals(second.getContents(), log.get(35).getBonuses()[0].bonusType);

		Player last = player(log.get(51), 0);
		assertEquals(0, log.get(51).getBonuses().length);
		assertEquals(r.BOMBS_INITIAL_AMOUNT + 1, last.getBombsCount());
		assertEquals(r.BOMBS_INITIAL_POWER + 1, last.getBombsPower());
		assertEquals(2 * r.WALL_HIT_SCORE + 2 * r.BONUS_PICKUP_SCORE, last.getScore());
		assertEquals(r.PLAYER_LIVES_COUNT, last.getLivesLeft());
	}

	@Test
	void chainedBombsShareCreditForHits() throws Exception {
		Rules r = rules(17);
		r.BOMB_DELAY = 10;
		// player 0 bombs (1, 0), whose blast reaches player 3 in the corner and sets off player
		// 1's bomb at (2, 0); that blast reaches player 2 at (2, 1)
		play(r, new Scripted("RRrLLLDDD."), new Scripted("LLLLLlRRRRRR."),
				new Scripted("UUUUUULLLLLLUUU."), new Scripted("UUUUUUUUUUUU."));

		int hit = r.PLAYER_HIT_SCORE;
		assertEquals(Arrays.asList(hit + hit / 2, hit / 2, 0, 0), engine.getScores());
	}

	@Test
	void wrongNumberOfConnectionsIsRejected() {
		Engine e = new Engine(new Rules());
		e.setGameMode(new GameMode(4));
		assertThrows(IllegalStateException.class, () -> e.loadConnections(new Client[3]));
	}
}
