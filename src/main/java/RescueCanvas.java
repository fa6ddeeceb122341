/*
 * Runs a small fixed-size game screen as a state machine keyed by the static screenState. A
 * background thread requests a repaint, sleeps 50 ms and repeats; paint then calls one draw method
 * per state, and the timed states (intro bar, story pages, countdown) advance themselves from
 * inside those draw calls. Key events and soft-key commands, which commandAction turns into the
 * codes -6 and -7, go through keyPressed, which moves between states, swaps the visible commands
 * and, during play, passes movement keys to handleGameKey. scrollForward and scrollBackward shift
 * the shared offsets of the Track and LevelRenderer in 4-pixel steps and derive the current
 * segment, checkpoints, pits and level end from the track's tileHeights array. Best times per
 * difficulty and the sound flag persist in RMS record stores as "text:number" strings.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Acts as its own Runnable, whose run loop drives repainting, and as the CommandListener for the
 * commands it adds and removes, so screen, menu, timer and scroll state all live in the fields
 * below and are read by both the event callbacks and paint.
 */
public class RescueCanvas extends Canvas implements Runnable, CommandListener {

   
    /**
     * Owning MIDlet; used only to leave the game from the quit screen and to open the name form
     * after a winning run.
     */
    public GameMidlet midlet;
    /**
     * Last pressed key code, stored after the number-key normalization, so keys 2, 4, 6 and 8
     * appear as -1, -3, -4 and -2.
     */
    public  int lastKey;
    /**
     * Last repeated key code, normalized the same way as lastKey.
     */
    public int repeatKey;
    /**
     * Last released key code, normalized the same way as lastKey.
     */
    public int releasedKey;
    /**
     * Loaded by loadSettings and toggled on the options screen; title music and intro music start
     * only while it is 1.
     */
    public byte soundFlag = 1; //0 for off, 1 for on.
   
    //images
    public static Image hornImage;
    /**
     * Mirror of hornImage; each highlighted menu, difficulty or option row gets hornImage on its
     * left end and this image on its right end.
     */
    public static Image hornFlippedImage;
    /**
     * Picture for the progress-bar screen of state 0; set to null again in state -1 and when the
     * title screen is confirmed.
     */
    public static Image titleImage;
    /**
     * Header picture drawn at the top-left corner of the main menu.
     */
    public static Image menuLogoImage;
    
    //Commands
    public static Command startCommand=new Command("Anfang",Command.OK,0);
    /**
     * All commands are static, so every instance shares them; commandAction reduces each one to
     * the key code -6 or -7 and lets keyPressed do the work.
     */
    public static Command selectCommand = new Command("Auswahl", Command.OK, 0);
    public static Command menuCommand = new Command("Menü", Command.OK, 0);
    public static Command pauseCommand = new Command("Pause", Command.SCREEN, 0);
    public static Command continueCommand=new Command("Weiter",Command.OK,0);
    public static Command yesCommand=new Command("Ja",Command.OK,0);
    public static Command noCommand=new Command("Nein",Command.OK,0);
    
    /**
     * Level renderer; its cloudImage holds the title picture in state 1 and the menu background
     * afterwards, and its goalImage is swapped between story, game and level-change pictures.
     */
    public LevelRenderer background;
    /**
     * Static, so PlayerSprite code and this class reach the same player; drawMainMenu creates it
     * on first use.
     */
    public static PlayerSprite player;
    
    /**
     * Thread running run(); started in the constructor and never stopped by the shown code.
     */
    public Thread thread;
    public MusicPlayer soundPlayer;

    /**
     * Current level number; ropes are drawn only above 1, and reaching the end of stage 1 leads to
     * the level-complete screen while the end of any later stage counts as a win.
     */
    public static byte stage=1;
    /**
     * Screen states: 0 intro bar, -1 loading, 1 title, 2 main menu, 3 help, 4 controls, 5 best
     * times, 6 options, 7 about, 8 quit prompt, 10 story, 11 playing, 20 retry, 21 difficulty, 22
     * time ran out, 25 level complete, 27 game over.
     */
    public static int screenState =0;
    /**
     * Both screen sizes are set to 128 in the constructor rather than read from the Canvas, so all
     * layout assumes a 128 by 128 area.
     */
    public int screenWidth=0;
    public int screenHeight=0;

    /**
     * 1 while a game is suspended in the menu; it makes row 0 (the resume entry) visible and
     * selectable, 0 hides it.
     */
    public byte pausedFlag=0;

    /**
     * Horizontal scroll position in pixels, lowered by 4 on each forward step and raised by 4 on
     * each backward step; a pit uses it to place the player.
     */
    public static int scrollOffset =0;
    /**
     * Vertical shift added to every ground height in updateGroundY; resetLevel puts it back to 0.
     */
    public static int scrollBase =0;
    /**
     * Ground line of the current segment, recomputed by updateGroundY from the track's height
     * code.
     */
    public int groundY=175;
    /**
     * Set by handleGameKey when a walk starts: 1 when walking left, 2 when walking right.
     */
    public byte moveDirection;


    /**
     * Indices 0 to 7 form the main menu rows, and indices 2 to 6 and 9 are reused as screen
     * headings and the quit prompt; loadLabels may overwrite them from a resource.
     */
    public String labels[] = { "Fortsetzen", "Neues Spiel", "Hilfe","Spiel-Steuerung","Beste Zeit","Einstellungen"
    						,"Impressum","Verlassen","Auswählen","Willst du das Spiel","Ja","Nein"};

    /**
     * Track data shared with the scroll methods: segment index, offsets, tileHeights, checkpoint
     * and vine bookkeeping; drawMainMenu creates it on first use.
     */
    public Track level;
   
    /**
     * Guards drawSplash so the title music is started only once, on the first frame of state 1.
     */
    public byte titleMusicStarted=0;

    /**
     * Cleared while the retry fast-forward runs and set again by resetLevel and after it.
     */
    public boolean playing = true;


    /**
     * Frames shown of the current story page; at 75 the page changes.
     */
    public byte storyTicks = 0;
    /**
     * Story page 1 or 2; resetLevel and the end of the story set it back to 1.
     */
    public byte textPage = 1;
    /**
     * Height of the black bars drawn at the top and bottom of the story screen, growing by 5 per
     * frame up to 20.
     */
    public byte barHeight = 0;
    /**
     * Ground line of the neighbouring segment in the facing direction; a walk may start only while
     * the player's y plus 30 stays above it.
     */
    public int nextGroundY=175;
    
    /**
     * Wall-clock time of the current game frame, compared in whole seconds with lastTickMs to
     * count the timer down.
     */
    public long currentTimeMs;
    public long lastTickMs;
    /**
     * Remaining play time in seconds; set from the difficulty in state 21 and shown as m:ss by
     * drawTimer.
     */
    public int timeLeft=0;
    /**
     * Selected difficulty 0, 1 or 2; it also picks the record store name "my" plus this index and
     * the slot in recordTimes.
     */
    public byte difficultyIndex=0;
    /**
     * 1 while the countdown runs; game keys switch it on, and pausing, falling into a pit and
     * level changes switch it off.
     */
    public byte timerActive=0;
    /**
     * Time given at the start of the run; startTime minus timeLeft is the time used, compared with
     * the stored best time at game over.
     */
    public int startTime=0;
    public byte reserved =0;
    /**
     * Progress of the intro bar, raised by 2 per frame until it reaches 200.
     */
    public int introProgress=0;
    /**
     * Selected menu row 0 to 7; row 0 is reachable only while pausedFlag is 1.
     */
    public byte menuSelection=1;
    /**
     * Y position of the menu highlight, taken from the previous frame's selection, so the
     * highlight follows a new selection one frame later.
     */
    public byte menuCursorY=23;
    /**
     * Counts frames since the menu selection last changed, up to 15; drives the flashing of the
     * selected label.
     */
    public byte cursorBlink=0;
    public int xOffsets[]={0,128,128,0};
    public int yOffsets[]={0,0,128,128};
    /**
     * 1 when the resume row is hidden; every menu row is then drawn 10 pixels higher to close the
     * gap.
     */
    public byte menuShift=0;
    /**
     * Scratch layout values that the text screens set before drawing their rows.
     */
    public int textY=0;
    public int lineHeight=0;
    /**
     * Page 0 or 1 of the controls screen; -7 turns to page 1.
     */
    public byte controlsPage=0;
    /**
     * Vertical offset of the help text, 0 or negative, changed in steps of 14 pixels by the up and
     * down keys.
     */
    public byte helpScroll=0;
    public int progress=100;
    /**
     * Selected row on the options screen: 0 sound, 1 reset best times, 2 back to menu.
     */
    public byte optionSelection=0;
    /**
     * Frames left to cover the game screen with the loading text; the retry path sets it to 10.
     */
    public byte  loadingTicks=0;
    /**
     * Set when the last stage is finished; read at game over to decide whether a best time is
     * recorded.
     */
    public boolean  gameWon;
    public byte needsRedraw=0;
    /**
     * Set to 1 when a repeated key is passed on in the menu and back to 0 when a key is released
     * during play.
     */
    public byte keyHoldCount=0;
    /**
     * True while the retry path fast-forwards with scrollForward; it stops pits in scrollForward
     * from making the player fall.
     */
    public boolean stepping=false;
    public byte pendingAction=0;
    /**
     * Sub-segment scroll counter that skips 0; scrollForward and scrollBackward change the segment
     * index when it passes boundary values, once per 5 steps of 4 pixels, which matches the
     * 20-pixel segment width.
     */
    public byte scrollPhase =1;
    /**
     * 1 only on a few fixed segments of the stages, set by the scroll methods each time a segment
     * boundary is crossed.
     */
    public byte onGround=0;
   
