/*
 * Runs a picture-pair memory game for one or two players on a SurfaceView, driven by the static
 * state string anzeigeElement. onDraw paints one frame for the current state and often moves it
 * on: start frame, two menus, a scrolling credits list, dealing, play, evaluation and the end
 * screen. dispatchTouchEvent reads taps to pick the player count and grid size, turn cards and
 * score pairs. Both work on the per-cell arrays lage, Karte and KarteOffen and their rotated
 * copies, and on KartenBild, where entry column*anzahlZeilen+row+1 holds the picture of a cell.
 * The static flag warten blocks taps while a card turn animates, and onDraw releases it. The
 * surface callbacks start a new GameLoop when the surface is created, and stop and join it when
 * the surface is destroyed.
 */
package com.brisanix.duomemory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * All game state lives in instance fields except anzeigeElement and warten, which are static and
 * so shared by every GameView instance.
 */
public class GameView extends SurfaceView {
/**
 * Card back image for each cell, indexed [column][row]. The 8 by 10 size covers the largest menu
 * grid of 8 columns by 10 rows.
 */
private Bitmap Karte[][];
/**
 * Karte rotated by drehen for the same cell. onDraw paints this copy, never Karte itself.
 */
private Bitmap KarteGedreht[][];
/**
 * Face image for each cell, picked from KartenBild while the cards are dealt.
 */
private Bitmap KarteOffen[][];
/**
 * KarteOffen rotated by the same angle as the back, so a card keeps its tilt when it turns over.
 */
private Bitmap KarteOffenGedreht[][];
/**
 * Play background, loaded at each deal by InizialisiereKarten and dropped by BitmapFreigeben. The
 * spiel drawing branch needs it to be non-null.
 */
private Bitmap HintergrundSpiel;
/**
 * Bottom banners that tell whose turn comes next during a two-player evaluation.
 */
private Bitmap SpielerTurn01;
private Bitmap SpielerTurn02;
/**
 * Tilt of each card in whole degrees, from -5 to 5.
 */
private int drehen[][];
	/**
	 * Values: 0 means face down and selectable, 1 to 5 are opening steps, 6 is open, 10 to 14 are
	 * closing steps that end back at 0, and 22 means matched and no longer drawn.
	 */
	private int lage[][];// wird verwendet zum Umdrehen beim öffnen und
							// schließen
	private int KartenBild[];// Kartenbilder (1-40), 0 = Platz noch frei
	/**
	 * Only when this is 2 does the game switch players, show player 2's score and show turn
	 * banners.
	 */
	private int AnzahlSpieler = 0;// 1= ein Spieler; 2=zwei Spieler; 0= noch
									// nicht gewählt
	private int Karte1GewähltZeile = -1;
	private int Karte1GewähltSpalte = -1;
	private int Karte2GewähltZeile = -1;
	private int Karte2GewähltSpalte = -1;
	/**
	 * KartenBild indexes of the two picked cards, computed as column*anzahlZeilen+row+1.
	 */
	private int pos1 = 0;
	private int pos2 = 0;
	/**
	 * Set to width/960 on the start frame and recomputed in the play and end branches.
	 * InizialisiereKarten sets it to 3, which lasts until the play branch recomputes it in the
	 * same frame.
	 */
	private double faktor = 1;// Skalierungsfaktor bezogen auf 960 Pixel Breite
	private int DisplayBreite = 0;
	private int DisplayHoehe = 0;
	private int anzahlZeilen = 4;// default 4 Zeilen
	private int anzahlSpalten = 3;// default 3 Spalten
	/**
	 * Side of a card cell and gap between cells, in pixels, fixed at each deal.
	 */
	private int breite = 1;
	private int rand = 1;
	private int randstreifenY = 0;// Rand oben/unten
	private int randstreifenX = 0;// Rand links/rechts
	/**
	 * Rows times columns. Picture slots use KartenBild[1..KartenAnzahl], and index 0 is unused.
	 */
	private int KartenAnzahl = 0;
	private String hilfstext = "";// Protokoll der Kartenanordnung
	/**
	 * Pairs found by each player. A lone player scores in Spieler1Paare, because AktuellerSpieler
	 * stays 1.
	 */
	private int Spieler1Paare = 0;
	private int Spieler2Paare = 0;
	/**
	 * 1 or 2 during play, and 0 until the first deal picks who starts.
	 */
	private int AktuellerSpieler = 0;
	/**
	 * System milliseconds at the deal. endZeit is overwritten on every VergangeneZeit call.
	 */
	private long startZeit = 0;
	private long endZeit = 0;
	/**
	 * Frozen elapsed time shown on the end screen. An empty value means the clock is still live.
	 */
	private String benoetigteZeit = "";
	/**
	 * Runs from 1 to 194, two half-line steps for each of the 97 text lines.
	 */
	private int bilderListePosition = 1;// Scrollposition der Liste mit
										// Bildquellenangaben
	private int gewaehlt = 0;

	/**
	 * States: introStart, intro1, bilderliste, intro2, spielStart, spiel, auswertung, ende. Both
	 * onDraw and dispatchTouchEvent switch on it and change it.
	 */
	public static String anzeigeElement = "introStart"; 
	
	/**
	 * Sends the view back to the player-count menu on its next frame. Because it is static, it
	 * needs no GameView instance.
	 */
	public static void starteAppNeu() {
	 anzeigeElement = "intro1";
	}

