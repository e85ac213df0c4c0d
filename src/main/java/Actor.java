/**
 * Runs one on-screen actor per tick, either the player (kind 0, 1 or 2) or an enemy or boss picked
 * by kind. updateFrame first commits the pending nextState and then, by kind, calls a
 * player-motion routine, a sequence runner or a reaction routine. Sequence runners find the row in
 * a byte[][] table whose first byte is the current state; the second byte is the state that
 * follows, and the remaining bytes are frame numbers. setState only records nextState and resets
 * the per-state counters, and the next updateFrame applies the change. Movement resolves against
 * GameScreen.mapView, input arrives through handleEvent and handleEventRelease, and render draws
 * from the drawX and drawY built during the update.
 */
public final class Actor extends Entity {
   public static final byte STATE_IDLE = 0;
   public static final byte STATE_WALK = 1;
   public static final byte STATE_JUMP = 2;
   public static final byte STATE_FALL = 3;
   public static final byte STATE_CROUCH = 4;
   public static final byte STATE_HURT = 6;
   public static final byte STATE_RECOIL = 7;
   public static final byte STATE_DEAD = 8;
   public static final byte STATE_STAND = 9;
   public static final byte STATE_SHOOT = 10;

   public static final byte STATE_THROW = 11;
   public static final byte STATE_PUNCH = 12;

   public static final byte STATE_SPECIAL = 20;

   public static final byte STATE_PATROL = 21;
   public static final byte STATE_FLINCH = 23;

   public static final byte STATE_GUARD = 16;
   public static final byte STATE_STUNNED = 17;
   public static final byte STATE_CHARGE = 18;
   public static final byte STATE_EXIT = 19;
   public static final byte STATE_TAUNT = 22;
   public static final byte STATE_KNOCKED = 8;

   /**
    * Static, so every Actor shares it. State 5 of the player uses it as the downward step, and the
    * patrol in updateBehavior resets it to 16 at each turn and lowers it by one per tick down to
    * 5.
    */
   public static byte swayAmount = 16;
   /**
    * Static vertical draw offset added to drawY by initStage, render and the hitbox and projectile
    * placement code.
    */
   public static byte hitOffsetY = 10;
   /**
    * Static, and overwritten by every constructor call, so all actors talk to the screen passed to
    * the most recently built Actor.
    */
   public static GameScreen game;
   public static boolean firstRun = true;

   /**
    * Cleared by setState and incremented at the end of each updateBehavior call, so it counts
    * ticks spent in the current state for kind 22.
    */
   public int tickCount = 0;
   public int spawnCount = 0;
   /**
    * Ticks in the current state for the boss scripts; cleared by setState and used to end the
    * walking state 21 after 30 or 20 ticks.
    */
   public int stateTicks = 0;
   public byte direction;
   /**
    * Pending state. setState writes only this field, and updateFrame or updateSpinning copies it
    * into state on the next tick, resetting animIndex.
    */
   public byte nextState;
   public byte hitPoints;
   /**
    * Counts down once per updateFrame. While it is above zero, takeDamage and takeHit ignore hits,
    * and render shows the small health bar for ordinary enemies.
    */
   public byte cooldown;
   boolean dead = false;
   /**
    * Frame number chosen from the current sequence row; render draws nothing while it is -1.
    */
   byte frameIndex;
   /**
    * Lets a jumping or falling player drift sideways. Landing on a moving platform and every
    * takeDamage call clear it, and any held direction key sets it again.
    */
   boolean canMove = true;
   /**
    * Set when fire is pressed in jump states 6 or 7; the jump code turns it into state 25 and
    * clears it.
    */
   boolean attackQueued = false;
   boolean movingUp;
   /**
    * Raised by a vertical move that leaves the actor in the air or hits a ceiling. The end of
    * moveAndCollide and moveAndTurn consumes it to enter falling state 15, then clears it.
    */
   boolean hitWall = false;
   /**
    * Horizontal offset of the collision probe relative to x, folded into the reach computed by the
    * move methods.
    */
   public int hitboxOffset = -10;
   /**
    * Destination for state 21 in animateFrame, which steps toward it through approachTarget.
    */
   int targetX;
   int targetY;
   byte[] seqFrames0 = null;
   byte[] amountPerSeq = null;
   byte[] seqFrames2 = null;
   int jumpSpeed;
   int gravity;
   int levelTag;
   int hopCount;
   int pauseTimer;
   int fireDelay;
   int lives;
   int dropChance;
   /**
    * Vertical speed of the player jump. It starts at -24 on state 6, rises by jumpStep per tick
    * with a cap of 24, and half of it is applied in each of the two moves made per tick.
    */
   int jumpProgress;
   /**
    * Per-tick increase of jumpProgress; with 4, the rise from -24 reaches 0 after six advanceJump
    * calls.
    */
   int jumpStep = 4;
   int minVelocity = -2;
   /**
    * Patrol phase for kind 22 in state 21: 1 moves left, 3 runs the square dance, 2 moves right, 4
    * runs the square dance again, then back to 1.
    */
   int patrolPhase = 1;
   boolean invincible = false;
   /**
    * Step counter for walkSquareStep; the patrol code zeroes it before each square is started.
    */
   int blinkTimer = 0;
   boolean bonusDropped = false;
   /**
    * Ticks the player has stood in state 9; after 21 ticks the player drops into state 50.
    * setState clears it.
    */
   short idleTimer = 0;
   int spareCounter = 0;
   int coins = 0;
   /**
    * Set while in air-attack state 25 so a second fire press in the same airtime is not queued;
    * spawnDust clears it on landing.
    */
   boolean attackEnded = false;
   int fallOffset;
   int weaponType = 0;
   /**
    * animIndex at which combo state 10 returns to idle. A fire press enters with 4, and presses
    * during the combo raise it to 9 and then 20.
    */
   byte animCheckpoint;
   final byte initialHeight = 4;
   final byte stompBounce = 9;
   final byte maxHeight = 20;
   /**
    * When set, a landing handled by spawnDust kills the actor instead of standing it up;
    * moveAndTurn clears it before landing.
    */
   boolean grounded = false;
   boolean wasGrounded;
   int targetLane = -1;
   int spawnX;
   boolean turnReady;
   /**
    * While set, updateShake moves the actor along two rising arcs; reactToEnemy and
    * reactToPatroller do not engage from idle while it is set.
    */
   boolean shaking = false;
   int shakeTicks = 0;
   int shakeAmplitude = 10;
   /**
    * Tick count at which a patrolling enemy next rerolls its heading; it starts between 15 and 25
    * and is redrawn between 30 and 50.
    */
   int nextTurnTicks = 20;
   /**
    * Ticks since the last turn or engagement, compared with 15 for readiness and with
    * nextTurnTicks for pauses.
    */
   int turnTimer;

   /**
    * Parks the talk point at -500,-500 until state 13 copies the actor's position into it.
    */
   public Actor(GameScreen var1) {
      game = var1;
      talkX = -500;
      talkY = -500;
   }

   /**
    * Puts the player at the start of a stage; level indexes the start-height table and must lie in
    * 0..17.
    */
   public void initStage(int level) {
      // Stage 80 uses state 53, in which updateBounce moves the actor 5 px right per tick and 5 px
      // up or down according to movingUp. The rest of this method is skipped.
      if (GameScreen.stage == 80) {
         nextState = 53;
         state = 53;
         // state is also written directly so the first tick runs state 53 without waiting for
         // updateFrame to commit it; setState resets the counters.
         setState((byte) 53);
         animIndex = 0;
         x = 10;
         y = 150;
         drawX = x;
         drawY = y + hitOffsetY;
         health = maxHealth;
         energy = maxEnergy;
         movingUp = false;
         return;
      }
      // Both state and nextState are set to 9 so updateFrame sees no pending change and keeps
      // animIndex at 0.
      this.nextState = 9;
      this.state = 9;
      this.animIndex = 0;
      this.tickCount = 0;
      cooldown = 0;
      grounded = false;
      // Kind 0 makes updateFrame route this actor through updatePlayerMotion.
      this.kind = 0;
      firstRun = true;
      // Start height for each level, 18 entries; a level of 18 or more throws
      // ArrayIndexOutOfBoundsException.
      int[] locOfActor = {863, 623, 839, 527, 647, 863, 911, 887, 527, 1799, 2543, 623, 527, 647, 863, 527, 863, 263};
      this.y = locOfActor[level];
      if (GameScreen.stage == 10) {
         x = 312;
      } else {
         this.x = 50;
      }
      // The scene is refreshed after x and y are placed so it reads the new start position.
      GameCanvas.sceneManager.refresh();
      this.maxHealth = 180;
      this.maxEnergy = 240;
      this.attackRange = 60;
      if (GameScreen.stage == 0 || GameScreen.stage == 23) {
         health = this.maxHealth;
         energy = this.maxEnergy;
      }
      // homeY records the start height for code that measures from the spawn point.
      homeY = y;
      this.dead = false;
      // Draw position starts at the body position, lowered by the shared hitOffsetY.
      this.drawX = this.x;
      this.drawY = this.y + Actor.hitOffsetY;
      health = this.maxHealth;
      this.energy = this.maxEnergy;
   }

   // Landing: a dropping actor either dies (when grounded is set) or stands up with dust puffs.
   private void spawnDust() {
      // Every contact with ground clears both attack flags, so the next jump may attack again.
      this.attackEnded = false;
      attackQueued = false;
      // Only these states react to ground contact; other states just get the flags cleared.
      if (this.state == 15 || this.state == 7 || this.state == 29 || this.state == 17 || this.state == 25) {
         if (this.grounded) {
            this.setState((byte) 8);
            health = 0;
         } else {
            this.setState((byte) 9);
            // Two dust effects straddle the feet, with offsets mirrored by facing: x-24 and x+8
            // facing left, x-28 and x+3 facing right.
            GameScreen.spawnEffect(this.x + (this.facingLeft ? -24 : -28), this.y + 10, (byte) 1, 0, 0, 0);
            GameScreen.spawnEffect(this.x + (this.facingLeft ? 8 : 3), this.y + 10, (byte) 1, 1, 0, 0);
         }
      }
   }

