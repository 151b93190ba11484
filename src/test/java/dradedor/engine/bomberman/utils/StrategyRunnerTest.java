/*
 * Runs StrategyRunner on its own thread against a RemoteClient over a loopback socket. The test
 * thread plays the server: it reads the 64-character token, sends rules, then asks for one action.
 * It checks that the Echo answer comes back field for field. After disconnecting, it expects the
 * bot thread to finish.
 */
package dradedor.engine.bomberman.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.Strategy;
import dradedor.engine.bomberman.model.World;

class StrategyRunnerTest {
  /** Answers with its own position, the tick, and a drop once the rules have arrived. */
  static class Echo extends Strategy {
    public Action getAction(Player me, World world) {
      Action a = new Action();
      a.speedX = me.getX();
      a.speedY = world.tick;
      // The drop is true only if the GAME_DURATION of 7 sent by init reached the strategy before
      // the A command.
      a.drop = getRules().GAME_DURATION == 7;
      return a;
    }
  }

  @Test
  void botAnswersRemoteClientUntilDisconnected() throws Exception {
    // Port 0 lets the system pick a free port, which the bot thread reads from getLocalPort.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Thread bot = new Thread(() -> {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
          StrategyRunner.run(s, String.format("%-64s", "bot"), new Echo());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      bot.start();
      Socket socket = server.accept();
      InputStreamReader in = new InputStreamReader(socket.getInputStream());
      char[] token = new char[64];
      // Reading the token here leaves the stream at the first answer when the reader is handed to
      // RemoteClient.
      assertEquals(64, in.read(token));
      RemoteClient client = new RemoteClient(socket, in, new OutputStreamWriter(socket.getOutputStream()));

      Rules rules = new Rules();
      rules.GAME_DURATION = 7;
      client.init(rules);
      Player me = new Player(0, "bot", 42.5, 15, 20, 3, 0, false, 0, 0, 1, 1, 1);
      World world = new World(5, Arrays.asList(me), new ArrayList<>(), new ArrayList<>(),
          new ArrayList<>(), new ArrayList<>());
      Action a = client.getAction(me, world);
      // 42.5 coming back exactly shows the position survives both directions as a double; 5.0 is
      // the tick.
      assertEquals(42.5, a.speedX);
      assertEquals(5.0, a.speedY);
      assertEquals(true, a.drop);

      // StrategyRunner returns on D or at the end of the stream, so after disconnect the thread
      // must end within the five-second join.
      client.disconnect();
      bot.join(5000);
      assertFalse(bot.isAlive());
    }
  }
}
