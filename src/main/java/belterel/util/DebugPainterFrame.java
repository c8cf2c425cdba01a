/*
 * A Swing window that collects world-coordinate shapes and texts from the drawing calls and shows
 * them on request. Each drawing call adds an Item to drawn under the frame's lock; paint()
 * snapshots drawn and the overlay into shown and asks Swing to repaint; the panel's paintComponent
 * then fits shown into the window and draws it. Drawing for the next frame can therefore go on
 * while the last one stays on screen, and clear() only starts a new collection.
 */
package belterel.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A window that shows what is drawn through {@link DebugPainter}. Coordinates are world
 * coordinates (cm, x to the right and y up); the view is fitted to the shapes drawn, keeping the
 * aspect ratio. The drawing calls collect shapes, and {@link #paint()} shows those collected since
 * the last {@link #clear()}. Closing the window disposes it.
 */
public class DebugPainterFrame extends JFrame implements DebugPainter {

	/**
	 * Pixels kept free on every side; the fitted view uses the panel size minus twice this.
	 */
	private static final int MARGIN = 20;

	// a shape in world coordinates, or a text at x/y when text is set
	private static class Item {
		Shape shape;
		boolean fill;
		Color color;
		String text;
		double x, y;
		boolean centered;
		Font font;
	}

	/**
	 * drawn is replaced, never emptied, by clear, and shown is replaced by paint, so a list once
	 * handed to the panel is not changed afterwards.
	 */
	private ArrayList<Item> drawn = new ArrayList<Item>();
	private String overlay = "";
	private ArrayList<Item> shown = new ArrayList<Item>();
	private String shownOverlay = "";

	public DebugPainterFrame(String title) {
		super(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationByPlatform(true);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The square panel's side is four fifths of the smaller screen dimension, e.g. 864 pixels
		// on a 1920x1080 screen.
		int size = Math.min(screen.width, screen.height) * 4 / 5;
		JPanel panel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintItems((Graphics2D) g, getWidth(), getHeight());
			}
		};
		panel.setBackground(Color.WHITE);
		panel.setPreferredSize(new Dimension(size, size));
		setContentPane(panel);
		pack();
		setVisible(true);
	}

	public synchronized void setOverlay(String s) {
		overlay = s;
	}

	public synchronized void clear() {
		drawn = new ArrayList<Item>();
		overlay = "";
	}

	public void paint() {
		synchronized (this) {
			// Copying keeps later drawing calls out of this frame until the next paint().
			shown = new ArrayList<Item>(drawn);
			shownOverlay = overlay;
		}
		repaint();
	}

	private synchronized void collect(Shape shape, boolean fill, int r, int g, int b, int alpha) {
		Item item = new Item();
		item.shape = shape;
		item.fill = fill;
		item.color = new Color(r, g, b, alpha);
		drawn.add(item);
	}

	public void fillSquare(double x, double y, double size, int r, int g, int b, int alpha) {
		collect(new Rectangle2D.Double(x - size / 2, y - size / 2, size, size), true, r, g, b, alpha);
	}

	public void fillCircle(double x, double y, double radius, int r, int g, int b, int alpha) {
		collect(new Ellipse2D.Double(x - radius, y - radius, 2 * radius, 2 * radius), true, r, g, b, alpha);
	}

	public void fillEllipse(double x, double y, double semiAxisX, double semiAxisY, double rotation, int r, int g, int b, int alpha) {
		Shape ellipse = new Ellipse2D.Double(x - semiAxisX, y - semiAxisY, 2 * semiAxisX, 2 * semiAxisY);
		// The rotation is in radians about the centre and turns +x toward +y, which with y
		// pointing up is counter-clockwise on screen.
		collect(AffineTransform.getRotateInstance(rotation, x, y).createTransformedShape(ellipse), true, r, g, b, alpha);
	}

	public void drawCross(double x, double y, double size, int r, int g, int b, int alpha) {
		Path2D.Double cross = new Path2D.Double();
		cross.moveTo(x - size / 2, y);
		cross.lineTo(x + size / 2, y);
		cross.moveTo(x, y - size / 2);
		cross.lineTo(x, y + size / 2);
		collect(cross, false, r, g, b, alpha);
	}

	public synchronized void drawText(double x, double y, String text, boolean centered, boolean bold, double size, int r, int g, int b, int alpha) {
		Item item = new Item();
		item.text = text;
		item.x = x;
		item.y = y;
		item.centered = centered;
		// The size is in screen points and does not follow the view's scale, because only the
		// anchor point of a text is transformed.
		item.font = new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, 1).deriveFont((float) size);
		item.color = new Color(r, g, b, alpha);
		drawn.add(item);
	}

	public void drawLine(double x1, double y1, double x2, double y2, int r, int g, int b, int alpha) {
		collect(new Line2D.Double(x1, y1, x2, y2), false, r, g, b, alpha);
	}

	public void drawArrow(double x1, double y1, double x2, double y2, double headSize, int r, int g, int b, int alpha) {
		Path2D.Double arrow = new Path2D.Double();
		arrow.moveTo(x1, y1);
		arrow.lineTo(x2, y2);
		// back points from the tip toward the start; the two head strokes leave the tip 30 degrees
		// to either side of it, so (0,0)->(10,0) with headSize 2 gets strokes ending near (8.27,
		// -1) and (8.27, 1).
		double back = Math.atan2(y1 - y2, x1 - x2);
		for (double side = -1; side <= 1; side += 2) {
			arrow.moveTo(x2, y2);
			arrow.lineTo(x2 + headSize * Math.cos(back + side * Math.PI / 6), y2 + headSize * Math.sin(back + side * Math.PI / 6));
		}
		collect(arrow, false, r, g, b, alpha);
	}

	private void paintItems(Graphics2D g, int width, int height) {
		ArrayList<Item> items;
		String text;
		synchronized (this) {
			// Only references are taken under the lock; since paint() replaces shown rather than
			// changing it, drawing outside the lock sees one consistent snapshot.
			items = shown;
			text = shownOverlay;
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle2D bounds = null;
		for (Item item : items) {
			// A text counts only as its anchor point, so its letters can reach past the margins.
			Rectangle2D b = (item.shape != null ? item.shape.getBounds2D() : new Rectangle2D.Double(item.x, item.y, 0, 0));
			if (bounds == null) bounds = b;
			else bounds.add(b);
		}
		if (bounds != null) {
			// fit the bounds into the window, y pointing up
			double w = width - 2 * MARGIN, h = height - 2 * MARGIN;
			// E.g. an 800x800 panel leaves 760x760; bounds 100 wide and 50 high give scale
			// min(7.6, 15.2) = 7.6, and the 380 pixel high drawing is centred vertically between
			// 210 and 590.
			double scale = Math.min(w / Math.max(bounds.getWidth(), 1e-9), h / Math.max(bounds.getHeight(), 1e-9));
			// A single point has no extent to fit, so it is drawn at scale 1; the 1e-9 floor above
			// handles a drawing flat in only one direction, such as one horizontal line.
			if (bounds.getWidth() == 0 && bounds.getHeight() == 0) scale = 1;
			double tx = MARGIN + (w - bounds.getWidth() * scale) / 2 - bounds.getMinX() * scale;
			double ty = height - MARGIN - (h - bounds.getHeight() * scale) / 2 + bounds.getMinY() * scale;
			// Maps (x, y) to (scale*x + tx, ty - scale*y), flipping y so that world y grows upward
			// on screen.
			AffineTransform world = new AffineTransform(scale, 0, 0, -scale, tx, ty);
			for (Item item : items) {
				g.setColor(item.color);
				if (item.text != null) {
					Point2D p = world.transform(new Point2D.Double(item.x, item.y), null);
					g.setFont(item.font);
					float x = (float) p.getX(), y = (float) p.getY();
					if (item.centered) {
						// Moves the anchor from the baseline start to the middle of the text,
						// horizontally by half its width and vertically by half the ascent.
						x -= g.getFontMetrics().stringWidth(item.text) / 2f;
						y += g.getFontMetrics().getAscent() / 2f;
					}
					g.drawString(item.text, x, y);
				} else if (item.fill) {
					g.fill(world.createTransformedShape(item.shape));
				} else {
					g.draw(world.createTransformedShape(item.shape));
				}
			}
		}
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// The overlay is in screen pixels at the top left, 14 pixels per line, and is drawn even
		// when no shapes were collected.
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 5, 15 + 14 * i);
	}
}