    /**
     * Best-time name per difficulty; "***" stands for no entry, and drawRecords draws that
     * placeholder in black.
     */
    public String recordNames[]=new String[3];
    /**
     * Best time in seconds per difficulty, or -1 for no entry, shown as 0:00.
     */
    public int recordTimes[]= new int[3];
    /**
     * Static tick counter, set back to 0 when a new game starts from the menu.
     */
    public static int levelTicks=0;
   

    /**
     * Persistent data and labels are loaded before the repaint thread starts, so the first frames
     * already see the sound flag, best times and label texts.
     */
    public RescueCanvas(GameMidlet midlet)
    {
        this.midlet=midlet;
        screenWidth=128;
        screenHeight=128;
        loadRecords();
        loadSettings();
        loadLabels();
        // From here on run() requests repaints, so paint may run before the rest of the
        // constructor finishes.
        thread = new Thread(RescueCanvas.this);
        thread.start();
        soundPlayer = new MusicPlayer(this);
        // Image load failures are ignored and leave the fields null.
        try{
        hornImage=Image.createImage("/horn");
        hornFlippedImage=Image.createImage("/horn_f");
        titleImage=Image.createImage("/title1");
        menuLogoImage=Image.createImage("/menu_logo");
        }
        catch(Exception e){}

       // Starts at the intro progress bar.
       screenState = 0;
       setCommandListener(this);
        
    }
    
    /**
     * Turns each soft-key command into a key code: start, select, menu and yes become -6, while
     * continue, pause and no become -7; keyPressed then interprets the code for the current
     * screenState.
     */
    public void commandAction(Command c, Displayable s) {
    	if(c ==startCommand || c == selectCommand){
    		keyPressed(-6);		
		}
    	// The menu command sends -6 whatever the screen; on help and controls the -6 case in
    	// keyPressed returns to the main menu.
    	if(c == menuCommand && screenState !=3 && screenState != 4){
    		keyPressed(-6);
    	}
    	else if(c == menuCommand && (screenState == 3 || screenState ==4)){
    		keyPressed(-6);
    	}
    	if(c == continueCommand){
    		keyPressed(-7);
    	}
    	if(c ==pauseCommand){
    		keyPressed(-7);
    	}
    	if(c ==yesCommand){
    		keyPressed(-6);
    	}
    	if(c ==noCommand){
    		keyPressed(-7);
    	}
    }
    
  
    
