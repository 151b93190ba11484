package dradedor.engine.bomberman;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import dradedor.engine.GameEngine;
import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Bomb;
import dradedor.engine.bomberman.model.Bonus;
import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Difficulty;
import dradedor.engine.bomberman.model.Explosion;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.model.WorldObject;
import dradedor.engine.bomberman.model.WorldObjectType;
import dradedor.engine.bomberman.utils.Client;
import dradedor.engine.bomberman.utils.ClientThread;
import dradedor.engine.bomberman.utils.RemoteClient;
import dradedor.engine.bomberman.utils.StringUtils;
import dradedor.engine.bomberman.utils.WorldGeometry;
import dradedor.engine.data.GameMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs one bomberman game. Each tick it logs the world, collects one Action per client and builds
 * the next World. Players are indexed by playerId, bomb owner and explosion creator ids, so these
 * ids must equal their array positions and match clientThreads[i].
 */
public class Engine implements GameEngine<Client> {
    private final static Logger logger = LogManager.getLogger(Engine.class);

    /**
     * Time after which a client will not be able to send more commands
     */
    private static final long TOTAL_TIME_LIMIT = Duration.of(2, ChronoUnit.MINUTES).toMillis();

    /**
     * Game Mode for current game
     */
    private GameMode gameMode;

    /**
     * Rules for the current game
     */
    private Rules rules;

    /**
     * Current state of world
     */
    private World world;

    /**
     * Threads for communicating with clients
     */
    private ClientThread[] clientThreads;

    private final boolean evaluateInParallel = true;

    /**
     * Order in which player actions should be evaluated
     */
    private final int[] playerOrder;

    /**
     * Arrays for temporarily storing the current system state.
     * Makes it easier object passing and compution becomes easier
     */
    private Player[] players;
    private Obstacle[] obstacles;
    private Bomb[] bombs;
    private Explosion[] explosions;
    private Bonus[] bonuses;

    /**
     * For storing world objects of next tick
     */
    private ArrayList<Bomb> newBombs;
    private ArrayList<Explosion> newExplosions;
    private ArrayList<Obstacle> newObstacles;
    private ArrayList<Bonus> newBonuses;

    /**
     * 4 possible movement directions
     **/
    private final int[] dx = new int[]{1, -1, 0, 0};
    private final int[] dy = new int[]{0, 0, 1, -1};

    /**
     * Source of randomness for the current game
     */
    private Random random;

    private String[] playerNames;

    /**
     * Log stream for logging current world
     */
    private Writer gameLogWriter;

    public Engine(Rules rules) {
        this.rules = rules;
        // Sized from the rules, not the game mode; it is reshuffled on every tick.
        playerOrder = new int[rules.PLAYER_COUNT];
    }

    /**
     * Main entry point for Engine. Asks clients for actions and
     * generates Game Log
     */
    @Override
    public void run() {
        // One source drives both world generation and the per-tick player shuffle.
        random = new SecureRandom();

        // Default names are "Player 1" to "Player n". This only happens when setPlayerNames was
        // never called.
        if (playerNames == null) {
            playerNames = new String[getPlayerCount()];
            for (int i = 0; i < getPlayerCount(); i++)
                playerNames[i] = "Player " + (i+1);
        }

        // The world exists before the client threads start, because requestUserAction sends it to
        // them.
        world = World.generate(rules, playerNames, random, Difficulty.MODERATE);

        //Start clientThreads
        for (ClientThread cth : clientThreads)
            cth.start();

        long startT = System.currentTimeMillis();

        try {
            StringUtils.writeToken(gameLogWriter, rules);
        } catch (IOException e1) {
            logger.error("IOException while writing log", e1);
        }

        // Clients get their init only after the rules header is in the log and before the first
        // state is sent.
        initRules();

        // Each state is logged before it is advanced, so the log holds the rules and then
        // GAME_DURATION states. The world from the last tick is kept for getScores but never
        // written.
        for (int tick = 0; tick < rules.GAME_DURATION; tick++) {
            //Write the game state to gameLog
            try {
                StringUtils.writeToken(gameLogWriter, world);
                gameLogWriter.append('\n'); // To make the log file easier to read in a text editor
            } catch (IOException e) {
                logger.error("IOException while writing log", e);
            }

            //Load the current state into working variable
            worldLoad(world);

            //Send state to clients and ask for response
            Action clientActions[] = getClientActions();

            //Calculate new state for next tick
            world = worldTick(clientActions);
        }

        long endT = System.currentTimeMillis();
        logger.info("Testing complete in"+(endT - startT));

        try {
            // Closing the OutputStreamWriter also closes the stream passed to setGameLogStream.
            gameLogWriter.close();
        } catch (IOException e) {
            logger.error("IOException while saving gameLog");
        }

        for (ClientThread cth : clientThreads) {
            cth.disconnect();
        }
    }

