/*
 * Draws and measures text using glyphs cut from one strip image. The constructor sorts the code
 * array and reorders the source-x and advance arrays to match. That lets indexOfChar binary-search
 * a code and use the same index in the parallel arrays. stringWidth and drawString both walk the
 * string, skip each backslash together with the character after it, and add each known glyph's
 * advance plus letterSpacing. Drawing clips to one glyph cell at a time and shifts the whole strip
 * so that glyph lands at the pen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class BitmapFont {

	// Selection-sorts the array in place and returns the original index of each sorted entry
	private static short[] sortIndices(short[] a, boolean stable)
	{
		// Example: a {30, 10, 20} becomes {10, 20, 30} and the result is {1, 2, 0}, so result[k]
		// is the old position of sorted entry k.
		int n = a.length;
		short index[] = new short[n];
		while ( n-- != 0 )
		{
			index[n] = (short)n;
		}
		for ( int i = 0; i < ( a.length - 1 ); i++ )
		{
			int minIndex = i;
			for ( int j = i + 1; j < a.length; j++ )
			{
				if ( a[j] < a[minIndex] )
				{
					minIndex = j;
				}
			}
			short tmp = a[minIndex];
			a[minIndex] = a[i];
			a[i] = tmp;
			short tmp2 = index[minIndex];
			index[minIndex] = index[i];
			index[i] = tmp2;
		}
		return index;
	}

	/**
	 * A miss returns ~insertionPoint, which is negative, so callers test ci >= 0. Example: {65,
	 * 66, 70} searched for 68 ends with i = 2 and returns -3.
	 */
	private static int indexOfChar(short[] chars, short ch)
	{
		int i = 0;
		int j = chars.length - 1;
		while ( i <= j )
		{
			int m = ( i + j ) >>> 1;
			short n = chars[m];
			if ( n < ch )
			{
				i = m + 1;
			}
			else if ( n > ch )
			{
				j = m - 1;
			}
			else
			{
				return m;
			}
		}
		return ~i;
	}
	
	/**
	 * Height of the strip image; each glyph cell is clipped to this height.
	 */
	public int lineHeight;

	private Image fontImage;

	private int letterSpacing;

	/**
	 * charCodes, charSourceX and charAdvances are parallel; charCodes is in ascending order once
	 * the constructor finishes.
	 */
	private short[] charCodes;

	private short[] charSourceX;

	private byte[] charAdvances;

	/**
	 * Widest digit advance and widest advance of any other glyph, found by the constructor.
	 */
	private int maxLetterAdvance = 0;
	private int maxDigitAdvance = 0;

	public BitmapFont( Image font, short[] fontCharCodes, short[] fontCharSourceX, byte[] fontCharAdvances, int letterSpacing, boolean sort)
	{
		fontImage = font;
		lineHeight = font.getHeight();
		this.letterSpacing = letterSpacing;
		charCodes = fontCharCodes;
		charSourceX = fontCharSourceX;
		charAdvances = fontCharAdvances;
		maxLetterAdvance = 0;
		maxDigitAdvance = 0;
		// Characters are always sorted so that lookups can use a binary search
		short index[] = sortIndices( charCodes, true );
		// The caller's arrays are reordered in place: the copies keep the old order, and index[i]
		// picks the old slot for sorted slot i. Example: codes {66, 65} sort to {65, 66} with
		// index {1, 0}, so charSourceX[0] takes old entry 1. charSourceX and charAdvances must be
		// at least as long as charCodes.
		int i = index.length;
		short tmpSourceX[] = new short[i];
		byte tmpAdvance[] = new byte[i];
		System.arraycopy( charSourceX, 0, tmpSourceX, 0, i );
		System.arraycopy( charAdvances, 0, tmpAdvance, 0, i );
		while ( i-- != 0 )
		{
			charSourceX[i] = tmpSourceX[index[i]];
			charAdvances[i] = tmpAdvance[index[i]];
		}
		i = charCodes.length;
		while ( i-- != 0 )
		{
			int a = charAdvances[i];
			int c = charCodes[i];
			if ( ( c >= '0' ) && ( c <= '9' ) )
			{
				if ( a > maxDigitAdvance )
				{
					maxDigitAdvance = a;
				}
			}
			else if ( a > maxLetterAdvance )
			{
				maxLetterAdvance = a;
			}
		}
	}

	public final int stringWidth( String s )
	{
		int x = 0;
		int i = s.length();
		int j = 0;
		// An empty string returns -letterSpacing, because the final subtraction still runs.
		// Characters not in the font add nothing.
		while ( i-- > 0 )
		{
			short c = (short)s.charAt( j++ );
			if ( c == '\\' )
			{
				j++;
				i--;
				continue;
			}
			int ci = indexOfChar( charCodes, c );
			if ( ci >= 0 )
			{
				byte a = charAdvances[ci];
				x += a + letterSpacing;
			}
		}
		// This removes the spacing added after the last glyph. Example: advances 5 and 6 with
		// spacing 1 give 5+1+6+1-1 = 12.
		x -= letterSpacing;
		return x;
	}
	
	public final int drawString( Graphics g, int dx, int dy, String s )
	{
		int i, j, x, y;
		i = s.length();
		j = 0;
		x = dx;
		y = dy;
		// The caller's clip is saved so each glyph cell can be intersected with it, and so it can
		// be put back afterwards.
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		int rx = g.getClipX();
		int ry = g.getClipY();
		while ( i-- > 0 )
		{
			short c = (short)s.charAt( j++ );
			if ( c == '\\' )
			{
				j++;
				i--;
				continue;
			}
			int ci = indexOfChar( charCodes, c );
			if ( ci >= 0 )
			{
				byte a = charAdvances[ci];
				// Spaces only move the pen.
				if ( c != ' ' )
				{
					g.setClip( x, y, a, lineHeight );
					// The cell is cut to the caller's clip, which is restored below.
					g.clipRect( rx, ry, width, height );
					// Shifting the strip left by the glyph's source x puts that glyph at x, and
					// the cell clip hides the rest of the strip.
					g.drawImage( fontImage, x - charSourceX[ci], y, Graphics.TOP | Graphics.LEFT );
				}
				x += a + letterSpacing;
			}
		}
		g.setClip( rx, ry, width, height );
		// Unlike stringWidth, the returned pen position includes the spacing after the last glyph.
		return x;
	}

}
