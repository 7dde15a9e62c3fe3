/*
 * Each test starts the game headless in MicroEmulator, captures standard output, and plays through
 * the game's own commands and key handler. The stubs report melodies and the backlight by
 * printing, and the tests read that output. The helpers keep the test thread in step with the game
 * thread: select and press first wait for the game thread to sleep between frames, and press then
 * waits until the canvas has taken the key. deal and play swap fixed hands in over the random
 * deal, so the outcome of a hand is known in advance. Assertions read the canvas's fields, its
 * commands and single pixels of its back buffer.
 */
package selvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Each test starts the game in MicroEmulator, as a phone would, and plays it through its commands and keys. */
public class SelvoNiaTest {
	/** checkResult's payout for each hand rank, times the bet. */
	static final int[] PAYS = { -1, 1, 2, 3, 5, 6, 9, 25, 50, 250 };
	/**
	 * Holds a pair of jacks and nothing higher; checkResultRanksAndPaysEachHand ranks it 1, the
	 * lowest paying hand. As indices these cards are 9, 22, 26, 42 and 6.
	 */
	static final int[] JACKS = { card(11, 0), card(11, 1), card(2, 2), card(5, 3), card(8, 0) };
	/**
	 * Holds no pair, straight or flush, so it ranks 0 and loses the bet (PAYS[0] is -1).
	 */
	static final int[] NOTHING = { card(2, 0), card(4, 1), card(7, 2), card(9, 3), card(13, 0) };

	selvoNia_2 midlet;
	selvoNiaCanvas canvas;
	PrintStream stdout = System.out;
	/**
	 * Collects everything the game and the stubs print during one test, such as "Melody: 150 bpm"
	 * or "Light: on".
	 */
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** The deck index of a card: rank 2 to 14 (ace), suit 0 to 3. */
	static int card(int rank, int suit) {
		// For example, card(14, 3) is 3 * 13 + 14 - 2 = 51 (the last index) and card(2, 0) is 0.
		// fireDealsFiveDistinctCardsAndDrawsThem checks the inverse: rank = index % 13 + 2 and
		// suit = index / 13.
		return suit * 13 + rank - 2;
	}

