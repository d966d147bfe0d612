/*
 * Runs an OpenGL ES 1.x renderer for a game on an Android GLSurfaceView. It also serves as the
 * shared store for most game data, held in static fields that other classes read and write. The
 * surface callbacks rebuild GL state, textures and the projection, and they build the game
 * objects, tiles, tabs and states only once. Each frame clears the buffers and picks a projection,
 * which is tilted by the smoothed accelerometer while paused. It then hands drawing to the current
 * State: the act menu, the level-select grid or the playing state. Every switch through the static
 * `state` field is followed by that state's reset or reset_back. Touch and back events come in
 * through the static do_action_* methods and go to the current state. High scores are kept in a
 * private file of 520 ints with a checksum in the last slot, and settings and stats in
 * SharedPreferences.
 */
package com.daltanor.app.therollingdead;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.daltanor.numbers.Hud;
import com.daltanor.numbers.Tile;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Layout of high_scores: the score for level lev = (act-1)*20 + level is in slots 1 to 60, its
	 * completion status is in slot lev+256, and the last slot (519) holds the checksum written by
	 * write_high_scores.
	 */
	final static int NUM_HIGH_SCORES = 520;

	final static public int TEX_NEAREST  = 0;
	final static public int TEX_LINEAR   = 1;
	final static public int TEX_MIPMAPPED= 2;

	/**
	 * Slot numbers into textures[], which holds 50 entries, so every slot must stay below 50.
	 * loadGLTexture replaces the GL texture name stored in the slot it is given.
	 */
	final static public int TEX_HUD_TEXT = 1;
	final static public int TEX_MAIN     = 5;
	final static public int TEX_LEVEL_SELECT = 6;
	final static public int TEX_TABS     = 7;
	final static public int TEX_HUD_SCORES= 8;
	final static public int TEX_SHADOW   = 11;
	final static public int TEX_HERO     = 12;
	final static public int TEX_ZOMBIE   = 13;
	final static public int TEX_ZOMBIE2   = 22;
    final static public int TEX_ZOMBIE3 = 23;
    final static public int TEX_ZOMBIE4 = 24;
	final static public int TEX_GUN      = 16;
	final static public int TEX_SWITCHBASE=17;
	final static public int TEX_SWITCHON = 18;
	final static public int TEX_GATE     = 19;
	final static public int TEX_GATE_ON  = 20;
	final static public int TEX_BLOODA   = 31;
	final static public int TEX_BLOODB   = 32;
    final static public int TEX_BLOODC   = 33;
    final static public int TEX_BLOODD   = 34;
    
	final static public int TEX_SMOKE    = 35;
	final static public int TEX_SHOT     = 15;
	final static public int TEX_BOOM     = 21;
	final static public int TEX_LEVEL    = 44;
	final static public int TEX_GLOWS    = 43;
	final static public int TEX_TRAPB    = 42;
	final static public int TEX_LVL_BG   = 41;
	
	/**
	 * move passes each substep to act multiplied by this, so objects advance slightly less than
	 * the step that think returned; for example, a 0.02 s step becomes 0.0199998 s.
	 */
	final static public float ALMOST_ONE = 0.99999f;
	final static public long GRUNT_FREQUENCY = 10*1000;
	
	/**
	 * check_ad raises MyApp.do_get_new_ad at most once per this many milliseconds of uptime.
	 */
	final static public long AD_REFRESH_RATE = 60*1000;
	 
	/**
	 * Completion codes kept at high_scores[lev+256]. A slot still at 0 means the level has not
	 * been finished; parred outranks completed and is never lowered.
	 */
	final static public int LEVEL_COMPLETED  = 1;
	final static public int LEVEL_PARRED     = 2;
	final static public int LEVEL_OPEN       = 3;
	
	/**
	 * Values used for MyApp.get_score_level. The code here sets that field only to values from 1
	 * to 5, which index menu_scores_game.
	 */
	final static public int SCORE_TYPE_POINTS  = 1;
	final static public int SCORE_TYPE_KILLS   = 2;
	final static public int SCORE_TYPE_DEATHS  = 3;
	final static public int SCORE_TYPE_COMPLETE= 4;
	final static public int SCORE_TYPE_PARRED  = 5;
	
	 // texture ids
	static public int[] textures = new int[50];

	/**
	 * Must be set through set_context before any surface callback, since textures, sounds, models,
	 * the score file and preferences are all loaded through it.
	 */
	static public Context context;

	/**
	 * Level within the act, from 1 to 20; after the last level completes, PlayingState.run clamps
	 * it at 20, so level 20 is replayed.
	 */
	static public int level = 1;
	static public int act   = 1;
	static public boolean level_done = false;
	/**
	 * Uptime in ms when the level (re)started. The unpause path moves it forward by the length of
	 * the pause, so paused time never counts against par.
	 */
	static public long level_start_time = 0;

	static public boolean saved_game = false;
	
	static public int saved_score = 0;
	static public int saved_life = 0;
	static public int saved_level = 0;

	static public boolean auto_zoom = true;
	static public float default_zoom = 1.2f;
	
	/**
	 * Par in ms. start_level sets 60000 before parsing the map, so this default stays unless the
	 * map changes it.
	 */
	static public int level_par = 0;
	/**
	 * Percent of the score lost per second over par: calc_score uses (time over par) * penalty /
	 * 100000, so 10 s over with penalty 2 costs 20%.
	 */
	static public int level_penalty = 2;
		
	static public int level_score = 0;
	static public int level_time  = 0;
	/**
	 * Zero while the level is running. Once it is nonzero, calc_score reports this as level_time,
	 * which freezes the clock and the score.
	 */
	static public int level_done_time = 0;
	static public int level_zombie_score = 0;
	static public String level_title = "";
	static public String level_hud_text;
	
	/**
	 * Read by max_effects; at level 1, PlayingState.draw also skips dodads and the hero and ball
	 * shadows.
	 */
	static public int graphics_level = 4;

	static public int loads = 0;
	// final player status
	static public int score = 0;
	static public int life  = 0;

	public static boolean smooth = true;

	// world scroll amount
	static public Vector3 world_scroll = new Vector3();
	static public float world_scroll_speed=0;

	static boolean first_game = true;
	static boolean paused = false;
	static boolean unpause= false;
	static boolean do_respawn = false;

	static State state = null;
	static PlayingState   playing_state   = null;
	static LevelSelectState level_select_state = null;
	static ActSelectState act_select_state = null;

	public static Hud     hud          = new Hud();
	public static Tile    main_tile;
	public static Tab     play_tab;
	public static Tab     back_tab;
	public static Tab     leaders_tab;
	public static Tab     options_tab;
	public static Tab     stats_tab;
	public static Tab     act1_tab;
	public static Tab     act2_tab;
	public static Tab     act3_tab;
	public static Tile    level_select_tile;
	public static Tile    par_time_tile;
	public static Tile    score_tile;
	public static Tile    parred_tile;
	public static Tile    complete_tile;
	public static Tile    pause_tile;
	public static Tile    music_volume_tile;
	public static Tile    sound_volume_tile;
	public static Tile    setting_tile;
	public static Tile    check_tile;
	public static Tile    slider_tile;
	public static Tile    dpad_tile;
	public static Tile    angle_tile;
	public static Tile    get_act2_tile;
	public static Tile    get_act3_tile;
	public static Tile    purchased_tile;
	public static Tile    play_tile;
	public static Tile[]  menu_scores_game    = new Tile[6];
	public static Tile[]  menu_scores_busy    = new Tile[3];
	public static Tile    menu_scores_pulldown_none;
	public static Tile    menu_scores_pulldown_top;
	public static Tile    menu_scores_pulldown_middle;
	public static Tile    menu_scores_pulldown_bottom;
	public static Tile    menu_score_buttons[] = new Tile[3];
	public static Tile    menu_score_next;
	public static Tile    menu_score_prev;
	public static Tile    menu_play;
	public static Tile[]  menu_ads = new Tile[2];
	/**
	 * View bounds in world units, all derived by setZoom from gzoom and the screen aspect. Menus,
	 * the HUD and touch hit tests all depend on them.
	 */
	public static float   gwidth;
	public static float   gleft;
	public static float   gright;
	public static float   gheight;
	public static float   gtop;
	public static float   gbottom;

	public static float   ratio;
	public static float   gzoom = 1;
	/**
	 * Surface size in pixels, stored by onSurfaceChanged before any projection or zoom code reads
	 * it.
	 */
	public static int     sheight;
	public static int     swidth;

	public static float   base_scroll=0;
	
	public static Object_Hero hero = null;

	/**
	 * Per-level object collections. start_level clears them all before a map is parsed; a respawn
	 * resets some of them in place instead.
	 */
	public static ObjectGroup  balls = new ObjectGroup();
	public static ObjectGroup  dodads = new ObjectGroup();
	public static ObjectGroup  movers = new ObjectGroup();
	public static ObjectGroup  darts = new ObjectGroup();
	public static ObjectGrid   brushes = new ObjectGrid();
	public static ObjectGroup  holes = new ObjectGroup();
	public static ObjectGroup  bases = new ObjectGroup();
	public static ObjectGroup  targets = new ObjectGroup();
	public static ObjectGroup  zooms = new ObjectGroup();
	public static ObjectGroup  pickups = new ObjectGroup();
	public static ObjectGroup  things  = new ObjectGroup();
	public static ObjectGroup  effects = new ObjectGroup();
	
	public static BloodTrails trails;
	public static SmokeTrails  strails;
	public static Decals      decals;
	public static BgObject    bg_object;
	
	/**
	 * Cleared at the start of every substep in PlayingState.move; if think or act sets it, its
	 * response() runs at the end of that substep.
	 */
	public static GameObject   response_obj = null;
	
	public static float       playing_zoom = 1.2f;
	
	public static long        frame_start_time = 0;
	public static int         max_grid_loops = 0;
	public static int         light0_index = 0;
	public static int         light1_index = 0;
	public static int         light2_index = 0;
	/**
	 * Count of sounds allowed so far in the current frame. PlayingState.run resets it through
	 * reset_sound_limiters, and skip_sound refuses once it passes 8.
	 */
	public static int         sounds_this_frame = 0;
	
	public static int         stat_zombie_kills = 0;
	public static int         stat_deaths = 0;
	public static int         stat_levels_complete = 0;
	public static int         stat_levels_parred = 0;
	public static int         stat_total_score = 0;

	/**
	 * Uptime in ms after which check_ad requests a new ad.
	 */
	public static long        next_ad_request_time = 0;
	
	/**
	 * True while a store preview level is being played; finishing the level or pressing back then
	 * returns to the store instead of the level select.
	 */
	static public boolean     is_preview = false;
	
	/**
	 * Values for PlayingState.substate. start_level and a respawn set ENTERING, and a touch on the
	 * pause button pauses only in PLAYING.
	 */
	static public int SUBSTATE_ENTERING = 1;
	static public int SUBSTATE_LEAVING  = 2;
	static public int SUBSTATE_PLAYING  = 3;
	static public int SUBSTATE_PANNING  = 4;
	
	static public boolean firing = false;

	/**
	 * do_save_preferences XORs each stored stat with both mk and a fresh random nonzero pk, and
	 * do_load_preferences reverses it using the pk stored under "Circles".
	 */
	public static int mk     =  52976367;
	public static int pk     = 0;

	// sounds	
	static public SoundPool sp;
	/**
	 * Set by sound_init, which puts the audio mode back to normal.
	 */
	AudioManager audio_manager;	
	
	/**
	 * SoundPool ids from load_sound. The arrays hold variants that the play_* helpers pick at
	 * random.
	 */
	static public int      bars_down_id;
	static public int      bars_up_id;
	static public int      blade_hit_id;
	static public int[]    blade_shoot_id = new int[2];
	static public int[]    bomb_boom_id = new int[4];
	static public int      bomb_launch_id;
	static public int      gate_down_id;
	static public int      gate_up_id;
	static public int      gravity_change_id;
	static public int[]    grunt_id = new int[14];
    static public int[]    machinegun_id = new int[4];
    static public int[]    pistol_id = new int[4];
    static public int[]    rocket_boom_id = new int[5];
    static public int[]    rocket_launch_id = new int[4];  
	static public int      shotgun_id;
	static public int      spikes_down_id;
	static public int      spikes_up_id;
	static public int[]    splat_id = new int[7];
	static public int      switch_off_id;
	static public int      switch_on_id;
	static public int      weapon_pickup_id;
	static public int      menu_click_id;
	static public int      victory_id;
	static public int      death_id;
	static public int      plant_id;
	static public int      blade_bounce_id;
	
	public static byte        segid = 1;
	public static boolean     sound_on = true;
	public static boolean     spikes_played = false;
	public static boolean     gates_played = false;
	public static boolean     bars_played = false;
	/**
	 * Scratch vector reused by the positional play_sound for the offset to the hero.
	 */
	public static Vector3     dist = new Vector3();


	/**
	 * From 0 to 1, set by the options slider and multiplied into every sound's volume; at 0 or
	 * below, play_sound returns before playing.
	 */
	public static float       master_volume = 1;
	
	public static boolean     vibration_on = true;
	
	public static boolean     dpad_right = false;
	/**
	 * From 0 to 1. The fire zone and the dpad preview use 0.5 + dpad_scale, so their size ranges
	 * from 0.5 to 1.5 units.
	 */
	public static float       dpad_scale = 1;
	
	static boolean down = false;

	/**
	 * Last press position and last down-or-move position. The scores screen reads touch_x and
	 * touch_y when the finger lifts, because the up event does not update them.
	 */
	static float press_x, press_y;
	static float touch_x, touch_y;
	
	static boolean level_scrolling = true;
	
	static long last_tap_time = 0;
	
	static int[]  scores = new int[4];
	static int[]  modes = new int[4];
		
	public void set_context(Context context_in)
	{
		context = context_in;
	}

	/**
	 * Hands the stored context to EasyTracker and then sends a screen view named by vstring; menu
	 * and state transitions call this with paths such as "/Main".
	 */
	static public void trackView(String vstring)
	{
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getInstance();
		Tracker tracker1 = EasyTracker.getTracker();
		tracker1.sendView(vstring);
	}

	/**
	 * Sends an analytics event with category "Renderer", action "Happening", label estring and
	 * value evalue, for example ("Preview", 3).
	 */
	static public void trackEvent(String estring, long evalue)
	{
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getInstance();
		Tracker tracker1 = EasyTracker.getTracker();
		tracker1.sendEvent("Renderer", "Happening", estring, evalue);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// check that the renderer is a standard GL10 renderer
		if (gl instanceof GL10) 
		{
			// Flag for MyApp that stays raised while GL resources are rebuilt, and is lowered once
			// everything has loaded.
			MyApp.loading = true;
			glInit(gl);
			// load the textures
			loadStandardTextures(gl);

			// Game objects, tiles and states are built only the first time, so they survive
			// surface recreation. Textures are reloaded on every call, because GL objects belong
			// to the context, which is new each time.
			if (state == null)
			{
				initialize(gl);
			}
			
			MyApp.loading = false;
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Stored first because glInit, setStandardProjection, projectionInit and setZoom all read
		// swidth and sheight.
		swidth = width;
		sheight = height;

		if (gl instanceof GL10) 
		{
			MyApp.loading = true;
			
			// Rebuilds base GL state and act resources for the new surface. set_lighting picks the
			// menu or play lights from the current state, and setZoom(gzoom) then recomputes the
			// view bounds for the new aspect.
			glInit(gl);
			ModelCache.init();
			
			load_act(gl);
			ObjectPool.initialize();
			set_lighting(gl);
			setStandardProjection(gl);
			projectionInit(10.0f);
			// Runs after projectionInit, so its gwidth and gheight replace the values
			// projectionInit just set.
			setZoom(gzoom);	
			
			MyApp.loading = false;
		}
	}
	
	/**
	 * Called once per frame on the GL thread. It needs state, so initialize must have run in
	 * onSurfaceCreated.
	 */
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// Copies the smoothed accelerometer into tsense. The tilted view below uses it only while
		// paused.
		getSense(tsense);
		
		// tilt the view with the sensor while paused
		if (paused)
		{
			// Builds an off-axis frustum from the tilt, so the paused scene appears to shift as
			// the device moves.
			setProjection(gl, tsense, scroll);
		}
		else
		{
			setStandardProjection(gl);
		}
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// The current state draws everything and advances the game when it is playing.
		state.run(gl);
	}
	
	/**
	 * Effect cap by quality; for example, graphics_level 3 gives 35, and any value other than 1, 2
	 * or 3 gives 50.
	 */
	public static int max_effects()
	{
		return graphics_level == 1 ? 10 : graphics_level == 2 ? 20 : graphics_level == 3 ? 35 : 50;
	}
	
	/**
	 * Returns 4 times the width-over-height aspect; for example, an 800x480 surface gives about
	 * 6.67.
	 */
	public float get_width()
	{
		float ratio = (float) swidth / sheight;
		float width = 4.0f * ratio;
		return width;
	}
	
	public void get_culling_bounds(Vector3 lowerLeft, Vector3 upperRight)
	{
	}
	
	
	/**
	 * Deletes the 50 texture slots one name at a time through temp_tex; the slot values are left
	 * in textures[].
	 */
	public void deleteTextures(GL10 gl)
	{
		for (int i=0; i < 50; i++)
		{
			temp_tex[0] = textures[i];
			gl.glDeleteTextures(1, temp_tex, 0);
		}		
	}
	
	/**
	 * One-time setup whose order matters: setZoom(1) must come before the tabs, which are placed
	 * at gright. Sounds load before anything can play. Stats are computed from the score file
	 * before the menu strings are built in reset.
	 */
	public void initialize(GL10 gl)
	{
		// Schedules the first ad refresh one refresh period after startup.
		next_ad_request_time = MyRenderer.get_time() + AD_REFRESH_RATE;
		
		setZoom(1);
		
		// qview starts as a zero-angle rotation about z, so the play view is not rotated.
		Vector3 axis = new Vector3();
		sound_init();
		axis.Set(0,0,1);
		qview.set((float)Math.toRadians(0), axis);
		
		bg_object = new BgObject();
		
		// Fills high_scores, then derives the completion and par counts that ActSelectState.reset
		// prints.
		load_high_scores();
		calc_completed_stats();

		float[] params = new float[4];
		
		params[0] = params[1] = params[2] = params[3] = 1;
		
		params[0] = 0.1f;
		params[1] = 0.1f;
		params[2] = 0.1f;
		params[3] = 1;
		
		// GL fixed-function calls need a direct buffer in native byte order. It holds (0.1, 0.1,
		// 0.1, 1); the earlier fill with 1s is overwritten.
		ByteBuffer bb = ByteBuffer.allocateDirect(params.length*4);
		bb.order(ByteOrder.nativeOrder());
		paramBuffer = bb.asFloatBuffer();
		paramBuffer.put(params);
		paramBuffer.position(0);
		
		
		trails  = new BloodTrails();
		strails = new SmokeTrails();
		decals  = new Decals();

		// A hero exists from the start because PlayingState and the positional play_sound read
		// hero.position.
		hero = new Object_Hero(0.13f);
        
		// The two menu backgrounds are drawn from the slots that ActSelectState.run and load_act
		// reload, so these tiles follow whatever those slots hold.
		main_tile = new Tile(TEX_MAIN,      0.00f, 0.00f, 1.0f, 1.0f, 1.0f);		
		level_select_tile = new Tile(TEX_LEVEL_SELECT,   0.00f, 0.00f, 1.0f, 1.0f, 1.0f);
		
		parred_tile    = new Tile(TEX_TABS, 0.750f, 0.000f, 0.0625f*2, 0.0625f*2, 1);	
		parred_tile.transparent = true;
		
		complete_tile    = new Tile(TEX_TABS, 0.875f, 0.000f, 0.0625f*2, 0.0625f*2, 1);	
		complete_tile.transparent = true;
		
		pause_tile    = new Tile(TEX_TABS, 0.250f, 0.000f, 0.0625f*2, 0.0625f*2, 1);	
		pause_tile.transparent = true;
		
		play_tile     = new Tile(TEX_TABS, 0.375f, 0.000f, 0.0625f*2, 0.0625f*2, 1);	
		play_tile.transparent = true;	
		
		par_time_tile   = new Tile(TEX_TABS, 0.250f, 0.500f, 0.125f*2, 0.0625f*2, 1);
		par_time_tile.transparent = true;

		score_tile      = new Tile(TEX_TABS, 0.250f, 0.375f, 0.125f*2, 0.0625f*2, 1);
		score_tile.transparent = true;
		
		sound_volume_tile= new Tile(TEX_TABS, 0.500f, 0.500f, 0.25f*2, 0.0625f*2, 1);
		sound_volume_tile.transparent = true;
		
		music_volume_tile= new Tile(TEX_TABS, 0.500f, 0.375f, 0.25f*2, 0.0625f*2, 1);
		music_volume_tile.transparent = true;
		
		slider_tile      = new Tile(TEX_TABS, 0.500f, 0.250f, 0.25f*2, 0.0625f*2, 1);
		slider_tile.transparent = true;

		check_tile       = new Tile(TEX_HUD_SCORES, 0.250f, 0.9375f, 0.0625f, 0.0625f, 1);
		check_tile.transparent = true;
		
		setting_tile     = new Tile(TEX_HUD_SCORES, 0.500f, 0.000f, 0.125f*4, 0.0625f*2, 1);
		setting_tile.transparent = true;
		
		dpad_tile        = new Tile(TEX_HUD_SCORES, 0.000f, 0.5625f, 0.125f*4, 0.0625f*2, 1);
		dpad_tile.transparent = true;
		
		angle_tile       = new Tile(TEX_HUD_SCORES, 0.500f, 0.125f, 0.125f*4, 0.0625f*2, 1);
		angle_tile.transparent = true;
		
		get_act2_tile    = new Tile(TEX_TABS, 0.250f, 0.625f, 0.125f*3, 0.125f*3, 1);
		get_act2_tile.transparent = true;

		get_act3_tile    = new Tile(TEX_TABS, 0.625f, 0.625f, 0.125f*3, 0.125f*3, 1);
		get_act3_tile.transparent = true;

		purchased_tile    = new Tile(TEX_TABS, 0.625f, 0.125f, 0.125f*3, 0.0625f*2, 1);
		purchased_tile.transparent = true;

		menu_scores_pulldown_none = new Tile(TEX_HUD_SCORES, 0.5f, 0.25f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_pulldown_none.transparent = true;
		
		menu_scores_pulldown_top = new Tile(TEX_HUD_SCORES, 0.5f, 0.9375f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_pulldown_top.transparent = true;

		menu_scores_pulldown_middle = new Tile(TEX_HUD_SCORES, 0.5f, 0.875f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_pulldown_middle.transparent = true;

		menu_scores_pulldown_bottom = new Tile(TEX_HUD_SCORES, 0.5f, 0.8125f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_pulldown_bottom.transparent = true;
		
		// menu_scores_game is indexed by MyApp.get_score_level, which the code here sets only to
		// values from 1 to 5; entries 0 and 1 use the same region.
		menu_scores_game[0]= new Tile(TEX_HUD_SCORES, 0.5f, 0.750f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[0].transparent = true;
	
		menu_scores_game[1]= new Tile(TEX_HUD_SCORES, 0.5f, 0.750f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[1].transparent = true;
	
		menu_scores_game[2]= new Tile(TEX_HUD_SCORES, 0.5f, 0.6875f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[2].transparent = true; 
 	
		menu_scores_game[3]= new Tile(TEX_HUD_SCORES, 0.5f, 0.625f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[3].transparent = true;
	
		menu_scores_game[4]= new Tile(TEX_HUD_SCORES, 0.5f, 0.5625f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[4].transparent = true;
 	
		menu_scores_game[5]= new Tile(TEX_HUD_SCORES, 0.5f, 0.50f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_game[5].transparent = true;

		menu_scores_busy[0]= new Tile(TEX_HUD_SCORES, 0.5f, 0.4375f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_busy[0].transparent = true;		
	 	
		menu_scores_busy[1]= new Tile(TEX_HUD_SCORES, 0.5f, 0.375f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_busy[1].transparent = true;
	
		menu_scores_busy[2]= new Tile(TEX_HUD_SCORES, 0.5f, 0.3125f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_scores_busy[2].transparent = true;
		
		menu_score_next= new Tile(TEX_HUD_SCORES, 0f*0.625f, 0.875f, 0.125f, 0.125f, 1);
		menu_score_next.transparent = true;

		menu_score_prev= new Tile(TEX_HUD_SCORES, 0.125f*1f, 0.875f, 0.125f, 0.125f, 1);
		menu_score_prev.transparent = true;

		menu_score_buttons[0]= new Tile(TEX_HUD_SCORES, 0f, 0.8125f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_score_buttons[0].transparent = true;
		
		menu_score_buttons[1]= new Tile(TEX_HUD_SCORES, 0f, 0.750f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_score_buttons[1].transparent = true;

		menu_score_buttons[2]= new Tile(TEX_HUD_SCORES, 0f, 0.6875f, 0.125f*4, 0.0625f/1.0f, 1);
		menu_score_buttons[2].transparent = true;
		
        // Each tab is built from its own tile, with positions at gright and at gright-1 at the
        // same y, and starts hidden; the states' reset and reset_back methods decide which tabs
        // show.
        Tile t = new Tile(TEX_TABS, 0.000f, 0.875f, 0.125f*2, 0.0625f*2, 4);
        t.transparent = true;
        play_tab = new Tab(gright, 0.50f, 0, gright-1, 0.50f, 0.000f, t);
        play_tab.hide();
		
		t = new Tile(TEX_TABS, 0.000f, 0.625f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		back_tab = new Tab(gright, 0.50f, 0, gright-1, 0.50f, 0.000f, t);
		back_tab.hide();

		t = new Tile(TEX_TABS, 0.000f, 0.500f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		act1_tab = new Tab(gright, 0.00f, 0.00f, gright-1, 0.00f, 0.000f, t);
		act1_tab.hide();

		t = new Tile(TEX_TABS, 0.000f, 0.375f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		act2_tab = new Tab(gright, -0.50f, 0.00f, gright-1, -0.50f, 0.000f, t);
		act2_tab.hide();
		
		t = new Tile(TEX_TABS, 0.000f, 0.250f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		act3_tab = new Tab(gright, -1.00f, 0.00f, gright-1, -1.00f, 0.000f, t);
		act3_tab.hide();		
		
		t = new Tile(TEX_TABS, 0.000f, 0.125f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		stats_tab = new Tab(gright, 0.00f, 0.00f, gright-1, 0.00f, 0.000f, t);
		stats_tab.hide();
		
		t = new Tile(TEX_TABS, 0.000f, 0.000f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		leaders_tab = new Tab(gright, -0.50f, 0.00f, gright-1, -0.50f, 0.000f, t);
		leaders_tab.hide();
		
		t = new Tile(TEX_TABS, 0.000f, 0.750f, 0.125f*2, 0.0625f*2, 4);
		t.transparent = true;
		options_tab = new Tab(gright, -1.00f, 0.00f, gright-1, -1.00f, 0.000f, t);
		options_tab.hide();
		
		// All three states exist before any switch. The act menu comes first, and its reset shows
		// the main tabs and builds the stats strings from the counts computed above.
		playing_state = new PlayingState();
		level_select_state = new LevelSelectState();
		act_select_state = new ActSelectState();
		state = act_select_state;
		state.reset();
		
		Triggers.reset();
		
		// Play lighting is applied later through the reset_lighting flag, once a state asks for
		// it.
		menu_lighting(gl);
	}
	
	/**
	 * Clears all lights and adds one fixed light at (0, 0, 4), between the origin and the camera
	 * at z = 10.
	 */
	public void menu_lighting(GL10 gl)
	{
		Lights.turn_all_off(gl);
		Lights.add_perminent(gl, 0,  0,  4, 0.8f,  0.8f,  0.8f,   0, 0, 0);
	}

	/**
	 * Clears the lights, calls Lights.tease and adds two fixed lights at z = 5: one at (4, 4) and
	 * one at (0, -4).
	 */
	public void playing_lighting(GL10 gl)
	{
		Lights.turn_all_off(gl);		

		float strong = 0.1f;
		float weak = 0.04f;
		Lights.tease(gl);

		float x, y;
		x = 4; y = 4;
		Lights.add_perminent(gl, x,   y,  5, weak,  weak,  weak,   strong, strong, strong);

		x = 0; y = -4;
		Lights.add_perminent(gl, x,   y,   5, 0,  0,  0,   weak, weak, weak);
	}

	
	/**
	 * Chooses lights to match the current state; it is used after the surface changes, when all GL
	 * state has been rebuilt.
	 */
	public void set_lighting(GL10 gl)
	{
		if (state == playing_state)
		{
			playing_lighting(gl);
		}
		else
		{
			menu_lighting(gl);
		}
	}
	
	
	/**
	 * Loads a map by name into freshly cleared collections. The defaults set before parse_map
	 * (zoom 1.2, par 60 s, penalty 2, empty title) stay in force for any map that does not change
	 * them.
	 */
	public void start_level(String name)
	{
		// Every collection and trail list is emptied so nothing from the previous level survives
		// into the parsed map.
		balls.clear();
		dodads.clear();
		movers.clear();
		darts.clear();
		pickups.clear();
		things.clear();
		brushes.clear();
		effects.clear();
		holes.clear();
		bases.clear();
		targets.clear();
		zooms.clear();
		trails.clear();
		strails.clear();
		decals.clear();
		

		// A new hero replaces the old one, and it is reset again after parsing so the reset
		// happens once the map has loaded.
		hero = new Object_Hero(0.13f);		
		hero.reset();
		
		playing_state.substate  = SUBSTATE_ENTERING;
		paused = false;
		level_start_time = get_time();
		
		default_zoom = 1.2f;
		
		level_par = 60000; // start with a full minute
		level_penalty = 2;
		level_title   = "";
 
		// Reads the map through the context; the parser may change the globals set just above.
		MapParser.parse_map(name, context);

		hero.reset();
		
		level_zombie_score = 0;
		level_done_time    = 0;
		
		level_hud_text = "LEVEL " + act + "-" + level;
		
		Triggers.reset();
		
		// Runs last, on whatever the parser put into brushes.
		brushes.distribute();
	}

	// total score, levels parred, levels complete
	public void calc_completed_stats()
	{
		// Walks the 60 level slots (3 acts of 20). A parred level counts as both parred and
		// complete; for example, 3 parred and 2 completed give complete = 5 and parred = 3.
		stat_levels_complete = 0;
		stat_levels_parred = 0;
		stat_total_score = 0;
		
		for (int i=1; i <= 20*3; i++)
		{
 			stat_total_score += high_scores[i];
			
			// The status for level i sits 256 slots after its score.
			if (high_scores[i+256] == LEVEL_PARRED)
			{
				stat_levels_parred++;
				stat_levels_complete++;
			}
			else if (high_scores[i+256] == LEVEL_COMPLETED)
			{
				stat_levels_complete++;
			}
		}
	}

	
	/**
	 * Base with no-op handlers, so each state overrides only what it needs; the outer renderer
	 * calls run once per frame and forwards input here.
	 */
	public class State
	{
		public void run(GL10 gl)
		{	
		}
		
		/**
		 * Returning false tells do_back_pressed that nothing was handled.
		 */
		public boolean back_pressed()
		{
			return false;
		}
		
		public void do_action_up(float x, float y)
		{
		}
		
		public void do_action_move(float x, float y)
		{
		}
		
		public void do_action_down(float x, float y)
		{
		}
		
		public void reset()
		{	
		}
		
		public void reset_back()
		{	
		}
		
	}
	
	/**
	 * The main menu and its sub-screens, selected by substate. Each transition sets the substate,
	 * the set of visible tabs, the ad visibility and an analytics view together.
	 */
	public class ActSelectState extends State
	{
		boolean act_selected = false;
		/**
		 * Sub-screen codes local to this menu; SUBSTATE_ACT is the act chooser reached from PLAY.
		 */
		final int SUBSTATE_MENU			= 1;
		final int SUBSTATE_OPTIONS		= 2;
		final int SUBSTATE_ACT			= 3;
		final int SUBSTATE_STATS		= 4;
		final int SUBSTATE_STORE		= 5;
		final int SUBSTATE_SCORES		= 6;
		final int SUBSTATE_CREDITS		= 7;
		/**
		 * Always returns to MENU on reset; back_pressed returns to MENU from any other sub-screen.
		 */
		int substate = SUBSTATE_MENU;
		boolean do_preview = false;
		int preview_level = 4;
		boolean scores_pulldown_active = false;
		
		String complete_string;
		String parred_string;
		String score_string;
		String killed_string;
		String death_string;
		
		public ActSelectState()
		{
		}
	
		/**
		 * Draws the menu flat at zoom 1 each frame and carries out the act switch or preview
		 * requested by the touch handlers.
		 */
		public void run(GL10 gl)
		{	
			MyRenderer.setZoom(1.0f);
			
			Lights.check_lights(gl);
			
			// The store touch only sets this flag. The switch to play happens here because
			// load_act needs the gl handed to run.
			if (do_preview)
			{
				MyRenderer.is_preview = true;
				
				do_preview = false;
				
				load_act(gl);
				
				// Music choice for the previewed act; only acts 2 and 3 can be previewed.
				if (act == 2)
				{
					MyApp.desired_music_state = 3;
				}
				else
				{
					MyApp.desired_music_state = 4;
				}
				
				// Store previews start act 3 at level 1 and act 2 at level 4, as set by the touch
				// handler; for example, act 2 builds "map2-4.xml".
				level = preview_level;
				
				String temp = "map" + Integer.toString(act) + "-" + Integer.toString(preview_level) + ".xml";
				
				start_level(temp);
				
				state = playing_state;
				state.reset();
			}

			// TEX_MAIN is shared by four backgrounds. last_load remembers which one the slot
			// holds, so a bitmap is decoded only when the sub-screen changes, not every frame.
			if (substate == SUBSTATE_OPTIONS || substate == SUBSTATE_STORE)
			{
				if (last_load != R.drawable.blank)
				{
					MyRenderer.loadGLTexture(MyRenderer.TEX_MAIN, gl, R.drawable.blank, 1);
					last_load = R.drawable.blank;
				}
			}
			else if (substate == SUBSTATE_CREDITS)
			{
				if (last_load != R.drawable.credits)
				{
					MyRenderer.loadGLTexture(MyRenderer.TEX_MAIN, gl, R.drawable.credits, 1);
					last_load = R.drawable.credits;
				}
			}
			else if (substate == SUBSTATE_SCORES)
			{
				if (last_load != R.drawable.score)
				{
					MyRenderer.loadGLTexture(MyRenderer.TEX_MAIN, gl, R.drawable.score, 1);
					last_load = R.drawable.score;
				}
			}
			else
			{
				if (last_load != R.drawable.main)
				{
					MyRenderer.loadGLTexture(MyRenderer.TEX_MAIN, gl, R.drawable.main, 1);
					last_load = R.drawable.main;
				}
			}
			

			// Switching states sets reset_lighting; the lights are rebuilt once here, on the GL
			// thread.
			if (reset_lighting)
			{
				playing_lighting(gl);
				reset_lighting = false;
			}

			// Depth testing is off while the flat menu layers are drawn, so draw order alone
			// decides what is on top; it is turned back on after the pop.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glPushMatrix();
				gl.glTranslatef(0,0,0);

				// Menus draw without world scroll.
				world_scroll.Set(0, 0, 0);
				
				main_tile.drawc(gl, 0,0,0,4);
				
				play_tab.draw(gl);
				act1_tab.draw(gl);
				act2_tab.draw(gl);
				act3_tab.draw(gl);
				back_tab.draw(gl);
				stats_tab.draw(gl);
				leaders_tab.draw(gl);
				options_tab.draw(gl);
					
				// The five stats lines appear on the main menu and the act chooser only.
				if (substate != SUBSTATE_OPTIONS &&
					substate != SUBSTATE_STORE && 
					substate != SUBSTATE_SCORES &&
					substate != SUBSTATE_CREDITS)
				{
					hud.draw_text(gl, -1.9f, 0.10f, 0,     1.3f, complete_string);
					hud.draw_text(gl, -1.9f, -0.09f, 0,     1.3f, parred_string);
					hud.draw_text(gl, -1.9f, -0.28f, 0,     1.3f, killed_string);
					hud.draw_text(gl, -1.9f, -0.47f, 0,     1.3f, death_string);
					hud.draw_text(gl, -1.9f, -0.66f, 0,     1.3f, score_string);
				}
				
				if (substate == SUBSTATE_OPTIONS)
				{
					// Slider offset 0.625 / 8 = 0.078125 from the left edge of the label tile.
					float offset = 0.625f / 8.0f;
					
					music_volume_tile.draw(gl, -1.93f, -0.2f, 0, 4);
					// The slider width scales with the 0 to 1 value; for example, music volume 0.7
					// draws at 2.8.
					float slider_scale = MyApp.desired_music_volume * 4.0f;
					slider_tile.draw(gl, -1.93f + offset, -0.2f, 0, slider_scale, 4, 4);
					
					sound_volume_tile.draw(gl, -1.93f, -0.7f, 0, 4);
					slider_scale = master_volume * 4.0f;
					slider_tile.draw(gl, -1.93f + offset, -0.7f, 0, slider_scale, 4, 4);
					
					dpad_tile.draw(gl, 0.0f, -0.2f, 0, 4);
					slider_scale = dpad_scale * 4.0f;
					slider_tile.draw(gl, 0.00f + offset, -0.2f, 0, slider_scale, 4, 4);
							
					// The check mark sits over the left or right dpad choice.
					if (!dpad_right)
					{
						check_tile.draw(gl, 0.08f, 0.06f, 0, 4);
					}
					else
					{
						check_tile.draw(gl, 1.69f, 0.06f, 0, 4);
					}
					
					// While a dpad control is touched, the gun is previewed at the chosen bottom
					// corner at size 0.5 + dpad_scale, as in play.
					if (show_dpad)
					{
						float scale = 0.50f + dpad_scale;
						if (!dpad_right)
						{
						Object_Hero.gun.draw(gl, gleft, gbottom, 0, 2 * gzoom * scale);
						}
						else
						{
						Object_Hero.gun.draw(gl, gright - gzoom * scale, gbottom, 0, 2 * gzoom * scale);
						}
					}
				}
				
				if (substate == SUBSTATE_STORE)
				{
					get_act2_tile.draw(gl, -1.60f, -1.10f, 0, 4);
					if (MyApp.act2_purchased)
					{
						purchased_tile.draw(gl, -1.60f, -1.10f, 0, 4);
					}
					get_act3_tile.draw(gl,  0.10f, -1.10f, 0, 4);
					if (MyApp.act3_purchased)
					{
						purchased_tile.draw(gl, 0.10f, -1.10f, 0, 4);
					}
				}
				
				if (substate == SUBSTATE_SCORES)
				{
					// score_state 1 means a query is in progress. Otherwise up to 10 rows are
					// listed, stopping at the first null name or score, and the rank shown is
					// score_query_start + i + 1, so start 10 and row 0 reads "11".
					if (MyApp.score_state != 1)
					{
						for (int i=0; i < 10; i++)
						{
							if (MyApp.score_names[MyApp.get_score_level][i] == null) break;
							if (MyApp.score_scores[MyApp.get_score_level][i] == null) break;							
							
							try
							{
								String temp = String.format("%d", MyApp.score_query_start+i+1);
								hud.draw_textc(gl, -1.10f, 0.64f -i*0.13f, 0,     1.1f, temp);
								
								hud.draw_textc(gl, -0.60f, 0.64f -i*0.13f, 0,     1.1f, MyApp.score_names[MyApp.get_score_level][i]);
								
								hud.draw_textc(gl, 0.00f, 0.64f -i*0.13f, 0,     1.1f, MyApp.score_scores[MyApp.get_score_level][i]);
							}
							catch (NullPointerException e)
							{
								Log.i("Renderer", "NullPointer");
								break;
							}
						}
					}
					
					float scores_top = 0.82f;
					float scores_left = -1.48f;
					
					menu_score_prev.draw(gl, scores_left -0.35f, scores_top -0.90f, 0, 4);
					menu_score_next.draw(gl, scores_left +1.85f, scores_top -0.90f, 0, 4);
					
					menu_scores_pulldown_none.draw(gl, scores_left, scores_top, 0, 4);
					
					if (MyApp.score_state == 1)
					{
						// looking for scores
						long ttime = MyRenderer.get_time() % 3000;
						// Cycles through the three busy tiles, one per second, over a 3 s period.
						if (ttime < 1000)
						{
							menu_scores_busy[0].draw(gl, scores_left, scores_top, 0, 4);
						}
						else if (ttime < 2000)
						{
							menu_scores_busy[1].draw(gl, scores_left, scores_top, 0, 4);
						}
						else
						{
							menu_scores_busy[2].draw(gl, scores_left, scores_top, 0, 4);
						}
					}
					else if (!scores_pulldown_active)
					{
						// draw current level to select
						menu_scores_game[MyApp.get_score_level].draw(gl, scores_left, scores_top, 0, 4);
					}
					else
					{
						menu_scores_pulldown_top.draw(gl, scores_left, scores_top, 0, 4);
						
						menu_scores_game[MyApp.get_score_level].draw(gl, scores_left, scores_top, 0, 4);
						
						// With the pulldown open, the other four score types are listed below the
						// current one; last counts rows 1 to 4, and row 4 gets the bottom edge
						// tile.
						int last = 0;
						for (int i=1; i < 6; i++)
						{
							if (i == MyApp.get_score_level) continue;
							
							last++;
							if (last != 4)
							{
							// Each row is 4 * 64 / 1024 = 0.25 units lower; row 2, for example,
							// sits at scores_top - 0.5.
							menu_scores_pulldown_middle.draw(gl, scores_left, scores_top- 4* last * 64/1024.0f, 0, 4);
							}
							else
							{
							menu_scores_pulldown_bottom.draw(gl, scores_left, scores_top- 4* last * 64/1024.0f, 0, 4);
							}
							
							menu_scores_game[i].draw(gl, scores_left, scores_top- 4* last * 64/1024.0f, 0, 4);
						}
					}
					
					// Button tile 1 is always drawn, and tile 0 or 2 is drawn over it when
					// score_button_state is 0 or 2. do_load_preferences sets 0 when no player name
					// has been chosen.
					float scores_bottom = -0.82f;
					menu_score_buttons[1].draw(gl, scores_left, scores_bottom, 0, 4);
					if (MyApp.score_button_state == 0)
					{
						menu_score_buttons[0].draw(gl, scores_left, scores_bottom, 0, 4);
					}
					else if (MyApp.score_button_state == 2)
					{
						menu_score_buttons[2].draw(gl, scores_left, scores_bottom, 0, 4);
					}
				}
				
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_DEPTH_TEST);
			
			// Applied after the frame has finished drawing: the act's textures are loaded, and the
			// level select takes over from the next frame.
			if (act_selected)
			{
				load_act(gl);
				state = level_select_state;
				state.reset();
				act_selected = false;
			}
		}

	
	/**
	 * Options screen presses start the drags and hold that do_action_move follows; the regions are
	 * in menu units, with x from -2 to 2.
	 */
	public void do_action_down(float x, float y)
	{
		if (substate == SUBSTATE_OPTIONS)
		{
			if (x < 0 && y > -0.7f && y < -0.2f)
			{
				adjusting_sound = true;
			}

			if (x < 0 && y > -0.2f && y < 0.3f)
			{
				adjusting_music = true;
			}

			if (x > 0 && y > -0.2f && y < 0)
			{
				show_dpad = true;
				adjusting_dpad = true;
			}
			
			if (x > 0 && x < 0.5f && y > 0.0f && y < 0.4f)
			{
				show_dpad = true;				
				dpad_right = false;
			}

			if (x > 1.5f && x < 2.0f && y > 0.0f && y < 0.4f)
			{
				show_dpad = true;				
				dpad_right = true;
			}

			// A press in the top-left corner starts a hold: clicks begin after 3 s, and the hero
			// becomes invincible if the finger stays in the corner for 10 s.
			if (x < -1.7f && y > 0.7f)
			{
				doing_invincible = true;
				invincible_time = get_time() + 10000;
				click_time = get_time() + 3000;
			}
		}
	}
	
	/**
	 * Uptime in ms of the next click sound during the corner hold; it advances 400 ms per click.
	 */
	long click_time = 0;
	
	/**
	 * Follows the drags on the options screen; the hold is checked only when a move event arrives.
	 */
	public void do_action_move(float x, float y)
	{
		if (substate == SUBSTATE_OPTIONS)
		{
			if (doing_invincible)
			{
				// Once the 3 s lead-in has passed, a click plays every 400 ms.
				if (click_time < get_time())
				{
					click_time +=400;
					play_sound(menu_click_id, 1.0f);
				}
				
				// Leaving the corner cancels the hold.
				if (x > -1.7f || y < 0.7f)
				{				
					doing_invincible = false;
					invincible_time = 0;
				}
				else if (invincible_time < get_time())
				{
					// The hold completed; this sets the flag on Object_Hero, not on the current
					// hero object.
					Object_Hero.invincible = true;
					play_sound(menu_click_id, 1.0f);
					doing_invincible = false;
					invincible_time = 0;
				}
			}
			
			if (adjusting_music)
			{
				// Maps x from -1.93 to 0.07 onto 0 to 1; for example, x = -0.93 gives temp 1.0 and
				// volume 0.5.
				float temp = x - -1.93f;
				if (temp < 0.0f) temp = 0.0f;
				if (temp > 2.0f) temp = 2.0f;
				MyApp.desired_music_volume = temp / 2.0f;
			}

			if (adjusting_sound)
			{
				float temp = x - -1.93f;
				if (temp < 0.0f) temp = 0.0f;
				if (temp > 2.0f) temp = 2.0f;
				master_volume = temp / 2.0f;
			}
			
			if (adjusting_dpad)
			{
				// For example, x = 1.0 gives 1.05 and then a scale of 0.525; x is clamped to the 0
				// to 2 range before halving.
				float temp = x * 1.05f;
				if (temp < 0.0f) temp = 0.0f;
				if (temp > 2.0f) temp = 2.0f;
				dpad_scale = temp / 2.0f;
			}
		}
	}

	
	/**
	 * Menu navigation happens on release, by touch region. The right-hand column is split by y,
	 * and the first band that matches wins.
	 */
	public void do_action_up(float x, float y)
	{
		// Act chooser bands: y > 0.5 returns to the main menu, then y > 0 picks act 1, y > -0.5
		// act 2 and y > -1 act 3; x = 1.5, y = 0.3 therefore picks act 1.
		if (substate == SUBSTATE_ACT)
		{
			if (x > 1.0f && y > 0.5f)
			{
				// MAIN
				substate = SUBSTATE_MENU;
					
				play_tab.show();
				stats_tab.show();
				leaders_tab.show();
				options_tab.show();

				back_tab.hide();
				
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				
				play_sound(menu_click_id, 0.5f);
				
				trackView("/Main");
			}
			else if (x < -1.0f && y < -0.5f)
			{
				// CREDITS
				substate = SUBSTATE_CREDITS;
					
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();

				back_tab.show();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = false;
				
				trackView("/Credits");
			}
			else if (x > 1.0f &&  y > 0.0f)
			{
				// ACT 1
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.hide();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				act = 1;
				act_selected = true;
				play_sound(menu_click_id, 0.5f);
			}
			else if (x > 1.0f && y > -0.5f)
			{
				// ACT 2
				if (MyApp.act2_purchased)
				{
					// Act 2 is bought, so the act loads on the next run and every tab is hidden
					// for the level select.
					play_tab.hide();
					act1_tab.hide();
					act2_tab.hide();
					act3_tab.hide();
					back_tab.hide();
					stats_tab.hide();
					leaders_tab.hide();
					options_tab.hide();
					act = 2;
					act_selected = true;
					play_sound(menu_click_id, 0.5f);
				}
				else
				{
					// Act 2 is not bought, so the store opens instead.
					substate = SUBSTATE_STORE;
					
					play_tab.hide();
					act1_tab.hide();
					act2_tab.hide();
					act3_tab.hide();
					back_tab.show();
					stats_tab.hide();
					leaders_tab.hide();
					options_tab.hide();
					
					play_sound(menu_click_id, 0.5f);
					MyApp.ad_visible = false;
					
					trackView("/Store");
				}
			}
			else if (x > 1.0f && y > -1)
			{
				// ACT 3
				if (MyApp.act3_purchased)
				{
					play_tab.hide();
					act1_tab.hide();
					act2_tab.hide();
					act3_tab.hide();
					back_tab.hide();
					stats_tab.hide();
					leaders_tab.hide();
					options_tab.hide();	
					act = 3;
					act_selected = true;
					play_sound(menu_click_id, 0.5f);
				}
				else
				{
					substate = SUBSTATE_STORE;
					
					play_tab.hide();
					act1_tab.hide();
					act2_tab.hide();
					act3_tab.hide();
					back_tab.show();
					stats_tab.hide();
					leaders_tab.hide();
					options_tab.hide();
					
					play_sound(menu_click_id, 0.5f);
					MyApp.ad_visible = false;
					
					trackView("/Store");
				}
			}
		}
		else if (substate == SUBSTATE_MENU)
		{
			// Main menu bands in the same column: play, then store, leaders and options, with
			// credits at the bottom left.
			if (x > 1.0f && y > 0.5f)
			{
				// PLAY
				substate = SUBSTATE_ACT;
				
				play_tab.hide();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				back_tab.show();
				act1_tab.show();
				act2_tab.show();
				act3_tab.show();
				
				play_sound(menu_click_id, 0.5f);
				
				trackView("/ActSelect");
			}
			else if (x < -1.0f && y < -0.5f)
			{
				// CREDITS
				substate = SUBSTATE_CREDITS;
					
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();

				back_tab.show();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = false;
				
				trackView("/Credits");
			}
			else if (x > 1.0f && y > 0.0f)
			{
				// STORE
				substate = SUBSTATE_STORE;
				
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.show();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = false;
				
				trackView("/Store");
			}
			else if (x > 1.0f && y > -0.5f)
			{
				// LEADERS
				MyApp.get_score_level = SCORE_TYPE_POINTS;
				// Opening the leaders screen resets the query to points from rank 0 and asks MyApp
				// to submit and then fetch scores.
				MyApp.score_query_start = 0;
				MyApp.do_submit_scores = true;
				MyApp.do_get_scores    = true;
				
				substate = SUBSTATE_SCORES;
				
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.show();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = true;
				
				trackView("/Leaders");
			}
			else if (x > 1.0f && y > -1)
			{
				// OPTIONS
				substate = SUBSTATE_OPTIONS;
				
				play_tab.hide();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.show();
				stats_tab.hide();
				leaders_tab.hide();
				options_tab.hide();
				
				play_sound(menu_click_id, 0.5f);

				trackView("/Options");
			}
		}
		else if (substate == SUBSTATE_CREDITS)
		{
			// Credits screen: the top right goes back to the menu; each other region only sets a
			// MyApp request flag, and MyApp acts on it.
			if (x > 0 && y > 0.5f)
			{
				// MENU
				substate = SUBSTATE_MENU;
				
				play_tab.show();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				
				back_tab.hide();
				
				stats_tab.show();
				leaders_tab.show();
				options_tab.show();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = true;
				
				trackView("/Main");
			}
			
			if (x > 0 && y < 0.4f &&  y > -0.15f)
			{
				MyApp.do_exit4 = true;				
			}

			if (x > 0 && y < -0.15f &&  y > -0.5)
			{
				MyApp.do_drydock = true;
			}

			if (x > -0.5 && x < 0.5f && y < -0.6f &&  y > -0.90f)
			{
				MyApp.do_spiral = true;
			}
		}
		else if (substate == SUBSTATE_OPTIONS)
		{
			// Releasing the sound slider plays a sample at the new volume. Every release on this
			// screen then ends all drags, the corner hold and the dpad preview.
			if (adjusting_sound)
			{
				play_sound(spikes_up_id, 0.5f);
			}
			else if ( x > 1.0f && y > 0.5f)
			{
				substate = SUBSTATE_MENU;
				
				play_tab.show();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.hide();
				stats_tab.show();
				leaders_tab.show();
				options_tab.show();
				
				play_sound(menu_click_id, 0.5f);
				
				trackView("/Main");
			}
			
			adjusting_music = false;
			adjusting_sound = false;
			adjusting_dpad = false;
			doing_invincible = false;
			show_dpad = false;
		}
		else if (substate == SUBSTATE_SCORES)
		{
			// Leaderboard releases read touch_x and touch_y, the last down or move position.
			if ( x > 1.0f && y > 0.5f)
			{
				substate = SUBSTATE_MENU;
				
				play_tab.show();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.hide();
				stats_tab.show();
				leaders_tab.show();
				options_tab.show();
				
				play_sound(menu_click_id, 0.5f);
				
				scores_pulldown_active = false;
				
				trackView("/Main");
			}
			else if (scores_pulldown_active)
			{
				int index = 0;
				
				if (touch_y > 0.875f)
				{
					// top position, just deactivate
					scores_pulldown_active = false;
				}
				else if (touch_y > 0.5f)
				{
					// Row bands of 0.25 units map to pulldown rows 1 to 4; the top band only
					// closes the list, and anything below -0.25 closes it without a choice.
					index = 1;
				}
				else if (touch_y > 0.25f)
				{
					index = 2;
				}
				else if (touch_y > 0.0f)
				{
					index = 3;
				}
				else if (touch_y > -0.25f)
				{
					index = 4;
				}
				else
				{
					scores_pulldown_active = false;
					index = 0;
				}
				
				if (index != 0)
				{
					// The rows skip the current score type, so a row at or above it means the next
					// type; for example, with type 2 current, row 1 gives 1 and row 2 gives 3.
					if (index < MyApp.get_score_level)
					{
						MyApp.get_score_level = index;
						MyApp.score_query_start = 0;
						MyApp.do_get_scores = true;
						scores_pulldown_active = false;
					}
					else
					{
						MyApp.get_score_level = index + 1;
						MyApp.score_query_start = 0;
						MyApp.do_get_scores = true;
						scores_pulldown_active = false;
					}
				}
			}
			else
			{
				// Closed pulldown: the top band opens it, the bottom band asks MyApp for name
				// entry, and the middle band pages through results when no query is running.
				if (touch_y > 0.80f && x > -1.60f && x < 0.40f)
				{
					scores_pulldown_active = true;
				}
				else if (touch_y < -0.6f && touch_y > -0.90f && x > -1.60f && x < 0.40f)
				{
					MyApp.do_name = true;
				}
				else if (touch_y > -0.6f && touch_y < 0.6f)
				{
					if (MyApp.score_state == 0)
					{
						// next previous buttons
						if (touch_x < -1.0f)
						{
							// Previous page: moves back 10 ranks and clamps at 0; it only fetches
							// and does not resubmit.
							if (MyApp.score_query_start > 0)
							{
								MyApp.score_query_start -= 10;
								if (MyApp.score_query_start < 0) MyApp.score_query_start = 0;
								MyApp.do_submit_scores = false;
								MyApp.do_get_scores = true;
							}
						}
						else if (touch_x > -0.20f && touch_x < 1.30f)
						{
							// Next page only when an 11th name came back, so each score_names row
							// must hold at least 11 entries.
							if (MyApp.score_names[MyApp.get_score_level][10] == null) return; // no more scores
							MyApp.score_query_start += 10;
							MyApp.do_submit_scores = false;
							MyApp.do_get_scores = true;
						}
					}				
				}
			}		
		}
		else if (substate == SUBSTATE_STORE)
		{
			// Store: the top right goes back. The preview and buy regions under each act respond
			// only while that act is not bought.
			if (x > 1.0f && y > 0.5f)
			{
				substate = SUBSTATE_MENU;
				
				play_tab.show();
				act1_tab.hide();
				act2_tab.hide();
				act3_tab.hide();
				back_tab.hide();
				stats_tab.show();
				leaders_tab.show();
				options_tab.show();
				
				play_sound(menu_click_id, 0.5f);
				
				MyApp.ad_visible = true;
				
				trackView("/Main");
			}
			else if (x > 0.10f && x < 0.70f && y < -0.5f && !MyApp.act3_purchased)
			{
				// preview act 3
				do_preview = true;
				// Previews need a run on the GL thread, where do_preview starts the level.
				act = 3;
				preview_level = 1;
				
				play_sound(menu_click_id, 0.5f);

				trackEvent("Preview", 3);
			}
			else if (x > 0.70f && x < 1.6f && y < -0.5f && !MyApp.act3_purchased)
			{
				// buy act 3
				MyApp.do_purchase_act3 = true;
				
				play_sound(menu_click_id, 0.5f);
				
				trackEvent("Purchase", 3);
			}
			else if (x < -0.8f && x > -1.40f && y < -0.5f && !MyApp.act2_purchased)
			{
				// preview act 2
				do_preview = true;
				act = 2;
				preview_level = 4;
				
				play_sound(menu_click_id, 0.5f);
				
				trackEvent("Preview", 2);
			}
			else if (x > -0.8f && x < 0f && y < -0.5f && !MyApp.act2_purchased)
			{
				// buy act 2
				MyApp.do_purchase_act2 = true;
				
				play_sound(menu_click_id, 0.5f);
				
				trackEvent("Purchase", 2);
			}		
		}
	}

	/**
	 * Returns false on the main menu, which leaves the back press to the caller.
	 */
	public boolean back_pressed()
	{
		if (substate == SUBSTATE_MENU) return false;
		
		// An open pulldown is closed first, and the screen stays.
		if (substate == SUBSTATE_SCORES && scores_pulldown_active)
		{
			scores_pulldown_active = false;
			return true;
		}
		
		substate = SUBSTATE_MENU;
		
		play_tab.show();
		act1_tab.hide();
		act2_tab.hide();
		act3_tab.hide();
		back_tab.hide();
		stats_tab.show();
		leaders_tab.show();
		options_tab.show();
		
		play_sound(menu_click_id, 0.5f);
		
		MyApp.ad_visible = true;
		
		trackView("/Main");
		
		return true;
	}
	
	/**
	 * Full entry into the main menu at zoom 1, with the main tabs shown and the menu music
	 * requested.
	 */
	public void reset()
	{
		MyRenderer.setZoom(1.0f);
		
		substate = SUBSTATE_MENU;
	
		play_tab.show();
		act1_tab.hide();
		act2_tab.hide();
		act3_tab.hide();
		back_tab.hide();
		stats_tab.show();
		leaders_tab.show();
		options_tab.show();
		MyApp.ad_visible = true;
		
		reset_lighting = true;
		
		// Integer percentages of the 60 levels; for example, 45 complete gives 45 * 100 / 60 =
		// 75%.
		complete_string = stat_levels_complete * 100 / (20*3) + "% OF LEVELS COMPLETE";
		parred_string = stat_levels_parred * 100 / (20*3) + "% OF LEVELS PARRED";
		score_string = stat_total_score + " TOTAL POINTS";
		killed_string = stat_zombie_kills + " ZOMBIES KILLED";
		death_string = stat_deaths + " DEATHS";
		
		scores_pulldown_active = false;
		
		// May request a new ad if the refresh period has passed.
		MyRenderer.check_ad();

		MyApp.desired_music_state = 1;
		
		trackView("/Main");
	}
	
	/**
	 * Entry when returning from the level select or from a level. After a preview it goes back to
	 * the store; otherwise it goes to the act chooser with the stats rebuilt.
	 */
	public void reset_back()
	{
		scores_pulldown_active = false;
		MyRenderer.setZoom(1.0f);
		MyApp.desired_music_state = 1;

		// The preview ends here: is_preview and do_preview are cleared, so the next act choice
		// plays normally.
		if (MyRenderer.is_preview)
		{
			substate = SUBSTATE_STORE;
			
			play_tab.hide();
			act1_tab.hide();
			act2_tab.hide();
			act3_tab.hide();
			back_tab.show();
			stats_tab.hide();
			leaders_tab.hide();
			options_tab.hide();
			
			play_sound(menu_click_id, 0.5f);
			
			MyApp.ad_visible = false;
			
			MyRenderer.is_preview = false;
			
			do_preview = false;
			
			trackView("/Store");
			MyApp.ad_visible = false;

			return;
		}
		
		
		// The act chooser is shown instead of the main menu because the player came back from an
		// act.
		substate = SUBSTATE_ACT;
		
		play_tab.hide();
		act1_tab.show();
		act2_tab.show();
		act3_tab.show();
		back_tab.show();
		stats_tab.hide();
		leaders_tab.hide();
		options_tab.hide();
		
		MyApp.ad_visible = true;
		
		reset_lighting = true;
		
		complete_string = stat_levels_complete * 100 / (20*3) + "% OF LEVELS COMPLETE";
		parred_string = stat_levels_parred * 100 / (20*3) + "% OF LEVELS PARRED";
		score_string = stat_total_score + " TOTAL POINTS";
		killed_string = stat_zombie_kills + " ZOMBIES KILLED";
		death_string = stat_deaths + " DEATHS";
		
		MyRenderer.is_preview = false;
		
		do_preview = false;
		
		trackView("/SelectAct");
	}
}

	
	
	/**
	 * Gameplay state: it advances the simulation with variable substeps, draws the world and HUD,
	 * scores finished levels and loads the next map.
	 */
	public class PlayingState extends State
	{
		/**
		 * Starts as ENTERING; start_level and a respawn set it back to ENTERING.
		 */
		public int substate = SUBSTATE_ENTERING;
		/**
		 * After a level ends, the result text is shown for 4 s, counted from recap_time.
		 */
		public boolean recapping = false;
		public long recap_time = 0;
		public String recap_major;
		public String recap_minor;
		public String recap_score;
		
		int max_loops = 0;
		Vector3 location = new Vector3();
		Quarternion rq = new Quarternion();
		
		public PlayingState()
		{
		}
	
		/**
		 * Frame rate and time spent in move, both measured over windows just over 1 s; for
		 * example, 58 frames in 1010 ms gives fps 57.
		 */
		long sample_time = 0;
		long last_calc_time = 0;
		long fps_accum  = 0;
		long mps_accum  = 0;
		int  fps, mps;
		
		String sscore;
		
		/**
		 * Per-frame order: the sound limits are reset, lights rebuilt if asked, a pending respawn
		 * applied, time stepped or the pause ended, the scene drawn, and then a finished level is
		 * scored and the next map loaded.
		 */
		public void run(GL10 gl)
		{	
			// The per-frame sound cap applies to each frame from this point on.
			reset_sound_limiters();
			
			if (reset_lighting)
			{
				playing_lighting(gl);
				reset_lighting = false;
			}

			brushes.max_loops = 0;
			
			fps_accum ++;

			// Restarts the level in place without reparsing the map; movers, brushes, things and
			// pickups are reset rather than cleared.
			if (do_respawn)
			{
				level_start_time = get_time();
				balls.clear();
				darts.clear();
				movers.reset();
				brushes.reset();
				things.reset();
				pickups.reset();
				
				Triggers.reset();
				
				do_respawn = false;
				
				hero.reset();
				
				if (auto_zoom) playing_zoom = default_zoom;
				
				level_zombie_score = 0;
				level_done_time    = 0;
				
				substate = SUBSTATE_ENTERING;
				paused = false;
				MyApp.ad_visible = false;				
			}			
			
			// sample_time is 0 only before the first run, so the first frame takes no step.
			long last_time = sample_time;
			sample_time = get_time();
			long delta = sample_time - last_time;
			last_calc_time += delta;
			// When more than 1000 ms have accumulated, both rates are recomputed and the counters
			// restart.
			if (last_calc_time > 1000)
			{
				fps = (int) ((float)fps_accum / (float)last_calc_time * 1000f);
				mps = (int) ((float)mps_accum / (float)last_calc_time * 1000f);
				
				fps_accum = 0;
				mps_accum = 0;
				last_calc_time = 0;
			}
			
			if (last_time == 0)
			{
				last_time = get_time();
			}
			else
			{
				long time = get_time();
	
				// Milliseconds since the last frame. A gap over 1 s, such as after a stall, is
				// replaced by 100 ms so objects do not jump; 2500 ms, for example, becomes a 0.1 s
				// step.
				float dt   = (time - last_time);
				
				if (dt > 1000) dt = 100;
				
				dt  = dt / 1000f;
				
				long temp = get_time();
				// While paused, no time passes for the objects; only a pending unpause is handled.
				if (!paused)
				{
					move(dt, last_time);
				} // end if not paused
				else
				{
					if (unpause)
					{
						// change is the length of the pause. Every time-stamped object, trail, the
						// level clock and the recap timer are moved forward by it, so timers
						// resume where they stopped.
						long change = get_time() - pause_time;						
						paused = false;
						MyApp.ad_visible = false;
						unpause = false;
						
						balls.adjust(change);
						darts.adjust(change);
						movers.adjust(change);
						brushes.adjust(change);
						things.adjust(change);
						pickups.adjust(change);
						effects.adjust(change);
						hero.adjust(change);
						trails.adjust(change);
						strails.adjust(change);
						
						level_start_time += change;  // add pause time
						recap_time    += change;     // adjust next recap message show time
						
						check_ad();
					}
				}

				// Time spent moving or unpausing this frame, added to the mps count.
				temp = get_time() - temp;
				mps_accum += temp;
			}
			
			// Drawing happens even while paused, so the paused frame stays on screen.
			draw(gl);

			// A finished preview returns to the store instead of scoring the level.
			if (level_done && is_preview)
			{
				state = act_select_state;
				state.reset_back();
				level_done = false;
				recapping = false;
			} else if (level_done)
			{
				// load next level
				level_done = false;
				
				// Index into high_scores; for example, act 2 level 3 gives 23.
				int lev = (act-1) * 20 + level;
				
				// The final score is taken with level_time frozen at level_done_time.
				calc_score();
				
				recapping = true;
				recap_time = get_time();
				// Parred means finishing under par. Otherwise the penalty shown is the same rate
				// calc_score uses: 70 s against a par of 60 s at penalty 2 gives 10000 * 2 /
				// 100000 = 20%, capped at 100%.
				if (level_done_time < level_par)
				{
					recap_major = "PARRED";
					recap_minor = "";
				}
				else
				{
					recap_major = "COMPLETED";
					float adjust = (float)(level_time - level_par);
					adjust = adjust * (float)level_penalty / (1000*100);
					if (adjust > 1) adjust = 1;
					int percent = (int)(100f * adjust);
					recap_minor = "TIME PENALTY " + percent + "%";
				}
				
				// Checked before the table is updated, so a new high score replaces the penalty
				// text.
				if (level_score > high_scores[lev])
				{
					recap_minor = "NEW HIGH SCORE";
				}
				
				recap_score = "" + level_score;
				
				boolean do_save = false;
				
				// Status only moves up: to parred from anything below it, or to completed from 0.
				// The file is rewritten and the stats recomputed only when something changed.
				if (level_done_time < level_par &&
					high_scores[lev+256] != LEVEL_PARRED)
				{
					high_scores[lev+256] = LEVEL_PARRED;
					do_save = true;
				} 
				else if (high_scores[lev+256] != LEVEL_PARRED &&
					 high_scores[lev+256] != LEVEL_COMPLETED)
				{
					high_scores[lev+256] = LEVEL_COMPLETED;
					do_save = true;
				}
				
				if (level_score > high_scores[lev])
				{
					high_scores[lev] = level_score;
					do_save = true;
				}
				
				if (do_save)
				{
					write_high_scores();
					calc_completed_stats();
				}
				
				// Moves to the next map; after level 20 the clamp replays level 20.
				level++;
				if (level > 20) level = 20;
				
				String temp = "map" + Integer.toString(act) + "-" + Integer.toString(level) + ".xml";
				start_level(temp);
			}
		}
		
		/**
		 * Consumes dt in substeps. think may return a shorter step than it was given, and every
		 * group then acts for that step; for example, dt 0.05 with a first step of 0.02 leaves
		 * 0.03 for the next pass.
		 */
		public void move(float dt, long last_time)
		{
			float steptime=0;
			boolean simple = false;
			int loops = 0;
			
			get_time();
			
			// Ends once a step has covered the time that remains, or when dt is tiny.
			while (steptime < dt && dt > 0.00001f)
			{
				loops++;
				// After the first pass, balls.think is told to use its simple path.
				if (loops>1) simple = true;
				frame_start_time += steptime;
				response_obj = null;
				dt -= steptime;
				steptime = dt;
				
				// Each think can only shorten the step passed on by the previous one, so the hero,
				// balls and movers all agree on the step before anything acts.
				steptime = hero.think(steptime, 0);
				steptime = balls.think(steptime, 0, simple);
				steptime = movers.think(steptime, 0);
				hero.act(steptime * ALMOST_ONE);
				balls.act(steptime * ALMOST_ONE);				
				movers.act(steptime * ALMOST_ONE);
				darts.act(steptime * ALMOST_ONE);
				effects.act(steptime * ALMOST_ONE);
				brushes.act(steptime * ALMOST_ONE);
				trails.act(steptime * ALMOST_ONE);
				strails.act(steptime * ALMOST_ONE);
				things.act(steptime * ALMOST_ONE);
				
				// A response requested during this substep runs before the next one starts.
				if (response_obj != null)
				{
					response_obj.response();
				}
				
				get_time();
			}
			
			// The largest substep count seen so far is kept in max_loops.
			if (loops > max_loops) max_loops = loops;

			// The post calls run once per frame, after all substeps.
			balls.post();
			movers.post();
			darts.post();
			effects.post();
			things.post();
			pickups.post();
			brushes.post();
			
			hero.post();
		}
		
		/**
		 * Draws the world under the qview rotation and the scroll offset, then the HUD.
		 * Backgrounds, decals and shadows go first, then solid objects, then effects and trails.
		 */
		public void draw(GL10 gl)
		{
			Vector3 axis;
			
			// Vector3.alloc and Vector3.free come in matched pairs here.
			axis = Vector3.alloc();
			axis.Set(1,0,0);
			float angle = -0.5f;			
			rq.set(angle, axis);
			Vector3.free();
			
			Lights.check_lights(gl);
			
			
			gl.glPushMatrix();
				qview.glRotate(gl);
				
				gl.glTranslatef(-world_scroll.x, -world_scroll.y, 0);
				
				// World layers are drawn back to front, and depth testing stays on for them.
				bg_object.draw(gl);
				decals.draw(gl);
				bases.draw_shadow(gl);
				// The lowest quality setting skips dodads and the hero and ball shadows.
				if (graphics_level != 1)
				{
				  dodads.draw(gl);
				  hero.draw_shadow(gl);
				  balls.draw_shadow(gl);
				}
				darts.draw_shadow(gl);
				holes.draw(gl);
				bases.draw_shadow(gl);
				things.draw(gl);
				pickups.draw(gl);
				brushes.draw(gl);
				hero.draw(gl);
				balls.draw(gl);
				movers.draw(gl);
				darts.draw(gl);
				effects.draw(gl);
				brushes.draw_highlight(gl);
				trails.draw(gl);
				strails.draw(gl);
			gl.glPopMatrix();
			
			gl.glPushMatrix();
				gl.glTranslatef(0, -world_scroll.y, 0);
			gl.glPopMatrix();
			
			draw_hud(gl);
		}

		
		/**
		 * Draws the HUD with depth testing off. Positions are scaled by gzoom, so the HUD keeps
		 * the same screen size at any zoom.
		 */
		public void draw_hud(GL10 gl)
		{
			float x, y, f, g;
			long delta;
			
			// Updates level_time and level_score so the HUD shows this frame's values.
			calc_score();

			gl.glDisable(GL10.GL_DEPTH_TEST);
		    gl.glPushMatrix();

			hero.draw_inventory(gl);
			
			f = (1.4f * gzoom);
			g = gbottom;

			// Score label and value at the top right.
			x = (1.4f * gzoom);
			y = gtop - (0.25f * gzoom);
			score_tile.draw(gl, x, y, 0, 2 * gzoom);
			x = (1.37f * gzoom);
			y = gtop - (0.21f * gzoom);
			hud.draw_text(gl, x, y, 0,     gzoom, level_score);

			// The par countdown is shown only while under par, in whole seconds; for example,
			// 60000 - 12500 ms shows 47.
			if (level_time < level_par)
			{
				x = (1.4f * gzoom);
				y = gtop - (0.5f * gzoom);
				par_time_tile.draw(gl, x, y, 0, 2 * gzoom);
				x = (1.37f * gzoom);
				y = gtop - (0.46f * gzoom);
				hud.draw_text(gl, x, y, 0,     gzoom, (level_par - level_time)/1000);
			}
			
			// The pause or play button sits at the bottom right, or at the left when the dpad is
			// on the right.
			if (!paused)
			{
				x = (1.5f * gzoom) ;
				if (dpad_right) x = -2 * gzoom;
				y = gbottom;
				pause_tile.draw(gl, x, y, 0, 4 * gzoom);
			}
			else
			{
				x = (1.5f * gzoom) ;
				if (dpad_right) x = -2 * gzoom;
				y = gbottom;
				play_tile.draw(gl, x, y, 0, 4 * gzoom);
			}
			
			if (recapping)
			{
				// Recap text rises from 0.6 * gzoom to 1.6 * gzoom over 4 s, then recapping clears
				// itself.
				delta = get_time() - recap_time;
				if (delta < 4000)
				{
					float dy = ((float)delta)/4000f;
					
					y = (0.6f * gzoom) + (gzoom * dy);
					hud.draw_textc(gl, 0, y, 0,  2 * gzoom, recap_major);
					y -= (0.2f * gzoom);
					// The minor line is drawn only when it has more than one character; an empty
					// string skips it.
					if (recap_minor.length() > 1)
					{
						hud.draw_textc(gl, 0, y, 0,  1.5f * gzoom, recap_minor);
						y -= (0.2f * gzoom);
					}
					hud.draw_textc(gl, 0, y, 0,  1.5f * gzoom, recap_score);
				}
				else
				{
					recapping = false;
				}
			}
			else
			{
				y = (gtop - (0.12f * gzoom));
				x = (gleft + (0.10f * gzoom));
				hud.draw_text(gl, x, y, 0,     gzoom, level_hud_text);
			}
			
		    gl.glPopMatrix();  	
	   	    gl.glEnable(GL10.GL_DEPTH_TEST);
		}
		
		
		/**
		 * Score is the zombie score times a par factor. With penalty 2 and 25 s over par, the
		 * factor is 1 - 25000 * 2 / 100000 = 0.5; it reaches 0 at 50 s over.
		 */
		public void calc_score()
		{
			// Time since the level started, minus the current pause if one is running.
			level_time = (int)(get_time() - level_start_time);
			if (paused)
			{
				level_time -= (get_time() - pause_time);
			}
			
			// Once the level is done, the clock stays at the finish time.
			if (level_done_time != 0)
			{
				level_time = level_done_time;
			}
			
			level_score = level_zombie_score;
			
			// adjust for par time
			float adjust = 1.0f;
			if (level_par < level_time)
			{
				adjust  = (float)(level_time - level_par);
				adjust = 1.0f - (adjust * level_penalty / (1000 * 100));
				if (adjust < 0)
				{
					adjust = 0;
				}
			}
			
			// The result truncates toward zero.
			level_score = (int)(level_score * adjust);
		}
		
		/**
		 * Always handled: a preview returns to the act menu, and normal play returns to the level
		 * select.
		 */
		public boolean back_pressed()
		{
			if (is_preview)
			{
				state = act_select_state;
				state.reset_back();				
			}
			else
			{
				state = level_select_state;
				state.reset_back();
			}
			return true;
		}
		
		/**
		 * Hit tests use zoom-1 units (the view bounds divided by gzoom, so gleft / gzoom = -2).
		 * The fire zone is a square of side 0.5 + dpad_scale in a bottom corner; with dpad_scale
		 * 0.5 and the dpad on the left, it is centred at x = -1.5.
		 */
		public void do_action_down(float x, float y)
		{
			float half, centerx, centery, scale, gy, gx;
			boolean ignore_pause = false;
			
			// half is half the side of the fire square; only its upper edge is tested, and
			// anything below it counts.
			scale = 0.50f + dpad_scale;
			half = 0.50f * scale;
			centery = gbottom / gzoom + half;
			centerx = gleft / gzoom + half;
			if (dpad_right)
			{
				centerx = gright / gzoom - half;
			}

			gy = y;
			gx = x;
			// A touch while paused asks run to end the pause and skips the pause-button test, but
			// it can still start firing.
			if (paused)
			{
				ignore_pause = true;
				unpause = true;
			}
			
			// check for fire
			if (gy < centery + half && gx < centerx + half && gx > centerx - half)
			{
				// firing stays true until the finger lifts.
				firing = true;
			}
			else  if (!ignore_pause)
			{
				// Pause button zone in the opposite bottom corner; it works only during
				// SUBSTATE_PLAYING and only when not already paused.
				centery = gbottom / gzoom + half /2;
				centerx = gright / gzoom - half /2;
				if (dpad_right)
				{
					centerx = gleft / gzoom + half;
				}				
				
				if (gy < centery + half && (dpad_right ? gx < centerx + half : gx > centerx - half))
				{
					if (!paused && (substate == SUBSTATE_PLAYING))
					{
						start_pause();
					}
				}
			}			
		}
		
		/**
		 * Lets a drag that enters the fire zone start firing; once firing, moves are ignored until
		 * the finger lifts.
		 */
		public void do_action_move(float x, float y)
		{
			float half, centerx, centery, gy, gx, scale;
			
			if (firing) return;
			
			scale = 0.50f + dpad_scale;
			half = 0.50f * scale;
			centery = gbottom / gzoom + half;
			centerx = gleft / gzoom + half;
			if (dpad_right)
			{
				centerx = gright / gzoom - half;
			}
			
			
			
			gy = y;
			gx = x;
			
			// check for fire
			if (gy < centery + half && gx < centerx + half && gx > centerx - half)
			{
				firing = true;
			}
		}
		
		public void do_action_up(float x, float y)
		{
			firing = false;
		}

		/**
		 * Entry into play: applies the zoom, hides every tab and the ad, asks for play lighting
		 * and picks the music by act.
		 */
		public void reset()
		{
			if (auto_zoom) playing_zoom = default_zoom;
			setZoom(playing_zoom);

			play_tab.hide();
			act1_tab.hide();
			act2_tab.hide();
			act3_tab.hide();
			stats_tab.hide();
			leaders_tab.hide();
			options_tab.hide();
			back_tab.hide();
			
			MyApp.ad_visible = false;	
			
			reset_lighting = true;
			
			recapping = false;
			
			check_ad();
			if (act == 1)
			{
				MyApp.desired_music_state = 2;
			}
			else if (act == 2)
			{
				MyApp.desired_music_state = 3;
			}
			else if (act == 3)
			{
				MyApp.desired_music_state = 4;
			}
			
			// The view name is the global level number, for example "/Play23" for act 2 level 3.
			trackView("/Play" + ((act-1) * 20 + level));
		}
		
		public void reset_back()
		{
			reset();
		}
	}
	
	/**
	 * Grid of the act's 20 levels, 5 per row, showing the badge and best score of each finished
	 * level; a tap starts that level.
	 */
	public class LevelSelectState extends State
	{
		
		public LevelSelectState()
		{
		}
	
		public void run(GL10 gl)
		{	
			MyRenderer.setZoom(1.0f);
			
			if (reset_lighting)
			{
				playing_lighting(gl);
				reset_lighting = false;
			}

			Lights.check_lights(gl);
			
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glPushMatrix();
				gl.glTranslatef(0,0,0);
				
				world_scroll.Set(0, 0, 0);
				
				level_select_tile.drawc(gl, 0, -0.05f, 0,4);
				
				play_tab.draw(gl);
				act1_tab.draw(gl);
				act2_tab.draw(gl);
				act3_tab.draw(gl);
				back_tab.draw(gl);
				stats_tab.draw(gl);
				leaders_tab.draw(gl);
				options_tab.draw(gl);
				
				// First global level of the act; the grid walks it through 20 slots, row by row
				// from y = 0.5.
				int lev = (act-1) * 20 + 1;
				
				float x, y;
				y = 0.5f;
				for (int i=0; i < 4; i++)
				{
				  x = -1.25f;
					for (int j=0; j < 5; j++)
					{
						// Levels with no status get no badge and no score.
						if (high_scores[lev+256] == LEVEL_PARRED)
						{
							parred_tile.draw(gl, x, y +0.3f, 0, 1.4f);
					
							hud.draw_text(gl, x +0.09f, y +0.32f, 0,     1.0f, high_scores[lev]);
						} 
						else if (high_scores[lev+256] == LEVEL_COMPLETED)
						{
							complete_tile.draw(gl, x, y +0.3f, 0, 1.4f);
					
							hud.draw_text(gl, x +0.09f, y +0.32f, 0,     1.0f, high_scores[lev]);
						}
						lev++;
						x += 0.5f;
					}
					y -= 0.5f;
				}
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}
	
		/**
		 * Turns a release into a cell: column floor((x + 1.25) / 0.5) and row floor((1 - y) /
		 * 0.5). For example, x = 0.1 and y = -0.2 give column 2 and row 2, which is level 13.
		 */
		public void do_action_up(float x, float y)
		{
			int new_level;
			
			if (x > -1.25f && x < 1.25f)
			{
				float i = x + 1.25f;
				i = (float) Math.floor(i / 0.5f);
				
				float j = (-y) + 1.f;
				j = (float) Math.floor(j / 0.5f);
				
				// Releases above or below the grid produce numbers outside 1 to 20, which the
				// check below rejects.
				new_level = (int)(j*5 + i) + 1;
				
				if (new_level > 0 && new_level <= 20)
				{
					level = new_level;
					String temp = "map" + Integer.toString(act) + "-" + Integer.toString(level) + ".xml";
					
					start_level(temp);
					
					state = playing_state;
					state.reset();
					
					play_sound(menu_click_id, 0.5f);
				}
			}
		}
		
		public boolean back_pressed()
		{
			state = act_select_state;
			state.reset_back();
			return true;
		}
		
		/**
		 * The grid has no tabs, so every tab and the ad are hidden on entry.
		 */
		public void reset()
		{
			MyRenderer.setZoom(1.0f);
			
			play_tab.hide();
			act1_tab.hide();
			act2_tab.hide();
			act3_tab.hide();
			back_tab.hide();
			stats_tab.hide();
			leaders_tab.hide();
			options_tab.hide();
			MyApp.ad_visible = false;
			
			reset_lighting = true;

			check_ad();
			
			trackView("/LevelSelect" + act);
		}
		
		public void reset_back()
		{
			reset();
		}
	}
	/**
	 * Options drag state, held on the renderer and read and cleared by the act menu's touch
	 * handlers.
	 */
	public boolean doing_invincible = false;
	public long invincible_time = 0;
	public boolean adjusting_sound = false;
	public boolean adjusting_music = false;
	public boolean adjusting_dpad = false;
	public boolean show_dpad = false;
	
	/**
	 * Rotation applied to the world in PlayingState.draw; initialize sets it to zero degrees about
	 * z.
	 */
	Quarternion qview  = new Quarternion();
	long last_time = 0;
	/**
	 * Passed to setProjection while paused.
	 */
	float[] scroll = { 0,0,0 };

	
	/**
	 * Reused every frame for the smoothed tilt.
	 */
	Vector3 tsense = new Vector3();

	
	boolean reset_lighting=false;
	/**
	 * Drawable last decoded into TEX_MAIN; loadStandardTextures sets it to main.
	 */
	int         last_load = R.drawable.main;

	/**
	 * Scratch matrix and buffer reused by every tilted projection, so each frame allocates
	 * nothing.
	 */
	float [] projection_matrix = new float[16];
	FloatBuffer projection_fb = null;
	int[] temp_tex = new int[1]; 
	
	/**
	 * For example, a call at uptime 70000 with next at 60000 raises the ad request and moves next
	 * to 130000.
	 */
	public static void check_ad()
	{
		if (get_time() > next_ad_request_time)
		{
			MyApp.do_get_new_ad = true;
			next_ad_request_time = MyRenderer.get_time() + AD_REFRESH_RATE;
		}
		
	}
	
	// XOR pattern used to scramble the high score file
	int pattern_length = 13;
	/**
	 * Mask values cycled by index when the score file is read and written; both use the same
	 * 13-step cycle, so the array needs at least pattern_length entries.
	 */
	int[] pattern = { 0x00000000,0x00000000,0x00000000,0x00000000,0x00000000,0x00000000,0x00000000,
			0x00000000,0x00000000,0x00000000,0x00000000,0x00000000,0x00000000 };
	
	/**
	 * Each call deletes the texture that textures[index] names, creates a new GL texture name and
	 * stores it there. The stream is closed even if decoding throws. The bitmap is recycled after
	 * texImage2D, since GL keeps its own copy.
	 */
	static public void loadGLTexture(int index, GL10 gl, int resource_id, int tex_type)
	{
		// Reads the raw bitmap bytes from the app's resources through the static context.
		InputStream ris = context.getResources().openRawResource(resource_id);
		
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeStream(ris);
		}
		finally
		{
			try
			{
				ris.close();
			}
			catch (IOException e)
			{
			}
		}
		
		int[] texture_name = new int[1];
		// Deletes the name currently in textures[index] by using index as the array offset.
		gl.glDeleteTextures(1, textures, index);
		// Generate texture names.
		gl.glGenTextures(1, texture_name, 0);
		
		// Save to global texture id array.
		textures[index] = texture_name[0];
		
		// Set this texture to be the one we are working with
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_name[0]);
		
		// Create Linear Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		
		// Use the Android GLUtils to specify a two-dimensional texture image
		// from our bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		
		// Clean up
		bitmap.recycle();
	}

	/**
	 * Uptime in ms, the single clock for every timer in this file.
	 */
	public static long get_time()
	{
		return SystemClock.uptimeMillis();
	}
	
	/**
	 * Full visible height in zoom-1 units, gheight * 2 / gzoom, which works out to 4 * sheight /
	 * swidth; for example, 480 / 800 gives 2.4 at any zoom.
	 */
	public static float get_world_height()
	{
		float height_world = (gheight*2) / gzoom;
		
		return height_world;
	}
	
	
	/**
	 * Loads the three act-specific texture slots and the act's models; an act outside 1 to 3 loads
	 * nothing but still records gl.
	 */
	public void load_act(GL10 gl)
	{
		// TEX_LINEAR is passed as the type for all three textures.
		int texture_type = TEX_LINEAR;
		
		if (act == 1)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_BLEND);			
			
			loadGLTexture(TEX_LVL_BG,  gl, R.drawable.tile2, texture_type);
			loadGLTexture(TEX_LEVEL_SELECT,  gl, R.drawable.act1ls, texture_type);
			loadGLTexture(TEX_LEVEL,   gl, R.drawable.level, texture_type);
			
			ModelCache.load_act(1);
			
			
		}
		else if (act == 2)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_BLEND);
			
			loadGLTexture(TEX_LVL_BG,  gl, R.drawable.tile4, texture_type);
			loadGLTexture(TEX_LEVEL_SELECT,  gl, R.drawable.act2ls, texture_type);
			loadGLTexture(TEX_LEVEL,   gl, R.drawable.level2, texture_type);
			
			ModelCache.load_act(2);			
		}
		else if (act == 3)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_BLEND);
			
			loadGLTexture(TEX_LVL_BG,  gl, R.drawable.forestfloor, texture_type);
			loadGLTexture(TEX_LEVEL_SELECT,  gl, R.drawable.act3ls, texture_type);
			loadGLTexture(TEX_LEVEL,   gl, R.drawable.level3, texture_type);
			
			ModelCache.load_act(3);			
		}
		
		// Remembers the GL handle that loaded the latest textures.
		last_gl = gl;
	}
	
	/**
	 * Reads a model from assets. An IOException is printed and the model is returned as far as it
	 * was filled; loads counts every call.
	 */
	public static ModelMesh load_model(String file)
	{
		ModelMesh model = new ModelMesh();
		
		loads++;
		AssetManager assetManager = context.getAssets();
		
		try
		{
			InputStream model_stream = assetManager.open(file);
			model.load_from_stream(model_stream);
			model_stream.close();
		}
		catch (IOException ex)
		{
			// The error is printed and execution continues, so callers always get a model object.
			System.out.println("Problem reading file - " + ex);
		}

		return model;
	}

	
	/**
	 * Loads every fixed slot plus act 1's act-specific art; load_act later replaces that act art
	 * for other acts.
	 */
	public void loadStandardTextures(GL10 gl)
	{
		int texture_type = TEX_LINEAR;
		
		gl.glEnable(GL10.GL_BLEND);

		loadGLTexture(TEX_HUD_TEXT,  gl, R.drawable.characters2, texture_type);
		loadGLTexture(TEX_SHADOW,  gl, R.drawable.shadow, texture_type);
		loadGLTexture(TEX_GUN,   gl, R.drawable.gun, texture_type);
		loadGLTexture(TEX_SWITCHON,   gl, R.drawable.switchon, texture_type);
		loadGLTexture(TEX_GATE_ON,   gl, R.drawable.gatelight, texture_type);
		loadGLTexture(TEX_TABS,      gl, R.drawable.tabs, texture_type);
		loadGLTexture(TEX_GLOWS,     gl, R.drawable.glows, texture_type);
		loadGLTexture(TEX_SMOKE,     gl, R.drawable.smoke, texture_type);
		loadGLTexture(TEX_SHOT,      gl, R.drawable.fire, texture_type);
		loadGLTexture(TEX_BOOM,      gl, R.drawable.boom, texture_type);
		loadGLTexture(TEX_HUD_SCORES,      gl, R.drawable.leaderboard, texture_type);
		
		gl.glDisable(GL10.GL_BLEND);
		
		// level objects
		loadGLTexture(TEX_SWITCHBASE,   gl, R.drawable.switchbase, texture_type);
		// The main menu image goes into the shared TEX_MAIN slot.
		loadGLTexture(TEX_MAIN,    gl, R.drawable.main, TEX_LINEAR);
		loadGLTexture(TEX_LEVEL_SELECT,   gl, R.drawable.act1ls, texture_type);
		loadGLTexture(TEX_LVL_BG,  gl, R.drawable.tile2, texture_type);
		loadGLTexture(TEX_TRAPB,   gl, R.drawable.trapbottom, texture_type);
		loadGLTexture(TEX_LEVEL,   gl, R.drawable.level, texture_type);
		loadGLTexture(TEX_HERO,    gl, R.drawable.rebound, texture_type);
		loadGLTexture(TEX_ZOMBIE,  gl, R.drawable.zombie, texture_type);
		loadGLTexture(TEX_ZOMBIE2,  gl, R.drawable.zombie2, texture_type);
        loadGLTexture(TEX_ZOMBIE3,  gl, R.drawable.zombie3, texture_type);
        loadGLTexture(TEX_ZOMBIE4,  gl, R.drawable.zombie4, texture_type);
		loadGLTexture(TEX_BLOODA,  gl, R.drawable.splattera, texture_type);
		loadGLTexture(TEX_BLOODB,  gl, R.drawable.splatterb, texture_type);
        loadGLTexture(TEX_BLOODC,  gl, R.drawable.splatterc, texture_type);
        loadGLTexture(TEX_BLOODD,  gl, R.drawable.splatterd, texture_type);
		loadGLTexture(TEX_GATE,    gl, R.drawable.gate, texture_type);
		
		// Records that TEX_MAIN now holds the main menu image, so ActSelectState.run does not
		// reload it.
		last_load = R.drawable.main;
		
		last_gl = gl;
	}
	
	/**
	 * Set by loadStandardTextures and load_act.
	 */
	static GL10 last_gl = null;
	
	/**
	 * Symmetric frustum with the camera at z = 10 looking at the origin. The near-plane
	 * half-height is gheight * 5 / 10, so the plane z = 0 shows exactly ±gheight.
	 */
	public void setStandardProjection(GL10 gl)
	{
		gl.glViewport(0, 0, swidth, sheight);
		gl.glScissor(0, 0, swidth, sheight);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		view_z = 10;
		near = 5;
		far = 24;
		
		// For example, gheight 1.44 gives a near half-height of 0.72, and the width follows the
		// screen aspect.
		height = gheight * near / view_z;
		ratio = (float) swidth / (float) sheight;
		width = height * ratio;
		
		gl.glFrustumf(-width, width, -height, height,
					  near, far);
		
		GLU.gluLookAt(gl, 0, 0, view_z, 0, 0, 0, 0, 1, 0);
	}

	/**
	 * Sets gheight to 2 and gwidth from the aspect; setZoom, which runs right after in
	 * onSurfaceChanged, recomputes both.
	 */
	public void projectionInit(float z_in)
	{
		gheight = 2.0f;
		ratio = (float) swidth / (float) sheight;
		gwidth = gheight * ratio;
		view_z = z_in;
		near = 5;
		far  = 24;
		
		height = gheight * (near / view_z);
		width = height * ratio;
	}
	
	/**
	 * Frustum parameters shared by the projection methods; setProjection changes near to follow
	 * the tilt.
	 */
	float view_z;
	float near;
	float far;
	float height;
	float width;
	
	/**
	 * Rotates the eye at (0, 0, view_z) by the tilt, with sensor y and x each doubled, and places
	 * the screen rectangle in front of it. projection then builds an off-axis frustum through that
	 * rectangle.
	 */
	public void setProjection(GL10 gl, Vector3 sense, float[] scroll)
	{	
		float left, right;
		float top, bottom;
		float f;
		
		gl.glViewport(0, 0, swidth, sheight);
		
		// Six allocs are matched by the six frees at the end, including this first, unnamed one.
		Vector3.alloc();
		Vector3 rot = Vector3.alloc();
		Vector3 eye = Vector3.alloc();
		Vector3 ll = Vector3.alloc();
		Vector3 lr = Vector3.alloc();
		Vector3 ul = Vector3.alloc();
			
		rot.x = 0;
		rot.y  = -sense.x * 2;
		rot.z  =  sense.y * 2;
		
		eye.x = 0f; eye.y = 0; eye.z = view_z;
		
		Vector3.rotatezyx(eye, eye, rot);
		
		// A tilted eye has a lower z, so f drops below 1 and the near distance shrinks with it;
		// with no tilt, near is 4.
		f = (eye.z / view_z);
		near = 4 * f;
		// Fraction of the way from the eye to the view rectangle at which the near plane lies;
		// with no tilt it is (10 - 4) / 10 = 0.6.
		float ratio = (eye.z - near) / eye.z;
				
		// Each edge is moved toward the eye's x or y by that ratio; with no tilt and gwidth 2,
		// left = -2 + 2 * 0.6 = -0.8.
		left = -this.gwidth - ((-gwidth - eye.x) * ratio);
		right = gwidth - ((gwidth - eye.x) * ratio);
		bottom = -gheight - ((-gheight - eye.y) * ratio);
		top = gheight - ((gheight - eye.y) * ratio);
				
		ll.x = left;
		ll.y = bottom;
		ll.z = eye.z - near;
		lr.x = right;
		lr.y = bottom;
		lr.z = eye.z - near;
		ul.x = left;
		ul.y = top;
		ul.z = eye.z - near;
		
		// ll, lr and ul are the lower-left, lower-right and upper-left corners at the near
		// distance in front of the eye.
		projection(gl, ll, lr, ul, eye, near, far);
		
		Vector3.free();
		Vector3.free();
		Vector3.free();
			
		Vector3.free();
		Vector3.free();
		Vector3.free();
	}

	/**
	 * Builds a frustum from three screen corners and the eye. It forms an orthonormal screen
	 * basis, finds the eye's distance to the screen plane and scales the edge distances to the
	 * near plane n. It then rotates into that basis and moves the eye to the origin.
	 */
	public void projection(GL10 gl, Vector3 pa, Vector3 pb, Vector3 pc, Vector3 pe, float n, float f)
	{
		// Six scratch vectors taken from the pool, returned by the six frees at the end.
		Vector3 va = Vector3.alloc();
		Vector3 vb = Vector3.alloc();
		Vector3 vc = Vector3.alloc();
		Vector3 vr = Vector3.alloc();
		Vector3 vu = Vector3.alloc();
		Vector3 vn = Vector3.alloc();
		
		/* right handed system, with rows going down the page. */
		/* a = LL corner of screen - eye;  b = LR corner - eye; c = UL corner - eye;
		     n = near clip dist; f = far clip dist (both positive) */
		Vector3.subtract(vr, pb, pa);     /* vr = b - a (screen width vector, right) */
		// Both edge vectors are normalised before the cross product, so vn has unit length.
		Vector3.subtract(vu, pc, pa);     /* vu = c - a (screen height vector, up) */
		Vector3.normalize(vr, vr);
		Vector3.normalize(vu, vu);
		Vector3.cross_product(vn, vr, vu);
		Vector3.normalize(vn, vn);   /* vn = r x u (vr cross vu) (vn is normal vector to screen, into screen) */
		Vector3.subtract(va, pa, pe);
		Vector3.subtract(vb, pb, pe);
		Vector3.subtract(vc, pc, pe);    /* create vectors from eye position to screen pts */
		
		// Distance from the eye to the screen plane; with no tilt, va's z is -near and vn is +z,
		// so d equals near.
		float d = -(Vector3.dot_product(va, vn));                                     /* distance from eye to screen */
		
		// Edge offsets are scaled by n / d, which places them on the near plane.
		float l = (Vector3.dot_product(vr, va)) * n / d;        /* distance to left screen edge */
		float r = (Vector3.dot_product(vr, vb)) * n / d;        /* distance to rt. screen edge */
		float b = (Vector3.dot_product(vu, va)) * n / d;       /* distance to bot. screen edge */
		float t = (Vector3.dot_product(vu, vc)) * n / d;          /* distance to top screen edge */
		
		// The frustum replaces the projection matrix, and the basis rotation and eye translation
		// are multiplied in after it.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(l, r, b, t, n, f);
		
		// GL reads the array column-major, so entries 0, 4 and 8 form the first row; the rows are
		// vr, vu and vn.
		projection_matrix[0] = vr.x;
		projection_matrix[4] = vr.y;
	    projection_matrix[8] = vr.z;
		projection_matrix[12] = 0;
		
		projection_matrix[1] = vu.x;
		projection_matrix[5] = vu.y;
		projection_matrix[9] = vu.z;
		projection_matrix[13] = 0;

		projection_matrix[2] = vn.x;
		projection_matrix[6] = vn.y;
		projection_matrix[10] = vn.z;
		projection_matrix[14] = 0;
		
		projection_matrix[3] = 0; 
		projection_matrix[7] = 0;
		projection_matrix[11]= 0;
		projection_matrix[15] = 1;
		
		FloatBuffer buf = fillProjectionFloatBuffer(projection_matrix);
		gl.glMultMatrixf(buf);
		
		// Translating by minus the eye puts the eye at the origin of the rotated frame.
		gl.glTranslatef(-pe.x, -pe.y, -pe.z);   /* Move world so eyepoint is origin */
		
		Vector3.free();
		Vector3.free();
		Vector3.free();
			
		Vector3.free();
		Vector3.free();
		Vector3.free();
	}
	
	/**
	 * Lazily creates one direct native-order buffer sized to the first array it gets (16 floats
	 * here), so later arrays must not be longer.
	 */
	protected FloatBuffer fillProjectionFloatBuffer(float[] arr)
	{
		if (projection_fb == null)
		{
			ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
			bb.order(ByteOrder.nativeOrder());
			projection_fb = bb.asFloatBuffer();
		}
		
		// put starts at position 0 because each call ends by rewinding, and the rewind also lets
		// GL read from the start.
		projection_fb.put(arr);
		projection_fb.position(0);
		return projection_fb;
	}
	
	/**
	 * Base GL state, set again for each new surface since the old state is lost.
	 */
	public void glInit(GL10 gl)
	{
		gl.glClearColor(0, 0, 0, 1);

		gl.glShadeModel(GL10.GL_SMOOTH);

		// Setup Depth Testing
		gl.glClearDepthf(1.0f);
		// LEQUAL lets a fragment at equal depth pass, so a layer drawn again at the same depth
		// still shows.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		// Tell system to do nice operations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
					 GL10.GL_NICEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);
		// Back faces are culled, so model winding decides visibility.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		
		// Lights must be initialised before the states add their fixed lights.
		Lights.initialize(gl);
		
		setStandardProjection(gl);
	}

	/**
	 * Built in initialize from the values (0.1, 0.1, 0.1, 1).
	 */
	private FloatBuffer paramBuffer;

	/**
	 * Input entry points are static. Each one records the coordinates and then forwards the event
	 * to the current state; it does nothing before initialize creates a state.
	 */
	public static void do_action_up(float x, float y)
	{
		down = false;
		if (state != null) state.do_action_up(x, y);
	}
	
	public static void do_action_move(float x, float y)
	{
		// The last move position, read by the scores screen on release.
		touch_x = x;
		touch_y = y;
		if (state != null) state.do_action_move(x, y);
	}
	
	public static void do_action_down(float x, float y)
	{
		touch_x = x;
		touch_y = y;
		
		press_x = x;
		press_y = y;
		down = true;
		
		if (state != null) state.do_action_down(x, y);
	}
		
	/**
	 * Returns whatever the current state's back_pressed returns, and false when no state exists.
	 */
	public static boolean do_back_pressed()
	{
		boolean action_taken = false;
		if (state != null) action_taken = state.back_pressed();
		return action_taken;
	}
	
	public static void do_unpause()
	{
	}

	public static void do_pause()
	{
	}

	public static int do_get_scores(int [] s, int [] m)
	{
		s = MyRenderer.scores;
		m = MyRenderer.modes;
		return 0;
	}
	
	/**
	 * A system pause sets paused in every state, which also makes onDrawFrame use the tilted
	 * projection.
	 */
	public static void do_system_pause()
	{
		start_pause();
	}

	public static void do_system_unpause()
	{
	}

	/**
	 * Freezes the game. The ad shows only when neither paid act is owned. pause_time marks the
	 * start for the unpause shift, and the tilt restarts from level.
	 */
	public static void start_pause()
	{
		paused = true;
		// Ads appear on pause only when neither act 2 nor act 3 is owned.
		if (!MyApp.act2_purchased && !MyApp.act3_purchased)
		{
			MyApp.ad_visible = true;
		}

		// Start of the pause; calc_score subtracts time since then, and the unpause shift measures
		// from it.
		pause_time = get_time();
		stabilizeSense();
		if (hero != null)
		{
			hero.do_pause = false;
		}
	}
	
	/**
	 * Uptime in ms when the current pause began.
	 */
	static long pause_time;
	
	/**
	 * Keeps the raw values and moves each smoothed axis 1/8 of the way toward them; for example,
	 * smoothed 0 and raw 8 give 1, then 1.875. val must have at least 3 entries.
	 */
	public static void do_accel_values(float [] val)
	{	
		for (int i=0; i < 3; i++)
		{
			mAccelValues[i] = val[i];
			smoothed_sense[i] += (mAccelValues[i] - smoothed_sense[i]) / 8.0f;
		}
	}

	// returns raw accel values, not filtered
	public static void getRawSense(Vector3 val)
	{
		val.x = mAccelValues[0];
		val.y = mAccelValues[1];
		val.z = mAccelValues[2];
	}
	
	// returns the smoothed accel values
	public static void getSense(Vector3 val)
	{
		// The smoothed values drive the paused view tilt.
		val.x = smoothed_sense[0];
		val.y = smoothed_sense[1];
		val.z = smoothed_sense[2];
	}
	
	// called when we pause, to reset the smoothed sense
	public static void stabilizeSense()
	{
        // A reasonable starting point.
       	smoothed_sense[0] = 0f;
       	smoothed_sense[1] = 0f;
       	smoothed_sense[2] =-1f;		
	}
		
	public static void calibrate()
	{
		// by default, we do nothing, and assume the default calibration value
	}

	/**
	 * Clears the calibration and raises do_cal_sound.
	 */
	public static void calibrate_off()
	{
		calibrated = false;
		do_cal_sound = true;
	}
	
	/**
	 * Stores the calibration quaternion, fills its matrix and marks it calibrated.
	 */
	public static void set_calibration(float w, float x, float y, float z)
	{
		cal.w = w;
		cal.x = x;
		cal.y = y;
		cal.z = z;
		cal.fill_matrix();
		calibrated = true;		
	}
	
	/**
	 * Copies the stored calibration when there is one; otherwise it writes w = 0, x = 0, y = 0, z
	 * = 1. The return value says which.
	 */
	public static boolean get_calibration(Quarternion out)
	{
		if (calibrated)
		{
			out.w = cal.w;
			out.x = cal.x;
			out.y = cal.y;
			out.z = cal.z;
		}
		else
		{
			out.w = 0;
			out.x = 0;
			out.y = 0;
			out.z = 1;
		}
		return calibrated;
	}
	
	/**
	 * Last raw and smoothed accelerometer samples, x, y and z.
	 */
	public static float []    mAccelValues = new float[3];
	static public float [] smoothed_sense = new float[3];
	
	static public boolean calibrated = false;
	static public Quarternion cal = new Quarternion();
	public static boolean do_cal_sound = false;

	/**
	 * Holds 520 ints; see NUM_HIGH_SCORES for where scores, status codes and the checksum sit.
	 */
	static int [] high_scores = new int [NUM_HIGH_SCORES];
	
	/**
	 * Sets every slot to 0, which resets all scores and statuses.
	 */
	public void clear_high_scores()
	{
		for (int i=0; i < NUM_HIGH_SCORES; i++)
		{
			high_scores[i] = 0;
		}
	}
	
	/**
	 * Reads 520 little-endian ints, unmasking all but the last with the cycling pattern. A read
	 * error, or a checksum that does not match, clears the table and rewrites the file.
	 */
	public void load_high_scores()
	{
		int x, pattern_index;
		int temp=0;
		
		try
		{	
			// Opens the app-private file; if it does not exist yet, the IOException path creates a
			// fresh one.
			FileInputStream fis = context.openFileInput("cmpool.txt");
			
			pattern_index = 0;
			
			// Little-endian assembly: the bytes 0x10, 0x27, 0, 0 give 10000.
			for (x = 0; x < NUM_HIGH_SCORES; x++)
			{
				temp = fis.read();

				int value = temp;
				temp = fis.read();
				value |= (temp<<8);
				temp = fis.read();
	 			value |= (temp<<16);
				temp = fis.read();
				value |= (temp<<24);

				// The checksum slot is stored unmasked.
				if (x != NUM_HIGH_SCORES-1)
				{
					high_scores[x] = (value) ^ pattern[pattern_index++];					
				}
				else
				{
					high_scores[x] = value;
				}

				// The index wraps after 13 entries, so each slot's mask depends on its position in
				// the file.
				pattern_index %= pattern_length;
			}
			
			fis.close();
		}
		catch (IOException e)
		{
			// Any failure while reading falls back to an empty table written to disk.
			System.out.println("Problem reading high scores file - " + e);
			
			clear_high_scores();			
			write_high_scores();
		}
		
		// The checksum is the seed XORed with every data slot, and it must match the stored last
		// slot.
		int crc = 0xA5A48A5A;
		for (x=0; x < NUM_HIGH_SCORES-1; x++)
		{
			crc = crc ^ high_scores[x];
		}
		
		if (high_scores[NUM_HIGH_SCORES-1] != crc)
		{
			clear_high_scores();			
			write_high_scores();
		}
	}
	
	/**
	 * Computes the checksum into the last slot, then writes all 520 ints little-endian with every
	 * slot but the last masked, which mirrors load_high_scores.
	 */
	public void write_high_scores()
	{
		int x,pattern_index;

		int crc = 0xA5A48A5A;
		for (x=0; x < NUM_HIGH_SCORES-1; x++)
		{
			crc = crc ^ high_scores[x];
		}		
		
		// The checksum is stored in the table itself, so the in-memory copy matches the file.
		high_scores[NUM_HIGH_SCORES-1] = crc;

		pattern_index = 0;
		
		try
		{	
			// Mode 0 is private and replaces the whole file.
			FileOutputStream fos = context.openFileOutput("cmpool.txt", 0);
			
			for (x = 0; x < NUM_HIGH_SCORES; x++)
			{
				int value;
				
				if (x != NUM_HIGH_SCORES-1)
				{
					value = high_scores[x] ^ pattern[pattern_index++];					
				}
				else
				{
					value = high_scores[x];
				}
				
				// write(int) writes only the low 8 bits, so shifting by 8 between calls emits the
				// four bytes lowest first.
				fos.write(value);
				value >>= 8;
				fos.write(value);
				value >>= 8;
				fos.write(value);
				value >>= 8;
				fos.write(value);
				
				// Same wrap as in load_high_scores, so both sides use the same mask for each slot.
				pattern_index %= pattern_length;
			}
			
			fos.close();
		}
		catch (IOException e)
		{
			System.out.println("Problem writing high scores file - " + e);
		}
	}
	
	/**
	 * Loads settings and the two lifetime stats. The stats are unmasked with mk and the stored pk,
	 * then checked against a stored kills * 7 + deaths * 79 value.
	 */
	public static void do_load_preferences()
	{
		stat_zombie_kills = 0;
		stat_deaths = 0;
		
		SharedPreferences settings;
		settings = context.getSharedPreferences("TheRollingDead", 0);
		
		// A pk of 0 means no stats were ever saved, so both stay at 0.
		pk = settings.getInt("Circles", 0);

		if (pk != 0)
		{
			int pv;

			// Reverses the save: (stat ^ pk ^ mk) ^ mk ^ pk gives back the stat.
			pv = settings.getInt("Triangles", 0);			
			pv = pv ^ mk;
			stat_zombie_kills = pk ^ pv;

			pv = settings.getInt("Squares", 0);			
			pv = pv ^ mk;
			stat_deaths = pk ^ pv;

			// The check value defaults to 99 when the key is missing.
			pv = settings.getInt("Planes", 99);
			pv = pv ^ mk;
			pv = pv ^ pk;

			// For example, kills 10 and deaths 2 must match 70 + 158 = 228, or both are reset to
			// 0.
			if (pv != stat_zombie_kills*7 + stat_deaths*79)
			{
				stat_zombie_kills = 0;
				stat_deaths = 0;
			}
		}

		MyApp.desired_music_volume = settings.getFloat("musicVolume", 0.7f);
		master_volume = settings.getFloat("soundVolume", 1f);
		dpad_scale = settings.getFloat("dPadScale", 0.5f);
		dpad_right = settings.getBoolean("dPadRight", false);
		// The name defaults to "Undefined", which puts score_button_state at 0 just as a missing
		// name does.
		MyApp.player_name = settings.getString("playerName","Undefined");
		
		if (MyApp.player_name == null)
		{
			MyApp.score_button_state = 0;
		}
		else if (MyApp.player_name.contains("Undefined"))
		{
			MyApp.score_button_state = 0;
		}
		else
		{
			MyApp.score_button_state = 1;
		}
	}
	


	/**
	 * Saves the settings and the masked stats. A new pk is drawn on every save, so the stored
	 * values change even when the stats do not.
	 */
	public static void do_save_preferences()
	{
		pk = 0;
		
		// Draws from 1 to 2^24 - 1; 0 is reserved to mean that nothing has been saved.
		while (pk == 0)
		{
			pk = (int)(Math.random() * (1<<24));
		}
		
		SharedPreferences settings = context.getSharedPreferences("TheRollingDead", 0);
		SharedPreferences.Editor editor = settings.edit();

		// The pk is stored in plain form so that loading can undo the masking.
		editor.putInt("Circles", pk);

		int pv;
		pv = stat_zombie_kills;
		pv = pv ^ pk;
		pv = pv ^ mk;
		editor.putInt("Triangles", pv);

		pv = stat_deaths;
		pv = pv ^ pk;
		pv = pv ^ mk;
		editor.putInt("Squares", pv);

		// The same check value that do_load_preferences recomputes, masked the same way.
		pv = stat_zombie_kills*7 + stat_deaths*79;
		pv = pv ^ pk;
		pv = pv ^ mk;
		editor.putInt("Planes", pv);

		editor.putFloat("musicVolume", MyApp.desired_music_volume);
		editor.putFloat("soundVolume", master_volume);
		editor.putString("playerName", MyApp.player_name);
		editor.putFloat("dPadScale", dpad_scale);
		editor.putBoolean("dPadRight", dpad_right);

		// commit writes synchronously before returning.
		editor.commit();
	}
					
	/**
	 * Creates a 16-stream SoundPool on the music stream and loads every effect at priority 8.
	 * SoundPool loads asynchronously, so a sound played at once may be silent.
	 */
	public void sound_init()
	{
		// Up to 16 sounds can play at the same time.
		sp = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);	
		audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);				
		audio_manager.setMode(AudioManager.MODE_NORMAL);
		
		// Each id is what SoundPool.load returns for that raw resource.
		bars_down_id = load_sound(context, "trd_bars_down", R.raw.trd_bars_down, 8);
		bars_up_id = load_sound(context, "trd_bars_up", R.raw.trd_bars_up, 8);
		blade_hit_id = load_sound(context, "trd_blade_hit", R.raw.trd_blade_hit, 8);
		blade_shoot_id[0] = load_sound(context, "trd_blade_shoot", R.raw.trd_blade_shoot, 8);
		blade_shoot_id[1] = load_sound(context, "trd_blade_shoot1", R.raw.trd_blade_shoot1, 8);		
		bomb_boom_id[0] = load_sound(context, "trd_bomb_boom", R.raw.trd_bomb_boom, 8);
		bomb_boom_id[1] = load_sound(context, "trd_bomb_boom1", R.raw.trd_bomb_boom1, 8);
        bomb_boom_id[2] = load_sound(context, "trd_bomb_boom2", R.raw.trd_bomb_boom2, 8);
        bomb_boom_id[3] = load_sound(context, "trd_bomb_boom3", R.raw.trd_bomb_boom3, 8);
		bomb_launch_id = load_sound(context, "trd_bomb_launch", R.raw.trd_bomb_launch, 8);		
		gate_down_id = load_sound(context, "trd_gate_down", R.raw.trd_gate_down, 8);
		gate_up_id = load_sound(context, "trd_gate_up", R.raw.trd_gate_up, 8);
		gravity_change_id = load_sound(context, "trd_gravity_change", R.raw.trd_gravity_change, 8);		
		grunt_id[0] = load_sound(context, "trd_zombie_grunt1", R.raw.trd_zombie_grunt1, 8);
        grunt_id[1] = load_sound(context, "trd_zombie_grunt2", R.raw.trd_zombie_grunt2, 8);
        grunt_id[2] = load_sound(context, "trd_zombie_grunt3", R.raw.trd_zombie_grunt3, 8);
        grunt_id[3] = load_sound(context, "trd_zombie_grunt4", R.raw.trd_zombie_grunt4, 8);
        grunt_id[4] = load_sound(context, "trd_zombie_grunt5", R.raw.trd_zombie_grunt5, 8);
        grunt_id[5] = load_sound(context, "trd_zombie_grunt6", R.raw.trd_zombie_grunt6, 8);
        grunt_id[6] = load_sound(context, "trd_zombie_grunt7", R.raw.trd_zombie_grunt7, 8);
        grunt_id[7] = load_sound(context, "trd_zombie_grunt8", R.raw.trd_zombie_grunt8, 8);
        grunt_id[8] = load_sound(context, "trd_zombie_grunt9", R.raw.trd_zombie_grunt9, 8);
        grunt_id[9] = load_sound(context, "trd_zombie_grunt10", R.raw.trd_zombie_grunt10, 8);
        grunt_id[10] = load_sound(context, "trd_zombie_grunt11", R.raw.trd_zombie_grunt11, 8);
        grunt_id[11] = load_sound(context, "trd_zombie_grunt12", R.raw.trd_zombie_grunt12, 8);
        grunt_id[12] = load_sound(context, "trd_zombie_grunt13", R.raw.trd_zombie_grunt13, 8);
        grunt_id[13] = load_sound(context, "trd_zombie_grunt14", R.raw.trd_zombie_grunt14, 8);
        machinegun_id[0] = load_sound(context, "trd_machinegun", R.raw.trd_machinegun, 8);
        machinegun_id[1] = load_sound(context, "trd_machinegun1", R.raw.trd_machinegun1, 8);
        machinegun_id[2] = load_sound(context, "trd_machinegun2", R.raw.trd_machinegun2, 8);
        machinegun_id[3] = load_sound(context, "trd_machinegun3", R.raw.trd_machinegun3, 8);
        pistol_id[0] = load_sound(context, "trd_pistol", R.raw.trd_pistol, 8);
        pistol_id[1] = load_sound(context, "trd_pistol1", R.raw.trd_pistol1, 8);
        pistol_id[2] = load_sound(context, "trd_pistol2", R.raw.trd_pistol2, 8);
        pistol_id[3] = load_sound(context, "trd_pistol3", R.raw.trd_pistol3, 8); 
        rocket_boom_id[0] = load_sound(context, "trd_rocket_boom", R.raw.trd_rocket_boom, 8);
        rocket_boom_id[1] = load_sound(context, "trd_rocket_boom1", R.raw.trd_rocket_boom1, 8);
        rocket_boom_id[2] = load_sound(context, "trd_rocket_boom2", R.raw.trd_rocket_boom2, 8);
        rocket_boom_id[3] = load_sound(context, "trd_rocket_boom3", R.raw.trd_rocket_boom3, 8);
        rocket_boom_id[4] = load_sound(context, "trd_rocket_boom4", R.raw.trd_rocket_boom4, 8);        
        rocket_launch_id[0] = load_sound(context, "trd_rocket_launch", R.raw.trd_rocket_launch, 8);
        rocket_launch_id[1] = load_sound(context, "trd_rocket_launch1", R.raw.trd_rocket_launch1, 8);
        rocket_launch_id[2] = load_sound(context, "trd_rocket_launch2", R.raw.trd_rocket_launch2, 8);
        rocket_launch_id[3] = load_sound(context, "trd_rocket_launch3", R.raw.trd_rocket_launch3, 8);        
        shotgun_id = load_sound(context, "trd_shotgun", R.raw.trd_shotgun, 8);
		spikes_down_id = load_sound(context, "trd_spikes_down", R.raw.trd_spikes_down, 8);
		spikes_up_id = load_sound(context, "trd_spikes_up", R.raw.trd_spikes_up, 8);		
		splat_id[0] = load_sound(context, "trd_splat0", R.raw.trd_splat0, 8);
		splat_id[1] = load_sound(context, "trd_splat1", R.raw.trd_splat1, 8);
		splat_id[2] = load_sound(context, "trd_splat2", R.raw.trd_splat2, 8);
		splat_id[3] = load_sound(context, "trd_splat3", R.raw.trd_splat3, 8);
		splat_id[4] = load_sound(context, "trd_splat4", R.raw.trd_splat4, 8);
		splat_id[5] = load_sound(context, "trd_splat5", R.raw.trd_splat5, 8);
		splat_id[6] = load_sound(context, "trd_splat6", R.raw.trd_splat6, 8);
		switch_off_id = load_sound(context, "trd_switch_off", R.raw.trd_switch_off, 8);
		switch_on_id = load_sound(context, "trd_switch_on", R.raw.trd_switch_on, 8);
		weapon_pickup_id = load_sound(context, "trd_weapon_pickup", R.raw.trd_weapon_pickup, 8);
		menu_click_id = load_sound(context, "trd_menu_click", R.raw.trd_menu_click, 8);
		victory_id = load_sound(context, "trd_hero_victory", R.raw.trd_hero_victory, 8);
		death_id = load_sound(context, "trd_hero_death", R.raw.trd_hero_death, 8);
		plant_id = load_sound(context, "trd_zombie_plant", R.raw.trd_zombie_plant, 8);
		blade_bounce_id = load_sound(context, "trd_wheelblades_hit_end", R.raw.trd_wheelblades_hit_end, 8);
	}
	
	/**
	 * Returns the id that SoundPool.load gives the raw resource at the given priority.
	 */
	public int load_sound(Context context, String sound, int ResId, int priority)
	{
		int id = 0;
		
		if (id == 0)
		{
			id = sp.load(context, ResId, priority);
		}
		
		return id;
	}
	
	/**
	 * Called at the start of every PlayingState frame, so the per-frame limits apply afresh.
	 */
	public static void reset_sound_limiters()
	{
		sounds_this_frame = 0;
		spikes_played = false;
		gates_played = false;
		bars_played = false;
	}
	
	// some sound arn't worth playing too often
	public static boolean skip_sound(int sound_id)
	{
		// Once any gate, spike or bar sound has played in a frame, every later sound in that frame
		// is skipped, not only those kinds. At most 9 sounds pass per frame.
		boolean skip = false;
		
		if (!sound_on || sounds_this_frame > 8 || gates_played || spikes_played || bars_played)
		{
			skip = true;			
		}
		else
		{
			// Only sounds that are actually played count toward the limit.
			sounds_this_frame++;
			if (sound_id == spikes_up_id ||
				sound_id == spikes_down_id) spikes_played = true;
			if (sound_id == bars_up_id ||
				sound_id == bars_down_id) bars_played = true;
			if (sound_id == gate_up_id ||
				sound_id == gate_down_id) gates_played = true;
		}
		
		return skip;
	}
	
	/**
	 * Plays at master_volume * volume on both channels, at priority 1, with no loop and normal
	 * rate.
	 */
	public static void play_sound(int sound_id, float volume)
	{
		// Checked first, so a skipped sound does not count toward the frame limit.
		if (skip_sound(sound_id)) return;
		if (master_volume <= 0) return;
		
		sp.play(sound_id, master_volume * volume, master_volume * volume, 1, 0, 1.0f);
	}

	
	/**
	 * Volume falls off linearly with distance from the hero and is then boosted 1.4 times; at
	 * radius 10, distance 4 and volume 0.5 this gives 0.5 * 0.6 * 1.4 = 0.42. It needs a hero.
	 */
	public static void play_sound(int sound_id, Vector3 position, float radius, float volume)
	{
		if (skip_sound(sound_id)) return;		
		
		Vector3.subtract(dist, position, hero.position);
		
		float length = Vector3.length(dist);
		
		// Sounds farther away than radius are not played.
		if (length > radius) return;
		
		volume = volume * ((radius - length) / radius);
		volume = volume * 1.4f;
		
		if (master_volume <= 0) return;
		
		sp.play(sound_id, master_volume * volume, master_volume * volume, 1, 0, 1.0f);
	}
	
	/**
	 * Math.random() stays below 1, so the index is 0 to 6, one of the 7 splats.
	 */
	public static void play_splat(Vector3 position, float radius, float volume)
	{
		int index = (int)Math.floor(Math.random() * 7.0);
		
		play_sound(splat_id[index], position, radius, volume);
	}
	
	/**
	 * Picks one of the 2 blade variants.
	 */
	public static void play_blade_shoot(Vector3 position, float radius, float volume)
    {
        
        int index = (int)Math.floor(Math.random() * 2.0);
        
        play_sound(blade_shoot_id[index], position, radius, volume);
    }
	
	 /**
	  * Picks one of the 4 bomb explosion variants.
	  */
	 public static void play_bomb_boom(Vector3 position, float radius, float volume)
	    {
	        
	        int index = (int)Math.floor(Math.random() * 4.0);
	        
	        play_sound(bomb_boom_id[index], position, radius, volume);
	    }
	 
	 /**
	  * Picks one of the 4 machine gun variants.
	  */
	 public static void play_machinegun(Vector3 position, float radius, float volume)
	    {
	        
	        int index = (int)Math.floor(Math.random() * 4.0);
	        
	        play_sound(machinegun_id[index], position, radius, volume);
	    }
	 
	 public static void play_pistol(Vector3 position, float radius, float volume)
       {
           
           int index = (int)Math.floor(Math.random() * 4.0);
           
           play_sound(pistol_id[index], position, radius, volume);
       }
	 
	 public static void play_rocket_boom(Vector3 position, float radius, float volume)
       {
           
           int index = (int)Math.floor(Math.random() * 5.0);
           
           play_sound(rocket_boom_id[index], position, radius, volume);
       }
	 
	 public static void play_rocket_launch(Vector3 position, float radius, float volume)
       {
           
           int index = (int)Math.floor(Math.random() * 4.0);
           
           play_sound(rocket_launch_id[index], position, radius, volume);
       }
	 
	 /**
	  * The index runs from 0 to 13, matching the 14 grunt ids.
	  */
	 public static void play_grunt(Vector3 position, float radius, float volume)
       {	        
           int index = (int)Math.floor(Math.random() * 14.0);
           
           play_sound(grunt_id[index], position, radius, volume);
    }
	
	/**
	 * Derives the view bounds from the zoom and the screen aspect; for example, zoom 1.2 on an
	 * 800x480 surface gives x within ±2.4 and y within ±1.44.
	 */
	static public void setZoom(float zoom)
	{
		gzoom = zoom;
		
		gwidth = 2 * zoom;
		// Height over width; it scales the half-height to the screen shape.
		ratio = (float)sheight/(float)(swidth);
		gheight= gwidth * ratio;
		
		gleft = -gwidth;
		gright= gwidth;
		gtop = gheight;
		gbottom = -gheight;
	}
	

}
