/*
 * Game parameters: sizes, durations, counts and score values. The no-argument constructor fills in
 * defaults and derives WIDTH and HEIGHT from the brick counts and size. The full constructor
 * stores every value as given, WIDTH and HEIGHT included. snapToGrid maps a coordinate to the
 * centre of the brick cell that contains it.
 */
package dradedor.engine.bomberman.model;

public class Rules {
    public int PLAYER_COUNT;
    public double PLAYER_SIZE;
    public int PLAYER_LIVES_COUNT;
    public double PLAYER_MAX_SPEED;
    public int PLAYER_AFTER_HIT_IMMUNE_DURATION;
    public int PLAYER_AFTER_HIT_STUN_DURATION;

    public double BOMB_SIZE;
    public int BOMB_DELAY;
    public int BOMBS_INITIAL_POWER;
    public int BOMBS_INITIAL_AMOUNT;

    public int BONUS_SIZE;
    public int BONUS_IMMUNE_DURATION;
    public int BONUS_BOMB_COUNT;
    public int BONUS_POWER_COUNT;

    public double EXPLOSION_SIZE;
    public int EXPLOSION_DURATION;

    public double BRICK_SIZE;
    public int BRICK_COUNT;
    public int WORLD_WIDTH_IN_BRICKS;
    public int WORLD_HEIGHT_IN_BRICKS;

    public int WALL_HIT_SCORE;
    public int PLAYER_HIT_SCORE;
    public int PLAYER_SELF_HIT_PENALTY;
    public int BONUS_PICKUP_SCORE;

    // DERIVATIVE PARAMETERS
    public double WIDTH;
    public double HEIGHT;

    public int GAME_DURATION;

    public Rules() {
        PLAYER_COUNT = 4;
        PLAYER_SIZE = 20.0;
        PLAYER_LIVES_COUNT = 3;
        PLAYER_MAX_SPEED = 10;
        PLAYER_AFTER_HIT_IMMUNE_DURATION = 60;
        PLAYER_AFTER_HIT_STUN_DURATION = 30;

        BOMB_SIZE = 28.0;
        BOMB_DELAY = 50;
        BOMBS_INITIAL_POWER = 1;
        BOMBS_INITIAL_AMOUNT = 1;

        BONUS_SIZE = 28;
        BONUS_IMMUNE_DURATION = 11;
        // World.generate divides both bonus counts by 4, so 20 gives 5 bricks of each bonus per
        // quadrant.
        BONUS_BOMB_COUNT = 20;
        BONUS_POWER_COUNT = 20;

        EXPLOSION_SIZE = 28.0;
        EXPLOSION_DURATION = 10;

        BRICK_SIZE = 30.0;
        // World.generate places BRICK_COUNT / 4 bricks per quadrant, so 136 gives up to 34 per
        // quadrant.
        BRICK_COUNT = 34 * 4;
        WORLD_WIDTH_IN_BRICKS = 15;
        WORLD_HEIGHT_IN_BRICKS = 15;

        WALL_HIT_SCORE = 12;
        PLAYER_HIT_SCORE = 240;
        PLAYER_SELF_HIT_PENALTY = 60;
        BONUS_PICKUP_SCORE = 6;

        // With the defaults, 15 bricks of size 30 give a 450 by 450 field.
        WIDTH = WORLD_WIDTH_IN_BRICKS * BRICK_SIZE;
        HEIGHT = WORLD_HEIGHT_IN_BRICKS * BRICK_SIZE;

        GAME_DURATION = 1500;
    }

    /**
     * WIDTH and HEIGHT are stored as passed, not recomputed, so they must match BRICK_SIZE times
     * the brick counts for World.generate to place border walls and start corners consistently.
     */
    public Rules(int PLAYER_COUNT, double PLAYER_SIZE, int PLAYER_LIVES_COUNT, double PLAYER_MAX_SPEED,
            int PLAYER_AFTER_HIT_IMMUNE_DURATION, int PLAYER_AFTER_HIT_STUN_DURATION, double BOMB_SIZE, int BOMB_DELAY,
            int BOMBS_INITIAL_POWER, int BOMBS_INITIAL_AMOUNT, int BONUS_SIZE, int BONUS_IMMUNE_DURATION,
            int BONUS_BOMB_COUNT, int BONUS_POWER_COUNT, double EXPLOSION_SIZE, int EXPLOSION_DURATION,
            double BRICK_SIZE, int BRICK_COUNT, int WORLD_WIDTH_IN_BRICKS, int WORLD_HEIGHT_IN_BRICKS,
            int WALL_HIT_SCORE, int PLAYER_HIT_SCORE, int PLAYER_SELF_HIT_PENALTY, int BONUS_PICKUP_SCORE,
            double WIDTH, double HEIGHT, int GAME_DURATION) {
        this.PLAYER_COUNT = PLAYER_COUNT;
        this.PLAYER_SIZE = PLAYER_SIZE;
        this.PLAYER_LIVES_COUNT = PLAYER_LIVES_COUNT;
        this.PLAYER_MAX_SPEED = PLAYER_MAX_SPEED;
        this.PLAYER_AFTER_HIT_IMMUNE_DURATION = PLAYER_AFTER_HIT_IMMUNE_DURATION;
        this.PLAYER_AFTER_HIT_STUN_DURATION = PLAYER_AFTER_HIT_STUN_DURATION;

        this.BOMB_SIZE = BOMB_SIZE;
        this.BOMB_DELAY = BOMB_DELAY;
        this.BOMBS_INITIAL_POWER = BOMBS_INITIAL_POWER;
        this.BOMBS_INITIAL_AMOUNT = BOMBS_INITIAL_AMOUNT;

        this.BONUS_SIZE = BONUS_SIZE;
        this.BONUS_IMMUNE_DURATION = BONUS_IMMUNE_DURATION;
        this.BONUS_BOMB_COUNT = BONUS_BOMB_COUNT;
        this.BONUS_POWER_COUNT = BONUS_POWER_COUNT;

        this.EXPLOSION_SIZE = EXPLOSION_SIZE;
        this.EXPLOSION_DURATION = EXPLOSION_DURATION;

        this.BRICK_SIZE = BRICK_SIZE;
        this.BRICK_COUNT = BRICK_COUNT;

        this.WORLD_WIDTH_IN_BRICKS = WORLD_WIDTH_IN_BRICKS;
        this.WORLD_HEIGHT_IN_BRICKS = WORLD_HEIGHT_IN_BRICKS;

        this.WALL_HIT_SCORE = WALL_HIT_SCORE;
        this.PLAYER_HIT_SCORE = PLAYER_HIT_SCORE;
        this.PLAYER_SELF_HIT_PENALTY = PLAYER_SELF_HIT_PENALTY;
        this.BONUS_PICKUP_SCORE = BONUS_PICKUP_SCORE;

        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;

        this.GAME_DURATION = GAME_DURATION;
    }

    /**
     * Example with BRICK_SIZE 30: x = 40 gives round(25 / 30) = 1, so 1 * 30 + 15 = 45, the centre
     * of cell [30, 60); x = 29 gives round(14 / 30) = 0, so 15.
     */
    public double snapToGrid(double x) {
        return Math.round((x - BRICK_SIZE / 2) / BRICK_SIZE) * BRICK_SIZE + BRICK_SIZE / 2;
    }
}
