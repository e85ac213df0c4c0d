import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

/** Start, main menu, help, about, sound, pause when hidden and exit, driven by keys and frames. */
public class MenuJobsTest extends GameTestBase {

   @Before
   public void reset() {
      // Stage 80 routes the soft keys into play in every state (GameScreen.onGameKey).
      GameScreen.stageId = 0;
      GameCanvas.pendingMenuAction = false;
      GameCanvas.tutorialMode = false;
   }

   /** Paints frames until gameState is state, failing after max frames. */
   static void runTo(int state, int max) {
      for (int i = 0; i < max && GameCanvas.gameState != state; i++) {
         frames(1);
      }
      assertEquals(state, GameCanvas.gameState);
   }

   /** Opens the main menu and moves the cursor right to item, without choosing it. */
   static void menuAt(int item) {
      GameCanvas.setState((byte) 2);
      frames(1);
      for (int i = 0; i < item; i++) {
         press(GameCanvas.KEY_RIGHT);
      }
      assertEquals(item, GameCanvas.menuIndex);
   }

   static void choose(int item) {
      menuAt(item);
      press(GameCanvas.KEY_FIRE);
   }

   /** Runs a key that quits; quit destroys GameMIDlet's context, which is put back for the tests after it. */
   static void pressQuitting(int key) {
      org.microemu.MIDletContext context = org.microemu.MIDletBridge.getMIDletContext();
      press(key);
      assertNotSame("quit destroys the MIDlet", context, org.microemu.MIDletBridge.getMIDletContext());
      org.microemu.MIDletBridge.registerMIDletContext(context);
      org.microemu.MIDletBridge.setCurrentMIDlet(context.getMIDlet());
   }

   @Test
   public void startGoesFromSplashThroughSoundQuestionLoadingAndStoryToMenu() {
      GameCanvas.setState((byte) -3);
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
      press(GameCanvas.KEY_LEFT);
      assertEquals(5, GameCanvas.menuIndex);
      press(GameCanvas.KEY_6);
      assertEquals(0, GameCanvas.menuIndex);
      press(GameCanvas.KEY_DOWN);
      press(GameCanvas.KEY_2);
      assertEquals(0, GameCanvas.menuIndex);
   }

   @Test
   public void newGameLoadsIntoTheTutorial() {
      choose(0);
      assertEquals(1, GameCanvas.gameState);
      assertTrue(GameCanvas.tutorialMode);
      assertEquals(0, GameScreen.stageId);
      runTo(43, 12);
   }

   @Test
   public void continueWithoutSaveStartsTheTutorial() throws Exception {
      try { RecordStore.deleteRecordStore("kbz"); } catch (Exception e) { }
      choose(1);
      assertEquals(1, GameCanvas.gameState);
      assertTrue(GameCanvas.tutorialMode);
      assertEquals(0, GameScreen.stageId);
   }

   @Test
   public void continueWithSaveLoadsSlotZero() throws Exception {
      try { RecordStore.deleteRecordStore("kbz"); } catch (Exception e) { }
      GameScreen.stageId = 3;
      GameScreen.hero2.rank = 4;
      GameCanvas.sceneManager.save(0);
      GameScreen.stageId = 0;
      GameCanvas.tutorialMode = true;
      choose(1);
      assertEquals(1, GameCanvas.gameState);
      assertEquals(3, GameScreen.stageId);
      assertEquals(4, GameScreen.hero2.rank);
      assertFalse(GameCanvas.tutorialMode);
   }

   @Test
   public void moreGamesQuitsForMoreGames() {
      GameMIDlet.setLaunchMode(0);
      menuAt(2);
      pressQuitting(GameCanvas.KEY_FIRE);
      assertEquals(1, GameMIDlet.launchMode);
   }

   @Test
   public void helpPagesGoForwardAndBack() {
      choose(3);
      assertEquals(5, GameCanvas.gameState);
      press(GameCanvas.KEY_RIGHT);
      press(GameCanvas.KEY_6);
      assertEquals(2, GameCanvas.stateTimer);
      press(GameCanvas.KEY_4);
      assertEquals(1, GameCanvas.stateTimer);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(2, GameCanvas.gameState);
   }

   @Test
   public void aboutShowsAndGoesBack() {
      choose(4);
      assertEquals(6, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(2, GameCanvas.gameState);
   }

   @Test
   public void hidingPausesAndAnyKeyResumesTheStateLeft() {
      menuAt(3);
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
      choose(5);
      assertEquals(70, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(2, GameCanvas.gameState);
      choose(5);
      press(GameCanvas.KEY_FIRE);
      assertEquals(2, GameCanvas.gameState);
      choose(5);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(71, GameCanvas.gameState);
      GameMIDlet.setLaunchMode(0);
      pressQuitting(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, GameMIDlet.launchMode);
   }

   @Test
   public void helpAndPauseMenuWrapAtBothEnds() {
      choose(3);
      press(GameCanvas.KEY_LEFT);
      assertEquals(3, GameCanvas.stateTimer);
      press(GameCanvas.KEY_RIGHT);
      assertEquals(0, GameCanvas.stateTimer);
      GameCanvas.setState((byte) 3);
      frames(1);
      press(GameCanvas.KEY_UP);
      assertEquals(2, GameCanvas.menuIndex);
      press(GameCanvas.KEY_DOWN);
      assertEquals(0, GameCanvas.menuIndex);
   }

   @Test
   public void backKeysReturnToTheScreenBefore() {
      // Help from the in-game menu goes back there, not to the main menu.
      GameCanvas.setState((byte) 3);
      frames(1);
      press(GameCanvas.KEY_DOWN);
      press(GameCanvas.KEY_FIRE);
      assertEquals(5, GameCanvas.gameState);
      press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(3, GameCanvas.gameState);
      // After help, about's back still reaches the main menu.
      choose(3);
      press(GameCanvas.KEY_SOFT_RIGHT);
      choose(4);
      press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(2, GameCanvas.gameState);
   }
}