   /**
    * Moves the player by deltaX and deltaY, resolving walls first, then floors and ceilings, then
    * slopes, and finally clamping to the view and map.
    */
   public void moveAndCollide(int deltaX, int deltaY) {
      TileMap tileMap = GameScreen.mapView;
      // In game state 32 the actor does not move at all.
      if (GameCanvas.gameState == 32) {
         return;
      }

      // Probe offset for the leading edge. Moving left uses hitboxOffset+deltaX; moving right adds
      // the width. With hitboxOffset -10 and width 15, deltaX 8 gives 13 and deltaX -4 gives -14,
      // and a zero delta facing right gives 5.
      int reach = this.hitboxOffset + deltaX + (deltaX < 0 ? 0 : (deltaX == 0 ? (this.facingLeft ? 0 : this.width) : this.width));
      if (deltaX != 0) {
         // Spawn blocks are tested a few pixels outside the body, and the actor is pushed to
         // wallX+24 on the left or wallX-6 on the right.
         if (deltaX < 0 && tileMap.hitTestActors(this.x - this.width / 2 - 3, this.y - 10, tileMap.spawns)) {
            this.x = tileMap.wallX + 24;
         } else if (deltaX > 0 && tileMap.hitTestActors(this.x + this.width / 2, this.y - 10, tileMap.spawns)) {
            this.x = tileMap.wallX - 6;
         } else if (tileMap.hitTestCatch(this.x + reach, this.y, tileMap.decor)) {
            if (deltaX < 0) {
               this.x = tileMap.decor[tileMap.catchIndex][0] + 20;
            } else {
               this.x = tileMap.decor[tileMap.catchIndex][0] - GameScreen.drawStatue.width - 1;
            }
         } else if (tileMap.hitTestEnemy(this.x + reach, this.y, tileMap.statics)) {
            if (deltaX < 0) {
               this.x = tileMap.statics[GameScreen.mapView.slotIndex][0] + 48 + 1;
            } else {
               this.x = tileMap.statics[GameScreen.mapView.slotIndex][0] - GameScreen.drawStatue.width - 1;
            }
         } else if (tileMap.isPassable(this.x + reach, this.y) && tileMap.isPassable(this.x + reach, this.y - this.bodyHeight)) {
            this.x += deltaX;
         } else if (deltaX < 0) {
            // Blocked on the left: x is put one tile width past the left edge of the tile holding
            // the probe, plus the body width.
            this.x = (short) ((this.x + reach) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth + this.width);
         } else {
            // Blocked on the right: x is put at the left edge of the probe's tile, minus the width
            // and one more pixel.
            this.x = (short) ((this.x + reach) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
         }
      }

      // Downward moves try the platform kinds in a fixed order, and the first hit wins; each hit
      // places y from the map's targetY or a related value and reports the landing through
      // spawnDust.
      if (deltaY > 0) {
         if (tileMap.hitTestSlots(this.x + deltaX, this.y + deltaY, tileMap.slots)) {
            // Landing on a carrier stops sideways drift, and the pickedValue the map reports is
            // subtracted from x.
            canMove = false;
            this.x -= tileMap.pickedValue;
            this.y = tileMap.targetY;
            spawnDust();
         } else if (tileMap.hitTestRing(this.x + deltaX, this.y + deltaY, tileMap.doors)) {
            canMove = false;
            this.y = tileMap.targetY;
            spawnDust();
         } else if (tileMap.hitTestBubbles(this.x + deltaX, this.y + deltaY, tileMap.bricks)) {
            canMove = false;
            this.y = tileMap.targetY;
            spawnDust();
         } else if (tileMap.hitTestHandle(this.x + tileMap.moverDx, this.y + deltaY + tileMap.moverDy)) {
            this.x += tileMap.moverDx;
            this.y = tileMap.targetY;
            spawnDust();
         } else if (tileMap.hitTestHook(this.x + deltaX, this.y + deltaY, tileMap.buttons)) {
            // Standing on a button puts the feet 24 px above the button's y, and canMove is left
            // unchanged.
            this.y = tileMap.buttons[GameScreen.mapView.hookIndex][1] - 24;
            spawnDust();
         } else if (tileMap.hitTestActors(this.x, this.y, tileMap.spawns)) {
            canMove = false;
            this.y = tileMap.ceilingY;
            spawnDust();
         } else if (tileMap.isFreeAt(this.x - 5, this.y + deltaY) && tileMap.isFreeAt(this.x + 5, this.y + deltaY)) {
            if (tileMap.isSolidAt(this.x + this.width / 2 + this.hitboxOffset, this.y + deltaY)) {
               spawnDust();
               // Land on the tile row: y becomes the top of the tile holding y+deltaY minus one.
               // With tile height 24 and y+deltaY 110, y becomes 95.
               this.y = (short) ((this.y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            } else {
               this.y += deltaY;
               // A free fall outside the listed falling and hurt states raises hitWall, so the end
               // of this method switches to falling state 15.
               if (this.state != 15
                     && this.state != 7
                     && this.state != 17
                     && this.state != 8
                     && this.state != 40
                     && this.state != 25)
                  hitWall = true;
            }
         } else {
            spawnDust();
            this.y = (short) ((this.y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
         }
      } else if (deltaY < 0) {
         // The rise is applied only if both head probes at the new height report true; otherwise
         // the head is put just under the ceiling tile.
         if (tileMap.isBlockedAt(this.x - 5, this.y + deltaY - this.bodyHeight) && tileMap.isBlockedAt(this.x + 5, this.y + deltaY - this.bodyHeight)) {
            this.y += deltaY;
         } else {
            // With tile height 24, bodyHeight 55 and a head target of 50, y becomes 48+24+55 =
            // 127, so the head rests at 72.
            this.y = (short) ((this.y + deltaY - this.bodyHeight) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + this.bodyHeight);
            hitWall = true;
         }
      }

      // Slope tiles, tested at the body centre and only while descending, set y from the column
      // inside the tile. With y 100 and a centre x of 110 (offset 14), type zero gives 96+24-14-1
      // = 105 and type one gives 96+14-1 = 109.
      if (tileMap.isTypeZeroAt(this.x + this.width / 2 + this.hitboxOffset, this.y) && deltaY > 0) {
         this.spawnDust();
         this.y = (short) (this.y / 24 * 24 + 24 - (this.x + this.width / 2 + this.hitboxOffset) % 24 - 1);
      } else if (tileMap.isTypeOneAt(this.x + this.width / 2 + this.hitboxOffset, this.y) && deltaY > 0) {
         this.spawnDust();
         this.y = (short) (this.y / 24 * 24 + (this.x + this.width / 2 + this.hitboxOffset) % 24 - 1);
      } else if (hitWall) {
         this.setState((byte) 15);
      }

      hitWall = false;
      // Because && binds tighter than ||, the clamp runs in game state 7 for a live actor outside
      // scripts, and in game state 43 regardless.
      if (GameCanvas.gameState == 7 && !game.scripted && !this.dead || GameCanvas.gameState == 43) {
         // With followX set, x is held inside the current view from scrollX to maxScrollX minus
         // the width; otherwise only the left map edge applies.
         if (GameScreen.mapView.followX) {
            this.x = (short) Math.max(TileMap.scrollX, this.x);
            this.x = (short) Math.min(this.x, tileMap.maxScrollX - this.width);
         } else {
            this.x = (short) Math.max(0, this.x);
         }

         // The right clamp uses 24 px per map column; y is kept at 10 or more.
         this.x = (short) Math.min(this.x, TileMap.mapSize[0] * 24 - this.width);
         this.y = (short) Math.max(10, this.y);
      }
   }

   /**
    * Same horizontal resolution as moveAndCollide. Upward moves are applied without a ceiling
    * test, downward moves are ignored, and only x is clamped.
    */
   public void moveClamped(int deltaX, int deltaY) {
      TileMap tileMap = GameScreen.mapView;
      if (GameCanvas.gameState == 32) {
         return;
      }
      int reach = this.hitboxOffset + deltaX + (deltaX < 0 ? 0 : (deltaX == 0 ? (this.facingLeft ? 0 : this.width) : this.width));
      if (deltaX != 0) {
         if (deltaX < 0 && tileMap.hitTestActors(this.x - this.width / 2 - 3, this.y - 10, tileMap.spawns)) {
            this.x = tileMap.wallX + 24;
         } else if (deltaX > 0 && tileMap.hitTestActors(this.x + this.width / 2, this.y - 10, tileMap.spawns)) {
            this.x = tileMap.wallX - 6;
         } else if (tileMap.hitTestCatch(this.x + reach, this.y, tileMap.decor)) {
            if (deltaX < 0) {
               this.x = tileMap.decor[tileMap.catchIndex][0] + 20;
            } else {
               this.x = tileMap.decor[tileMap.catchIndex][0] - GameScreen.drawStatue.width - 1;
            }
         } else if (tileMap.hitTestEnemy(this.x + reach, this.y, tileMap.statics)) {
            if (deltaX < 0) {
               this.x = tileMap.statics[GameScreen.mapView.slotIndex][0] + 48 + 1;
            } else {
               this.x = tileMap.statics[GameScreen.mapView.slotIndex][0] - GameScreen.drawStatue.width - 1;
            }
         } else if (tileMap.isPassable(this.x + reach, this.y) && tileMap.isPassable(this.x + reach, this.y - this.bodyHeight)) {
            this.x += deltaX;
         } else if (deltaX < 0) {
            this.x = (short) ((this.x + reach) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth + this.width);
         } else {
            this.x = (short) ((this.x + reach) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
         }
      }

      if (deltaY < 0) {
         this.y += deltaY;
      }

      if (this.hitWall) {
         this.setState((byte) 15);
      }

      this.hitWall = false;
      if (GameCanvas.gameState == 7 && !game.scripted && !this.dead || GameCanvas.gameState == 43) {
         if (GameScreen.mapView.followX) {
            this.x = (short) Math.max(TileMap.scrollX, this.x);
            this.x = (short) Math.min(this.x, tileMap.maxScrollX - this.width);
         } else {
            this.x = (short) Math.max(0, this.x);
         }

         this.x = (short) Math.min(this.x, TileMap.mapSize[0] * 24 - this.width);
      }
   }

   /**
    * Two hard-coded animations: state 9 loops an eight-frame idle cycle, and state 21 walks toward
    * targetX,targetY. Draw offsets start at zero and x and y are added at the end.
    */
   public void animateFrame() {
      this.seqFrames0 = null;
      this.amountPerSeq = null;
      this.seqFrames2 = null;
      this.drawX = 0;
      this.drawY = 0;
      switch (state) {
         case 9:
            this.seqFrames2 = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
            this.frameIndex = this.seqFrames2[this.animIndex];
            if (++this.animIndex == this.seqFrames2.length) {
               this.animIndex = 0;
            }
            break;
         case 21:
            this.seqFrames2 = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
            this.frameIndex = this.seqFrames2[this.animIndex];
            this.amountPerSeq = new byte[]{0, -2, 0, 0, 0, -2, 0, 0};
            // approachTarget moves 6 px per axis per tick. On arrival, state is set to 9 directly
            // rather than through setState, so nextState keeps its old value.
            if (approachTarget(this, this.targetX, this.targetY, 6, 6)) {
               this.animIndex = 0;
               this.state = 9;
            }
            if (++this.animIndex >= this.seqFrames2.length) {
               this.animIndex = 0;
            }
            break;
         default:
            break;
      }

      drawX += x;
      drawY += y;
   }

   /**
    * Steps the actor up to stepX and stepY toward the target per call, snapping once within one
    * step. From x 100 toward 110 with step 6: 106, then 110. Returns true on arrival. Otherwise it
    * increments animIndex and returns true once that reaches 30.
    */
   public static boolean approachTarget(Actor actor, int targetX, int targetY, int stepX, int stepY) {
      if (Math.abs(actor.x - targetX) > stepX) {
         if (actor.x < targetX) {
            actor.x += stepX;
         } else {
            actor.x -= stepX;
         }
      } else {
         actor.x = targetX;
      }

      if (Math.abs(actor.y - targetY) > stepY) {
         if (actor.y < targetY) {
            actor.y += stepY;
         } else {
            actor.y -= stepY;
         }
      } else {
         actor.y = targetY;
      }

      if (actor.x == targetX && actor.y == targetY) {
         return true;
      } else {
         return ++actor.animIndex >= 30 ? true : false;
      }
   }

   /**
    * Sequence runner used by updateFrame for kind 19.
    */
   public void advanceSequence(byte[][] seq) {
      int seqIdx = findSequenceIndex(this.state, seq);
      if (seqIdx == -1) {
         return;
      }
      // Applied on every call for this kind, before the death check.
      fallOffset = -80;
      // A non-positive health forces death state 8 unless the actor is already in 8, 19 or 35.
      // dead is set and health floored to 0.
      if (this.state != 8 && this.state != 19 && this.state != 35 && health <= 0) {
         dead = true;
         health = 0;
         this.setState((byte) 8);
      }

      // Frame bytes start at offset 2 of the row, after the state and follow-on state.
      this.frameIndex = seq[seqIdx][2 + this.animIndex];
      switch (state) {
         case 12:
            // The third frame of state 12 spawns one object 20 px above the feet, with speed 20 in
            // the facing direction.
            if (this.animIndex == 2) {
               GameScreen.spawnObject(this.x, this.y - 20, 29, !this.facingLeft, this.facingLeft ? -20 : 20, 0, 50, 100, 0, GameScreen.effects);
            }
            break;
         case 13:
            if (this.animIndex == 2) {
               // State 13 spawns three objects in one frame: at the feet, 40 px up, and 60 px
               // ahead and 40 px up, all at speed 12.
               GameScreen.spawnObject(this.x, this.y + 10, 30, !this.facingLeft, this.facingLeft ? -12 : 12, 15, 30, 30, 0, GameScreen.effects);
               GameScreen.spawnObject(this.x, this.y - 40, 30, !this.facingLeft, this.facingLeft ? -12 : 12, 15, 30, 30, 0, GameScreen.effects);
               GameScreen.spawnObject(this.x + (this.facingLeft ? -60 : 60), this.y - 40, 30, !this.facingLeft, this.facingLeft ? -12 : 12, 15, 30, 30, 0, GameScreen.effects);
            }
            break;
         case 17:
            this.turnReady = true;
            // A cooldown of 10 also blocks takeDamage, so a hurt boss cannot be hit again for ten
            // ticks.
            this.cooldown = 10;
            break;
         case 21:
            // Walks 6 px per tick, turning at the view edges (scrollX+10 and scrollX+166) and
            // whenever it strays more than 50 px from GameScreen.drawStatue; the later checks win.
            this.x += this.facingLeft ? -6 : 6;
            if (this.x < TileMap.scrollX + 10) {
               this.facingLeft = false;
            }
            if (this.x > TileMap.scrollX + 176 - 10) {
               this.facingLeft = true;
            }
            if (this.x < GameScreen.drawStatue.x - 50) {
               this.facingLeft = false;
            }
            if (this.x > GameScreen.drawStatue.x + 50) {
               this.facingLeft = true;
            }
            ++this.turnTimer;
            // After more than 30 ticks of walking, rolls of nextRandom(30) below 27 go to state 24
            // and the rest restart state 21.
            if (this.stateTicks > 30) {
               if (game.nextRandom(30) < 27) {
                  this.setState((byte) 24);
               } else {
                  this.setState((byte) 21);
               }
            }
            break;
         case 24:
            // On frame 5 of state 24 the boss picks state 12 when drawStatue is within 80 px
            // horizontally, otherwise state 13.
            if (this.animIndex == 5) {
               if (Math.abs(GameScreen.drawStatue.x - this.x) <= 80) {
                  this.setState((byte) 12);
               } else {
                  this.setState((byte) 13);
               }
            }
            break;
         case 45: {
            int roll = game.nextRandom(40);
            if (roll < 20) {
               this.setState((byte) 12);
            } else if (roll >= 20 && roll < 40) {
               this.setState((byte) 13);
            }
            break;
         }
         default:
            break;
      }
      // Frames advance only in game state 7, while stateTicks keeps counting in any game state.
      if (GameCanvas.gameState == 7) {
         ++this.animIndex;
      }
      ++this.stateTicks;
      // When animIndex passes the last frame (row length minus 2), a row whose follow-on equals
      // its own state loops from frame 0; otherwise it hands over to the follow-on state.
      if (this.animIndex == seq[seqIdx].length - 2) {
         if (seq[seqIdx][0] == seq[seqIdx][1]) {
            this.animIndex = 0;
         } else {
            this.setState(seq[seqIdx][1]);
         }
      }
   }

   /**
    * Player update for kind 2. The actor dies when health runs out or y leaves the 100..274 band,
    * and state 53 moves it diagonally.
    */
   public void updateBounce() {
      if (this.state != 8 && this.state != 19) {
         if (health <= 0) {
            dead = true;
            health = 0;
            this.setState((byte) 8);
         }

         // Leaving the band only marks the actor dead with zero health; the next tick's health
         // check then switches to state 8.
         if (this.y > 274 && !this.dead) {
            this.dead = true;
            health = 0;
         }

         if (this.y < 100 && !this.dead) {
            this.dead = true;
            health = 0;
         }
      }

      // The state must have a row in playerSequences; a -1 index would throw.
      int seqIdx = findSequenceIndex(this.state, SpriteData.playerSequences);
      this.frameIndex = SpriteData.playerSequences[seqIdx][2 + this.animIndex];
      switch (state) {
         case 53:
            this.x += 5;
            if (this.movingUp) {
               this.y -= 5;
            } else {
               this.y += 5;
            }
            break;
         default:
            break;
      }

      // At the end of death state 8, the game switches to state 15 with stateTimeout 80 instead of
      // looping.
      if (++this.animIndex == SpriteData.playerSequences[seqIdx].length - 2) {
         if (this.state == 8) {
            drawX += x;
            drawY += y;
            GameCanvas.setState((byte) 15);
            GameMIDlet.stateTimeout = 80;
         } else if (SpriteData.playerSequences[seqIdx][0] == SpriteData.playerSequences[seqIdx][1]) {
            this.animIndex = 0;
         } else {
            this.setState(SpriteData.playerSequences[seqIdx][1]);
         }
      }
   }

   /**
    * Main per-tick entry point. It commits the pending state, ticks the hit cooldown, then runs
    * the routine for this kind and builds drawX and drawY.
    */
   public void updateFrame() {
      this.seqFrames0 = null;
      this.amountPerSeq = null;
      this.seqFrames2 = null;
      this.drawX = 0;
      this.drawY = 0;
      // Committing here is what makes setState take effect one tick later.
      if (this.nextState != this.state) {
         this.animIndex = 0;
         this.state = this.nextState;
      }

      if (this.cooldown > 0) {
         --this.cooldown;  // Decrease cooldown counter
      }

      // width and bodyHeight are written after each kind's update, so collision code in a tick
      // uses the sizes left from the previous tick.
      switch (this.kind) {
         case 0:
            updatePlayerMotion();
            drawX += x;
            // yOffset is added for most kinds; kinds 21 and 23 skip it.
            drawY += y + yOffset;
            this.width = 15;
            this.bodyHeight = 55;
            break;

         // Kind 1 only positions its drawing and has no behaviour of its own here.
         case 1:
            drawX += x;
            drawY += y + yOffset;
            break;

         case 2:
            updateBounce();
            drawX += x;
            drawY += y + yOffset;
            this.width = 15;
            this.bodyHeight = 55;
            break;

         case 10:
            advanceFrames(SpriteData.enemy10Sequences);
            // The third argument is the horizontal engagement radius that the reaction routines
            // compare against.
            reactToEnemy(this, GameScreen.drawStatue, 100);
            drawX += x;
            drawY += y + yOffset;
            this.width = 35;
            this.bodyHeight = 35;
            break;

         case 12:
            advanceFrames(SpriteData.enemy12Sequences);
            reactToEnemy(this, GameScreen.drawStatue, 100);
            this.drawX += this.x;
            this.drawY += this.y + yOffset;
            this.width = 35;
            this.bodyHeight = 35;
            break;

         case 16:
            advanceFrames(SpriteData.enemy16Sequences);
            reactToWanderer(this, GameScreen.drawStatue, 100);
            drawX += x;
            drawY += y + yOffset;
            width = 30;
            bodyHeight = 40;
            break;

         case 17:
            runEnemyScript(SpriteData.boss17Sequences);
            this.drawX += x;
            this.drawY += y + yOffset;
            // Large boss sprites are shifted left by offsetLeft or offsetRight depending on
            // facing.
            this.drawX += this.facingLeft ? -this.offsetLeft : -this.offsetRight;
            this.width = 190;
            this.bodyHeight = 200;
            break;

         case 18:
            runAttackScript(SpriteData.boss18Sequences);
            this.drawX += x;
            this.drawY += y + yOffset;
            this.drawX += this.facingLeft ? -this.offsetLeft : -this.offsetRight;
            this.width = 130;
            this.bodyHeight = 230;
            break;

         case 19:
            advanceSequence(SpriteData.boss19Sequences);
            this.drawX += x;
            this.drawY += y + yOffset;
            this.drawX += this.facingLeft ? -this.offsetLeft : -this.offsetRight;
            this.width = 200;
            this.bodyHeight = 260;
            break;

         case 20:
            advanceFrames(SpriteData.enemy20Sequences);
            // Kind 20 engages from 130 px away, the others from 100.
            reactToPatroller(this, GameScreen.drawStatue, 130);
            this.drawX += x;
            this.drawY += y + yOffset;
            this.width = 40;
            this.bodyHeight = 65;
            break;

         case 21:
            advanceFrames(SpriteData.enemy21Sequences);
            reactToEnemy(this, GameScreen.drawStatue, 100);
            this.drawX += x;
            this.drawY += y;
            this.width = 30;
            this.bodyHeight = 65;
            break;

         case 22:
            updateBehavior();
            this.drawX += x;
            this.drawY += y + yOffset;
            this.width = 70;
            this.bodyHeight = 55;
            break;

         case 23:
            advanceFrames(SpriteData.enemy23Sequences);
            reactToPatroller(this, GameScreen.drawStatue, 100);
            this.drawX += x;
            this.drawY += y;
            this.width = 30;
            this.bodyHeight = 35;
            break;

         default:
            break;
      }
   }

   /**
    * Alternate update used for kind 23 only: it forces facing right, runs the generic sequence and
    * uses reactToSimple. The body size here is 30x65.
    */
   public void updateSpinning() {
      this.seqFrames0 = null;
      this.amountPerSeq = null;
      this.seqFrames2 = null;
      this.drawX = 0;
      this.drawY = 0;
      if (this.nextState != this.state) {
         this.animIndex = 0;
         this.state = this.nextState;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      switch (kind) {
         case 23:
            this.facingLeft = false;
            advanceFrames(SpriteData.enemy23Sequences);
            reactToSimple(this, GameScreen.drawStatue, 100);
            this.drawX += x;
            this.drawY += y;
            this.width = 30;
            this.bodyHeight = 65;
            break;
         default:
            break;
      }
   }

   /**
    * Generic sequence runner for ordinary enemies. Besides frame selection, it handles idle
    * readiness, hurt readiness and the falling speed.
    */
   public void advanceFrames(byte[][] seq) {
      int seqIdx = findSequenceIndex(this.state, seq);
      if (seqIdx == -1) {
         return;
      }
      this.frameIndex = seq[seqIdx][2 + this.animIndex];
      switch (this.state) {
         case 8:
            if (this.animIndex == 0) {
            }
            break;
         case 9:
            // After two idle frames the enemy may engage again.
            if (this.animIndex > 1) {
               this.turnReady = true;
            }
            break;
         case 15: {
            // Falling speed grows with the frame, 14+animIndex, capped at 20: frame 3 falls 17 px
            // and frame 6 or later falls 20 px.
            int fallSpeed = 14 + this.animIndex;
            if (fallSpeed > 20) {
               fallSpeed = 20;
            }
            this.moveAndTurn(0, fallSpeed);
            break;
         }
         case 17:
            this.turnReady = true;
            break;
         default:
            break;
      }

      // Unlike the boss runners, frames also advance in game state 43.
      if (GameCanvas.gameState == 7 || GameCanvas.gameState == 43) {
         ++this.animIndex;
      }

      if (this.animIndex == seq[seqIdx].length - 2) {
         if (seq[seqIdx][0] == seq[seqIdx][1]) {
            this.animIndex = 0;
         } else if (seq[seqIdx][0] == 40) {
            if (this.levelTag == 10) {
               this.setState(seq[seqIdx][1]);
            } else {
               this.setState((byte) 42);
            }
         } else {
            this.setState(seq[seqIdx][1]);
         }
      }
   }

   /**
    * Sequence runner for kind 17; its death check matches advanceSequence, with fallOffset -100.
    */
   public void runEnemyScript(byte[][] seq) {
      int seqIdx = findSequenceIndex(this.state, seq);
      if (seqIdx == -1) {
         return;
      }
      fallOffset = -100;
      if (this.state != 8 && this.state != 19 && this.state != 35 && health <= 0) {
         dead = true;
         health = 0;
         this.setState((byte) 8);
      }

      this.frameIndex = seq[seqIdx][2 + this.animIndex];
      switch (this.state) {
         case 12:
            // The first frame of state 12 fires three objects at speeds 17, 10 and 4 in the facing
            // direction, a spread, and zeroes GameScreen.resetLoop each time.
            if (this.animIndex == 0) {
               GameScreen.resetLoop = 0;
               GameScreen.spawnObject(this.x, this.y, 23, !facingLeft, facingLeft ? -17 : 17, 2, 10, 20, 0, GameScreen.effects);
            }

            if (this.animIndex == 0) {
               GameScreen.resetLoop = 0;
               GameScreen.spawnObject(this.x, this.y, 23, !this.facingLeft, this.facingLeft ? -10 : 10, 2, 10, 20, 0, GameScreen.effects);
            }

            if (this.animIndex == 0) {
               GameScreen.resetLoop = 0;
               GameScreen.spawnObject(this.x, this.y, 23, !this.facingLeft, this.facingLeft ? -4 : 4, 2, 10, 20, 0, GameScreen.effects);
            }
            break;
         case 13:
            if (this.animIndex == 1) {
               // The second frame of state 13 fires one object at speed 20.
               GameScreen.spawnObject(this.x, this.y, 21, !facingLeft, facingLeft ? -20 : 20, 0, 0, 0, 0, GameScreen.effects);
            }
            break;
         case 17:
            this.turnReady = true;
            this.cooldown = 10;
            break;
         case 21:
            this.x += this.facingLeft ? -6 : 6;
            if (this.x < TileMap.scrollX + 10) {
               this.facingLeft = false;
            }
            if (this.x > TileMap.scrollX + 176 - 10) {
               this.facingLeft = true;
            }
            if (this.x < GameScreen.drawStatue.x - 50) {
               this.facingLeft = false;
            }
            if (this.x > GameScreen.drawStatue.x + 50) {
               this.facingLeft = true;
            }
            ++this.turnTimer;
            if (this.stateTicks > 30) {
               if (game.nextRandom(30) < 27) {
                  this.setState((byte) 24);
               } else {
                  this.setState((byte) 21);
               }
            }
            break;
         case 24:
            // Unlike kind 19, this boss picks state 13 when drawStatue is within 100 px and state
            // 12 when farther away.
            if (this.animIndex == 5) {
               if (Math.abs(GameScreen.drawStatue.x - this.x) <= 100) {
                  this.setState((byte) 13);
               } else {
                  this.setState((byte) 12);
               }
            }
            break;
         case 45: {
            int roll = game.nextRandom(40);
            if (roll < 20) {
               this.setState((byte) 12);
            } else if (roll >= 20 && roll < 40) {
               this.setState((byte) 13);
            }
            break;
         }
         default:
            break;
      }

      ++this.stateTicks;
      if (GameCanvas.gameState == 7) {
         ++this.animIndex;
      }

      if (this.animIndex == seq[seqIdx].length - 2) {
         if (seq[seqIdx][0] == seq[seqIdx][1]) {
            this.animIndex = 0;
         } else {
            this.setState(seq[seqIdx][1]);
         }
      }
   }

   /**
    * Sequence runner for kind 18. Its three attacks drop objects on drawStatue's position when it
    * is within 70 px, and fire from the boss otherwise.
    */
   public void runAttackScript(byte[][] seq) {
      int seqIdx = findSequenceIndex(this.state, seq);
      if (seqIdx == -1) {
         return;
      }
      fallOffset = -100;
      if (this.state != 8 && this.state != 19 && this.state != 35 && health <= 0) {
         dead = true;
         health = 0;
         this.setState((byte) 8);
      }

      this.frameIndex = seq[seqIdx][2 + this.animIndex];
      switch (this.state) {
         case 11:
            if (this.animIndex == 2) {
               // Close range: three objects kind 28 appear around drawStatue's x, 30 px behind it
               // relative to the boss's facing, with zero horizontal speed. Far range: the same
               // pattern starts at the boss and moves at 5 px.
               if (Math.abs(GameScreen.drawStatue.x - this.x) <= 70) {
                  GameScreen.spawnObject(GameScreen.drawStatue.x + (this.facingLeft ? 30 : -30), this.y, 28, !this.facingLeft, this.facingLeft ? 0 : 0, 12, 30, 30, 0, GameScreen.effects);
                  GameScreen.spawnObject(GameScreen.drawStatue.x + (this.facingLeft ? -10 : 10) + (this.facingLeft ? 30 : -30), this.y - 40, 28, !this.facingLeft, this.facingLeft ? 0 : 0, 12, 30, 30, 0, GameScreen.effects);
                  GameScreen.spawnObject(GameScreen.drawStatue.x + (this.facingLeft ? -50 : 50) + (this.facingLeft ? 30 : -30), this.y - 20, 28, !this.facingLeft, this.facingLeft ? 0 : 0, 12, 30, 30, 0, GameScreen.effects);
               } else {
                  GameScreen.spawnObject(this.x, this.y, 28, !this.facingLeft, this.facingLeft ? -5 : 5, 12, 30, 30, 0, GameScreen.effects);
                  GameScreen.spawnObject(this.x + (this.facingLeft ? -10 : 10), this.y - 40, 28, !this.facingLeft, this.facingLeft ? -5 : 5, 12, 30, 30, 0, GameScreen.effects);
                  GameScreen.spawnObject(this.x + (this.facingLeft ? -50 : 50), this.y - 20, 28, !this.facingLeft, this.facingLeft ? -5 : 5, 12, 30, 30, 0, GameScreen.effects);
               }
            }
            break;
         case 12:
            if (this.animIndex == 2) {
               // Within 70 px the single object appears near drawStatue, 30 or 20 px to its left,
               // and does not move; farther away it leaves the boss at speed 7.
               if (Math.abs(GameScreen.drawStatue.x - this.x) <= 70) {
                  GameScreen.spawnObject(GameScreen.drawStatue.x + (this.facingLeft ? -30 : -20), this.y - 40, 26, !this.facingLeft, this.facingLeft ? 0 : 0, 12, 10, 20, 0, GameScreen.effects);
               } else {
                  GameScreen.spawnObject(this.x + (this.facingLeft ? -40 : 30), this.y - 40, 26, !this.facingLeft, this.facingLeft ? -7 : 7, 12, 10, 20, 0, GameScreen.effects);
               }
            }
            break;
         case 13:
            if (this.animIndex == 2) {
               if (Math.abs(GameScreen.drawStatue.x - this.x) <= 70) {
                  GameScreen.spawnObject(GameScreen.drawStatue.x - 20, this.y - 40, 27, !this.facingLeft, this.facingLeft ? 0 : 0, 12, 10, 20, 0, GameScreen.effects);
               } else {
                  GameScreen.spawnObject(this.x + (this.facingLeft ? -40 : 30), this.y - 40, 27, !this.facingLeft, this.facingLeft ? -7 : 7, 12, 10, 20, 0, GameScreen.effects);
               }
            }
            break;
         case 17:
            this.turnReady = true;
            this.cooldown = 10;
            break;
         case 21:
            // Walks only while more than 120 px from drawStatue, and always ends facing it, since
            // the last two checks override the view-edge turns.
            if (Math.abs(this.x - GameScreen.drawStatue.x) > 120) {
               this.x += this.facingLeft ? -6 : 6;
            }

            if (this.x < TileMap.scrollX + 10) {
               this.facingLeft = false;
            }

            if (this.x > TileMap.scrollX + 176 - 10) {
               this.facingLeft = true;
            }

            if (this.x < GameScreen.drawStatue.x) {
               this.facingLeft = false;
            }

            if (this.x > GameScreen.drawStatue.x) {
               this.facingLeft = true;
            }

            ++this.turnTimer;
            // After more than 20 ticks, rolls of nextRandom(20) below 17 go to state 24; otherwise
            // the walk restarts.
            if (this.stateTicks > 20) {
               if (game.nextRandom(20) < 17) {
                  this.setState((byte) 24);
               } else {
                  this.setState((byte) 21);
               }
            }
            break;
         case 24:
            if (this.animIndex == 5) {
               // Roll 0..19 gives state 12, 20..39 gives 13, and 40 or more gives 11.
               int roll = game.nextRandom(60);
               if (roll < 20) {
                  this.setState((byte) 12);
               } else if (roll >= 20 && roll < 40) {
                  this.setState((byte) 13);
               } else if (roll >= 40) {
                  this.setState((byte) 11);
               }
            }
            break;
         case 57:
            // State 57, which takeDamage picks for some hits, makes the same three-way choice on
            // frame 15.
            if (this.animIndex == 15) {
               int roll = game.nextRandom(60);
               if (roll < 20) {
                  this.setState((byte) 12);
               } else if (roll >= 20 && roll < 40) {
                  this.setState((byte) 13);
               } else if (roll >= 40) {
                  this.setState((byte) 11);
               }
            }
            break;
         default:
            break;
      }

      ++this.stateTicks;
      if (GameCanvas.gameState == 7) {
         ++this.animIndex;
      }

      if (this.animIndex == seq[seqIdx].length - 2) {
         if (seq[seqIdx][0] == seq[seqIdx][1]) {
            this.animIndex = 0;
         } else {
            this.setState(seq[seqIdx][1]);
         }
      }
   }

   /**
    * Adds this actor's progress to the feeder. When the total reaches progressNeeded, the feeder
    * goes up one level, any excess progress is dropped, health and energy are refilled and it
    * enters state 18. Example: progressNeeded at level 2 is 30, so a total of 32 levels up with
    * progress reset to 0.
    */
   public void feedOther(Actor feeder) {
      feeder.progress += this.progress;
      if (feeder.progress >= feeder.progressNeeded) {
         feeder.level++;
         feeder.progress = 0;
         SaveManager.mode += 2;
         GameCanvas.sceneManager.refresh();
         feeder.health = feeder.maxHealth;
         feeder.energy = feeder.maxEnergy;
         feeder.setState((byte) 18);
      }
   }

   /**
    * On stage 16 nothing happens. Otherwise an effect is spawned for most kinds and then a pickup
    * may appear.
    */
   public void maybeDropItem() {
      if (GameScreen.stage == 16) {
         return;
      }

      switch (this.kind) {
         case 17:
         case 19:
         case 20:
         case 22:
            break;
         default:
            GameScreen.spawnEffect(this.x, this.y + 10 + 5, (byte) 8, this.facingLeft ? 1 : 0, 0, 0);
      }

      // chance(10) on stage 20, chance(100) elsewhere.
      boolean result = GameScreen.stage == 20 ? GameScreen.chance(10) : GameScreen.chance(100);
      if (result) {
         byte[] chooseAmount = new byte[]{0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
         // Amount is level/5, plus 1 on a chance(15) roll while level is below 40, plus 0, 10 or
         // 20 from nextRandom(3). Level 12 with no bonus and a roll of 2 gives 2+0+20 = 22.
         int amount = this.level / 5 + (GameScreen.chance(15) && this.level < 40 ? 1 : 0) + game.nextRandom(3) * 10;
         byte inc = chooseAmount[game.nextRandom(10)];

         int rand = game.nextRandom(130);
         // nextRandom(130) below 70 spins coins worth amount; 70..89, 90..109 and the rest pass
         // -1, -2 and -3 instead of an amount.
         if (rand < 70) {
            game.drawCoinSpin(x + width / 2, y + 5, amount, 0);
         } else if (rand >= 70 && rand < 90) {
            game.drawCoinSpin(x + width / 2, y + 5, -1, 0);
         } else if (rand >= 90 && rand < 110) {
            game.drawCoinSpin(x + width / 2, y + 5, -2, 0);
         } else {
            game.drawCoinSpin(x + width / 2, y + 5, -3, 0);
         }
      }
   }

   /**
    * Rising from -24 with step 4 reaches 0 after six calls, which ends jump state 6; the cap at 24
    * bounds the fall speed in state 7.
    */
   public void advanceJump() {
      jumpProgress += jumpStep;
      if (jumpProgress > 24) {
         jumpProgress = 24;
      }
   }

   /**
    * Linear scan for the row whose first byte equals stateId; returns -1 when no row matches, so
    * callers must check before indexing.
    */
   public int findSequenceIndex(int stateId, byte[][] seq) {
      for (int i = 0; i < seq.length; i++) {
         if (seq[i][0] == stateId) {
            return i;
         }
      }

      return -1;
   }

   public void setAttackTimer() {
      // Sets the screen's cooldown, not the actor's own.
      game.cooldown = 5;
   }

   public void enterWalkState() {
      this.setState((byte) 21);
   }

   // Moves the actor around a small square: left, up, right, down, 5 ticks each.
   public boolean walkSquareStep() {
      // blinkTimer is incremented before it is tested, so after a reset to 0 the left leg runs on
      // ticks 1 to 4 and each other leg on five ticks, a net shift of 5 px right. The method
      // returns true from the 20th call until blinkTimer is reset.
      ++this.blinkTimer;
      if (this.blinkTimer < 20) {
         if (this.blinkTimer < 5) {
            this.x -= 5;
         } else if (this.blinkTimer < 10 && this.blinkTimer >= 5) {
            this.y -= 5;
         } else if (this.blinkTimer < 15 && this.blinkTimer >= 10) {
            this.x += 5;
         } else if (this.blinkTimer < 20 && this.blinkTimer >= 15) {
            this.y += 5;
         }
         return false;
      } else {
         return true;
      }
   }

   /**
    * Behaviour for kind 22: a timed death burst, a dash that drops an object, and a two-point
    * patrol with square dances at each end. It does nothing while a script other than index 3
    * runs.
    */
   public void updateBehavior() {
      if (game.scripted && game.scriptIndex != 3) {
         return;
      }

      if (this.state != 8 && this.state != 19 && health <= 0) {
         dead = true;
         health = 0;
         this.setState((byte) 8);
      }

      switch (this.state) {
         case 8:
            // During death state 8, floaters of kind 17 appear around the body on ticks 3, 6, 9
            // and so on up to 30, and the actor moves on to state 19 at tick 37.
            if (this.tickCount == 3) {
               GameScreen.spawnObject(this.x + 10, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x + 50, this.y - 40, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x - 0, this.y - 40, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 6) {
               GameScreen.spawnObject(this.x + 40, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x + 80, this.y - 60, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x - 20, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 9) {
               GameScreen.spawnObject(this.x + 70, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 12) {
               GameScreen.spawnObject(this.x + 20, this.y - 30, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 15) {
               GameScreen.spawnObject(this.x + 50, this.y - 30, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x + 40, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 18) {
               GameScreen.spawnObject(this.x - 20, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 21) {
               GameScreen.spawnObject(this.x, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x + 10, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 24) {
               GameScreen.spawnObject(this.x + 80, this.y - 60, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 27) {
               GameScreen.spawnObject(this.x - 0, this.y - 40, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 30) {
               GameScreen.spawnObject(this.x + 50, this.y - 40, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
               GameScreen.spawnObject(this.x + 70, this.y - 50, 17, false, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            if (this.tickCount == 37) {
               this.setState((byte) 19);
            }
            break;
         case 9:
            // Idle lasts 10 ticks before patrolling starts.
            if (tickCount >= 10) {
               setState((byte) 21);
            }
            break;
         case 12:
            if (tickCount > 10) {
               // After more than 10 ticks in state 12, nextRandom(20) below 10 patrols and the
               // rest idle.
               if (game.nextRandom(20) < 10) {
                  setState((byte) 21);
               } else {
                  setState((byte) 9);
               }
            }
            break;
         case 13:
            // talkX starts at the actor's x (set by setState(13)) and moves left 20 px per tick.
            // On the first tick below 420 one object is dropped, talkX jumps to 420, and it then
            // moves right 20 per tick until it passes 600, which returns to idle. From 500 that is
            // five ticks left, then nine ticks right.
            if (this.talkX < 420) {
               if (!bonusDropped) {
                  GameScreen.spawnObject(this.talkX - 10, this.talkY + 10 + 65, 11, false, -20, 20, 60, 55, 0, GameScreen.effects);
                  // spawnCount is 1 only on the tick of the drop and 0 on later ticks once talkX
                  // is 420 or more.
                  spawnCount = 1;
                  bonusDropped = true;
                  talkX = 420;
               }
            } else {
               spawnCount = 0;
            }

            if (this.talkX > 600) {
               this.setState((byte) 9);
            }

            if (bonusDropped) {
               this.talkX += 20;
            } else {
               this.talkX -= 20;
            }
            break;
         case 17:
         case 40:
            if (health <= 0) {
               setState((byte) 8);
            }
            break;
         case 21:
            // Phases 3 and 4 run the square dance; when it reports completion the patrol heads
            // right or left.
            if (patrolPhase == 3 && walkSquareStep()) {
               patrolPhase = 2;
            }
            if (patrolPhase == 4 && walkSquareStep()) {
               patrolPhase = 1;
            }
            // Passing left of 350 while heading left snaps to 350,143 and starts the square dance.
            // The tickCount check means an actor that has spent at least 10 ticks in the state
            // then rolls 6 in 20 to idle and otherwise attacks with state 12.
            if (this.x < 350 && patrolPhase == 1) {
               patrolPhase = 3;
               blinkTimer = 0;
               this.x = 350;
               this.y = 143;
               swayAmount = 16;
               if (tickCount >= 10) {
                  if (game.nextRandom(20) < 6) {
                     setState((byte) 9);
                  } else {
                     setState((byte) 12);
                  }
               }
            }
            // The right end at 440,198 mirrors the left end but attacks with state 13.
            if (this.x > 440 && patrolPhase == 2) {
               patrolPhase = 4;
               blinkTimer = 0;
               this.x = 440;
               this.y = 198;
               swayAmount = 16;
               if (tickCount >= 10) {
                  if (game.nextRandom(20) < 6) {
                     setState((byte) 9);
                  } else {
                     setState((byte) 13);
                  }
               }
            }
            // The vertical step decays by one per tick to a floor of 5, so each leg starts steep
            // and flattens out. The value is static and shared.
            if (swayAmount > 5) {
               swayAmount--;
            }
            // Only phases 1 and 2 move in a line; the dance phases move only through
            // walkSquareStep.
            if (patrolPhase == 2) {
               this.x += 8;
               this.y += swayAmount;
            } else if (patrolPhase == 1) {
               this.x -= 8;
               this.y -= swayAmount;
            }
            break;
         default:
            break;
      }

      ++this.tickCount;
   }

   /**
    * Player update for kind 0: applies held input, checks death, and runs the current state's
    * motion and effects before advancing the sequence.
    */
   public void updatePlayerMotion() {
      // A stateTimeout of 400 is cut back to 80 on every player tick.
      if (GameMIDlet.stateTimeout == 400) {
         GameMIDlet.stateTimeout = 80;
      }
      // Held direction keys are read before the state switch so a walk they start is pending for
      // the next tick.
      this.updateInputFacing();
      if (this.state != 8 && this.state != 19) {
         if (health <= 0) {
            dead = true;
            health = 0;
            this.setState((byte) 8);
         }

         // Falling more than 40 px below the map's last row ends play at once through game state
         // 15, without waiting for the death animation.
         if (this.y > TileMap.mapSize[1] * 24 + 40 && !this.dead) {
            this.dead = true;
            health = 0;
            GameCanvas.setState((byte) 15);
         }
      }

      int seqIdx = findSequenceIndex(this.state, SpriteData.playerSequences);
      this.frameIndex = SpriteData.playerSequences[seqIdx][2 + this.animIndex];
      switch (this.state) {
         case 5:
            // From frame 1, each tick makes two moves of 8 px forward and swayAmount down, with
            // collision checked after each step.
            if (this.animIndex != 0) {
               this.moveAndCollide(this.facingLeft ? -8 : 8, swayAmount);
               this.moveAndCollide(this.facingLeft ? -8 : 8, swayAmount);
            }
            break;
         case 6:
            if (this.animIndex == 0) {
               GameScreen.spawnEffect(this.x + (this.facingLeft ? -5 : -13), this.y + 12, (byte) 2, 0, 0, 0);
            }

            // The first frame launches the jump by setting the speed to -24, and moves only
            // horizontally.
            if (this.animIndex == 0) {
               this.jumpProgress = -24;
            }

            if (this.animIndex > 0) {
               this.advanceJump();
            }

            if (this.facingLeft) {
               // Two moves of half the speed each, so the whole speed is applied per tick with
               // collision checked halfway. At jumpProgress -20 that is two 10 px rises.
               this.moveAndCollide(this.canMove ? -4 : 0, this.animIndex == 0 ? 0 : this.jumpProgress / 2);
               this.moveAndCollide(this.canMove ? -4 : 0, this.animIndex == 0 ? 0 : this.jumpProgress / 2);
            } else {
               this.moveAndCollide(this.canMove ? 4 : 0, this.animIndex == 0 ? 0 : this.jumpProgress / 2);
               this.moveAndCollide(this.canMove ? 4 : 0, this.animIndex == 0 ? 0 : this.jumpProgress / 2);
            }

            if (this.attackQueued) {
               this.setState((byte) 25);
               this.attackQueued = false;
            }

            // Once the upward speed reaches zero the jump becomes falling state 7.
            if (this.jumpProgress >= 0) {
               this.setState((byte) 7);
            }
            break;
         case 7:
            // A queued attack becomes air attack 25 only if none was made this airtime; otherwise
            // the press is dropped.
            if (this.attackQueued && !this.attackEnded) {
               this.setState((byte) 25);
               this.attackQueued = false;
            } else {
               this.attackQueued = false;
            }

            this.advanceJump();
            if (this.facingLeft) {
               this.moveAndCollide(this.canMove ? -4 : 0, this.jumpProgress / 2);
               this.moveAndCollide(this.canMove ? -4 : 0, this.jumpProgress / 2);
            } else {
               this.moveAndCollide(this.canMove ? 4 : 0, this.jumpProgress / 2);
               this.moveAndCollide(this.canMove ? 4 : 0, this.jumpProgress / 2);
            }
            break;
         case 8:
            // While dying, the body slides 10 px opposite to facing and 1 px down each tick.
            GameMIDlet.stateTimeout = 200;
            this.moveAndCollide(this.facingLeft ? 10 : -10, 1);
            break;
         case 9:
            // Idle pushes 5 px down each tick so the player stays on the ground or starts falling
            // off a ledge.
            this.moveAndCollide(0, 5);
            if (++this.idleTimer > 20) {
               this.setState((byte) 50);
               this.idleTimer = 0;
            }
            break;
         case 10:
            // The combo ends when animIndex reaches animCheckpoint, which further fire presses can
            // raise.
            if (this.animIndex == this.animCheckpoint) {
               this.setState((byte) 9);
            }

            // drawY was reset to 0 by updateFrame, so these frames are lifted 10 or 25 px before x
            // and y are added.
            switch (this.frameIndex) {
               case 32:
                  this.drawY = -10;
                  break;
               case 33:
                  this.drawY = -25;
                  break;
               default:
                  break;
            }

            // Frame 3 shakes the screen for 4 ticks and spawns object 57 ahead of the player.
            if (this.animIndex == 3) {
               TileMap.shakeTimer = 4;
               GameScreen.spawnObject(this.x + (this.facingLeft ? -70 : -20), this.y + hitOffsetY + 10, 57, this.facingLeft, 0, 0, 0, 0, 0, GameScreen.floaters);
            }

            this.moveAndCollide(0, 1);
            break;
         case 11:
            // Special attacks 11, 12, 13 and 20 share one pattern: frame 0 sets the screen
            // cooldown, and frame 5 adds effect 39 at the view origin, a 4-tick shake and
            // projectile 56 at speed 15 in the facing direction.
            if (this.animIndex == 0) {
               this.setAttackTimer();
            }

            if (this.animIndex == 5) {
               GameScreen.spawnEffect(TileMap.scrollX, TileMap.scrollY, (byte) 39, this.facingLeft ? 1 : 0, 0, 0);
               TileMap.shakeTimer = 4;
               GameScreen.spawnObject(this.x + (this.facingLeft ? 0 : -20), this.y + hitOffsetY, 56, this.facingLeft, this.facingLeft ? -15 : 15, 0, 0, 0, 0, GameScreen.floaters);
            }
            break;
         case 12:
            if (this.animIndex == 0) {
               this.setAttackTimer();
            }

            if (this.animIndex == 5) {
               TileMap.shakeTimer = 4;
               GameScreen.spawnEffect(TileMap.scrollX, TileMap.scrollY, (byte) 39, this.facingLeft ? 1 : 0, 0, 0);
               GameScreen.spawnObject(this.x + (this.facingLeft ? 0 : -20), this.y + hitOffsetY, 56, this.facingLeft, this.facingLeft ? -15 : 15, 0, 0, 0, 0, GameScreen.floaters);
            }
            break;
         case 13:
            if (this.animIndex == 0) {
               this.setAttackTimer();
            }

            if (this.animIndex == 5) {
               GameScreen.spawnEffect(TileMap.scrollX, TileMap.scrollY, (byte) 39, this.facingLeft ? 1 : 0, 0, 0);
               TileMap.shakeTimer = 4;
               GameScreen.spawnObject(this.x + (this.facingLeft ? 0 : -20), this.y + hitOffsetY, 56, this.facingLeft, this.facingLeft ? -15 : 15, 0, 0, 0, 0, GameScreen.floaters);
            }
            break;
         case 15: {
            // Fall speed is 16+3*animIndex, split into two half-steps; frame 2 gives 22, two moves
            // of 11 px. Without canMove the fall is straight down.
            int fallSpeed = 16 + this.animIndex * 3;
            if (this.canMove) {
               if (this.facingLeft) {
                  this.moveAndCollide(-4, fallSpeed / 2);
                  this.moveAndCollide(-4, fallSpeed / 2);
               } else {
                  this.moveAndCollide(4, fallSpeed / 2);
                  this.moveAndCollide(4, fallSpeed / 2);
               }
            } else {
               this.moveAndCollide(0, fallSpeed / 2);
               this.moveAndCollide(0, fallSpeed / 2);
            }
            break;
         }
         case 17:
            // Hurt state 17 pushes the player back 5 px against facing.
            this.moveAndCollide(this.facingLeft ? 5 : -5, 0);
            break;
         case 20:
            if (this.animIndex == 0) {
               this.setAttackTimer();
            }

            if (this.animIndex == 5) {
               GameScreen.spawnEffect(TileMap.scrollX, TileMap.scrollY, (byte) 39, this.facingLeft ? 1 : 0, 0, 0);
               TileMap.shakeTimer = 4;
               GameScreen.spawnObject(this.x + (this.facingLeft ? 0 : -20), this.y + hitOffsetY, 56, this.facingLeft, this.facingLeft ? -15 : 15, 0, 0, 0, 0, GameScreen.floaters);
            }
            break;
         case 21:
            // Walking moves 8 px per tick and also pushes 10 px down to follow the ground.
            if (this.facingLeft) {
               this.moveAndCollide(-8, 10);
            } else {
               this.moveAndCollide(8, 10);
            }
            break;
         case 23:
            // animIndex is bumped here and again at the end of the method, so this state advances
            // two frames per tick, and scrollY grows 25 px per tick while the first bump stays
            // under 25.
            if (++this.animIndex < 25) {
               TileMap.scrollY += 25;
            }
            break;
         case 25:
            this.attackEnded = true;
            break;
         case 31:
            // State 31 moves 12 px per tick in two steps of 8 and 4.
            if (this.facingLeft) {
               this.moveAndCollide(-8, 10);
               this.moveAndCollide(-4, 10);
            } else {
               this.moveAndCollide(8, 10);
               this.moveAndCollide(4, 10);
            }
            break;
         case 32:
            if (this.facingLeft) {
               this.moveAndCollide(-8, 10);
            } else {
               this.moveAndCollide(8, 10);
            }

            if (this.animIndex == 3) {
               TileMap.shakeTimer = 4;
               GameScreen.spawnObject(this.x + (this.facingLeft ? -70 : -20), this.y + hitOffsetY + 10, 57, this.facingLeft, 0, 0, 0, 0, 0, GameScreen.floaters);
            }
            break;
         case 50:
            this.moveAndCollide(0, 5);
            break;
         default:
            break;
      }

      // Same end-of-row handling as updateBounce: death state 8 hands over to game state 15,
      // looping rows restart, and others move to their follow-on state.
      if (++this.animIndex == SpriteData.playerSequences[seqIdx].length - 2) {
         if (this.state == 8) {
            drawX += x;
            drawY += y;
            GameCanvas.setState((byte) 15);
            GameMIDlet.stateTimeout = 80;
         } else if (SpriteData.playerSequences[seqIdx][0] == SpriteData.playerSequences[seqIdx][1]) {
            this.animIndex = 0;
         } else {
            this.setState(SpriteData.playerSequences[seqIdx][1]);
         }
      }
   }

   /**
    * Hard-coded frame lists for special player states. After the attack frames each list plays the
    * idle cycle before wrapping to frame 0.
    */
   public void updateSpecialFrames() {
      switch (state) {
         case 11:
            seqFrames2 = new byte[]{24, 25, 26, 27, 27, 27, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2};
            frameIndex = seqFrames2[animIndex];

            // Frame 1 queues one event 53 placed 60 px ahead when facing left or 20 px ahead when
            // facing right.
            if (animIndex == 1) {
               int eventX = x + (facingLeft ? -60 : 20);
               int eventY = y + Actor.hitOffsetY;
               SaveManager.queueEvent(eventX, eventY, 53, facingLeft,
                     facingLeft ? -20 : 20, 0, 49, 80, 0, SaveManager.commands);
            }

            if (++animIndex == seqFrames2.length) {
               animIndex = 0;
            }
            break;

         case 12:
            seqFrames2 = new byte[]{43, 44, 45, 46, 47, 48, 49, 49, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2};
            frameIndex = seqFrames2[animIndex];

            // drawX, reset by the caller, shifts the sprite 15 px on frame 1 and 45 px on frames 2
            // to 7.
            if (animIndex == 1) {
               drawX = 15;
            }

            if (animIndex > 1 && animIndex <= 7) {
               drawX = 45;
            }

            if (++animIndex == seqFrames2.length) {
               animIndex = 0;
            }
            break;

         case 13: {
            seqFrames2 = new byte[]{32, 33, 34, 35, 36, 36, 36, 36, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2};

            frameIndex = seqFrames2[animIndex];

            // Event 52 is queued on every tick of state 13, 100 px to the left or 50 px to the
            // right depending on facing.
            int shockwaveX = x + (facingLeft ? -100 : 50);
            int shockwaveY = y + Actor.hitOffsetY;
            SaveManager.queueEvent(shockwaveX, shockwaveY, 52,
                  facingLeft, facingLeft ? -20 : 20, 0, 49, 80, 0, SaveManager.commands);

            if (++animIndex == seqFrames2.length) {
               animIndex = 0;
            }
            break;
         }

         case 14: {
            int seqIdx = findSequenceIndex(state, SpriteData.playerSequences);
            // This state reads its frames from playerSequences starting at offset 1 rather than 2.
            frameIndex = SpriteData.playerSequences[seqIdx][1 + animIndex];

            // drawY traces a hop: 0, -15, -40, then -85 through the middle frames, and back
            // through -40 and -15 to 0 at frames 17 to 19.
            switch (animIndex) {
               case 0:
               case 19:
                  drawY = 0;
                  break;

               case 1:
               case 18:
                  drawY = -15;
                  break;

               case 2:
               case 17:
                  drawY = -40;
                  break;

               case 4:
                  // On frame 4 the screen counters are set and the spawn tables rebuilt, then the
                  // case falls through to the -85 offset.
                  game.lastCount = 10;
                  game.cooldown = 10;
                  game.buildSpawnTables();
                  // falls through
               case 3:
                  drawY = -85;
                  break;

               default:
                  drawY = -85;
                  break;
            }

            // The state ends one frame before the row's end and returns to idle.
            if (++animIndex == SpriteData.playerSequences[seqIdx].length - 1) {
               setState((byte) 9);
            }
            break;
         }

         case 20:
            seqFrames2 = new byte[]{3, 50, 51, 52, 50, 51, 52, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2};
            frameIndex = seqFrames2[animIndex];

            // drawX steps out by frame: 15, then 45, 60 and 75 on frames 2 to 4, and stays at 75
            // on frames 5 and 6.
            if (animIndex == 1) {
               drawX = 15;
            } else if (animIndex == 2 || animIndex == 3 || animIndex == 4) {
               drawX = 15 * (animIndex - 1) + 30;
            } else if (animIndex > 0 && animIndex < 7) {
               drawX = 75;
            }

            if (animIndex != 0 && animIndex != 2) {
               GameScreen.spawnEffect(x + (facingLeft ? -10 : -10), y,
                     (byte) 32, facingLeft ? 1 : 0, 0, 0);
               GameScreen.spawnEffect(x + (facingLeft ? 0 : -20), y,
                     (byte) 32, facingLeft ? 1 : 0, 0, 0);
            } else {
               GameScreen.spawnEffect(x + (facingLeft ? -10 : -10), y,
                     (byte) 32, facingLeft ? 1 : 0, 0, 0);
               GameScreen.spawnEffect(x + (facingLeft ? 0 : -20), y,
                     (byte) 32, facingLeft ? 1 : 0, 0, 0);
            }

            if (++animIndex == seqFrames2.length) {
               animIndex = 0;
            }
            break;

         default:
            break;
      }
   }

   public void drawGauge(int gaugeX, int gaugeY) {
      // Fill width is 155*health/maxHealth using integer division; a boss at 900 of 1800 gets 77
      // px. The frame sprite is drawn at layer 1000 under the fill at 1001.
      GPU.drawSprite(28, gaugeX + 8, gaugeY + 4, 0, 0, 155 * this.health / this.maxHealth, 5, 20, (byte) 0, 1001);
      GPU.drawSprite(28, gaugeX, gaugeY, 0, 5, 171, 13, 20, (byte) 0, 1000);
   }

   public void drawHpBar(int barX, int barY) {
      // A 40 px background bar with a fill of 40*health/maxHealth on top; 175 of 350 fills 20 px.
      GPU.drawRect((byte) 1, barX, barY, 40, 5, true, 20, 15076904, 1000);
      GPU.drawRect((byte) 1, barX, barY, 40 * this.health / this.maxHealth, 5, true, 20, 16247048, 1001);
      int portraitRow = 0;
      switch (this.kind) {
         case 10:
            portraitRow = 2;
            break;
         case 11:
            portraitRow = 1;
            break;
         case 12:
            portraitRow = 0;
            break;
         case 16:
            portraitRow = 3;
            break;
         default:
            return;
      }
   }

   /**
    * Each frame takes 8 bytes in data, two boxes of four coordinates; hasOffset selects the
    * second. Facing right, the left edge is moved by the box width and negated to mirror it: x1 4
    * and x2 14 give width 10 and a left edge of -14, while facing left it stays 4. The result is
    * x, y (the fourth byte), width and height.
    */
   int[] computeHitbox(byte[] data, int frame, boolean hasOffset, boolean facingLeft) {
      int offset = 0;
      if (hasOffset) {
         offset = 4;
      }

      int[] result = new int[4];
      result[0] = data[offset + frame * 8] + (facingLeft ? 0 : Math.abs(data[offset + frame * 8 + 0] - data[offset + frame * 8 + 2]));
      result[1] = data[offset + frame * 8 + 3];
      result[2] = Math.abs(data[offset + frame * 8 + 0] - data[offset + frame * 8 + 2]);
      result[3] = Math.abs(data[offset + frame * 8 + 1] - data[offset + frame * 8 + 3]);
      if (!facingLeft) {
         result[0] = -result[0];
      }

      return result;
   }

   /**
    * Debug outline of both boxes for a frame, drawn in two colours relative to the draw position.
    */
   public void drawHitboxes(byte[] data, int frame, boolean facingLeft) {
      int[] box = this.computeHitbox(data, frame, false, facingLeft);
      GPU.drawRect((byte) 1,
            this.drawX + box[0],
            this.drawY + box[1] + Actor.hitOffsetY,
            box[2],
            box[3],
            false, 36, 16711680, 100);
      int[] box2 = this.computeHitbox(data, frame, true, facingLeft);
      GPU.drawRect((byte) 1,
            this.drawX + box2[0],
            this.drawY + box2[1] + Actor.hitOffsetY,
            box2[2],
            box2[3],
            false, 36, 16776960, 100);
   }

   /**
    * Draws the actor from drawX and drawY; health displays come first, then the sprite for this
    * kind. Kinds with no case below draw no sprite here.
    */
   public void render() {
      if (frameIndex == -1) {
         return;
      }

      // Ordinary enemies show the small health bar at the view's top right only while their hit
      // cooldown runs.
      if (this.kind != 0 && this.kind != 17 && this.kind != 19 && this.kind != 18 && this.cooldown > 0) {
         this.drawHpBar(TileMap.scrollX + 176 - 40, TileMap.scrollY);
      }

      // Kinds 17, 18 and 19 show the wide gauge near the bottom of the view.
      if (this.kind != 0 && (this.kind == 17 || this.kind == 19 || this.kind == 18)) {
         this.drawGauge(TileMap.scrollX + 1, TileMap.scrollY + 180);
      }

      switch (kind) {
         case 0:
         case 1:
         case 2:
            if (state == 19) {
               return;
            }
            // Player frames below 30 are not drawn; the rest map to sheet frame frameIndex-30.
            if (frameIndex >= 30 && frameIndex >= 30) {
               GPU.drawFrame(0, frameIndex - 30, drawX, drawY + Actor.hitOffsetY, SpriteData.playerFrames, SpriteData.playerFrameOffsets, facingLeft, false, 20);
            }
            break;

         case 12:
            // Enemy art is drawn mirrored relative to the player, hence !facingLeft.
            GPU.drawFrame(52, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.enemy12Frames, SpriteData.enemy12FrameOffsets, !facingLeft, false, 19);
            break;
         case 16:
            GPU.drawFrame(38, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.enemy16Frames, SpriteData.enemy16FrameOffsets, !facingLeft, false, 19);
            break;
         case 17:
            // Bosses spread their frames over two sheets; frames past the first sheet's count, 16,
            // 13 or 6, are rebased into the second.
            if (frameIndex < 16) {
               GPU.drawFrame(16, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.boss17Frames, SpriteData.boss17FrameOffsets, !facingLeft, false, 19);
            } else {
               GPU.drawFrame(17, frameIndex - 16, drawX, drawY + Actor.hitOffsetY, SpriteData.boss17ExtraFrames, SpriteData.boss17ExtraFrameOffsets, !facingLeft, false, 19);
            }
            break;
         case 18:
            if (frameIndex < 13) {
               GPU.drawFrame(9, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.boss18Frames, SpriteData.boss18FrameOffsets, !facingLeft, false, 19);
            } else {
               GPU.drawFrame(10, frameIndex - 13, drawX, drawY + Actor.hitOffsetY, SpriteData.boss18ExtraFrames, SpriteData.boss18ExtraFrameOffsets, !facingLeft, false, 19);
            }
            break;
         case 19:
            if (frameIndex < 6) {
               GPU.drawFrame(23, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.boss19Frames, SpriteData.boss19FrameOffsets, !facingLeft, false, 19);
            } else {
               GPU.drawFrame(24, frameIndex - 6, drawX, drawY + Actor.hitOffsetY, SpriteData.boss19ExtraFrames, SpriteData.boss19ExtraFrameOffsets, !facingLeft, false, 19);
            }
            break;
         case 20:
            GPU.drawFrame(81, frameIndex, drawX, drawY + hitOffsetY, SpriteData.enemy20Frames, SpriteData.enemy20FrameOffsets, !facingLeft, false, 19);
            break;
         case 23:
            GPU.drawFrame(75, frameIndex, drawX, drawY + Actor.hitOffsetY, SpriteData.enemy23Frames, SpriteData.enemy23FrameOffsets, !facingLeft, false, 19);
            break;
         default:
            break;
      }
   }

   /**
    * Press handler for the player. It is ignored while the actor is dead, a script runs or the
    * screen is blocked; otherwise the key is recorded in the flags and its action applied.
    */
   public void handleEvent(int eventID) {
      if (this.dead) {
         return;
      }

      if (game.scripted) {
         return;
      }

      if (game.blocked) {
         return;
      }

      // The flag remembers the held key for updateInputFacing and handleEventRelease.
      GameCanvas.setFlag(eventID);
      // Stage 80 uses fire only, to steer up.
      if (GameScreen.stage == 80) {
         switch (eventID) {
            case -5:
            case 53:
               this.movingUp = true;
               break;
            default:
               break;
         }

         return;
      }

      switch (eventID) {
         case -7:
            // Both menu keys discard pending sprites and switch the game state.
            GameScreen.pendingSprites.removeAllElements();
            GameCanvas.setState((byte) 23);
            break;
         case -6:
            GameCanvas.setState((byte) 3);
            GameScreen.pendingSprites.removeAllElements();
            break;
         case -5:
         case 53: {
            TileMap tileMap = GameScreen.mapView;
            // Fire does nothing while standing on the level exit, except on stages 3, 8 and 14.
            if (tileMap.matchesKind(GameScreen.mapView.endPos, eventID)
                  && GameScreen.stage != 3
                  && GameScreen.stage != 8
                  && GameScreen.stage != 14
                  && GameScreen.mapView.endPos != null) {
               break;
            }
            // Fire from state 31 or 50 gives running attack 32. From walking or idle it opens
            // combo 10 with a checkpoint of 4; idle requires the screen to be neither busy nor
            // locked.
            if (this.state == 31 || this.state == 50) {
               this.setState((byte) 32);
            } else if (this.state == 21 || this.state == 50) {
               this.setState((byte) 10);
               this.animCheckpoint = 4;
            } else if (this.state == 9) {
               if (game.isBusy() || game.isLocked()) {
                  break;
               }
               this.setState((byte) 10);
               this.animCheckpoint = 4;
            } else if (this.state == 10) {
               // Each fire press during the combo extends it to the next checkpoint, 4 to 9 to 20,
               // allowing at most three stages.
               if (this.animCheckpoint == 4) {
                  this.animCheckpoint = 9;
               } else if (this.animCheckpoint == 9) {
                  this.animCheckpoint = 20;
               }
            } else if (this.state == 6 || this.state == 7) {
               // In the air the press is only queued and the jump code turns it into state 25.
               this.attackQueued = true;
            } else if (this.state == 4) {
               this.setState((byte) 5);
            }
            break;
         }
         case -4:
         case 54:
            // From idle the right key starts walking. In the air it turns and re-enables drift
            // without changing state, and in state 4 it only turns.
            if (this.state == 9 || this.state == 50) {
               this.facingLeft = false;
               this.setState((byte) 21);
            } else if (this.state == 6 || this.state == 7 || this.state == 15 || this.state == 50) {
               this.facingLeft = false;
               this.canMove = true;
            } else if (this.state == 4) {
               this.facingLeft = false;
            }
            break;
         case -3:
         case 52:
            if (this.state == 9 || this.state == 50) {
               this.facingLeft = true;
               this.setState((byte) 21);
            } else if (this.state == 6 || this.state == 7 || this.state == 15 || this.state == 50) {
               this.facingLeft = true;
               this.canMove = true;
            } else if (this.state == 4) {
               this.facingLeft = true;
            }
            break;
         case -1:
         case 50:
            // Jump. canMove is kept only when jumping from a walk, so a standing jump goes
            // straight up until a direction key is pressed.
            if (this.state == 9 || this.state == 21 || this.state == 31 || this.state == 50) {
               if (this.state == 21) {
                  this.canMove = true;
               } else {
                  this.canMove = false;
               }
               this.setState((byte) 6);
            } else if (this.state == 4) {
               // From state 4 the player stands only when both head probes, at x and x+width,
               // report true.
               if (GameScreen.mapView.isBlockedAt(this.x, this.y - this.bodyHeight)
                     && GameScreen.mapView.isBlockedAt(this.x + this.width, this.y - this.bodyHeight)) {
                  this.setState((byte) 9);
               }
            }
            break;
         case 35:
            // Special attacks need a walking or idle state, 30 energy and no floaters on screen;
            // each sets its own weaponType and state.
            if ((this.state == 21 || this.state == 9 || this.state == 50) && this.energy >= 30) {
               if (GameScreen.floaters.isEmpty()) {
                  this.energy -= 30;
                  this.weaponType = 0;
                  this.setState((byte) 20);
               }
            }
            break;
         case 42:
            if ((this.state == 21 || this.state == 9 || this.state == 50) && this.energy >= 30 && GameScreen.floaters.isEmpty()) {
               this.energy -= 30;
               this.weaponType = 1;
               this.setState((byte) 11);
            }
            break;
         case 48:
            if (this.state == 9) {
               this.setState((byte) 23);
            }
            break;
         case 49:
            // Jump with drift to the left; key 51 is the same to the right.
            if (this.state == 9 || this.state == 21 || this.state == 31 || this.state == 50) {
               this.canMove = true;
               this.facingLeft = true;
               this.setState((byte) 6);
            }
            break;
         case 51:
            if (this.state == 9 || this.state == 21 || this.state == 31 || this.state == 50) {
               this.canMove = true;
               this.facingLeft = false;
               this.setState((byte) 6);
            }
            break;
         case 55:
            if ((this.state == 21 || this.state == 9 || this.state == 50) && this.energy >= 30 && GameScreen.floaters.isEmpty()) {
               this.energy -= 30;
               this.weaponType = 3;
               this.setState((byte) 12);
            }
            break;
         case 57:
            if ((this.state == 21 || this.state == 9 || this.state == 50) && this.energy >= 30 && GameScreen.floaters.isEmpty()) {
               this.energy -= 30;
               this.weaponType = 2;
               this.setState((byte) 13);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Release handler. Stage 80 stops steering up; elsewhere releasing any key while walking, in
    * state 23 or 31, or with 21 or 31 pending returns to idle.
    */
   public void handleEventRelease(int eventId) {
      if (this.dead) {
         return;
      }

      if (game.scripted) {
         return;
      }

      if (GameScreen.stage == 80) {
         switch (eventId) {
            case -5:
            case 53:
               this.movingUp = false;
               break;
            default:
               break;
         }
         return;
      }

      if ((this.state == 10 || this.nextState == 10) && (GameCanvas.isFlagSet(-5) || GameCanvas.isFlagSet(53)) && this.animCheckpoint != 20) {
      }

      if (this.state == 21 || this.nextState == 21
            || this.state == 23
            || this.state == 31
            || this.nextState == 31) {
         this.setState((byte) 9);
         // The 1 px downward move settles the player on the ground after stopping.
         this.moveAndCollide(0, 1);
      }
   }

   /**
    * Maps the current frame to a combo checkpoint: 0..4 gives 4, 5..9 gives 9, and later frames
    * give 20. Frame 7 gives 9.
    */
   public void updateAnimGate() {
      if (this.animIndex <= 4) {
         this.animCheckpoint = 4;
      } else if (this.animIndex <= 9) {
         this.animCheckpoint = 9;
      } else {
         this.animCheckpoint = 20;
      }
   }

   /**
    * Requests a state change and resets all per-state counters; state itself changes on the next
    * updateFrame.
    */
   public void setState(byte newState) {
      if (newState == 8 && this.kind == 0) {
         System.out.println("in");
      }

      // When an enemy dies, GameScreen.drawStatue's health and energy are capped at their maxima.
      if (newState == 8 && this.kind != 0) {
         if (GameScreen.drawStatue.health > GameScreen.drawStatue.maxHealth) {
            GameScreen.drawStatue.health = GameScreen.drawStatue.maxHealth;
         }
         if (GameScreen.drawStatue.energy > GameScreen.drawStatue.maxEnergy) {
            GameScreen.drawStatue.energy = GameScreen.drawStatue.maxEnergy;
         }
      }

      this.nextState = newState;
      this.animIndex = 0;
      this.tickCount = 0;
      this.bonusDropped = false;
      this.spawnCount = 0;
      this.stateTicks = 0;
      // Each new state restarts the shake arc from amplitude 8.
      this.shakeAmplitude = 8;
      idleTimer = 0;
      // Entering state 13 copies the position into talkX and talkY, which updateBehavior then
      // moves.
      if (newState == 13) {
         talkX = x;
         talkY = y;
      }
   }

   /**
    * Applies a hit from an attack to this actor. Damage is rolled, the actor may turn and enter a
    * hurt state, and effects and screen counters are updated.
    */
   public void takeDamage(boolean isCritical, int baseDamage, short sourceType, int attackId) {
      // Set before any early return, so even an ignored hit stops drift.
      this.canMove = false;
      if (this.cooldown > 0) {
         return;
      }

      // Hits are ignored in states 19, 8, 45, 12, 13 and 11, and once health is zero or less.
      if (this.state == 19 || this.state == 8 || this.state == 45 || this.state == 12 || this.state == 13 || this.state == 11 || health <= 0) {
         return;
      }

      // Rolled between base and base plus a fifth, minus armor, at least 1. Base 50 and armor 15
      // give 35 to 45.
      int dmg = GameScreen.randomInRange(baseDamage, baseDamage + baseDamage / 5) - this.armor;
      if (dmg < 1) {
         dmg = 1;
      }

      if (cooldown != 0) {
         return;
      }

      // nextRandom(10) below 9 deals normal damage with effect 21; other rolls deal double with
      // effect 42.
      if (game.nextRandom(10) < 9) {
         GameScreen.spawnEffect(this.x, this.y - this.bodyHeight, (byte) 21, 0, 0, dmg);
         this.health -= dmg;
      } else {
         GameScreen.spawnEffect(this.x, this.y - this.bodyHeight, (byte) 42, 0, 0, dmg * 2);
         this.health -= dmg * 2;
      }
      // A 4-tick cooldown makes the next few hits miss.
      this.cooldown = 4;

      if (this.health <= 0) {
         switch (sourceType) {
            case 21:
            case 12:
            case 20:
            case 16:
            case 23:
            case 10:
               GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
               break;
            case 17:
               GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
               break;
            case 18:
               GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
               break;
            case 19:
               GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
               break;
            default:
               break;
         }
      } else if (this.state != 10 && this.state != 6 && this.state != 15) {
         this.facingLeft = !GameScreen.drawStatue.facingLeft;

         // attackId 10 sends sources 21, 20, 18, 23 and 10 to state 57 and others to 17.
         if (10 == attackId) {
            if (sourceType == 21 || sourceType == 20
                  || sourceType == 18 || sourceType == 23
                  || sourceType == 10) {
               this.setState((byte) 57);
            } else {
               this.setState((byte) 17);
            }
         } else if (55 == attackId || 3 == attackId
               || 52 == attackId || 53 == attackId || 54 == attackId || 58 == attackId || 59 == attackId) {
            // For this group, source 16 gives state 17 and returns before the hit effect and
            // counter below.
            if (sourceType == 16) {
               this.setState((byte) 17);
               return;
            }

            // Ids 55 and 3 give state 56 unless the source is 17, 18 or 19; the other ids in the
            // group give 17. Other attackIds cause no state change.
            if (55 != attackId && 3 != attackId) {
               this.setState((byte) 17);
            } else if (sourceType != 17 && sourceType != 18 && sourceType != 19) {
               this.setState((byte) 56);
            } else {
               this.setState((byte) 17);
            }
         }
      }

      switch (sourceType) {
         case 21:
         case 12:
         case 20:
         case 16:
         case 23:
         case 10:
            GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
            break;
         case 17:
            GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
            break;
         case 18:
            GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
            break;
         case 19:
            GameScreen.spawnEffect(this.x, this.y, (byte) 35, this.facingLeft ? 1 : 0, 0, 0);
            break;
         default:
            break;
      }

      // Every hit that gets this far bumps the screen's hit count and resets its cursor.
      game.hitCount++;
      game.cursor = 0;
      game.cursorOffset = -100;
      if (sourceType != 22
            && sourceType != 17
            && sourceType != 19
            && this.state != 6
            && this.state != 7) {
         if (GameScreen.drawStatue.frameIndex != 46
               && GameScreen.drawStatue.frameIndex != 47
               && GameScreen.drawStatue.frameIndex != 48
               && GameScreen.drawStatue.frameIndex == 49) {
         }
      }
   }

   /**
    * Simpler hit rule: ignored in states 19, 8, 12 and 13 or during cooldown. Damage less defense
    * is at least 1, so 20 against 25 still deals 1. It sets a 15-tick cooldown and then death
    * state 8 or hurt state 17.
    */
   public void takeHit(int damage, int defenseValue) {
      if (this.state == 19 || this.state == 8 || this.state == 12 || this.state == 13) {
         return;
      }

      int dmg = damage - defenseValue;
      if (dmg < 1) {
         dmg = 1;
      }

      if (cooldown != 0) {
         return;
      }

      this.health -= dmg;
      this.cooldown = 15;
      if (this.health <= 0) {
         this.setState((byte) 8);
      } else {
         this.setState((byte) 17);
      }
   }

   /**
    * Linear stat growth with a quadratic experience curve. Level 3 gives 120 health and energy,
    * range 80, armor 6, attack 28, defense 8 and progressNeeded 10+45 = 55.
    */
   public void setLevelStats(int level) {
      this.maxHealth = 60 + level * 20;
      this.maxEnergy = 60 + level * 20;
      this.attackRange = 50 + level * 10;
      this.armor = 3 + level;
      this.attackDamage = 25 + level;
      this.attackPower = 25 + level;
      this.defense = 5 + level;
      this.progressNeeded = 10 + 5 * level * level;
   }

   /**
    * Builds an enemy from a spawn record: x, y, kind, a facing flag (0 means right) and level.
    */
   public void initFromSpawnData(short[] spawnData) {
      nextTurnTicks = GameScreen.randomInRange(15, 25);
      drawX = x = spawnData[0];
      y = spawnData[1];
      drawY = y;
      // Narrowed through byte first, so record values above 127 wrap negative.
      kind = (short) (byte) spawnData[2];
      if (spawnData[3] == 0) {
         this.facingLeft = false;
      } else {
         this.facingLeft = true;
      }

      this.detectRange = 200;
      this.level = spawnData[4];
      this.state = 9;
      nextState = 9;
      homeX = (short) x;
      homeY = (short) y;
      // The recorded level is replaced by a random 1..5, which sets maxHealth to 240 on stage 0 or
      // 350 elsewhere, plus 10 per level. Stage 2 at level 3 gives 380.
      level = GameScreen.randomInRange(1, 5);
      this.maxHealth = (GameScreen.stage == 0 ? 240 : 350) + level * 10;
      // Stages 3, 8, 12 and 14 keep the recorded kind; all others replace it with a random one of
      // 12, 16, 20 and 23.
      switch (GameScreen.stage) {
         case 0:
         case 1:
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
         case 11:
            this.kind = (short) (new byte[]{12, 16, 20, 23})[game.nextRandom(4)];
            break;
         case 3:
         case 8:
         case 12:
         case 14:
            break;
         default:
            this.kind = (short) (new byte[]{12, 16, 20, 23})[game.nextRandom(4)];
            break;
      }

      switch (this.kind) {
         case 10:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 4;
            this.facingLeft = true;
            // Some tall kinds are raised by a fixed amount so their y matches the sprite's
            // placement; drawY follows.
            y -= 45;
            drawY = y;
            break;
         case 11:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 2;
            this.facingLeft = true;
            break;
         case 12:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 4;
            this.facingLeft = true;
            break;
         case 16:
            detectRange = 200;
            moveSpeed = 4;
            // Kind 16 starts paused in state 42 instead of walking.
            this.setState((byte) 42);
            this.facingLeft = true;
            break;
         case 17:
            // Bosses 17, 18, 19 and 22 set fixed stats, start at full health and return before the
            // common tail below.
            maxHealth = 1800;
            detectRange = 200;
            moveSpeed = 4;
            this.facingLeft = true;
            maxEnergy = 60 + level * 5;
            attackRange = 20;
            armor = 10;
            progress = 4 * level;
            this.health = maxHealth;
            return;
         case 18:
            maxHealth = 2000;
            detectRange = 200;
            moveSpeed = 4;
            this.facingLeft = true;
            maxEnergy = 60 + level * 5;
            attackRange = 20;
            armor = 10;
            progress = 4 * level;
            this.health = maxHealth;
            y -= 115;
            drawY = y;
            return;
         case 19:
            maxHealth = 2400;
            detectRange = 200;
            moveSpeed = 4;
            this.facingLeft = true;
            maxEnergy = 60 + level * 5;
            attackRange = 20;
            armor = 10;
            progress = 4 * level;
            this.health = maxHealth;
            y -= 95;
            drawY = y;
            return;
         case 21:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 5;
            this.facingLeft = true;
            y -= 75;
            drawY = y;
            break;
         case 22:
            maxHealth = 13500;
            detectRange = 200;
            moveSpeed = 4;
            this.facingLeft = true;
            maxEnergy = 60 + level * 5;
            attackRange = 100;
            // Kind 22's armor depends on the screen's phase: 250 in phase 1, otherwise 30.
            armor = game.phase == 1 ? 250 : 30;
            progress = 4 * level;
            this.health = maxHealth;
            return;
         case 23:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 5;
            this.facingLeft = true;
            break;
         default:
            detectRange = 200;
            this.setState((byte) 21);
            moveSpeed = 4;
            this.facingLeft = true;
            break;
      }

      // Common tail for ordinary kinds. Level 2 gives energy 70, range 22, armor 10, progress 8,
      // and health starts full.
      maxEnergy = 60 + level * 5;
      attackRange = (5 + level * 3) * 2;
      armor = level * 5;
      progress = 4 * level;
      this.health = maxHealth;
   }

   /**
    * While shaking, moves the actor 2 px right per tick and up by a growing amplitude in two arcs:
    * ticks 1 to 14 from the current amplitude, then ticks 16 to 29 from 5. From 8, the first arc
    * rises 8+9+...+21 = 203 px. It stops after tick 30.
    */
   public void updateShake() {
      if (shaking) {
         ++this.shakeTicks;
         if (this.shakeTicks > 0 && this.shakeTicks < 15) {
            this.x += 2;
            this.y -= this.shakeAmplitude;
            ++this.shakeAmplitude;
         } else if (this.shakeTicks == 15) {
            this.shakeAmplitude = 5;
         } else if (this.shakeTicks > 15 && this.shakeTicks < 30) {
            this.x += 2;
            this.y -= this.shakeAmplitude;
            ++this.shakeAmplitude;
         } else if (this.shakeTicks > 30) {
            this.shaking = false;
         }
      } else {
         // The tick count resets only while not shaking, so a new shake starts from tick 0.
         this.shakeTicks = 0;
      }
   }

   /**
    * Idle and patrol reaction toward otherEntity. playerYOffset is used as a horizontal radius and
    * the vertical gap must be under 20 px.
    */
   public void reactToPlayer(Entity myEntity, Entity otherEntity, int playerYOffset) {
      if (game.scripted) {
         return;
      }

      if (health <= 0) {
         return;
      }

      int mySpriteWidth = myEntity.x + myEntity.width / 2;
      int otherSpriteWidth = otherEntity.x + otherEntity.width / 2;
      switch (myEntity.state) {
         case 9:
            // turnReady is set before the test, so an idle actor engages as soon as the target is
            // in range and their centres differ.
            turnReady = true;
            if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                  && (Math.abs(otherEntity.y - myEntity.y) < 20)
                  && turnReady
                  && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
               if (mySpriteWidth > otherSpriteWidth) {
                  facingLeft = true;
                  turnTimer = 0;
                  setState((byte) 24);
                  turnReady = false;
                  return;
               } else if (mySpriteWidth < otherSpriteWidth) {
                  facingLeft = false;
                  turnTimer = 0;
                  turnReady = false;
                  setState((byte) 24);
                  return;
               }
            }
            break;
         case 17:
            turnReady = true;
            break;
         case 21:
            // Patrols with a 5 px downward push. After 15 ticks a turn is allowed, and at
            // nextTurnTicks the timer restarts, a new limit of 30..50 is drawn and half the time
            // the actor pauses in state 42.
            moveAndTurn(facingLeft ? -moveSpeed : (int) moveSpeed, 5);
            if (turnTimer > 15) {
               turnReady = true;
            }
            if (++turnTimer >= nextTurnTicks) {
               turnTimer = 0;
               turnReady = true;
               nextTurnTicks = GameScreen.randomInRange(30, 50);
               if (GameScreen.chance(50)) {
                  setState((byte) 42);
               }
            }

            if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                  && (Math.abs(otherEntity.y - myEntity.y) < 20)
                  && turnReady
                  && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
               // While patrolling it engages only a target it is already facing.
               if (mySpriteWidth > otherSpriteWidth && facingLeft) {
                  facingLeft = true;
                  turnTimer = 0;
                  setState((byte) 24);
                  turnReady = false;
                  return;
               } else if (mySpriteWidth < otherSpriteWidth && !facingLeft) {
                  facingLeft = false;
                  turnTimer = 0;
                  turnReady = false;
                  setState((byte) 24);
                  return;
               }
            }
            break;
         case 42:
            // After 15 paused ticks it walks again, heading back inside homeX..homeX+detectRange
            // or flipping at random when already inside.
            if (++turnTimer >= 15) {
               turnTimer = 0;
               setState((byte) 21);

               if (mySpriteWidth > homeX + detectRange) {
                  facingLeft = true;
               } else if (mySpriteWidth < homeX) {
                  facingLeft = false;
               } else if (GameScreen.chance(50)) {
                  facingLeft = !facingLeft;
               }
            }
            turnReady = true;
            break;
         default:
            break;
      }
   }

   /**
    * Reaction for kinds 10, 12 and 21. Kinds 21 and 10 ignore the vertical gap and tile slopes and
    * move by raw x; other kinds walk through moveAndTurn.
    */
   public void reactToEnemy(Entity myEntity, Entity otherEntity, int playerYOffset) {
      if (game.scripted) {
         return;
      }

      // A dead actor falls into state 8 here unless it is already in 6, 7, 8 or 19 or grounded is
      // set.
      if (health <= 0
            && state != 6
            && state != 8
            && state != 19
            && state != 7
            && !grounded) {
         setState((byte) 8);
         return;
      }

      int mySpriteWidth = myEntity.x + myEntity.width / 2;
      int otherSpriteWidth = otherEntity.x + otherEntity.width / 2;
      switch (myEntity.state) {
         case 9:
            // turnTimer advances only in states 21 and 42, so an idle actor engages only if it
            // arrived with the timer above 15.
            if (turnTimer > 15) {
               if (kind != 21 && kind != 10) {
                  if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                        && (Math.abs(otherEntity.y - myEntity.y) < 20)
                        && !shaking
                        && turnReady
                        && Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset) {
                     if (mySpriteWidth > otherSpriteWidth) {
                        facingLeft = true;
                        turnTimer = 0;
                        setState((byte) 24);
                        turnReady = false;
                        return;
                     } else if (mySpriteWidth < otherSpriteWidth) {
                        facingLeft = false;
                        turnTimer = 0;
                        turnReady = false;
                        setState((byte) 24);
                        return;
                     }
                  }
               } else {
                  if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                        && turnReady
                        && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
                     if (mySpriteWidth > otherSpriteWidth) {
                        facingLeft = true;
                        turnTimer = 0;
                        setState((byte) 24);
                        turnReady = false;
                        return;
                     } else if (mySpriteWidth < otherSpriteWidth) {
                        facingLeft = false;
                        turnTimer = 0;
                        turnReady = false;
                        setState((byte) 24);
                        return;
                     }
                  }
               }
            }
            break;
         case 17:
            turnReady = true;
            if (kind != 21 && kind != 10) {
               // Hurt knockback of 17 px opposite to facing. Most kinds also fall 15 px through
               // moveAndTurn, while 21 and 10 just shift x.
               moveAndTurn(facingLeft ? 17 : -17, 15);
            } else {
               this.x += (facingLeft ? 17 : -17);
            }
            break;
         case 21:
            if (kind != 21 && kind != 10) {
               moveAndTurn(facingLeft ? -moveSpeed : (int) moveSpeed, 15);
            } else {
               // Kinds 21 and 10 reverse at the map ends and whenever the tile under their new x
               // is not passable.
               if (this.x == 0 && facingLeft) {
                  facingLeft = false;
               }

               if (this.x == TileMap.mapSize[0] * 24 - width && !facingLeft) {
                  facingLeft = true;
               }

               this.x += (facingLeft ? -moveSpeed : (int) moveSpeed);
               if (!GameScreen.mapView.isPassable(this.x, y)) {
                  facingLeft = !facingLeft;
               }
            }

            if (turnTimer > 15) {
               turnReady = true;
            }
            if (++turnTimer >= nextTurnTicks) {
               turnTimer = 0;
               turnReady = true;
               nextTurnTicks = GameScreen.randomInRange(30, 50);
               if (GameScreen.chance(50)) {
                  setState((byte) 42);
               }
            }
            if (kind != 21 && kind != 10) {
               if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                     && (Math.abs(otherEntity.y - myEntity.y) < 20)
                     && turnReady
                     && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
                  if (mySpriteWidth > otherSpriteWidth) {
                     facingLeft = true;
                     turnTimer = 0;
                     setState((byte) 24);
                     turnReady = false;
                     return;
                  } else if (mySpriteWidth < otherSpriteWidth) {
                     facingLeft = false;
                     turnTimer = 0;
                     turnReady = false;
                     setState((byte) 24);
                     return;
                  }
               }
            } else {
               if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                     && turnReady
                     && Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset) {
                  if (mySpriteWidth > otherSpriteWidth) {
                     facingLeft = true;
                     turnTimer = 0;
                     setState((byte) 24);
                     turnReady = false;
                     return;
                  } else if (mySpriteWidth < otherSpriteWidth) {
                     facingLeft = false;
                     turnTimer = 0;
                     turnReady = false;
                     setState((byte) 24);
                     return;
                  }
               }
            }
            break;
         case 42:
            if (++turnTimer >= 15) {
               turnTimer = 0;
               if (kind != 21 && kind != 10) {
                  setState((byte) 21);
                  if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                        && (Math.abs(otherEntity.y - myEntity.y) < 20)
                        && turnReady
                        && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
                     if (mySpriteWidth > otherSpriteWidth) {
                        facingLeft = true;
                        turnTimer = 0;
                        setState((byte) 24);
                        turnReady = false;
                        return;
                     } else if (mySpriteWidth < otherSpriteWidth) {
                        facingLeft = false;
                        turnTimer = 0;
                        turnReady = false;
                        setState((byte) 24);
                        return;
                     }
                  }
               } else if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                     && turnReady
                     && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
                  if (mySpriteWidth > otherSpriteWidth) {
                     facingLeft = true;
                     turnTimer = 0;
                     setState((byte) 24);
                     turnReady = false;
                     return;
                  } else if (mySpriteWidth < otherSpriteWidth) {
                     facingLeft = false;
                     turnTimer = 0;
                     turnReady = false;
                     setState((byte) 24);
                     return;
                  }
               }

               // After choosing a heading from the home range, standing on a type-36 collision
               // area overrides it to face the target.
               if (mySpriteWidth > homeX + detectRange) {
                  facingLeft = true;
               } else if (mySpriteWidth < homeX) {
                  facingLeft = false;
               } else if (GameScreen.chance(50)) {
                  facingLeft = !facingLeft;
               }
               if (isSafeFooting(this.x, y)) {
                  if (mySpriteWidth > otherSpriteWidth)
                     facingLeft = true;
                  else
                     facingLeft = false;
               }
            }
            turnReady = true;
            break;
         default:
            break;
      }
   }

   /**
    * Reaction for kinds 20 and 23. Like reactToEnemy, except that engaging means walking (state
    * 21) or pausing (state 42) toward the target rather than entering state 24.
    */
   public void reactToPatroller(Entity myEntity, Entity otherEntity, int playerYOffset) {
      if (game.scripted) {
         return;
      }

      if (health <= 0
            && state != 6
            && state != 8
            && state != 19
            && state != 7
            && !grounded) {
         setState((byte) 8);
         return;
      }

      int mySpriteWidth = myEntity.x + myEntity.width / 2;
      int otherSpriteWidth = otherEntity.x + otherEntity.width / 2;
      switch (myEntity.state) {
         case 9:
            // An idle patroller waits more than 10 ticks and needs the target within the radius,
            // under 20 px vertically and no shake in progress.
            if (turnTimer > 10
                  && (Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                  && (Math.abs(otherEntity.y - myEntity.y) < 20)
                  && !shaking
                  && turnReady
                  && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
               if (mySpriteWidth > otherSpriteWidth) {
                  facingLeft = true;
                  turnTimer = 0;
                  setState((byte) 21);
                  turnReady = false;
                  return;
               } else if (mySpriteWidth < otherSpriteWidth) {
                  facingLeft = false;
                  turnTimer = 0;
                  turnReady = false;
                  setState((byte) 21);
                  return;
               }
            }
            break;
         case 17:
            turnReady = true;
            // Hurt knockback of 17 px with a 5 px downward push.
            moveAndTurn(facingLeft ? 17 : -17, 5);
            break;
         case 21:
            moveAndTurn(facingLeft ? -moveSpeed : (int) moveSpeed, 5);
            if (turnTimer > 15) {
               turnReady = true;
            }
            if (++turnTimer >= nextTurnTicks) {
               turnTimer = 0;
               turnReady = true;
               nextTurnTicks = GameScreen.randomInRange(30, 50);
               if (GameScreen.chance(50)) {
                  setState((byte) 42);
               }
            }
            if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                  && (Math.abs(otherEntity.y - myEntity.y) < 20)
                  && turnReady
                  && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
               if (mySpriteWidth > otherSpriteWidth) {
                  facingLeft = true;
                  turnTimer = 0;
                  setState((byte) 42);
                  turnReady = false;
                  return;
               } else if (mySpriteWidth < otherSpriteWidth) {
                  facingLeft = false;
                  turnTimer = 0;
                  turnReady = false;
                  setState((byte) 42);
                  return;
               }
            }
            break;
         case 42:
            if (++turnTimer >= 15) {
               turnTimer = 0;
               setState((byte) 21);
               if ((Math.abs(otherEntity.x - myEntity.x) < playerYOffset)
                     && (Math.abs(otherEntity.y - myEntity.y) < 20)
                     && turnReady
                     && (Math.abs(mySpriteWidth - otherSpriteWidth) < playerYOffset)) {
                  if (mySpriteWidth > otherSpriteWidth) {
                     facingLeft = true;
                     turnTimer = 0;
                     setState((byte) 21);
                     turnReady = false;
                     return;
                  } else if (mySpriteWidth < otherSpriteWidth) {
                     facingLeft = false;
                     turnTimer = 0;
                     turnReady = false;
                     setState((byte) 21);
                     return;
                  }
               }

               if (mySpriteWidth > homeX + detectRange) {
                  facingLeft = true;
               } else if (mySpriteWidth < homeX) {
                  facingLeft = false;
               } else if (GameScreen.chance(50)) {
                  facingLeft = !facingLeft;
               }
               if (isSafeFooting(this.x, y)) {
                  if (mySpriteWidth > otherSpriteWidth)
                     facingLeft = true;
                  else
                     facingLeft = false;
               }
            }
            turnReady = true;
            break;
         default:
            break;
      }
   }

   /**
    * Reaction for kind 16. It never engages; in idle, walk and pause it rechooses its heading on
    * every tick, so inside its home range the heading flips on about half the ticks unless it
    * stands on a type-36 area.
    */
   public void reactToWanderer(Entity myEntity, Entity otherEntity, int playerYOffset) {
      if (game.scripted) {
         return;
      }

      if (health <= 0
            && state != 6
            && state != 8
            && state != 19
            && state != 7
            && !grounded) {
         setState((byte) 8);
         return;
      }

      int mySpriteWidth = myEntity.x + myEntity.width / 2;
      int otherSpriteWidth = otherEntity.x + otherEntity.width / 2;
      switch (myEntity.state) {
         case 9:
         case 21:
         case 42:
            if (mySpriteWidth > homeX + detectRange) {
               facingLeft = true;
            } else if (mySpriteWidth < homeX) {
               facingLeft = false;
            } else if (GameScreen.chance(50)) {
               facingLeft = !facingLeft;
            }
            if (isSafeFooting(this.x, y)) {
               if (mySpriteWidth > otherSpriteWidth)
                  facingLeft = true;
               else
                  facingLeft = false;
            }
            break;
         case 17:
            turnReady = true;
            break;
         default:
            break;
      }
   }

   /**
    * Reaction for kind 23 under updateSpinning: walking state 21 moves by moveSpeed with a 5 px
    * downward push, and other states do nothing.
    */
   public void reactToSimple(Entity myEntity, Entity otherEntity, int playerYOffset) {
      int mySpriteWidth = myEntity.x + myEntity.width / 2;
      int otherSpriteWidth = otherEntity.x + otherEntity.width / 2;
      switch (myEntity.state) {
         case 21:
            moveAndTurn(facingLeft ? -moveSpeed : (int) moveSpeed, 5);
            break;
         default:
            break;
      }
   }

   /**
    * True when the body box at x,y overlaps a collision area of type 36.
    */
   public boolean isSafeFooting(int x, int y) {
      if (Collision.intersects(x, y, width, bodyHeight, 36))
         return true;

      return false;
   }

   /**
    * True when testX is within radius of centerX, ends included, and the two heights differ by
    * less than 10. centerX 100 and radius 20 accept testX 80..120.
    */
   public boolean inRange(int centerX, int testX, int radius, int y1, int y2) {
      if ((testX <= centerX + radius) && (testX >= centerX - radius)) {
         if (Math.abs(y2 - y1) < 10)
            return true;
         else
            return false;
      }
      return false;
   }

   /**
    * Strict test: a distance equal to the threshold returns false.
    */
   public boolean withinDistance(int x1, int x2, int threshold) {
      if (Math.abs(x1 - x2) < threshold) {
         return true;
      }
      return false;
   }

   // Walks ahead, turning around at walls, obstacles and ledges.
   public void moveAndTurn(int deltaX, int deltaY) {
      TileMap tileMap = GameScreen.mapView;
      // Probe half a body width ahead in the facing direction; x 200, width 30 and deltaX -4
      // facing left give 181.
      int ahead = this.x + deltaX + (facingLeft ? -(width / 2) : width / 2);

      // A wall at the feet or head flips the facing, but this tick's deltaX is still applied.
      if (!tileMap.isPassable(ahead, y) || !tileMap.isPassable(ahead, y - bodyHeight)) {
         facingLeft = !facingLeft;
         this.x += deltaX;
         return;
      }

      if (tileMap.hitTestTarget(ahead, y, tileMap.statics)) {
         facingLeft = !facingLeft;
         this.x += deltaX;
         return;
      }
      // Ledge guard: when the ground ahead is free, the actor is not on a slope and it is walking
      // in state 21, it snaps to the tile row, turns back and still takes this tick's step.
      if (GameScreen.mapView.isFreeAt(ahead, y + deltaY) && !tileMap.isTypeZeroAt(this.x + width / 2, y) && !tileMap.isTypeOneAt(this.x + width / 2, y)
            && !tileMap.isTypeZeroAt(this.x - width / 2, y) && !tileMap.isTypeOneAt(this.x - width / 2, y) && state == 21 && deltaX != 0) {
         y = (short) ((y + deltaY) / 24 * 24 - 1);
         facingLeft = !facingLeft;
         this.x += deltaX;
         return;
      }
      // The head probe here sits 20 px up, not at bodyHeight, so low ceilings only block if they
      // reach that height.
      if (GameScreen.mapView.isPassable(ahead, y) && GameScreen.mapView.isPassable(ahead, y - 20)) {
         this.x += deltaX;
      } else {
         // Blocked: x snaps to the right edge of the probe's tile when moving left, or to its left
         // edge minus width minus 1 when moving right, and the facing flips.
         if (deltaX < 0)
            this.x = (short) (ahead / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
         else
            this.x = (short) (ahead / TileMap.tileWidth * TileMap.tileWidth - width - 1);
         facingLeft = !facingLeft;
      }

      if (deltaY > 0) {
         if (tileMap.isFreeAt(ahead, y + deltaY) && GameScreen.stage != 19 && GameScreen.stage != 16) {
         }
         // Here a false from isFreeAt means ground below, so the actor lands on the tile row.
         if (!tileMap.isFreeAt(ahead, y + deltaY)) {
            // grounded is cleared before spawnDust, so a landing through this branch takes the
            // stand-up path, not the kill path.
            grounded = false;
            spawnDust();
            y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
         } else if (tileMap.isSolidAt(this.x + width / 2, y + deltaY)) {
            spawnDust();
            y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
         } else {
            y += deltaY;
            if (state != 15 && state != 7 && state != 8 && state != 40)
               hitWall = true;
         }
      } else if (deltaY < 0) {
         if (tileMap.isBlockedAt(ahead, y + deltaY - bodyHeight) && tileMap.isBlockedAt(ahead, y + deltaY - bodyHeight)) {
            y += deltaY;
         } else {
            y = (short) ((y + deltaY - bodyHeight) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + bodyHeight);
            hitWall = true;
         }
      }

      // Slopes are probed at the body centre and then at x; the y formulas match moveAndCollide.
      if (tileMap.isTypeZeroAt(this.x + width / 2, y) && deltaY > 0) {
         spawnDust();
         y = (short) (y / 24 * 24 + 24 - (this.x + width / 2) % 24 - 1);
      } else if (tileMap.isTypeOneAt(this.x + width / 2, y) && deltaY > 0) {
         spawnDust();
         y = (short) (y / 24 * 24 + (this.x + width / 2) % 24 - 1);
      } else if (tileMap.isTypeZeroAt(this.x, y) && deltaY > 0) {
         spawnDust();
         y = (short) (y / 24 * 24 + 24 - (this.x + width / 2) % 24 - 1);
      } else if (tileMap.isTypeOneAt(this.x, y) && deltaY > 0) {
         spawnDust();
         y = (short) (y / 24 * 24 + (this.x + width / 2) % 24 - 1);
      } else if (hitWall && kind != 21 && kind != 10) {
         setState((byte) 15);
      }

      hitWall = false;
      // Clamped in game states 7 and 43 regardless of script or death; there is no maxScrollX
      // bound here.
      if (GameCanvas.gameState == 7 || GameCanvas.gameState == 43) {
         if (GameScreen.mapView.followX)
            this.x = (short) Math.max(TileMap.scrollX, this.x);
         else
            this.x = (short) Math.max(0, this.x);

         this.x = (short) Math.min(this.x, TileMap.mapSize[0] * 24 - width);
         y = (short) Math.max(10, y);
      }

      // Reaching either map end turns the actor back inward.
      if (this.x == 0 && facingLeft)
         facingLeft = false;
      if (this.x == TileMap.mapSize[0] * 24 - width && !facingLeft)
         facingLeft = true;
   }

   /**
    * Reads held direction flags each player tick: any held direction re-enables drift, and from a
    * settled idle a held left or right starts walking. Left is tested first, so holding both walks
    * left.
    */
   public void updateInputFacing() {
      if (GameCanvas.isFlagSet(52) || GameCanvas.isFlagSet(-3) || GameCanvas.isFlagSet(54) || GameCanvas.isFlagSet(-4)) {
         canMove = true;
      }

      if (this.state == 9 && this.nextState == 9) {
         if (GameCanvas.isFlagSet(52) || GameCanvas.isFlagSet(-3)) {
            facingLeft = true;
            setState((byte) 21);
         } else if (GameCanvas.isFlagSet(54) || GameCanvas.isFlagSet(-4)) {
            facingLeft = false;
            setState((byte) 21);
         }
      }
   }
}
