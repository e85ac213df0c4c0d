import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw is queued with a layer and drawn by GameCanvas.flushDrawQueue at the end of paint,
 * smaller layers first. Callers give world coordinates; the screen position is the world position
 * less LevelScene's camera, taken when the draw is queued. Images are found by id, loaded once from
 * /img/<id>.png and cached; ids 300 + k are the tiles of the current level (setLevelTiles).
 * Transforms are the game's codes: bit 0 mirrors left-right, bit 1 flips top-bottom.
 * A kind byte starts the primitives: 0 round rect, 1 rect, 2 arc, 4 text, 7 text clipped to a box.
 */
public class Painter {
   static final int IMAGE = 3;
   static int queueSize;
   static int[] queueOrder = new int[1024];
   static int[] queueDepth = new int[1024];
   // Per slot: kind, x, y, w, h, anchor, image id or colour, sx or arc a or clip x, sy or arc b
   // or clip y, transform or filled, clip w, clip h.
   static int[][] slots = new int[1024][];
   static String[] texts = new String[1024];
   static Hashtable images = new Hashtable();
   static int[] levelTiles;

   private static int[] add(int kind, int x, int y, int w, int h, int anchor, int value, int layer) {
      int n = queueSize;
      if (n == queueDepth.length) {
         int[] order = new int[n * 2], depth = new int[n * 2];
         int[][] s = new int[n * 2][];
         String[] t = new String[n * 2];
         System.arraycopy(queueOrder, 0, order, 0, n);
         System.arraycopy(queueDepth, 0, depth, 0, n);
         System.arraycopy(slots, 0, s, 0, n);
         System.arraycopy(texts, 0, t, 0, n);
         queueOrder = order;
         queueDepth = depth;
         slots = s;
         texts = t;
      }
      // GameCanvas sorts queueOrder in place, so every slot sets its own entry again.
      queueOrder[n] = n;
      queueDepth[n] = layer;
      if (slots[n] == null) {
         slots[n] = new int[12];
      }
      int[] s = slots[n];
      s[0] = kind;
      s[1] = x - LevelScene.cameraX;
      s[2] = y - LevelScene.cameraY;
      s[3] = w;
      s[4] = h;
      s[5] = anchor;
      s[6] = value;
      queueSize = n + 1;
      return s;
   }

   static void drawQueued(Graphics g, int slot) {
      int[] s = slots[slot];
      if (s[0] == IMAGE) {
         drawRegion(g, s[6], s[1], s[2], s[7], s[8], s[3], s[4], s[5], s[9]);
         return;
      }
      g.setColor(s[6]);
      switch (s[0]) {
      case 0:
         if (s[9] != 0) {
            g.fillRoundRect(s[1], s[2], s[3], s[4], s[7], s[8]);
         } else {
            g.drawRoundRect(s[1], s[2], s[3], s[4], s[7], s[8]);
         }
         break;
      case 1:
         if (s[9] != 0) {
            g.fillRect(s[1], s[2], s[3], s[4]);
         } else {
            g.drawRect(s[1], s[2], s[3], s[4]);
         }
         break;
      case 2:
         if (s[9] != 0) {
            g.fillArc(s[1], s[2], s[3], s[4], s[7], s[8]);
         } else {
            g.drawArc(s[1], s[2], s[3], s[4], s[7], s[8]);
         }
         break;
      case 7:
         int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
         g.clipRect(s[7], s[8], s[10], s[11]);
         g.setFont(GameCanvas.defaultFont);
         g.drawString(texts[slot], s[1], s[2], s[5]);
         g.setClip(cx, cy, cw, ch);
         break;
      default:
         g.setFont(GameCanvas.defaultFont);
         g.drawString(texts[slot], s[1], s[2], s[5]);
      }
   }

   static Image imageOf(int id) {
      Integer key = new Integer(id);
      Image image = (Image)images.get(key);
      if (image == null) {
         String name = id < 300 ? "/img/" + id + ".png" : "/img/tile" + levelTiles[id - 300] + ".png";
         try {
            image = Image.createImage(name);
            images.put(key, image);
         } catch (IOException e) {
            System.out.println("image:" + name);
         }
      }
      return image;
   }

   // Loads the image now, so that its first draw does not have to.
   static void playSound(int id) {
      imageOf(id);
   }

