/*
 * Implements the client over a character stream, where each message starts with one command letter
 * followed by tokens written by StringUtils: 'I' sends the rules, 'A' sends the player and world
 * and waits for an action, and 'D' announces the disconnect. A null socket makes every call send
 * nothing, and getAction then returns null. Disconnecting clears the socket, so later calls also
 * send nothing.
 */
package dradedor.engine.bomberman.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.InputMismatchException;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;

public class RemoteClient extends Client {
  private Socket socket;
  private InputStreamReader in;
  private OutputStreamWriter out;

  /**
   * The streams use the platform default charset; a null socket leaves both streams null, which is
   * safe only because every method checks the socket first.
   */
  public RemoteClient(Socket socket) throws IOException {
    this.socket = socket;
    if (this.socket != null) {
      this.in = new InputStreamReader(this.socket.getInputStream());
      this.out = new OutputStreamWriter(this.socket.getOutputStream());
    }
  }
  /**
   * The given streams are used only while socket is non-null.
   */
  public RemoteClient(Socket socket, InputStreamReader in, OutputStreamWriter out) {
    this.socket = socket;
    this.in = in;
    this.out = out;
  }

  public void init(Rules rules) {
    if (socket != null) {
      try {
        // send "I" followed by the rules
        out.append('I');
        StringUtils.writeToken(out, rules);
        out.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  public void disconnect() {
    if (socket != null) {
      try {
        // send "D" before closing the socket
        out.append('D');
        out.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Cleared even when sending 'D' or closing fails, so getAction afterwards returns null without
    // writing.
    socket = null;
  }
  public Action getAction(Player me, World world) {
    if (socket != null) {
      try {
        // send "A", the player and the world, then read back the action
        startClock();
        out.write('A');
        StringUtils.writeToken(this.out, me);
        StringUtils.writeToken(out, world);
        // The writer buffers output, so without this flush the request could stay unsent while
        // readAction blocks waiting for the reply.
        out.flush();
        Action moveSet = StringUtils.readAction(in);
        stopClock();
        return moveSet;
      } catch (IOException | InputMismatchException e) {
        // If sending an action fails or is weirdly encoded then
        // disconnect from the client
        e.printStackTrace();
        // After a failed or malformed exchange the client is dropped, and this and every later
        // call returns null.
        disconnect();
      }
    }
    return null;
  }
}
