/*
 * Converts game model objects to a bracketed text format and back. Each scalar is a token "[...]"
 * whose body is escaped so that no raw bracket appears inside, while a composite object is only
 * its fields' tokens in a fixed order, and an array or collection is "{" followed by ">" and the
 * element for each element, then "}". Each writeToken overload has a read method that consumes the
 * same fields in the same order, so changing one side without the other desynchronizes the stream.
 * Readers raise InputMismatchException on any malformed character, which lets RemoteClient handle
 * every decoding error in one place.
 */
package dradedor.engine.bomberman.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.InputMismatchException;
import java.util.List;
import java.util.TreeSet;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Bomb;
import dradedor.engine.bomberman.model.Bonus;
import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Explosion;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.model.WorldObject;
import dradedor.engine.bomberman.model.WorldObjectType;

public class StringUtils {
  /**
   * Turns a backslash into two backslashes, '[' into "\(" and ']' into "\)", so the output never
   * contains a bracket. For example, a[b] becomes a\(b\). readString depends on this to treat the
   * first ']' it meets as the end of the token.
   */
  public static String escapeString(String x) {
    StringBuilder res = new StringBuilder();
    for (char c : x.toCharArray()) {
      if (c == '\\') {
        res.append("\\\\");
      } else if (c == '[') {
        res.append("\\(");
      } else if (c == ']') {
        res.append("\\)");
      } else {
        res.append(c);
      }
    }
    return res.toString();
  }

