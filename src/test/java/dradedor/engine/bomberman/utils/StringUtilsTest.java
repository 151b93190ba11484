/*
 * Round-trips each record through StringUtils: write it, read it back, write again and compare the
 * two texts. Any field the reader drops or changes therefore shows up as different text. Then it
 * feeds malformed strings, each of which must raise InputMismatchException.
 */
package dradedor.engine.bomberman.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import dradedor.engine.bomberman.model.Action;
import dradedor.engine.bomberman.model.Bomb;
import dradedor.engine.bomberman.model.Bonus;
import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Explosion;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.model.WorldObjectType;

class StringUtilsTest {
  interface Write {
    void to(StringWriter out) throws IOException;
  }

  /**
   * Collects into a string whatever the given writer call produces.
   */
  static String text(Write w) throws IOException {
    StringWriter out = new StringWriter();
    w.to(out);
    return out.toString();
  }

  static StringReader in(String s) {
    return new StringReader(s);
  }

  @Test
  void everyRecordReadsBackAsWritten() throws IOException {
    Rules rules = new Rules();
    rules.PLAYER_MAX_SPEED = 7.5;
    rules.BRICK_COUNT = 99;
    // The name holds ']' and '\', the characters that the bracketed string format rejects
    // unescaped, so it reads back whole only if the writer escapes them.
    Player player = new Player(1, "[x]\\y", 1.5, 2.5, 20, 2, -60, true, 3, 4, 5, 6, 7);
    World world = new World(12, Arrays.asList(player),
        Arrays.asList(new Obstacle(WorldObjectType.BrickWall, 45, 15, 30, BonusType.BonusPower)),
        Arrays.asList(new Bomb(15, 15, 28, 9, 1, Arrays.asList(0, 1))),
        Arrays.asList(new Explosion(43, 15, 28, 8, new TreeSet<>(Arrays.asList(0, 3)))),
        Arrays.asList(new Bonus(75, 15, 28, BonusType.BonusBombs, 11)));
    Action action = new Action();
    action.speedX = -3.25;
    // 1e10 must survive unchanged; clamping is left to Action.normalize, which ClientThread calls.
    action.speedY = 1e10;
    action.drop = true;

    String r = text(out -> StringUtils.writeToken(out, rules));
    // Comparing the texts rather than the objects means the model classes need no equals.
    assertEquals(r, text(out -> StringUtils.writeToken(out, StringUtils.readRules(in(r)))));
    String w = text(out -> StringUtils.writeToken(out, world));
    assertEquals(w, text(out -> StringUtils.writeToken(out, StringUtils.readWorld(in(w)))));
    // For a lone player only the name is checked, as it is the field that needs escaping.
    String p = text(out -> StringUtils.writeToken(out, player));
    assertEquals("[x]\\y", StringUtils.readPlayer(in(p)).playerName);
    String a = text(out -> StringUtils.writeToken(out, action));
    assertEquals(a, text(out -> StringUtils.writeToken(out, StringUtils.readAction(in(a)))));
  }

  @Test
  void malformedInputIsRejected() {
    // Each input breaks one rule: a bare backslash inside a string, a string with no closing
    // bracket, an unknown bonus type, and an integer list with no closing brace.
    assertThrows(InputMismatchException.class, () -> StringUtils.readString(in("[a\\b]")));
    assertThrows(InputMismatchException.class, () -> StringUtils.readString(in("[abc")));
    assertThrows(InputMismatchException.class, () -> StringUtils.readBonusType(in("[3]")));
    assertThrows(InputMismatchException.class, () -> StringUtils.readIntegers(in("{>[1]>[2]")));
  }
}
