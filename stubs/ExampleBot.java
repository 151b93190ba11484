import java.net.Socket;
import java.util.Random;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Strategy;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.utils.StrategyRunner;

/**
 * Stand-in for a player's bot, and the example of StrategyRunner. ExampleBot HOST PORT NAME
 * connects with NAME padded to 64 characters as its token, then walks in a random direction at
 * full speed, now and then turns, and sometimes drops a bomb.
 */
public class ExampleBot extends Strategy {
    private final Random random = new Random();
    private int direction = random.nextInt(4);

    @Override
    public Action getAction(Player me, World world) {
        if (random.nextInt(10) == 0)
            direction = random.nextInt(4);
        Action action = new Action();
        double speed = getRules().PLAYER_MAX_SPEED;
        action.speedX = direction == 0 ? speed : direction == 1 ? -speed : 0;
        action.speedY = direction == 2 ? speed : direction == 3 ? -speed : 0;
        action.drop = random.nextInt(20) == 0;
        return action;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: ExampleBot HOST PORT NAME");
            System.exit(2);
        }
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            StrategyRunner.run(socket, String.format("%-64.64s", args[2]), new ExampleBot());
        }
    }
}
