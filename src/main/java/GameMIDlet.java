import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone loads: it creates the one GameCanvas, shows it and drives it, one repaint
 * (paint draws and advances one frame) every sleepTime ms.
 */
public class GameMIDlet extends MIDlet implements Runnable {
   static GameMIDlet instance;
   // The frame delay in ms: 80, and 200 while the hero's death sequence (Player state ATTACK) plays.
   static int sleepTime = 80;
   // 1 when the player leaves for more games, 0 otherwise.
   static int launchMode = 0;
   private GameCanvas canvas;
   private boolean running;

   public GameMIDlet() {
      instance = this;
   }

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas();
      }
      Display.getDisplay(this).setCurrent(this.canvas);
      if (!this.running) {
         this.running = true;
         new Thread(this).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.running = false;
   }

   public void run() {
      while(this.running) {
         this.canvas.repaint();
         this.canvas.serviceRepaints();
         try {
            Thread.sleep((long)sleepTime);
         } catch (InterruptedException e) {
         }
      }
   }

   static void setLaunchMode(int mode) {
      launchMode = mode;
   }

   static void quit() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
