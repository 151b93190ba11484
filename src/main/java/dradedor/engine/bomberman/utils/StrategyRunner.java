package dradedor.engine.bomberman.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.InputMismatchException;

import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Strategy;
import dradedor.engine.bomberman.model.World;

/**
 * The bot's side of the protocol that RemoteClient speaks: it sends the token, then answers the
 * server with the strategy until D or the end of the stream.
 */
public class StrategyRunner {
  public static void run(Socket socket, String token, Strategy strategy) throws IOException {
    Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    Writer out = new OutputStreamWriter(socket.getOutputStream());
    out.write(token);
    out.flush();
    int c;
    while ((c = in.read()) != -1 && c != 'D') {
      if (c == 'I') {
        strategy.init(StringUtils.readRules(in));
      } else if (c == 'A') {
        Player me = StringUtils.readPlayer(in);
        World world = StringUtils.readWorld(in);
        StringUtils.writeToken(out, strategy.getAction(me, world));
        out.flush();
      } else {
        throw new InputMismatchException("Unexpected command " + (char) c);
      }
    }
  }
}
