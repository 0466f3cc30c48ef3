package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws nothing and keeps the text that the game draws, a line each. Used only on
 * screens whose paint changes no state.
 */
public class Screen extends Graphics {
	final StringBuffer text = new StringBuffer("\n");
	Font font = Font.getDefaultFont();

	static String of(GameCanvas canvas) {
		final Screen screen = new Screen();
		canvas.paint(screen);
		return screen.text.toString();
	}

	public void drawString(String s, int x, int y, int anchor) {
		text.append(s).append('\n');
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setColor(int rgb) {
	}

	public void setColor(int red, int green, int blue) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void drawRect(int x, int y, int width, int height) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawImage(Image image, int x, int y, int anchor) {
	}

	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
	}

	public void translate(int x, int y) {
	}

	public void setClip(int x, int y, int width, int height) {
	}
}
