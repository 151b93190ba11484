package dradedor.engine.bomberman.utils;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;

public abstract class Client {
  /**
   * Resets the time counters of this client
   */
  public Client() {
    // -1 marks that no clock has been started yet.
    timeConsumed = 0;
    timeStored = -1;
  }
  /**
   * Initializes and sends client intial information
   *
   * @param rules of gameplay this client is about to play in
   */
  public abstract void init(Rules rules);
  /**
   * Closes all connections and streams, freeing resources
   */
  public abstract void disconnect();
  /**
   * Sends world state and context to the client and returns its desired action
   *
   * @param me the context of this client, describing the player it controls
   * @param world current world state
   * @return any action this client wants to perform
   */
  public abstract Action getAction(Player me, World world);

  private long timeConsumed;
  private long timeStored;

  public void startClock() {
    timeStored = System.currentTimeMillis();
  }
  /**
   * Adds the milliseconds since the last startClock to the total. Call it only after startClock,
   * once per start.
   */
  public void stopClock() {
    timeConsumed += System.currentTimeMillis() - timeStored;
  }
  /**
   * Sum in milliseconds of every start/stop interval so far.
   */
  public long getTotalTime() {
    return timeConsumed;
  }
}