    /**
     * Send client all the rules they might need before
     * starting the game for client to get ready
     */
    private void initRules() {
        for (int i = 0; i < clientThreads.length; i++)
            clientThreads[i].init();
    }

    /**
     * Load the current world in the working variables for quick access
     *
     * @param world : The world whose contents should be loaded
     */
    private void worldLoad(World world) {
        players = world.getPlayers();
        obstacles = world.getObstacles();
        bombs = world.getBombs();
        explosions = world.getExplosions();
        bonuses = world.getBonuses();
    }

    /**
     * Sends current world state to clients and gets actions they
     * want to perform
     *
     * @return Actions that the clients want to perform
     */
    private Action[] getClientActions() {
        Action[] actions = new Action[clientThreads.length];

        // All requests go out before any reply is read, so clients compute at the same time.
        // Players that cannot act are skipped in both passes.
        for (int i = 0; i < clientThreads.length; i++) {
            //Start the client to action requests
            if (players[i].canPerformActions())
                clientThreads[i].requestUserAction(players[i], world);
        }

        //Join client threads and read their actions
        for (int i = 0; i < clientThreads.length; i++) {
            if (players[i].canPerformActions()) {
                actions[i] = clientThreads[i].getUserAction();

                //If client takes too long to compute
                if (clientThreads[i].getTimeConsumed() > TOTAL_TIME_LIMIT) {
                    clientThreads[i].disconnect();
                    clientThreads[i].setCrashed(true);
                    actions[i] = new Action();
                }

                //If client crashed while receiving action
                if (clientThreads[i].hasCrashed()) {
                    players[i].setHasCrashed(true);
                }

            } else {
                //If client can't currently alter the game state
                actions[i] = new Action();
            }
        }

        return actions;
    }

    /**
     * This method takes in client actions and current world state
     * and handles all the iterations required to move the world to the
     * next tick
     *
     * @param actions: The client actions
     * @return World after the all the objects make their moves for current
     * tick
     */
    private World worldTick(Action[] actions) {
        // playerOrder is reset to identity before the shuffle, so each tick starts from the same
        // order.
        for (int i = 0; i < playerOrder.length; i++)
            playerOrder[i] = i;

        //Randomly shuffle the players
        for (int i = playerOrder.length - 1; i > 0; i--) {
            // The bound i + 1 lets an element stay in place, which makes every ordering equally
            // likely. The order only decides bonus pickup ties.
            int j = random.nextInt(i + 1);
            int tmp = playerOrder[i];
            playerOrder[i] = playerOrder[j];
            playerOrder[j] = tmp;
        }

        //Store the next tick state of the world in different arrays
        newBombs = new ArrayList<Bomb>();
        newExplosions = new ArrayList<Explosion>();
        newObstacles = new ArrayList<Obstacle>();
        newBonuses = new ArrayList<Bonus>();

        //Handle players' movements
        movePlayers(actions);

        //Handle player/explosion collisions
        handlePlayerDamage();

        //Handle explosion effects
        handleExplosions();

        //Handle bombs
        handleBombs();

        //Place new bombs
        placeBombs(actions);

        //Handle walls
        handleObstacles();

        //Handle bonuses
        handleBonuses();

        //Return the new world so it can be set in
        //the class variable
        return new World(world.tick + 1, Arrays.asList(players), newObstacles, newBombs, newExplosions, newBonuses);
    }

