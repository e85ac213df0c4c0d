/**
 * Moves a point along a scripted list of straight horizontal or vertical segments and draws one
 * fixed image there. Each call to advance shifts posX or posY by speed according to direction and
 * counts ticks into frameIndex steps, switching to the next segment when its step count is used
 * up. render draws at the current position. reset rewinds the script without moving the point, and
 * finished turns true once the last segment ends.
 */
public class Actor2 {
   public static final byte DIR_0 = 0;
   public static final byte DIR_1 = 1;
   public static final byte DIR_2 = 2;
   public static final byte DIR_3 = 3;
   public static final byte DIR_4 = 4;
   public static final byte DIR_17 = 17;
   public int posX;
   public int posY;
   public int speed;
   public int frameLength;
   public int stepOffset;
   public int stepLength;
   public boolean finished;
   public int direction;
   public short frameIndex;
   public short segment;
   public short tick;
   public boolean active;
   GameScreen path;

   public Actor2(int posX, int posY, int speed, int frameLength, int stepOffset, int direction, boolean active, int stepLength, GameScreen path) {
      this.direction = direction;
      this.posX = posX;
      this.posY = posY;
      this.frameLength = frameLength;
      this.stepOffset = stepOffset;
      this.speed = speed;
      this.path = path;
      this.active = active;
      this.stepLength = stepLength;
      this.frameIndex = 0;
      this.segment = 0;
      this.tick = 0;
      this.finished = false;
   }

   /**
    * Clears progress only; posX, posY and direction keep their values, so the next advance
    * restarts the script from wherever the point now is.
    */
   public void reset() {
      this.frameIndex = 0;
      this.segment = 0;
      this.tick = 0;
      this.finished = false;
   }

   public void setDirection(int direction) {
      this.direction = direction;
   }

   public void setSpeed(int speed) {
      this.speed = speed;
   }

   public boolean hasDirection(byte direction) {
      return this.direction == direction;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isFinished() {
      return this.finished;
   }

   public void render() {
      // The drawn y is posY shifted by Player.bodyOffset, read from Player on every call.
      Painter.drawImage(78, this.posX, this.posY + Player.bodyOffset, 36, (byte)0, 17);
   }

   // Each segment is {direction, step count}; the actor stops after the last segment.
   public void advance(short[][] segments) {
      if (this.active && segments != null) {
         // Keeps going while a later segment exists or the current one has steps left. Example:
         // segments {{2,3}}, stepLength 4, speed 2: twelve calls move posX right by 24, and the
         // thirteenth sets direction 0 and finished. An empty array throws
         // ArrayIndexOutOfBoundsException at segments[0].
         if (this.segment < segments.length - 1 || this.frameIndex < segments[this.segment][1]) {
            if (this.frameIndex == 0 && this.segment == 0) {
               this.setDirection(segments[this.segment][0]);
            }

            // Switching before moving lets a segment's last step finish before the next direction
            // applies; the test above guarantees segment+1 exists here.
            if (this.frameIndex >= segments[this.segment][1]) {
               this.frameIndex = 0;
               this.segment++;
               this.setDirection(segments[this.segment][0]);
            }

            this.tick++;
            switch (this.direction) {
               case 1:
                  this.posX -= this.speed;
                  if (this.tick >= this.stepLength) {
                     this.frameIndex++;
                     this.tick = 0;
                  }
                  break;
               case 2:
                  this.posX += this.speed;
                  if (this.tick >= this.stepLength) {
                     this.frameIndex++;
                     this.tick = 0;
                  }
                  break;
               case 3:
                  this.posY -= this.speed;
                  if (this.tick >= this.stepLength) {
                     this.frameIndex++;
                     this.tick = 0;
                  }
                  break;
               case 4:
                  this.posY += this.speed;
                  if (this.tick >= this.stepLength) {
                     this.frameIndex++;
                     this.tick = 0;
                  }
            }
         } else {
            this.setDirection(0);
            this.finished = true;
         }
      }
   }
}
