/*
 * Drives GameActivity under Robolectric by sending ACTION_DOWN touches to the activity and by
 * calling GameView.onDraw by hand on a canvas that records every drawn text and its paint color;
 * only the surface test runs a real GameLoop. Tests read and change GameView's private fields by
 * reflection through get, set and field, and its static anzeigeElement and warten directly. Cards
 * are addressed as {column, row} cells: tapCell turns a cell into its screen center and picture
 * maps it to KartenBild index column*rows+row+1. A flip takes five frames, so the helpers follow
 * taps with frames(5).
 */
package com.brisanix.duomemory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Process;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's jobs on a 480x800 screen, half the 960x1600 layout that touches are mapped from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Start.Screen.class)
public class GameTest {
	/**
	 * Screen points of the menu bands: the player counts on intro1 and the 4x3 and 9x7 sizes on
	 * intro2.
	 */
	private static final int[] ONE_PLAYER = {240, 300}, TWO_PLAYERS = {240, 490}, SIZE_4X3 = {125, 255},
			SIZE_9X7 = {125, 567};

	private GameActivity activity;
	private GameView view;
	private Bitmap screen;
	private Canvas canvas;
	private final List<String> texts = new ArrayList<>();
	private final Map<String, Integer> colors = new HashMap<>();

	@Before
	public void startApp() {
		// These static fields are set before the activity is built, so each test starts from the
		// intro with input accepted, whatever they held before.
		GameView.anzeigeElement = "introStart";
		GameView.warten = false;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = Start.shownView(activity);
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Keeps each drawn text in order and the last color it was drawn with, then still paints
		// it into the bitmap.
		canvas = new Canvas(screen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				colors.put(text, paint.getColor());
				super.drawText(text, x, y, paint);
			}
		};
		// One frame takes introStart on to intro1, the main menu the tests begin from.
		frames(1);
	}

	@Test
	public void surfaceStartsTheLoopThatDrawsFramesAndStopsIt() throws Exception {
		GameView.anzeigeElement = "introStart";
		// The loop's lockCanvas draws into this bitmap, so it must be set before the surface
		// exists.
		Start.Screen.bitmap = screen;
		Start.surface(view, true);
		// Polls up to 500 times 10 ms for the loop's first frames to leave introStart; the extra
		// 200 ms lets later frames paint the menu background before the pixel is read.
		for (int n = 0; n < 500 && GameView.anzeigeElement != "intro1"; n++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		assertEquals("intro1", GameView.anzeigeElement);
		assertEquals(Color.rgb(200, 230, 200), screen.getPixel(240, 400));
		Start.surface(view, false);
		// The loop must have ended by the time surfaceDestroyed returns, since the assertion
		// follows at once.
		assertFalse(view.MyGameLoop.isAlive());
		// The app goes to the background and comes back: the surface is created again.
		Start.surface(view, true);
		// A Java thread cannot be started twice, so a living loop here means a new GameLoop was
		// made.
		assertTrue(view.MyGameLoop.isAlive());
		Start.surface(view, false);
		assertFalse(view.MyGameLoop.isAlive());
	}

	@Test
	public void mainMenuBandsChooseThePlayerCount() throws Exception {
		// x=30 lies outside the bands, so the menu stays.
		tap(30, 300);
		assertEquals("intro1", GameView.anzeigeElement);
		tap(ONE_PLAYER);
		assertEquals("intro2", GameView.anzeigeElement);
		assertEquals(1, get("AnzahlSpieler"));
		// Returns to the menu without back, which keeps the chosen count untouched.
		GameView.anzeigeElement = "intro1";
		tap(TWO_PLAYERS);
		assertEquals("intro2", GameView.anzeigeElement);
		assertEquals(2, get("AnzahlSpieler"));
	}

	@Test
	public void creditsScrollAndAnyTapGoesBack() throws Exception {
		tap(20, 620);
		assertEquals("bilderliste", GameView.anzeigeElement);
		frames(3);
		assertEquals(4, get("bilderListePosition"));
		assertTrue(texts.contains("Bilder Urheberrechte:"));
		tap(240, 100);
		assertEquals("intro1", GameView.anzeigeElement);
	}

	@Test
	public void sizeBandsStartShuffledGamesOfEachSize() throws Exception {
		int[][] bands = {{125, 255, 4, 3}, {337, 255, 5, 4}, {125, 410, 6, 5}, {337, 410, 8, 6},
				{125, 567, 9, 7}, {337, 567, 10, 8}};
		tap(ONE_PLAYER);
		for (int[] band : bands) {
			GameView.anzeigeElement = "intro2";
			tap(band[0], band[1]);
			frames(1);
			assertEquals("spiel", GameView.anzeigeElement);
			assertEquals(band[2], get("anzahlZeilen"));
			assertEquals(band[3], get("anzahlSpalten"));
			assertTrue(System.currentTimeMillis() - (long) get("startZeit") < 1000);
			int cards = band[2] * band[3];
			// Pictures run 1 to 40, as playAllPairs also assumes. In 9x7, 63 cards hold 31 pairs
			// plus the filler, and 63/2 is 31.
			int[] count = new int[41];
			for (int n = 1; n <= cards; n++) {
				count[((int[]) get("KartenBild"))[n]]++;
			}
			if (cards % 2 == 1) {
				count[20]--; // the one filler card of the odd grid
			}
			int pairs = 0;
			for (int c : count) {
				if (c != 0) {
					assertEquals(2, c);
					pairs++;
				}
			}
			assertEquals(cards / 2, pairs);
		}
	}

	@Test
	public void eitherOfTwoPlayersMayBeginAndOnePlayerAlwaysDoes() throws Exception {
		for (int players = 1; players <= 2; players++) {
			// Indices 1 and 2 are the players; over 40 starts a fair random choice misses player 2
			// with odds of 2 to the power -40.
			boolean[] began = new boolean[3];
			GameView.anzeigeElement = "intro1";
			tap(players == 1 ? ONE_PLAYER : TWO_PLAYERS);
			for (int n = 0; n < 40; n++) {
				GameView.anzeigeElement = "intro2";
				tap(SIZE_4X3);
				frames(1);
				began[(int) get("AktuellerSpieler")] = true;
			}
			assertTrue(began[1]);
			assertEquals(players == 2, began[2]);
		}
	}

	@Test
	public void aTurnFlipsTwoCardsAndTheNextTapScoresThem() throws Exception {
		startGame(ONE_PLAYER, SIZE_4X3);
		int[] first = {0, 0}, partner = partnerOf(first), other = otherThan(first);
		tapCell(first);
		// Lage 1 marks a flip that has begun; lage 6 after five frames is face up.
		assertEquals(1, lage(first));
		tapCell(other);
		// While a flip runs, a tap on another card is ignored.
		assertEquals(0, lage(other));
		frames(5);
		assertEquals(6, lage(first));
		tapCell(first);
		// Neither the open card again nor the bottom strip starts the evaluation.
		tap(240, 795);
		assertEquals(6, lage(first));
		assertEquals("spiel", GameView.anzeigeElement);
		assertFalse(GameView.warten);
		tapCell(other);
		// The second card opens the evaluation, and a tap near the top ends it: a miss turns both
		// cards back through lage 10 to 0, a pair leaves them at 22.
		assertEquals("auswertung", GameView.anzeigeElement);
		frames(5);
		tap(240, 20);
		assertEquals("spiel", GameView.anzeigeElement);
		assertEquals(10, lage(first));
		assertEquals(10, lage(other));
		assertEquals(1, get("AktuellerSpieler"));
		frames(5);
		assertEquals(0, lage(first));
		play(first, partner);
		assertEquals(22, lage(first));
		assertEquals(22, lage(partner));
		assertTrue(texts.contains("Pair/Paare: 1"));
		assertTrue(texts.contains("00:00"));
		assertEquals(Color.BLUE, (int) colors.get("Player/Spieler 1: "));
	}

	@Test
	public void withTwoPlayersAPairKeepsTheTurnAndAMissPassesIt() throws Exception {
		startGame(TWO_PLAYERS, SIZE_4X3);
		set("AktuellerSpieler", 1);
		int[] first = {0, 0};
		turn(first, partnerOf(first));
		// The bottom strip turns light blue after a pair and orange after a miss.
		assertEquals(Color.rgb(120, 170, 255), screen.getPixel(240, 795));
		tap(240, 20);
		assertEquals(1, get("AktuellerSpieler"));
		assertEquals(1, get("Spieler1Paare"));
		frames(5);
		int[] other = otherThan(first);
		turn(other, otherThan(other));
		assertEquals(Color.rgb(255, 170, 60), screen.getPixel(240, 795));
		tap(240, 20);
		frames(5);
		assertEquals(2, get("AktuellerSpieler"));
		assertEquals(Color.BLUE, (int) colors.get("Player/Spieler 2: "));
		assertEquals(Color.BLACK, (int) colors.get("Player/Spieler 1: "));
	}

	@Test
	public void oddGameEndsWithTheTimeAndTheNextGameGetsAFreshClock() throws Exception {
		startGame(ONE_PLAYER, SIZE_9X7);
		set("startZeit", System.currentTimeMillis() - 65000);
		playAllPairs();
		assertEquals("ende", GameView.anzeigeElement);
		frames(1);
		assertTrue(texts.contains("You have done."));
		assertTrue(texts.contains("Time / Zeit: 01:05"));
		activity.onBackPressed();
		startGame(ONE_PLAYER, SIZE_4X3);
		set("startZeit", System.currentTimeMillis() - 3000);
		frames(1);
		assertTrue(texts.contains("00:03"));
	}

	@Test
	public void twoPlayerEndNamesTheWinnerOrATie() throws Exception {
		startGame(TWO_PLAYERS, SIZE_4X3);
		set("AktuellerSpieler", 1);
		playAllPairs();
		frames(1);
		assertTrue(texts.contains("Pair/Paare: 6"));
		assertTrue(texts.contains("Player 1 has win."));
		set("Spieler1Paare", 2);
		set("Spieler2Paare", 4);
		frames(1);
		assertTrue(texts.contains("Player 2 has win."));
		set("Spieler1Paare", 3);
		set("Spieler2Paare", 3);
		frames(1);
		assertTrue(texts.contains("The game is tied."));
		tap(240, 400);
		frames(1);
		assertEquals("intro1", GameView.anzeigeElement);
	}

	@Test
	public void backReturnsToTheMainMenuAndThereEndsTheProcess() throws Exception {
		startGame(ONE_PLAYER, SIZE_4X3);
		tapCell(new int[] {0, 0});
		// Back in a game returns to the menu and clears warten; back at the menu kills the
		// process, which ShadowProcess records.
		activity.onBackPressed();
		assertEquals("intro1", GameView.anzeigeElement);
		assertFalse(GameView.warten);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		activity.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void restartReturnsToTheMainMenu() {
		tap(20, 620);
		GameView.starteAppNeu();
		assertEquals("intro1", GameView.anzeigeElement);
	}

	@Test
	public void findePlatzGivesThePosThFreeSlotOrZero() throws Exception {
		startGame(ONE_PLAYER, SIZE_4X3);
		int[] bild = (int[]) get("KartenBild");
		for (int n = 1; n <= 12; n++) {
			// Slots 3 and 7 are free, so the first free slot is 3, the second 7, and a third is
			// missing, giving 0.
			bild[n] = n == 3 || n == 7 ? 0 : 1;
		}
		assertEquals(3, view.FindePlatz(1));
		assertEquals(7, view.FindePlatz(2));
		assertEquals(0, view.FindePlatz(3));
	}

	@Test
	public void vergangeneZeitIsMinutesAndSeconds() throws Exception {
		set("startZeit", System.currentTimeMillis() - 125000);
		assertEquals("02:05", view.VergangeneZeit());
		set("startZeit", System.currentTimeMillis() - 671000);
		assertEquals("11:11", view.VergangeneZeit());
	}

	private void startGame(int[] players, int[] size) {
		tap(players);
		tap(size);
		frames(1);
	}

	/** Turns two cards over, lets each flip finish and leaves the evaluation to the next tap. */
	private void turn(int[] a, int[] b) throws Exception {
		tapCell(a);
		frames(5);
		tapCell(b);
		frames(5);
	}

	private void play(int[] a, int[] b) throws Exception {
		// The top tap ends the evaluation and five frames finish the turn back or the match.
		turn(a, b);
		tap(240, 20);
		frames(5);
	}

	private void playAllPairs() throws Exception {
		int rows = (int) get("anzahlZeilen"), cards = rows * (int) get("anzahlSpalten");
		for (int picture = 1; picture <= 40; picture++) {
			List<int[]> cells = new ArrayList<>();
			for (int n = 1; n <= cards; n++) {
				if (((int[]) get("KartenBild"))[n] == picture) {
					// Index n runs down each column first: with 4 rows, n=6 gives column 1, row 1.
					cells.add(new int[] {(n - 1) / rows, (n - 1) % rows});
				}
			}
			// A picture with fewer than two cards is skipped; only the first two cells of a
			// picture are played.
			if (cells.size() >= 2) {
				play(cells.get(0), cells.get(1));
			}
		}
	}

	private int picture(int[] cell) throws Exception {
		return ((int[]) get("KartenBild"))[cell[0] * (int) get("anzahlZeilen") + cell[1] + 1];
	}

	private int[] partnerOf(int[] cell) throws Exception {
		return find(cell, true);
	}

	private int[] otherThan(int[] cell) throws Exception {
		return find(cell, false);
	}

	/**
	 * Scans column by column for a face-down card other than cell whose picture matches, or
	 * differs when same is false.
	 */
	private int[] find(int[] cell, boolean same) throws Exception {
		for (int n = 0; n < (int) get("anzahlSpalten"); n++) {
			for (int m = 0; m < (int) get("anzahlZeilen"); m++) {
				int[] other = {n, m};
				if ((n != cell[0] || m != cell[1]) && lage(other) == 0 && (picture(other) == picture(cell)) == same) {
					return other;
				}
			}
		}
		throw new AssertionError("no such card");
	}

	private int lage(int[] cell) throws Exception {
		return ((int[][]) get("lage"))[cell[0]][cell[1]];
	}

	private void tapCell(int[] cell) throws Exception {
		// A pitch is a card's width plus the gap, so pitch/2 hits the middle of the cell.
		int pitch = (int) get("breite") + (int) get("rand");
		tap((int) get("randstreifenX") + pitch * cell[0] + pitch / 2,
				(int) get("randstreifenY") + pitch * cell[1] + pitch / 2);
	}

	private void tap(int[] xy) {
		tap(xy[0], xy[1]);
	}

	private void tap(float x, float y) {
		// Only a down event is sent; the tested reactions all come on it.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void frames(int count) {
		for (int n = 0; n < count; n++) {
			// Texts are cleared each frame, so they hold only the last frame's texts, while colors
			// keeps entries from every frame.
			texts.clear();
			view.onDraw(canvas);
		}
	}

	private Object get(String name) throws Exception {
		return field(name).get(view);
	}

	private void set(String name, Object value) throws Exception {
		field(name).set(view, value);
	}

	private static Field field(String name) throws Exception {
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