    /**
     * Move all the players and resolve collision with solid objects
     */
    private void movePlayers(Action[] actions) {
        for (int i = 0; i < players.length; i++) {
            Player p = players[i];
            ArrayList<Obstacle> closeObstacles = new ArrayList<>();
            ArrayList<Bomb> closeBombs = new ArrayList<>();

            // Broad-phase radius, fixed from the start-of-tick position: speed plus player size
            // plus twice the larger of bomb and brick size. Example: speed 0.5, player 0.8, brick
            // 1, bomb 0.6 gives 0.5 + 0.8 + 2 = 3.3.
            double distThreshold = rules.PLAYER_MAX_SPEED + rules.PLAYER_SIZE + 2 * Math.max(rules.BOMB_SIZE, rules.BRICK_SIZE);

            //Generate list of obstacles close to the player
            for (Obstacle obj : obstacles) {
                if (Math.hypot(p.getX() - obj.getX(), p.getY() - obj.getY()) <= distThreshold)
                    closeObstacles.add(obj);
            }

            //Generate list of bombs close to the player
            for (Bomb b : bombs) {
                if (Math.hypot(p.getX() - b.getX(), p.getY() - b.getY()) <= distThreshold)
                    closeBombs.add(b);
            }

            // Each substep moves 1/128 of the action speed. A blocked step repeats the same
            // displacement from the same spot, so every later step is blocked too. The player
            // stops within 1/128 of the tick's move. Both axes move together, so hitting something
            // while moving diagonally stops both axes.
            int ITERS_PER_TICK = 128;

            //Subtick movement to reduce precision error for actual player position
            for (int iter = 0; iter < ITERS_PER_TICK; iter++) {
                //Calculate new changed position
                Player nPlayer = players[i].clone();
                nPlayer.move(actions[i].speedX / ITERS_PER_TICK, actions[i].speedY / ITERS_PER_TICK);

                //If a collision is found, don't move the player
                boolean collisionFound = false;

                for (Obstacle obj : closeObstacles) {
                    if (WorldGeometry.checkCollision(nPlayer, obj)) {
                        collisionFound = true;
                    }
                }

                for (Bomb obj : closeBombs) {
                    // A bomb blocks unless this player is on its walkable list or is immune. This
                    // lets a player step off a bomb it is standing on.
                    if (!obj.isWalkableFor(players[i].playerId) && !players[i].isImmune())
                        if (WorldGeometry.checkCollision(nPlayer, obj)) {
                            collisionFound = true;
                        }
                }

                if (!collisionFound)
                    players[i] = nPlayer;
            }
        }
    }

    /**
     * Checks if players have collided with an explosion and
     * make suitable changes if a collision is found
     */
    private void handlePlayerDamage() {
        for (Player p : players) {
            // The TreeSet removes duplicate credits when several explosions from the same chain
            // overlap the player.
            TreeSet<Integer> s = null;
            for (Explosion e : explosions) {
                //Check if player is caught in an explosion and if there
                //are any players that should be rewarded
                if (WorldGeometry.checkCollision(e, p)) {
                    if (s == null)
                        s = new TreeSet<>();
                    s.addAll(e.getCreators());
                }
            }

            //Player should be stunned if hit when not immune
            if (!p.isImmune() && s != null && !s.isEmpty()) {
                //Update scores for attacking players
                for (int j : s) {
                    // Credit is split by integer division, for example a hit score of 100 shared
                    // by 3 creators gives 33 each. Being among the creators of your own hit costs
                    // the penalty divided the same way.
                    if (j != p.playerId)
                        players[j].increaseScore(rules.PLAYER_HIT_SCORE / s.size());
                    else
                        players[j].increaseScore(-(rules.PLAYER_SELF_HIT_PENALTY / s.size()));
                }

                //Deduct lives and set stun/immune durations
                p.setStunDuration(rules.PLAYER_AFTER_HIT_STUN_DURATION);
                p.setImmuneDuration(rules.PLAYER_AFTER_HIT_IMMUNE_DURATION);
                p.setLivesLeft(p.getLivesLeft() - 1);
            } else {
                p.tickDurations();
            }
        }
    }

    /**
     * Checks if explosions have timed out and should be removed from the board
     */
    private void handleExplosions() {
        for (Explosion e : explosions) {
            // Only explosions with a timeout above 1 are carried to the next tick.
            if (e.getTimeout() - 1 > 0)
                newExplosions.add(e.tick());
        }
    }

