/*
 * Runs the main menu as a state machine held in state. The states are: 0 loading hint, 1 icon
 * menu, 2 coin-shop list, 3 leaderboard, 4 instructions text and 5 about text. update drives state
 * 0 and repaints every frame. handleInput reads the KeyHandler flags and changes state or shared
 * MainCanvas fields, and paint draws what the current state selects. Pointer presses clear every
 * key flag, set the one matching the tap and call handleInput, so touches and keys go through one
 * path. paintHighScores writes MainCanvas.maxScrollOffset, which handleInput reads to limit
 * scrolling in state 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Screen
{
    private Canvas canvas;
    
    /**
     * Number of menu options; key input keeps selection within 0..maxSelection-1.
     */
    private int maxSelection = 0;
    private int selection = 0;
    
    /**
     * Volume in percent, stepped by the left soft key in handleInput.
     */
    private int musicVolume = 100;
    
    /**
     * When set, state 0 waits for input instead of moving straight on to the menu.
     */
    private boolean waitForKey = false;
    /**
     * Static, so each new MenuScreen overwrites it; it is read when handleInput leaves state 0.
     */
    private static boolean openCoinShop = false;

    private int state;

    /**
     * handleInput sets this flag on MainCanvas.menuScreen when the right soft key is pressed in
     * the menu.
     */
    boolean exitRequested = false;
    
    MenuScreen( Canvas canvas, boolean waitForKey, boolean openCoinShop )
    {	
	this.canvas = canvas;
	
	state = 0;
	
	maxSelection = 5;
	
	this.waitForKey = waitForKey;
	
	// Hint text is wrapped to the screen width less 20 pixels on each side.
	GameScreen.showRandomHint( false, ( ScreenMetrics.screenWidth - ( 20 << 1 ) ) );
	
	MenuScreen.openCoinShop = openCoinShop;
    }

    public final void update( long frameTimeMillis )
    {

	switch ( state )
        {
            case 0:
                
                // While state stays 0, this runs on every update, so with waitForKey the resource
                // load and the sound start repeat each frame.
                GameScreen.loadMenuResources();
                
        	Game.sound.playSound( 0, -1 );
        	
        	// With waitForKey the screen stays in state 0 until handleInput moves it on, so the
        	// hint panel stays visible.
        	if( !waitForKey )
        	{
        	    state = 1;
        	}
                    
                
        	canvas.repaint();
        	
                break;
                
            default:
        	break;
	}
        
        // Garbage collection is requested every frame, in every state, before the repaint.
        System.gc();
	
	canvas.repaint();
    }

    public final void onResume()
    {
    }

    public final void handleInput()
    {
	switch (state)
	{
	    case 0:
		// State 0 only moves here when waitForKey is set; otherwise update has already switched
		// to state 1.
		if( waitForKey )
        	{
        	    // With openCoinShop set, the menu is skipped and the shop list opens, sorted first
        	    // just as the menu's shop option does.
        	    if( openCoinShop )
        	    {
			MainCanvas.sortVirtualGoods();
			state = 2;
        	    }
        	    else
        	    {
            		state = 1;
        	    }
        	}
                break;
                
            case 1:
            {
        	// Up or left moves back and down or right moves forward; each stops at the ends of the
        	// range instead of wrapping.
        	if( KeyHandler.upDown || KeyHandler.leftDown )
        	{
        	    selection--;
        	    
        	    if( selection < 0 )
        	    {
        		selection = 0;
        	    }
        	}
        	
        	if( KeyHandler.downDown || KeyHandler.rightDown )
        	{
        	    selection++;
        	    
        	    if( selection > maxSelection - 1 )
        	    {
        		selection = maxSelection - 1;
        	    }
        	}
        	
        	if( KeyHandler.rightSoftDown )
		{
		    MainCanvas.menuScreen.exitRequested = true;
		    MainCanvas.store.exit();
		}
        	
        	// Left soft key cycles the music volume, switching it off after the loudest step
        	if( KeyHandler.leftSoftDown )
        	{
        	    // musicVolume starts at 100, so the first press while music is on switches it
        	    // off. From 25, presses give 50, 75, then at 100 the music is disabled and the
        	    // level resets to 25.
        	    if( Game.sound.isEnabled() )
        	    {
        		musicVolume += 25;
        		
        		if( musicVolume >= 100 )
        		{
        		    musicVolume = 25;
        		    Game.sound.setEnabled( false );
        		    Audio.enabled = false;
        		}
        		
        		Game.sound.setVolume( 0, musicVolume );
        	    }
        	    else
        	    {
        		Game.sound.setEnabled( true );
        		Game.sound.playSound( 0, -1 );
        		musicVolume = 25;
        		Game.sound.setVolume( 0, musicVolume );
        		Audio.enabled = true;
        	    }
        	}
        	
        	if( KeyHandler.fireDown )
        	{
        	    // Option 0 replaces the current screen. Options 1 to 4 stay on this screen and
        	    // switch to the shop, leaderboard, instructions or about state.
        	    switch( selection )
        	    {
        		case 0:
        		    MainCanvas.currentScreen = new ProfileScreen( canvas );
        		    break;
        
        		case 1:
        		    
        		    MainCanvas.sortVirtualGoods();
        		    state = 2;
        		    break;
        		
        		case 2:
        		    
        		    MainCanvas.showStoreScreen();
        		    
        		    state = 3;
        		    
            		    break;
            		   
        		case 3:
        		    
        		    GameScreen.setHintText( Game.texts.get( "INSTRUCTIONS_TEXT" ) );
			    
			    state = 4;

			    break;
			    
        		case 4:
        		    
        		    GameScreen.setHintText( Game.texts.get( "ABOUT" ) );
			    
			    state = 5;

			    break;
                		    
        	    }
        	}

            }

		break;
	    case 2:
		if( KeyHandler.upDown )
                {
                    // paymentIndex ranges over 0..virtualGoods.length-2, matching the paint loop,
                    // which lists every entry except the last. Example: 5 goods allow indices 0 to
                    // 3.
                    MainCanvas.paymentIndex--;
                    
                    if( MainCanvas.paymentIndex < 0 )
                    {
                        MainCanvas.paymentIndex = 0;
                    }
                }
                
		if( KeyHandler.downDown )
                {
                    MainCanvas.paymentIndex++;
                    
                    if( MainCanvas.paymentIndex > MainCanvas.virtualGoods.length - 1 - 1 )
                    {
                        MainCanvas.paymentIndex =  MainCanvas.virtualGoods.length - 1 - 1;
                    }
                }
                
                if( KeyHandler.fireDown )
                {
                    MainCanvas.paymentAction = 2;
                    MainCanvas.store.showVirtualGoodPaymentDialog( MainCanvas.virtualGoods[ MainCanvas.paymentIndex ] );
                }
		
		if( KeyHandler.leftSoftDown )
		{
		    state = 1;
		}
                break;
	    case 3:
		
    		if ( KeyHandler.leftSoftDown )
    		{
    		    state = 1;
    		}
    		    
    		if ( KeyHandler.upDown )
    		{
    		    // scrollOffset never goes below 0.
    		    if( MainCanvas.scrollOffset > 0 )
    		    {
    			MainCanvas.scrollOffset--;
    		    }
    		}
    		
    		if ( KeyHandler.downDown )
    		{
    		    // maxScrollOffset is recomputed by paintHighScores on
    		    // every paint. When all rows fit it is zero or negative, and down does nothing.
    		    if( MainCanvas.scrollOffset < MainCanvas.maxScrollOffset )
    		    {
    			MainCanvas.scrollOffset++;
    		    }
    		}

                break;
                
            case 4:
    		if ( KeyHandler.leftSoftDown )
    		{
    		    state = 1;
    		}
		
    		if ( KeyHandler.upDown )
    		{
		    GameScreen.scrollHintUp();
    		}
    		
    		if ( KeyHandler.downDown )
    		{
    		    GameScreen.scrollHintDown();
    		}

    		// State 4 repaints right after handling the key; the other states wait for the repaint
    		// in update.
    		canvas.repaint();
    		
                break;
                
            case 5:
		if ( KeyHandler.leftSoftDown )
		{
		    state = 1;
		}

                break;
                
            default:
        	break;
	}
    }

    public final void paint( Graphics g )
    {
	int y, i;
	
	switch ( state )
        {
            case 0:
        	// Without waitForKey, state 0 draws nothing.
        	if( waitForKey )
		{
        	    GameScreen.drawHintPanel( g );
		}
                break;
                
            case 1:
                                
                GameScreen.drawHudFrame( g );
                
                groupPlayInventoryBack( 0, 0, g );
                
                break;
            case 2:
                
		GameScreen.drawHudFrame( g );
                
                // The last virtual good is not listed; handleInput's state 2 clamp keeps
                // paymentIndex within the listed rows.
                int numItems = MainCanvas.virtualGoods.length - 1;
                
                // Each shop row is two board heights tall and is followed by a gap of a third of
                // the chain image height. Example: boardHeight 30 and chainImageHeight 30 give
                // 60-pixel rows on a 70-pixel step.
                int height = GameScreen.boardHeight << 1;

                int margin = GameScreen.chainImageHeight / 3;
                
                y = GameScreen.listTop;
                
                int iron = y - ( GameScreen.ironHeight >> 1 ) + 10;
                
                String coins;
                String description;
                
                i = 0;
                
                while ( i < numItems )
                {
                    coins = "" + Integer.valueOf( MainCanvas.virtualGoods[i].getQuantity() );
                    
                    description = MainCanvas.virtualGoods[i].getPrice() + MainCanvas.virtualGoods[i].getCurrency();

                    groupCoinsItem( y, ( MainCanvas.paymentIndex == i ), coins, description, g );
                    
                    y += height + margin;
                    
                    i++;
                }
                
                // Chains start margin pixels above the first row's bottom and repeat on the row
                // step, with one pair between each pair of neighbouring rows, so numItems-1 pairs
                // are drawn.
                y = GameScreen.listTop + height - margin;
                
                int j = 0;
                
                while ( j < ( numItems - 1 ) )
                {
                    g.drawImage( GameScreen.chainImage, GameScreen.sideMargin,                                                                  y, 0 );
                    g.drawImage( GameScreen.chainImage, ScreenMetrics.screenWidth - GameScreen.sideMargin - GameScreen.chainWidth,  y, 0 );
                    y += height + margin;
                    j++;
                }

                GameScreen.drawIronBars( iron, g );

                GameScreen.drawTopIcon( 4, g );
                
                g.setClip( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
                
                GameScreen.drawTitle( g );

                break;
            case 3:
                paintHighScores(g);
                break;
                
            case 4:
            {
        	// The panel runs from listTop down to 20 pixels above the screen bottom.
        	int panelHeight = ScreenMetrics.screenHeight - GameScreen.listTop - 20;
        	
        	int ironY = GameScreen.listTop - ( GameScreen.ironHeight >> 1 ) + 10;
        	
        	int panelX = ( ScreenMetrics.screenWidth - GameScreen.panelWidth ) >> 1;
        	
        	GameScreen.drawHudFrame( g );
        	
        	GameScreen.drawPanel( panelX, GameScreen.listTop, GameScreen.panelWidth, panelHeight, g );
        	
        	GameScreen.drawIronBars( ironY, g );
        
        	GameScreen.drawTitle( g );
        
        	GameScreen.drawTopIcon( 4, g );
        	
        	g.setClip( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
        	
        	// Instructions start one line below the panel top; the list height leaves two lines of
        	// room.
        	int creditsY = GameScreen.listTop + Text.lineHeight;
        	
        	GameScreen.drawHintList( g, ScreenMetrics.screenWidth >> 1, creditsY, panelHeight - ( Text.lineHeight << 1 ) );
        	
            }
        	break;
                
            case 5:
        	int panelHeight = ScreenMetrics.screenHeight - GameScreen.listTop - 20;
        	
        	int ironY = GameScreen.listTop - ( GameScreen.ironHeight >> 1 ) + 10;
        	
        	int panelX = ( ScreenMetrics.screenWidth - GameScreen.panelWidth ) >> 1;
        	
        	GameScreen.drawHudFrame( g );
        	
        	GameScreen.drawPanel( panelX, GameScreen.listTop, GameScreen.panelWidth, panelHeight, g );
        	
        	GameScreen.drawIronBars( ironY, g );
        
        	GameScreen.drawTitle( g );

        	GameScreen.drawTopIcon( 4, g );
        	
        	g.setClip( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
        	
        	// The about text is placed from the panel's vertical middle plus itemHeight, not from
        	// the panel top as in state 4.
        	int creditsY = ( panelHeight - Text.lineHeight ) >> 1;
        	
        	GameScreen.drawHintList( g, ScreenMetrics.screenWidth >> 1, ScreenMetrics.itemHeight + creditsY, panelHeight - ( Text.lineHeight << 1 ) );
        	
                break;
                
            default:
                break;
	}

    }
    
    /**
     * Returns 1 or 0 so the result can be added to a sprite frame number to pick the selected
     * variant.
     */
    private int isSelected( int option )
    {
	if ( selection == option )
	{
	    return 1;
	} 
	
	return 0;
    }
    
    /**
     * Besides drawing, this stores the largest scroll offset in MainCanvas.maxScrollOffset, which
     * handleInput uses in state 3.
     */
    private static void paintHighScores( Graphics g )
    {
        int panelHeight = ScreenMetrics.screenHeight - GameScreen.listTop - 20;
        
        int ironY = GameScreen.listTop - ( GameScreen.ironHeight >> 1 ) + 10;
        
        int panelX = ( ScreenMetrics.screenWidth - GameScreen.panelWidth ) >> 1;
	
	GameScreen.drawHudFrame( g );
	
	GameScreen.drawPanel( panelX, GameScreen.listTop, GameScreen.panelWidth, panelHeight, g );
	
	GameScreen.drawIronBars( ironY, g );
        
        GameScreen.drawTitle( g );
        
        GameScreen.drawTopIcon( 4, g );
	
        g.setClip( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
	
	// Rows and bands are inset 10 pixels from each side of the panel.
	int innerWidth = GameScreen.panelWidth - 20;
	
	int y = GameScreen.listTop + GameScreen.boardHeight;
        
        g.setColor( 0xff4400 );
	g.fillRect( panelX + 10, y, innerWidth, Text.lineHeight );
        
        String INSTRUCTIONS_TITLE = Game.texts.get( "TOP_SCORE" );

        int x = panelX + 10 + ( ( innerWidth - Text.stringWidth( INSTRUCTIONS_TITLE, 0 ) ) >> 1 );
	Text.draw( INSTRUCTIONS_TITLE, x, y, 0, g );
	
        y += Text.lineHeight << 1;
        
	int i;
	
	// The entry count comes from leaderboardNames once leaderboardEntries exists; the nickname and
	// score arrays are read at the same positions.
	int leaderboardLength = 0;
	
	if ( MainCanvas.leaderboardEntries != null )
	{
	    leaderboardLength = MainCanvas.leaderboardNames.length;
	}

	int messageLength = 0;
	
	if ( MainCanvas.wrappedLines != null )
	{
	    messageLength = MainCanvas.wrappedLines.size();
	}

	// Wrapped message lines are drawn centred over a band, and they push the leaderboard rows
	// down.
	if ( messageLength > 0 )
	{
	    g.setColor( 0x984fd1 );
	    g.fillRect( panelX + 10, y, innerWidth, Text.lineHeight + 2 );
	    
	    g.setColor( 0xffffff );
	    
	    for (i = 0; i < messageLength; i++ )
	    {
		String message = ( ( String )MainCanvas.wrappedLines.elementAt( i ) ).toUpperCase();
		x = ( ScreenMetrics.screenWidth - Text.stringWidth( message, 0 ) ) >> 1;

		Text.draw( message, x, y, 0, g );

		y += Text.lineHeight;
	    }
	    
	    y += 4;
	}
	
	// Rows fill what is left of the panel below y, less one line for the arrows, at lineHeight+1
	// each. Example: panelHeight 200, listTop 50, y 110 and lineHeight 12 give 128 pixels, which
	// is 9 rows.
	int verticalSpace = panelHeight - y + GameScreen.listTop - Text.lineHeight;
	
	int visibleItems = verticalSpace / ( Text.lineHeight + 1 );
	
	// This is zero or negative when every entry fits, which hides the down arrow and stops
	// down-key scrolling.
	MainCanvas.maxScrollOffset = leaderboardLength - visibleItems;
	
	boolean drawUpArrow = ( MainCanvas.scrollOffset > 0 );
	boolean drawDownArrow = ( MainCanvas.scrollOffset < MainCanvas.maxScrollOffset );
	
	x = panelX + 10;

	// Row i shows entry i + scrollOffset.
	for (i = 0; ( i < leaderboardLength ) && ( i < visibleItems ); i++ )
	{
	    Text.stringWidth( MainCanvas.leaderboardNickNames[ i + MainCanvas.scrollOffset ], 0 );
	    int scoreWidth = Text.stringWidth( MainCanvas.leaderboardScoreTexts[ i + MainCanvas.scrollOffset ], 0 );
	    int rightSpacing = ( innerWidth - scoreWidth - 5 );

	    // Highlight the row of the current player
	    if ( ( GameData.userName != null ) && ( GameData.userName.compareTo( MainCanvas.leaderboardNickNames[ i + MainCanvas.scrollOffset ] ) == 0 ) )
	    {
		g.setColor( 0xff7f01 );
		g.fillRect( panelX + 10, y, innerWidth, Text.lineHeight + 2 );

		g.setColor( 0xffffff );
	    }

	    // The name is clipped rightSpacing past x so a long name cannot run into the score column.
	    g.setClip( x, 0, rightSpacing, ScreenMetrics.screenHeight );
	    
	    Text.draw( MainCanvas.leaderboardNames[ i + MainCanvas.scrollOffset ] + ". " + MainCanvas.leaderboardNickNames[ i + MainCanvas.scrollOffset ].toUpperCase(), x, y, 0, g );
	    
	    g.setClip( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );

	    // The score is right-aligned so its right edge sits x pixels from the screen's right edge,
	    // mirroring the left margin.
	    Text.draw( MainCanvas.leaderboardScoreTexts[ i + MainCanvas.scrollOffset ], ScreenMetrics.screenWidth - x - scoreWidth, y, 0, g );

	    y += Text.lineHeight + 1;
	}

	x = ScreenMetrics.screenWidth >> 1;

	y += 4;

	// With both arrows shown, they sit 10 pixels either side of centre; a single arrow is centred.
	// The up arrow is 10 pixels wide and the down arrow 8.
	if ( drawUpArrow && drawDownArrow )
	{
	    x -= 10;

	    g.fillTriangle( x, y - 5, x + 5, y, x - 5, y );
	    x += 20;
	    g.fillTriangle(x, y, x - 0x4, y - 0x4, x + 0x4, y - 0x4);
	}
	else
	{
	    if ( drawUpArrow )
	    {
		g.fillTriangle( x, y - 5, x + 5, y, x - 5, y );
	    }
	    if ( drawDownArrow )
	    {
		g.fillTriangle( x, y, x - 4, y - 4, x + 4, y - 4 );
	    }
	}
    }
    
    
    public final void onHide()
    {
    }

    /**
     * Only the instructions state reacts to drags, and it repaints only when dragHint reports a
     * change.
     */
    public final void onDrag( int y )
    {
	switch (state)
	{
	    case 4:
		if ( GameScreen.dragHint(y ) )
		{
		    canvas.repaint();
		}

		break;
	    default:
		break;
	}
    }

    public final void onPointerPressed( int x, int y )
    {
        // Every key flag is cleared first, so handleInput sees only the flag set below.
        KeyHandler.leftSoftDown = false;
        KeyHandler.rightSoftDown = false;
        
    	KeyHandler.upDown = false;
    	KeyHandler.downDown = false;
    	KeyHandler.leftDown = false;
    	KeyHandler.fireDown = false;
    	KeyHandler.rightDown = false;
    	
    	// Soft-button areas are tested before any state-specific hit test.
    	if( GameScreen.isLeftButtonHit( x, y ) )
        {
            KeyHandler.leftSoftDown = true;
            KeyHandler.rightSoftDown = false;
            
            handleInput();
        }
        else if( GameScreen.isRightButtonHit( x, y ) )
        {
            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = true;
            
            handleInput();
        }
	else
    	{
    	    switch (state)
    	    {
    	    	case 0:
    	    	    
            	    // A tap anywhere in state 0 acts as fire.
            	    KeyHandler.fireDown = true;
            	    handleInput();
            	    
        	    break;
    	    	case 1:

        	    // A tap that misses every option stores -1, so no icon shows as selected until a
        	    // key moves selection back to 0.
        	    selection = GameScreen.hitTestMenu( x, y );
        	    
        	        if( selection != -1 )
        	        {
        		    KeyHandler.fireDown = true;
        		    handleInput();
        	        }
        	    
    	    	    break;

    	    	case 2:
            	{
            	    int step = ( GameScreen.boardHeight << 1 ) + GameScreen.chainImageHeight / 3;
            	    
            	    int shopItems = MainCanvas.virtualGoods.length - 1;
            	    
            	    int row;
            	    
            	    // Taps at or above listTop pick row 0. Lower taps pick (y - listTop) / step,
            	    // and rows past the last listed item give -1 and keep the selection. Example:
            	    // listTop 50, step 70, y 200 gives row 2. A tap in the gap below a panel counts
            	    // as that panel's row.
            	    row = (y > GameScreen.listTop ) ? ( ( row = (y - GameScreen.listTop) / step ) < shopItems ? row : -1 ) : 0;
            	    
            	    if ( row != -1 )
            	    {
            		MainCanvas.paymentIndex = row;
            		KeyHandler.fireDown = true;
            		handleInput();
            	    }
            	}
    	    	    
    	    	    break;
    	    	
    	    	case 4:
        	    // Records where a drag begins; onPointerDragged then passes later y values on to
        	    // dragHint.
        	    GameScreen.setDragY( y );
		    
        	    break;
    	    }
    	}
    }

    public final void onPointerDragged( int x, int y )
    {
	onDrag( y );
    }

    public final void onKeyPressed()
    {
	handleInput();
    }

    public final void onKeyReleased()
    {
    }

    public final void onPointerReleased( int x, int y )
    {
    }
    
    /**
     * Draws three panels joined by chains. Two cells three board heights tall hold the play and
     * shop icons, and a shorter cell two board heights tall holds three small icons.
     */
    private final void groupPlayInventoryBack( int nX, int nY, Graphics g )
    {
	byte nGoodsCount = 3;
	
	int nCellHeight = GameScreen.boardHeight * nGoodsCount;
	
	int nBackX = ( ScreenMetrics.screenWidth - GameScreen.panelWidth ) >> 1;
	
	int nCellSpacing = GameScreen.chainImageHeight / 3;
	
	int nGridY = GameScreen.listTop;
	
	int nCurrY = 0;
	
	int nIronBarX = GameScreen.listTop - ( GameScreen.ironHeight >> 1 ) + 10;
	
	GameScreen.drawPanel( nBackX, nGridY, GameScreen.panelWidth, nCellHeight, g );

	nCurrY = nGridY + nCellHeight + nCellSpacing;
	
	// This equals nCurrY - chainImageHeight + nCellSpacing, because doubling nCellSpacing and
	// subtracting it once leaves it once.
	int nYChainMargin = nCurrY - GameScreen.chainImageHeight + ( ( nCellSpacing << 1 ) - nCellSpacing );
	
	GameScreen.drawPanel( nBackX, nCurrY, GameScreen.panelWidth, nCellHeight, g );
	
	nCurrY = nCurrY + nCellHeight + nCellSpacing;

	g.drawImage( GameScreen.chainImage, GameScreen.sideMargin, nYChainMargin, 0 );

	g.drawImage( GameScreen.chainImage, ScreenMetrics.screenWidth - GameScreen.sideMargin - GameScreen.chainWidth, nYChainMargin, 0 );
	
	nYChainMargin += nCellHeight + nCellSpacing;
	
	GameScreen.drawPanel( nBackX, nCurrY, GameScreen.panelWidth, GameScreen.boardHeight << 1, g );

	g.drawImage( GameScreen.chainImage, GameScreen.sideMargin, nYChainMargin, 0 );
	
	g.drawImage( GameScreen.chainImage, ScreenMetrics.screenWidth - GameScreen.sideMargin - GameScreen.chainWidth, nYChainMargin, 0 );
	
	GameScreen.drawIronBars( nIronBarX, g );
	
	nBackX = ( ScreenMetrics.screenWidth - GameScreen.playIconWidth ) >> 1;
	
	// The variable is reused as icon y: the play icon sits 4 pixels below the first panel's top.
	nIronBarX = GameScreen.listTop + 4;
	
	GameScreen.playIcon.setFrame( isSelected( 0 ) );
	
	GameScreen.playIcon.setPosition( nBackX, nIronBarX );
	
	GameScreen.playIcon.paint( g );
	
	nIronBarX += ( GameScreen.boardHeight * nGoodsCount + ( nCellSpacing ) );
	
	GameScreen.shopIcon.setFrame( isSelected( 1 ) );
	
	GameScreen.shopIcon.setPosition( nBackX, nIronBarX );
	
	GameScreen.shopIcon.paint( g );
	
	// Moves down to the third panel and centres the small icons in its two-board-height body, less
	// 4 pixels; the subtraction is applied before the shift.
	nIronBarX += ( GameScreen.boardHeight * nGoodsCount + nCellSpacing + ( ( GameScreen.boardHeight << 1 ) - GameScreen.menuIconsHeight >> 1 ) - 4 );
	
	// The three small icons with two 5-pixel gaps are centred horizontally.
	nBackX = ( ScreenMetrics.screenWidth - ( GameScreen.menuIconsWidth * 3 ) - 0xa ) >> 1;
	
	// The small menu icons share one sprite; each icon has a normal and a selected frame
	GameScreen.menuIcons.setFrame( isSelected( 2 ) );
	
	GameScreen.menuIcons.setPosition( nBackX, nIronBarX );
	
	GameScreen.menuIcons.paint( g );
	
	// Frame pairs 0-1, 2-3 and 4-5 belong to options 2, 3 and 4.
	GameScreen.menuIcons.setFrame( 2 + isSelected( 3 ) );
	
	GameScreen.menuIcons.setPosition( nBackX + GameScreen.menuIconsWidth + 5, nIronBarX );
	
	GameScreen.menuIcons.paint( g );
	
	GameScreen.menuIcons.setFrame( 4 + isSelected( 4 ) );
	
	GameScreen.menuIcons.setPosition( nBackX + GameScreen.menuIconsWidth + GameScreen.menuIconsWidth + 10, nIronBarX );
	
	GameScreen.menuIcons.paint( g );
	
	GameScreen.drawTitle( g );
	
	GameScreen.drawBottomIcon( 5, g );
	
	// The top icon uses frame 2 when audio is enabled and frame 3 otherwise.
	GameScreen.drawTopIcon( ( Audio.enabled ) ? 2 : 3, g );
    }

    // Draws one shop row: panel, buy button, coin icon, coin amount and price
    private static void groupCoinsItem( int y, boolean selected, String coins, String description, Graphics g )
    {
	int width = GameScreen.panelWidth;
	
	int height = GameScreen.boardHeight << 1;
	
	int buttonWidth = GameScreen.panelWidth >> 1;
	
	GameScreen.drawPanel( ( ScreenMetrics.screenWidth - width ) >> 1, y, width, height, g );
	
	if( selected )
	{
	    // The selector bar is half the panel width, centred, and sits 4 pixels above the panel's
	    // bottom edge.
	    GameScreen.drawSelectorOn( ( ScreenMetrics.screenWidth - buttonWidth ) >> 1, y + height - GameScreen.shopSelectorHeight - 4, buttonWidth, g );
	}
	else
	{
	    GameScreen.drawSelectorOff( ( ScreenMetrics.screenWidth - buttonWidth ) >> 1, y + height - GameScreen.shopSelectorHeight - 4, buttonWidth, g );
	}
	
	int buyX = ( ScreenMetrics.screenWidth - Text.stringWidth( "BUY", 0 ) ) >> 1;
	
	// This centres one text line within the selector height; the same offset places the coin count
	// and price near the row top.
	int textOffset = ( GameScreen.shopSelectorHeight - Text.lineHeight ) >> 1;
	
	g.drawImage( GameScreen.shopCoins, GameScreen.sideMargin + GameScreen.chainWidth + 2, y + 2, 0 );
	
	Text.draw( "BUY", buyX, y + height - GameScreen.shopSelectorHeight - 4 + textOffset, 0, g );
	
	Text.draw( coins, GameScreen.sideMargin + GameScreen.chainWidth + 5 + GameScreen.shopCoinsWidth, y + textOffset, 0, g );
	
	// The price is right-aligned 5 pixels inside the right chain column.
	Text.draw( description, ScreenMetrics.screenWidth - GameScreen.sideMargin - GameScreen.chainWidth - Text.stringWidth( description, 0 ) - 5, y + textOffset, 0, g );
    }
}
