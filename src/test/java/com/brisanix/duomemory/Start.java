package com.brisanix.duomemory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the phone would, with Robolectric standing in for the phone:
 * mvn test -Dtest=Start -Dsteps="240,300 back". Each step is a tap at x,y in screen pixels or
 * "back"; the screen is saved as target/screen-N.png after the start (0) and after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Start.Screen.class)
public class Start {

	/** The phone's surface: a bitmap the size of the view that GameLoop draws on. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		static Bitmap bitmap;
		static final ReentrantLock frame = new ReentrantLock();
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				frame.lock();
				return new Canvas(bitmap);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frame.unlock();
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	public void start() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		GameView view = shownView(activity);
		Screen.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		surface(view, true);
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		save(0);
		for (int n = 1; n <= steps.length && !steps[0].isEmpty(); n++) {
			if (steps[n - 1].equals("back")) {
				activity.onBackPressed();
			} else {
				String[] xy = steps[n - 1].split(",");
				for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
					activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
							Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				}
			}
			save(n);
		}
		surface(view, false);
	}

	/** Lets the activity lay out its content and returns the GameView that it shows. */
	static GameView shownView(GameActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Creates or destroys the view's surface, as the phone does, through the holder's callbacks. */
	static void surface(GameView view, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	private static void save(int n) throws Exception {
		Thread.sleep(1500);
		Screen.frame.lock();
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + n + ".png"))) {
			Screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			Screen.frame.unlock();
		}
		System.out.println("screen " + n + ": target/screen-" + n + ".png");
	}
}