   // Drops every cached image; later draws load them again. The draw queue is kept.
   static void reset() {
      images.clear();
   }

   // After this, image id 300 + k is tile image tiles[k] (/img/tile<tiles[k]>.png).
   static void setLevelTiles(int[] tiles, int level) {
      for (int k = 0; levelTiles != null && k < levelTiles.length; k++) {
         images.remove(new Integer(300 + k));
      }
      levelTiles = tiles;
   }

   static void drawImage(int id, int x, int y, int anchor, int transform, int layer) {
      Image image = imageOf(id);
      drawRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
   }

   static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int layer) {
      int[] s = add(IMAGE, x, y, w, h, anchor, id, layer);
      s[7] = sx;
      s[8] = sy;
      s[9] = transform;
   }

   // clip is {sx, sy, w, h}.
   static void draw(int id, int x, int y, short[] clip, int anchor, int transform, int layer) {
      drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, layer);
   }

   static void draw(int id, int x, int y, int[] clip, int anchor, int transform, int layer) {
      drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, layer);
   }

   static void draw(int id, int x, int y, byte[] clip, int anchor, int transform, int layer) {
      drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, layer);
   }

   /**
    * clips holds {sx, sy, w, h} per clip; frames[frame] holds {clip, dx, dy, transform} per part.
    * (x, y) is the sprite's reference point and a part's top-left corner is (x + dx, y + dy). A
    * flip mirrors the parts about that point and toggles their transform.
    */
   static void drawFrame(int id, int frame, int x, int y, short[] clips, short[][] frames, boolean flipX, boolean flipY, int layer) {
      short[] parts = frames[frame];
      for (int i = 0; i < parts.length; i += 4) {
         int c = parts[i] * 4;
         int w = clips[c + 2], h = clips[c + 3];
         drawRegion(id, flipX ? x - parts[i + 1] - w : x + parts[i + 1], flipY ? y - parts[i + 2] - h : y + parts[i + 2],
               clips[c], clips[c + 1], w, h, Graphics.TOP | Graphics.LEFT, parts[i + 3] ^ (flipX ? 1 : 0) ^ (flipY ? 2 : 0), layer);
      }
   }

   static void drawText(byte kind, String text, int x, int y, int anchor, int color, int layer) {
      drawText(kind, text, x, y, 0, 0, 0, 0, anchor, color, layer);
   }

   // Kind 7 shows the text only inside the box (cx, cy, cw, ch).
   static void drawText(byte kind, String text, int x, int y, int cx, int cy, int cw, int ch, int anchor, int color, int layer) {
      int[] s = add(kind, x, y, 0, 0, anchor, color, layer);
      s[7] = cx - LevelScene.cameraX;
      s[8] = cy - LevelScene.cameraY;
      s[10] = cw;
      s[11] = ch;
      texts[queueSize - 1] = text;
   }

   static void fillRect(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
      drawShape(kind, x, y, w, h, 0, 0, filled, anchor, color, layer);
   }

   // a and b are the arc sizes of a round rect, or the start angle and sweep of an arc.
   static void drawShape(byte kind, int x, int y, int w, int h, int a, int b, boolean filled, int anchor, int color, int layer) {
      int[] s = add(kind, toEdge(x, w, anchor, Graphics.HCENTER, Graphics.RIGHT), toEdge(y, h, anchor, Graphics.VCENTER, Graphics.BOTTOM), w, h, anchor, color, layer);
      s[7] = a;
      s[8] = b;
      s[9] = filled ? 1 : 0;
   }

   // Moves an anchored coordinate to the left or top edge of a box of the given size.
   static int toEdge(int v, int size, int anchor, int centre, int end) {
      return (anchor & centre) != 0 ? v - size / 2 : (anchor & end) != 0 ? v - size : v;
   }

   // Draws now, in screen coordinates; game transform bits 0 and 1 become Sprite's
   // TRANS_MIRROR (2) and TRANS_MIRROR_ROT180 (1).
   static void drawRegion(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
      if (w > 0 && h > 0) {
         g.drawRegion(imageOf(id), sx, sy, w, h, (transform & 1) << 1 | (transform & 2) >> 1, x, y, anchor);
      }
   }

   static int toUnsigned(byte b) {
      return b & 0xFF;
   }
}
