/*
 * Hosts MyApp under Robolectric and does the work of Android's GL thread itself. start builds the
 * Activity, stops the view's own GL thread, and calls the renderer's surface callbacks. frame
 * advances the main looper by 16 ms, runs the events queued for GL, sends the current
 * accelerometer reading, and draws one frame unless the Activity is finishing. act turns one
 * script line into touches, tilts, back presses, waits or lifecycle steps, then lets the game
 * settle with frames and a blocking round trip through the scores thread. status builds the
 * one-line report from the renderer's and app's fields, and run pairs that report with each
 * action.
 */
package com.daltanor.app.therollingdead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import standin.GLStandIn;

/**
 * The host's part, under Robolectric: starts MyApp on a 1280 x 720 screen, plays Android's GL
 * thread (surface calls, queued events, a frame for every 16 ms of the main looper's clock) and
 * turns script actions into touches, tilts, keys and lifecycle steps. status() tells what the
 * screen shows, read from the game's own objects.
 */
public class Game {
	/**
	 * W and H are the surface size passed to onSurfaceChanged, and script touch coordinates use
	 * these pixels. FRAME_MS is the looper time each frame advances.
	 */
	static final int W = 1280, H = 720, FRAME_MS = 16;
	/**
	 * screen() indexes SCREENS by act_select_state.substate, and status() indexes GUNS by
	 * hero.gun_type and TRACKS by app.music_state. Their order must match the values those fields
	 * take, and a value past the end throws.
	 */
	static final String[] SCREENS = { "", "main menu", "options", "act menu", "stats", "store", "leaders", "credits" };
	static final String[] GUNS = { "", "pistol", "machinegun", "shotgun", "rockets", "none" };
	static final String[] TRACKS = { "none", "menu", "prison", "palace", "forest" };

	/**
	 * Its gl object is passed to every renderer callback, and tests read its live texture set and
	 * its recorded quads.
	 */
	public final GLStandIn gl = new GLStandIn();
	ActivityController<MyApp> controller;
	public MyApp app;
	/**
	 * Registered with the sensor manager in the constructor, before the Activity starts, and named
	 * as the source of every reading frame() sends.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Holds the data string of the last VIEW intent the app started, or "none" until the app
	 * starts one.
	 */
	String last_page = "none";
	/** The accelerometer's reading, delivered every frame as a real sensor would; flat at first. */
	float[] reading = { 0, 0, SensorManager.GRAVITY_EARTH };

	public Game() {
		// Gives every media source a 60 s duration with no preparation delay, so the app's
		// MediaPlayer can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		start();
	}

	void start() {
		// A new process: the game's statics that outlive the Activity start over.
		MyRenderer.state = null;
		MyRenderer.paused = false;
		MyRenderer.is_preview = false;
		Object_Hero.invincible = false;
		// setup() takes the Activity through create, start and resume, so app.renderer and
		// app.view exist for the next lines.
		controller = Robolectric.buildActivity(MyApp.class).setup();
		app = controller.get();
		// The view's own GL thread is stopped: this host runs its queued events and frames.
		ReflectionHelpers.callInstanceMethod(gl_thread(), "requestExitAndWait");
		app.renderer.onSurfaceCreated(gl.gl, null);
		app.renderer.onSurfaceChanged(gl.gl, W, H);
		frames(10);
	}

	Object gl_thread() {
		// Reads GLSurfaceView's private thread field by reflection, so it depends on that field's
		// name.
		return ReflectionHelpers.getField(app.view, "mGLThread");
	}

