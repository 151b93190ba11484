/*
 * Declares the contract for a runnable game engine. It is given a game mode, player connections of
 * type Con or raw socket streams, a log stream and player names. Afterwards it reports each
 * player's score and whether the player crashed.
 */
package dradedor.engine;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.List;

import dradedor.engine.data.GameMode;

public interface GameEngine<Con> extends Runnable {
    void setGameMode(GameMode mode);
    int getPlayerCount();
    void loadConnections(Con[] connections);
    void loadConnections(Socket[] sockets, InputStreamReader[] inputStreams, OutputStreamWriter[] outputStreams);

    void setGameLogStream(OutputStream stream) throws IOException;

    void setPlayerNames(List<String> names);

    List<Boolean> getHasCrashed();
    List<Integer> getScores();
}
