import javax.microedition.lcdui.Graphics;

/**
 * Overlap tests. A box (x, y, w, h) has (x, y) at its bottom-left corner, as a sprite drawn with
 * anchor 36 (BOTTOM | LEFT), so it covers x .. x + w and y - h .. y.
 */
public class Collision {
   static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
   }

   // Whether the box anchored at (x, y) is at least partly inside the camera's view.
   static boolean overlaps(int x, int y, int w, int h, int anchor) {
      return overlaps(Painter.toEdge(x, w, anchor, Graphics.HCENTER, Graphics.RIGHT), Painter.toEdge(y, h, anchor, Graphics.VCENTER, Graphics.BOTTOM) + h, w, h,
            LevelScene.cameraX, LevelScene.cameraY + LevelScene.viewHeight, LevelScene.viewWidth, LevelScene.viewHeight);
   }

   static boolean heroTouches(Player hero, int x, int y, int w, int h) {
      return overlaps(hero.posX, hero.posY, hero.width, hero.height, x, y, w, h);
   }

   static boolean hasFlag(int flags, int bit) {
      return (flags & 1 << bit) != 0;
   }
}