    /**
     * Handles bombs due to 2 reasons:
     * 1) Reduce timer count
     * 2) Detonate if caught in an explosion
     */
    private void handleBombs() {
        //Packs up which bombs should not be included in the next tick
        boolean[] bombPendingDestruction;
        bombPendingDestruction = new boolean[bombs.length];

        //Check if bomb has timed out and should be removed
        for (int i = 0; i < bombs.length; i++) {
            if (!bombPendingDestruction[i]) {
                Bomb b = bombs[i];
                // The first pass only finds timed-out bombs. These credit just their owner.
                if (b.timeout - 1 == 0) {
                    bombPendingDestruction[i] = true;
                    generateBombExplosion(b, null);
                }
            }
        }

        //Check if bomb has been caught in an explosion
        for (int i = 0; i < bombs.length; i++) {
            if (!bombPendingDestruction[i]) {
                Bomb b = bombs[i];
                //The players that should be rewarded for catching the bomb
                //by virtue of being a part of a larger explosion chain
                TreeSet<Integer> creators = null;

                //Check for collision with any other overlapping explosions
                for (Explosion e : explosions) {
                    if (WorldGeometry.checkCollision(e, b)) {
                        if (creators == null)
                            creators = new TreeSet<>();

                        creators.addAll(e.getCreators());
                    }
                }

                if (creators != null) {
                    bombPendingDestruction[i] = true;
                    // The triggered bomb's owner shares credit with everyone in the chain that
                    // reached it.
                    creators.add(b.getOwner());
                    generateBombExplosion(b, creators);
                }
            }
        }

        //At this point, we are left with bombs that are neither in an explosion
        //or have timed out

        //Update walkable players and store in new variable
        for (int i = 0; i < bombs.length; i++) {
            if (bombPendingDestruction[i]) continue;

            Bomb b = bombs[i];
            // The walkable list is rebuilt from players overlapping the bomb after this tick's
            // movement. A player who leaves the bomb loses passage and cannot re-enter.
            ArrayList<Integer> playerCollisions = new ArrayList<>();

            for (Player pl : players) {
                if (WorldGeometry.checkCollision(b, pl)) {
                    playerCollisions.add(pl.playerId);
                }
            }

            // Timeouts drop by one per tick. A bomb placed with BOMB_DELAY 3 is carried as 3, 2, 1
            // and detonates on the third update after placement.
            Bomb nb = new Bomb(b.getX(), b.getY(), rules.BOMB_SIZE, b.timeout - 1, b.getOwner(), playerCollisions);

            newBombs.add(nb);
        }
    }

    /**
     * Takes in the client actions and places the required bombs in the level
     * Also keeps track of the player's bombs
     *
     * @param actions
     */
    private void placeBombs(Action[] actions) {
        //Check which players want to place a bomb
        for (int i = 0; i < players.length; i++) {
            //Player should be able to place more bombs before attempting to do so
            if (!actions[i].drop || players[i].getBombsLeft() <= 0) continue;

            ArrayList<Integer> playerCollisions = new ArrayList<>();

            Bomb b = new Bomb(
                    rules.snapToGrid(players[i].getX()),
                    rules.snapToGrid(players[i].getY()),
                    rules.BOMB_SIZE,
                    rules.BOMB_DELAY,
                    players[i].playerId,
                    null);

            boolean collisionFound = false;
            // newBombs holds the surviving bombs and those placed earlier in this loop. When two
            // players drop on the same cell, the lower index wins.
            for (Bomb o : newBombs) {
                if (WorldGeometry.checkCollision(b, o)) {
                    collisionFound = true;
                }
            }

            if (!collisionFound) {
                for (Player pl : players) {
                    if (WorldGeometry.checkCollision(b, pl)) {
                        playerCollisions.add(pl.playerId);
                    }
                }
            } else {
                //Can't place a bomb on top of another one
                continue;
            }

            // Everyone standing on the new bomb may walk off it. Starting from a null list, this
            // sets it.
            b.setWalkable(playerCollisions);

            newBombs.add(b);

            //Keep track of the bomb that has been placed
            players[i].increaseBombsLeft(-1);
        }
    }

