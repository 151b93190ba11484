/*
 * Writes a four-tick gzipped log and opens it in ReplayRepeaterWindow. A Strategy then connects
 * through StrategyRunner on loopback port 7828, as a bot would to a game. The log holds the rules
 * and then each world followed by a newline. The test expects the bot to get the rules and to be
 * asked on ticks 0, 1 and 3, skipping tick 2, when its player has a stun of 1.
 */
package dradedor.engine.bomberman.replay.repeater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.Strategy;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.utils.StrategyRunner;
import dradedor.engine.bomberman.utils.StringUtils;

/** Needs a display: CI runs it under xvfb-run. */
class ReplayRepeaterWindowTest {
	@Test
	void replaysLogToBotAsChosenPlayer(@TempDir File dir) throws Exception {
		Rules rules = new Rules();
		rules.GAME_DURATION = 4;
		File log = new File(dir, "game.log.gz");
		// Closing the writer at the end of the try block writes the gzip trailer, so the file is
		// complete before the window reads it.
		try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(log)))) {
			StringUtils.writeToken(out, rules);
			for (int tick = 0; tick < 4; tick++) {
				// the first player is stunned at tick 2
				Player p = new Player(0, "one", 15, 15, 20, 3, 0, false, tick == 2 ? 1 : 0, 0, 1, 1, 1);
				StringUtils.writeToken(out, new World(tick, Arrays.asList(p), new ArrayList<>(),
						new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
				out.append('\n');
			}
		}

		List<Integer> asked = new ArrayList<>();
		Strategy bot = new Strategy() {
			public Action getAction(Player me, World world) {
				asked.add(world.tick);
				return new Action();
			}
		};
		ReplayRepeaterWindow window = new ReplayRepeaterWindow();
		window.setChosenFile(log);
		// invokeAndWait returns once openReplay has run on the Swing thread, but the window may
		// not be listening yet, hence the retry loop.
		SwingUtilities.invokeAndWait(() -> window.openReplay());

		Socket socket = null;
		// A refused connection is retried every 50 ms; at i = 101 the ConnectException is
		// rethrown, after about five seconds of waiting.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), 7828);
			} catch (java.net.ConnectException e) {
				if (i > 100)
					throw e;
				Thread.sleep(50);
			}
		}
		try (Socket s = socket) {
			// %-64s pads the name with spaces to the 64 characters that a token takes.
			StrategyRunner.run(s, String.format("%-64s", "bot"), bot);
		}
		assertEquals(4, bot.getRules().GAME_DURATION);
		assertEquals(Arrays.asList(0, 1, 3), asked);
	}
}