	public void frame() {
		// Runs the main-thread handlers and delayed messages that fall due in these 16 ms before
		// any GL work for the frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		List<Runnable> queue = ReflectionHelpers.getField(gl_thread(), "mEventQueue");
		// Copying and then clearing means an event that queues another event leaves it for the
		// next frame, rather than adding to the list being iterated.
		List<Runnable> events = new ArrayList<Runnable>(queue);
		queue.clear();
		for (Runnable event : events) {
			event.run();
		}
		// A copy is sent so that a listener cannot alter the held reading. The timestamp comes
		// from the clock that the looper advances.
		shadowOf(app.sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(reading.clone()).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// Once back on the main menu finishes the Activity, frames stop being drawn, while events
		// and sensor readings still go out.
		if (!app.isFinishing()) {
			app.renderer.onDrawFrame(gl.gl);
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	public void wait_ms(long ms) {
		// Integer division drops the remainder: "wait 100" gives 6 frames (96 ms), and any wait
		// under 16 ms draws none.
		frames((int) (ms / FRAME_MS));
	}

	/** Where the finger is, in screen pixels. */
	float finger_x, finger_y;

	/**
	 * The position is kept so that "release" can lift the finger where the last touch left it.
	 */
	void touch(int action, float x, float y) {
		finger_x = x;
		finger_y = y;
		long now = SystemClock.uptimeMillis();
		// Down and event times are both now. Each touch is followed by its own frame, so a tap's
		// down and up reach the renderer in separate frames.
		app.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frame();
	}

	/** Plays a script file: one status line for the start, then one for each action. */
	public List<String> run(String script) throws Exception {
		// Index 0 is the start line, and index k is the line after the k-th action.
		List<String> lines = new ArrayList<String>();
		lines.add("start: " + status());
		// Lines that act rejects, such as blank ones, add no line, so indexes into the result
		// count only actions.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(script))) {
			if (act(line)) {
				lines.add(line.trim() + ": " + status());
			}
		}
		return lines;
	}

	/** Runs one script action; answers false when the line is not an action. */
	public boolean act(String line) throws Exception {
		// Missing arguments make the parse calls below throw rather than use defaults.
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "press":
				touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "release":
				touch(MotionEvent.ACTION_UP, finger_x, finger_y);
				break;
			case "tilt":
				// The new reading replaces the old one and is sent on every frame from now on,
				// until the next tilt.
				reading = new float[] { Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]) };
				break;
			case "back":
				app.onBackPressed();
				break;
			case "wait":
				wait_ms(Long.parseLong(w[1]));
				break;
			case "leave":
				// leave takes the Activity to stopped, and return brings it back through restart
				// and resume. The same instance, its renderer and all statics are kept.
				controller.pause().stop();
				break;
			case "return":
				controller.restart().resume();
				break;
			case "restart":
				// Destroys the Activity and starts a new one with the statics reset. The app's
				// private files remain, which is what lets saved progress survive.
				controller.pause().stop().destroy();
				start();
				break;
			case "name":
				// The text is everything after the four letters "name", trimmed.
				name(line.trim().substring(4).trim());
				break;
			default:
				return false;
		}
		// After every action the host draws six frames, then waits on an empty task submitted to
		// MyApp.scores_thread, then draws four more frames so the game can pick up what that
		// thread did.
		frames(6);
		MyApp.scores_thread.submit(() -> { }).get();
		frames(4);
		// Only VIEW intents are taken, using get after peek, so each page is recorded once and
		// other started intents are left in place.
		Intent view = shadowOf(app).peekNextStartedActivity();
		if (view != null && Intent.ACTION_VIEW.equals(view.getAction())) {
			last_page = shadowOf(app).getNextStartedActivity().getDataString();
		}
		return true;
	}

	/** Types text into the name screen that the game opened and presses OK. */
	void name(String text) {
		// If the game asked for no activity result, the action does nothing.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		if (asked == null) {
			return;
		}
		// The app is paused while NameEntry is in front, as it would be on a device.
		controller.pause();
		NameEntry entry = Robolectric.buildActivity(NameEntry.class, asked.intent).setup().get();
		((EditText) entry.findViewById(R.id.editText1)).setText(text);
		entry.findViewById(R.id.button1).performClick();
		// RESULT_OK is delivered with no data, and the app then resumes as it would when returning
		// from the entry screen.
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, null);
		controller.resume();
	}

	public String screen() {
		MyRenderer.State s = MyRenderer.state;
		// Checks run in this order: a finishing Activity reads "closed" even if state is
		// unchanged. Any state other than act select or level select is reported as a level,
		// playing or paused.
		if (app.isFinishing()) return "closed";
		if (s == MyRenderer.act_select_state) return SCREENS[MyRenderer.act_select_state.substate];
		if (s == MyRenderer.level_select_state) return "level select";
		return (MyRenderer.paused ? "paused " : "playing ") + MyRenderer.act + "-" + MyRenderer.level;
	}

	public String status() {
		StringBuilder b = new StringBuilder(screen());
		String screen = screen();
		if (screen.equals("main menu")) {
			MyRenderer.ActSelectState a = MyRenderer.act_select_state;
			b.append(" | ").append(a.complete_string).append(", ").append(a.parred_string).append(", ")
				.append(a.killed_string).append(", ").append(a.death_string).append(", ").append(a.score_string);
		} else if (screen.startsWith("playing") || screen.startsWith("paused")) {
			// Recomputes level_score before it is read, so calling status() changes that field.
			MyRenderer.playing_state.calc_score();
			int zombies = 0;
			// Counts the entries in MyRenderer.balls that are not marked done.
			for (int i = 0; i < MyRenderer.balls.size(); i++) {
				zombies += MyRenderer.balls.get(i).done ? 0 : 1;
			}
			Object_Hero hero = MyRenderer.hero;
			b.append(String.format(Locale.ROOT, " | score %d, par %ds, gun %s, hero %.2f,%.2f, zombies %d, deaths %d",
				MyRenderer.level_score, Math.max(0, (MyRenderer.level_par - MyRenderer.level_time) / 1000),
				GUNS[hero.gun_type], hero.position.x, hero.position.y, zombies, MyRenderer.stat_deaths));
			if (MyRenderer.playing_state.recapping) {
				b.append(" | ").append(MyRenderer.playing_state.recap_major).append(" ")
					.append(MyRenderer.playing_state.recap_minor).append(" ").append(MyRenderer.playing_state.recap_score);
			}
		} else if (screen.equals("options")) {
			b.append(String.format(Locale.ROOT, " | sound %.2f, fire pad %.2f %s%s", MyRenderer.master_volume,
				MyRenderer.dpad_scale, MyRenderer.dpad_right ? "right" : "left", Object_Hero.invincible ? ", invincible" : ""));
		} else if (screen.equals("level select")) {
			b.append(" | act ").append(MyRenderer.act);
			for (int level = 1; level <= 20; level++) {
				// Each act takes 20 slots. A level's score sits at (act-1)*20+level and its status
				// 256 slots further on, so act 2 level 3 reads its status at 279 and its score at
				// 23. A status of 0 leaves the level out.
				int status = MyRenderer.high_scores[(MyRenderer.act - 1) * 20 + level + 256];
				if (status != 0) {
					b.append(", ").append(level).append(status == MyRenderer.LEVEL_PARRED ? " PARRED " : " COMPLETED ")
						.append(MyRenderer.high_scores[(MyRenderer.act - 1) * 20 + level]);
				}
			}
		} else if (screen.equals("leaders")) {
			b.append(" | player ").append(MyApp.player_name);
			// score_state 1 shows as loading, and any other nonzero value shows as unavailable.
			b.append(" | board ").append(MyApp.get_score_level).append(MyApp.score_state == 1 ? " loading" : MyApp.score_state != 0 ? " unavailable" : "");
			// Rows stop at ten, at the first null name, or at once while loading. The rank is
			// score_query_start + i + 1, so a start of 10 numbers the first row 11.
			for (int i = 0; i < 10 && MyApp.score_state != 1 && MyApp.score_names[MyApp.get_score_level][i] != null; i++) {
				b.append(", ").append(MyApp.score_query_start + i + 1).append(" ")
					.append(MyApp.score_names[MyApp.get_score_level][i]).append(" ").append(MyApp.score_scores[MyApp.get_score_level][i]);
			}
		}
		// With no player, the report shows "none 0.00" whatever music_state holds.
		b.append(String.format(Locale.ROOT, " | music %s %.2f", app.music == null ? "none" : TRACKS[app.music_state],
			app.music == null ? 0 : app.music_volume));
		b.append(" | ad ").append(app.ad.getVisibility() == View.VISIBLE ? "shown" : "hidden")
			.append(" (").append(app.ad.fresh_ads).append(" fresh)");
		b.append(" | owned").append(MyApp.act2_purchased ? " act2" : "").append(MyApp.act3_purchased ? " act3" : "")
			.append(MyApp.act2_purchased || MyApp.act3_purchased ? "" : " none");
		b.append(" | page ").append(last_page);
		List<String> sent = com.google.analytics.tracking.android.Tracker.sent;
		// Only the most recent view or event sent is shown.
		b.append(" | sent ").append(sent.isEmpty() ? "none" : sent.get(sent.size() - 1));
		return b.toString();
	}
}
