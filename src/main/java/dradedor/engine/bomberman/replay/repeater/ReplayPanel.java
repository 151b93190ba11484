/*
 * Draws one World snapshot per repaint in a Swing panel. The arena is a rules.WIDTH by
 * rules.HEIGHT area painted in layers: obstacles, bombs, explosions, bonuses, then players, so
 * each later layer covers the earlier ones. A 200-pixel side panel to the right of the arena shows
 * the tick and per-player stats. updateWorldState swaps the stored snapshot and asks for a
 * repaint. paintComponent hands a Graphics copy to doPaint, which uses drawStringCentered to place
 * labels on object centres; rules stays fixed after construction.
 */
package dradedor.engine.bomberman.replay.repeater;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import dradedor.engine.bomberman.model.Bomb;
import dradedor.engine.bomberman.model.Bonus;
import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Explosion;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;

public class ReplayPanel extends JPanel {
	private static final Color EXPLOSION_COLOR = new Color(81, 210, 255);
	private static final Color BRICK_WALL_CONTENTS_COLOR = new Color(0, 141, 255);
	private static final Color BRICK_WALL_COLOR = new Color(0, 70, 127);
	private static final Color CONCRETE_WALL_COLOR = new Color(67, 177, 144);
	private static final Color ARENA_BACKGROUND_COLOR = new Color(194, 253, 255);
	/**
	 * A colour is picked by owner or player id modulo the array length, so with these four colours
	 * id 4 gets the same colour as id 0.
	 */
	private static final Color[] playerColors = {
			new Color(246,22,0),
			new Color(75, 237, 0),
			new Color(216, 47, 237),
			new Color(237, 165, 47)
	};
	private static final Color BONUS_BACKGROUND_COLOR = new Color(255,255,255);
	private static final Color BONUS_TEXT_COLOR = new Color(0, 0, 255);
	private static final long serialVersionUID = 1L;
	
	private World world;
	private Rules rules;
	public ReplayPanel(World world, Rules rules) {
		this.world = world;
		this.rules = rules;
	}
	
