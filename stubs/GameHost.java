import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import dradedor.engine.bomberman.Engine;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.data.GameMode;

/**
 * Stand-in for the contest server that loads GameEngine implementations; it is not part of this
 * project. GameHost PORT LOGFILE accepts one connection per player, takes each 64-character token,
 * trimmed, as that player's name, runs Engine and writes the gzipped game log to LOGFILE.
 */
public class GameHost {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: GameHost PORT LOGFILE");
            System.exit(2);
        }
        Rules rules = new Rules();
        int n = rules.PLAYER_COUNT;
        Socket[] sockets = new Socket[n];
        InputStreamReader[] readers = new InputStreamReader[n];
        OutputStreamWriter[] writers = new OutputStreamWriter[n];
        List<String> names = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Waiting for " + n + " bots on port " + args[0]);
            for (int i = 0; i < n; i++) {
                sockets[i] = server.accept();
                readers[i] = new InputStreamReader(sockets[i].getInputStream());
                writers[i] = new OutputStreamWriter(sockets[i].getOutputStream());
                char[] token = new char[64];
                int read = 0, got;
                while (read < token.length && (got = readers[i].read(token, read, token.length - read)) != -1)
                    read += got;
                if (read != token.length)
                    throw new IllegalStateException("Failed to read token of connection " + (i + 1));
                names.add(new String(token).trim());
                System.out.println("Connected: " + names.get(i));
            }
        }

        Engine engine = new Engine(rules);
        engine.setGameMode(new GameMode(n));
        engine.loadConnections(sockets, readers, writers);
        engine.setGameLogStream(new GZIPOutputStream(new FileOutputStream(args[1])));
        engine.setPlayerNames(names);
        Thread game = new Thread(engine);
        game.start();
        game.join();

        List<Integer> scores = engine.getScores();
        List<Boolean> crashed = engine.getHasCrashed();
        for (int i = 0; i < n; i++)
            System.out.println(names.get(i) + ": score " + scores.get(i) + ", crashed " + crashed.get(i));
    }
}