    /**
     * Creates small explosions based on the bomb power
     * of the bomb's owner
     *
     * @param b        : The bomb that was detonated
     * @param creators : The players that should take credit
     *                 if something gets destroyed
     */
    private void generateBombExplosion(Bomb b, Set<Integer> creators) {
        // A null set means a timeout detonation, which credits only the owner. The set is shared
        // by every piece of this blast.
        if (creators == null) {
            creators = new TreeSet<>();
            creators.add(b.getOwner());
        }

        //Create central explosion that is definitely present
        Explosion e = new Explosion(b.getX(), b.getY(), rules.EXPLOSION_SIZE, rules.EXPLOSION_DURATION, creators);
        newExplosions.add(e);

        // Power is read from the owner at detonation time, not at placement.
        int power = players[b.getOwner()].getBombsPower();

        for (int dir = 0; dir < 4; dir++) {
            for (int j = 1; j <= power; j++) {
                //Create a smaller explosion in each of the 4 directions
                e = new Explosion(
                        b.getX() + dx[dir] * (b.size / 2.0 + rules.EXPLOSION_SIZE / 2.0 + rules.EXPLOSION_SIZE * (j - 1)),
                        b.getY() + dy[dir] * (b.size / 2.0 + rules.EXPLOSION_SIZE / 2.0 + rules.EXPLOSION_SIZE * (j - 1)),
                        rules.EXPLOSION_SIZE,
                        rules.EXPLOSION_DURATION,
                        creators);

                newExplosions.add(e);

                //If an obstacle is in the way, stop the explosion
                if (checkExplosion(e, obstacles)) {
                    break;
                }
            }
        }

        //Return the detonated bomb to its owner
        players[b.getOwner()].increaseBombsLeft(1);
    }

    /**
     * Checks if an explosion would be blocked by an obstacle
     *
     * @param e        : Explosion to be placed
     * @param obstacle : Objects of which the bomb shouldn't be in a collision with
     * @return True if a collision was found
     */
    private boolean checkExplosion(Explosion e, WorldObject[] obstacle) {
        //Check for any collisions
        boolean collisionFound = false;
        // There is no early exit. The result is true if any obstacle overlaps.
        for (int k = 0; k < obstacle.length; k++) {
            if (WorldGeometry.checkCollision(e, obstacle[k])) {
                collisionFound = true;
            }
        }
        return collisionFound;
    }

    /**
     * Destroys crates in the level if Explosion collide with it
     * and awards the relevant players
     */
    private void handleObstacles() {
        for (int i = 0; i < obstacles.length; i++) {
            Obstacle o = obstacles[i];
            TreeSet<Integer> s = null;

            // Only brick walls can be hit. Other types keep s null and always survive.
            if (o.type == WorldObjectType.BrickWall) {
                //Check for any collisions with explosions and keep track
                //of which players should be rewarded
                for (Explosion e : explosions) {
                    if (WorldGeometry.checkCollision(e, o)) {

                        if (s == null) s = new TreeSet<>();
                        s.addAll(e.getCreators());
                    }
                }
            }

            if (s != null && !s.isEmpty()) {
                //Reward the players
                for (int j : s) {
                    // Integer split as with player hits. A hit with an empty creator set still
                    // removes the wall but awards nothing.
                    players[j].increaseScore(rules.WALL_HIT_SCORE / s.size());
                }
            }

            if (s == null) {
                //If there were no collisions, this object is valid
                newObstacles.add(obstacles[i]);
            } else {
                //If crate collided with an explosion, create a bonus in it's place
                if (o.getContents() != BonusType.NoBonus) {
                    // The bonus gets BONUS_IMMUNE_DURATION, so explosions still lingering on the
                    // spot do not destroy it right away.
                    newBonuses.add(new Bonus(
                            rules.snapToGrid(o.getX()),
                            rules.snapToGrid(o.getY()),
                            rules.BONUS_SIZE,
                            o.getContents(),
                            rules.BONUS_IMMUNE_DURATION
                    ));
                }
            }
        }
    }