	/**
	 * repaint only schedules a paint, so the new world is drawn on a later paint pass, not during
	 * this call.
	 */
	public void updateWorldState(World world) {
		this.world = world;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The copy takes the clip, translate and font changes made below, so they do not reach the
		// Graphics Swing passes on to borders and children. The copy is disposed once painted.
		Graphics2D copy = (Graphics2D)g.create();
		doPaint(copy);
		copy.dispose();
	}
	
	
	private void doPaint(Graphics2D g) {
		// clipRect intersects with the current clip, so the side panel's clip must start again
		// from this saved clip. Without it, the side panel clip would intersect the arena clip and
		// nothing would show there.
		Shape oldClip = g.getClip();
		int width = (int) rules.WIDTH;
		int height = (int) rules.HEIGHT;
		g.clipRect(0, 0, width, height);
		g.setColor(ARENA_BACKGROUND_COLOR);
		g.fillRect(0, 0, width, height);
		for (Obstacle obstacle: world.getObstacles()) {
			Shape shape = null;
			switch(obstacle.type) {
				case ConcreteWall:
					g.setColor(CONCRETE_WALL_COLOR);
					// Object coordinates are centres, so the square starts half a size up and
					// left. For example, x=50 and size=20 gives a square from 40 to 60.
					shape = new Rectangle2D.Double(obstacle.getX() - obstacle.size/2, obstacle.getY() - obstacle.size/2, obstacle.size, obstacle.size);
					break;
				case BrickWall:
					g.setColor(BRICK_WALL_COLOR);
					shape = new Rectangle2D.Double(obstacle.getX() - obstacle.size/2, obstacle.getY() - obstacle.size/2, obstacle.size, obstacle.size);
					break;
				default:
					break;
			}
			if (shape != null)
				g.fill(shape);
			// The contents letter is drawn for every obstacle type, including ones with no shape
			// in the switch, so a hidden bonus shows as a letter on top of its wall.
			if (obstacle.getContents() != BonusType.NoBonus) {
				String txt;
				if (obstacle.getContents() == BonusType.BonusBombs)
					txt = "B";
				else if (obstacle.getContents() == BonusType.BonusPower)
					txt = "P";
				else 
					txt = "?";
				g.setColor(BRICK_WALL_CONTENTS_COLOR);
				drawStringCentered(g, (float)obstacle.getX(), (float)obstacle.getY(), txt);
			}
		}
		for (Bomb bomb: world.getBombs()) {
			// A 0 to 360 degree chord arc is a full ellipse; in a size-by-size box it is a circle.
			Shape shape = new Arc2D.Double(bomb.getX() - bomb.size/2, bomb.getY() - bomb.size/2, bomb.size, bomb.size, 0, 360, Arc2D.CHORD);
			g.setColor(Color.DARK_GRAY);
			g.fill(shape);
			// The dark bomb body gets an outline in its owner's colour.
			g.setColor(playerColors[bomb.getOwner() % playerColors.length]);
			g.draw(shape);
			g.setColor(Color.WHITE);
			drawStringCentered(g, (float)bomb.getX(), (float)bomb.getY(), Integer.toString(bomb.timeout));
		}
		
		for (Explosion explosion: world.getExplosions()) {
			Shape shape = null;
			g.setColor(EXPLOSION_COLOR);
			shape=new Rectangle2D.Double(explosion.getX() - explosion.size/2, explosion.getY() - explosion.size/2, explosion.size, explosion.size);
			g.fill(shape);
			g.setColor(Color.WHITE);
			drawStringCentered(g, (float)explosion.getX(), (float)explosion.getY(), Integer.toString(explosion.getTimeout()));
		}

		for (Bonus bonus: world.getBonuses()) {
			Shape shape = null;
			g.setColor(BONUS_BACKGROUND_COLOR);
			shape = new Rectangle2D.Double(bonus.getX() - bonus.size/2, bonus.getY() - bonus.size/2, bonus.size, bonus.size);
			g.fill(shape);
			g.setColor(BONUS_TEXT_COLOR);
			g.draw(shape);
			// An immune bonus gets a second outline inset by 2 pixels on every side, hence the +2
			// offset and size - 4.
			if (bonus.isImmune()) {
				shape = new Rectangle2D.Double(bonus.getX() - bonus.size/2 + 2, bonus.getY() - bonus.size/2 + 2, bonus.size - 4, bonus.size - 4);
				g.draw(shape);
			}
			String txt;
			if (bonus.bonusType == BonusType.BonusBombs)
				txt = "B";
			else if (bonus.bonusType == BonusType.BonusPower)
				txt = "P";
			else 
				txt = "?";
			drawStringCentered(g, (float)bonus.getX(), (float)bonus.getY(), txt);
		}
		
		for (Player player: world.getPlayers()) {
			Shape shape = null;
			// Stunned players are white with a coloured outline, immune players add a filled inner
			// circle, and other players are solid.
			if (player.isStunned()) {
				shape = new Arc2D.Double(player.getX() - player.size/2, player.getY() - player.size/2, player.size, player.size, 0, 360, Arc2D.CHORD);
				g.setColor(Color.WHITE);
				g.fill(shape);
				g.setColor(playerColors[player.playerId % playerColors.length]);
				g.draw(shape);
			} else if (player.isImmune()) {
				shape = new Arc2D.Double(player.getX() - player.size/2, player.getY() - player.size/2, player.size, player.size, 0, 360, Arc2D.CHORD);
				g.setColor(Color.WHITE);
				g.fill(shape);
				g.setColor(playerColors[player.playerId % playerColors.length]);
				g.draw(shape);
				shape = new Arc2D.Double(player.getX() - player.size/2 + 2, player.getY() - player.size/2 + 2, player.size - 4, player.size - 4, 0, 360, Arc2D.CHORD);
				// This fill uses the player colour still set before the outline, inset by 2
				// pixels, so only a thin white ring between the two circles remains visible.
				g.fill(shape);
			} else { 
				shape = new Arc2D.Double(player.getX() - player.size/2, player.getY() - player.size/2, player.size, player.size, 0, 360, Arc2D.CHORD);
				g.setColor(playerColors[player.playerId % playerColors.length]);
				g.fill(shape);
			}
		}
		
		// Side panel with the tick counter and per-player stats
		g.setClip(oldClip);
		// The translate below makes the side panel draw in local coordinates, with its x from 0 to
		// 200.
		g.clipRect(width, 0, 200, height);
		g.translate(width, 0);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, 200, height);
		{
			int fontHeight = 18;
			Font font = Font.decode("Dialog Bold 18");
			g.setFont(font);
			g.setColor(Color.BLACK);
			String tickString = String.format("%d", world.tick);
			Rectangle2D tickBounds = font.getStringBounds(tickString, g.getFontRenderContext());
			// Right-aligns the tick: x = 200 - text width - bounds x. The baseline at y=18 keeps
			// the text below the top edge.
			g.drawString(tickString, (int)Math.round(200-tickBounds.getWidth()-tickBounds.getX()), fontHeight);
			// Translations add up on this Graphics copy. Each step moves the next baseline down 18
			// pixels. Each player takes four steps, three text lines and a blank gap, which is 72
			// pixels.
			g.translate(0, fontHeight);
			for (Player player: world.getPlayers()) {
				font = Font.decode("Dialog Bold 16");
				g.setFont(font);
				g.setColor(playerColors[player.playerId % playerColors.length]);
				String playerString = String.format("%s%s:", player.getHasCrashed() ? "[X]" : "", player.playerName);
				font = Font.decode("Monospaced Bold 16");
				g.setFont(font);
				String scoreString = String.format("\u2211:%s", player.getScore());
				String livesString = String.format("\u2665\ufe0ex%s", player.getLivesLeft());
				String bombsString = String.format("\ud83d\udca3\ufe0e%s/%s", player.getBombsLeft(), player.getBombsCount());
				String powerString = String.format("\ud83d\udca5\ufe0e%s", player.getBombsPower());
				// The widths only pad with spaces to at least 2, 7 and 4 characters. Longer values
				// are not cut.
				String statString = String.format("%2s %7s %4s", livesString, bombsString, powerString);
				g.drawString(playerString, 2, fontHeight);
				g.translate(0, fontHeight);
				g.drawString(scoreString, 2, fontHeight);
				g.translate(0, fontHeight);
				g.drawString(statString, 2, fontHeight);
				g.translate(0, fontHeight);
				g.translate(0, fontHeight);
			}
		}
	}
	
	/**
	 * String bounds are measured from the baseline, and their y is negative for text above it. For
	 * example, with bounds y=-14, height 18 and y=100, the baseline is 100+14-9=105, which centres
	 * the text box on y. The x coordinate is centred the same way using half the width.
	 */
	private void drawStringCentered(Graphics2D g, float x, float y, String txt) {
		Rectangle2D stringBounds = g.getFont().getStringBounds(txt, g.getFontRenderContext());
		g.drawString(txt, (int)Math.round(x - stringBounds.getX() - stringBounds.getWidth()/2), (int)Math.round(y - stringBounds.getY() - stringBounds.getHeight()/2));
	}
}
