/*
 * Runs a timed number-matching game on an OpenGL ES 1.x surface: it lays out and draws a grid of
 * cells from Engine, three target numbers, a coin counter, a countdown timer, a button bar and
 * store, settings and how-to overlays. The constructor loads sounds; onSurfaceChanged then builds
 * every object with InitObjects and uploads the 78 textures, and only after that can onDrawFrame
 * advance the clock, slide moving cells and redraw. Touches go through onTouchEvent to onDown,
 * onMove and onUp, which build a selection, compare its sum with the targets, add score and ask
 * Engine to refill. Flags such as BUSY, PAUSED, COMPLETED, STORE, SETTINGS and HOWTO are shared
 * between touch handling and drawing. Game state is saved to and restored from the activity's
 * SharedPreferences by putGame and getGame, and resetGame banks the score and starts over.
 */
package galvelia.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that also owns the game's input handling, scoring, timer and sound; the
 * Context passed in is cast to MainActivity throughout, so it must be that activity.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Integer division gives 16 ms, so the frame cap in onDrawFrame works out to about 62 frames
	 * per second rather than exactly 60.
	 */
	private static final long FRAME_TIME = 1000 / 60;
	private static final int MAX_FPS = 60;

    /**
     * Set in onSurfaceChanged; the whole layout in InitObjects and the y flip in onTouchEvent
     * depend on them, so InitObjects must run after they are assigned.
     */
    private float scr_w, scr_h;
    public boolean DOWNSAMPLE = false; // use downsampled textures on small
                                       // screens

    public boolean BUSY = false; // check if cells are animating
    public boolean COMPLETED = false; // check for finish after time out
    public boolean PAUSED = false; // set while the game is paused
    public boolean HOWTO = false; // after open HowTo Screen
    /**
     * When false, PlaySound returns without playing; loaded from the SOUND preference in
     * InitObjects and toggled from the settings overlay.
     */
    private boolean SOUND = true;
    /**
     * Set by the SoundPool load listener; PlaySound plays nothing until it is true.
     */
    public boolean loaded = false;

    /**
     * Touch positions already converted to GL coordinates with the origin at the bottom left,
     * written through the synchronized setters and read by onDown, onMove and onUp.
     */
    private PointF DOWN_POINT, UP_POINT, MOVE_POINT;

    /**
     * Replaced in InitObjects on every surface change and in getGame when a saved game has a
     * different size.
     */
    public Engine engine;

    private DrawObject buttonback;
    private DrawObject pausebutton;
    private DrawObject newbutton;
    private DrawObject highscores;
    private DrawObject bankbutton;
    private DrawObject optionbutton;
    private DrawObject how;

    public DrawObject num_1_back, num_2_back, num_3_back, num_back;
    public OpenGLNum num_1, num_2, num_3;
    public OpenGLNum timer;
    private long shown_second = 10000000;
    /**
     * Milliseconds left in the round; onDrawFrame subtracts the frame time unless PAUSED, and the
     * value can fall below zero once the round is over.
     */
    public long gametime = 0;

    public DrawObject coin_back, coins_back;
    public DrawObject coin_blue, coin_red, coin_gold;
    public DrawObject coin_ico;
    public OpenGLNum coin_count;

    public DrawObject completed;
    public DrawObject pause;

    /**
     * Indexed by the case numbers in loadTextures; DrawObject.tex, Cell.tex, Cell.num and
     * TimerView.num (plus 60 for small digits) are all positions in this array.
     */
    int textureIDs[] = new int[78]; // array holding all Textures

    // all Store Stuff
    public boolean STORE = false;
    public Store store;

    // all Settings Stuff
    public boolean SETTINGS = false;
    public Settings settings;

    public Howto howto;

    public int score = 0;// store score for submitting if game isn the over
    /**
     * Coins earned in onUp for a red (color 1) or gold (color 2) first cell; the RED3 and GOLD4
     * preferences raise them to 3 and 4.
     */
    public int RED_VAL = 2, GOLD_VAL = 3;// standard cell-values

    /**
     * Time the previous frame finished waiting, so the next onDrawFrame can measure how long it
     * has been.
     */
    private long startTime = System.currentTimeMillis(); // used for fram-rate
                                                         // calculations

    Context context;
    Resources res;
    /**
     * Shared by every decode in loadTextures; its fields are set again before each decode.
     */
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    /**
     * InitSound runs here, before any surface exists, so samples are loading while the GL objects
     * are still being built.
     */
    public MyGLRenderer(Context con)
    {
        context = con;
        res = context.getResources();

        InitSound();
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        gl.glHint( gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_FASTEST );

        // The hex color is split into channels and divided by 255 for glClearColor's 0 to 1 range;
        // for example the red byte 0xce = 206 gives about 0.808.
        int color = Color.parseColor( "#cecece" );
        float r = Color.red( color ) / 255f;
        float g = Color.green( color ) / 255f;
        float b = Color.blue( color ) / 255f;
        float a = Color.alpha( color ) / 255f;

        gl.glClearColor( r, g, b, a ); // highlightcolor

        gl.glShadeModel( gl.GL_FLAT );

        // Depth testing is off because everything is flat 2D; later Draw calls cover earlier ones,
        // so the call order in onDrawFrame decides what appears on top.
        gl.glDisable( gl.GL_DEPTH_TEST );
        gl.glEnable( gl.GL_TEXTURE_2D );

        gl.glDisable( gl.GL_DITHER );
        gl.glDisable( gl.GL_LIGHTING );

        gl.glClear( gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT );
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        scr_h = height;
        scr_w = width;

        gl.glViewport( 0, 0, width, height );
        gl.glMatrixMode( gl.GL_PROJECTION );
        gl.glLoadIdentity();
        // Orthographic projection with one unit per pixel and y growing upward, which is why touch
        // y values are flipped to scr_h - y before hit testing.
        gl.glOrthof( 0, width, 0, height, 0, 1 );

        gl.glMatrixMode( gl.GL_MODELVIEW );
        gl.glLoadIdentity();
        gl.glShadeModel( gl.GL_FLAT );

        // Standard alpha blending so transparent areas of the ARGB textures let the layers beneath
        // show through.
        gl.glEnable( gl.GL_BLEND ); // activate alpha blending
        gl.glBlendFunc( gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA );

        // Fixed-point 0x10000 is 1.0, giving opaque white so textures are drawn in their own
        // colors.
        gl.glColor4x( 0x10000, 0x10000, 0x10000, 0x10000 );
        gl.glEnable( gl.GL_TEXTURE_2D );

        // init objects
        InitObjects();

        // Each surface change rebuilds all objects and a new Engine before textures are loaded; an
        // unfinished game therefore survives only through the SAVED preferences read at the end of
        // InitObjects.
        loadTextures( gl, context );
    }

    @Override
    public void onDrawFrame( GL10 gl )
    {
        // Elapsed time since the last frame; if it is shorter than FRAME_TIME the thread sleeps
        // the remainder and counts exactly FRAME_TIME. Example: dt 5 sleeps 11 ms and deducts 16.
        // If the sleep is interrupted, the measured dt is kept.
        long dt = (System.currentTimeMillis() - startTime);
        if( dt < FRAME_TIME )
            try
            {
                Thread.sleep( FRAME_TIME - dt );
                dt = FRAME_TIME;
            }
            catch( InterruptedException e1 )
            {
                e1.printStackTrace();
            }
        // Taken after the sleep so the next frame measures only its own work and waiting.
        startTime = System.currentTimeMillis();

        // While paused the clock stops; otherwise the frame time is deducted even after the round
        // is completed.
        if( !PAUSED )
            gametime = gametime - dt;

        if( !COMPLETED )
        {
            long tosec = gametime / 1000;
            // shown_second holds the last whole second shown, so the timer digits are rebuilt at
            // most once per second. Example: gametime 179500 gives tosec 179, and nothing changes
            // until it reaches 178999. Its large initial value makes the first frame refresh.
            if( tosec < shown_second )
            {
                shown_second = tosec;
                timer.setNum( tosec );
            }
            // Integer seconds truncate, so the round ends as soon as fewer than 1000 ms remain;
            // gametime 999 gives tosec 0 and completes.
            if( tosec <= 0 )
            {
                // Setting COMPLETED keeps this block from running again; SoundMap index 8 is the
                // time-up sample loaded last in InitSound.
                COMPLETED = true;
                PlaySound( SoundMap.get( 8 ), 1.0f );

                // The score is copied into a final local for the Runnable, and only a positive
                // score is handed to SubmitScore on the UI thread.
                final int temp = score;
                if( temp > 0 )
                {
                    ((MainActivity) context).runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((MainActivity) context).SubmitScore( temp );

                        }
                    } );
                }

            }
        }

        // BUSY is set by onUp after a match; each frame every moving cell takes one Slide step,
        // and BUSY clears on the first frame where no cell moved. Touch handling ignores input
        // until then.
        if( BUSY )
        {
            boolean STILL_MOVING = false; // if a cell is moving, set busy
                                          // afterwards.
            int temp = engine.Field.size();

            // Cells are checked by index on every pass, so a cell that stops moving is simply
            // skipped on later frames.
            for (int i = 0; i < temp; i++)
                if( engine.Field.get( i ).moving )
                {
                    engine.Field.get( i ).Slide();
                    STILL_MOVING = true;
                }
            BUSY = STILL_MOVING;
        }

        // Only the color buffer is cleared; depth testing is off, so there is no depth buffer to
        // maintain.
        gl.glClear( gl.GL_COLOR_BUFFER_BIT );

        int count = engine.Field.size();

        // When paused the field and selection are hidden and the pause banner is drawn in their
        // place.
        if( !PAUSED )
        {
            for (int i = 0; i < count; i++)
            // this draws our main cells on screen
            {
                Draw( gl, engine.Field.get( i ) );
            }

            // Selected cells are drawn after the field so the selection shade (texture 12) sits
            // over the cells it marks.
            count = engine.Selection.size();
            if( count != 0 )
                // draws the selection cells
                for (int i = 0; i < count; i++)
                    Draw( gl, engine.Selection.get( i ), 12 );// mark selection.
        }
        else
            Draw( gl, pause );

        // draw the interface - number backgrounds etc
        Draw( gl, num_back );

        // Each target display has maxnum digit blocks; only visible ones are drawn, using the
        // large digit textures 0 to 9.
        for (int i = 0; i < num_1.maxnum; i++)
            if( num_1.blocks.get( i ).visible ) // only draw visible numbers.
            Draw( gl, num_1.blocks.get( i ), false );
        for (int i = 0; i < num_2.maxnum; i++)
            if( num_2.blocks.get( i ).visible ) // only draw visible numbers.
            Draw( gl, num_2.blocks.get( i ), false );
        for (int i = 0; i < num_3.maxnum; i++)
            if( num_3.blocks.get( i ).visible ) // only draw visible numbers.
            Draw( gl, num_3.blocks.get( i ), false );

        // Bar backgrounds come before their icons and digits so they stay underneath.
        Draw( gl, coin_back );

        Draw( gl, coin_blue );
        Draw( gl, coin_red );
        Draw( gl, coin_gold );
        Draw( gl, coins_back );
        Draw( gl, coin_ico );
        Draw( gl, how );

        // The coin counter and the timer below use the small digit textures 60 to 69.
        int coin_size = coin_count.blocks.size();
        for (int i = 0; i < coin_size; i++)
            if( coin_count.blocks.get( i ).visible )
                Draw( gl, coin_count.blocks.get( i ), true );

        for (int i = 0; i < timer.maxnum; i++)
            if( timer.blocks.get( i ).visible )
                Draw( gl, timer.blocks.get( i ), true );

        // draw the button background
        Draw( gl, buttonback );

        Draw( gl, pausebutton );
        Draw( gl, newbutton );
        Draw( gl, highscores );
        Draw( gl, bankbutton );
        Draw( gl, optionbutton );

        // Draw completed screen
        if( COMPLETED )
            Draw( gl, completed );

        // Draw Store window
        if( STORE )
        {
            // Store overlay drawn after the main interface so it covers it; the same index i links
            // items[i], canbuy[i] and ConfirmBuy(i): 0 to 4 are the time extensions, 5 and 6 the
            // larger fields, 7 the gold upgrade and 8 the red upgrade.
            Draw( gl, store.background );
            Draw( gl, store.topbar );
            Draw( gl, store.closebutton );

            // The check mark appears only for items whose items flag is set; the item, price and
            // buy graphics are always drawn.
            if( store.items[0] )
                Draw( gl, store.time15_check );
            Draw( gl, store.time15 );
            Draw( gl, store.time15_price );
            Draw( gl, store.time15_buy );
            if( store.items[1] )
                Draw( gl, store.time30_check );
            Draw( gl, store.time30 );
            Draw( gl, store.time30_price );
            Draw( gl, store.time30_buy );
            if( store.items[2] )
                Draw( gl, store.time60_check );
            Draw( gl, store.time60 );
            Draw( gl, store.time60_price );
            Draw( gl, store.time60_buy );
            if( store.items[3] )
                Draw( gl, store.time90_check );
            Draw( gl, store.time90 );
            Draw( gl, store.time90_price );
            Draw( gl, store.time90_buy );
            if( store.items[4] )
                Draw( gl, store.time120_check );
            Draw( gl, store.time120 );
            Draw( gl, store.time120_price );
            Draw( gl, store.time120_buy );

            if( store.items[5] )
                Draw( gl, store.field6_check );
            Draw( gl, store.field6 );
            Draw( gl, store.field6_price );
            Draw( gl, store.field6_buy );

            if( store.items[6] )
                Draw( gl, store.field7_check );
            Draw( gl, store.field7 );
            Draw( gl, store.field7_price );
            Draw( gl, store.field7_buy );

            if( store.items[7] )
                Draw( gl, store.gold4_check );
            Draw( gl, store.gold4 );
            Draw( gl, store.gold4_price );
            Draw( gl, store.gold4_buy );

            if( store.items[8] )
                Draw( gl, store.red3_check );
            Draw( gl, store.red3 );
            Draw( gl, store.red3_price );
            Draw( gl, store.red3_buy );

            // Bank balance digits in small textures, followed by the coin icon.
            coin_size = store.bankcoin.blocks.size();
            for (int i = 0; i < coin_size; i++)
                if( store.bankcoin.blocks.get( i ).visible )
                    Draw( gl, store.bankcoin.blocks.get( i ), true );

            Draw( gl, store.coin_ico );

        }

        // Draw Settings window
        if( SETTINGS )
        {
            // Settings overlay; the sound entry's texture is switched between 56 and 57 elsewhere,
            // so this code only draws whatever is current.
            Draw( gl, settings.background );
            Draw( gl, settings.closebutton );
            Draw( gl, settings.settingtxt );

            Draw( gl, settings.midbar1 );
            Draw( gl, settings.fieldtxt );
            Draw( gl, settings.field5txt );
            Draw( gl, settings.field6txt );
            Draw( gl, settings.field7txt );

            Draw( gl, settings.midbar2 );
            Draw( gl, settings.soundtxt );
            Draw( gl, settings.soundsettxt );

            Draw( gl, settings.midbar3 );
            Draw( gl, settings.account );

        }

        // Draw Howto window
        if( HOWTO )
        {
            // How-to overlay is drawn last and therefore sits above every other layer.
            Draw( gl, howto.background );
            Draw( gl, howto.closebutton );
        }
    }

    /**
     * Lays out everything on a grid of 14 equal rows of screen height: button bar in row 0,
     * targets in rows 1 to 2, the square field from row 3 to row 11, the coin and timer bar just
     * above it, and the coin values at the top.
     */
    private void InitObjects()
    {

        // Example with scr_h 1400: small_bar 100, big_bar 200 and field_size 800 pixels.
        float big_bar = scr_h / 14 * 2;
        float small_bar = scr_h / 14;

        float field_size = scr_h / 14 * 8;
        float corner_x, corner_y;
        // field higher than screen width: full width, centered vertically.
        if( field_size > scr_w )
        {
            // Field taller than the screen is wide: it shrinks to the full width and is centered
            // in its 8-row band. With 720 x 1400, corner_y = 0.5 * (800 - 720) + 300 = 340 and
            // field_size becomes 720.
            corner_x = 0;
            corner_y = 0.5f * (field_size - scr_w) + (scr_h / 14f) * 3;
            field_size = scr_w;
        }
        else
        // else: space on both sides, centered horizontally.
        {
            // Otherwise the field keeps 8 rows and is centered horizontally; with 1000 x 1400,
            // corner_x = (1000 - 800) / 2 = 100 and corner_y = 300.
            corner_x = (scr_w - scr_h / 14 * 8) * 0.5f;
            corner_y = (scr_h / 14f) * 3;
        }

        // Cells per side, defaulting to 5; putGame stores size * size cells.
        int size = ((MainActivity) context).preferences.getInt( "SIZE", 5 );

        PointF corner = new PointF( corner_x, corner_y );

        // Engine receives the bottom-left corner and side length of the field in pixels.
        engine = new Engine( size, scr_w, scr_h, corner, field_size );

        // Horizontal fraction for the left icon; the right icon mirrors it at 1 - x_pos and the
        // middle one sits at 0.5.
        float x_pos = 0.165f;
        coin_back = new DrawObject();
        coin_back.scale( 0.5f * scr_w, 0.5f * big_bar );
        coin_back.Move( 0.5f * scr_w, scr_h / 14 * 13 );
        coin_back.tex = 22;

        float scale_ = 0.4f * big_bar;
        coin_blue = new DrawObject();
        coin_blue.scale( scale_, scale_ );
        coin_blue.Move( x_pos * scr_w, coin_back.translate[1] );
        coin_blue.tex = 19;

        coin_red = new DrawObject();
        coin_red.scale( scale_, scale_ );
        coin_red.Move( 0.5f * scr_w, coin_back.translate[1] );
        coin_red.tex = 20;

        coin_gold = new DrawObject();
        coin_gold.scale( scale_, scale_ );
        coin_gold.Move( (1 - x_pos) * scr_w, coin_back.translate[1] );
        coin_gold.tex = 21;

        float a_ = 1;
        num_back = new DrawObject();
        num_back.scale( 0.5f * scr_w, 0.5f * big_bar );
        num_back.Move( 0.5f * scr_w, scr_h / 14 * 2 );
        num_back.tex = 22;

        float t = 0.15f;
        num_1_back = new DrawObject();
        num_1_back.scale( scale_, scale_ );
        num_1_back.Move( x_pos * scr_w, num_back.translate[1] );
        num_1_back.tex = 16;

        num_1 = new OpenGLNum( scr_w, scr_h, t, 2, new PointF(
                num_1_back.translate[0], num_1_back.translate[1] ), a_ );
        // num_1 to num_3 mirror engine.Targets[0] to [2] and must be refreshed whenever a target
        // changes, as onUp, resetGame and getGame do.
        num_1.setNum( engine.Targets[0] );

        num_2_back = new DrawObject();
        num_2_back.scale( scale_, scale_ );
        num_2_back.Move( 0.5f * scr_w, num_back.translate[1] );
        num_2_back.tex = 17;

        num_2 = new OpenGLNum( scr_w, scr_h, t, 2, new PointF(
                num_2_back.translate[0], num_2_back.translate[1] ), a_ );
        num_2.setNum( engine.Targets[1] );

        num_3_back = new DrawObject();
        num_3_back.scale( scale_, scale_ );
        num_3_back.Move( (1 - x_pos) * scr_w, num_back.translate[1] );
        num_3_back.tex = 18;

        num_3 = new OpenGLNum( scr_w, scr_h, t, 2, new PointF(
                num_3_back.translate[0], num_3_back.translate[1] ), a_ );
        num_3.setNum( engine.Targets[2] );

        // coin and timer bar
        coins_back = new DrawObject();
        // The coin and timer bar is centered at 11.6 rows, between the top of the field at row 11
        // and the coin bar starting at row 12.
        coins_back.scale( 0.5f * scr_w, 0.5f * small_bar );
        coins_back.Move( 0.5f * scr_w, 11.6f / 14 * scr_h );
        coins_back.tex = 23;

        coin_ico = new DrawObject();
        coin_ico.scale( 0.5f * small_bar, 0.5f * small_bar );
        coin_ico.Move( 0.7f * scr_w, 11.6f / 14 * scr_h );
        coin_ico.tex = 24;
        // counter

        coin_count = new OpenGLNum( scr_w, scr_h, t * 0.8f, 3, new PointF(
                0.7f * scr_w, coin_ico.translate[1] ), a_ );
        // Digits are set before setCoinIco, which places the icon according to how many digits are
        // visible.
        coin_count.setNum( 0 );

        // setCoinIco is also called after every score change in onUp so the icon follows the
        // number's width.
        setCoinIco();

        how = new DrawObject();
        how.scale( 0.3f * small_bar, 0.3f * small_bar );
        how.Move( 0.5f * scr_w, 11.6f / 14 * scr_h );
        how.tex = 76;

        // timer
        timer = new OpenGLNum( scr_w, scr_h, t * 0.8f, 3, new PointF( 0.3f
                * scr_w, coin_ico.translate[1] ), a_ );

        // Base round of 180 seconds plus any time bought; with all five upgrades that is 180 + 315
        // = 495 seconds.
        long seconds = getExtratime() + 180;
        timer.setNum( seconds );
        gametime = seconds * 1000;

        completed = new DrawObject();
        completed.scale( 0.4f * scr_w, 0.1f * scr_w );
        completed.Move( 0.5f * scr_w, 0.5f * scr_h );
        completed.tex = 72;

        pause = new DrawObject();
        pause.scale( 0.4f * scr_w, 0.1f * scr_w );
        pause.Move( 0.5f * scr_w, 0.5f * scr_h );
        pause.tex = 73;

        // draw the button back
        buttonback = new DrawObject();
        buttonback.scale( 0.5f * scr_w, 0.5f * small_bar );
        buttonback.Move( 0.5f * scr_w, scr_h / 14 / 2f );
        buttonback.tex = 23;

        // Five buttons at 1/6 to 5/6 of the width, in the order pause, new game, highscores,
        // options, bank.
        float diff = 1f / 6f;
        pausebutton = new DrawObject();
        pausebutton.scale( 0.5f * small_bar, 0.5f * small_bar );
        pausebutton.Move( diff * scr_w, scr_h / 14 / 2f );
        pausebutton.tex = 74;

        newbutton = new DrawObject();
        newbutton.scale( 0.5f * small_bar, 0.5f * small_bar );
        newbutton.Move( diff * scr_w * 2, scr_h / 14 / 2f );
        newbutton.tex = 25;

        highscores = new DrawObject();
        highscores.scale( 0.5f * small_bar, 0.5f * small_bar );
        highscores.Move( diff * scr_w * 3, scr_h / 14 / 2f );
        highscores.tex = 26;

        optionbutton = new DrawObject();
        optionbutton.scale( 0.5f * small_bar, 0.5f * small_bar );
        optionbutton.Move( diff * scr_w * 4, scr_h / 14 / 2f );
        optionbutton.tex = 27;

        bankbutton = new DrawObject();
        bankbutton.scale( 0.5f * small_bar, 0.5f * small_bar );
        bankbutton.Move( diff * scr_w * 5, scr_h / 14 / 2f );
        bankbutton.tex = 28;

        // initialize Store
        store = new Store( scr_w * 0.90f, scr_h * 0.90f, new PointF(
                scr_w * 0.05f, scr_h * 0.05f ), context );

        // initial Settings
        settings = new Settings( scr_w, scr_h, context );

        // Last object built; the restore below writes into timer, coin_count, num_1 to num_3 and
        // engine, so it has to stay after all of them exist.
        howto = new Howto( scr_w, scr_h );

        // check if game was saved and reload last game if so
        if( ((MainActivity) context).preferences.getBoolean( "SAVED", false ) )
            getGame( ((MainActivity) context).preferences );

        // Texture 56 loads the sound-on image and 57 the sound-off image.
        SOUND = ((MainActivity) context).preferences.getBoolean( "SOUND", true );
        if( SOUND )
            settings.soundsettxt.tex = 56;
        else
            settings.soundsettxt.tex = 57;

        if( ((MainActivity) context).preferences.getBoolean( "GOLD4", false ) )
        {
            coin_gold.tex = 71;
            GOLD_VAL = 4;
        }

        if( ((MainActivity) context).preferences.getBoolean( "RED3", false ) )
        {
            coin_red.tex = 70;
            RED_VAL = 3;
        }
    }

    /**
     * Counts the visible counter digits and puts the icon to their right: center_x + the icon's
     * scale[0] + (cnt * 2 + 1) * 0.5 * ViewWidth. With two visible digits the offset is 2.5 *
     * ViewWidth plus scale[0].
     */
    private void setCoinIco()
    {
        int cnt = 0;
        for (int i = 0; i < coin_count.maxnum; i++)
            if( coin_count.blocks.get( i ).visible )
                cnt++;

        coin_ico.translate[0] = coin_count.center_x + coin_ico.scale[0] + (cnt * 2 + 1) * 0.5f * coin_count.ViewWidth;
    }

    /**
     * Converts the event to GL coordinates, stores it and dispatches only when no cells are
     * sliding; moves are also dropped while paused or completed. Returns true for down, move and
     * up, and false for any other action.
     */
    public boolean onTouchEvent( MotionEvent event )
    {
        boolean handled = false;

        if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            // Screen y grows downward and GL y upward, so y becomes scr_h - y to match the
            // projection set in onSurfaceChanged.
            setDOWNPos( new PointF( event.getX(), scr_h - event.getY() ) );

            if( !BUSY && DOWN_POINT != null )
                onDown();
            handled = true;
        }

        else if( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            setMOVEPos( new PointF( event.getX(), scr_h - event.getY() ) );

            if( !PAUSED && !COMPLETED && !BUSY && MOVE_POINT != null )
                onMove();
            handled = true;
        }

        else if( event.getAction() == MotionEvent.ACTION_UP )
        {
            setUPPos( new PointF( event.getX(), scr_h - event.getY() ) );

            if( !BUSY && UP_POINT != null )
                onUp();
            handled = true;
        }

        return handled;
    }

    /**
     * Each tap first drops any unfinished selection, then routes by open overlay: with none open
     * the bar buttons are tested, otherwise only the store, settings or how-to controls, in that
     * priority.
     */
    private void onDown()
    {
        engine.Selection.clear();
        engine.Sel_Pos.clear();

        if( !STORE && !SETTINGS && !HOWTO )
        {
            // Pause is ignored after the round ends; the toggle is posted to the UI thread, so it
            // takes effect asynchronously with respect to the frame loop.
            if( !COMPLETED && pausebutton.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );

                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PAUSED = !PAUSED;
                    }
                } );

            }

            else if( newbutton.inRect( DOWN_POINT ) )
            {
                // New game only asks the activity; the reset itself is not done here.
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).AskNewGame();
                    }
                } );

            }

            else if( bankbutton.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                // Buy buttons are refreshed before the store opens. Opening any overlay pauses a
                // running round, and closing one does not unpause, so play resumes through the
                // pause button.
                store.setButtons();
                if( !COMPLETED )
                    PAUSED = true;

                STORE = true;
            }
            else if( optionbutton.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                if( !COMPLETED )
                    PAUSED = true;
                SETTINGS = true;
            }
            else if( how.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                if( !COMPLETED )
                    PAUSED = true;
                HOWTO = true;
            }
            else if( highscores.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                if( !COMPLETED )
                    PAUSED = true;
                ((MainActivity) context).ShowLeaderBoard();
            }
        }
        else if( STORE )
        {
            // Closing the store only hides it; PAUSED stays as it was.
            if( store.closebutton.inRect( DOWN_POINT ) )
            {
                STORE = false;
                PlaySound( SoundMap.get( 7 ), 1.0f );
            }
            else if( store.time15_buy.inRect( DOWN_POINT ) && store.canbuy[0] )
            {
                // A buy button reacts only if canbuy allows it, and the purchase is confirmed by
                // the activity on the UI thread with that item's index.
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 0 );
                    }
                } );
            }
            else if( store.time30_buy.inRect( DOWN_POINT ) && store.canbuy[1] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 1 );
                    }
                } );
            }
            else if( store.time60_buy.inRect( DOWN_POINT ) && store.canbuy[2] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 2 );
                    }
                } );
            }
            else if( store.time90_buy.inRect( DOWN_POINT ) && store.canbuy[3] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 3 );
                    }
                } );
            }
            else if( store.time120_buy.inRect( DOWN_POINT ) && store.canbuy[4] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 4 );
                    }
                } );
            }
            else if( store.field6_buy.inRect( DOWN_POINT ) && store.canbuy[5] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 5 );
                    }
                } );
            }
            else if( store.field7_buy.inRect( DOWN_POINT ) && store.canbuy[6] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 6 );
                    }
                } );
            }
            else if( store.gold4_buy.inRect( DOWN_POINT ) && store.canbuy[7] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 7 );
                    }
                } );
            }
            else if( store.red3_buy.inRect( DOWN_POINT ) && store.canbuy[8] )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ConfirmBuy( 8 );
                    }
                } );
            }

        }
        else if( SETTINGS )
        {
            if( settings.closebutton.inRect( DOWN_POINT ) )
            {
                SETTINGS = false;
                PlaySound( SoundMap.get( 7 ), 1.0f );
            }
            else if( settings.soundsettxt.inRect( DOWN_POINT ) )
            {
                // SOUND is flipped before the click is played, so the click sounds when turning
                // sound on and is silent when turning it off.
                SOUND = !SOUND;
                PlaySound( SoundMap.get( 7 ), 1.0f );
                settings.setSound( SOUND );
                if( SOUND )
                    settings.soundsettxt.tex = 56;
                else
                    settings.soundsettxt.tex = 57;
            }
            else if( settings.account.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity) context).ShowLogin();
                    }
                } );
            }
            else if( settings.field5txt.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                // A field size is only requested if it differs from the current one; sizes 6 and 7
                // are offered only after items[5] or items[6] is bought.
                if( engine.size != 5 )
                    ((MainActivity) context).runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((MainActivity) context).AskNewField( 5 );
                        }
                    } );
            }
            else if( store.items[5] && settings.field6txt.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                if( engine.size != 6 )
                    ((MainActivity) context).runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((MainActivity) context).AskNewField( 6 );
                        }
                    } );
            }
            else if( store.items[6] && settings.field7txt.inRect( DOWN_POINT ) )
            {
                PlaySound( SoundMap.get( 7 ), 1.0f );
                if( engine.size != 7 )
                    ((MainActivity) context).runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((MainActivity) context).AskNewField( 7 );
                        }
                    } );
            }

        }
        else if( HOWTO )
        {
            if( howto.closebutton.inRect( DOWN_POINT ) )
            {
                HOWTO = false;
                PlaySound( SoundMap.get( 7 ), 1.0f );
            }
        }

    }

    /**
     * Builds the selection while dragging. The first touched cell starts it with tone 0; later
     * cells join only if engine.canAdd accepts them. Sel_Pos keeps each selected cell's index in
     * Field, parallel to Selection.
     */
    private void onMove()
    {
        // No selection is built while the store or settings overlay is open.
        if( !STORE && !SETTINGS )
            if( engine.Selection.size() == 0 ) // if you havent marked a cell
                                               // yet, do so.
            {
                // Sel_Pos is emptied when a new selection starts so its indices stay in step with
                // Selection.
                engine.Sel_Pos.clear();

                int temp = engine.Field.size();
                for (int i = 0; i < temp; i++)
                    if( engine.Field.get( i ).InCell( MOVE_POINT ) )
                    {
                        engine.Selection.add( engine.Field.get( i ) );
                        engine.Sel_Pos.add( i );
                        // Tone index is the selection length minus one, so the first cell plays
                        // SoundMap index 0.
                        PlaySound( SoundMap.get( engine.Selection.size() - 1 ),
                                1.0f );
                    }
            }
            else if( engine.Selection.size() != 0 )
            {
                int temp = engine.Field.size();

                // Every cell under the finger that canAdd accepts is appended in field order.
                for (int i = 0; i < temp; i++)
                    if( engine.Field.get( i ).InCell( MOVE_POINT ) && engine.canAdd( engine.Field.get( i ) ) )
                    {
                        engine.Selection.add( engine.Field.get( i ) );
                        engine.Sel_Pos.add( i );

                        // sounds n stuff
                        int sound = engine.Selection.size();
                        // Only six tones exist, so lengths above six all play the last one; an
                        // eighth cell gives sound 6 and SoundMap index 5.
                        if( sound > 6 )
                            sound = 6;
                        PlaySound( SoundMap.get( sound - 1 ), 1.0f );
                    }
            }
    }

    /**
     * On release the selection's sum is compared with all three targets. Each match adds coins by
     * the color of the first selected cell, refreshes the counter, draws a new target, refills the
     * field and sets BUSY so the slide animation runs.
     */
    private void onUp()
    {
        if( engine.Selection.size() != 0 )
        {
            // Example: cells 3 and 4 give 7; with Targets {7, 5, 9} only j = 0 matches.
            int sum_sel = engine.sumSelection();

            // The loop does not stop at the first match, so every target that still equals the sum
            // when its turn comes scores and is replaced.
            for (int j = 0; j < 3; j++)
            {
                // Color 0 earns 1 coin, 1 earns RED_VAL and 2 earns GOLD_VAL; a gold first cell
                // with the GOLD4 upgrade adds 4.
                if( sum_sel == engine.Targets[j] )
                {
                    // add the right amount of coins...
                    switch (engine.Field.get( engine.Sel_Pos.get( 0 ) ).color)
                    {
                    case 0:
                        score = score + 1;
                        break;
                    case 1:
                        score = score + RED_VAL;
                        break;
                    case 2:
                        score = score + GOLD_VAL;
                        break;
                    default:
                        break;
                    }

                    coin_count.setNum( score );
                    setCoinIco();
                    PlaySound( SoundMap.get( 6 ), 1.0f );

                    // Engine picks a new value for target j before the matching display is
                    // refreshed from Targets.
                    engine.setNum( j ); // the target which should be set new
                    switch (j)
                    {
                    case 0:
                        num_1.setNum( engine.Targets[0] );
                        break;
                    case 1:
                        num_2.setNum( engine.Targets[1] );
                        break;
                    case 2:
                        num_3.setNum( engine.Targets[2] );
                        break;
                    default:
                        break;
                    }

                    // Cells are replaced after scoring; setting BUSY blocks touches until
                    // onDrawFrame sees no moving cells.
                    engine.replace();
                    BUSY = true;
                }
            }

            // Selection is cleared on every release, whether or not it matched.
            engine.Selection.clear();
            engine.Sel_Pos.clear();
        }
    }

    // Methods for setting and declaring Starters & End-Points of
    // Interactions...
    private synchronized void setUPPos( PointF up )
    {
        // The setters lock the renderer, the same monitor used by resetGame and putGame.
        UP_POINT = up;
    }

    private synchronized void setDOWNPos( PointF down )
    {
        DOWN_POINT = down;
    }

    private synchronized void setMOVEPos( PointF move )
    {
        MOVE_POINT = move;
    }

    /**
     * Chooses small or full images, then creates and fills one GL texture per index from 0 to 77.
     * Runs from onSurfaceChanged, so it executes on the GL thread with a current context.
     */
    public void loadTextures( GL10 gl, Context context )
    {
        // Small variants are used when width is under 470 or height under 320; 320 x 480
        // downsamples because of its width, while 480 x 800 does not.
        if( scr_w < 470 || scr_h < 320 )
            DOWNSAMPLE = true;
        else
            DOWNSAMPLE = false;

        // Fresh texture names are generated on every call, since each surface change reloads all
        // 78 images. The previous names are deleted first; a new renderer's names are all 0, which
        // glDeleteTextures ignores.
        gl.glDeleteTextures( textureIDs.length, textureIDs, 0 );
        textureIDs = new int[78];
        gl.glGenTextures( textureIDs.length, textureIDs, 0 );

        // Each texture is bound before its parameters and image are set, since those calls act on
        // the bound texture.
        for (int i = 0; i < textureIDs.length; i++)
        {
            gl.glBindTexture( gl.GL_TEXTURE_2D, textureIDs[i] );

            // Linear filtering smooths the scaled images, and clamping keeps edge pixels from
            // wrapping to the opposite side.
            gl.glTexParameterf( gl.GL_TEXTURE_2D,
                    gl.GL_TEXTURE_MIN_FILTER, gl.GL_LINEAR );
            gl.glTexParameterf( gl.GL_TEXTURE_2D,
                    gl.GL_TEXTURE_MAG_FILTER, gl.GL_LINEAR );
            gl.glTexParameterf( gl.GL_TEXTURE_2D,
                    gl.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE );
            gl.glTexParameterf( gl.GL_TEXTURE_2D,
                    gl.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE );

            // The case number is the texture's index; Draw calls and object tex fields refer to
            // these numbers.
            int ResourceID = 0;
            switch (i)
            {
            case 0:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num0128s;
                else
                    ResourceID = R.raw.num0128;
                break;
            case 1:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num1128s;
                else
                    ResourceID = R.raw.num1128;
                break;
            case 2:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num2128s;
                else
                    ResourceID = R.raw.num2128;
                break;
            case 3:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num3128s;
                else
                    ResourceID = R.raw.num3128;
                break;
            case 4:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num4128s;
                else
                    ResourceID = R.raw.num4128;
                break;
            case 5:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num5128s;
                else
                    ResourceID = R.raw.num5128;
                break;
            case 6:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num6128s;
                else
                    ResourceID = R.raw.num6128;
                break;
            case 7:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num7128s;
                else
                    ResourceID = R.raw.num7128;
                break;
            case 8:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num8128s;
                else
                    ResourceID = R.raw.num8128;
                break;
            case 9:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num9128s;
                else
                    ResourceID = R.raw.num9128;
                break;
            // Indices 10, 11 and 12 all load the same selection shade; onDrawFrame draws the
            // selection with 12.
            case 10:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.selshades;
                else
                    ResourceID = R.raw.selshade;
                break;
            case 11:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.selshades;
                else
                    ResourceID = R.raw.selshade;
                break;
            case 12:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.selshades;
                else
                    ResourceID = R.raw.selshade;
                break;
            // 13 to 15 are the blue, red and gold cell backgrounds; the digit images at 0 to 9 are
            // drawn on top of them by Draw(Cell).
            case 13:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tileblues;
                else
                    ResourceID = R.raw.tileblue;
                break;
            case 14:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tilereds;
                else
                    ResourceID = R.raw.tilered;
                break;
            case 15:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tilegolds;
                else
                    ResourceID = R.raw.tilegold;
                break;
            case 16:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.settingbacks;
                else
                    ResourceID = R.raw.settingback;
                break;

            case 17:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.txtsettingss;
                else
                    ResourceID = R.raw.txtsettings;
                break;
            case 18:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.txtfields;
                else
                    ResourceID = R.raw.txtfield;
                break;
            case 19:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tileones;
                else
                    ResourceID = R.raw.tileone;
                break;
            case 20:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tiletwos;
                else
                    ResourceID = R.raw.tiletwo;
                break;
            case 21:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tilethrees;
                else
                    ResourceID = R.raw.tilethree;
                break;

            case 22:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.targetbars;
                else
                    ResourceID = R.raw.targetbar;
                break;
            case 23:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.smallbars;
                else
                    ResourceID = R.raw.smallbar;
                break;
            case 24:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin_timess;
                else
                    ResourceID = R.raw.coin_times;
                break;
            case 25:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.newbuttons;
                else
                    ResourceID = R.raw.newbutton;
                break;

            case 26:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.highscoress;
                else
                    ResourceID = R.raw.highscores;
                break;
            case 27:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.settingss;
                else
                    ResourceID = R.raw.settings;
                break;
            case 28:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coinbanks;
                else
                    ResourceID = R.raw.coinbank;
                break;
            case 29:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.time15s;
                else
                    ResourceID = R.raw.time15;
                break;
            case 30:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.time30s;
                else
                    ResourceID = R.raw.time30;
                break;
            case 31:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.time60s;
                else
                    ResourceID = R.raw.time60;
                break;
            case 32:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.time90s;
                else
                    ResourceID = R.raw.time90;
                break;
            case 33:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.time120s;
                else
                    ResourceID = R.raw.time120;
                break;

            case 34:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.field6s;
                else
                    ResourceID = R.raw.field6;
                break;
            case 35:
                // Index 35 loads the full-size field7 image in both modes.
                ResourceID = R.raw.field7;
                break;
            case 36:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin100s;
                else
                    ResourceID = R.raw.coin100;
                break;
            case 37:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin200s;
                else
                    ResourceID = R.raw.coin200;
                break;
            case 38:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin400s;
                else
                    ResourceID = R.raw.coin400;
                break;
            case 39:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin500s;
                else
                    ResourceID = R.raw.coin500;
                break;
            case 40:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin600s;
                else
                    ResourceID = R.raw.coin600;
                break;
            case 41:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin800s;
                else
                    ResourceID = R.raw.coin800;
                break;
            case 42:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.coin1000s;
                else
                    ResourceID = R.raw.coin1000;
                break;
            case 43:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.checks;
                else
                    ResourceID = R.raw.check;
                break;
            case 44:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.buybuttons;
                else
                    ResourceID = R.raw.buybutton;
                break;
            case 45:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.nobuybuttons;
                else
                    ResourceID = R.raw.nobuybutton;
                break;
            case 46:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.gold4s;
                else
                    ResourceID = R.raw.gold4;
                break;
            // Index 47 loads red3 in both modes.
            case 47:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.red3;
                else
                    ResourceID = R.raw.red3;
                break;
            case 48:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.storeicos;
                else
                    ResourceID = R.raw.storeico;
                break;
            case 49:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.settingbacks; // same as no 16
                else
                    ResourceID = R.raw.settingsback;
                break;

            case 50:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.times5ons;
                else
                    ResourceID = R.raw.times5on;
                break;
            case 51:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.times6ons;
                else
                    ResourceID = R.raw.times6on;
                break;
            case 52:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.times7ons;
                else
                    ResourceID = R.raw.times7on;
                break;
            case 53:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.times6offs;
                else
                    ResourceID = R.raw.times6off;
                break;
            case 54:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.times7offs;
                else
                    ResourceID = R.raw.times7off;
                break;
            case 55:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.txtsounds;
                else
                    ResourceID = R.raw.txtsound;
                break;
            case 56:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.soundons;
                else
                    ResourceID = R.raw.soundon;
                break;
            case 57:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.soundoffs;
                else
                    ResourceID = R.raw.soundoff;
                break;
            case 58:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.txtaccounts;
                else
                    ResourceID = R.raw.txtaccount;
                break;
            case 59:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.midbars;
                else
                    ResourceID = R.raw.midbar;
                break;

            // Small digits; Draw(TimerView) reaches them by adding 60 to the digit, so digit 7
            // uses 67.
            case 60:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num0128smalls;
                else
                    ResourceID = R.raw.num0128small;
                break;
            case 61:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num1128smalls;
                else
                    ResourceID = R.raw.num1128small;
                break;
            case 62:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num2128smalls;
                else
                    ResourceID = R.raw.num2128small;
                break;
            case 63:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num3128smalls;
                else
                    ResourceID = R.raw.num3128small;
                break;
            case 64:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num4128smalls;
                else
                    ResourceID = R.raw.num4128small;
                break;
            case 65:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num5128smalls;
                else
                    ResourceID = R.raw.num5128small;
                break;
            case 66:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num6128smalls;
                else
                    ResourceID = R.raw.num6128small;
                break;
            case 67:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num7128smalls;
                else
                    ResourceID = R.raw.num7128small;
                break;
            case 68:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num8128smalls;
                else
                    ResourceID = R.raw.num8128small;
                break;
            case 69:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.num9128smalls;
                else
                    ResourceID = R.raw.num9128small;
                break;

            // Alternate coin icons that InitObjects, resetGame and getGame put on the red and gold
            // coins when RED3 or GOLD4 is set.
            case 70:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tiletwotothrees;
                else
                    ResourceID = R.raw.tiletwotothree;
                break;
            case 71:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.tilethreetofours;
                else
                    ResourceID = R.raw.tilethreetofour;
                break;
            case 72:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.completeds;
                else
                    ResourceID = R.raw.completed;
                break;
            case 73:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.pauseds;
                else
                    ResourceID = R.raw.paused;
                break;
            case 74:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.pausebutons;
                else
                    ResourceID = R.raw.pausebuton;
                break;
            case 75:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.closebuttons;
                else
                    ResourceID = R.raw.closebutton;
                break;
            case 76:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.hows;
                else
                    ResourceID = R.raw.how;
                break;
            case 77:
                if( DOWNSAMPLE )
                    ResourceID = R.raw.howtos;
                else
                    ResourceID = R.raw.howto;
                break;

            default:
                break;

            }

            // The shared options are set for every image so each decode uses the same settings.
            sBitmapOptions.inJustDecodeBounds = false;
            // No density scaling, so the bitmap keeps the resource's pixel size.
            sBitmapOptions.inScaled = false;
            sBitmapOptions.inDither = false;
            // ARGB_8888 keeps the alpha channel that the blending set up in onSurfaceChanged
            // relies on.
            sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap;
            // The stream is closed in finally even if decoding throws; a failure to close is
            // rethrown unchecked.
            InputStream is = context.getResources().openRawResource(
                    ResourceID );
            try
            {
                bitmap = BitmapFactory.decodeStream( is, null, sBitmapOptions );
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch( IOException e )
                {
                    throw new RuntimeException( e );
                }
            }

            // Uploads the bitmap into the texture bound above, at mipmap level 0.
            GLUtils.texImage2D( gl.GL_TEXTURE_2D, 0, bitmap, 0 );
            // Reads and discards the GL error flag, clearing it.
            gl.glGetError();
            // GL holds its own copy after the upload, so the bitmap's pixels are released at once.
            bitmap.recycle();
        }
    }

    /**
     * Banks a positive score, reapplies bought upgrades, resets the engine to the saved size and
     * restarts timer, score and targets. It holds the renderer's lock, like putGame and the touch
     * setters.
     */
    public synchronized void resetGame()
    {
        if( score > 0 )
        {
            // Score is copied for the UI-thread Runnable because score is set to 0 further down.
            final int temp = score;

            PlaySound( SoundMap.get( 6 ), 1.0f );
            ((MainActivity) context).runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    ((MainActivity) context).NotifyBank( temp );
                }
            } );

            // get money and store
            int bank = ((MainActivity) context).preferences.getInt( "BANK", 0 )
                    + score;
            // BANK grows by the round's score and is committed at once; a bank of 40 plus a score
            // of 12 stores 52. The store then shows the new balance and recomputes its buttons.
            SharedPreferences.Editor edit = ((MainActivity) context).preferences.edit();
            edit.putInt( "BANK", bank );
            edit.commit();

            store.bankcoin.setNum( bank );
            store.coins = bank;

            // reset Store
            store.resetSettings();
            store.setButtons();
        }

        // Upgrades are read from preferences here too, so one bought during the round applies from
        // the new round on.
        if( ((MainActivity) context).preferences.getBoolean( "GOLD4", false ) )
        {
            coin_gold.tex = 71;
            GOLD_VAL = 4;
        }

        if( ((MainActivity) context).preferences.getBoolean( "RED3", false ) )
        {
            coin_red.tex = 70;
            RED_VAL = 3;
        }

        // Engine reads SIZE again, so a size chosen in settings takes effect on reset.
        engine.reset( ((MainActivity) context).preferences.getInt( "SIZE", 5 ) );
        // Flags are cleared so the new round runs at once and is not blocked by a leftover
        // animation.
        COMPLETED = false;
        PAUSED = false;
        BUSY = false;

        // set new timer
        gametime = (getExtratime() + 180) * 1000;
        // Timer shows the new round's whole seconds at once.
        timer.setNum( gametime / 1000 );
        // shown_second is set to the millisecond value, which is larger than any whole-second
        // count, so the next frame rebuilds the timer digits. Example: 180000 exceeds tosec 179.
        shown_second = gametime;

        // set score
        score = 0;
        coin_count.setNum( score );

        // Refreshes all three target displays from the targets the reset engine produced.
        for (int i = 0; i < 3; i++)
        {
            switch (i)
            {
            case 0:
                num_1.setNum( engine.Targets[0] );
                break;
            case 1:
                num_2.setNum( engine.Targets[1] );
                break;
            case 2:
                num_3.setNum( engine.Targets[2] );
                break;
            default:
                break;
            }
        }

    }

    /**
     * Writes the round to preferences: time, score, size, each cell's number, color and grid
     * position, and the three targets. Does nothing before InitObjects has created an engine.
     */
    public void putGame()
    {
        // Locked on the renderer so saving does not interleave with resetGame or the touch
        // setters.
        synchronized( this )
        {
            if( engine != null )
            {
                SharedPreferences.Editor edit = ((MainActivity) context).preferences.edit();

                edit.putLong( "GAMETIME", gametime );
                edit.putInt( "SCORE", score );

                // SAVED makes InitObjects call getGame on the next surface setup.
                edit.putBoolean( "SAVED", true );
                // COMPLETED is always stored as false; a restored round with no time left is
                // marked completed again by the next onDrawFrame.
                edit.putBoolean( "COMPLETED", false );
                edit.putInt( "SIZE", engine.size );

                // Keys run cell0 to cell(size*size - 1); with size 5 that is cell0 to cell24, each
                // with num, color, x and y suffixes, and Field must have at least that many
                // entries.
                int counter = engine.size * engine.size; // number of fields
                for (int i = 0; i < counter; i++)
                {
                    String key = "cell" + String.valueOf( i );

                    edit.putInt( key + "num", engine.Field.get( i ).num );
                    edit.putInt( key + "color", engine.Field.get( i ).color );
                    edit.putInt( key + "x", engine.Field.get( i ).x );
                    edit.putInt( key + "y", engine.Field.get( i ).y );
                }

                // Targets go under targets0num to targets2num, read back in the same order by
                // getGame.
                for (int i = 0; i < 3; i++)
                {
                    String key = "targets" + String.valueOf( i );
                    edit.putInt( key + "num", engine.Targets[i] );
                }

                edit.commit();
            }

        }
    }

    /**
     * Restores a round written by putGame; it writes into timer, coin_count, num_1 to num_3 and
     * engine, so those must exist first. Cells are rebuilt in saved order so Field index i matches
     * key cell i.
     */
    public void getGame( SharedPreferences pref )
    {
        // Without the SAVED flag nothing is changed.
        if( pref.getBoolean( "SAVED", false ) )
        {
            // Resetting shown_second forces the restored time to appear on the next frame even if it
            // is above the last shown second.
            shown_second = 10000000;

            // get extras
            COMPLETED = pref.getBoolean( "COMPLETED", false );

            // Time in milliseconds; the display shows whole seconds, so 179500 shows 179.
            gametime = pref.getLong( "GAMETIME", 0 );
            timer.setNum( gametime / 1000 );

            score = pref.getInt( "SCORE", 0 );
            coin_count.setNum( score );

            int size = pref.getInt( "SIZE", 5 );

            // A saved game of another size needs a new Engine. Corner and field_width are reused
            // so the field keeps its place on screen.
            if( engine.size != size )
                engine = new Engine( size, scr_w, scr_h, engine.Corner,
                        engine.field_width );

            // Field, Selection and Sel_Pos are emptied so the list holds exactly the restored
            // cells in saved order.
            engine.Field.clear();
            engine.Selection.clear();
            engine.Sel_Pos.clear();

            int counter = size * size;
            // Cell side in pixels: a field 800 wide with size 5 gives 160.
            float width = engine.field_width / size;
            for (int i = 0; i < counter; i++)
            {
                String key = "cell" + String.valueOf( i );
                int x_ = pref.getInt( key + "x", 0 );
                int y_ = pref.getInt( key + "y", 0 );
                // A missing key restores as number 1, color 0, at grid position 0, 0.
                int num = pref.getInt( key + "num", 1 );
                int color = pref.getInt( key + "color", 0 );

                Cell t = new Cell( x_, y_, num, color, width, engine.Corner );
                engine.Field.add( t );
            }

            for (int i = 0; i < 3; i++)
            {
                String key = "targets" + String.valueOf( i );
                // Targets are written straight into Engine and shown at once; a missing target
                // restores as 0.
                engine.Targets[i] = pref.getInt( key + "num", 0 );

                switch (i)
                {
                case 0:
                    num_1.setNum( engine.Targets[0] );
                    break;
                case 1:
                    num_2.setNum( engine.Targets[1] );
                    break;
                case 2:
                    num_3.setNum( engine.Targets[2] );
                    break;
                default:
                    break;
                }
            }

            // Upgrade textures and values are applied again because a restore can follow a
            // purchase.
            if( ((MainActivity) context).preferences.getBoolean( "GOLD4", false ) )
            {
                coin_gold.tex = 71;
                GOLD_VAL = 4;
            }

            if( ((MainActivity) context).preferences.getBoolean( "RED3", false ) )
            {
                coin_red.tex = 70;
                RED_VAL = 3;
            }
        }
    }

    // Sound :P
    public ArrayList<Integer> SoundMap;
    /**
     * Plays the samples whose ids are kept in SoundMap.
     */
    public SoundPool soundPool;

    /**
     * Creates the pool and queues every sample; the list order fixes the indices PlaySound callers
     * use.
     */
    @SuppressWarnings("deprecation")
    public void InitSound()
    {
        SoundMap = new ArrayList<Integer>();
        ((MainActivity) context).setVolumeControlStream( AudioManager.STREAM_MUSIC );
        // At most two samples play at once, on the music stream.
        soundPool = new SoundPool( 2, AudioManager.STREAM_MUSIC, 0 );
        // loaded becomes true as soon as any one sample finishes loading, whatever its status.
        soundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete( SoundPool soundPool, int sampleId,
                    int status )
            {
                loaded = true;
            }
        } );

        // Indices 0 to 5 are the six selection tones, played in order as a selection grows.
        SoundMap.add( soundPool.load( context, R.raw.tone_g, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.tone_a, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.tone_bes, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.tone_b, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.tone_c, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.tone_h, 1 ) );

        // Index 6 is the coin sound for a match or a banked score, 7 the button click and 8 the
        // time-up sound.
        SoundMap.add( soundPool.load( context, R.raw.coinsdrop, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.click, 1 ) );
        SoundMap.add( soundPool.load( context, R.raw.timeup, 1 ) );
    }

    /**
     * Plays a sample at the music stream's current volume relative to its maximum, with the same
     * level on both channels. Nothing plays if sound is off or no sample has loaded yet.
     */
    public void PlaySound( final int id, final float speed )
    {
        if( SOUND )
        {
            AudioManager mgr = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

            // Example: volume 10 of a maximum 15 gives 0.667.
            final float actualVolume = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
            final float maxVolume = mgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            final float volume = actualVolume / maxVolume;

            // The play call is posted to the UI thread with priority 1 and no looping.
            if( loaded )
            {
                ((MainActivity) context).runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // the last argument is the rate = speed.
                        soundPool.play( id, volume, volume, 1, 0, speed );
                    }
                } );

            }
        }
    }

    /**
     * Resets the modelview matrix for every object, so placements never accumulate; position and
     * size come from the object's translate and scale.
     */
    private void Draw( GL10 gl, DrawObject t )
    {
        gl.glLoadIdentity();
        gl.glTranslatef( t.translate[0], t.translate[1], 0 );
        gl.glScalef( t.scale[0], t.scale[1], 1.0f );

        t.draw( gl, textureIDs[t.tex] );
    }

    /**
     * Digit blocks use the large textures 0 to 9, or with small set the textures 60 to 69.
     */
    private void Draw( GL10 gl, TimerView t, boolean small )
    {
        gl.glLoadIdentity();
        gl.glTranslatef( t.translate[0], t.translate[1], 0 );
        gl.glScalef( t.scale[0], t.scale[1], 1.0f );

        if( small )
            t.draw( gl, textureIDs[t.num + 60] );
        else
            t.draw( gl, textureIDs[t.num] );
    }

    /**
     * Passes the cell's background texture and the texture of its digit; the cell draws both.
     */
    private void Draw( GL10 gl, Cell t )
    {
        t.draw( gl, textureIDs[t.tex], textureIDs[t.num] );
    }

    /**
     * Draws a cell with a chosen texture at 1.4 times its scale, so the selection shade reaches
     * beyond the cell's edges.
     */
    private void Draw( GL10 gl, Cell t, int tex_id )
    {
        gl.glLoadIdentity();
        gl.glTranslatef( t.translate[0], t.translate[1], 0 );
        gl.glScalef( t.scale[0] * 1.4f, t.scale[1] * 1.4f, 1.0f );

        t.draw( gl, textureIDs[tex_id], 0 );
    }

    /**
     * Adds the seconds of every time upgrade marked as bought; all five give 15 + 30 + 60 + 90 +
     * 120 = 315.
     */
    private int getExtratime()
    {
        int res = 0;

        if( ((MainActivity) context).preferences.getBoolean( "TIME15", false ) )
            res = res + 15;
        if( ((MainActivity) context).preferences.getBoolean( "TIME30", false ) )
            res = res + 30;
        if( ((MainActivity) context).preferences.getBoolean( "TIME60", false ) )
            res = res + 60;
        if( ((MainActivity) context).preferences.getBoolean( "TIME90", false ) )
            res = res + 90;
        if( ((MainActivity) context).preferences.getBoolean( "TIME120", false ) )
            res = res + 120;

        return res;
    }
}
