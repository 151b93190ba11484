package dradedor.engine.data;

/**
 * The kind of game a GameEngine is asked to run; the engine reads the number of players from it.
 */
public class GameMode {
    private final int playerCount;

    public GameMode(int playerCount) {
        this.playerCount = playerCount;
    }

    public int getPlayerCount() {
        return playerCount;
    }
}
