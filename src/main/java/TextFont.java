import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font drawn with a MIDP system font in its own colour.
 *
 * Font file (6 bytes): colour as u24 big-endian RGB, then the
 * javax.microedition.lcdui.Font face (0 system, 32 monospace,
 * 64 proportional), style (0 plain, or bits 1 bold, 2 italic,
 * 4 underlined) and size (8 small, 0 medium, 16 large), one byte each.
 */
public final class TextFont {
	final Font systemFont;
	private final int colour;

	private TextFont(Font font, int colour) {
		this.systemFont = font;
		this.colour = colour;
	}

	public static TextFont load(byte[] data) {
		int colour = (data[0] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[2] & 0xff);
		return new TextFont(Font.getFont(data[3], data[4], data[5]), colour);
	}

	public static TextFont create(int style, int colour) {
		return new TextFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM), colour);
	}

	// anchor as in Graphics.drawString; the Graphics colour and font are kept
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		int oldColour = g.getColor();
		Font oldFont = g.getFont();
		g.setColor(this.colour);
		g.setFont(this.systemFont);
		g.drawString(s, x, y, anchor);
		g.setFont(oldFont);
		g.setColor(oldColour);
	}

	public final int stringWidth(String s) {
		return this.systemFont.stringWidth(s);
	}
}
