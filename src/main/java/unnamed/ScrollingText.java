/*
 * ScrollingText reveals a string one character per draw call inside a fixed area. layout must run
 * first: it splits the text into lines at CR, at LF, and at a 240-pixel width. draw then paints
 * the lines from firstLine to visibleLine and scrolls by one line when they no longer fit. After
 * reset, layout is needed again before the next draw.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private String text;
    private int length;
    /**
     * lineStarts and lineEnds hold each line's start offset and exclusive end offset, in the form
     * drawSubstring takes.
     */
    private short[] lineStarts;
    private short[] lineEnds;
    /**
     * Holds the index of the last line rather than a count, because layout stores the final line
     * number here.
     */
    public int lineCount;
    private Font font;
    private int textX;
    private int textY;
    private int lineHeight;
    private int charsShown;
    private int firstLine;
    private int visibleLine;
    private int areaHeight;

    public final void reset() {
        this.lineEnds = null;
        this.lineStarts = null;
        this.text = null;
        this.font = null;
        this.charsShown = this.firstLine = this.visibleLine = 0;
        this.textX = this.textY = this.lineHeight = this.areaHeight = this.charsShown = this.length = 0;
    }

    public final void layout(String text, Font font, int x, int y, int width, int areaHeight) {
        int charsPerLine;
        Game.log("boxboxbox box box ");
        this.text = text;
        this.font = font;
        this.textX = x;
        this.textY = y;
        this.areaHeight = areaHeight;
        this.length = text.length();
        this.lineHeight = font.getHeight() + 2;
        // Capacity estimate. With a 12-pixel glyph: 20 chars per line, so 100 chars gives 5 lines
        // and 5*3/2+10 = 17 slots. Each CR or LF starts a line of its own and adds a slot.
        charsPerLine = 240 / font.charWidth('\u4f60');
        int estimatedLines = this.length / charsPerLine;
        int breaks = 0;
        for (int i = 0; i < this.length; ++i) {
            if (text.charAt(i) == '\r' || text.charAt(i) == '\n') {
                ++breaks;
            }
        }
        this.lineStarts = new short[estimatedLines * 3 / 2 + 10 + breaks];
        this.lineEnds = new short[estimatedLines * 3 / 2 + 10 + breaks];
        this.lineStarts[0] = 0;
        int line = 0;
        for (short i = 0; i < this.length; ++i) {
            char ch = text.charAt(i);
            if (ch == '\r' || ch == '\n') {
                this.lineEnds[line++] = i;
                this.lineStarts[line] = (short) (i + 1);
            } else if (font.substringWidth(text, this.lineStarts[line], i - this.lineStarts[line]) > 240) {
                this.lineEnds[line++] = (short) (i - 1);
                this.lineStarts[line] = (short) (i - 1);
            }
        }
        this.lineEnds[line] = (short) this.length;
        this.lineCount = line;
    }

    public final boolean draw(Graphics g, int yLimit) {
        boolean finished = false;
        // Each call reveals one more character, clamped at the text length; reaching that length
        // makes the result true.
        ++this.charsShown;
        if (this.charsShown >= this.length) {
            finished = true;
            this.charsShown = this.length;
        }
        // Passing the current line's end moves on to the next line. With lineHeight 14 and
        // areaHeight 42, reaching visibleLine 3 from firstLine 0 needs 56 pixels, so firstLine
        // becomes 1.
        if (this.charsShown > this.lineEnds[this.visibleLine]) {
            ++this.visibleLine;
            if (this.lineHeight * (this.visibleLine - this.firstLine + 1) > this.areaHeight) {
                ++this.firstLine;
            }
        }
        g.setColor(16777215);
        g.setFont(this.font);
        int i = this.firstLine;
        while (i <= this.visibleLine) {
            // Each line is cut at charsShown, so the current line shows only its revealed part;
            // anchor 20 is TOP|LEFT, and the colour is white.
            g.drawSubstring(this.text, this.lineStarts[i], (this.lineEnds[i] < this.charsShown ? this.lineEnds[i] : this.charsShown) - this.lineStarts[i], this.textX, this.textY + this.lineHeight * (i - this.firstLine), 20);
            ++i;
        }
        return finished;
    }
}