    /**
     * Called for every repaint that run() requests; most states draw and return, but states 0, -1
     * and 10 and the game state also change screenState or timers while drawing.
     */
    public void paint(Graphics g) {

        switch(screenState) {

            case  0 :

                drawSplashProgress(g);
                break;

            case  1 :

                drawSplash(g);
                break;

            case  2 :

                drawMainMenu(g);
                // Screens with a heading get a grey separator line at y 20, drawn after the screen
                // content so it stays on top.
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  3 :

                drawHelp(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  4 :

                drawControls(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  5 :

                drawRecords(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  6 :

                drawOptions(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  7 :

                drawAbout(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  8 :

                drawQuitConfirm(g);
                break;

            case  10 :

                drawStoryScreen(g);
                break;

           case  11 :

                drawGame(g);
                break;

            case  20 :

            	drawRetry(g);
                break;


            case  21 :

            	drawDifficulty(g);
                g.setColor(142,142,142);
                g.drawLine(0,20,screenWidth,20);
                break;

            case  22 :

            	drawLostDonkey(g);
                break;

            case  25 :

            	drawLevelComplete(g);
                break;

            case  27 :

            	drawGameOver(g);
                break;

            // Loading step between the intro bar and the title: the first pass frees titleImage
            // and loads "/title" into cloudImage, and a later pass, finding cloudImage set, moves
            // to state 1 and shows the start command, so this state lasts at least two frames.
            case -1 :

                if(titleImage!=null){titleImage=null;}
                if(background.cloudImage==null){
                    try{
                    background.cloudImage=Image.createImage("/title");
                    }catch(Exception e){}
                }
                else {
                    screenState = 1;
                    addCommand(startCommand);
                }
                drawLoading(g);
                break;
        }
    }

	/**
	 * Shows two timed story pages over a ground strip, with black bars that grow in from top and
	 * bottom; after 75 frames on page 1 it turns to page 2, and after 75 more it starts the game
	 * as the -6 key does in state 10, apart from loading a level.
	 */
	public void drawStoryScreen(Graphics g){
        g.setColor(255,255,255);
        g.fillRect(0,0,screenWidth,screenHeight);

        // Four ground tiles at x 0, 40, 80 and 120 fill the 128-pixel width, 30 pixels above the
        // bottom.
        for(byte i = 0; i<4; i++) {
        	g.drawImage(background.groundImage,40*i,screenHeight-30,Graphics.TOP|Graphics.LEFT);
        }
    
        if(textPage == 1) {
        	g.setColor(0);

        	byte count=0;
        	// Rows sit 15 pixels apart from y 25, so five rows reach y 85.
        	textY=25;
        	lineHeight=15;

        	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
        	g.drawString("König Harold hat dich",5,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        	g.drawString("und den Esel zu einem",5,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        	g.drawString("Jagdausflug eingeladen. ",5,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        	g.drawString("Aber der nette Ausflug",5,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        	g.drawString("entpuppt sich als Falle!",5,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        }
        else {
        	g.setColor(0);

            byte count=0;
            textY=25;
            lineHeight=15;
            // goalImage was loaded in state 21; it is placed 40 pixels right of centre with its
            // bottom 25 pixels above the screen bottom.
            g.drawImage(background.goalImage,(screenWidth/2)+40,(screenHeight-20)-background.goalImage.getHeight()-5,Graphics.TOP|Graphics.HCENTER);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
            g.drawString("Der Esel wurde gefangen",3,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
            g.drawString("genommen, und du ",3,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
            g.drawString("musst ihn ",3,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
            g.drawString("jetzt befreien!",3,textY+lineHeight*count++,Graphics.TOP |Graphics.LEFT );
        }
        // At one repaint per frame each page lasts 75 frames; with the 50 ms sleep in run() that
        // is at least about 3.75 seconds.
        storyTicks++;
        if(storyTicks >= 75) {
        	storyTicks=0;
        	if(textPage == 1) {
        		textPage = 2;
        	}
        	else {
        		textPage = 1;
        		screenState = 11;

        		// resetLevel runs before the commands are swapped so the game state is valid for
        		// the next paint.
        		resetLevel();
        		soundPlayer.releasePlayer();
        		background.goalImage = null;
                try{
                    background.goalImage = Image.createImage("/lev_over");
                }catch(Exception e){}
                removeCommand(startCommand);
                addCommand(pauseCommand);
        	}
        }
        // Bars are drawn last so they cover the text; barHeight goes 0, 5, 10, 15, 20 and then
        // stays.
        g.setColor(0);
        g.fillRect(0,0,screenWidth,barHeight);
        g.fillRect(0,(screenHeight-barHeight),screenWidth,barHeight);
        if(barHeight < 20){
        	barHeight +=5;
        }
    }

    /**
     * Draws one game frame: counts the timer down, refreshes ground heights, then paints
     * background, ropes, player, the bottom HUD strip and the timer in that order, and finally the
     * loading cover if one is pending.
     */
    public void drawGame(Graphics g){
    	if(screenState  == 11 && PlayerSprite.state != 4 &&
                timerActive == 1) {

            currentTimeMs = System.currentTimeMillis();
            // Compares whole seconds, not elapsed milliseconds; for example lastTickMs 10999 and
            // now 11000 give 11 minus 10, so a tick can come after only 1 ms, while 11000 to 11999
            // gives none.
            if ((currentTimeMs / 1000) - (lastTickMs / 1000) >= 1) { 

                lastTickMs = currentTimeMs;
                if(timeLeft > 0) {
                    timeLeft--;
                }
                else {
                    // The timer ran out: another second after timeLeft reached 0 switches to the
                    // lost screen and offers the select command.
                    screenState = 22;
                    removeCommand(pauseCommand);
                    addCommand(selectCommand);
                }
            }
        }
    	// Ground values are refreshed before painting so the background and player use this
    	// frame's segment.
    	updateGroundY();
        background.paint(g);
        if( stage > 1) {
        	background.paintRopes(g);
        }
        player.draw(g);
        level.updateVisibleRange();
        g.setColor(0);
        // Black strip behind the HUD at the bottom 12 pixels; the 20-pixel height runs past the
        // screen edge.
        g.fillRect(0, screenHeight - 12, screenWidth, 20);
        player.drawHud(g);
        drawTimer(g);
        
        // While loadingTicks is above 0 the finished frame is covered by the loading text; used
        // after the retry fast-forward so the jump is not seen.
        if(loadingTicks > 0) {
        	loadingTicks--;
        	g.setColor(255,255,255);
        	g.fillRect(0,0,screenWidth,screenHeight);
        	g.setColor(0);
        	g.drawString("Laden....",screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.TOP);
        }

    }

    public void drawLoading(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	g.drawString("Laden....",screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.TOP);
    }
    /**
     * Draws timeLeft as minutes and zero-padded seconds in a black rounded box at the top right,
     * then sets the font back to bold medium for later drawing.
     */
    public void drawTimer(Graphics g){
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
        g.setColor(255,255,255);
        StringBuffer  timerText = new StringBuffer (0);
        timerText.append(timeLeft / 60);
        timerText.append(":");
        // Pads the seconds to two digits: timeLeft 125 gives "2:" then "0" then "5", which is
        // "2:05".
        if(timeLeft % 60 < 10) {
            timerText.append("0");
        }
        timerText.append(timeLeft % 60);
        //Draw rounded border
        g.setColor(0);
        // 27 by 10 box starting 28 pixels from the right edge; the text sits 2 pixels inside it.
        g.fillRoundRect(screenWidth-28,0,27,10,5,5);
        g.setColor(255,255,255);
        g.drawString(timerText.toString(),screenWidth-27+2,0+2,Graphics.LEFT|Graphics.TOP);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    }
    public void drawRetry(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString("Versuche es noch ",screenWidth/2,screenHeight/2-10,Graphics.HCENTER|Graphics.TOP);
    	g.drawString("einmal!",screenWidth/2,screenHeight/2+5,Graphics.HCENTER|Graphics.TOP);
    }
    
    public void drawGameOver(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString("Game Over!!",screenWidth/2,screenHeight/2-10,Graphics.HCENTER|Graphics.TOP);
    }
    
    public void drawLevelComplete(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString("Level geschafft!",screenWidth/2,screenHeight/2-10,Graphics.HCENTER|Graphics.TOP);
    }
    
    public void drawLostDonkey(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString("Du konntest den ",screenWidth/2,screenHeight/2-40,Graphics.HCENTER|Graphics.TOP);
    	g.drawString("Esel leider nicht ",screenWidth/2,screenHeight/2-25,Graphics.HCENTER|Graphics.TOP);
    	g.drawString("rechtzeitig retten.",screenWidth/2,screenHeight/2-10,Graphics.HCENTER|Graphics.TOP);
    	g.drawString("Game Over!! ",screenWidth/2,screenHeight/2+15,Graphics.HCENTER|Graphics.TOP);
    }
    
    /**
     * Intro screen: title picture centred on black with a 98-pixel progress bar; after 100 frames
     * it moves to the loading state -1.
     */
    public void drawSplashProgress(Graphics g){

    	g.setColor(0);
        g.fillRect(0, 0,screenWidth, screenHeight);
        g.drawImage(titleImage,screenWidth/2,screenHeight/2-(titleImage.getHeight()/2) ,Graphics.HCENTER|Graphics.TOP);
                
        // introProgress goes 0, 2, ..., 198, so the green fill introProgress/2 grows from 0 to 99
        // pixels, the last frame overlapping the frame by 1 pixel.
        if(introProgress < 200){
        	g.setColor(0);
        	g.fillRect(13,screenHeight-21,98,2);
            g.setColor(181,197,20);
            g.fillRect(13,screenHeight-21,introProgress/2,2);
            g.setColor(128,64,0);
            g.drawRect(13,screenHeight-21,98,2);
            g.drawRect(12,screenHeight-22,100,4);
            introProgress+=2;
        }
        else{
            // Resetting introProgress lets a later return to state 0 start a new bar.
            screenState =-1;
            introProgress=0;
        }
    }
    
    /**
     * Title screen: starts the title music once if sound is on, then shows cloudImage, which state
     * -1 loaded with the title picture.
     */
    public void drawSplash(Graphics g) {

        if(titleMusicStarted == 0) {
            if(soundFlag == 1) {
                soundPlayer.playTitleMusic();
            }
            titleMusicStarted = 1;
        }
        
        g.drawImage(background.cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Creates the player, track and renderer on first use, then draws the menu rows 0 to 7, or 1
     * to 7 when no game is paused, with a highlight and a flashing label on menuSelection.
     */
    public void drawMainMenu(Graphics g) {
    	if(player == null) {
    		player = new PlayerSprite(this);
    	}
    	if(level == null){
    		level = new Track(this);
    	}
    	if(background == null){
    		background = new LevelRenderer(this);
    		updateGroundY();
    	}
    	int lineSpacing = 13;
        g.setColor(0);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(menuLogoImage,0, 0, Graphics.TOP|Graphics.LEFT );
        byte m=0;
        // Without a paused game the resume row is skipped and the others move up 10 pixels; for
        // example row 1 is drawn at 27 + 13 - 10 = 30.
        if(pausedFlag == 0)
        {
            m=1;
            menuShift=1;
        }
        else
        {
            menuShift=0;

            m = 0;
        }

        // Rows are 13 pixels apart; labels[i] is drawn centred at y 27 + 13i, minus 10 when
        // menuShift is 1.
        for(byte i =m; i < 8; i++) {
        	if(i == menuSelection) {
        		g.setColor(0);
        		// The highlight uses menuCursorY from the previous frame: 8 + y - 3 + 10 - 2 is y
        		// + 13, less the menuShift gap, with the horns 3 pixels lower on each end.
        		g.drawRoundRect(screenWidth/2-50,8+menuCursorY-3+10-2-(menuShift*10),100,12,19,20);
        		g.drawImage(hornImage,(screenWidth/2)-50+2,menuCursorY+10-3-(menuShift*10),Graphics.TOP|Graphics.HCENTER);
        		g.drawImage(hornFlippedImage,(screenWidth/2)+50-2,menuCursorY+10-3-(menuShift*10),Graphics.TOP|Graphics.HCENTER);
        		// Stores the y of the current selection, 10 + 13i, which the next frame uses for
        		// the highlight; 10 + 13 * 7 = 101 still fits in a byte.
        		menuCursorY=(byte)(10+lineSpacing*i);
        		g.setColor(181,197,20);
        		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,8));
        		// cursorBlink climbs by one per frame to 15 while this row is selected.
        		if(cursorBlink < 15){
        			cursorBlink++;
        		}
        	}
        	else if(menuCursorY == (lineSpacing*i)) {
        		g.setColor(181,197,20);
        		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,8));

        	}
        	else {
        		g.setColor(0);
        		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,8));
        	}
        	if(i == menuSelection)
        	{
        		// The selected label is drawn on even counts and always above 10, so after a move
        		// it flashes on frames 0, 2, 4, 6, 8, 10 and then stays lit.
        		if(cursorBlink%2 == 0 || cursorBlink > 10){
        			g.drawString(labels[i],screenWidth/2,27+lineSpacing*(i)-(menuShift*10),Graphics.HCENTER|Graphics.TOP);
        		}
        	}
        	else
        	{
        		g.drawString(labels[i],screenWidth/2,27+lineSpacing*(i)-(menuShift*10),Graphics.HCENTER|Graphics.TOP);
        	}

        }
        g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));

    }

    /**
     * Controls screen with two fixed pages of key descriptions; controlsPage picks the page and
     * the heading comes from labels[3].
     */
    public void drawControls(Graphics g){
    	byte line=0;
    	lineHeight=13;

    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);

    	g.setColor(0);

    	textY=25;
    	line=0;

    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString(""+labels[3],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);

    	// Rows are 13 pixels apart from y 25; on page 0 the header uses the bold font and the key
    	// rows the plain font.
    	if(controlsPage == 0) {
    		g.drawString("Tasten    Aktion",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    		// the first key line leaves one row empty below the heading
    		line++;
    		g.drawString("   2  -     Springen",5,textY+lineHeight*line++,Graphics.TOP|Graphics.LEFT );
    		g.drawString("   4  -     Links Laufen/",5,textY+lineHeight*line++,Graphics.TOP|Graphics.LEFT );
    		g.drawString("                 Springen",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("   6  -     Rechts Laufen/",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("                 Springen",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    	}
    	else {
    		g.drawString("Tasten         Aktion",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    		g.drawString("   0  -     Trank ziehen/",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("              wegstecken",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("   5  -     Gegner ",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("             verzaubern",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		g.drawString("Rechter  ",5,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT );
    		// The last two rows are pulled up 3 pixels to fit within the 128-pixel screen.
    		g.drawString("Menüknopf- Zurück zum ",5,textY+lineHeight*line++-3,Graphics.TOP |Graphics.LEFT );
    		g.drawString("                   Menü ",10,textY+lineHeight*line++-3,Graphics.TOP |Graphics.LEFT );
    	}
    }

    /**
     * Help screen: 16 text rows 14 pixels apart starting at y 29, shifted up by helpScroll, with
     * the heading area painted over afterwards and arrows showing which way more text lies.
     */
    public void drawHelp(Graphics g) {
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);

    	textY=29;
    	byte row=0;
    	lineHeight=14;
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    	// Each row's y is 29 + 14 * row + helpScroll; at helpScroll -112 the first row is at -83
    	// and is hidden by the white band drawn later.
    	g.drawString("Die Gute Fee hat König",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Harold gezwungen, ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Shrek in den tiefen ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Wald zu locken.",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Im Wald wurde der Esel ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("entführt. Die Gute Fee",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("hat währenddessen ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("den harmlosen Wald",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("verzaubert, damit ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Shrek nicht mehr ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("heraus findet. Spiele",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Shrek und helfe ihm ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("den Weg durch den ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("Wald zu finden, um  ",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("den Esel zu retten.",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);
    	g.drawString("",3,textY+lineHeight*row++ +helpScroll,Graphics.TOP 	|Graphics.LEFT 	);

    	// Repaints the top 27 pixels white after the text so scrolled rows never overlap the
    	// heading.
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,27);
    	g.setColor(0);

    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString(""+labels[2],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);



    	// Up arrow at the top right while the text is scrolled down at all; down arrow at the
    	// bottom right until helpScroll reaches -100 or lower.
    	if(helpScroll < 0){
    		g.setColor(0, 0, 0);
    		g.drawLine(120, 11, 125, 16);
    		g.drawLine(120, 11, 115, 16);
    		g.drawLine(120, 12, 124, 16);
    		g.drawLine(120, 12, 116, 16);
    	}
    	if(helpScroll > -100){
    		g.setColor(0, 0, 0);
    		g.drawLine(120, 120, 125, 115);
    		g.drawLine(120, 120, 115, 115);
    		g.drawLine(120, 119, 124, 115);
    		g.drawLine(120, 119, 116, 115);
    	}
    }

   /**
    * Best-times screen: for each difficulty it shows the name in a random colour, or "***" in
    * black when empty, and the time as m:ss, with -1 shown as 0:00.
    */
   public void drawRecords(Graphics g) {
	   g.setColor(255,255,255);
	   g.fillRect(0,0,screenWidth,
	   screenHeight);
	   g.setColor(0);
	   textY=40;
	   String difficultyNames[] = { "Leicht", "Mittel", "Schwer"};

	   g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
	   g.drawString(""+labels[4],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);

	   for(byte i=0; i < 3; i++) {
		   g.setColor(255,0,0);
		   g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,8));
		   g.drawString(difficultyNames[i],screenWidth/2,25+(i*30),Graphics.HCENTER|Graphics.TOP);
		   // A new Random is built for every row on every frame, so each name changes colour on
		   // each repaint; each component is the absolute value of a random int modulo 255.
		   Random random = new Random();
		   int nums[] = new int[3];
		   for(byte k=0; k < 3; k++) {
				nums[k] = random.nextInt();
				nums[k] = nums[k]>0?nums[k]:-nums[k];
			}
		   g.setColor(nums[0]%255,nums[1]%255,nums[2]%255);
		   if(recordNames[i].equals("***"))
		   {
			    g.setColor(0);
		   }
		   g.drawString(""+recordNames[i],20,40+(i*30),Graphics.TOP|Graphics.LEFT);
		    g.setColor(0);
		   g.drawString(":",40+25,40+(i*30),Graphics.TOP|Graphics.LEFT);
		   // -1 marks an empty slot, written by loadRecords when the store holds no record.
		   if(recordTimes[i] == -1) {
			   g.drawString("    0:00",65,40+(i*30),Graphics.TOP|Graphics.LEFT);
		   }
	       else {
	            // Same m:ss layout as drawTimer; for example 95 seconds gives "1:35".
	            StringBuffer  timerText = new StringBuffer(0);
	            timerText.append(recordTimes[i] / 60);
	            timerText.append(":");
	            if(recordTimes[i] % 60 < 10) {
	                timerText.append("0");
	            }
	            timerText.append(recordTimes[i] % 60);
	            g.drawString("    "+timerText.toString(),65,40+(i*30),Graphics.TOP|Graphics.LEFT);
	        }
	     }
    }
    
   /**
    * Difficulty screen with three fixed rows 15 pixels apart from y 40; the row matching
    * difficultyIndex gets a rounded frame, horns on both sides and red text.
    */
   public void drawDifficulty(Graphics g){
	   g.setColor(255,255,255);
	   g.fillRect(0,0,screenWidth,screenHeight);
	   g.setColor(0);
	   g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
	   g.drawString("Schwierigkeitsstufen",screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);
	   g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,8));

	   if(difficultyIndex == 0) {
		   g.setColor(0);
		   g.drawRoundRect((screenWidth/2)-35,35,70,15,20,20);
		   g.drawImage(hornImage,(screenWidth/2)-32,40-10,Graphics.TOP|Graphics.HCENTER);
		   g.drawImage(hornFlippedImage,(screenWidth/2)+32,40-10,Graphics.TOP|Graphics.HCENTER);
		   g.setColor(255,0,0);
	   }
	   else {
		   g.setColor(0);
	   }
	   g.drawString("Leicht",screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
	   if(difficultyIndex == 1) {
		   g.setColor(0);
		   g.drawRoundRect((screenWidth/2)-35,50,70,15,20,20);
		   g.drawImage(hornImage,(screenWidth/2)-32,55-10,Graphics.TOP|Graphics.HCENTER);
		   g.drawImage(hornFlippedImage,(screenWidth/2)+32,55-10,Graphics.TOP|Graphics.HCENTER);
		   g.setColor(255,0,0);
	   }
	   else {
		   g.setColor(0);
	   }
	   g.drawString("Mittel",screenWidth/2,55,Graphics.HCENTER|Graphics.TOP);
	   if(difficultyIndex == 2) {
		   g.setColor(0);
		   g.drawRoundRect((screenWidth/2)-35,65,70,15	,20,20);
		   g.drawImage(hornImage,(screenWidth/2)-32,70-10,Graphics.TOP|Graphics.HCENTER);
		   g.drawImage(hornFlippedImage,(screenWidth/2)+32,70-10,Graphics.TOP|Graphics.HCENTER);
		   g.setColor(255,0,0);
	   }
	   else {
		   g.setColor(0);
	   }
	   g.drawString("Schwer",screenWidth/2,70,Graphics.HCENTER|Graphics.TOP);
    }
    
    /**
     * Options screen with three rows at y 50, 68 and 87; the row matching optionSelection is
     * framed, given horns and drawn in red, and row 0 shows the current sound state.
     */
    public void drawOptions(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	textY=20;
    	String soundText="";
    	if(soundFlag  == 0)
    	{
    		soundText = "aus";
    	}
    	else {
    		// The trailing space makes this text as long as the three-letter alternative, so the
    		// centred row does not shift when toggled.
    		soundText = "an ";
    	}
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString(""+labels[5],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);

    	if(optionSelection == 0) {
    		g.setColor(0);
    		g.drawRoundRect((screenWidth/2)-35,45,70,20,20,20);
    		g.drawImage(hornImage,(screenWidth/2)-32,50-10,Graphics.TOP |Graphics.HCENTER 	);
    		g.drawImage(hornFlippedImage,(screenWidth/2)+32,50-10,Graphics.TOP |Graphics.HCENTER );
    		g.setColor(255,0,0);
    	}
    	else{
    		g.setColor(0);
    	}
    	g.drawString("Sound "+soundText,screenWidth/2,50,Graphics.HCENTER|Graphics.TOP);
    	if(optionSelection == 1) {
    		g.setColor(0);
    		g.drawRoundRect((screenWidth/2)-50,63,100,20,20,20);
    		g.drawImage(hornImage,(screenWidth/2)-47,68-10,Graphics.TOP |Graphics.HCENTER 	);
    		g.drawImage(hornFlippedImage,(screenWidth/2)+47,68-10,Graphics.TOP |Graphics.HCENTER );
    		g.setColor(255,0,0);
    	}
    	else {
    		g.setColor(0);
    	}
    	g.drawString("Reset Best Zeit",screenWidth/2,68,Graphics.HCENTER|Graphics.TOP);
    	 if(optionSelection == 2) {
    		 g.setColor(0);
    		 g.drawRoundRect((screenWidth/2)-35,82,70,20,20,20);
    		 g.drawImage(hornImage,(screenWidth/2)-32,87-10,Graphics.TOP |Graphics.HCENTER 	);
    		 g.drawImage(hornFlippedImage,(screenWidth/2)+32,87-10,Graphics.TOP |Graphics.HCENTER );
    		 g.setColor(255,0,0);
    	 }
    	 else{
    		 g.setColor(0);
    	 }
    	 g.drawString("Menü",screenWidth/2,87,Graphics.HCENTER|Graphics.TOP);
    }
    
    /**
     * About screen: heading labels[6] and six fixed text rows 14 pixels apart from y 30.
     */
    public void drawAbout(Graphics g){
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);
    	textY=30;
    	byte line=0;
    	lineHeight=14;

    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    	g.drawString(""+labels[6],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);

    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    	g.drawString("Shrek2, v1.1.4",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    	g.drawString("05/2004,",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    	g.drawString("Shrek ® Northwind",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    	g.drawString("L.L.C.",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    	g.drawString("Shrek 2 TM and © 2004",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    	g.drawString("Northwind L.L.C.",7,textY+lineHeight*line++,Graphics.TOP |Graphics.LEFT 	);
    }

    public void drawQuitConfirm(Graphics g){
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    	g.setColor(255,255,255);
    	g.fillRect(0,0,screenWidth,screenHeight);
    	g.setColor(0);

    	g.drawString(labels[9],screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.TOP);
    	g.drawString("verlassen?",screenWidth/2,screenHeight/2+15,Graphics.HCENTER|Graphics.TOP);
    }

    /************** Input Events *************/
    public void keyReleased(int keyCode)
    {
    	// Same normalization as keyPressed and keyRepeated: key 2 or a code equal to Canvas.UP
    	// becomes -1, 8 or DOWN becomes -2, 4 or LEFT becomes -3, 6 or RIGHT becomes -4; other
    	// codes pass unchanged.
    	switch(keyCode) {
    	case KEY_NUM2:
    	case Canvas.UP:
    		keyCode = -1;
    		break;
    	case KEY_NUM6:
    	case Canvas.RIGHT:
    		keyCode = -4;
    		break;
    	case KEY_NUM8:
    	case Canvas.DOWN:
    		keyCode = -2;
    		break;
    	case KEY_NUM4:
    	case Canvas.LEFT:
    		keyCode = -3;
    		break;
    	}

    	releasedKey=keyCode;

    	if(player!=null && player.standing !=1 && keyCode != -3 && keyCode != KEY_NUM4 && keyCode == -4 && keyCode == KEY_NUM6)
    	{
    		PlayerSprite.stopRequested=1;
    		if(player.frame !=3){
    			player.frame=3;
    		}
    		player.standing=1;
    	}
        // During play, releasing any key except #, 1 and * asks the player to stop: stopRequested
        // is set, the frame goes to 3 and standing to 1.
        if(screenState  == 11) {

        	if(keyCode != KEY_POUND && keyCode != KEY_NUM1 && keyCode != KEY_STAR) {
        		PlayerSprite.stopRequested=1;
        		if(player.frame !=3) {
        			player.frame=3;
        		}
        		player.standing=1;
        	}
        	keyHoldCount=0;
        }
     }

    /**
     * Central input handler for both real keys and the codes from commandAction; -6, and on most
     * screens also 32 and -5, confirm, while -7 goes back or pauses, and up and down move
     * selections.
     */
    public void keyPressed(int keyCode ) {

    	// Checked before normalization: raw codes -1 to -4 arriving during play are dropped, so in
    	// state 11 only the number keys, after being mapped to those same codes, reach
    	// handleGameKey.
    	if(screenState == 11 && keyCode > -5 && keyCode <= -1) {
    		return;
    	}
    	switch(keyCode) {
    	case KEY_NUM2:
    	case Canvas.UP:
    		keyCode = -1;
    		break;
    	case KEY_NUM6:
    	case Canvas.RIGHT:
    		keyCode = -4;
    		break;
    	case KEY_NUM8:
    	case Canvas.DOWN:
    		keyCode = -2;
    		break;
    	case KEY_NUM4:
    	case Canvas.LEFT:
    		keyCode = -3;
    		break;
    	}
    	lastKey=keyCode;
    	if(player!=null  && player.standing !=1 && keyCode != -3 && keyCode != KEY_NUM4 && keyCode == -4 && keyCode == KEY_NUM6)
    	{
    		PlayerSprite.stopRequested=1;
    		if(player.frame !=3){
    			player.frame=3;
    		}
    		player.standing=1;
    	}
    	// Dispatch on the current screen; each branch that changes screen also swaps the commands
    	// so the soft keys match the new screen.
    	switch(screenState) {

        case 0 :

            break;

        case 1 :

            // Leaving the title frees the title picture and title music, shows the select command,
            // and loads "/BG" into cloudImage as the menu background.
            if(keyCode == -6) {  

                screenState =2;

                background.cloudImage=null;
                titleImage=null;
                soundPlayer.releasePlayer();

                removeCommand(startCommand);
                addCommand(selectCommand);

                try{
                    background.cloudImage =Image.createImage("/BG");
                }catch(Exception e){}
            }
            break;

        case 2 :

            // Confirm on the menu: cursorBlink 15 keeps the chosen label lit, then the selected
            // row picks the next screen.
            if((keyCode == -6) || (keyCode == 32) || (keyCode ==-5)) {	

                cursorBlink = 15;
                // Resume: back to play with the pause command, and the menu reset so row 0 is
                // hidden again.
                if(menuSelection == 0) {
                    screenState =11;

                    pausedFlag = 0;
                    menuSelection = 1;

                    removeCommand(selectCommand);
                    addCommand(pauseCommand);

                }

                else if( menuSelection  == 1) {

                    // New game: clears any paused game, starts at stage 1 with 3 lives and goes to
                    // difficulty selection; the level itself is loaded when a difficulty is
                    // confirmed.
                    pausedFlag =0;
                    screenState =21;
                    stage =1;
                    resetLevel();
                    player.lives = 3;
                    levelTicks = 0;
                }

                else if(menuSelection  == 2) {

                	screenState =3;
                    helpScroll= 0;
                    removeCommand(selectCommand);
                    addCommand(menuCommand);

                }
                else if(menuSelection  == 3) {
                	screenState=4;
                    controlsPage =0;
                    removeCommand(selectCommand);
                    addCommand(menuCommand);
                    addCommand(continueCommand);
                }
                else if(menuSelection  == 4) {

                	screenState =5;
                    removeCommand(selectCommand);
                    addCommand(menuCommand);
                }
                else if(menuSelection  == 5) {

                	screenState=6;
                    optionSelection = 0;
                }

                else if(menuSelection  == 6) {

                	screenState=7;
                    removeCommand(selectCommand);
                    addCommand(menuCommand);
                }
                else if(menuSelection  == 7) {

                    removeCommand(selectCommand);
                    addCommand(yesCommand);
                    addCommand(noCommand);
                    screenState=8;
                }

            }

            else if(keyCode == -2) {
            	// Down stops at row 7; up stops at row 1 without a paused game and at row 0 with
            	// one, so the hidden resume row cannot be selected.
            	if(menuSelection < 7){
            		menuSelection++;
            		cursorBlink = 0;
            	}
            }

            else if(keyCode == -1) {

                if(pausedFlag == 0 &&
                        menuSelection > 1) {
                    menuSelection--;
                    cursorBlink = 0;
                }

                else if(pausedFlag == 1 &&
                        menuSelection > 0) {
                    menuSelection--;
                    cursorBlink = 0;
                }

            }
            break;

        case 3 :

            // Scrolls the help text by 14 pixels, limited by the same bounds drawHelp uses for its
            // arrows; there is no break, so execution continues into case 4, whose confirm branch
            // returns from help to the menu.
            if(keyCode == -1) {
            	if(helpScroll < 0){
            		helpScroll+=14;
            	}
            }
            else if(keyCode == -2) {
                if(helpScroll >-100){
                    helpScroll-=14;
                }
            }

        case 4 :

            // -7 turns the controls screen to page 1 once and removes the continue command, which
            // then has nothing more to do.
            if(keyCode == -7) { 
                if(controlsPage == 0){
                    controlsPage = 1;

                    removeCommand(continueCommand);
                }
            }
            // Confirm returns to the menu; on controls page 0 the continue command is still shown
            // and is removed first.
            if(keyCode == -6 || keyCode == 32 || keyCode ==-5) {
            	
	            if(screenState == 4 && controlsPage == 0){
	            	removeCommand(continueCommand);
	                
	            }
	            screenState =2;
	            
	            if( screenState != 5){
	                removeCommand(menuCommand);
	                addCommand(selectCommand);
	                System.out.println("Screw Up 3");
	            }
            }          
        
            break;

        case 5 :

        case 7 :

        	// Best times and about share one handler: confirm goes back to the menu and restores
        	// the select command.
        	if(keyCode == -6 || keyCode == 32 || keyCode ==-5) {
                screenState =2;

                if( screenState != 5)
                {
                    removeCommand(menuCommand);
                    addCommand(selectCommand);
                    System.out.println("Screw Up 3");
                }
            }
            break;

        case 6 :

            // Up and down keep optionSelection within 0 to 2, the rows drawn by drawOptions.
            if(keyCode == -1) {
                if(optionSelection > 0)
                {
                    optionSelection--;
                }
            }
          
            // Down pressed
            else if(keyCode == -2) {
                if(optionSelection < 2)
                {
                    optionSelection++;
                }
            }

            else if((keyCode == -6) || (keyCode == 32) || (keyCode ==-5)) {

                // Row 0 toggles sound between 0 and 1 and saves the new value at once.
                if(optionSelection == 0) {
                    if(soundFlag == 0) {
                        soundFlag = 1;
                        
                    }
                    else {
                        soundFlag =0;
                    }

                    saveSettings(soundFlag);
                }
                
                else if(optionSelection == 1) {
                	// Row 1 deletes the three best-time stores "my0" to "my2"; loadRecords then
                	// creates them empty, filling every slot with "***" and -1, and the best-times
                	// screen is shown.
                	try{
                		for(byte i=0; i < 3; i++) {
                			RecordStore.deleteRecordStore("my"+i);
                		}
                	}catch(Exception e){}
                    loadRecords();
                    screenState = 5;
                }
                else {
                	screenState =2;
                }
            }

            break;

        case 8 :

            // -6 (yes) ends the application through the MIDlet; -7 (no) removes both prompt
            // commands and returns to the menu.
            if(keyCode == -6) {

                midlet.exitGame();
            }
            else if(keyCode == -7) {
                removeCommand(yesCommand);
                removeCommand(noCommand);
                addCommand(selectCommand);
                System.out.println("Screw Up 4");
                screenState =2;
            }
            break;

        case 10 :
            // Confirm skips ahead in the story: page 1 moves to page 2 and restarts its frame
            // count, page 2 starts stage 1 at once.
            if((keyCode == -6) || (keyCode == 32) || (keyCode ==-5)) {
                if(textPage == 1) {
                    textPage = 2;
                    storyTicks = 0;
                    
                }
                else {
                    textPage = 1;
                    screenState = 11;
                    resetLevel();
                    storyTicks = 0;
                    removeCommand(startCommand);
                    addCommand(pauseCommand);
                    // The assignment inside the call sets stage to 1 and loads that level in one
                    // step.
                    background.loadLevel(stage = 1);
                    soundPlayer.releasePlayer();
                    background.goalImage = null;
                    try{
                        background.goalImage = Image.createImage("/lev_over");
                    }catch(Exception e){}
                }
            }

            break;

        case 11 :
        	// -7 during play pauses: the menu opens with the resume row selected and the cursor at
        	// y 10, and the countdown stops.
        	if(keyCode == -7)
        	{
        		pausedFlag = 1;
        		
                screenState =2;

                menuCursorY = 10;
                menuSelection = 0;
                timerActive = 0;

                removeCommand(pauseCommand);
                addCommand(selectCommand);
                System.out.println("Screw Up 5");
        	}
        	else
        	{
        		// Unless the player is in state 4, the first game key also starts the countdown,
        		// which stays off until then after a level loads.
        		if( PlayerSprite.state != 4){
	        		timerActive=1;
	        		handleGameKey(keyCode);
        		}
        	}
            break;

        case  20 :
        	// Retry: resets the level and then scrolls forward step by step to
        	// level.resumeSegment; stepping keeps pits from making the player fall during this,
        	// and the 10 loading frames hide the result.
        	if(keyCode == -6 || keyCode == 32 || keyCode ==-5)
        	{
        		resetLevel();				
				stepping =true;
				playing = false;

				// Each scrollForward moves 4 pixels and the segment index rises once per 5 calls,
				// so reaching segment 12 from the reset value 2 takes about 50 calls.
				while( level.currentSegment < level.resumeSegment){
        			scrollForward();
        		}
				stepping = false;
				playing = true;
				player.currentVine = level.lastVine;
				screenState = 11;
				loadingTicks = 10;
				removeCommand(selectCommand);
				addCommand(pauseCommand);
        	}
        break;

        case 21 :
               // Confirm sets up the run: donkey picture for the story, closed story bars, time
               // from the difficulty, the level for the current stage, and the intro music if
               // sound is on.
               if( keyCode  == -6 || keyCode == 32 || keyCode == -5) {
                    removeCommand(selectCommand);
                    addCommand(startCommand);
                    screenState = 10;
                    if(background.goalImage  != null)
                    {
                        background.goalImage = null;
                    }
                    try{
                        background.goalImage = Image.createImage("/donkey");
                    }catch(Exception e){}
                    pausedFlag = 0;
                    barHeight = 0;
                    // Times in seconds: 60 * 7 = 420 (7:00), 60 * 6 = 360 (6:00) and 60 * 4 + 30 =
                    // 270 (4:30); startTime keeps the value to measure the time used.
                    if(difficultyIndex == 0)
                    {
                        startTime = timeLeft = 60 * 7;
                    }
                    else if(difficultyIndex==1)
                    {
                        startTime = timeLeft = 60 * 6;
                    }
                    else
                    {
                        startTime = timeLeft = (60 * 4) +30;
                    }
                    background.loadLevel(stage);
                    timerActive = 0;
                    if(soundFlag  == 1)
                    {
                        soundPlayer.releasePlayer();
                        soundPlayer.playIntroMusic();
                    }
                }
                else if(keyCode  == KEY_NUM8 || keyCode == -2){
                    if( difficultyIndex < 2)
                    {
                       difficultyIndex++; 
                    }
                }
                else if(keyCode  == KEY_NUM2 || keyCode == -1){
                    if(difficultyIndex >  0)
                    {
                        difficultyIndex--;
                    }
                }
                else if(keyCode == -7){
                	screenState =  2;
                }

            break;

            case 22 :

            	// Time ran out: confirm returns to the menu with "new game" selected and resets
            	// the level.
            	if(keyCode == -6 || keyCode == 32 || keyCode ==-5)
            	{
            		screenState = 2;
            		menuSelection =1;
            		resetLevel();
            	}
            break;

            case 25 :

            	if(keyCode == -6 || keyCode == 32 || keyCode ==-5)
            	{
            		// At stage 2 the menu is shown; otherwise the next stage is loaded and play
            		// continues with the donkey picture and the timer off until the next key.
            		if(stage == 2)
            		{
            			screenState = 2;
            			menuSelection = 1;
            		}
            		else
            		{
            			stage++;
            			background.loadLevel(stage);
            			screenState = 11;

            			level.lastVine = 0;
            			background.goalImage = null;
            			try{
            				background.goalImage = Image.createImage("/donkey");
            			}catch(Exception e){}
            			timerActive=0;
            			removeCommand(selectCommand);
            			addCommand(pauseCommand);
            		}
            		// Both paths reset the level, so the new stage starts from segment 2 with
            		// fresh player values.
            		resetLevel();

            	}
            break;

            case 27 :

            	if(keyCode == -6 || keyCode == 32 || keyCode ==-5)
            	{
            		// A new best time is offered when no time is stored or the time used is at
            		// most the stored one; for example stored 200 and used 180 or 200 opens the
            		// name form, used 250 only brings back the select command.
            		if(gameWon)
            		{
            			if((startTime-timeLeft  > recordTimes[difficultyIndex])  && (recordTimes[difficultyIndex] != -1))
            			{
            				addCommand(selectCommand);
            				System.out.println("Screw Up 6");
            			}
            			else
            			{
            				midlet.showNameForm();
            			}
            		}
            		resetLevel();

            		screenState =  2;
            		menuSelection= 1;
            	}
		break;

       }
    }

    /**
     * Normalizes a held key and passes it on: during play it also starts the countdown and
     * forwards the key to keyPressed unless it is 5, 32, -5, #, 1 or *; in the menu it forwards
     * the key and sets keyHoldCount.
     */
    public void keyRepeated(int keyCode){
    	switch(keyCode) {
	    	case KEY_NUM2:
	    	case Canvas.UP:
	    		keyCode = -1;
	    		break;
	    	case KEY_NUM6:
	    	case Canvas.RIGHT:
	    		keyCode = -4;
	    		break;
	    	case KEY_NUM8:
	    	case Canvas.DOWN:
	    		keyCode = -2;
	    		break;
	    	case KEY_NUM4:
	    	case Canvas.LEFT:
	    		keyCode = -3;
	    		break;
    	}
    	repeatKey=keyCode;
    	
    	if(player!=null && player.standing !=1 && keyCode != -3 && keyCode != KEY_NUM4 && keyCode == -4 && keyCode == KEY_NUM6)
    	{
    		PlayerSprite.stopRequested=1;
    		if(player.frame !=3){
    			player.frame=3;
    		}
    		player.standing=1;
    	}
    	
    	if(screenState  == 11){
    		timerActive =1;

            if((keyCode != Canvas.KEY_NUM5 && keyCode != 32 && keyCode != -5) && keyCode != KEY_POUND && keyCode !=  KEY_NUM1 && keyCode != KEY_STAR) {
                if(keyCode == KEY_NUM4) {
                    if(keyCode !=  KEY_NUM4){
                        return;
                    }
                    else if(PlayerSprite.state == 2){

                    	return;
                    }
                }

                if((keyCode ==  -1) && (keyCode == -2) && (keyCode == -3) && (keyCode == -4) ) {
                    if(player.standing == 1){
                        keyPressed(keyCode);
                    }
                }
                else {
                    keyPressed(keyCode);
                }
            }
        }
        else if(screenState  == 2 ) {
                if( (keyCode != 32 || keyCode != Canvas.KEY_NUM5 || keyCode != -5)) {
                    keyPressed(keyCode);
                    keyHoldCount =1;
                }
        }
    }
    
    /**
     * Applies one game key to the player state machine, using PlayerSprite.state (0 to 7 in the
     * shown code), facing (0 for the right key, 1 for the left key), leaping and the current
     * segment.
     */
    public void handleGameKey(int keyCode){

        // While a leap is in progress, keys are ignored unless the player is in state 3.
        if(player.leaping == 1)
        {
            if(PlayerSprite.state != 3)
            {
                return;
            }
        }
        switch(keyCode) {

        case -1 :
        case KEY_NUM2 :
            // In state 3, up raises startY by 6 pixels while it is above 10 and counts the step;
            // in states 0 and 1 it switches to state 2.
            if(PlayerSprite.state == 3)
            {
                if(PlayerSprite.startY > 10)
                {
                	PlayerSprite.startY -= 6;
                    player.climbSteps++;
                }
            }
            else if(PlayerSprite.state == 1 || PlayerSprite.state == 0)
            {
            	PlayerSprite.state = 2;
            }

            break;

        case KEY_NUM4 :
        case -3 :

           // Left works only beyond segment 2, the segment resetLevel starts on, so the player
           // cannot walk off the start of the track.
           if(PlayerSprite.state == 1 && level.currentSegment > 2) {
                // Facing the other way, the first press only turns the player round and clears
                // spellHits; a second press can start walking.
                if( PlayerSprite.facing == 0) {
                	PlayerSprite.facing = 1;
                    player.frame = 1;
                    player.spellHits = 0;
                }
                else {
                    // A walk starts only if the neighbouring ground is low enough: startY 60 plus
                    // 30 is 90, so ground at 100 allows it, while ground at 80 blocks it.
                    if(PlayerSprite.startY+30 < nextGroundY) {
                    	PlayerSprite.state = 1;
                        player.standing=0;
                        PlayerSprite.stopRequested=0;
                        moveDirection = 1;
                    }
                }
            }

            else if(PlayerSprite.state == 2)
            {
                // Already in state 2 and facing left: starts a leap once, resetting airTime.
                if( PlayerSprite.facing == 1 && level.currentSegment > 2 && player.leaping != 1)
                {
                    player.leaping = 1;
                    player.airTime = 0;
                }
            }

           else if(PlayerSprite.state == 3)
            {
                // From state 3, left always ends in state 2 with a leap facing left; the two
                // branches differ only in whether facing must change.
                if( PlayerSprite.facing == 1)
                {
                	PlayerSprite.state = 2;
                    player.leaping = 1;
                    player.airTime = 0;
                    player.actionTimer = 4;
                }
                else
                {
                	PlayerSprite.facing = 1;
                	PlayerSprite.state = 2;
                    player.leaping = 1;
                    player.airTime = 0;
                    player.actionTimer = 4;
                }
            }
            break;

        case KEY_NUM8 :
        case -2 :

             // In state 3, down lowers the player by 6 pixels per press and undoes one climb step.
             if(PlayerSprite.state == 3)
            {
                player.climbSteps--;
                PlayerSprite.startY += 6;
                // reached the lower end of the current vine
                if(PlayerSprite.startY >= background.vines[player.currentVine].top + background.vines[player.currentVine].boxHeight - 5)
                {
                	// At the lower end the player leaves state 3 for state 2 with actionTimer 12,
                	// not the 4 used when jumping off sideways.
                	PlayerSprite.state = 2;
                    player.actionTimer = 12;
                    player.airTime = 0;
                }
            }

            break;

        case KEY_NUM6 :
        case -4 :

            // Mirror of the left-key case, bounded by the level length instead of segment 2, with
            // moveDirection 2.
            if(PlayerSprite.state == 1 && level.currentSegment < background.levelLength) {
                if( PlayerSprite.facing == 1) {
                	PlayerSprite.facing = 0;
                    player.frame = 1;
                }
                else {
                    if(PlayerSprite.startY + 30 < nextGroundY ) {
                    	PlayerSprite.state = 1;
                        moveDirection = 2;
                        player.standing=0;
                        PlayerSprite.stopRequested=0;
                    }
                }
            }

              else if(PlayerSprite.state == 2) {
                if( PlayerSprite.facing == 0 && player.leaping != 1 && level.currentSegment < background.levelLength)
                {
                    player.leaping = 1;
                    player.airTime = 0;
                }
            }

              else if(PlayerSprite.state == 3)
            {
                if( PlayerSprite.facing == 0)
                {
                	PlayerSprite.state = 2;
                    player.leaping = 1;
                    player.airTime = 0;
                    player.actionTimer = 4;
                }
                else
                {
                	PlayerSprite.facing = 0;
                	PlayerSprite.state = 2;
                    player.leaping = 1;
                    player.airTime = 0;
                    player.actionTimer = 4;
                }
            }

            break;

        case KEY_NUM0:

            // Key 0 toggles attacking mode and resets frameSide.
            player.attacking = !player.attacking;
            player.frameSide = 0;

        	break;

        case Canvas.KEY_NUM5 :

            // Key 5 acts only in attacking mode with no attack phase running and outside state 2:
            // the current state is kept in stance and the player enters state 5.
            if(player.attackPhase == 0 && player.attacking) {
                if(PlayerSprite.state != 2) {
                    player.stance =  PlayerSprite.state;
                    PlayerSprite.state = 5;
                    if( PlayerSprite.facing == 0) {
                        player.attackPhase = 0;
                        player.spellHits++;
                    }
                    // spellHits wraps back to 0 when it reaches 4.
                    if(player.spellHits >= 4) {
                        player.spellHits = 0;
                    }
                }
            }

            break;
        }

    }

    /**
     * Moves the view one 4-pixel step forward: shifts scroll and cloud offsets, advances
     * scrollPhase and, on a segment boundary, the segment index with its checkpoint, flags and
     * end-of-level check, then tests the new segment for a pit.
     */
    public void scrollForward(){

        // Clouds move 2 pixels per step, half the ground speed.
        scrollOffset -=4;
        background.cloudX-=2;
        scrollPhase++;

        level.offsetX -= 4;

        // scrollPhase skips 0 so that the positive range 1 to 11 and the negative range -1 to -11
        // used by scrollBackward have no shared value.
        if(scrollPhase  == 0) {
            scrollPhase++;
        }

        // Forward boundaries: from phase 1 the values 6 and 11 are reached every 5 steps, and 11
        // is reset to 1 below; -5 and 1 are the matching boundaries when moving forward from the
        // negative range that scrollBackward leaves.
        if(scrollPhase == -5 || scrollPhase ==  1 || scrollPhase ==  6 || scrollPhase ==  11) {
            level.currentSegment++;

            // A segment whose height code is 1 becomes the checkpoint as it is passed.
            if(level.tileHeights[level.currentSegment-1] == 1 ){
                level.checkpoint=(byte)(level.currentSegment-1);
            }

            // onGround is 1 only on stage 1 segments 94 and 95 and is recalculated at every
            // boundary.
            if((level.currentSegment == 94 || level.currentSegment == 95) && stage ==1)
            {
                onGround = 1;
            }
            else
            {
                onGround = 0;
            }

            player.spellHits = 0;

            if(level.currentSegment ==30)
            {
                level.sideFlag=30;
            }
            // Passing the last segment ends the stage: stage 1 shows the level-complete screen,
            // any later stage marks the game won and shows the game-over screen.
            if(level.currentSegment   >= background.levelLength) {
                if(stage  == 1)
                {
                    screenState = 25;
                    removeCommand(pauseCommand);
                    addCommand(selectCommand);
                    System.out.println("Screw Up 7");

                }
                else {
                    screenState = 27;
                    gameWon=true;
                    removeCommand(pauseCommand);
                    addCommand(selectCommand);
                }

            }

        }

        // Height code -1 marks a pit: a player walking in state 1 enters state 7 at a screen x
        // derived from the scroll offset, the rope drops by 45 and the timer stops; stepping skips
        // this during the retry fast-forward.
        if(level.tileHeights[level.currentSegment] == -1) {
            if(PlayerSprite.state !=  2 && stepping == false)
            {
                if( PlayerSprite.state == 1)
                {
                	PlayerSprite.state = 7;
                    player.animTick = 0;
                    // For example scrollOffset -200 and segment 12 give -200 + 240 - 5 = 35.
                    PlayerSprite.startX = scrollOffset + (level.currentSegment * 20) - 5;
                    background.ropeDrop -= 45;
                    timerActive = 0;
                }
            }
        }

        // Every full 5-step segment cycle that reaches 11 also moves the background column on by
        // one.
        if(scrollPhase == 11) {
            background.playerColumn++;
            scrollPhase =1;
        }
        player.stunned =1;
    }


 /**
  * Reverse of scrollForward: moves the view 4 pixels back, lowers scrollPhase skipping 0, and on
  * the boundaries -1, -6, -11 and 5 lowers the segment index; no end-of-level check is made.
  */
 public void scrollBackward(){
    scrollOffset +=4;
    background.cloudX+=2;
   scrollPhase--;
   level.offsetX +=4;

   if(scrollPhase  == 0) {
       scrollPhase--;
   }

   // From phase 1, going back hits 0, which is skipped to -1, so the index drops on the first
   // backward step out of the positive range.
   if(scrollPhase == -1 || scrollPhase == -6 || scrollPhase == 5 || scrollPhase == -11) {
       level.currentSegment--;
       player.spellHits = 0;
       // The segment just left becomes the checkpoint if its height code is 1.
       if(level.tileHeights[level.currentSegment+1] == 1 ){
           level.checkpoint=(byte)(level.currentSegment+1);
       }

       // onGround is set for stage 1 segments 93 and 94 and stage 2 segments 18 and 108 when
       // reached backwards.
       if((level.currentSegment == 93 && stage ==1) || (level.currentSegment == 94 && stage ==1)
               || (level.currentSegment == 18 && stage ==2) || (level.currentSegment == 108 && stage ==2))
       {
           onGround = 1;
       }
       else
       {
           onGround = 0;
       }
   }
   // Only a player walking in state 1 falls into a pit when stepping back; unlike scrollForward,
   // startX is left unchanged.
   if(level.tileHeights[level.currentSegment] == -1) {
       if(PlayerSprite.state ==  1 && stepping ==false){
           if(PlayerSprite.state ==  1) {
           	PlayerSprite.state = 7;
               background.ropeDrop -= 45;
               player.animTick = 0;
               timerActive = 0;

           }
       }
   }

   // At -11 the background column moves back by one and the phase returns to -1, keeping the
   // backward cycle at 5 steps.
   if(scrollPhase == -11) {
       background.playerColumn--;
       scrollPhase =-1;
   }

    player.stunned =1;

   }

    /**
     * Maps the height code of the current segment, and of the neighbour in the facing direction,
     * to ground lines: 0 is 150, 3 is 80, 4 is 70, 5 is 60, 6 is 55, 7 is 10, any other code 100,
     * each plus scrollBase.
     */
    public void updateGroundY(){

    	if(level.tileHeights[level.currentSegment] == 0){
    		groundY = 150 + scrollBase;
    	}
    	else if(level.tileHeights[level.currentSegment]  == 3) {
    		groundY = 80 + scrollBase;
    	}
    	else if(level.tileHeights[level.currentSegment]  == 4) {
    		groundY = 70 + scrollBase;
    	}
    	else if(level.tileHeights[level.currentSegment]  == 5) {
    		groundY = 60 + scrollBase;
    	}
    	else if(level.tileHeights[level.currentSegment]  == 6) {
    		groundY = 55 + scrollBase;
    	}
    	else if(level.tileHeights[level.currentSegment]  == 7) {
    		groundY = 10 + scrollBase;
    	}
    	else {
    		groundY = 100 + scrollBase;
    	}

    	// facing 0 looks at the next segment, facing 1 at the previous one; handleGameKey compares
    	// the result with the player's position before starting a walk.
    	if( PlayerSprite.facing ==  0){
    		if(level.tileHeights[level.currentSegment+1] == 0){
    			nextGroundY = 150 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment+1]  == 3) {
    			nextGroundY = 80 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment+1]  == 4) {
    			nextGroundY = 70 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment+1]  == 5) {
    			nextGroundY = 60 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment+1]  == 6) {
    			nextGroundY = 55 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment+1]  == 7) {
    			nextGroundY = 10 + scrollBase;
    		}
    		else {
    			nextGroundY = 100 + scrollBase;
    		}
    	}
    	else {
    		if(level.tileHeights[level.currentSegment-1] == 0){
    			nextGroundY = 150 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment-1]  == 3) {
    			nextGroundY = 80 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment-1]  == 4) {
    			nextGroundY = 70 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment-1]  == 5) {
    			nextGroundY = 60 + scrollBase;
    		}
    		else if(level.tileHeights[level.currentSegment-1]  == 6) {
    			nextGroundY = 55 + scrollBase;
    		}
    		else {
    			nextGroundY = 100 + scrollBase;
    		}
    	}

    }

    /**
     * Puts track, player and renderer back to the start of a stage: segment 2, scroll and phase
     * reset, player walking right at (30, 60) with 50 health and attacking off; the stage, lives
     * and timer values are left as they are.
     */
    public void resetLevel(){

    	playing = true;
    	storyTicks = 0;
    	textPage =1;
    	stepping =false;
    	scrollOffset =0;
    	scrollBase =0;
    	groundY =175;

    	onGround =0;

    	scrollPhase = 1;

    	/* Setup segments */
    	level.offsetX =0;
    	// A 20-pixel segment width here matches the 5 scroll steps of 4 pixels per segment used by
    	// scrollForward and scrollBackward.
    	level.endX =190;
    	level.segmentWidth =20;
    	// Starting at segment 2 leaves segments 0 and 1 behind the player, which updateGroundY can
    	// read as the previous segment, and handleGameKey allows no left walk at 2.
    	level.currentSegment=2;
    	PlayerSprite.facing = 0;
    	PlayerSprite.state =1;
    	player.stance = 0;
    	PlayerSprite.startX = 30;
    	PlayerSprite.startY =60;
    	player.frame = 1;
    	player.airTime =0;
    	player.leaping = 0;
    	player.stunned = 0;
    	player.drownFrame =0;
    	player.currentVine=0;
    	player.climbSteps=0;
    	player.standing=1;
    	player.onPlatform=1;

    	background.cloudX = 0;
    	background.cloudY = 0;
    	background.playerColumn =1;
    	background.ropeDrop =-15;
    	background.stoneState = 0;
    	background.animFrame = 0;
    	background.offsetX =0;
    	background.offsetY =0;
    	background.monsterHitFlag = 0;

    	player.health =50;
    	player.attacking = false;

    	// Ground heights are recomputed last, after the segment and facing are reset.
    	updateGroundY();
    	gameWon=false;
    }

    /**
     * Reads the label resource one byte at a time and fills labels from index 0, ending each entry
     * at a '~'; text after the last '~' is dropped, and without the resource the built-in labels
     * stay.
     */
    public void loadLabels() {
    	 try {
             Class c = this.getClass();
        // The resource is opened once just to test that it exists and a second time to read it.
        if(c.getResourceAsStream("/All_Text_Eng.txt") != null) {

                InputStream stream = c.getResourceAsStream("/All_Text_Eng.txt");

                String tempBuffer="";

                byte k = 0;
                byte[] buffer = new byte[1];

                while(stream.read(buffer) != -1 ){

                    String temp = new String(buffer);

                    // Each single byte becomes a one-character string; a '~' stores the collected
                    // text as the next label, any other byte is appended.
                    if(temp.equals("~")) {
                        labels[k++] = tempBuffer;
                        tempBuffer = "";
                    }

                    else{
                        tempBuffer = tempBuffer +temp;
                    }
                }
                stream.close();
            }
        }

        catch(Exception e) {
            e.printStackTrace();
        }
    	
    }

/**
 * Stores the best time for one difficulty as "name:seconds" in store "my" plus the index, creating
 * it if needed; the first save adds the record and later saves overwrite record 1, the first ID
 * RMS gives a new store.
 */
public void saveRecord(int difIndex, String userName, int recTime){

        try{
            try{
                RecordStore  tempStore = RecordStore.openRecordStore("my"+difIndex, true);
                String tempString =""+userName+":"+recTime;
                byte[]tempByte = tempString.getBytes();


                if(tempStore.getNumRecords() == 0) {
                    tempStore.addRecord(tempByte, 0, tempByte.length);
                }
                else {
                    tempStore.setRecord(1, tempByte, 0, tempByte.length);
                }

                tempStore.closeRecordStore();
            }
            catch(RecordStoreNotFoundException rnfe) {  }
        }
        catch( RecordStoreException rse) {

        }
    }
    /**
     * Stores the sound flag as "flag:" in the "settings" store, adding the record the first time
     * and overwriting record 1 after that.
     */
    public void saveSettings(int soundFlag ){

        try{
            try{
                RecordStore  tempStore = RecordStore.openRecordStore("settings", true);
                String tempString =""+soundFlag+":";
                byte[]tempByte = tempString.getBytes();


                if(tempStore.getNumRecords() == 0) {
                    tempStore.addRecord(tempByte, 0, tempByte.length);
                }
                else {
                    tempStore.setRecord(1, tempByte, 0, tempByte.length);
                }

                tempStore.closeRecordStore();
            }
            catch(RecordStoreNotFoundException rnfe) {  }
        }
        catch( RecordStoreException rse) {

        }
    }
    /**
     * Reads the sound flag from the single "settings" record, using the text before the last ':';
     * an empty store gives 1, and any exception leaves the current value.
     */
    public void loadSettings(){
        try
        {
            RecordStore  tempStore = RecordStore.openRecordStore("settings", true);

    if(tempStore.getNumRecords() == 1) {
        byte [] data = tempStore.getRecord(1);
        String temp = new String(data);

        int delim = temp.lastIndexOf(':');

        System.out.println("SoundFlag--" + soundFlag);
	
	soundFlag = (byte) Integer.parseInt(temp.substring(0,delim));
        System.out.println("SoundFlag--" + soundFlag);
	}
        else {
                soundFlag = 1;
              }

            tempStore.closeRecordStore();
        }
        catch(Exception e){
        }
    }

    /**
     * Fills recordNames and recordTimes from the stores "my0" to "my2", creating each store if
     * missing; a store without exactly one record gives "***" and -1.
     */
    public void loadRecords() {
        for(byte  k  = 0; k < 3; k++) {
            try
            {
                RecordStore  tempStore = RecordStore.openRecordStore("my"+k, true);

                if(tempStore.getNumRecords() == 1) {
                    byte [] data = tempStore.getRecord(1);
                    String temp = new String(data);

                    // The split uses the last ':', so a name that itself contains ':' stays whole;
                    // for example "A:B:95" gives the name "A:B" and 95 seconds.
                    int delim = temp.lastIndexOf(':');
                    recordNames[k] = temp.substring(0,delim);
                    recordTimes[k] = Integer.parseInt(temp.substring(delim+1));
                }
                else {
                    recordNames[k] = "***";
                    recordTimes[k] = -1;
                }

                tempStore.closeRecordStore();
            }

            catch(Exception e){

            }
        }
    }

    /**
     * When the Canvas is hidden during play, the game is paused into the menu with the resume row
     * selected and the timer stopped, as the -7 key does, though the commands are not swapped
     * here.
     */
    public void hideNotify() {
        if(screenState == 11) {
            pausedFlag = 1;
            menuSelection = 0;
            timerActive = 0;
            menuCursorY = 10;
            screenState =  2;
        }
    }

    /**
     * Requests a repaint and then sleeps 50 ms, without end; paint runs later on the display
     * thread, so this sets the frame rate of every timed screen.
     */
    public final void run() {
        while(true) {
            repaint();
            try {
                Thread.sleep(50);
            }
            catch( Exception ex2){}
        }
    }

}
