/*
 * World.generate reads this: EASY makes the inner grid pillars brick walls, MODERATE makes them
 * concrete.
 */
package dradedor.engine.bomberman.model;

public enum Difficulty {
    EASY,
    MODERATE
}
