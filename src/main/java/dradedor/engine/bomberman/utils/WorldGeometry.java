package dradedor.engine.bomberman.utils;

import dradedor.engine.bomberman.model.WorldObject;

public class WorldGeometry {
  /**
   * Each object is the square of side size centred on (x, y). Squares collide when they overlap
   * with positive area; squares that only touch at an edge or a corner do not.
   */
  public static boolean checkCollision(WorldObject a, WorldObject b) {
    double reach = (a.size + b.size) / 2;
    return Math.abs(a.getX() - b.getX()) < reach && Math.abs(a.getY() - b.getY()) < reach;
  }
}
