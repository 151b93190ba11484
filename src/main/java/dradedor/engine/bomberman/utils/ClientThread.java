package dradedor.engine.bomberman.utils;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;

/**
 * Engine's worker for one client. requestUserAction hands the thread a tick and returns at once,
 * so every client computes at the same time; getUserAction then waits for that answer.
 */
public class ClientThread extends Thread {
  private final Client client;
  private final Rules rules;

  private Player me;
  private World world;
  private Action action;
  private boolean requested;
  private boolean answered;
  private boolean running = true;
  private volatile boolean crashed;

  public ClientThread(Client client, Rules rules) {
    this.client = client;
    this.rules = rules;
  }

  /**
   * Sends the rules to the client; Engine calls it before the first request.
   */
  public void init() {
    client.init(rules);
  }

  public synchronized void requestUserAction(Player me, World world) {
    this.me = me;
    this.world = world;
    requested = true;
    answered = false;
    notifyAll();
  }

  @Override
  public void run() {
    for (;;) {
      Player me;
      World world;
      synchronized (this) {
        while (running && !requested) {
          try {
            wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        if (!running) {
          return;
        }
        requested = false;
        me = this.me;
        world = this.world;
      }
      Action res = client.getAction(me, world);
      synchronized (this) {
        action = res;
        answered = true;
        notifyAll();
      }
    }
  }

  /**
   * Waits for the answer to the last request. A client that answers null, or a thread that ends
   * first, is marked crashed and gets an empty action; any other answer has its speed clamped.
   */
  public synchronized Action getUserAction() {
    while (!answered && running) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    Action res = answered ? action : null;
    answered = false;
    action = null;
    if (res == null) {
      crashed = true;
      return new Action();
    }
    res.normalize(rules);
    return res;
  }

  public long getTimeConsumed() {
    return client.getTotalTime();
  }

  public void setCrashed(boolean crashed) {
    this.crashed = crashed;
  }

  public boolean hasCrashed() {
    return crashed;
  }

  /**
   * Disconnects the client and ends the thread.
   */
  public void disconnect() {
    client.disconnect();
    synchronized (this) {
      running = false;
      notifyAll();
    }
  }
}