  /**
   * Reverses escapeString by reading each backslash together with the next character as one escape
   * code. For example, a\(b\) gives a[b] and two backslashes give one. A lone backslash at the
   * end, or any other code such as \n, throws.
   */
  public static String unescapeString(String x) throws InputMismatchException {
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < x.length(); ++i) {
      char c = x.charAt(i);
      if (c == '\\') {
        if (i == x.length() - 1) {
          throw new InputMismatchException("Last character of string is '\\'");
        }
        if (x.charAt(i + 1) == '\\') {
          res.append('\\');
        } else if (x.charAt(i + 1) == '(') {
          res.append('[');
        } else if (x.charAt(i + 1) == ')') {
          res.append(']');
        } else {
          throw new InputMismatchException("Unrecognized sequence " + c + x.charAt(i+1));
        }
        // Skips the escape code character that was just decoded, so it is not copied a second
        // time.
        ++i;
      } else {
        res.append(c);
      }
    }
    return res.toString();
  }

  /**
   * Writes one token as '[', the escaped text, then ']'. For example, x] is written as [x\)].
   */
  public static void writeToken(Writer out, String x) throws IOException {
    out.write("[");
    out.write(escapeString(x));
    out.write("]");
  }

  /**
   * Numbers and booleans reuse the string form, and readInteger, readDouble and readBoolean parse
   * that same text back.
   */
  public static void writeToken(Writer out, int x) throws IOException {
    writeToken(out, Integer.toString(x));
  }

  public static void writeToken(Writer out, double x) throws IOException {
    writeToken(out, Double.toString(x));
  }

  public static void writeToken(Writer out, boolean x) throws IOException {
    writeToken(out, Boolean.toString(x));
  }

  /**
   * The type travels as its id field, and readWorldObjectType accepts it only in the range 0 to
   * count-1.
   */
  public static void writeToken(Writer out, WorldObjectType x) throws IOException {
    writeToken(out, x.id);
  }

  public static void writeToken(Writer out, BonusType x) throws IOException {
    writeToken(out, x.id);
  }

  /**
   * Writes three tokens in the order readAction expects. For example, speeds 1.5 and 0 with a drop
   * give [1.5][0.0][true].
   */
  public static void writeToken(Writer out, Action x) throws IOException {
    writeToken(out, x.speedX);
    writeToken(out, x.speedY);
    writeToken(out, x.drop);
  }

  /**
   * Writes type, x, y and size, which is the order readWorldObject reads them.
   */
  public static void writeToken(Writer out, WorldObject x) throws IOException {
    writeToken(out, x.type);
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
  }

  /**
   * A bomb has no type token, and its walkable-for list is written as a collection block that
   * readBomb reads back with readIntegers.
   */
  public static void writeToken(Writer out, Bomb x) throws IOException {
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
    writeToken(out, x.timeout);
    writeToken(out, x.getOwner());
    writeToken(out, x.getWalkableFor());
  }

  /**
   * The immune duration comes before the bonus type on the wire, and readBonus reads them in this
   * order before passing them to the Bonus constructor in swapped order.
   */
  public static void writeToken(Writer out, Bonus x) throws IOException {
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
    writeToken(out, x.getImmuneDuration());
    writeToken(out, x.bonusType);
  }

  /**
   * The creators are written as a collection block, which readExplosion turns back into a TreeSet.
   */
  public static void writeToken(Writer out, Explosion x) throws IOException {
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
    writeToken(out, x.getTimeout());
    writeToken(out, x.getCreators());
  }

  /**
   * Writes the same four tokens as a plain WorldObject, then the contained bonus type as a fifth
   * token.
   */
  public static void writeToken(Writer out, Obstacle x) throws IOException {
    writeToken(out, x.type);
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
    writeToken(out, x.getContents());
  }

  /**
   * Writes thirteen fields in the order readPlayer reads them. The name is the only free-text
   * field, and escaping lets it contain brackets.
   */
  public static void writeToken(Writer out, Player x) throws IOException {
    writeToken(out, x.playerId);
    writeToken(out, x.playerName);
    writeToken(out, x.getX());
    writeToken(out, x.getY());
    writeToken(out, x.size);
    writeToken(out, x.getLivesLeft());
    writeToken(out, x.getScore());
    writeToken(out, x.getHasCrashed());
    writeToken(out, x.getStunDuration());
    writeToken(out, x.getImmuneDuration());
    writeToken(out, x.getBombsPower());
    writeToken(out, x.getBombsCount());
    writeToken(out, x.getBombsLeft());
  }

  /**
   * Writes a block in which each element is unboxed and written as an int token. For example, 3
   * and 7 are written as {>[3]>[7]}, and an empty collection as {}.
   */
  public static void writeToken(Writer out, Collection<Integer> x) throws IOException {
    out.write("{");
    for (int obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  /**
   * Each array overload uses the same block layout as the collection form, writing every element
   * with its own overload.
   */
  public static void writeToken(Writer out, WorldObject[] x) throws IOException {
    out.write("{");
    for (WorldObject obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  public static void writeToken(Writer out, Obstacle[] x) throws IOException {
    out.write("{");
    for (Obstacle obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  public static void writeToken(Writer out, Bomb[] x) throws IOException {
    out.write("{");
    for (Bomb obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  public static void writeToken(Writer out, Bonus[] x) throws IOException {
    out.write("{");
    for (Bonus obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  public static void writeToken(Writer out, Explosion[] x) throws IOException {
    out.write("{");
    for (Explosion obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  public static void writeToken(Writer out, Player[] x) throws IOException {
    out.write("{");
    for (Player obj : x) {
      out.write(">");
      writeToken(out, obj);
    }
    out.write("}");
  }

  /**
   * Writes the tick, then five blocks in the order players, obstacles, bombs, explosions, bonuses,
   * which readWorld follows.
   */
  public static void writeToken(Writer out, World x) throws IOException {
    writeToken(out, x.tick);
    writeToken(out, x.getPlayers());
    writeToken(out, x.getObstacles());
    writeToken(out, x.getBombs());
    writeToken(out, x.getExplosions());
    writeToken(out, x.getBonuses());
  }

  /**
   * Writes twenty-seven unlabeled tokens, so a value is identified only by its position, and
   * readRules must keep exactly this order.
   */
  public static void writeToken(Writer out, Rules rules) throws IOException {
    writeToken(out, rules.PLAYER_COUNT);
    writeToken(out, rules.PLAYER_SIZE);
    writeToken(out, rules.PLAYER_LIVES_COUNT);
    writeToken(out, rules.PLAYER_MAX_SPEED);
    writeToken(out, rules.PLAYER_AFTER_HIT_IMMUNE_DURATION);
    writeToken(out, rules.PLAYER_AFTER_HIT_STUN_DURATION);
    writeToken(out, rules.BOMB_SIZE);
    writeToken(out, rules.BOMB_DELAY);
    writeToken(out, rules.BOMBS_INITIAL_POWER);
    writeToken(out, rules.BOMBS_INITIAL_AMOUNT);
    writeToken(out, rules.BONUS_SIZE);
    writeToken(out, rules.BONUS_IMMUNE_DURATION);
    writeToken(out, rules.BONUS_BOMB_COUNT);
    writeToken(out, rules.BONUS_POWER_COUNT);
    writeToken(out, rules.EXPLOSION_SIZE);
    writeToken(out, rules.EXPLOSION_DURATION);
    writeToken(out, rules.BRICK_SIZE);
    writeToken(out, rules.BRICK_COUNT);
    writeToken(out, rules.WORLD_WIDTH_IN_BRICKS);
    writeToken(out, rules.WORLD_HEIGHT_IN_BRICKS);
    writeToken(out, rules.WALL_HIT_SCORE);
    writeToken(out, rules.PLAYER_HIT_SCORE);
    writeToken(out, rules.PLAYER_SELF_HIT_PENALTY);
    writeToken(out, rules.BONUS_PICKUP_SCORE);
    writeToken(out, rules.WIDTH);
    writeToken(out, rules.HEIGHT);
    writeToken(out, rules.GAME_DURATION);
  }

  /**
   * Reads one character at a time with no whitespace skipping. The first character must be '[',
   * every character up to the first ']' forms the body, and the unescaped body is returned.
   */
  public static String readString(Reader in) throws IOException, InputMismatchException {
    int x = in.read();
    if (x != '[') {
      throw new InputMismatchException();
    }
    StringBuilder builder = new StringBuilder();
    while ((x = in.read()) != -1 && x != ']') {
      builder.append((char) x);
    }
    if (x != ']') {
      // The loop stopped at the end of the stream rather than at a closing bracket.
      if (x == -1) {
        throw new InputMismatchException("Expected ] but stream ended unexpectedly");
      }
      throw new InputMismatchException("Expected ] but " + Character.toString((char)x) + " found");
    }
    return unescapeString(builder.toString());
  }

  /**
   * Integer.parseInt rejects text such as 2.5 or a leading space. Its NumberFormatException is
   * rethrown as InputMismatchException with the same message, so callers only need to handle one
   * exception type.
   */
  public static int readInteger(Reader in) throws IOException, InputMismatchException {
    try {
      return Integer.parseInt(readString(in));
    } catch (NumberFormatException e) {
      throw new InputMismatchException(e.getMessage());
    }
  }

  /**
   * Accepts what Double.toString produces, such as 1.0E10 or NaN.
   */
  public static double readDouble(Reader in) throws IOException, InputMismatchException {
    try {
      return Double.parseDouble(readString(in));
    } catch (NumberFormatException e) {
      throw new InputMismatchException(e.getMessage());
    }
  }

  /**
   * Accepts only the exact text that Boolean.toString writes, so True or 1 throws.
   */
  public static boolean readBoolean(Reader in) throws IOException, InputMismatchException {
    String s = readString(in);
    if (s.equals("true")) {
      return true;
    } else if (s.equals("false")) {
      return false;
    }
    throw new InputMismatchException();
  }

  /**
   * Decodes the three tokens written by writeToken(Action), and this is how RemoteClient reads a
   * reply. A failure partway through throws and leaves the stream partly consumed.
   */
  public static Action readAction(Reader in) throws IOException, InputMismatchException {
    Action action = new Action();
    action.speedX = readDouble(in);
    action.speedY = readDouble(in);
    action.drop = readBoolean(in);
    return action;
  }

  public static WorldObjectType readWorldObjectType(Reader in) throws IOException, InputMismatchException {
    int x = readInteger(in);
    // Rejects ids outside the range 0 to count-1 before the lookup, so getById only sees valid
    // ids.
    if (x < 0 || x >= WorldObjectType.count) {
      throw new InputMismatchException();
    }
    return WorldObjectType.getById(x);
  }

  public static BonusType readBonusType(Reader in) throws IOException, InputMismatchException {
    int x = readInteger(in);
    if (x < 0 || x >= BonusType.count) {
      throw new InputMismatchException();
    }
    return BonusType.getById(x);
  }

  /**
   * Reads the fields in the same order writeToken(WorldObject) writes them.
   */
  public static WorldObject readWorldObject(Reader in) throws IOException, InputMismatchException {
    WorldObjectType type = readWorldObjectType(in);
    double x = readDouble(in);
    double y = readDouble(in);
    double sz = readDouble(in);
    return new WorldObject(type, x, y, sz);
  }

  /**
   * Reads the same four fields as a WorldObject, then the contents as a bonus type.
   */
  public static Obstacle readObstacle(Reader in) throws IOException, InputMismatchException {
    WorldObjectType type = readWorldObjectType(in);
    double x = readDouble(in);
    double y = readDouble(in);
    double size = readDouble(in);
    BonusType contents = readBonusType(in);
    return new Obstacle(type, x, y, size, contents);
  }

  /**
   * The last field is a collection block, so it is read with readIntegers rather than as a single
   * token.
   */
  public static Bomb readBomb(Reader in) throws IOException, InputMismatchException {
    double x = readDouble(in);
    double y = readDouble(in);
    double size = readDouble(in);
    int timeout = readInteger(in);
    int owner = readInteger(in);
    List<Integer> walkableFor = readIntegers(in);
    return new Bomb(x, y, size, timeout, owner, walkableFor);
  }

  public static Bonus readBonus(Reader in) throws IOException, InputMismatchException {
    double x = readDouble(in);
    double y = readDouble(in);
    double size = readDouble(in);
    int immuneDuration = readInteger(in);
    BonusType bonusType = readBonusType(in);
    // The wire order is immune duration then bonus type, while the constructor takes bonus type
    // first.
    return new Bonus(x, y, size, bonusType, immuneDuration);
  }

  public static Explosion readExplosion(Reader in) throws IOException, InputMismatchException {
    double x = readDouble(in);
    double y = readDouble(in);
    double size = readDouble(in);
    int timeout = readInteger(in);
    List<Integer> creators = readIntegers(in);
    // Copying into a TreeSet sorts the creators and drops repeats. For example, {>[2]>[1]>[2]}
    // becomes the set 1, 2.
    return new Explosion(x, y, size, timeout, new TreeSet<>(creators));
  }

  /**
   * The reads must stay in the same thirteen-field order that writeToken(Player) uses.
   */
  public static Player readPlayer(Reader in) throws IOException, InputMismatchException {
    int playerId = readInteger(in);
    String playerName = readString(in);
    double x = readDouble(in);
    double y = readDouble(in);
    double size = readDouble(in);
    int livesLeft = readInteger(in);
    int score = readInteger(in);
    boolean hasCrashed = readBoolean(in);
    int stunDuration = readInteger(in);
    int immuneDuration = readInteger(in);
    int bombsPower = readInteger(in);
    int bombsCount = readInteger(in);
    int bombsLeft = readInteger(in);
    return new Player(playerId, playerName, x, y, size, livesLeft, score,
        hasCrashed, stunDuration, immuneDuration, bombsPower, bombsCount, bombsLeft);
  }

  /**
   * Reads '{', then one integer for each '>' marker, then requires the first other character to be
   * '}'. For example, {>[4]} gives [4] and {} gives an empty list. InputMismatchException is
   * unchecked, so it propagates even though only IOException is declared.
   */
  public static List<Integer> readIntegers(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Integer> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readInteger(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }
  /**
   * This and the following list readers use the same block loop, each calling the reader for its
   * own element type.
   */
  public static List<WorldObject> readWorldObjects(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<WorldObject> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readWorldObject(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }

  public static List<Obstacle> readObstacles(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Obstacle> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readObstacle(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }
  public static List<Bomb> readBombs(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Bomb> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readBomb(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }

  public static List<Bonus> readBonuses(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Bonus> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readBonus(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }

  public static List<Explosion> readExplosions(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Explosion> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readExplosion(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }

  /**
   * Reads players in the order they were written, because the result is a List and keeps that
   * order.
   */
  public static List<Player> readPlayers(Reader in) throws IOException{
    int c = in.read();
    if (c != '{') {
      throw new InputMismatchException();
    }
    List<Player> res = new ArrayList<>();
    while ((c = in.read()) == '>') {
      res.add(readPlayer(in));
    }
    if (c != '}') {
      throw new InputMismatchException();
    }
    return res;
  }
  /**
   * Reads the tick and the five blocks in the order writeToken(World) writes them. A failure in
   * any block abandons the whole world.
   */
  public static World readWorld(Reader in) throws IOException, InputMismatchException {
    int tick = readInteger(in);
    List<Player> players = readPlayers(in);
    List<Obstacle> obstacles = readObstacles(in);
    List<Bomb> bombs = readBombs(in);
    List<Explosion> explosions = readExplosions(in);
    List<Bonus> bonuses = readBonuses(in);
    return new World(tick, players, obstacles, bombs, explosions, bonuses);
  }
  /**
   * Reads twenty-seven values by position, so each read must match the order and the integer or
   * decimal form that writeToken(Rules) writes.
   */
  public static Rules readRules(Reader in) throws IOException, InputMismatchException {
    int PLAYER_COUNT = readInteger(in);
    double PLAYER_SIZE = readDouble(in);
    int PLAYER_LIVES_COUNT = readInteger(in);
    double PLAYER_MAX_SPEED = readDouble(in);
    int PLAYER_AFTER_HIT_IMMUNE_DURATION = readInteger(in);
    int PLAYER_AFTER_HIT_STUN_DURATION = readInteger(in);
    double BOMB_SIZE = readDouble(in);
    int BOMB_DELAY = readInteger(in);
    int BOMBS_INITIAL_POWER = readInteger(in);
    int BOMBS_INITIAL_AMOUNT = readInteger(in);
    int BONUS_SIZE = readInteger(in);
    int BONUS_IMMUNE_DURATION = readInteger(in);
    int BONUS_BOMB_COUNT = readInteger(in);
    int BONUS_POWER_COUNT = readInteger(in);
    double EXPLOSION_SIZE = readDouble(in);
    int EXPLOSION_DURATION = readInteger(in);
    double BRICK_SIZE = readDouble(in);
    int BRICK_COUNT = readInteger(in);
    int WORLD_WIDTH_IN_BRICKS = readInteger(in);
    int WORLD_HEIGHT_IN_BRICKS = readInteger(in);
    int WALL_HIT_SCORE = readInteger(in);
    int PLAYER_HIT_SCORE = readInteger(in);
    int PLAYER_SELF_HIT_PENALTY = readInteger(in);
    int BONUS_PICKUP_SCORE = readInteger(in);
    double WIDTH = readDouble(in);
    double HEIGHT = readDouble(in);
    int GAME_DURATION = readInteger(in);
    return new Rules(PLAYER_COUNT, PLAYER_SIZE, PLAYER_LIVES_COUNT,
        PLAYER_MAX_SPEED, PLAYER_AFTER_HIT_IMMUNE_DURATION,
        PLAYER_AFTER_HIT_STUN_DURATION, BOMB_SIZE, BOMB_DELAY, BOMBS_INITIAL_POWER,
        BOMBS_INITIAL_AMOUNT, BONUS_SIZE, BONUS_IMMUNE_DURATION, BONUS_BOMB_COUNT,
        BONUS_POWER_COUNT, EXPLOSION_SIZE, EXPLOSION_DURATION, BRICK_SIZE, BRICK_COUNT,
        WORLD_WIDTH_IN_BRICKS, WORLD_HEIGHT_IN_BRICKS, WALL_HIT_SCORE, PLAYER_HIT_SCORE,
        PLAYER_SELF_HIT_PENALTY, BONUS_PICKUP_SCORE, WIDTH, HEIGHT, GAME_DURATION);
  }
}
