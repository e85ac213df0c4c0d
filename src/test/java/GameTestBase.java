import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;

/**
 * Starts MicroEmulator headless in this JVM with GameMIDlet, as the phone would, once for all tests,
 * and stops the MIDlet's frame loop: the tests drive the one GameCanvas themselves, keys, then
 * frames painted on an off-screen image.
 */
public abstract class GameTestBase {
   static GameCanvas canvas;
   static Graphics g;

   @BeforeClass
   public static void startEmulator() throws Exception {
      if (canvas != null) {
         return;
      }
      Thread host = new Thread() {
         public void run() {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
         }
      };
      host.setDaemon(true);
      host.start();
      for (int i = 0; i < 200 && GameCanvas.instance == null; i++) {
         Thread.sleep(50);
      }
      canvas = GameCanvas.instance;
      // The canvas is made before startApp starts the loop: let it start, then stop it.
      Thread.sleep(500);
      GameMIDlet.instance.destroyApp(true);
      g = Image.createImage(360, 360).getGraphics();
   }

   /** Paints n frames, each one a step of the game. */
   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         canvas.paint(g);
      }
   }

   /** Presses and releases a key, then paints a frame so that the choice is carried out. */
   static void press(int key) {
      canvas.keyPressed(key);
      canvas.keyReleased(key);
      frames(1);
   }

   static GameScreen w() { return GameCanvas.gameWorld; }

   static Player hero() { return GameCanvas.gameWorld.hero; }

   /** Paints frames until gameState is state, failing after max frames. */
   static void runTo(int state, int max) {
      for (int i = 0; i < max && GameCanvas.gameState != state; i++) {
         frames(1);
      }
      assertEquals(state, GameCanvas.gameState);
   }

   /** The data the start loads in state 34 (tables, dialogues, animations), once per JVM. */
   static void loaded() {
      if (AnimationData.role2Frames == null) {
         GameCanvas.setState((byte) 34);
         for (int i = 0; i < 20 && GameCanvas.gameState == 34; i++) {
            frames(1);
         }
      }
   }

   /** A new game's data, then stage n through the loading screen (state 1), as "continue" does. */
   static void enter(int n) {
      enter(n, 0);
   }

   /** As enter(n), with the first `scripts` story scripts played (a saved game keeps scriptDone). */
   static void enter(int n, int scripts) {
      loaded();
      canvas.resetGameData();
      for (int k = 0; k < scripts; k++) {
         w().scriptDone[k] = 1;
      }
      GameCanvas.tutorialMode = false;
      GameCanvas.tutorialStep = 0;
      w().stageId = (byte) n;
      GameCanvas.setState((byte) 1);
      runTo(7, 30);
   }

   /** Opens the main menu (state 2, which starts at item 0) and moves the cursor right to item, without choosing it. */
   static void menuAt(int item) {
      GameCanvas.setState((byte) 2);
      frames(1);
      for (int i = 0; i < item; i++) {
         press(GameCanvas.KEY_RIGHT);
      }
      assertEquals(item, GameCanvas.menuIndex);
   }

   /** Chooses main menu item with fire. */
   static void chooseMenu(int item) {
      menuAt(item);
      press(GameCanvas.KEY_FIRE);
   }
}
