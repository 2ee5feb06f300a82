package com.brisanix.duomemory;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the GameView at a steady pace while running: each frame locks the holder's canvas, lets
 * onDraw paint it and posts it. The animations in onDraw count frames (a card flips in five).
 */
public class GameLoop extends Thread {
	private static final long FPS = 20;
	private final GameView view;
	private volatile boolean running = false;

	public GameLoop(GameView view) {
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@SuppressLint("WrongCall")
	@Override
	public void run() {
		long frameMillis = 1000 / FPS;
		SurfaceHolder holder = view.getHolder();
		while (running) {
			long start = System.currentTimeMillis();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					view.onDraw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			long rest = frameMillis - (System.currentTimeMillis() - start);
			try {
				sleep(Math.max(rest, 1));
			} catch (InterruptedException e) {
			}
		}
	}
}
