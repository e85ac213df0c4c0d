import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
}
