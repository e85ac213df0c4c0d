/*
 * Drives the menu screens through GameTestBase's helpers and checks gameState, menuIndex,
 * stateTimer, soundToggle and launchMode after each key. The canvas and these fields are static
 * and shared by all tests in the JVM, so reset clears leftover flags first and each test sets its
 * own starting state.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Start, main menu, help, about, sound, pause when hidden and exit, driven by keys and frames. */
public class MenuTest extends GameTestBase {

   @Before
   public void reset() {
      // Stage 80 routes the soft keys into play in every state (GameScreen.onGameKey).
      GameScreen.stageId = 0;
      // Flags left set by an earlier test would otherwise carry into this one.
      GameCanvas.pendingMenuAction = false;
      GameCanvas.tutorialMode = false;
   }

   /** Runs a key that quits; quit destroys GameMIDlet's context, which is put back for the tests after it. */
   static void pressQuitting(int key) {
      // Taken before the key, so assertNotSame can show that the key really quit; the old context
      // is then restored.
      org.microemu.MIDletContext context = org.microemu.MIDletBridge.getMIDletContext();
      press(key);
      assertNotSame("quit destroys the MIDlet", context, org.microemu.MIDletBridge.getMIDletContext());
      org.microemu.MIDletBridge.registerMIDletContext(context);
      org.microemu.MIDletBridge.setCurrentMIDlet(context.getMIDlet());
   }

   @Test
   public void startGoesFromSplashThroughSoundQuestionLoadingAndStoryToMenu() {
      GameCanvas.setState((byte) -3);
      // Any key moves the splash (-3) to the sound question (33), where the right soft key answers
      // no. The runTo limits bound the frames that 34, 22 and 17 may each take.
      press(GameCanvas.KEY_5);
      assertEquals(33, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertFalse(GameCanvas.soundToggle);
      assertEquals(34, GameCanvas.gameState);
      runTo(22, 12);
      runTo(17, 102);
      runTo(2, 22);
      assertFalse("the answer sticks", GameCanvas.soundToggle);
   }

   @Test
   public void soundQuestionYesAndSoundSettingToggleStick() {
      GameCanvas.setState((byte) 33);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertTrue(GameCanvas.soundToggle);
      runTo(2, 140);
      // Nothing in the game enters state 4; it is entered here the way setState would.
      GameCanvas.setState((byte) 4);
      frames(1);
      press(GameCanvas.KEY_FIRE);
      assertFalse(GameCanvas.soundToggle);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(2, GameCanvas.gameState);
      assertFalse(GameCanvas.soundToggle);
   }

   @Test
   public void mainMenuCursorWrapsBothWays() {
      menuAt(0);
      // There are six items: left from 0 wraps to 5, and 6 from 5 wraps to 0. Down and 2 leave the
      // cursor at 0.
      press(GameCanvas.KEY_LEFT);
      assertEquals(5, GameCanvas.menuIndex);
      press(GameCanvas.KEY_6);
      assertEquals(0, GameCanvas.menuIndex);
      press(GameCanvas.KEY_DOWN);
      press(GameCanvas.KEY_2);
      assertEquals(0, GameCanvas.menuIndex);
   }

   @Test
   public void moreGamesQuitsForMoreGames() {
      // Cleared first, so the 1 asserted after the quit can only come from item 2.
      GameMIDlet.setLaunchMode(0);
      menuAt(2);
      pressQuitting(GameCanvas.KEY_FIRE);
      assertEquals(1, GameMIDlet.launchMode);
   }

   @Test
   public void aboutShowsAndGoesBack() {
      chooseMenu(4);
      assertEquals(6, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(2, GameCanvas.gameState);
   }

   @Test
   public void hidingPausesAndAnyKeyResumesTheStateLeft() {
      menuAt(3);
      // A second hide while paused (50) still lets any key return to the menu with the cursor kept
      // at 3.
      canvas.hideNotify();
      assertEquals(50, GameCanvas.gameState);
      frames(2);
      canvas.hideNotify();
      press(GameCanvas.KEY_0);
      assertEquals(2, GameCanvas.gameState);
      assertEquals(3, GameCanvas.menuIndex);
   }

   @Test
   public void exitConfirmGoesBackOrOnToMoreGamesThenQuits() {
      chooseMenu(5);
      assertEquals(70, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(2, GameCanvas.gameState);
      chooseMenu(5);
      press(GameCanvas.KEY_FIRE);
      assertEquals(2, GameCanvas.gameState);
      chooseMenu(5);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(71, GameCanvas.gameState);
      GameMIDlet.setLaunchMode(0);
      pressQuitting(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, GameMIDlet.launchMode);
   }

   @Test
   public void helpPagesGoForwardAndBackAndWrapAtBothEnds() {
      chooseMenu(3);
      assertEquals(5, GameCanvas.gameState);
      // stateTimer is the help page, 0 to 3. Left wraps 0 to 3 and right wraps 3 to 0; 6 and 4 act
      // as right and left.
      press(GameCanvas.KEY_LEFT);
      assertEquals(3, GameCanvas.stateTimer);
      press(GameCanvas.KEY_RIGHT);
      assertEquals(0, GameCanvas.stateTimer);
      press(GameCanvas.KEY_RIGHT);
      press(GameCanvas.KEY_6);
      assertEquals(2, GameCanvas.stateTimer);
      press(GameCanvas.KEY_4);
      assertEquals(1, GameCanvas.stateTimer);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(2, GameCanvas.gameState);
   }

   @Test
   public void aboutAfterHelpStillGoesBackToTheMainMenu() {
      chooseMenu(3);
      // The right soft key also leaves the about screen; the earlier test used the left one.
      press(GameCanvas.KEY_SOFT_RIGHT);
      chooseMenu(4);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(2, GameCanvas.gameState);
   }
}