	@Before
	public void startGame() throws Exception {
		// Autoflush sends each print to the buffer at once. The redirect comes before the start,
		// so output from the game's start is captured too.
		System.setOut(new PrintStream(printed, true));
		// MIDletBridge can still report the MIDlet from the previous test, so the wait below
		// requires a different instance.
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "selvoNia.selvoNia_2" });
		waitFor("the game to start", () -> MIDletBridge.getCurrentMIDlet() instanceof selvoNia_2
				&& MIDletBridge.getCurrentMIDlet() != before);
		midlet = (selvoNia_2) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		// The title screen is taken as ready once it offers the Start command.
		waitFor("the title screen", () -> offered("Start"));
	}

	@After
	public void stopGame() {
		canvas.gameThread = null;
		// Puts the console back, so the next test's redirect begins from the real stdout.
		System.setOut(stdout);
	}

	void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Polls every millisecond for up to five seconds. If the condition already holds, the loop
		// returns without sleeping; after the deadline the assertion fails with the message
		// "waited for " plus the thing awaited.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(1)) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
		}
	}

	void waitForText(final String text) throws InterruptedException {
		waitFor("\"" + text + "\" on the screen", () -> text.equals(canvas.text));
	}

	Vector<?> commands() {
		try {
			// getCommands is found with getDeclaredMethod and setAccessible. Any reflection
			// failure is rethrown unchecked, so it fails the test instead of reading as an empty
			// command list.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			return (Vector<?>) getCommands.invoke(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	boolean offered(String label) {
		for (Object command : commands()) {
			if (((Command) command).getLabel().equals(label)) return true;
		}
		return false;
	}

	/**
	 * Waits for the game thread to sleep between two frames: its drawing adds and removes commands
	 * too, and MicroEmulator's command list is not made for two threads changing it at once.
	 */
	void betweenFrames() throws InterruptedException {
		// TIMED_WAITING is the state of a thread inside a timed sleep or wait.
		waitFor("the game thread between frames", () -> canvas.gameThread.getState() == Thread.State.TIMED_WAITING);
	}

	/** Chooses an offered command by its label, as the player does from the phone's menu. */
	void select(String label) throws InterruptedException {
		betweenFrames();
		for (Object command : commands()) {
			if (((Command) command).getLabel().equals(label)) {
				// Calls the listener directly on the test thread, as the phone's menu would call
				// it.
				midlet.commandAction((Command) command, canvas);
				return;
			}
		}
		// Reached only when no offered command has the label.
		fail(label + " is not offered");
	}

	/** Presses a key and waits for the game thread to take it. */
	void press(int keyCode) throws InterruptedException {
		betweenFrames();
		canvas.keyPressed(keyCode);
		// Waits until pendingKey is back at 0, so the key's effect is in place before the next
		// press or assertion.
		waitFor("the key to be handled", () -> canvas.pendingKey == 0);
	}

	void press(int times, int gameAction) throws InterruptedException {
		// press takes key codes, so the game action is first turned into this device's key code.
		for (int i = 0; i < times; i++) press(canvas.getKeyCode(gameAction));
	}

	/** Deals, then puts the given cards in the player's hand. */
	void deal(int... cards) throws InterruptedException {
		press(1, Canvas.FIRE);
		// Phase 1 means the deal has happened and cards may be held.
		assertEquals(1, canvas.phase);
		for (int i = 0; i < 5; i++) {
			canvas.cardIndices[i] = cards[i];
			// Marks the planted cards as used, so the draw cannot deal them again. The randomly
			// dealt cards stay marked as well.
			canvas.deckUsed[cards[i]] = true;
		}
	}

	/** Deals the given cards, holds them all and draws. */
	void play(int... cards) throws InterruptedException {
		deal(cards);
		drawHoldingAll();
	}

	void drawHoldingAll() throws InterruptedException {
		// Loops over the key codes from KEY_NUM1 to KEY_NUM5 in order, which holds all five cards
		// so the draw scores the planted hand unchanged.
		for (int key = Canvas.KEY_NUM1; key <= Canvas.KEY_NUM5; key++) press(key);
		press(1, Canvas.FIRE);
		assertTrue(canvas.resultShown);
	}

	void waitForResult() throws InterruptedException {
		// The tests treat the top-score line on the screen as the sign that the result is fully
		// shown.
		waitForText(canvas.topScoreLabel + canvas.topScore);
	}

	boolean dark(int x, int y) {
		int[] pixel = new int[1];
		// Copies one pixel of the back buffer. The mask drops the alpha byte, so only pure black
		// counts as dark.
		canvas.buffer.getRGB(pixel, 0, 1, x, y, 1, 1);
		return (pixel[0] & 0xFFFFFF) == 0;
	}

	@Test
	public void startLoadsTheMediaAndShowsTheTitle() {
		assertFalse(canvas.playing);
		// Three melodies are loaded. The other tests hear them as tempos 150 (a win), 80 (losing
		// everything) and 120 (a new top score).
		assertTrue(canvas.melodies[0] != null && canvas.melodies[1] != null && canvas.melodies[2] != null);
		Set<String> labels = new HashSet<String>();
		for (Object command : commands()) labels.add(((Command) command).getLabel());
		assertEquals(new HashSet<String>(Arrays.asList("Start", "Quit", "Audio Off", "Light On/Off", "Info",
				"German", "Italian", "French", "Spanish")), labels);
	}

	@Test
	public void startGivesTwentyCreditsABetOfOneAndHelp() throws Exception {
		select("Start");
		assertEquals(20, canvas.credits);
		assertEquals(1, canvas.bet);
		assertEquals(0, canvas.phase);
		assertTrue(offered("Help"));
		// Once a game starts, the title's Start, Info and language commands are gone.
		assertFalse(offered("Start") || offered("Info") || offered("German"));
	}

	@Test
	public void leftAndRightChangeTheBetBeforeTheDealOnly() throws Exception {
		select("Start");
		press(2, Canvas.RIGHT);
		press(1, Canvas.LEFT);
		// The bet goes 1 + 2 - 1 = 2.
		assertEquals(2, canvas.bet);
		press(1, Canvas.FIRE);
		press(1, Canvas.RIGHT);
		press(2, Canvas.LEFT);
		// After FIRE has dealt, arrow keys leave the bet at 2.
		assertEquals(2, canvas.bet);
	}

	@Test
	public void theBetStaysWithinOneAndFive() throws Exception {
		select("Start");
		press(1, Canvas.LEFT);
		// LEFT at a bet of 1 leaves it at 1.
		assertEquals(1, canvas.bet);
		press(5, Canvas.RIGHT);
		// Five RIGHTs from 1 would reach 6, but the bet stops at 5.
		assertEquals(5, canvas.bet);
	}

	@Test
	public void fireDealsFiveDistinctCardsAndDrawsThem() throws Exception {
		select("Start");
		press(1, Canvas.FIRE);
		assertEquals(1, canvas.phase);
		Set<Integer> cards = new HashSet<Integer>();
		for (int i = 0; i < 5; i++) {
			int index = canvas.cardIndices[i];
			assertTrue(index >= 0 && index < 52);
			cards.add(index);
			assertEquals(index % 13 + 2, canvas.cardRanks[i]);
			assertEquals(index / 13, canvas.cardSuits[i]);
		}
		assertEquals(5, cards.size());
		// Samples y 7 at x = 8, 26, 44, 62 and 80, one column every 18 pixels, to find the five
		// card frames.
		waitFor("five card frames", () -> dark(8, 7) && dark(26, 7) && dark(44, 7) && dark(62, 7) && dark(80, 7));
	}

	@Test
	public void keysOneToFiveHoldACardThreePixelsLower() throws Exception {
		select("Start");
		press(1, Canvas.FIRE);
		press(Canvas.KEY_NUM2);
		assertTrue(canvas.held[1]);
		// A held card moves down 3 pixels: (26, 7) turns light and (26, 10) dark, while the first
		// card at (8, 7) stays put.
		waitFor("the second card lowered", () -> !dark(26, 7) && dark(26, 10) && dark(8, 7));
		press(Canvas.KEY_NUM2);
		assertFalse(canvas.held[1]);
		waitFor("the second card raised", () -> dark(26, 7));
	}

	@Test
	public void drawReplacesTheCardsNotHeldAndPaysTheHand() throws Exception {
		select("Start");
		deal(JACKS);
		press(Canvas.KEY_NUM1);
		press(Canvas.KEY_NUM2);
		press(1, Canvas.FIRE);
		// Read right after the draw key is handled, before the animation ends.
		assertTrue("the replaced cards are covered", canvas.animating);
		waitForResult();
		assertEquals(JACKS[0], canvas.cardIndices[0]);
		assertEquals(JACKS[1], canvas.cardIndices[1]);
		Set<Integer> cards = new HashSet<Integer>(Arrays.asList(JACKS[2], JACKS[3], JACKS[4]));
		for (int i = 0; i < 5; i++) cards.add(canvas.cardIndices[i]);
		// The three discarded cards plus the five in the hand make 8 distinct cards only if the
		// three new cards repeat neither a discarded card nor each other.
		assertEquals("new cards, none dealt back", 8, cards.size());
		assertTrue(canvas.handRank >= 1);
		// With a bet of 1 the credits change by PAYS[rank]; for example, a pair of jacks (rank 1)
		// gives 20 + 1 = 21.
		assertEquals(20 + PAYS[canvas.handRank], canvas.credits);
		waitFor("the winning melody", () -> printed.toString().contains("Melody: 150 bpm"));
	}

	@Test
	public void fireAfterAResultGoesBackToBetting() throws Exception {
		select("Start");
		play(NOTHING);
		waitForResult();
		press(1, Canvas.FIRE);
		assertEquals(0, canvas.phase);
		assertFalse(canvas.resultShown);
		// NOTHING pays -1 times the bet of 1, so 20 becomes 19.
		assertEquals(19, canvas.credits);
	}

	@Test
	public void helpShowsTheHelpOfEachPhase() throws Exception {
		select("Start");
		select("Help");
		waitForText(canvas.helpDealLine2);
		select("Game");
		assertFalse(canvas.showingHelp);
		deal(NOTHING);
		select("Help");
		waitForText(canvas.helpHoldLine5);
		select("Game");
		drawHoldingAll();
		waitForResult();
		select("Help");
		waitForText(canvas.helpNewPlayLine2);
		select("Game");
		assertTrue(offered("Help"));
	}

	@Test
	public void losingTheLastCreditsShowsTheLoseScreen() throws Exception {
		select("Start");
		canvas.credits = 3;
		// Raises the bet from 1 to 5 with only 3 credits left.
		press(4, Canvas.RIGHT);
		play(NOTHING);
		// Losing 5 from 3 would give -2, but the credits stop at 0.
		assertEquals("credits stop at 0", 0, canvas.credits);
		waitForText(canvas.loseLine5);
		assertTrue(printed.toString().contains("Melody: 80 bpm"));
		assertTrue(offered("Light On/Off") && !offered("Help"));
		select("Start");
		// Start on the lose screen begins a new game with 20 credits.
		assertEquals(20, canvas.credits);
	}

	@Test
	public void aNewTopScoreIsWonSavedAndReadBack() throws Exception {
		// With the in-memory record store, the top score starts at 100.
		assertEquals(100, canvas.topScore);
		select("Start");
		canvas.credits = 100;
		play(JACKS);
		// 100 credits plus the pair of jacks' 1 makes 101, which beats 100, so the top score rises
		// as soon as the hand is paid. Help then gives way to Win.
		assertEquals(101, canvas.topScore);
		assertFalse(offered("Help"));
		select("Win");
		waitForText(canvas.winLine5);
		assertTrue(printed.toString().contains("Melody: 120 bpm"));
		assertTrue(offered("Start") && !offered("Win"));
		// A new canvas reads the top score from the record store.
		selvoNiaCanvas next = new selvoNiaCanvas();
		next.gameThread = null;
		assertEquals(101, next.topScore);
	}

	@Test
	public void theTopScoreIsWithdrawnWhenCreditsFallBack() throws Exception {
		select("Start");
		canvas.credits = 100;
		play(JACKS);
		waitForResult();
		assertTrue(offered("Win"));
		// FIRE returns to betting; losing the next bet of 1 brings the credits back to 100.
		press(1, Canvas.FIRE);
		play(NOTHING);
		// The top score stays at 101; only the Win command is withdrawn.
		assertEquals(101, canvas.topScore);
		assertTrue(offered("Help") && !offered("Win"));
	}

	@Test
	public void aSecondSaveIsTheOneReadBack() throws Exception {
		canvas.topScore = 150;
		canvas.saveTopScore();
		canvas.topScore = 200;
		canvas.saveTopScore();
		selvoNiaCanvas next = new selvoNiaCanvas();
		next.gameThread = null;
		assertEquals(200, next.topScore);
		RecordStore store = RecordStore.openRecordStore("PTop", false);
		// A single record after two saves: the second save replaces the first instead of adding a
		// record.
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void checkResultRanksAndPaysEachHand() {
		int[][] hands = {
				{ card(10, 0), card(10, 1), card(3, 2), card(6, 3), card(8, 0) }, // pair below jacks
				JACKS,
				{ card(14, 0), card(2, 1), card(3, 2), card(4, 3), card(5, 0) }, // A-2-3-4-5: no straight
				{ card(2, 0), card(2, 1), card(5, 2), card(5, 3), card(9, 0) },
				{ card(7, 0), card(7, 1), card(7, 2), card(13, 3), card(2, 0) },
				{ card(10, 0), card(11, 1), card(12, 2), card(13, 3), card(14, 0) },
				{ card(2, 1), card(5, 1), card(8, 1), card(11, 1), card(13, 1) },
				{ card(3, 0), card(3, 1), card(3, 2), card(9, 3), card(9, 0) },
				{ card(9, 0), card(9, 1), card(9, 2), card(9, 3), card(4, 0) },
				{ card(5, 2), card(6, 2), card(7, 2), card(8, 2), card(9, 2) },
				{ card(10, 3), card(11, 3), card(12, 3), card(13, 3), card(14, 3) } };
		// The expected rank of each hand above, in the same order.
		int[] ranks = { 0, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < hands.length; i++) {
			// checkResult reads only the planted indices, so no deal is needed.
			canvas.cardIndices = hands[i];
			canvas.credits = 20;
			canvas.bet = 2;
			canvas.checkResult();
			assertEquals("hand " + i, ranks[i], canvas.handRank);
			// With a bet of 2 the credits change by twice the pay. For example, the full house
			// (rank 6) gives 20 + 2 * 6 = 32, and the pair of tens (rank 0) gives 20 - 2 = 18.
			assertEquals("pay of hand " + i, 20 + 2 * PAYS[ranks[i]], canvas.credits);
		}
	}

	@Test
	public void infoShowsTheInfoScreenAndOkReturns() throws Exception {
		select("Info");
		waitForText("Visit us for more");
		assertFalse(offered("Start"));
		select("OK");
		assertFalse(canvas.playing);
		waitFor("the title's commands", () -> offered("Start") && offered("Info"));
	}

	@Test
	public void aLanguageRenamesTextsAndCommandsThatStillWork() throws Exception {
		select("Italian");
		assertEquals("Coppia", canvas.handNames[1]);
		assertEquals("Punta: $", canvas.betLabel);
		// The Italian command labels replace the English ones, and the chosen language is no
		// longer offered.
		assertFalse(offered("Start") || offered("Quit") || offered("Light On/Off") || offered("Italian"));
		select("Inizia");
		assertTrue(canvas.gameStarted);
		select("Aiuto");
		waitForText("premi il bottone.");
		select("Gioco");
		assertFalse(canvas.showingHelp);
		select("Esci");
		// The Italian Quit command ends the MIDlet just as Quit does.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void audioOffSilencesTheMelodies() throws Exception {
		select("Audio Off");
		assertTrue(offered("Audio On") && !offered("Audio Off"));
		select("Start");
		play(JACKS);
		waitForResult();
		// With audio off, the Melody stub never prints.
		assertFalse(printed.toString().contains("Melody:"));
		select("Audio On");
		assertTrue(canvas.audioOn && offered("Audio Off"));
	}

	@Test
	public void lightSwitchesTheBacklight() throws Exception {
		select("Light On/Off");
		assertTrue(printed.toString().contains("Light: on"));
		select("Light On/Off");
		assertTrue(printed.toString().contains("Light: off"));
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		select("Quit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Quitting also clears the MIDlet's canvas field.
		assertTrue(midlet.canvas == null);
	}
}