    /**
     * Resolves bonuses and triggers the required actions when bonuses
     * are picked up and explosions hit bonuses
     */
    private void handleBonuses() {
        // Only start-of-tick bonuses are checked here. Bonuses just created by handleObstacles are
        // left for the next tick.
        for (Bonus b : bonuses) {
            boolean isDestroyed = false;

            //If the bonus is in an explosion
            if (!b.isImmune()) {
                for (Explosion e : explosions) {
                    if (WorldGeometry.checkCollision(e, b)) {
                        isDestroyed = true;
                    }
                }
            }


            if (!isDestroyed) {
                //If bonus isn't destroyed, check if picked up
                Player pickedBy = null;
                // The shuffled order decides which player gets a bonus that several players touch.
                for (int j = 0; j < players.length; j++) {
                    Player p = players[playerOrder[j]];
                    if (WorldGeometry.checkCollision(p, b)) {
                        pickedBy = p;
                        break;
                    }
                }

                if (pickedBy == null) {
                    //If the bonus wasn't picked up, put the bonus in the list
                    Bonus nb = new Bonus(b.getX(), b.getY(), b.size, b.bonusType, b.getImmuneDuration());
                    // A bonus left in place is rebuilt with its immunity counted down by one.
                    nb.tickDurations();

                    newBonuses.add(nb);
                } else {
                    //Resolve bonus effect
                    switch (b.bonusType) {
                        case BonusBombs:
                            //Bonus players bomb count
                            players[pickedBy.playerId].increaseBombsCount(1);
                            players[pickedBy.playerId].increaseBombsLeft(1);
                            break;
                        case BonusPower:
                            //Boosts bomb power
                            players[pickedBy.playerId].increaseBombsPower(1);
                            break;
                        default:
                            break;
                    }

                    //Players should get extra points for picking up a bonus
                    players[pickedBy.playerId].increaseScore(rules.BONUS_PICKUP_SCORE);
                }
            }
        }
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public int getPlayerCount() {
        if (gameMode == null) {
            logger.error("No GameMode is set");
            // The -1 makes the length checks in loadConnections fail for any input.
            return -1;
        }
        return gameMode.getPlayerCount();
    }

    @Override
    public void loadConnections(Client[] clients) {
        int k = getPlayerCount();

        if (clients.length != k) {
            logger.error(String.format("Wrong number of sockets passed to loadConnections. Expected %d. Found: clients.length=%d\n",
                    k, clients.length));

            throw new IllegalStateException("Wrong number of sockets passed to loadConnections");
        }

        clientThreads = new ClientThread[k];
        for (int i = 0; i < k; i++) {
            // Client i becomes player i.
            clientThreads[i] = new ClientThread(clients[i], rules);
        }
    }

    /**
     * Sets up the Engine to accept client connections for a remote game.
     * Connection wrappers are created for clients using InputStreamReader and OutputStreamWriter.
     * ClientThreads are created on top of these wrappers.
     *
     * @param sockets       = List of Sockets for interface
     * @param inputStreams  = List of InputStreamReader's that are needed by clients to wait for client wrapped input
     * @param outputStreams = List of OutputStreamWriter's that are needed by clients for sending wrapped output
     */
    @Override
    public void loadConnections(Socket[] sockets, InputStreamReader[] inputStreams, OutputStreamWriter[] outputStreams) {
        int k = getPlayerCount();

        if (sockets.length != k || inputStreams.length != k || outputStreams.length != k) {
            logger.error(String.format("Wrong number of sockets passed to loadConnections. Expected %d. Found: clients.length=%d, inputStreams.length=%d, outputStreams.length=%d\n",
                    k, sockets.length, inputStreams.length, outputStreams.length));

            throw new IllegalStateException("Wrong number of sockets passed to loadConnections");
        }

        clientThreads = new ClientThread[k];
        for (int i = 0; i < k; i++) {
            clientThreads[i] = new ClientThread(new RemoteClient(sockets[i], inputStreams[i], outputStreams[i]), rules);
        }
    }

    /**
     * Sets the stream to which the game log (rules and world state of each tick) is written.
     *
     * @param outputStream The Output Stream which will be the destination for our gameLog.
     * @throws IOException
     */
    @Override
    public void setGameLogStream(OutputStream outputStream) throws IOException {
        gameLogWriter = new OutputStreamWriter(outputStream);
    }

    @Override
    public void setPlayerNames(List<String> names) {
        final int k = getPlayerCount();
        playerNames = new String[k];

        // Extra names are ignored. Missing ones leave null entries, and the default names are not
        // used for them.
        for (int i = 0; i < k && i < names.size(); i++) {
            playerNames[i] = names.get(i);
        }
    }

    @Override
    public List<Integer> getScores() {
        // Reads the world that run sets. Index i is player i.
        Player[] pl = world.getPlayers();
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < pl.length; i++) {
            res.add(pl[i].getScore());
        }
        return res;
    }

    @Override
    public List<Boolean> getHasCrashed() {
        Player[] pl = world.getPlayers();
        List<Boolean> res = new ArrayList<>();
        for (int i = 0; i < pl.length; i++) {
            res.add(pl[i].getHasCrashed());
        }
        return res;
    }
}
