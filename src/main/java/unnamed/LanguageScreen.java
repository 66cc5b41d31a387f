/*
 * Shows a vertically centred list of language names from GameData.languageNames and lets the
 * player move a red highlight with the up and down keys or pick a row by tapping. Fire stores a
 * language code in the static language field and points TextResources.resourcePath at that
 * language's text file. It then moves to state 1, where update counts down three seconds, or a
 * further fire or tap cuts the wait short. After that, advance stops audio, installs a new
 * MenuScreen as the current screen and calls MainCanvas.initStore.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LanguageScreen implements Screen
{
	private int languageCount = 0;
	private int selectedIndex = 0;
	private int lineHeight = 0;
	private int firstLineY = 0;
	private Font font = null;

	public static String language="en";

	private Canvas m_canvas;
	/**
	 * State 0 shows the list, and states 1 and 2 wait on splashSleep before calling advance.
	 */
	private int m_nState = 0;

	/**
	 * Milliseconds left before update calls advance; set to 3000 when a language is chosen.
	 */
	private long splashSleep;

	LanguageScreen(Canvas canvas) 
	{
		GameScreen.splashImage = Sprites.loadImage("/inl.png");
		languageCount = GameData.languageNames.length;
		m_canvas=canvas;
		m_nState = 0;
	}

	public final void onShow()
	{
	}

	public final void update(long elapsedFrameTime) 
	{
		switch (m_nState) 
		{
		case 1:
		case 2:
			// Each frame subtracts its elapsed time and returns before repaint, so at 50 ms per
			// frame, 3000 ms lasts 60 frames.
			if (splashSleep > 0) 
			{
				splashSleep -= elapsedFrameTime;
				return;
			}
			else 
			{
				advance();
			}
			break;
		}		
		m_canvas.repaint();
	}

	private void advance() 
	{
		switch (this.m_nState) 
		{
			case 1:
				Audio.playing = false;
				Audio.stop();
				Game.instance.setInGame(false);
				MainCanvas.menuScreen = new MenuScreen(m_canvas, false, false);
				MainCanvas.currentScreen = MainCanvas.menuScreen;
				m_canvas.repaint();
				// serviceRepaints forces the menu to be painted before initStore runs.
				m_canvas.serviceRepaints();
				MainCanvas.initStore();
				return;
			case 2:
				Audio.playing = false;
				Audio.stop();
				Game.instance.setInGame(false);
				MainCanvas.menuScreen = new MenuScreen(m_canvas, false, false);
				MainCanvas.currentScreen = MainCanvas.menuScreen;
				m_canvas.repaint();
				m_canvas.serviceRepaints();
				MainCanvas.initStore();
				return;
			case 0:
			case 3:
				return;
		}
	}

	public final void paint(Graphics g) 
	{
		switch (m_nState) 
		{
			case 0:				
				g.setColor(0x000000);

				g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
				
				// font and lineHeight are captured while painting and reused by onPointerPressed,
				// so taps are ignored until the list has been painted once.
				font = g.getFont();
				lineHeight = font.getHeight();
				
				// center the language list vertically
				firstLineY = ((ScreenMetrics.screenHeight-(lineHeight*languageCount))>>1);
				int x = 0;
				
				for(int i=0; i < languageCount; i++)
				{
					if(i == selectedIndex)
					{
						g.setColor(0xff0000);
					}
					else
					{
						g.setColor(0xffffff);
					} 
					
					// Centres each name horizontally by its own pixel width.
					x = (ScreenMetrics.screenWidth - font.stringWidth( GameData.languageNames[i]))>>1;
					
					g.drawString( GameData.languageNames[i], x, firstLineY + lineHeight * i, 0);
				}
				
				
				break;
				
			case 1:
				GameScreen.drawBackground(g);
				break;
			case 2:
				GameScreen.drawBackground(g);
				break;
		}
	}

	public final void refresh() 
	{
		m_canvas.repaint();		
	}

	public final void onKeyPressed() 
	{
		switch (m_nState) 
		{
			case 0:
				if( KeyHandler.upDown )
				{
					selectedIndex--;
					// Moving past either end wraps, so up from row 0 selects the last row.
					selectedIndex = (selectedIndex < 0)?(languageCount-1):(selectedIndex);
				}
				
				if( KeyHandler.downDown )
				{
					selectedIndex++;
					selectedIndex = (selectedIndex > (languageCount-1))?(0):(selectedIndex);
				}	
				
				if(KeyHandler.fireDown)
				{
					// Only rows 0 to 5 set a code; any higher row keeps the previous language.
					if(selectedIndex == 0)
					{
						language = "en";
					}
					else if (selectedIndex == 1)
					{
						language = "de";
					}
					else if (selectedIndex == 2)
					{
						language = "es";
					}
					else if (selectedIndex == 3)
					{
						language = "fr";
					}
					else if (selectedIndex == 4)
					{
						language = "it";
					}
					else if (selectedIndex == 5)
					{
						language = "pt";
					}
					
					//Make sure that we get the new texts
					TextResources.resourcePath = "/lang/"+language+"/text.txt";
					
					// Three seconds in milliseconds, matching the units of elapsedFrameTime.
					splashSleep = 3 * 1000;
					m_nState = 1;
				}
				break;
				
			case 1:
			case 2:
			case 3:
				if(KeyHandler.fireDown)
				{
					advance();
				}
				break;
		}
		m_canvas.repaint();
	}
	
	public final void onKey(int keycode) {}
	public final void onPointerDragged(int x, int y){}
	public final void onKeyReleased() {}
	public final void onPointerReleased(int x, int y) {}
	public final void onHide() {}

	
	public final void onPointerPressed(int x, int y)
	{
		switch (m_nState) 
		{
			case 0:			
				if(y > firstLineY && y < firstLineY + lineHeight * languageCount)
				{
					// Maps a tap to a row: with firstLineY 100 and lineHeight 20, y 145 gives 45 /
					// 20 = 2, the third name.
					selectedIndex = (y - firstLineY) / lineHeight;
					
					KeyHandler.fireDown = true;
					onKeyPressed();
					// fireDown is cleared again so the simulated press does not carry into later
					// key handling.
					KeyHandler.fireDown = false;
				}
				break;
				
			case 1:
			case 2:
			case 3:
			{
				KeyHandler.fireDown = true;
				onKeyPressed();
				KeyHandler.fireDown = false;
				break;
			}
		}		
	}
}
