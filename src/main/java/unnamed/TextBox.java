package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a text into lines and draws them from a first line on. wrap adds two empty entries after
 * the lines, so a list of n lines has n + 2 entries. drawing is set by the callers while a draw
 * runs.
 */
public final class TextBox
{
    public boolean drawing = false;

    public final void reset()
    {
        drawing = false;
    }

    /**
     * Breaks at spaces and at '\n'; a word wider than width stands alone on its line.
     */
    public final Vector wrap(String text, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        int length = text.length();

        while (start <= length)
        {
            int end = start;
            while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n')
                end++;

            String word = text.substring(start, end);
            if (line.length() > 0 && Text.stringWidth(line.toString() + " " + word, 0) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);

            if (end >= length || text.charAt(end) == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }

        lines.addElement("");
        lines.addElement("");
        return lines;
    }

    /**
     * Draws the lines from first on while they fit in height below y, each centred in width from
     * x; a width of 0 centres them on x.
     */
    public final void draw(Vector lines, int first, int x, int y, int width, int height, Graphics g)
    {
        for (int i = first; i < lines.size() && (i - first + 1) * Text.lineHeight <= height; i++)
        {
            String line = (String) lines.elementAt(i);
            int lineX = x + ((width - Text.stringWidth(line, 0)) >> 1);
            Text.draw(line, lineX, y + (i - first) * Text.lineHeight, 0, g);
        }
    }
}
