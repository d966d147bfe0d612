/*
 * Hosts the game: it builds the renderer and GL view and turns touches, the back key and
 * accelerometer readings into calls on the GL thread. Every 50 ms it polls the static request
 * fields the renderer writes. Acting on them plays music, shows ads, buys acts, opens the name
 * screen or a store search, and hands leaderboard work to a single background thread. That thread
 * reports back through score_state and the score tables. Polling and sensor listening run only
 * between onResume and onPause.
 */
package com.daltanor.app.therollingdead;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.admob.android.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.Billing;
import standin.Leaderboard;

/**
 * The game's Activity. The renderer runs on the GL thread and asks for what only the Activity can
 * do through the static flags below; the Activity acts on each request and clears it.
 */
public class MyApp extends Activity implements SensorEventListener {
	static volatile boolean loading = false;
	/**
	 * Index into MUSIC; 0, or any value outside 1 to 4, means silence.
	 */
	static volatile int desired_music_state = 0;
	static volatile float desired_music_volume = 0.7f;
	static volatile boolean ad_visible = false;
	static volatile boolean do_get_new_ad = false;
	static volatile boolean do_purchase_act2 = false;
	static volatile boolean do_purchase_act3 = false;
	static volatile boolean act2_purchased = false;
	static volatile boolean act3_purchased = false;
	static volatile boolean do_name = false;
	static volatile String player_name = "Undefined";
	static volatile int score_button_state = 0;
	static volatile int get_score_level = MyRenderer.SCORE_TYPE_POINTS;
	static volatile int score_query_start = 0;
	static volatile boolean do_submit_scores = false;
	static volatile boolean do_get_scores = false;
	/**
	 * The value is 1 while a fetch runs, 0 once its rows are stored, and 2 after any leaderboard
	 * exception, including one in a submit alone.
	 */
	static volatile int score_state = 0;
	/**
	 * The tables are indexed [board][row], with eleven rows per board and null where the page ran
	 * short.
	 */
	static String[][] score_names = new String[6][11];
	static String[][] score_scores = new String[6][11];
	static volatile boolean do_exit4 = false;
	static volatile boolean do_drydock = false;
	static volatile boolean do_spiral = false;

	/**
	 * Entry 0 is never played; it only keeps the indexes aligned with desired_music_state.
	 */
	static final int[] MUSIC = { 0, R.raw.menu, R.raw.prison, R.raw.palace, R.raw.forest };
	static final int POLL_MS = 50;

	/** Leaderboard requests run here, off the UI thread. */
	static final ExecutorService scores_thread = Executors.newSingleThreadExecutor();

	MyRenderer renderer;
	MyView view;
	AdView ad;
	MediaPlayer music;
	int music_state = 0;
	/**
	 * -1 never equals a real volume, so the first poll after a new track always applies
	 * desired_music_volume.
	 */
	float music_volume = -1;
	SensorManager sensors;
	/**
	 * Created on the UI thread, so poll and act_on_requests run there.
	 */
	Handler handler = new Handler();
	float[] sense = new float[3];

