import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Word-wraps a text into lines and draws them as a block
public final class TextLayout {
	private TextFont font;
	private String text;
	private int wrapWidth;
	private final Vector lines;
	private int width;

	public TextLayout(Canvas c) {
		this.lines = new Vector();
	}

	// breaks at spaces and '\n'; the last layout is kept while font, text and width stay the same
	public final void layout(TextFont f, String text, int wrapWidth) {
		if (f == this.font && wrapWidth == this.wrapWidth && text.equals(this.text)) {
			return;
		}

		this.font = f;
		this.text = text;
		this.wrapWidth = wrapWidth;
		this.lines.removeAllElements();
		this.width = 0;

		int len = text.length();
		int pos = 0;
		String line = "";
		while (pos <= len) {
			int next = pos;
			while (next < len && text.charAt(next) != ' ' && text.charAt(next) != '\n') {
				++next;
			}

			String word = text.substring(pos, next);
			if (line.length() == 0) {
				line = word;
			} else if (word.length() > 0) {
				String joined = line + " " + word;
				if (f.stringWidth(joined) > wrapWidth) {
					this.addLine(line);
					line = word;
				} else {
					line = joined;
				}
			}

			// a word too long for a line is cut where it fills one
			while (line.length() > 1 && f.stringWidth(line) > wrapWidth) {
				int cut = line.length() - 1;
				while (cut > 1 && f.stringWidth(line.substring(0, cut)) > wrapWidth) {
					--cut;
				}
				this.addLine(line.substring(0, cut));
				line = line.substring(cut);
			}

			if (next == len || text.charAt(next) == '\n') {
				this.addLine(line);
				line = "";
			}
			pos = next + 1;
		}
	}

	private void addLine(String line) {
		this.lines.addElement(line);
		this.width = Math.max(this.width, this.font.stringWidth(line));
	}

	public final int getLineHeight() {
		return this.font == null ? Font.getDefaultFont().getHeight() : this.font.systemFont.getHeight();
	}

	public final int getLineCount() {
		return this.lines.size();
	}

	public final int getWidth() {
		return this.width;
	}

	// x is the block's left edge and y its top; anchor aligns each line within the block
	public final void paint(Graphics g, int x, int y, int anchor) {
		int h = this.getLineHeight();
		int lx = x;
		int align = Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0) {
			lx = x + this.width / 2;
			align = Graphics.HCENTER;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			lx = x + this.width;
			align = Graphics.RIGHT;
		}

		for (int i = 0; i < this.lines.size(); ++i) {
			this.font.drawString(g, (String) this.lines.elementAt(i), lx, y + i * h, Graphics.TOP | align);
		}
	}
}
