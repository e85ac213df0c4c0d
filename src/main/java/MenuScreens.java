import javax.microedition.lcdui.Graphics;

/**
 * The canvas screens GameCanvas hands over whole, laid out for 176x208: the splash (state -3),
 * the exit confirmation (70), the more-games offer (71) and the quit prompt (73). GameCanvas
 * handles the keys of 70, 71 and 73 itself; the soft-key labels here name what it does there.
 */
public final class MenuScreens {
   // The screens draw only text, so there is nothing to load.
   static void init() {
   }

   static void drawSplash(Graphics g) {
      drawScreen(g, new String[]{"按任意键继续"}, "", "");
   }

   // Any key goes on to the music question (33), which leads through 34, 22 and 17 to the menu.
   static void splashKeyPressed(int key) {
      GameCanvas.setState((byte)33);
   }

   // Left soft key and fire go back to the state before, right soft key goes on to 71.
   static void drawExitConfirm(Graphics g) {
      drawScreen(g, new String[]{"确定退出游戏吗？"}, "否", "是");
   }

   // Left soft key and fire leave for more games, right soft key just quits.
   static void drawMoreGames(Graphics g) {
      drawScreen(g, new String[]{"更多游戏", "是否前往？"}, "是", "否");
   }

   // Left soft key quits, right soft key returns to the main menu.
   static void drawPrompt(Graphics g) {
      drawScreen(g, new String[]{"确定退出游戏吗？"}, "确定", "返回");
   }

   private static void drawScreen(Graphics g, String[] lines, String left, String right) {
      GameCanvas.clearScreen(g, 0);
      g.setColor(16771679);

      for(int line = 0; line < lines.length; ++line) {
         g.drawString(lines[line], 88, 104 - lines.length * 10 + line * 20, 17);
      }

      g.drawString(left, 5, 207, 36);
      g.drawString(right, 171, 207, 40);
   }
}