	/**
	 * The runnable reposts itself after each run. onResume starts it and onPause removes it.
	 */
	Runnable poll = new Runnable() {
		public void run() {
			act_on_requests();
			handler.postDelayed(this, POLL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		renderer = new MyRenderer();
		renderer.set_context(this);
		MyRenderer.do_load_preferences();
		act2_purchased = Billing.owns("act2");
		act3_purchased = Billing.owns("act3");

		view = (MyView) findViewById(R.id.renderer);
		view.setRenderer(renderer);
		view.showRenderer(renderer);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// x spans -2 to 2 across the width, and y uses the same scale with 0 at mid-height
				// and up positive. On an 800x480 view, a touch at (400, 240) gives (0, 0) and the
				// top edge gives y = 1.2.
				touch(event.getActionMasked(), 4 * event.getX() / v.getWidth() - 2,
						2f * v.getHeight() / v.getWidth() - 4 * event.getY() / v.getWidth());
				// Consuming the down event is what makes move and up events arrive.
				return true;
			}
		});
		ad = (AdView) findViewById(R.id.adView);
		sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	/**
	 * Hands a touch, in the renderer's units, to the GL thread.
	 */
	void touch(final int action, final float x, final float y) {
		view.queueEvent(new Runnable() {
			public void run() {
				if (action == MotionEvent.ACTION_DOWN) {
					MyRenderer.do_action_down(x, y);
				} else if (action == MotionEvent.ACTION_MOVE) {
					MyRenderer.do_action_move(x, y);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					MyRenderer.do_action_up(x, y);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		view.queueEvent(new Runnable() {
			public void run() {
				// A false result means the renderer did not use the key. finish() must then run
				// back on the UI thread.
				if (!MyRenderer.do_back_pressed()) {
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		// This registration pairs with unregisterListener in onPause.
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		if (music != null) {
			music.start();
		}
		handler.post(poll);
	}

	@Override
	protected void onPause() {
		// The renderer is paused on the GL thread, and only when a level is being played.
		view.queueEvent(new Runnable() {
			public void run() {
				if (MyRenderer.state == MyRenderer.playing_state) {
					MyRenderer.do_system_pause();
				}
			}
		});
		MyRenderer.do_save_preferences();
		view.onPause();
		sensors.unregisterListener(this);
		if (music != null) {
			music.pause();
		}
		handler.removeCallbacks(poll);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (music != null) {
			music.release();
			music = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the name screen: keep the name and let the score button follow it.
		MyRenderer.do_save_preferences();
		MyRenderer.do_load_preferences();
	}

	/**
	 * Gravity in the screen's axes, in units of g: (0, 0, -1) lying flat, +x when the right
	 * edge is down.
	 */
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1];
		// Sensor axes follow the device's natural orientation, so they are turned into screen
		// axes: at ROTATION_90, screen x is minus device y.
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: x = -event.values[1]; y = event.values[0]; break;
			case Surface.ROTATION_180: x = -event.values[0]; y = -event.values[1]; break;
			case Surface.ROTATION_270: x = event.values[1]; y = -event.values[0]; break;
			default: break;
		}
		// Lying flat, the sensor reads about +9.81 on z, so negating and dividing by GRAVITY_EARTH
		// gives -1.
		sense[0] = -x / SensorManager.GRAVITY_EARTH;
		sense[1] = -y / SensorManager.GRAVITY_EARTH;
		sense[2] = -event.values[2] / SensorManager.GRAVITY_EARTH;
		MyRenderer.do_accel_values(sense);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Acts on what the renderer asked for since the last poll.
	 */
	void act_on_requests() {
		if (desired_music_state != music_state) {
			// The old player is released before a new one is made. If create() returns null, the
			// new state still holds and stays silent with no retry.
			if (music != null) {
				music.release();
				music = null;
			}
			music_state = desired_music_state;
			// Resetting the volume makes the new player get desired_music_volume below.
			music_volume = -1;
			if (music_state > 0 && music_state < MUSIC.length) {
				music = MediaPlayer.create(this, MUSIC[music_state]);
				if (music != null) {
					music.setLooping(true);
					music.start();
				}
			}
		}
		if (desired_music_volume != music_volume && music != null) {
			music_volume = desired_music_volume;
			music.setVolume(music_volume, music_volume);
		}

		ad.setVisibility(ad_visible ? View.VISIBLE : View.GONE);
		if (do_get_new_ad) {
			do_get_new_ad = false;
			ad.requestFreshAd();
		}

		if (do_purchase_act2) {
			do_purchase_act2 = false;
			// The result of buy() replaces the owned flag in either direction.
			act2_purchased = Billing.buy("act2");
		}
		if (do_purchase_act3) {
			do_purchase_act3 = false;
			act3_purchased = Billing.buy("act3");
		}

		if (do_name) {
			do_name = false;
			// Request code 1 is never checked; onActivityResult acts the same for any result.
			startActivityForResult(new Intent(this, NameEntry.class), 1);
		}

		if (do_exit4) {
			do_exit4 = false;
			open_store_page("Exit 4");
		}
		if (do_drydock) {
			do_drydock = false;
			open_store_page("Drydock");
		}
		if (do_spiral) {
			do_spiral = false;
			open_store_page("Spiral");
		}

		if (do_submit_scores || do_get_scores) {
			request_scores();
		}
	}

	void open_store_page(String game) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(game))));
	}

	/**
	 * Submits the player's stats and fetches the page asked for, off the UI thread. Eleven rows
	 * are asked for: a row in slot 10 tells the renderer that a next page exists.
	 */
	void request_scores() {
		// The request is copied before the flags are cleared. The background task then works from
		// these values, not from statics that the GL thread may change meanwhile.
		final boolean submit = do_submit_scores;
		final boolean get = do_get_scores;
		final String name = player_name;
		final int board = get_score_level;
		final int start = score_query_start;
		final int[] stats = { MyRenderer.stat_total_score, MyRenderer.stat_zombie_kills, MyRenderer.stat_deaths,
				MyRenderer.stat_levels_complete, MyRenderer.stat_levels_parred };
		do_submit_scores = false;
		do_get_scores = false;
		if (get) {
			// The state is set before queuing, so the renderer sees a fetch pending at once.
			score_state = 1;
		}
		scores_thread.execute(new Runnable() {
			public void run() {
				try {
					if (submit) {
						for (int i = 0; i < stats.length; i++) {
							// Boards are consecutive from SCORE_TYPE_POINTS in stats order: total
							// score, kills, deaths, levels complete, levels parred.
							Leaderboard.submit(name, MyRenderer.SCORE_TYPE_POINTS + i, stats[i]);
						}
					}
					if (get) {
						List<String[]> rows = Leaderboard.fetch(board, start, 11);
						for (int i = 0; i < 11; i++) {
							// Column 0 of each row is the name and column 1 is the score. Rows
							// past the fetched count become null.
							score_names[board][i] = i < rows.size() ? rows.get(i)[0] : null;
							score_scores[board][i] = i < rows.size() ? rows.get(i)[1] : null;
						}
						score_state = 0;
					}
				} catch (Exception e) {
					score_state = 2;
				}
			}
		});
	}
}