	/**
	 * While true, dispatchTouchEvent ignores every tap. It is set by a play tap and cleared in
	 * onDraw once a card finishes opening or closing.
	 */
	public static boolean warten = false;
	/**
	 * Drawing thread, replaced with a new instance each time the surface is created.
	 */
	public GameLoop MyGameLoop;
	private SurfaceHolder surfaceHolder;

@SuppressLint("WrongCall")
	public GameView(Context context) {
	super(context);
	Karte = new Bitmap[8][10];// [0..7][0..9]
	KarteGedreht = new Bitmap[8][10];// [0..7][0..9]
	KarteOffen = new Bitmap[8][10];// [0..7][0..9]
	KarteOffenGedreht = new Bitmap[8][10];// [0..7][0..9]
	drehen = new int[8][10];// Kartengrad der Drehung
	lage = new int[8][10];// wird verwendet zum Umdrehen beim öffnen und
							// schließen
	KartenBild = new int[90];// Kartenbilder (1-40), 0 = Platz noch frei

	surfaceHolder = getHolder();
	surfaceHolder.addCallback(new SurfaceHolder.Callback() {

	// Asks the loop to stop, then blocks until its thread ends, so no frame is drawn after the
	// surface is gone.
	public void surfaceDestroyed(SurfaceHolder holder) {
	MyGameLoop.setRunning(false);
	boolean retry = true;
	// An interrupt only restarts the wait. The method returns only after join completes.
	while(retry){try { MyGameLoop.join();  retry = false; }
	catch (InterruptedException e) {}
	}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	// A thread object can be started only once, so each new surface gets a fresh GameLoop.
	MyGameLoop = new GameLoop (GameView.this);// a thread starts only once
	MyGameLoop.setRunning(true);
	MyGameLoop.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	});
	}// GameView

	/**
	 * Decodes a drawable, subsampled when it is much larger than the target size. The result can
	 * still be larger than width by height, so callers stretch it with drawBitmap rectangles.
	 */
	public Bitmap ShrinkBitmap(Resources res, int map, int width, int height)
		{
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight, without allocating pixels.
			bmpFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, map, bmpFactoryOptions);

			// One is subtracted so subsampling stays on the generous side. For example, a 2000 px
			// source for a 400 px target gives floor(5)-1 = 4. A 1000 px source for 300 px gives
			// 3-1 = 2.
			int heightRatio = (int) Math.floor((float) bmpFactoryOptions.outHeight
					/ height) - 1;
			int widthRatio = (int) Math.floor((float) bmpFactoryOptions.outWidth
					/ width) - 1;

			// A ratio of 1 or less keeps full resolution. Otherwise the larger of the two ratios
			// is used, so both sides are reduced by the same factor.
			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio;
				}
			}

			// Second pass that decodes the pixels with the chosen inSampleSize.
			bmpFactoryOptions.inJustDecodeBounds = false;
			return BitmapFactory
					.decodeResource(res, map, bmpFactoryOptions);
		}

		/**
		 * Deals a new board: fills KartenBild with random pairs, then loads the backgrounds and,
		 * for every cell, the back, the face and a random tilt. seitenbreite is the target card
		 * size in pixels, so breite must be set before the call.
		 */
		public void InizialisiereKarten(int seitenbreite) {
			int n, m, paarNummer, pos, num;

			KartenAnzahl = anzahlSpalten * anzahlZeilen;
			// Marks every slot of the current grid free, because FindePlatz counts only slots that
			// are 0.
			for (n = 1; n <= KartenAnzahl; n++)
				KartenBild[n] = 0;

			// A random starting picture from 1 to 40. Later pairs take the following numbers, so a
			// board shows consecutive pictures.
			paarNummer = (int) (Math.random() * 40) + 1;// 1-40= Bildnummer
			// Places KartenAnzahl/2 pairs. With 63 cards, 31 pairs fill 62 slots, and the loop
			// below gives the one left over picture 20.
			for (n = 1; n <= KartenAnzahl / 2; n++) {
			// Before pair n, KartenAnzahl-2n+2 slots are free, so pos picks uniformly among them.
			// With 12 cards, the first card of pair 1 picks from 1 to 12 and the second from 1 to
			// 11.
			pos = (int) (Math.random() * (KartenAnzahl - 2 * n + 2)) + 1;//erste
																			// Karte
			KartenBild[FindePlatz(pos)] = paarNummer;
			// Logs "free-slot number--picture" for both cards of each pair. It records the slot
			// number among free slots, not the final index.
			hilfstext = hilfstext + pos + "--" + paarNummer + "   -    ";
			// One free slot fewer remains after placing the first card of the pair.
			pos = (int) (Math.random() * (KartenAnzahl - 2 * n + 1)) + 1;// zweite
			KartenBild[FindePlatz(pos)] = paarNummer;
			hilfstext = hilfstext + pos + "--" + paarNummer + "; ";
			paarNummer++;
			// Wraps after picture 40 so the numbers stay in the 1 to 40 range of the face
			// drawables.
			if (paarNummer > 40)
			paarNummer = 1;
			}

			// leer gebliebene Plätze mit Bild 20 füllen
			for (n = 1; n <= KartenAnzahl; n++)
			if (KartenBild[n] == 0)
			KartenBild[n] = 20;

			// Stays 3 until the play branch of onDraw sets faktor from the view width again.
			faktor = 3;

			// Walks KartenBild in the same order as the loops below, so cell (n,m) reads slot
			// n*anzahlZeilen+m+1.
			num = 1;

		// Reloaded on every deal, because BitmapFreigeben drops them at the end of a game.
		HintergrundSpiel = ShrinkBitmap(getResources(), R.drawable.hintergrund03, DisplayBreite, DisplayHoehe);
		SpielerTurn01 = ShrinkBitmap(getResources(), R.drawable.spieler01, DisplayBreite, DisplayHoehe);
		SpielerTurn02 = ShrinkBitmap(getResources(), R.drawable.spieler02, DisplayBreite, DisplayHoehe);

		// Column is the outer loop and row the inner one. This order must match the pos formulas
		// in dispatchTouchEvent and onDraw.
		for (n = 0; n < anzahlSpalten; n++)
			for (m = 0; m < anzahlZeilen; m++) {
				 // Each cell decodes its own copy of the same back drawable.
				 Karte[n][m] = ShrinkBitmap(getResources(), R.drawable.karte, seitenbreite,seitenbreite); 
				 // Maps the picture number 1 to 40 to the drawable karte_offen01 to karte_offen40.
				 // A number outside that range would leave the cell's face unchanged.
				 if (KartenBild[num] == 1) KarteOffen[n][m] =ShrinkBitmap(getResources(), R.drawable.karte_offen01, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 2) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen02, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 3) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen03, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 4) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen04, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 5) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen05, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 6) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen06, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 7) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen07, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 8) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen08, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 9) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen09, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 10) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen10, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 11) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen11, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 12) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen12, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 13) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen13, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 14) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen14, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 15) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen15, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 16) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen16, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 17) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen17, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 18) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen18, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 19) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen19, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 20) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen20, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 21) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen21, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 22) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen22, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 23) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen23, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 24) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen24, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 25) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen25, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 26) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen26, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 27) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen27, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 28) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen28, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 29) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen29, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 30) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen30, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 31) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen31, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 32) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen32, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 33) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen33, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 34) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen34, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 35) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen35, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 36) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen36, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 37) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen37, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 38) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen38, seitenbreite,
				 seitenbreite); if (KartenBild[num] == 39) KarteOffen[n][m]=
				 ShrinkBitmap(getResources(), R.drawable.karte_offen39, seitenbreite,
				 seitenbreite); 
				 if (KartenBild[num] == 40) KarteOffen[n][m]= ShrinkBitmap(getResources(), R.drawable.karte_offen40, seitenbreite,seitenbreite);

				// Math.random()*11 gives an int from 0 to 10, so the tilt runs from -5 to 5
				// degrees.
				drehen[n][m] = (int) (Math.random() * (10 + 1)) - 5;
				lage[n][m] = 0;// steht für nicht umgedreht
				num++;
			}
		}

		/**
		 * Returns the KartenBild index of the pos-th free slot, counting from 1. It returns 0 if
		 * fewer than pos slots are free. With slots 1 and 3 taken, pos 2 yields index 4.
		 */
		public int FindePlatz(int pos) {
			int n;
			int erg = 0, zaehle = 0;

			for (n = 1; n <= KartenAnzahl; n++)
				if (KartenBild[n] == 0) {
					zaehle++;
					if (zaehle == pos) {
						erg = n;
						// Moving n past the end stops the loop at the first hit.
						n = KartenAnzahl + 1;
					}
				}
			return erg;
		}
	/**
	 * Handles only finger-down events while warten is false. The tap goes to the menu, the credits
	 * list, a card pick, an evaluation or a restart, depending on anzeigeElement. The event is
	 * always passed on to the superclass as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	
	switch(event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	if (!warten) {
	int numerX, numerY, n, m;
	
	// neue Auswahl
	if (anzeigeElement == "intro1") {
		numerX = 0;
		numerY = 0;
		// Scales the tap to a 960 by 1600 design grid. On a 1080 by 1920 view, a tap at (540, 600)
		// becomes (480, 500), which is the one-player button.
		int posX=(int)Math.floor(event.getX()*960/DisplayBreite);
		int posY=(int)Math.floor(event.getY()*1600/DisplayHoehe);
		
		if (posX > 140 && posX < 810)  { numerX = 1; }

		if (posY > 480 && posY < 730)  { numerY = 1; }
		if (posY > 860 && posY < 1100)  { numerY = 2; }
		if (numerX == 1 && numerY == 1) { AnzahlSpieler = 1; anzeigeElement="intro2"; }
		if (numerX == 1 && numerY == 2)	{ AnzahlSpieler = 2;anzeigeElement="intro2"; }
		// This band opens the credits list whatever the x position is.
		if (posY > 1180 && posY < 1330)  { anzeigeElement = "bilderliste"; }
	}
	else if (anzeigeElement == "bilderliste") {
		// Any tap closes the credits list.
		anzeigeElement = "intro1";
	}
	else if (anzeigeElement == "intro2") {
		numerX = 0;
		numerY = 0;

		int posX=(int)Math.floor(event.getX()*960/DisplayBreite);
		int posY=(int)Math.floor(event.getY()*1600/DisplayHoehe);
		// Six buttons in two columns and three rows. Each picks a grid, with the row count given
		// before the column count.
		if (posX > 120 && posX < 380)  { numerX = 1; }
		if (posX > 560 && posX < 790)  { numerX = 2; }
		if (posY > 400 && posY < 620)  { numerY = 1; }
		if (posY > 710 && posY < 930)  { numerY = 2; }
		if (posY > 1030 && posY < 1240)  { numerY = 3; }
		// Grids of 12, 20, 30, 48, 63 and 80 cells. 8 columns by 10 rows is the most the 8 by 10
		// arrays hold.
		if (numerX == 1 && numerY == 1) { anzahlZeilen = 4; anzahlSpalten = 3; anzeigeElement="spielStart";}
		if (numerX == 2 && numerY == 1) { anzahlZeilen = 5; anzahlSpalten = 4;anzeigeElement="spielStart";}
		if (numerX == 1 && numerY == 2) { anzahlZeilen = 6; anzahlSpalten = 5;anzeigeElement="spielStart";}
		if (numerX == 2 && numerY == 2) { anzahlZeilen = 8; anzahlSpalten = 6; anzeigeElement="spielStart";}
		if (numerX == 1 && numerY == 3) { anzahlZeilen = 9; anzahlSpalten = 7; anzeigeElement="spielStart";}
		if (numerX == 2 && numerY == 3) { anzahlZeilen = 10; anzahlSpalten = 8;anzeigeElement="spielStart";}
	}
	// 2. Verarbeiten von Touchereignissen
	if (anzeigeElement == "spiel" && gewaehlt < 2) {
	// Locks taps at once. Each branch below that rejects the tap unlocks again.
	warten = true;
	// The cell pitch is breite+rand. A tap in the gap right of or below a card counts as that
	// card.
	numerX = (int)((event.getX()-randstreifenX)/(breite+rand)); // Spalte
	numerY = (int)((event.getY()-randstreifenY) / (breite + rand));// Zeile
	if (numerX >= 0 && numerX < anzahlSpalten && numerY >= 0 && numerY < anzahlZeilen) {
	// The first pick must be a resting face-down card (lage 0). Matched, open or animating cards
	// are ignored.
	if (gewaehlt == 0 && Karte1GewähltZeile == -1 && Karte1GewähltSpalte == -1 &&(numerX != Karte1GewähltSpalte || 
	 numerY != Karte1GewähltZeile) && lage[numerX][numerY] == 0)
		{
			gewaehlt = 1;
			lage[numerX][numerY] = 1;

			Karte1GewähltZeile = numerY;
			Karte1GewähltSpalte = numerX;
		}
		else if (gewaehlt == 1 && Karte2GewähltZeile == -1 &&
	Karte2GewähltSpalte == -1 && (numerX != Karte2GewähltSpalte || 
	numerY != Karte2GewähltZeile) && lage[numerX][numerY] == 0)
		{
			// The second pick also needs lage 0, so the open first card can't be picked twice. The
			// state moves to auswertung, where the next tap scores the pair.
			anzeigeElement = "auswertung";

			gewaehlt = 2;
			lage[numerX][numerY] = 1;

			Karte2GewähltZeile = numerY;
			Karte2GewähltSpalte = numerX;
		}
		else { 
			// Tap on an unselectable card: unlock and do nothing else.
			warten = false; 
			}
	}// if gültige Auswahl
	else { 
		// Tap outside the grid.
		warten = false; 
		}
	}// if noch nicht zwei Karten gewählt
	else if (anzeigeElement == "auswertung" && gewaehlt == 2) {
	// Any tap in auswertung scores the two open cards, whatever its position.
	warten = true;

	// Guards against re-entry until gewaehlt is reset below.
	gewaehlt = 3;
		// laufenden Übergang beenden
		for (n = 0; n < anzahlSpalten; n++)
	for (m = 0; m < anzahlZeilen; m++) {
	// Every card still opening or open switches to the first closing step. A matching pair is
	// overwritten with 22 just after.
	if (lage[n][m] > 0 && lage[n][m] < 10)
	{
	lage[n][m] = 10;
	}
	}

	// For example, with 4 rows, column 2 and row 1 give 2*4+2 = 10.
	pos1 = Karte1GewähltSpalte*anzahlZeilen+(Karte1GewähltZeile+1);
	pos2 = Karte2GewähltSpalte*anzahlZeilen+(Karte2GewähltZeile+1);

	// Same picture number means a pair.
	if (KartenBild[pos1] == KartenBild[pos2])
	{					// richtig
			// 22 hides both cards for good and makes them unselectable.
			lage[Karte1GewähltSpalte][Karte1GewähltZeile] = 22;
			lage[Karte2GewähltSpalte][Karte2GewähltZeile] = 22;

			// The integer half of KartenAnzahl is the pair count, so 63 cards end the game after
			// 31 pairs.
			if (AktuellerSpieler == 2) { Spieler2Paare++; } 
		else { Spieler1Paare++; }
			
			// The game ends once every pair is found. The odd 9x7 grid's filler card is left over.
			if (Spieler1Paare + Spieler2Paare >= KartenAnzahl / 2) 
			{ anzeigeElement = "ende";}
		} else {					// falsch, nächster Spieler
			// Only a miss passes the turn, and only in two-player mode.
			if (AnzahlSpieler == 2)
				if (AktuellerSpieler == 2) { AktuellerSpieler = 1;} 
				else { AktuellerSpieler = 2;}
			// Both cards close over the next frames of onDraw.
			lage[Karte1GewähltSpalte][Karte1GewähltZeile] = 10;
			lage[Karte2GewähltSpalte][Karte2GewähltZeile] = 10;
		}
		// zurücksetzen
		Karte1GewähltSpalte = -1;
		// Clears both picks so the next tap can start a new turn.
		Karte1GewähltZeile = -1;
		Karte2GewähltSpalte = -1;
		Karte2GewähltZeile = -1;
		gewaehlt = 0;

		// Returns to play unless the last pair was just found.
		if (anzeigeElement != "ende") { anzeigeElement = "spiel"; }
		warten = false;
	} else if (anzeigeElement == "ende") {
		// The next frame in introStart re-reads the view size.
		Spieler1Paare = 0;
		// Clears the scores and returns to the start frame.
		Spieler2Paare = 0;
		anzeigeElement="introStart";
		// Drops the board bitmaps. spielStart reloads them at the next deal.
		this.BitmapFreigeben();
	}
	}
	break;
	}// switch
	// Always forwards the event, including taps that were ignored.
	return super.dispatchTouchEvent(event);
	}// dispatchTouchEvent	

	/**
	 * Draws one frame and moves anzeigeElement on. The state blocks are plain ifs in order, so a
	 * state set in one block is drawn by a later block in the same call: introStart goes to
	 * intro1, spielStart goes to spiel.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.RED);
		paint.setTextSize(10);

		// The first frame after a start or a game end records the view size that the taps and
		// layout scale by.
		if (anzeigeElement == "introStart") {
			DisplayBreite = getWidth();
			DisplayHoehe = getHeight();
			// For example, a 1080 px wide view gives faktor 1.125.
			faktor = (double) getWidth() / 960;

			canvas.drawText("clicke für größenwahl: " + String.valueOf(anzahlZeilen) + "x"
					+ String.valueOf(anzahlSpalten) + " breite:"
					+ String.valueOf(breite), 10, 10, paint);
	
			// Moves straight on, so the menu below is drawn in this same frame.
			anzeigeElement = "intro1";
		}
		
		// Hintergrund auslesen
		if (anzeigeElement == "intro1") {
			// The menu backgrounds are decoded again on every frame and stretched to the whole
			// view.
			Bitmap HintergrundStart1 = ShrinkBitmap(getResources(),	R.drawable.hintergrund01, DisplayBreite,	DisplayHoehe);
			Rect start = new Rect(0, 0, HintergrundStart1.getWidth(),HintergrundStart1.getHeight());
			Rect ziel = new Rect(0, 0, DisplayBreite, DisplayHoehe);
			canvas.drawBitmap(HintergrundStart1, start, ziel, null);
		}// Hintergrund ausgelesen

		if (anzeigeElement == "intro2") {
			Bitmap HintergrundStart2 = ShrinkBitmap(getResources(),
					R.drawable.hintergrund02, DisplayBreite, DisplayHoehe);
			Rect start = new Rect(0, 0, HintergrundStart2.getWidth(),
					HintergrundStart2.getHeight());
			Rect ziel = new Rect(0, 0, DisplayBreite, DisplayHoehe);
			canvas.drawBitmap(HintergrundStart2, start, ziel, null);
		}

		if (anzeigeElement == "bilderliste") {
			// A local variable with the same name as the field, so the credits screen leaves the
			// play background alone.
			Bitmap HintergrundSpiel = ShrinkBitmap(getResources(),
					R.drawable.hintergrund03, DisplayBreite, DisplayHoehe);
			Rect start = new Rect(0, 0, HintergrundSpiel.getWidth(),
					HintergrundSpiel.getHeight());
			Rect ziel = new Rect(0, 0, DisplayBreite, DisplayHoehe);
			canvas.drawBitmap(HintergrundSpiel, start, ziel, null);

			Paint paintErg;

			paintErg = new Paint();
			paintErg.setStyle(Paint.Style.FILL_AND_STROKE);
			paintErg.setColor(Color.BLACK);

			// Sizes follow faktor. At 1.125, text is 33 px, deltaY 113, deltaX 28 and the line
			// step 36.
			paintErg.setTextSize(scaleMass(29));
			paintErg.setTextAlign(Align.LEFT);

			int deltaY = scaleMass(100);
			int deltaX = scaleMass(25);
			int sprungY = scaleMass(32);

			int n;
			int aktuelleZeile;
			
			canvas.drawText("Bilder Urheberrechte:", deltaX, deltaY - sprungY, paintErg);
			
			// Lines sit at indexes 1 to 97. Index 97 is a blank line that separates the end of the
			// list from its restart.
			String[] textTeile = new String[100];
			textTeile[1] = "Foto 1: Fotograf A, 'Es juckt!!' (Braunbär), CC-Lizenz (BY 2.0)";
			textTeile[2] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[3] = "Foto 2: Fotograf B, 'grüner Leguan' (grüner Leguan),";
			textTeile[4] = "        CC-Lizenz (BY 2.0)";
			textTeile[5] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[6] = "Foto 3: Fotograf C, 'Fu-chan' (brauner Hund), CC-Lizenz (BY 2.0)";
			textTeile[7] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[8] = "Foto 4: Fotograf D, 'Eisbär Knut' (Eisbär), CC-Lizenz (BY 2.0)";
			textTeile[9] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[10] = "Foto 5: Fotograf E, 'Titan PRE Junghengst im Freilauf' (Pferd), ";
			textTeile[11] = "        CC-Lizenz (BY 2.0)";
			textTeile[12] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[13] = "Foto 6: Fotograf F, 'Grünspan-Käfer' (grüner Käfer), CC-Lizenz (BY 2.0)";
			textTeile[14] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[15] = "Foto 7: Fotograf G, 'Farbenprächtig' (Schmetterling), ";
			textTeile[16] = "        CC-Lizenz (BY 2.0)";
			textTeile[17] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[18] = "Foto 8: Fotograf H, 'Bock' (Bock), CC-Lizenz (BY 2.0)";
			textTeile[19] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[20] = "Foto 9: Fotograf I, 'Der Frosch' (Frosch), CC-Lizenz (BY 2.0)";
			textTeile[21] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[22] = "Foto 10: Fotograf J, 'Kamel' (Kamel), CC-Lizenz (BY 2.0)";
			textTeile[23] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[24] = " Foto 11: Fotograf K, 'Schwimmender Tiger' (Tiger), CC-Lizenz (BY 2.0)";
			textTeile[25] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[26] = "Foto 12: Fotograf L, 'Cardinal in bush' (roter Vogel), ";
			textTeile[27] = "        CC-Lizenz (BY 2.0)";
			textTeile[28] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[29] = "Foto 13: Fotograf M; 'Eastern Bluebird with aquatic insect #3' ";
			textTeile[30] = "         (blauer Vogel), CC-Lizenz (BY 2.0)";
			textTeile[31] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[32] = "Foto 14: Fotograf N, 'lecker Mehlwurm' (Hamster), ";
			textTeile[33] = "        CC-Lizenz (BY 2.0)";
			textTeile[34] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[35] = "Foto 15: Fotograf O, 'Eisvogel 3' (Eisvogel), CC-Lizenz (BY 2.0)";
			textTeile[36] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[37] = "Foto 16: Fotograf P, 'Jetzt krieg ich dich....' (Lemur), ";
			textTeile[38] = "        CC-Lizenz (BY 2.0)";
			textTeile[39] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[40] = "Foto 17: Fotograf Q, 'Meeresbewohner 2' (Garnele), CC-Lizenz (BY 2.0)";
			textTeile[41] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[42] = "Foto 18: Fotograf R, ' Ruhezeit' (Braunbär), CC-Lizenz (BY 2.0)";
			textTeile[43] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[44] = "Foto 19: Fotograf S, 'South Africa: This Guy Rammed Our Car!'";
			textTeile[45] = "        (Elefant), CC-Lizenz (BY 2.0)";
			textTeile[46] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[47] = "Foto 20: Fotograf T, 'Was guckst du?' (Kuh), ";
			textTeile[48] = "        CC-Lizenz (BY 2.0)";
			textTeile[49] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[50] = "Foto 21: Fotograf U, 'something for me?' (Schildkröte), ";
			textTeile[51] = "        CC-Lizenz (BY 2.0)";
			textTeile[52] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[53] = "Foto 22: Fotograf C, 'Lon with a blue bandana 1' (weißer Hund), ";
			textTeile[54] = "        CC-Lizenz (BY 2.0)";
			textTeile[55] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[56] = "Foto 23: Fotograf V, 'was´n da los ?' (Affe), CC-Lizenz (BY 2.0)";
			textTeile[57] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[58] = "Foto 24: Fotograf W, 'Nashorn' (Nashorn), CC-Lizenz (BY 2.0)";
			textTeile[59] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[60] = "Foto 25: Fotograf X, 'Wellenreiter' (Marienkäfer), ";
			textTeile[61] = "        CC-Lizenz (BY 2.0)";
			textTeile[62] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[63] = "Foto 26: Fotograf S, 'Australia: Aboriginal Culture 003' ";
			textTeile[64] = "        (Koala), CC-Lizenz (BY 2.0)";
			textTeile[65] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[66] = "Foto 27: Fotograf Y, 'Hochzeitsangebot' (Pfau), CC-Lizenz (BY 2.0)";
			textTeile[67] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[68] = "Foto 28: Fotograf P, 'hallo' (Waschbär), CC-Lizenz (BY 2.0)";
			textTeile[69] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[70] = "Foto 29: Fotograf Z, 'Echsenhaft' (Echse), CC-Lizenz (BY 2.0)";
			textTeile[71] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[72] = "Foto 30: Fotograf AA, 'Serval-2' (Wildkatze), CC-Lizenz (BY 2.0)";
			textTeile[73] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[74] = "Foto 31: Fotograf AB, 'hmm lecker' (Schaf), CC-Lizenz (BY 2.0)";
			textTeile[75] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[76] = "Foto 32: Fotograf AC, 'Entchen' (Ente), CC-Lizenz (BY 2.0)";
			textTeile[77] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[78] = "Foto 33: Fotograf AD, 'Steller's sea eagle' (Adler), CC-Lizenz (BY 2.0)";
			textTeile[79] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[80] = "Foto 34: Fotograf AE, 'Esel' (Esel), CC-Lizenz (BY 2.0)";
			textTeile[81] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[82] = "Foto 35: Fotograf AF, 'Écureuil roux -- Red Squirrel' ";
			textTeile[83] = "        (Eichhörnchen), CC-Lizenz (BY 2.0)";
			textTeile[84] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[85] = "Foto 36:  Fotograf AG, 'Green Mamba' (Schlange), CC-Lizenz (BY 2.0)";
			textTeile[86] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[87] = "Foto 37: Fotograf AH, 'Ein prächtiger Vogel' (Mandarinente), ";
			textTeile[88] = "        CC-Lizenz (BY 2.0)";
			textTeile[89] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[90] = "Foto 38: Fotograf AI, 'Arktischer Wolf' (Wolf), CC-Lizenz (BY 2.0)";
			textTeile[91] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[92] = "Foto 39: Fotograf AJ, ' Angry Monkey' (Affe), CC-Lizenz (BY 2.0)";
			textTeile[93] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[94] = "Foto 40: Fotograf AK, 'Bunt' (Papagai), CC-Lizenz (BY 2.0)";
			textTeile[95] = "http://creativecommons.org/licenses/by/2.0/de/deed.de";
			textTeile[96] = "Quelle: www.pigs.de";
			textTeile[97] = "";

			// Draws 45 lines, starting at line (pos+1)/2. On odd positions the block sits half a
			// line lower, so each frame the text moves up half a line.
			for (n = 1; n <= 45; n++) {
				int halb = 0;
				if (bilderListePosition % 2 == 1) { halb = sprungY / 2; }

				aktuelleZeile = (bilderListePosition + 1) / 2 + n - 1;
				// Wraps to the top of the list, so the scroll loops with no end.
				if (aktuelleZeile > 97) { aktuelleZeile = aktuelleZeile - 97; }

				canvas.drawText(textTeile[aktuelleZeile], deltaX,
						deltaY + n * sprungY + halb, paintErg);
			}
			bilderListePosition += 1;
			// 194 frames bring the first line back to the top.
			if (bilderListePosition > 194) { bilderListePosition = 1; }

		}

		if (anzeigeElement == "spielStart") {
			// Integer division comes before scaling. With 3 columns at faktor 1.125, breite is
			// round(293*1.125) = 330 and rand is round(20*1.125) = 23.
			breite = scaleMass(880 / anzahlSpalten);
			rand = scaleMass(60 / anzahlSpalten);

			// Must run before the rotation loop, which reads the new Karte and KarteOffen bitmaps.
			InizialisiereKarten(breite);// Karten neu mischen und laden

			// Centres the grid: 3 columns of 330 px plus 2 gaps of 23 px make 1036 px, leaving 22
			// px on each side of a 1080 px view.
			randstreifenX = (getWidth() - ((breite + rand) * anzahlSpalten - rand)) / 2;
			randstreifenY = (getHeight() - ((breite + rand) * anzahlZeilen - rand)) / 2;

			int n, m;
			for (n = 0; n < anzahlSpalten; n++) {
				for (m = 0; m < anzahlZeilen; m++) {
					Matrix mat = new Matrix();
					// The rotated copy has larger bounds. onDraw squeezes it back into the breite
					// square, so the card shrinks a little.
					mat.postRotate(drehen[n][m]);
					KarteGedreht[n][m] = Bitmap.createBitmap(Karte[n][m], 0, 0,
							Karte[n][m].getWidth(), Karte[n][m].getHeight(),
							mat, true);
					KarteOffenGedreht[n][m] = Bitmap.createBitmap(KarteOffen[n][m],
							0, 0, KarteOffen[n][m].getWidth(), KarteOffen[n][m]
									.getHeight(), mat, true);
				}
			}

			gewaehlt = 0;

			// wer beginnt
			double beginnt = Math.random();
			// Player 1 always starts alone. With two players, each has an even chance to start.
			AktuellerSpieler = 1;
			if (AnzahlSpieler == 2 && beginnt < 0.5)
				AktuellerSpieler = 2;

			// Starts the clock. An empty benoetigteZeit makes the header show live time.
			startZeit = System.currentTimeMillis();
			benoetigteZeit = "";

			// Variablen zurücksetzen
			Karte1GewähltSpalte = -1;
			Karte1GewähltZeile = -1;
			Karte2GewähltSpalte = -1;
			Karte2GewähltZeile = -1;
			gewaehlt = 0;

			Spieler1Paare = 0;
			Spieler2Paare = 0;
			// The play block below draws the new board in this same frame, and warten is cleared
			// for the first pick.
			anzeigeElement = "spiel";
			warten = false;
		}// ende Spielstart

		if (anzeigeElement == "spiel" || anzeigeElement == "auswertung") {
			// Stays true unless a card finishes opening or closing this frame. That event is the
			// only thing the play branch uses to release the tap lock.
			boolean hierwarten = true;
			int n, sprungX, sprungY, m;

			// Spiel malen
			// Hintergrund
			Rect start = new Rect(0, 0, HintergrundSpiel.getWidth(),
					HintergrundSpiel.getHeight());
			Rect ziel = new Rect(0, 0, DisplayBreite, DisplayHoehe);
			canvas.drawBitmap(HintergrundSpiel, start, ziel, null);

			for (n = 0; n < anzahlSpalten; n++)
				for (m = 0; m < anzahlZeilen; m++) {
					// Top-left corner of the cell, using the same pitch dispatchTouchEvent divides
					// by.
					sprungX = randstreifenX + (breite + rand) * n;
					sprungY = randstreifenY + (breite + rand) * m;
					start = new Rect(0, 0, KarteGedreht[n][m].getWidth(),
							KarteGedreht[n][m].getHeight());

					// aufdrehen
					if (lage[n][m] == 1)
					{
						// Opening narrows the card around its centre to 2/3 width, then 1/3, swaps
						// to the face at 1/3, widens to 2/3 and reaches full width. This looks
						// like the card flipping.
						ziel = new Rect(breite / 6 + sprungX, sprungY, breite / 6
								+ breite / 3 * 2 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
						// Each frame moves the state one step, so an open takes five frames.
						lage[n][m] = 2;
					}
					else if (lage[n][m] == 2) {
						ziel = new Rect(breite / 3 + sprungX, sprungY, breite / 3
								+ breite / 3 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
						lage[n][m] = 3;
					} else if (lage[n][m] == 3) {
						ziel = new Rect(breite / 3 + sprungX, sprungY, breite / 3
								+ breite / 3 + sprungX, breite
								+ sprungY);
						// The face replaces the back at the narrowest width.
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
						lage[n][m] = 4;
					} else if (lage[n][m] == 4) {
						ziel = new Rect(breite / 6 + sprungX, sprungY, breite / 6
								+ breite / 3 * 2 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
						lage[n][m] = 5;
					} else if (lage[n][m] == 5) {
						ziel = new Rect(sprungX, sprungY, breite + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
						lage[n][m] = 6;
						// The card is fully open, so taps are allowed again.
						hierwarten = false;
					} else if (lage[n][m] == 6) {
						// Open cards stay drawn until an evaluation starts them closing.
						ziel = new Rect(sprungX, sprungY, breite + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
					}
					// zuklappen
					else if (lage[n][m] == 10) {
						// Closing mirrors opening and swaps back to the card back at the narrowest
						// step.
						ziel = new Rect(breite / 6 + sprungX, sprungY, breite / 6
								+ breite / 3 * 2 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
						lage[n][m] = 11;
					} else if (lage[n][m] == 11) {
						ziel = new Rect(breite / 3 + sprungX, sprungY, 		
								breite / 3 + breite / 3 + sprungX, breite + sprungY);
						canvas.drawBitmap(KarteOffenGedreht[n][m], start, ziel,
								null);
						lage[n][m] = 12;
					} else if (lage[n][m] == 12) {
						ziel = new Rect(breite / 3 + sprungX, sprungY, breite / 3
								+ breite / 3 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
						lage[n][m] = 13;
					} else if (lage[n][m] == 13) {
						ziel = new Rect(breite / 6 + sprungX, sprungY, breite / 6
								+ breite / 3 * 2 + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
						lage[n][m] = 14;
					} else if (lage[n][m] == 14) {

						ziel = new Rect(sprungX, sprungY, breite + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
						// The card is face down again and selectable. The state goes to spiel and
						// taps are unlocked.
						anzeigeElement = "spiel";
						hierwarten = false;
						lage[n][m] = 0;
					} else if (lage[n][m] != 22) {
						// Resting face-down cards. Matched cards (22) fall through and are not
						// drawn.
						ziel = new Rect(sprungX, sprungY, breite + sprungX, breite
								+ sprungY);
						canvas.drawBitmap(KarteGedreht[n][m], start, ziel, null);
					}
				}

			// Skalierungsfaktor neu ermitteln
			faktor = (double) getWidth() / 960;
			// At faktor 1.125, the text size and line height become 34 px and the margin 11 px.
			int Textgross = scaleMass(30);
			int Zeilegross = scaleMass(30);
			int Zeileteil = scaleMass(10);
			Paint paintLinks;
			paintLinks = new Paint();
			paintLinks.setStyle(Paint.Style.FILL_AND_STROKE);
			// The player whose turn it is shows in blue.
			if (AktuellerSpieler == 1) { paintLinks.setColor(Color.BLUE); } 
			else { paintLinks.setColor(Color.BLACK); }
			paintLinks.setTextSize(Textgross);
			paintLinks.setTextAlign(Align.LEFT);

			Paint paintMitte;
			paintMitte = new Paint();
			paintMitte.setStyle(Paint.Style.FILL_AND_STROKE);
			paintMitte.setColor(Color.BLACK);
			paintMitte.setTextSize(Textgross);
			paintMitte.setTextAlign(Align.CENTER);

			canvas.drawText("Player/Spieler 1: ", Zeileteil, Zeilegross + 
					Zeileteil, paintLinks);
			canvas.drawText("Pair/Paare: " + Spieler1Paare, Zeileteil, Zeilegross * 2
					+ Zeileteil, paintLinks);

			String zeitText;
			// Live clock during play. It switches to the frozen value once the end screen has set
			// it.
			if (benoetigteZeit == "") { zeitText = this.VergangeneZeit(); } 
			else { zeitText = benoetigteZeit; }
			canvas.drawText(zeitText, DisplayBreite / 2, Zeilegross + Zeileteil, 
					paintMitte);

			// The right-hand score block appears only in two-player mode.
			if (AnzahlSpieler == 2) {
				Paint paintRechts;
				paintRechts = new Paint();
				paintRechts.setStyle(Paint.Style.FILL_AND_STROKE);
				if (AktuellerSpieler == 2) {paintRechts.setColor(Color.BLUE);} 
				else {paintRechts.setColor(Color.BLACK);}
				paintRechts.setTextSize(Textgross);
				paintRechts.setTextAlign(Align.RIGHT);

				canvas.drawText("Player/Spieler 2: ", DisplayBreite - Zeileteil,
						Zeilegross + Zeileteil, paintRechts);
				canvas.drawText("Pair/Paare: " + Spieler2Paare, DisplayBreite 
						- Zeileteil, Zeilegross * 2 + Zeileteil, paintRechts);
			}

			// Only while a pair is waiting to be scored and pairs are still left on the board.
			if ((Spieler1Paare + Spieler2Paare) * 2 < KartenAnzahl && 
		          anzeigeElement == "auswertung") {
				start = new Rect(0, 0, SpielerTurn01.getWidth(), SpielerTurn01
						.getHeight());
				// A 250 by 100 banner at design scale, centred at the bottom edge.
				int bannerBreite = scaleMass(250);
				int bannerHoehe = scaleMass(100);
				ziel = new Rect((DisplayBreite - bannerBreite) / 2, 
						DisplayHoehe - bannerHoehe, 
						(DisplayBreite + bannerBreite) / 2, DisplayHoehe);

				if (AnzahlSpieler == 2) {
					Paint paintBanner;
					paintBanner = new Paint();
					boolean zeigeSpieler1 = false;

					// AktuellerSpieler changes only at the evaluation tap, so this predicts the
					// next player: a miss by player 2 or a pair by player 1 shows banner 1.
					pos1 = Karte1GewähltSpalte * anzahlZeilen + (Karte1GewähltZeile + 1);
					pos2 = Karte2GewähltSpalte * anzahlZeilen + (Karte2GewähltZeile + 1);

					if (AktuellerSpieler == 2 && KartenBild[pos1] != KartenBild[pos2]) 
					{zeigeSpieler1 = true;}
					if (AktuellerSpieler == 1 && KartenBild[pos1] == KartenBild[pos2])
					{zeigeSpieler1 = true;}
					
					if (zeigeSpieler1) {canvas.drawBitmap(SpielerTurn01, start, ziel, paintBanner);} 
					else {canvas.drawBitmap(SpielerTurn02, start, ziel, paintBanner);}
					
				}
			}

			// A tap lock is released only in a frame where a card finished a turn.
			if (warten) warten = hierwarten;
		}

		// Runs on every frame of the end screen, so the release and the background decode repeat
		// on each frame.
		if (anzeigeElement == "ende") {
			this.BitmapFreigeben();

			Bitmap HintergrundEnde = ShrinkBitmap(getResources(),
					R.drawable.hintergrund04, DisplayBreite, DisplayHoehe);
			Rect startEnde = new Rect(0, 0, HintergrundEnde.getWidth(),
					HintergrundEnde.getHeight());
			Rect zielEnde = new Rect(0, 0, DisplayBreite, DisplayHoehe);

			canvas.drawBitmap(HintergrundEnde, startEnde, zielEnde, null);

			faktor = (double) getWidth() / 960;

			Paint paintErg;
			paintErg = new Paint();
			paintErg.setStyle(Paint.Style.FILL_AND_STROKE);
			paintErg.setColor(Color.RED);
			paintErg.setTextSize(scaleMass(40));
			paintErg.setTextAlign(Align.LEFT);

			// Text starts a third of the way down the view.
			int deltaY = DisplayHoehe/3;
			int deltaX = scaleMass(160);

			if (AnzahlSpieler == 2) {
				canvas.drawText("Player/Spieler 1: ", deltaX, deltaY
						+ scaleMass(60), paintErg);
				canvas.drawText("Pair/Paare: " + Spieler1Paare, deltaX,
						deltaY + scaleMass(120), paintErg);
				canvas.drawText("Player/Spieler 2: ", deltaX, deltaY
						+ scaleMass(180), paintErg);
				canvas.drawText("Pair/Paare: " + Spieler2Paare, deltaX,
						deltaY + scaleMass(240), paintErg);

				// Equal scores keep the tie text. Otherwise the player with more pairs is named.
				String gewonnen = "The game is tied.";
				String gewonnen2 = "Das Spiel ist unentschieden.";
				if (Spieler1Paare > Spieler2Paare) 
				{gewonnen = "Player 1 has win.";
				  gewonnen2 = "Spieler 1 hat gewonnen.";
				}
				if (Spieler1Paare < Spieler2Paare) 
				{gewonnen = "Player 2 has win."; 
				 gewonnen2 = "Spieler 2 hat gewonnen.";
				}
						
				canvas.drawText(gewonnen, deltaX, deltaY
						+ scaleMass(300), paintErg);
				canvas.drawText(gewonnen2, deltaX, deltaY
						+ scaleMass(360), paintErg);
			} else {
				canvas.drawText("You have done.", deltaX, deltaY
						+ scaleMass(60), paintErg);
				canvas.drawText("Du hast es geschafft.", deltaX, deltaY
						+ scaleMass(120), paintErg);
				// The time is frozen on the first end frame so it does not keep counting. It is
				// cleared again when the next game starts.
				if (benoetigteZeit == "") 
				{benoetigteZeit = this.VergangeneZeit();}
				// Shows the value frozen just above, so the time stops at the first end frame.
				canvas.drawText("Time / Zeit: " + benoetigteZeit, deltaX, deltaY
						+ scaleMass(180), paintErg);
			}
		}

	}
	
	/**
	 * Drops the view's references to the board and play bitmaps so their memory can be reclaimed.
	 * It clears only the cells of the current grid size, so it must run before the size changes.
	 */
	private void BitmapFreigeben()
	{
		HintergrundSpiel = null;
		SpielerTurn01 = null;
		SpielerTurn02 = null;
		
		  int n, m;
         
 	 for (n = 0; n < anzahlSpalten; n++) 	 
  	 for (m = 0; m < anzahlZeilen; m++) 
  	 { 
  		 Karte[n][m] = null;
  		 KarteGedreht[n][m] = null;
  		 KarteOffen[n][m] = null; 
  		 KarteOffenGedreht[n][m] = null; 		 
  	 }
	}

	/**
	 * Converts a size on the 960 px design width to view pixels. For example, 30 at faktor 1.125
	 * gives round(33.75) = 34.
	 */
	private int scaleMass(int zahl) {
		return (int) Math.round(zahl * faktor);
	}

	/**
	 * Returns the time since startZeit as minutes:seconds, with each part padded to two digits.
	 * 125000 ms gives "02:05". Minutes are not capped, so 3700 s gives "61:40".
	 */
	public String VergangeneZeit() {
		endZeit = System.currentTimeMillis();
		// The cast applies to the millisecond difference before the division, so durations up to
		// the int limit, about 24.8 days, convert correctly.
		int sekundenTotal = (int) (endZeit - startZeit) / 1000;
		int sekunden = sekundenTotal % 60;
		int minuten = sekundenTotal / 60;
		

		String vergangeneZeit = "";
		// Adds a leading zero below 10 so the display stays at a fixed width.
		if (minuten < 10)
			vergangeneZeit += "0";
		vergangeneZeit += minuten + ":";
		if (sekunden < 10)
			vergangeneZeit += "0";
		vergangeneZeit += sekunden;

		return vergangeneZeit;
	}

}
