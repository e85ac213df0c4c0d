/**
 * Drives one game actor per instance through a byte state machine: kind 0, set by setupStage, uses
 * the hero's motions and key handling, and other kinds run enemy scripts and AI. paint() is the
 * per-frame entry: it adopts nextState (written by setState) as state, resets frameIndex on a
 * change, counts down invulnTimer and dispatches on kind to updateFrame, runCutscene, playScript
 * plus a reactTo method, runSequence, runAttackScriptB, runAttackScript or updateScene. The script
 * runners find the AnimationData row whose column 0 equals the state, read the frame from column 2
 * + frameIndex and, at the row end, loop or switch to the state in column 1. Movement goes through
 * moveWithCollision and moveSimple for the hero and moveAndBounce for enemies, all querying the
 * LevelScene of the static game field that every instance shares. drawSprite renders from frame,
 * drawX and drawY, while takeDamage, applyDamage and emitEffects handle hits and drops.
 */
public final class Player extends Entity
{
    /**
     * State codes compared with state and nextState. The switches also use raw codes such as 5,
     * 15, 24, 25, 40, 42, 45, 50, 53, 55, 56 and 57, so a new constant must not reuse a value
     * already handled as a raw number.
     */
    public static final byte IDLE = 0;
    public static final byte RUN = 1;
    public static final byte JUMP = 2;
    public static final byte FALL = 3;
    public static final byte LAND = 4;
    public static final byte HURT = 6;
    public static final byte DIE = 7;
    public static final byte ATTACK = 8;
    public static final byte CROUCH = 9;
    public static final byte CLIMB = 10;
    public static final byte SWIM = 11;
    public static final byte SLIDE = 12;
    public static final byte BOUNCE = 20;
    public static final byte FLOAT = 21;
    public static final byte WARP = 23;
    public static final byte SPIN = 16;
    public static final byte STRIKE = 17;
    public static final byte GUARD = 18;
    public static final byte THROW = 19;
    public static final byte STUN = 22;
    /**
     * Same value as ATTACK, so it cannot appear as a second case label beside ATTACK in one
     * switch.
     */
    public static final byte ATTACK_HIGH = ATTACK;
    /**
     * Static, so one value is shared by every Player: the hero's state 5 uses it as its downward
     * step, while kind 22's FLOAT logic in updateScene resets it to 16 and lowers it by 1 a frame
     * to a floor of 5.
     */
    public static byte jumpSpeed = 16;
    /**
     * Static vertical offset added to drawY when drawing and to several spawn points.
     */
    public static byte bodyOffset = 10;
    /**
     * Static: each constructor call overwrites it, so every Player uses the GameScreen passed to
     * the latest constructor.
     */
    public static GameScreen game;
    public static boolean autoScroll = true;
    /**
     * Frame counter for kind 22: updateScene times its spawns and state changes with it and
     * increments it once per call; setState sets it back to 0.
     */
    public int frameCount = 0;
    /**
     * Set to 1 on the frame kind 22's state 13 spawns its projectile, and back to 0 on later
     * frames and by setState.
     */
    public int attackFlag = 0;
    /**
     * Frames spent in the current state by the boss runners; setState clears it, and their FLOAT
     * cases compare it with 30 or 20 to pick the next move.
     */
    public int stateTicks = 0;
    public byte animSpeed;
    public byte nextState;
    public byte stance;
    /**
     * Frames of protection after a hit: paint and tickFinale lower it by one per call, takeDamage
     * ignores hits while it is above 0, and drawSprite shows an enemy's status bar while it runs.
     */
    public byte invulnTimer;
    /**
     * Set once the actor starts dying; it blocks key input and the position clamp in
     * moveWithCollision, and the fall-out checks test it so they fire once.
     */
    boolean dying = false;
    byte frame;
    /**
     * For the hero's HURT, DIE and 15 motion it decides whether the sideways step is taken. Held
     * direction keys set it; landings in moveWithCollision and every takeDamage call clear it.
     */
    boolean flipped = true;
    /**
     * Jump pressed during HURT or DIE; updateFrame turns it into state 25, and any landing clears
     * it.
     */
    boolean jumpQueued = false;
    /**
     * Used only on stage 80: while the jump key is held, runCutscene's state 53 climbs 5 px a
     * frame instead of sinking.
     */
    boolean movingUp;
    /**
     * Set inside a move call when a downward step falls freely or an upward step hits a ceiling;
     * the same call switches the actor to state 15 and clears it before returning.
     */
    boolean wallHit = false;
    /**
     * Added to the collision probes and diagonal-cell test points, shifting them 10 px left.
     */
    public int headOffset = -10;
    /**
     * Destination of the FLOAT motion in animate, together with targetY.
     */
    int targetX;
    int targetY;
    byte[] collisionData = null;
    byte[] attackData = null;
    byte[] frameSeq = null;
    int scrollX;
    int scrollY;
    int kindOfSet;
    int gravity;
    int speedX;
    int speedY;
    int maxSpeed;
    int lastFrame;
    /**
     * Vertical speed of the hero's HURT and DIE arcs: HURT sets it to -24, advanceSlide raises it
     * by slideStep up to 24, and each of the two move calls per frame uses half of it.
     */
    int slideOffset;
    int slideStep = 4;
    int minFrame = -2;
    /**
     * Phase of kind 22's FLOAT loop: 1 travels left and up, 3 swings, 2 travels right and down, 4
     * swings, then 1 again.
     */
    int platformPhase = 1;
    boolean paused = false;
    /**
     * Call counter for advanceSwing; set to 0 when phase 3 or 4 starts.
     */
    int phaseTicks = 0;
    /**
     * Makes kind 22's state 13 spawn its projectile once per entry; setState clears it.
     */
    boolean hasSpawned = false;
    /**
     * Frames the hero has stood in CROUCH; on the 21st updateFrame switches to state 50.
     */
    short fireCooldown = 0;
    /**
     * Drawn with nextRandomBelow(40) on frame 0 of a skill state and compared with threshold on
     * every frame of that state.
     */
    int rollValue = 0;
    int threshold = 0;
    /**
     * Set while in state 25; in DIE it stops a queued jump from starting state 25, and a landing
     * clears it.
     */
    boolean ducking = false;
    int attackTimer;
    /**
     * Which skill key started the current skill: 0, 1, 3 and 2 for keys 35, 42, 55 and 57. The
     * skill states read sceneManager.levels[3 - slotIndex].
     */
    int slotIndex = 0;
    /**
     * In state 10, the frameIndex at which the hero returns to CROUCH; it starts at 4 and further
     * jump presses raise it to 9, then 20.
     */
    byte phaseStep;
    final byte animBase = 4;
    final byte stopFrame = 9;
    final byte maxX = 20;
    /**
     * Read by playLandingEffect and the enemy death checks; setupStage and moveAndBounce set it to
     * false.
     */
    boolean onGround = false;
    boolean airborne;
    int lastSlot = -1;
    int bonusCount;
    /**
     * Lets an enemy's AI start an attack or reaction; the AI sets it after enough think ticks and
     * clears it when it commits to a move.
     */
    boolean aggro;
    /**
     * Turns on updateKnockback's arc; the CROUCH checks in reactToEnemy and reactToPlayer do not
     * react while it is set.
     */
    boolean knockedBack = false;
    int knockbackTicks = 0;
    int knockbackSpeed = 10;
    /**
     * thinkTicks value at which a walking enemy may pause; loadFromData draws it with
     * randomRange(15, 25), later switches with randomRange(30, 50).
     */
    int nextSwitchTicks = 20;
    /**
     * Per-enemy timer counted up in FLOAT and 42 and reset to 0 whenever the AI commits to a move.
     */
    int thinkTicks;

    /**
     * lockX and lockY start far off at -500; setState(13) overwrites them with the current
     * position before updateScene's state 13 reads them.
     */
    public Player(GameScreen game)
    {
        super();
        this.game = game;
        this.lockX = -500;
        this.lockY = -500;
    }

    /**
     * Places the hero at the start of stage stageNum in CROUCH with fixed stats. Stage 80 takes a
     * separate path into state 53, which runCutscene moves; that path refills health and energy to
     * the current maximums without setting new ones.
     */
    public void setupStage(int stageNum)
    {
        if (game.stageId == 80)
        {
            nextState = 53;
            state = 53;
            setState((byte) 53);
            frameIndex = 0;
            posX = 10;
            posY = 150;
            drawX = posX;
            drawY = posY + bodyOffset;
            health = maxHealth;
            energy = maxEnergy;
            movingUp = false;
            return;
        }

        // state and nextState are written directly and match, so the first paint sees no pending
        // change and starts the CROUCH row at frame 0.
        nextState = CROUCH;
        state = CROUCH;
        frameIndex = 0;
        frameCount = 0;
        invulnTimer = 0;
        onGround = false;
        kind = 0;
        autoScroll = true;
        // Start height per stage, indexed by stageNum; there are 17 entries, so stageNum must be 0
        // to 16. Example: stage 2 starts at 839.
        posY = new int[]
        { 863, 623, 839, 527, 647, 863, 911, 887, 527, 1799, 2543, 623, 647, 863, 527, 863, 263 }
        [stageNum];
        // Stage 10 alone starts further right, at 312.
        posX = (game.stageId == 10) ? 312 : 50;
        // applyItemEffects runs before the fixed values below, so 180, 240 and 60 replace whatever
        // it leaves in maxHealth, maxEnergy and power.
        GameCanvas.sceneManager.applyItemEffects();
        maxHealth = 180;
        maxEnergy = 240;
        power = 60;

        if ((game.stageId == 0) || (game.stageId == 23))
        {
            health = maxHealth;
            energy = maxEnergy;
        }

        startY = posY;
        dying = false;
        drawX = posX;
        drawY = posY + bodyOffset;
        health = maxHealth;
        energy = maxEnergy;
    }

    /**
     * Runs on every touchdown from the move methods: clears ducking and jumpQueued, and ends the
     * airborne state only when the current state is 15, DIE, 29, STRIKE or 25. It tests state, not
     * nextState, so a change requested earlier in the same frame is not seen.
     */
    private void playLandingEffect()
    {
        ducking = false;
        jumpQueued = false;

        if (state == 15 || state == 7 || state == 29 || state == 17 || state == 25)
        {
            // With onGround set the landing is fatal: ATTACK with health 0. moveAndBounce clears
            // onGround right before one of its calls, so that call takes the other branch.
            if (onGround)
            {
                setState(ATTACK);
                health = 0;
            }
            else
            {
                setState(CROUCH);
                // Two type 1 effects flank the landing point: facing left at posX - 24 and posX +
                // 8, facing right at posX - 28 and posX + 3.
                game.addEffect(posX + (facingLeft ? -24 : -28), posY + 10, (byte) 1, 0, 0, 0);
                game.addEffect(posX + (facingLeft ? 8 : 3), posY + 10, (byte) 1, 1, 0, 0);
            }
        }
    }

    /**
     * Moves the hero by dx, then by dy, against level objects and tiles, snapping to the
     * obstacle's edge instead of entering it. Afterwards it corrects the height on diagonal cells,
     * turns an unsupported fall into state 15 and clamps to the camera and map. Callers split long
     * moves into two calls so each probe covers half the distance.
     */
    public void moveWithCollision(int dx, int dy)
    {
        LevelScene level = game.stage;

        // In game state 32 nothing moves.
        if (GameCanvas.gameState == 32)
        {
            return;
        }

        // Leading-edge probe offset: headOffset + dx when dx < 0, otherwise headOffset + dx +
        // width. Example with width 15: dx 8 probes posX + 13, dx -8 probes posX - 18; with dx 0
        // the facing picks the side.
        int probeX = headOffset + dx + (dx < 0 ? 0 : (dx == 0 ? (facingLeft
                ? 0 : width) : width));

        // The obstacle tests run in priority order and the first hit decides posX; only when none
        // hits does posX move by dx.
        if (dx != 0)
        {
            // waveTable actors are probed 10 px above the feet on the leading side; a hit puts
            // posX 24 px right of hitX when moving left, or 6 px left of it when moving right.
            if ((dx < 0) && (level.findActorHit(posX - (width / 2) - 3, posY - 10, level.waveTable)))
            {
                posX = level.hitX + 24;
            }
            else if ((dx > 0) && (level.findActorHit(posX + (width / 2), posY - 10, level.waveTable)))
            {
                posX = level.hitX - 6;
            }
            else if (level.findBarrierHit(posX + probeX, posY, level.barrierTable))
            {
                if (dx < 0)
                    posX = level.barrierTable[level.hitIndex][0] + 20;
                else
                    posX = level.barrierTable[level.hitIndex][0] - game.hero.width - 1;
            }
            else if (level.findBlockHit(posX + probeX, posY, level.blockTable))
            {
                if (dx < 0)
                    posX = level.blockTable[game.stage.hitBlockIndex][0] + 48 + 1;
                else
                    posX = level.blockTable[game.stage.hitBlockIndex][0] - game.hero.width - 1;

            }
            else if (!level.isFreeAt(posX + probeX, posY) || !level.isFreeAt(posX + probeX, posY - height))
            {
                // Snap to the tile edge: left moves go to the blocked tile's right edge plus
                // width, right moves to its left edge minus width minus 1. For a tile width of 24
                // and posX + probeX = 100, a right move ends at 96 - width - 1.
                if (dx < 0)
                    posX = (short) (((posX + probeX) / LevelScene.tileWidth) * LevelScene.tileWidth + LevelScene.tileWidth + width);
                else
                    posX = (short) (((posX + probeX) / LevelScene.tileWidth) * LevelScene.tileWidth - width - 1);

            }
            else
            {
                posX += dx;
            }
        }

        // Falling: moving platforms and objects are tried first, in this order, then the tile map;
        // each landing sets posY to the surface height and calls playLandingEffect.
        if (dy > 0)
        {
            // Conveyor landing also shifts posX by conveyorPush. Clearing flipped on this and the
            // other landings stops the sideways drift of the HURT, DIE and 15 motions.
            if (level.checkConveyorLanding(posX + dx, posY + dy, level.conveyorTable))
            {
                flipped = false;
                posX -= level.conveyorPush;
                posY = level.targetY;
                playLandingEffect();
            }
            else if (level.checkShuttleLanding(posX + dx, posY + dy, level.shuttleTable))
            {
                flipped = false;
                posY = level.targetY;
                playLandingEffect();
            }
            else if (level.checkCrumblerLanding(posX + dx, posY + dy, level.crumblerTable))
            {
                flipped = false;
                posY = level.targetY;
                playLandingEffect();
            }
            else if (level.checkPlatformRide(posX + level.pushX, posY + dy + level.pushY))
            {
                // Moving platform: it is tested at the position the platform pushes to, and the
                // hero is carried by pushX.
                posX += level.pushX;
                posY = level.targetY;
                playLandingEffect();
            }
            else if (level.findHitCrate(posX + dx, posY + dy, level.barrelTable))
            {
                // Crate landing puts the feet 24 px above the crate's y, found in barrelTable by
                // grabIndex.
                posY = level.barrelTable[game.stage.grabIndex][1] - 24;
                playLandingEffect();
            }
            else if (level.findActorHit(posX, posY, level.waveTable))
            {
                flipped = false;
                posY = level.actorLandingY;
                playLandingEffect();
            }
            else if (level.isPassable(posX - 5, posY + dy)
                    && level.isPassable(posX + 5, posY + dy))
            {
                // Both foot points, 5 px either side, are passable. A special cell under the probe
                // point still counts as floor; otherwise the hero falls by dy.
                if (level.isSpecialAt(posX + width / 2 + headOffset, posY + dy))
                {
                    playLandingEffect();
                    // Snap one pixel above the tile boundary: with a tile height of 24 and posY +
                    // dy = 250 the feet end at 239.
                    posY = (short) (((posY + dy) / LevelScene.tileHeight) * LevelScene.tileHeight - 1);
                }
                else
                {
                    posY += dy;
                    // A free fall in any state other than 15, DIE, STRIKE, 8, 40 and 25 sets
                    // wallHit, which makes the end of this call request state 15.
                    if ((state != 15) && (state != 7) && (state != 17) && (state != 8)
                            && (state != 40) && (state != 25))
                    {
                        wallHit = true;
                    }
                }
            }
            else
            {
                // A floor tile under either foot point: land on top of it.
                playLandingEffect();
                posY = (short) (((posY + dy) / LevelScene.tileHeight) * LevelScene.tileHeight - 1);
            }
        }
        else if (dy < 0)
        {
            // Rising: both head points at the new height must be open; otherwise the head is
            // placed just below the blocking tile and wallHit is set.
            if (level.isOpenAt(posX - 5, posY + dy - height)
                    && level.isOpenAt(posX + 5, posY + dy - height))
            {
                posY += dy;
            }
            else
            {
                // Example with a tile height of 24, height 55, posY 200 and dy -10: the head test
                // is at 135, and posY becomes 120 + 24 + 55 = 199.
                posY = (short) (((posY + dy - height) / LevelScene.tileHeight)
                        * LevelScene.tileHeight + LevelScene.tileHeight + height);
                wallHit = true;
            }
        }

        // Diagonal cells, only while falling: the height inside a 24 px cell depends on the probe
        // x (posX + width / 2 + headOffset). For posY 100 and probe x 30 (30 % 24 = 6), a hazard
        // cell gives 96 + 24 - 6 - 1 = 113 and a solid cell 96 + 6 - 1 = 101, so the two kinds
        // slope in opposite directions.
        if ((level.isHazardAt(posX + width / 2 + headOffset, posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) ((((posY / 24) * 24) + 24 - ((posX + width / 2 + headOffset) % 24)) - 1);
        }
        else if ((level.isSolidAt(posX + width / 2 + headOffset, posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) (((posY / 24) * 24) + ((posX
                    + width / 2 + headOffset) % 24) - 1);
        }
        else if (wallHit)
        {
            // Reached only when no diagonal cell caught the fall.
            setState((byte) 15);
        }

        // Cleared so the flag never outlives this call.
        wallHit = false;

        // Clamping applies in game state 7 while no script plays and the hero is not dying, and in
        // game state 43.
        if (((GameCanvas.gameState == 7) && (!game.scriptPlaying) && (!dying)) || (GameCanvas.gameState == 43))
        {

            // With a limited camera the hero stays between cameraX and maxCameraX - width,
            // otherwise only x >= 0 is kept; in both cases the map width, mapCells[0] cells of 24
            // px, minus width is the right bound.
            if (game.stage.limitedCamera)
            {
                posX = (short) Math.max(LevelScene.cameraX, posX);
                posX = (short) Math.min(posX, level.maxCameraX
                        - width);
            }
            else
                posX = (short) Math.max(0, posX);


            posX = (short) Math.min(posX, (LevelScene.mapCells[0] * 24)
                    - width);
            // Keeps posY at 10 or more.
            posY = (short) Math.max(10, posY);
        }
    }

    /**
     * Same horizontal collision as moveWithCollision, but the vertical part applies only upward
     * steps, with no ceiling test, ignores dy > 0 and does not clamp posY at the end.
     */
    public void moveSimple(int dx, int dy)
    {
        LevelScene level = game.stage;
        if (GameCanvas.gameState == 32) return;
        int probeX = headOffset + dx + (dx < 0 ? 0 : (dx == 0 ? (facingLeft ? 0 : width) : width));

        if (dx != 0)
        {
            if (dx < 0 && level.findActorHit(posX - (width / 2) - 3, posY - 10, level.waveTable))
            {
                posX = level.hitX + 24;
            }
            else if (dx > 0 && level.findActorHit(posX + (width / 2), posY - 10, level.waveTable))
            {
                posX = level.hitX - 6;
            }
            else if (level.findBarrierHit(posX + probeX, posY, level.barrierTable))
            {
                if (dx < 0)
                    posX = level.barrierTable[level.hitIndex][0] + 20;
                else
                    posX = level.barrierTable[level.hitIndex][0] - game.hero.width - 1;
            }
            else if (level.findBlockHit(posX + probeX, posY, level.blockTable))
            {
                if (dx < 0)
                    posX = level.blockTable[game.stage.hitBlockIndex][0] + 48 + 1;
                else
                    posX = level.blockTable[game.stage.hitBlockIndex][0] - game.hero.width - 1;
            }
            else if (!level.isFreeAt(posX + probeX, posY) || !level.isFreeAt(posX + probeX, posY - height))
            {
                if (dx < 0)
                    posX = (short) (((posX + probeX) / LevelScene.tileWidth) * LevelScene.tileWidth + LevelScene.tileWidth + width);
                else
                    posX = (short) (((posX + probeX) / LevelScene.tileWidth) * LevelScene.tileWidth - width - 1);
            }
            else
                posX += dx;
        }

        if (dy < 0)
        {
            posY += dy;
        }

        if (wallHit) setState((byte) 15);
        wallHit = false;
        if (((GameCanvas.gameState == 7) && (!game.scriptPlaying) && (!dying)) || (GameCanvas.gameState == 43))
        {
            if (game.stage.limitedCamera)
            {
                posX = (short) Math.max(LevelScene.cameraX, posX);
                posX = (short) Math.min(posX, level.maxCameraX - width);
            }
            else
                posX = (short) Math.max(0, posX);
            posX = (short) Math.min(posX, (LevelScene.mapCells[0] * 24) - width);
        }
    }

    // Idle and float animation; while floating the actor moves towards (targetX, targetY).
    public void animate()
    {
        // Clears the per-frame data and draw offsets; each case writes offsets relative to the
        // position, which is added at the end.
        collisionData = null;
        attackData = null;
        frameSeq = null;
        drawX = 0;
        drawY = 0;

        switch (state)
        {
            case CROUCH:
                // Eight-entry loop; frameIndex wraps to 0 after the last entry.
                frameSeq = new byte[]
                {
                    0, 0, 1, 1, 0, 0, 2, 2
                }
                ;
                frame = (byte) frameSeq[frameIndex];
                if (++frameIndex == frameSeq.length)
                {
                    frameIndex = 0;
                }

                break;
            case FLOAT:

                frameSeq = new byte[]
                {
                    4, 5, 6, 7, 8, 9, 10, 11
                }
                ;
                frame = (byte) frameSeq[frameIndex];

                attackData = new byte[]
                {
                    0, -2, 0, 0, 0, -2, 0, 0
                }
                ;

                // approachTarget moves 6 px per axis per call and also increments frameIndex; on
                // arrival or after its step limit the actor goes straight to CROUCH, bypassing
                // setState.
                if (approachTarget(this, targetX, targetY, 6, 6))
                {
                    frameIndex = 0;
                    state = CROUCH;
                }

                // With approachTarget's own increment, frameIndex advances by two per call while
                // travelling, so entries 0, 2, 4 and 6 of the sequence are shown.
                if (++frameIndex >= frameSeq.length)
                    frameIndex = 0;
                break;

        }

        // The position is added last, so drawX and drawY end as position plus any offset set
        // above.
        drawX += posX;
        drawY += posY;
    }

    /**
     * Steps enemy toward the target by at most speedX and speedY per axis, snapping once within
     * one step. Example: posX 100, target 110, speed 6 gives 106, then 110. Returns true on
     * arrival; otherwise it counts calls in enemy.frameIndex, which also drives the animation, and
     * returns true once that count reaches 30.
     */
    public static boolean approachTarget(Player enemy, int targetX,
                                         int targetY, int speedX, int speedY)
    {
        if (Math.abs(enemy.posX - targetX) > speedX)
        {
            if (enemy.posX < targetX)
                enemy.posX += speedX;
            else
                enemy.posX -= speedX;
        }
        else
            enemy.posX = targetX;

        if (Math.abs(enemy.posY - targetY) > speedY)
        {
            if (enemy.posY < targetY)
                enemy.posY += speedY;
            else
                enemy.posY -= speedY;
        }
        else
            enemy.posY = targetY;

        if (enemy.posX == targetX && enemy.posY == targetY)
            return true;

        // gives up after 30 steps
        if (++enemy.frameIndex < 30)
            return false;
        else
            return true;
    }

    // Runs the attack script of kind 19 and spawns its hit boxes at the script's frames.
    public void runAttackScript(byte[][] a)
    {
        // An unknown state returns before anything else, so the actor keeps its old frame and
        // frameIndex stops.
        int i = findFrameIndex(state, a);

        if (i == -1) return;
        attackTimer = -80;

        // Death check. setState only records nextState, so the rest of this call still runs the
        // case for the current state, and paint switches to ATTACK on the next frame. ATTACK,
        // THROW and 35 are excluded so the death is not restarted.
        if (((state != ATTACK) && (state != THROW) && (state != 35)) && (health <= 0))
        {
            dying = true;
            health = 0;
            setState(ATTACK);
        }

        // Row layout: column 0 is the state, column 1 the state to follow, columns 2 and up the
        // frames.
        frame = a[i][2 + frameIndex];

        switch (state)
        {

            // Frame 2 of state 12 fires one type 29 projectile 20 px above the feet, at speed 20
            // in the facing direction.
            case 12:
                if (frameIndex == 2)
                {
                    game.addProjectile(this.posX, posY - 20, 29, (!facingLeft), (facingLeft
                            ? -20 : 20), 0, 50, 100, 0, game.skillHitBoxes);
                }

                break;
            case 13:
                // Frame 2 of state 13 fires three type 30 projectiles at speed 12: one 10 px below
                // posY, one 40 px above it, and one 40 px above and 60 px ahead.
                if (frameIndex == 2)
                {
                    game.addProjectile(this.posX, posY + 10, 30, (!facingLeft), (facingLeft
                            ? -12 : 12), 15, 30, 30, 0, game.skillHitBoxes);

                    game.addProjectile(this.posX, posY - 40, 30, (!facingLeft), (facingLeft
                            ? -12 : 12), 15, 30, 30, 0, game.skillHitBoxes);

                    game.addProjectile(this.posX + (facingLeft ? -60 : 60), posY - 40, 30, (!facingLeft), (facingLeft
                            ? -12 : 12), 15, 30, 30, 0, game.skillHitBoxes);
                }

                break;

            // Re-setting invulnTimer to 10 every frame keeps STRIKE protected, and the protection
            // runs out about 10 frames after STRIKE ends.
            case STRIKE:
                aggro = true;
                invulnTimer = 10;
                break;

            case FLOAT:

                // The patrol turns 10 px inside the camera edges. The checks against hero run
                // last, so keeping within 50 px of the hero wins over the camera edges.
                this.posX += facingLeft ? -6 : 6;

                if (this.posX < (LevelScene.cameraX + 10))
                {
                    facingLeft = false;
                }

                if (this.posX > (LevelScene.cameraX + 360) - 10)
                {
                    facingLeft = true;
                }

                if (this.posX < game.hero.posX - 50)
                {
                    facingLeft = false;
                }

                if (this.posX > game.hero.posX + 50)
                {
                    facingLeft = true;
                }

                thinkTicks++;

                // After more than 30 frames in FLOAT, a roll below 27 of nextRandomBelow(30) goes
                // to state 24; otherwise FLOAT restarts, which sets stateTicks back to 0.
                if (stateTicks > 30)
                {
                    if (game.nextRandomBelow(30) < 27)
                        setState((byte) 24);
                    else
                        setState(FLOAT);
                }

                break;

            case 24:

                // Frame 5 of state 24 picks the attack by distance: within 80 px state 12, farther
                // state 13.
                if (frameIndex == 5)
                {
                    if (Math.abs(game.hero.posX - this.posX) <= 80)
                    {
                        setState((byte) 12);
                    }
                    else
                        setState((byte) 13);
                }

                break;

            // A roll below 20 gives state 12, 20 to 39 gives state 13.
            case 45:
            {
                int rnd = game.nextRandomBelow(40);

                if (rnd < 20)
                {
                    setState((byte) 12);
                }
                else if ((rnd >= 20) && (rnd < 40))
                {
                    setState((byte) 13);
                }

                break;
            }

        }

        // frameIndex advances only in game state 7, so the script holds its frame in other game
        // states while stateTicks keeps counting.
        if (GameCanvas.gameState == 7)
        {
            frameIndex++;

        }

        stateTicks++;

        // Row end: a row of length 8 holds 6 frames and ends when frameIndex reaches 6; it loops
        // if column 1 equals column 0, else it goes to the state in column 1.
        if (frameIndex == (a[i].length - 2))
        {
            if (a[i][0] == a[i][1])
            {
                frameIndex = 0;
            }
            else
            {
                setState(a[i][1]);
            }
        }
    }

    /**
     * Per-frame update for the stage 80 run in state 53; paint calls it for kind 2. Leaving the
     * band 100 <= posY <= 274 kills the actor.
     */
    public void runCutscene()
    {
        if ((state != ATTACK) && (state != THROW))
        {
            if (health <= 0)
            {
                dying = true;
                health = 0;
                setState(ATTACK);
            }

            // health is zeroed after the health check has already run, so ATTACK is requested by
            // that check on the next call.
            if ((posY > 274) && (!dying))
            {
                dying = true;
                health = 0;
            }

            if ((posY < 100) && (!dying))
            {
                dying = true;
                health = 0;
            }
        }

        // No -1 check: the current state needs a row in heroMotions.
        int i = findFrameIndex(state, AnimationData.heroMotions);
        frame = AnimationData.heroMotions[i][2 + frameIndex];

        switch (state)
        {
            // State 53 moves 5 px right each frame, and 5 px up while movingUp is set or 5 px down
            // otherwise.
            case 53:
                posX += 5;

                if (movingUp)
                    posY -= 5;
                else
                    posY += 5;
                break;
        }

        // frameIndex advances on every call here, with no game-state check. At the end of the
        // ATTACK row the canvas switches to state 15 and sleepTime returns to 80.
        if (++frameIndex == AnimationData.heroMotions[i].length - 2)
        {
            if (state == ATTACK)
            {
                drawX += posX;
                drawY += posY;
                GameCanvas.setState((byte) 15);
                GameMIDlet.sleepTime = 80;
            }
            else
            {
                if (AnimationData.heroMotions[i][0] == AnimationData.heroMotions[i][1])
                {
                    frameIndex = 0;
                }
                else
                {
                    setState(AnimationData.heroMotions[i][1]);
                }
            }
        }
    }

    // Per-frame update by kind: runs the kind's script and AI and sets the draw position and size.
    public void paint()
    {
        collisionData = null;
        attackData = null;
        frameSeq = null;
        drawX = 0;
        drawY = 0;

        // This is where setState takes effect: a pending nextState becomes state one frame after
        // it was requested, and its row starts at frame 0.
        if (nextState != state)
        {
            frameIndex = 0;
            state = nextState;
        }

        if (invulnTimer > 0)
        {
            invulnTimer--;
        }

        // width and height are assigned after the update, so collision during this frame's update
        // uses the previous frame's size. Kinds 21 and 23 skip footOffset, kinds 17 to 19 also
        // shift drawX by offsetA or offsetB by facing, and a kind missing here gets no update.
        switch (kind)
        {
            // updateFrame reads keys, moves the actor and runs its heroMotions row.
            case 0:
                updateFrame();
                drawX += posX;
                drawY += posY + footOffset;
                width = 15;
                height = 55;
                break;
            // Kind 1 is only positioned; nothing updates its state or frame.
            case 1:
                drawX += posX;
                drawY += posY + footOffset;
                break;
            case 2:
                runCutscene();
                drawX += posX;
                drawY += posY + footOffset;
                width = 15;
                height = 55;
                break;
            case 10:
                playScript(AnimationData.kind10Motions);
                reactToEnemy(this, game.hero, 100);
                drawX += posX;
                drawY += posY + footOffset;
                width = 35;
                height = 35;
                break;
            case 12:
                playScript(AnimationData.kind12Motions);
                reactToEnemy(this, game.hero, 100);
                drawX += posX;
                drawY += posY + footOffset;
                width = 35;
                height = 35;
                break;
            // reactToOther only turns the actor and never starts an attack.
            case 16:
                playScript(AnimationData.kind16Motions);
                reactToOther(this, game.hero, 100);
                drawX += posX;
                drawY += posY + footOffset;
                width = 30;
                height = 40;
                break;
            case 17:
                runSequence(AnimationData.kind17Motions);
                drawX += posX;
                drawY += posY + footOffset;
                drawX += (facingLeft ? -offsetA : -offsetB);
                width = 190;
                height = 200;
                break;

            case 18:
                runAttackScriptB(AnimationData.kind18Motions);
                drawX += posX;
                drawY += posY + footOffset;
                drawX += (facingLeft ? -offsetA : -offsetB);
                width = 130;
                height = 230;
                break;

            case 19:
                runAttackScript(AnimationData.kind19Motions);
                drawX += posX;
                drawY += posY + footOffset;
                drawX += (facingLeft ? -offsetA : -offsetB);
                width = 200;
                height = 260;
                break;
            // reactToPlayer switches between walking and pausing and never attacks.
            case 20:
                playScript(AnimationData.kind20Motions);
                reactToPlayer(this, game.hero, 130);
                drawX += posX;
                drawY += posY + footOffset;
                width = 40;
                height = 65;
                break;
            case 21:
                playScript(AnimationData.kind21Motions);
                reactToEnemy(this, game.hero, 100);
                drawX += posX;
                drawY += posY;
                width = 30;
                height = 65;
                break;
            // updateScene moves kind 22 by setting its coordinates directly instead of through the
            // move methods.
            case 22:
                updateScene();
                drawX += posX;
                drawY += posY + footOffset;
                width = 70;
                height = 55;
                break;
            case 23:
                playScript(AnimationData.kind23Motions);
                reactToPlayer(this, game.hero, 100);
                drawX += posX;
                drawY += posY;
                width = 30;
                height = 35;
                break;
        }
    }

    /**
     * Same prelude as paint, but it handles only kind 23: it forces the actor to face right, calls
     * reactTo, which only walks in FLOAT, and sets a height of 65 where paint sets 35.
     */
    public void tickFinale()
    {
        collisionData = null;
        attackData = null;
        frameSeq = null;
        drawX = 0;
        drawY = 0;

        if (nextState != state)
        {
            frameIndex = 0;
            state = nextState;
        }

        if (invulnTimer > 0)
            invulnTimer--;
        switch (kind)
        {

            case 23:

                facingLeft = false;
                playScript(AnimationData.kind23Motions);
                reactTo(this, game.hero, 100);
                drawX += posX;
                drawY += posY;
                width = 30;
                height = 65;
                break;
        }
    }

    // Steps through the animation script row of the current state and moves on to the row's next state.
    public void playScript(byte[][] a)
    {
        // Unknown state: nothing changes this frame.
        int i = findFrameIndex(state, a);

        if (i == -1) return;

        frame = a[i][2 + frameIndex];

        switch (state)
        {
            case ATTACK:
                if (frameIndex == 0)
                {
                }

                break;
            // CROUCH frames after the second allow the AI to act.
            case CROUCH:
                if (frameIndex > 1)
                {
                    aggro = true;
                }

                break;

            // State 15 falls 14 + frameIndex px, capped at 20: frame 3 falls 17 px, frame 6 and
            // later 20 px, through moveAndBounce with no sideways step.
            case 15:
                int t = 14 + frameIndex;
                if (t > 20) t = 20;
                moveAndBounce(0, t);

                break;

            case STRIKE:
                aggro = true;
                break;
        }

        // Frames advance in game states 7 and 43, whereas the boss runners advance only in 7.
        if (GameCanvas.gameState == 7 || GameCanvas.gameState == 43)
        {
            frameIndex++;
        }

        // Row end: loop, or follow column 1; a row for state 40 follows column 1 only when
        // kindOfSet is 10 and otherwise goes to 42.
        if (frameIndex == (a[i].length - 2))
        {
            if (a[i][0] == a[i][1])
            {
                frameIndex = 0;
            }
            else if (a[i][0] == 40)
            {
                if (kindOfSet == 10)
                {
                    setState(a[i][1]);
                }
                else
                {
                    setState((byte) 42);
                }
            }
            else
                setState(a[i][1]);
        }
    }

    /**
     * Script runner for kind 17, read from kind17Motions. It works like runAttackScript with
     * different projectiles, and its state 24 picks the attack by distance the other way round.
     */
    public void runSequence(byte[][] a)
    {
        int i = findFrameIndex(state, a);

        if (i == -1) return;
        attackTimer = -100;

        if (((state != ATTACK) && (state != THROW) && (state != 35)) && (health <= 0))
        {
            dying = true;
            health = 0;
            setState(ATTACK);
        }

        frame = a[i][2 + frameIndex];
        switch (state)
        {
            // All three type 23 shots fire on frame 0, at speeds 17, 10 and 4 in the facing
            // direction, each one clearing hitPauseFlag first.
            case 12:
                if (frameIndex == 0)
                {
                    game.hitPauseFlag = 0;
                    game.addProjectile(this.posX, this.posY, 23, (!facingLeft), (facingLeft
                            ? -17 : 17), 2, 10, 20, 0, game.skillHitBoxes);
                }

                if (frameIndex == 0)
                {
                    game.hitPauseFlag = 0;
                    game.addProjectile(this.posX, this.posY, 23, (!facingLeft), (facingLeft
                            ? -10 : 10), 2, 10, 20, 0, game.skillHitBoxes);
                }

                if (frameIndex == 0)
                {
                    game.hitPauseFlag = 0;
                    game.addProjectile(this.posX, this.posY, 23, (!facingLeft), (facingLeft
                            ? -4 : 4), 2, 10, 20, 0, game.skillHitBoxes);
                }

                break;

            // Frame 1 of state 13 fires one type 21 projectile at speed 20.
            case 13:
                if (frameIndex == 1)
                {
                    game.addProjectile(this.posX, this.posY, 21, (!facingLeft), (facingLeft
                            ? -20 : 20), 0, 0, 0, 0, game.skillHitBoxes);
                }

                break;

            case STRIKE:
                aggro = true;
                invulnTimer = 10;
                break;

            // Same patrol as kind 19: 6 px a frame, turning 10 px inside the camera edges and when
            // more than 50 px from the hero.
            case FLOAT:

                this.posX += facingLeft ? -6 : 6;

                if (this.posX < (LevelScene.cameraX + 10))
                {
                    facingLeft = false;
                }

                if (this.posX > (LevelScene.cameraX + 360) - 10)
                {
                    facingLeft = true;
                }

                if (this.posX < game.hero.posX - 50)
                {
                    facingLeft = false;
                }

                if (this.posX > game.hero.posX + 50)
                {
                    facingLeft = true;
                }

                thinkTicks++;

                if (stateTicks > 30)
                {
                    if (game.nextRandomBelow(30) < 27)
                        setState((byte) 24);
                    else
                        setState(FLOAT);
                }

                break;
            // Frame 5 picks by distance: within 100 px state 13, farther state 12.
            case 24:
                if (frameIndex == 5)
                {
                    if (Math.abs(game.hero.posX - this.posX) <= 100)
                        setState((byte) 13);
                    else
                        setState((byte) 12);
                }
                break;

            case 45:
            {
                int rnd = game.nextRandomBelow(40);

                if (rnd < 20)
                {
                    setState((byte) 12);
                }
                else if ((rnd >= 20) && (rnd < 40))
                {
                    setState((byte) 13);
                }

                break;
            }
        }

        stateTicks++;

        if (GameCanvas.gameState == 7)
        {
            frameIndex++;
        }

        if (frameIndex == (a[i].length - 2))
        {
            if (a[i][0] == a[i][1])
            {
                frameIndex = 0;
            }
            else
            {
                setState(a[i][1]);
            }
        }
    }

    /**
     * Script runner for kind 18. Its shots in states 11 to 13 appear at the hero with speed 0 when
     * the hero is within 70 px and fly from the actor otherwise; in FLOAT it keeps facing the
     * hero.
     */
    public void runAttackScriptB(byte[][] a)
    {
        int i = findFrameIndex(state, a);

        if (i == -1) return;
        attackTimer = -100;

        if (((state != ATTACK) && (state != THROW) && (state != 35)) && (health <= 0))
        {
            dying = true;
            health = 0;
            setState(ATTACK);
        }

        frame = a[i][2 + frameIndex];

        switch (state)
        {
            case 11:
                if (frameIndex == 2)
                {
                    // Within 70 px, the three boxes spawn at hero's position with zero speed.
                    // Farther away, they start at this actor and travel at 5 px per frame.
                    if (Math.abs(game.hero.posX - this.posX) <= 70)
                    {
                        game.addProjectile(game.hero.posX + (facingLeft ? 30 : -30), this.posY, 28, (!facingLeft), (facingLeft
                                ? 0 : 0), 12, 30, 30, 0, game.skillHitBoxes);
                        game.addProjectile(game.hero.posX + (facingLeft ? -10 : 10) + (facingLeft
                                ? 30 : -30), this.posY - 40, 28, (!facingLeft), (facingLeft
                                ? 0 : 0), 12, 30, 30, 0, game.skillHitBoxes);
                        game.addProjectile(game.hero.posX + (facingLeft ? -50 : 50) + (facingLeft
                                ? 30 : -30), this.posY - 20, 28, (!facingLeft), (facingLeft
                                ? 0 : 0), 12, 30, 30, 0, game.skillHitBoxes);
                    }
                    else
                    {
                        game.addProjectile(this.posX, this.posY, 28, (!facingLeft), (facingLeft
                                ? -5 : 5), 12, 30, 30, 0, game.skillHitBoxes);
                        game.addProjectile(this.posX + (facingLeft ? -10 : 10), this.posY - 40, 28, (!facingLeft), (facingLeft
                                ? -5 : 5), 12, 30, 30, 0, game.skillHitBoxes);
                        game.addProjectile(this.posX + (facingLeft ? -50 : 50), this.posY - 20, 28, (!facingLeft), (facingLeft
                                ? -5 : 5), 12, 30, 30, 0, game.skillHitBoxes);
                    }
                }
                break;
            // State 12 fires one type 26 box: near the hero at hero x - 30 (facing left) or - 20
            // (facing right) when within 70 px, else from 40 px ahead (facing left) or 30 px ahead
            // (facing right) at speed 7, both 40 px above the feet.
            case 12:
                if (frameIndex == 2)
                {
                    if (Math.abs(game.hero.posX - this.posX) <= 70)
                    {
                        game.addProjectile(game.hero.posX + (facingLeft ? -30 : -20), this.posY - 40, 26, (!facingLeft), (facingLeft
                                ? 0 : 0), 12, 10, 20, 0, game.skillHitBoxes);
                    }
                    else
                    {
                        game.addProjectile(this.posX + (facingLeft ? -40 : 30), this.posY - 40, 26, (!facingLeft), (facingLeft
                                ? -7 : 7), 12, 10, 20, 0, game.skillHitBoxes);
                    }
                }

                break;
            // State 13 fires a type 27 box the same way, placed at hero x - 20 when near.
            case 13:
                if (frameIndex == 2)
                {
                    if (Math.abs(game.hero.posX - this.posX) <= 70)
                    {
                        game.addProjectile(game.hero.posX - 20, this.posY - 40, 27, (!facingLeft), (facingLeft
                                ? 0 : 0), 12, 10, 20, 0, game.skillHitBoxes);
                    }
                    else
                    {
                        game.addProjectile(this.posX + (facingLeft ? -40 : 30), this.posY - 40, 27, (!facingLeft), (facingLeft
                                ? -7 : 7), 12, 10, 20, 0, game.skillHitBoxes);
                    }
                }
                break;
            case STRIKE:
                aggro = true;
                invulnTimer = 10;
                break;

            case FLOAT:

                // The actor only walks while more than 120 px from the hero; closer it stands and
                // keeps turning.
                if (Math.abs(this.posX - game.hero.posX) > 120)
                {
                    this.posX += facingLeft ? -6 : 6;
                }

                if (this.posX < (LevelScene.cameraX + 10))
                {
                    facingLeft = false;
                }

                if (this.posX > (LevelScene.cameraX + 360) - 10)
                {
                    facingLeft = true;
                }

                // These two checks run last, so the actor ends up facing the hero unless both have
                // the same x.
                if (this.posX < game.hero.posX)
                {
                    facingLeft = false;
                }

                if (this.posX > game.hero.posX)
                {
                    facingLeft = true;
                }

                thinkTicks++;

                // After more than 20 frames, a roll below 17 of nextRandomBelow(20) goes to state
                // 24; otherwise FLOAT restarts.
                if (stateTicks > 20)
                {
                    if (game.nextRandomBelow(20) < 17)
                        setState((byte) 24);
                    else
                        setState(FLOAT);
                }

                break;
            // Frame 5 of state 24 rolls nextRandomBelow(60): below 20 state 12, 20 to 39 state 13,
            // 40 and up state 11. State 57 makes the same choice at frame 15.
            case 24:

                if (frameIndex == 5)
                {
                    int rnd = game.nextRandomBelow(60);

                    if (rnd < 20)
                    {
                        setState((byte) 12);
                    }
                    else if ((rnd >= 20) && (rnd < 40))
                    {
                        setState((byte) 13);
                    }
                    else if (rnd >= 40)
                    {
                        setState((byte) 11);
                    }
                }
                break;
            case 57:
                if (frameIndex == 15)
                {
                    int rnd = game.nextRandomBelow(60);

                    if (rnd < 20)
                    {
                        setState((byte) 12);
                    }
                    else if ((rnd >= 20) && (rnd < 40))
                    {
                        setState((byte) 13);
                    }
                    else if (rnd >= 40)
                    {
                        setState((byte) 11);
                    }
                }

                break;
        }

        stateTicks++;

        if (GameCanvas.gameState == 7)
        {
            frameIndex++;

        }
        if (frameIndex == (a[i].length - 2))
        {
            if (a[i][0] == a[i][1])
            {
                frameIndex = 0;
            }
            else
            {
                setState(a[i][1]);
            }
        }
    }

    /**
     * Adds this actor's xp to enemy. Once enemy.xp reaches cooldownBase it ranks up: xp restarts
     * at 0, dropping any surplus, stats are refreshed and refilled, and enemy goes to state 18.
     * Example: with cooldownBase 30, xp 25 plus 8 reaches 33 and triggers the rank-up.
     */
    public void tryCapture(Player enemy)
    {
        enemy.xp += this.xp;

        if (enemy.xp >= enemy.cooldownBase)
        {
            enemy.rank++;
            enemy.xp = 0;
            SaveManager.mode += 2;
            // applyItemEffects runs before the refill, so health and energy fill to the maximums
            // as they stand after that call.
            GameCanvas.sceneManager.applyItemEffects();
            enemy.health = enemy.maxHealth;
            enemy.energy = enemy.maxEnergy;
            enemy.setState((byte) 18);
        }
    }

    /**
     * Drops on defeat. Nothing happens on stage 16; kinds 17, 19, 20 and 22 call hud.spawnRemains,
     * other kinds add a type 8 effect. Then, if the chance roll passes (chance(10) on stage 20,
     * chance(100) elsewhere), one pickup is added at the actor's centre x.
     */
    public void emitEffects()
    {
        if (game.stageId == 16)
        {
            return;
        }

        if ((kind != 17) && (kind != 22) && (kind != 19) && (kind != 20))
        {
            game.addEffect(posX, posY + 10 + 5, (byte) 8, facingLeft ? 1 : 0, 0, 0);
        }
        else
        {
            game.hud.spawnRemains(kind, posX, posY);
        }

        boolean chance = (game.stageId == 20) ? GameScreen.chance(10) : GameScreen.chance(100);

        if (chance)
        {
            byte[] table = new byte[]
            { 0, 0, 0, 0, 1, 1, 1, 2, 2, 3 }
            ;

            // rank / 5, plus 1 when chance(15) passes and rank is below 40, plus 10 times
            // nextRandomBelow(3). Example: rank 12, bonus roll failing and a random 2 give 2 + 0 +
            // 20 = 22.
            int amount = rank / 5 + ((GameScreen.chance(15) && (rank < 40)) ? 1 : 0)
                    + (game.nextRandomBelow(3) * 10);

            byte orb = table[game.nextRandomBelow(10)];
            // roll from nextRandomBelow(130): below 70 drops the computed amount; 70 to 89, 90 to
            // 109 and 110 up pass -1, -2 and -3 in place of an amount.
            int roll = game.nextRandomBelow(130);

            if (roll < 70)
            {
                game.addPickup(posX + (width / 2), posY + 5, amount, 0);
            }
            else if ((roll >= 70) && (roll < 90))
            {
                game.addPickup(posX + (width / 2), posY + 5, -1, 0);
            }
            else if ((roll >= 90) && (roll < 110))
            {
                game.addPickup(posX + (width / 2), posY + 5, -2, 0);
            }
            else
            {
                game.addPickup(posX + (width / 2), posY + 5, -3, 0);
            }
        }
    }

    /**
     * Adds slideStep (4) and caps at 24: from -24 it reaches 0 after six calls and 24 after
     * twelve.
     */
    public void advanceSlide()
    {
        slideOffset += slideStep;

        if (slideOffset > 24)
            slideOffset = 24;
    }

    /**
     * Linear search for the first row whose column 0 equals state; -1 when none. Each row needs at
     * least one element. The parameter hides the state field.
     */
    public int findFrameIndex(int state, byte[][] sequence)
    {
        for (int i = 0; i < sequence.length; i++)
        {
            if (sequence[i][0] == state)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * The skill states call this on frame 0 when their roll passes.
     */
    public void resetAimTimer()
    {
        game.cooldown = 5;
    }

    /**
     * Requests FLOAT, not HURT, through setState; the change shows on the next paint.
     */
    public void enterHurt()
    {
        setState(FLOAT);
    }

    // Moves around a small square over 20 calls; returns true once done.
    public boolean advanceSwing()
    {
        // Pre-increment: calls 1 to 4 move left 5 px each (20 px), 5 to 9 up 25, 10 to 14 right 25
        // and 15 to 19 down 25, so the actor ends 5 px right of where it began. The 20th and later
        // calls return true without moving until phaseTicks is reset.
        phaseTicks++;

        if (phaseTicks < 20)
        {
            if (phaseTicks < 5)
                posX -= 5;
            else if ((phaseTicks < 10) && (phaseTicks >= 5))
                posY -= 5;
            else if ((phaseTicks < 15) && (phaseTicks >= 10))
                posX += 5;
            else if ((phaseTicks < 20) && (phaseTicks >= 15))
                posY += 5;

            return false;
        }
        else
            return true;
    }

    /**
     * Per-frame logic for kind 22. It moves by writing posX and posY directly and times its states
     * with frameCount.
     */
    public void updateScene()
    {
        // The update is skipped while a script plays, unless game.scriptIndex is 3.
        if (game.scriptPlaying && (game.scriptIndex != 3))
        {
            return;
        }

        // Death check; ATTACK and THROW are excluded so the death sequence is not restarted.
        if ((state != ATTACK) && (state != THROW) && (health <= 0))
        {
            dying = true;
            health = 0;
            setState(ATTACK);
        }

        switch (state)
        {
            // ATTACK lays a timed series of type 17 projectiles into game.effects at fixed offsets
            // around the actor on frames 3 to 30, then requests THROW on frame 37.
            case ATTACK:
                if (frameCount == 3)
                {
                    game.addProjectile(this.posX + 10, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX + 50, this.posY - 40, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX - 0, this.posY - 40, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 6)
                {
                    game.addProjectile(this.posX + 40, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX + 80, this.posY - 60, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX - 20, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 9)
                {
                    game.addProjectile(this.posX + 70, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 12)
                {
                    game.addProjectile(this.posX + 20, this.posY - 30, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 15)
                {
                    game.addProjectile(this.posX + 50, this.posY - 30, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX + 40, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 18)
                {
                    game.addProjectile(this.posX - 20, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 21)
                {
                    game.addProjectile(this.posX, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX + 10, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 24)
                {
                    game.addProjectile(this.posX + 80, this.posY - 60, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 27)
                {
                    game.addProjectile(this.posX - 0, this.posY - 40, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 30)
                {
                    game.addProjectile(this.posX + 50, this.posY - 40, 17, false, 0, 0, 0, 0, 0, game.effects);

                    game.addProjectile(this.posX + 70, this.posY - 50, 17, false, 0, 0, 0, 0, 0, game.effects);
                }

                if (frameCount == 37)
                {
                    setState(THROW);
                }

                break;

            // CROUCH lasts 10 frames before FLOAT.
            case CROUCH:
                if (frameCount >= 10)
                {
                    setState(FLOAT);
                }

                break;
            // After more than 10 frames, a roll below 10 of nextRandomBelow(20) resumes FLOAT;
            // anything else returns to CROUCH.
            case 12:

                if (frameCount > 10)
                {
                    if (game.nextRandomBelow(20) < 10)
                        setState(FLOAT);
                    else
                        setState(CROUCH);
                }

                break;
            // lockX starts at the position stored by setState(13) and moves left 20 px a frame. On
            // the first frame it is below 420, one type 11 projectile spawns 10 px left of it and
            // 75 px below lockY, lockX jumps to 420 and then moves right 20 px a frame until a
            // frame starts above 600, which ends the state. Example from posX 440: 440, 420, 400
            // (spawn, then 440), 460, and so on up to 620.
            case 13:

                if (lockX < 420)
                {
                    if (!hasSpawned)
                    {
                        game.addProjectile(lockX - 10, lockY + 10 + 65, 11, false, -20, 20, 60, 55, 0, game.skillHitBoxes);

                        attackFlag = 1;
                        hasSpawned = true;
                        lockX = 420;
                    }
                }
                else
                {
                    attackFlag = 0;
                }

                if (lockX > 600)
                {
                    setState(CROUCH);
                }

                if (hasSpawned)
                {
                    lockX += 20;
                }
                else
                    lockX -= 20;

                break;

            case STRIKE:
            case 40:

                if (health <= 0)
                {
                    setState(ATTACK);
                }

                break;

            // FLOAT runs a four-phase loop: phase 1 moves left 8 px and up jumpSpeed px a frame
            // until posX drops below 350, phase 3 swings through advanceSwing, phase 2 moves right
            // 8 px and down jumpSpeed px until posX passes 440, phase 4 swings, then phase 1
            // again.
            case FLOAT:
                if (platformPhase == 3)
                {
                    if (advanceSwing())
                    {
                        platformPhase = 2;
                    }
                }

                if (platformPhase == 4)
                {
                    if (advanceSwing())
                    {
                        platformPhase = 1;
                    }
                }

                // Left turning point: snap to (350, 143), reset jumpSpeed to 16 and start the
                // swing. If the state is at least 10 frames old, a roll below 6 of
                // nextRandomBelow(20) goes to CROUCH and anything else to state 12.
                if ((this.posX < 350) && (platformPhase == 1))
                {
                    platformPhase = 3;
                    phaseTicks = 0;
                    this.posX = 350;
                    posY = 143;
                    jumpSpeed = 16;

                    if (frameCount >= 10)
                    {
                        if (game.nextRandomBelow(20) < 6)
                            setState(CROUCH);
                        else
                            setState((byte) 12);
                    }
                }

                // Right turning point at (440, 198); same roll, but the attack state is 13.
                if ((this.posX > 440) && (platformPhase == 2))
                {
                    platformPhase = 4;
                    phaseTicks = 0;

                    this.posX = 440;
                    posY = 198;
                    jumpSpeed = 16;

                    if (frameCount >= 10)
                    {
                        if (game.nextRandomBelow(20) < 6)
                            setState(CROUCH);
                        else
                            setState((byte) 13);
                    }
                }

                // jumpSpeed drops by 1 per frame to a floor of 5; it is the static field shared
                // with the hero.
                if (jumpSpeed > 5)
                    jumpSpeed -= 1;

                // Only phases 1 and 2 travel here; during 3 and 4 advanceSwing does the moving.
                if (platformPhase == 2)
                {
                    this.posX += 8;
                    posY += jumpSpeed;
                }
                else if (platformPhase == 1)
                {
                    this.posX -= 8;
                    posY -= jumpSpeed;
                }

                break;
        }

        // Counts every call that got past the script check; setState resets it.
        frameCount++;
    }

    /**
     * Per-frame hero update: applies held keys, runs the death checks, then the current
     * heroMotions row with its state logic, and at the row end loops, follows column 1 or, after
     * ATTACK, hands over to canvas state 15.
     */
    public void updateFrame()
    {
        // sleepTime 400 is turned into 80 before anything else this frame.
        if (GameMIDlet.sleepTime == 400) GameMIDlet.sleepTime = 80;
        // Held direction keys are applied first, so walking can start before this frame's state
        // logic runs.
        handleKeys();

        if ((state != ATTACK) && (state != THROW))
        {
            if (health <= 0)
            {
                dying = true;
                health = 0;
                setState(ATTACK);
            }

            // Falling more than 40 px below the map's bottom edge (mapCells[1] cells of 24 px)
            // switches the canvas to state 15 directly instead of requesting ATTACK.
            if ((posY > ((LevelScene.mapCells[1]) * 24) + 40) && (!dying))
            {
                dying = true;
                health = 0;
                GameCanvas.setState((byte) 15);
            }
        }

        // Unlike the enemy script runners, this does not check for -1. The current state must have
        // a row in heroMotions, or the array access throws.
        int i = findFrameIndex(state, AnimationData.heroMotions);
        frame = AnimationData.heroMotions[i][2 + frameIndex];

        switch (state)
        {
            // State 5: from frame 1 on, two moves of 8 px sideways and jumpSpeed down each, so 16
            // px and 2 * jumpSpeed per frame with each probe covering half.
            case 5:
                if (frameIndex != 0)
                {
                    moveWithCollision(facingLeft ? -8 : 8, jumpSpeed);
                    moveWithCollision(facingLeft ? -8 : 8, jumpSpeed);
                }

                break;
            // HURT: frame 0 adds an effect and sets slideOffset to -24 with no vertical move. Each
            // later frame raises slideOffset by 4 and moves by half of it twice: -20 gives two 10
            // px rises, the arc rises 60 px over frames 1 to 5, and at 0 the state hands over to
            // DIE.
            case HURT:
                if (frameIndex == 0)
                {
                    game.addEffect(posX + (facingLeft ? -5 : -13), posY + 12, (byte) 2, 0, 0, 0);
                }

                if (frameIndex == 0)
                {
                    slideOffset = -24;
                }

                if (frameIndex > 0)
                    advanceSlide();

                // flipped decides whether the 4 px sideways step is taken.
                if (facingLeft)
                {
                    moveWithCollision(flipped ? -4 : 0, (frameIndex == 0) ? 0 : slideOffset / 2);
                    moveWithCollision(flipped ? -4 : 0, (frameIndex == 0) ? 0 : slideOffset / 2);
                }
                else
                {
                    moveWithCollision(flipped ? 4 : 0, (frameIndex == 0) ? 0 : slideOffset / 2);
                    moveWithCollision(flipped ? 4 : 0, (frameIndex == 0) ? 0 : slideOffset / 2);
                }

                // When this and the DIE request below fire on the same frame, the later
                // setState(DIE) wins, as only the last nextState counts.
                if (jumpQueued)
                {
                    setState((byte) 25);
                    jumpQueued = false;
                }

                if (slideOffset >= 0)
                {
                    setState(DIE);
                }

                break;
            // DIE: the descent after HURT. slideOffset keeps rising by 4 to a cap of 24, so the
            // fall speeds up to two 12 px steps a frame. A queued jump starts state 25 unless
            // ducking, and the queue is cleared either way.
            case DIE:
                if (jumpQueued && (!ducking))
                {
                    setState((byte) 25);
                    jumpQueued = false;
                }
                else
                    jumpQueued = false;

                advanceSlide();

                if (facingLeft)
                {
                    moveWithCollision(flipped ? -4 : 0, slideOffset / 2);
                    moveWithCollision(flipped ? -4 : 0, slideOffset / 2);
                }
                else
                {
                    moveWithCollision(flipped ? 4 : 0, slideOffset / 2);
                    moveWithCollision(flipped ? 4 : 0, slideOffset / 2);
                }

                break;
            // ATTACK sets sleepTime to 200, restored to 80 at the row end, and pushes the hero 10
            // px against its facing with a 1 px downward probe each frame.
            case ATTACK:
                GameMIDlet.sleepTime = 200;
                moveWithCollision(facingLeft ? 10 : -10, 1);

                break;
            // CROUCH presses 5 px down each frame; with no floor the free fall sets wallHit and
            // moveWithCollision requests state 15. On the 21st frame standing the hero moves to
            // state 50.
            case CROUCH:
                moveWithCollision(0, 5);

                if (++fireCooldown > 20)
                {
                    setState((byte) 50);
                    fireCooldown = 0;
                }

                break;
            // State 10 ends when frameIndex equals phaseStep (4, 9 or 20), tested before this
            // frame's increment.
            case 10:
                if (frameIndex == phaseStep)
                {
                    setState(CROUCH);
                }

                // Frames 32 and 33 lift the sprite by 10 and 25 px through drawY, to which paint
                // adds the position.
                switch (frame)
                {
                    case 32:
                        drawY = -10;
                        break;
                    case 33:
                        drawY = -25;
                        break;
                }

                // Frame 3 fires a type 57 projectile into game.effects and shakes the screen
                // except on stages 9, 10 and 11.
                if (frameIndex == 3)
                {
                    if ((game.stageId != 9) && (game.stageId != 10) && (game.stageId != 11))
                    {
                        LevelScene.shakeTimer = 4;
                    }

                    game.addProjectile(this.posX + (facingLeft ? -70 : -20), this.posY + bodyOffset + 10, 57, facingLeft,
                            0, 0, 0, 0, 0, game.effects);
                }

                moveWithCollision(0, 1);

                break;

            case 11:
                // The chance that the skill fails drops with its upgrade level.
                if (frameIndex == 0)
                {
                    rollValue = game.nextRandomBelow(40);

                    // slotIndex maps to levels in reverse order: slot 3 reads level 0, 2
                    // reads 1, 1 reads 2, and 0 reads 3. A level outside 0 to 3 leaves threshold
                    // at whatever the previous skill set.
                    if (3 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[0] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (2 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[1] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (1 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[2] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (0 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[3] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 3)
                        {
                            threshold = 3;
                        }
                    }

                    // Before tutorial step 10 threshold is 0, so any roll of 0 or more passes.
                    if (GameCanvas.tutorialStep < 10)
                    {
                        threshold = 0;
                    }
                }

                // A failed roll requests state 56 on every frame it stays below threshold; a pass
                // calls resetAimTimer on frame 0 and fires on frame 5. Example: level 1 gives
                // threshold 9, so a roll of 5 fails and a roll of 20 fires.
                if (rollValue < threshold)
                {
                    setState((byte) 56);
                }
                else if ((rollValue >= threshold) && (rollValue < 40))
                {
                    if (frameIndex == 0)
                    {
                        resetAimTimer();
                    }

                    // Frame 5 adds a type 39 effect at the camera origin and a type 56 projectile
                    // from the hero at speed 15 in the facing direction; while it stays in
                    // game.effects, onKeyPressed starts no new skill.
                    if (frameIndex == 5)
                    {
                        game.addEffect(LevelScene.cameraX, LevelScene.cameraY, (byte) 39, (facingLeft ? 1 : 0), 0, 0);
                        game.addProjectile(this.posX + (facingLeft ? 0 : -20), this.posY + bodyOffset, 56, facingLeft, (facingLeft
                                ? -15 : 15), 0, 0, 0, 0, game.effects);
                    }
                }

                break;

            // Same roll and firing as state 11; key 55 starts it with slotIndex 3, which reads
            // levels[0].
            case 12:
                if (frameIndex == 0)
                {
                    rollValue = game.nextRandomBelow(40);

                    if (3 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[0] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (2 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[1] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (1 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[2] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (0 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[3] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 3)
                        {
                            threshold = 3;
                        }
                    }

                    if (GameCanvas.tutorialStep < 10)
                    {
                        threshold = 0;
                    }
                }

                if (rollValue < threshold)
                {
                    setState((byte) 56);
                }
                else if ((rollValue >= threshold) && (rollValue < 40))
                {
                    if (frameIndex == 0)
                    {
                        resetAimTimer();
                    }

                    if (frameIndex == 5)
                    {
                        game.addEffect(LevelScene.cameraX, LevelScene.cameraY, (byte) 39, (facingLeft ? 1 : 0), 0, 0);
                        game.addProjectile(this.posX + (facingLeft ? 0 : -20), this.posY + bodyOffset, 56, facingLeft, (facingLeft
                                ? -15 : 15), 0, 0, 0, 0, game.effects);
                    }
                }

                break;
            // State 13, started by key 57 with slotIndex 2: same roll, but a failure goes to state
            // 55.
            case 13:

                if (frameIndex == 0)
                {
                    rollValue = game.nextRandomBelow(40);

                    if (3 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[0] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (2 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[1] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (1 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[2] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (0 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[3] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 3)
                        {
                            threshold = 3;
                        }
                    }

                    if (GameCanvas.tutorialStep < 10)
                    {
                        threshold = 0;
                    }
                }

                if (rollValue < threshold)
                {
                    setState((byte) 55);
                }
                else if ((rollValue >= threshold) && (rollValue < 40))
                {
                    if (frameIndex == 0)
                    {
                        resetAimTimer();
                    }

                    if (frameIndex == 5)
                    {
                        game.addEffect(LevelScene.cameraX, LevelScene.cameraY, (byte) 39, (facingLeft ? 1 : 0), 0, 0);
                        game.addProjectile(this.posX + (facingLeft ? 0 : -20), this.posY + bodyOffset, 56, facingLeft, (facingLeft
                                ? -15 : 15), 0, 0, 0, 0, game.effects);
                    }
                }

                break;
            // State 15 falls 16 + 3 * frameIndex px a frame in two half moves, so frame 4 falls 28
            // px as two 14 px steps; with flipped set each half move also goes 4 px in the facing
            // direction.
            case 15:
            {
                int fall = 16 + frameIndex * 3;

                if (flipped)
                {
                    if (facingLeft)
                    {
                        moveWithCollision(-4, fall / 2);
                        moveWithCollision(-4, fall / 2);
                        break;
                    }

                    moveWithCollision(4, fall / 2);
                    moveWithCollision(4, fall / 2);
                    break;
                }

                moveWithCollision(0, fall / 2);
                moveWithCollision(0, fall / 2);
                break;
            }
            // STRIKE pushes the hero 5 px against its facing each frame.
            case STRIKE:
                moveWithCollision(facingLeft ? 5 : -5, 0);
                break;
            // GUARD forces frame 0; frame 0 adds a type 22 effect, and later frames draw a region
            // directly through Painter, 2 px higher each frame and alternating between two 15 px
            // rows.
            case GUARD:

                frame = 0;

                if (frameIndex == 0)
                {
                    game.addEffect(this.posX - 25, this.posY + 8, (byte) 22, 0, 0, 0);
                }
                else
                    Painter.drawRegion(
                            172,
                            this.posX - 8,
                            this.posY - 20 - (2 * frameIndex),
                            0,
                            (frameIndex % 2) * 15,
                            31,
                            15,
                            36,
                            (byte) 0,
                            21);
                break;

            // State 20, started by key 35 with slotIndex 0 (levels[3]): same roll as state 13,
            // failing to 55.
            case 20:
                if (frameIndex == 0)
                {
                    rollValue = game.nextRandomBelow(40);

                    if (3 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[0] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[0] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (2 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[1] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[1] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (1 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[2] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[2] == 3)
                        {
                            threshold = 3;
                        }
                    }
                    else if (0 == slotIndex)
                    {
                        if (GameCanvas.sceneManager.levels[3] == 0)
                        {
                            threshold = 12;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 1)
                        {
                            threshold = 9;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 2)
                        {
                            threshold = 6;
                        }
                        else if (GameCanvas.sceneManager.levels[3] == 3)
                        {
                            threshold = 3;
                        }
                    }

                    if (GameCanvas.tutorialStep < 10)
                    {
                        threshold = 0;
                    }
                }

                if (rollValue < threshold)
                {
                    setState((byte) 55);
                }
                else if ((rollValue >= threshold) && (rollValue < 40))
                {
                    if (frameIndex == 0)
                    {
                        resetAimTimer();
                    }

                    if (frameIndex == 5)
                    {
                        game.addEffect(LevelScene.cameraX, LevelScene.cameraY, (byte) 39, (facingLeft ? 1 : 0), 0, 0);
                        game.addProjectile(this.posX + (facingLeft ? 0 : -20), this.posY + bodyOffset, 56, facingLeft, (facingLeft
                                ? -15 : 15), 0, 0, 0, 0, game.effects);
                    }
                }

                break;

            // FLOAT walks 8 px a frame with a 10 px downward step, so the hero follows the ground
            // or starts to fall.
            case FLOAT:
                if (facingLeft)
                    moveWithCollision(-8, 10);
                else
                    moveWithCollision(8, 10);

                break;

            case WARP:
                // Looking down moves the camera 25 px a frame while frameIndex, stepped here and
                // at the end of the frame, is below 25.
                if (++frameIndex < 25)
                {
                    LevelScene.cameraY += 25;
                }

                break;

            // Marks the hero as ducking until the next landing.
            case 25:
                ducking = true;
                break;

            // State 31 moves 12 px a frame as an 8 px and a 4 px step, each with a 10 px downward
            // probe.
            case 31:
                if (facingLeft)
                {
                    moveWithCollision(-8, 10);
                    moveWithCollision(-4, 10);
                }
                else
                {
                    moveWithCollision(8, 10);
                    moveWithCollision(4, 10);
                }

                break;

            // State 32 moves 8 px a frame and on frame 3 shakes the screen on every stage and
            // fires the same type 57 projectile as state 10.
            case 32:

                if (facingLeft)
                {
                    moveWithCollision(-8, 10);
                }
                else
                {
                    moveWithCollision(8, 10);
                }

                if (frameIndex == 3)
                {
                    LevelScene.shakeTimer = 4;
                    game.addProjectile(this.posX + (facingLeft ? -70 : -20), this.posY + bodyOffset + 10, 57, facingLeft,
                            0, 0, 0, 0, 0, game.effects);
                }

                break;

            // State 50 only presses 5 px down, like CROUCH, without the idle counter.
            case 50:
                moveWithCollision(0, 5);
                break;
        }

        // Row end after the increment: ATTACK hands over to canvas state 15 and restores sleepTime
        // 80; other rows loop or follow column 1.
        if (++frameIndex == AnimationData.heroMotions[i].length - 2)
        {
            if (state == ATTACK)
            {
                drawX += posX;
                drawY += posY;
                GameCanvas.setState((byte) 15);
                GameMIDlet.sleepTime = 80;
            }
            else if (AnimationData.heroMotions[i][0] == AnimationData.heroMotions[i][1])
            {
                frameIndex = 0;
            }
            else
            {
                setState(AnimationData.heroMotions[i][1]);
            }
        }
    }

    /**
     * Per-state frames for the hero's skill states, taken from local sequences instead of
     * heroMotions. States 11 and 13 queue commands through SaveManager.queueEvent, 12 and 20 set
     * drawX offsets, and 14 runs a rise and fall that resets the spawn arrays at its peak.
     */
    public void playEffects()
    {
        switch (state)
        {
            case 11:

                frameSeq = new byte[]
                {
                    24, 25, 26, 27, 27, 27, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2
                }
                ;

                frame = frameSeq[frameIndex];

                // State 11 queues its command once, on frame 1, 60 px left of the hero facing left
                // or 20 px right of it facing right.
                if (frameIndex == 1)
                {
                    SaveManager.queueEvent(posX + (facingLeft ? -60 : 20), this.posY + bodyOffset, 53, facingLeft, (facingLeft
                            ? -20 : 20), 0, 49, 80, 0, SaveManager.commands);
                }

                if (++frameIndex == frameSeq.length)
                {
                    frameIndex = 0;
                }

                break;

            case 12:

                frameSeq = new byte[]
                {
                    43, 44, 45, 46, 47, 48, 49, 49, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2
                }
                ;

                frame = frameSeq[frameIndex];

                if (frameIndex == 1)
                {
                    drawX = 15;
                }

                if ((frameIndex > 1) && (frameIndex <= 7))
                {
                    drawX = 45;
                }

                if (++frameIndex == frameSeq.length)
                {
                    frameIndex = 0;
                }

                break;
            case 13:
                frameSeq = new byte[]
                {
                    32, 33, 34, 35, 36, 36, 36, 36, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2
                }
                ;
                frame = frameSeq[frameIndex];
                // State 13 queues a command on every frame of its sequence, not only once.
                SaveManager.queueEvent(posX + (facingLeft ? -100 : 50), this.posY + bodyOffset, 52, facingLeft, (facingLeft
                        ? -20 : 20), 0, 49, 80, 0, SaveManager.commands);

                if (++frameIndex == frameSeq.length)
                {
                    frameIndex = 0;
                }

                break;

            // State 14 reads heroMotions from column 1 and ends at length - 1, one column earlier
            // than the other runners, returning to CROUCH at the end; the row index is not checked
            // for -1.
            case 14:
            {
                int i = findFrameIndex(state, AnimationData.heroMotions);
                frame = AnimationData.heroMotions[i][1 + frameIndex];

                // drawY climbs 0, -15, -40 to -85 and comes back over frames 17 to 19. Frame 4
                // also sets game.pause and game.cooldown to 10 and calls initSpawnArrays before
                // falling into the -85 case.
                switch (frameIndex)
                {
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
                        game.pause = 10;
                        game.cooldown = 10;
                        game.initSpawnArrays();
                        // falls through
                    case 3:
                        drawY = -85;
                        break;
                    default:
                        drawY = -85;
                        break;
                }

                if (++frameIndex == AnimationData.heroMotions[i].length - 1)
                {
                    setState(CROUCH);
                }

                break;
            }

            case 20:

                frameSeq = new byte[]
                {
                    3, 50, 51, 52, 50, 51, 52, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2
                }
                ;

                frame = frameSeq[frameIndex];

                // drawX slides forward: 15 on frame 1, 30 + 15 * (frameIndex - 1) on frames 2 to 4
                // (45, 60, 75) and 75 on frames 5 and 6.
                if (frameIndex == 1)
                {
                    drawX = 15;
                }
                else if ((frameIndex == 2) || (frameIndex == 3) || (frameIndex == 4))
                {
                    drawX = 30 + (15 * (frameIndex - 1));
                }
                else if ((frameIndex > 0) && (frameIndex < 7))
                {
                    drawX = 75;
                }

                // Two type 32 effects are added on every frame of the sequence.
                if ((frameIndex == 0) || (frameIndex == 2))
                {
                    game.addEffect(posX + (facingLeft ? -10 : -10), this.posY, (byte) 32, (facingLeft
                            ? 1 : 0), 0, 0);

                    game.addEffect(posX + (facingLeft ? 0 : -20), this.posY, (byte) 32, (facingLeft
                            ? 1 : 0), 0, 0);
                }
                else
                {
                    game.addEffect(posX + (facingLeft ? -10 : -10), this.posY, (byte) 32, (facingLeft
                            ? 1 : 0), 0, 0);

                    game.addEffect(posX + (facingLeft ? 0 : -20), this.posY, (byte) 32, (facingLeft
                            ? 1 : 0), 0, 0);
                }

                if (++frameIndex == frameSeq.length)
                {
                    frameIndex = 0;
                }

                break;
        }
    }

    /**
     * Large health bar: the fill is 155 * health / maxHealth px wide and is drawn before its
     * frame. Example: 900 of 1800 gives 77 px. maxHealth must not be 0.
     */
    public void drawHealthBar(int x, int y)
    {
        Painter.drawRegion(
                47,
                x + 8,
                y + 4,
                0,
                0,
                (155 * health) / maxHealth,
                5,
                20,
                (byte) 0,
                1001);

        Painter.drawRegion(
                47,
                x,
                y,
                0,
                5,
                171,
                13,
                20,
                (byte) 0,
                1000);
    }

    /**
     * Small status bar: a 40 px background and a fill of 40 * health / maxHealth px; 175 of 350
     * gives 20.
     */
    public void drawStatus(int x, int y)
    {
        Painter.fillRect((byte) 1, x, y, 40, 5, true, 20,
                0xe60e28, 1000);
        Painter.fillRect((byte) 1, x, y, (40 *
                health) / maxHealth, 5, true, 20,
                0xf7e908, 1001);

        int icon = 0;

        switch (kind)
        {
            case 10:
                icon = 2;
                break;
            case 11:
                icon = 1;
                break;
            case 12:
                icon = 0;
                break;
            case 16:
                icon = 3;
                break;
            default:
                return;
        }
    }

    /**
     * Reads box n from a, 8 bytes per box, as its first four bytes or, with b set, its second
     * four, and returns {x, y, width, height}: width |a0 - a2|, height |a1 - a3|, y a3. With c
     * false x is mirrored to -(a0 + width). Example a0 2, a2 12: c true gives x 2, width 10; c
     * false gives x -12, so the box spans -12 to -2.
     */
    int[] computeHitBox(byte[] a, int n, boolean b, boolean c)
    {
        int i = 0;

        if (b)
        {
            i = 4;
        }

        int[] _a = new int[4];
        _a[0] = a[i + (n * 8)] + (c ? 0 : (Math.abs(a[i + (n * 8) + 0] - a[i +
                (n * 8) + 2])));
        _a[1] = a[i + (n * 8) + 3];
        _a[2] = Math.abs(a[i + (n * 8) + 0] - a[i + (n * 8) + 2]);
        _a[3] = Math.abs(a[i + (n * 8) + 1] - a[i + (n * 8) + 3]);

        if (!c)
            _a[0] = -_a[0];

        return _a;
    }

    /**
     * Draws both quads of box i at the draw position plus bodyOffset with anchor 36; b is passed
     * on as the mirror flag.
     */
    public void drawBox(byte[] a, int i, boolean b)
    {
        int _a[] = computeHitBox(a, i, false, b);
        Painter.fillRect((byte) 1, drawX + _a[0], drawY + _a[1] +
                bodyOffset, _a[2], _a[3], false, 36, 0xff0000, 100);
        int _b[] = computeHitBox(a, i, true, b);
        Painter.fillRect((byte) 1, drawX + _b[0], drawY + _b[1] +
                bodyOffset, _b[2], _b[3], false, 36, 0xffff00, 100);
    }

    // Draws the sprite of the current kind plus the status or boss health bar.
    public void drawSprite()
    {
        // Frame -1 draws nothing, not even the bars.
        if (frame == -1) return;

        // Kinds other than 0, 17, 18 and 19 show their status bar 40 px left of cameraX + 360 at
        // the top of the view while invulnTimer runs.
        if ((kind != 0) && (kind != 17) && (kind != 19) && (kind != 18) && (invulnTimer > 0))
        {
            drawStatus(LevelScene.cameraX + 360 - 40, LevelScene.cameraY);
        }

        // Kinds 17, 18 and 19 show the large bar at cameraY + 320 on every drawn frame.
        if ((kind != 0) && ((kind == 17) || (kind == 19) || (kind == 18)))
        {
            drawHealthBar(LevelScene.cameraX + 80, LevelScene.cameraY + 320);
        }

        switch (kind)
        {
            // Hero kinds: frames below 30 come from the first sheet, 30 and above from the second
            // at index frame - 30; THROW draws nothing.
            case 0:
            case 1:
            case 2:
                if (state == THROW) return;

                if (frame < 30)
                {
                    Painter.drawFrame(
                            146,
                            frame,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.role1Data,
                            AnimationData.role1Frames,
                            facingLeft,
                            false,
                            20);
                }
                else if (frame >= 30)
                {
                    Painter.drawFrame(1, frame - 30, drawX, drawY + bodyOffset, AnimationData.role2Data,
                            AnimationData.role2Frames, facingLeft, false, 20);
                }

                break;
            // Enemies pass !facingLeft as the mirror flag, the opposite of the hero's flag.
            case 10:
                Painter.drawFrame(
                        168,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.kind10Data,
                        AnimationData.kind10Frames,
                        !facingLeft,
                        false,
                        19);
                break;
            case 12:
                Painter.drawFrame(
                        83,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.ghostData,
                        AnimationData.ghostFrames,
                        !facingLeft,
                        false,
                        19);
                break;
            case 16:
                Painter.drawFrame(
                        61,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.coneData,
                        AnimationData.coneFrames,
                        !facingLeft,
                        false,
                        19);
                break;

            // Kinds 17, 18 and 19 split their frames over two sheets at 16, 13 and 6, with the
            // second sheet indexed from 0.
            case 17:
                if (frame < 16)
                {
                    Painter.drawFrame(
                            35,
                            frame,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss1Data,
                            AnimationData.boss1Frames,
                            !facingLeft,
                            false,
                            19);
                }
                else
                {
                    Painter.drawFrame(
                            36,
                            frame - 16,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss1bData,
                            AnimationData.boss1bFrames,
                            !facingLeft,
                            false,
                            19);
                }

                break;
            case 18:
                if (frame < 13)
                {
                    Painter.drawFrame(
                            23,
                            frame,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss2Data,
                            AnimationData.boss2Frames,
                            !facingLeft,
                            false,
                            19);
                }
                else
                {
                    Painter.drawFrame(
                            24,
                            frame - 13,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss2bData,
                            AnimationData.boss2bFrames,
                            !facingLeft,
                            false,
                            19);
                }

                break;
            case 19:
                if (frame < 6)
                {
                    Painter.drawFrame(
                            42,
                            frame,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss3Data,
                            AnimationData.boss3Frames,
                            !facingLeft,
                            false,
                            19);
                }
                else
                {
                    Painter.drawFrame(
                            43,
                            frame - 6,
                            drawX,
                            drawY + bodyOffset,
                            AnimationData.boss3bData,
                            AnimationData.boss3bFrames,
                            !facingLeft,
                            false,
                            19);
                }

                break;

            case 20:
                Painter.drawFrame(
                        169,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.treeyData,
                        AnimationData.treeyFrames,
                        !facingLeft,
                        false,
                        19);
                break;

            case 21:
                Painter.drawFrame(
                        178,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.kind21Data,
                        AnimationData.kind21Frames,
                        !facingLeft,
                        false,
                        19);
                break;

            case 23:
                Painter.drawFrame(
                        145,
                        frame,
                        drawX,
                        drawY + bodyOffset,
                        AnimationData.pinguoData,
                        AnimationData.pinguoFrames,
                        !facingLeft,
                        false,
                        19);
                break;
        }
    }

    /**
     * Hero key press. Ignored while dying, during a script or when game.dead is set; otherwise the
     * key flag is recorded and the key is mapped to a state change depending on the current state.
     * Codes 48 to 57 are the digit keys 0 to 9, and several cases also accept a negative code for
     * the same action.
     */
    public void onKeyPressed(int i)
    {
        if (dying)
        {
            return;
        }

        if (game.scriptPlaying) return;

        if (game.dead)
        {
            return;
        }

        // The flag is set before any stage or state check, so handleKeys sees held keys even when
        // the press itself does nothing.
        GameCanvas.setFlag(i);

        // Stage 80 only listens to -5 and 53, which make runCutscene climb.
        if (game.stageId == 80)
        {
            switch (i)
            {
                case -5:
                case 53:
                    movingUp = true;
                    break;
            }

            return;
        }

        switch (i)
        {
            // -7 and -6 clear screenEffects and switch the canvas to states 23 and 3.
            case -7:
                game.screenEffects.removeAllElements();
                GameCanvas.setState((byte) 23);
                break;
            case -6:

                GameCanvas.setState((byte) 3);
                game.screenEffects.removeAllElements();
                break;

            case -5:
            case 53:

                // When the stage's exit check returns true, nothing else happens, except on stages
                // 3, 8 and 14 or when there is no exit point.
                if (game.stage.checkExitQuizKey(game.stage.exitPoint, i) && (game.stageId != 3) && (game.stageId != 8)
                        && (game.stageId != 14) && (game.stage.exitPoint != null))
                {
                    break;
                }

                // Jump by state: 31 and 50 go to 32, FLOAT goes to 10 with phaseStep 4, and CROUCH
                // does the same unless a portal or pickup uses the key.
                if ((state == 31) || (state == 50))
                {
                    setState((byte) 32);
                }
                else if (state == FLOAT)
                {
                    setState((byte) 10);
                    phaseStep = 4;
                }
                else if (state == CROUCH)
                {
                    if (game.checkPortals() || game.collectPickups())
                    {
                        break;
                    }

                    setState((byte) 10);
                    phaseStep = 4;
                }
                else if (state == 10)
                {
                    // A press during state 10 extends it: phaseStep 4 becomes 9, 9 becomes 20; at
                    // 20 further presses do nothing.
                    if (phaseStep == 4)
                    {
                        phaseStep = 9;
                    }
                    else if (phaseStep == 9)
                    {
                        phaseStep = 20;
                    }
                }
                else if ((state == HURT) || (state == DIE))
                {
                    // During HURT or DIE the jump is only queued; updateFrame starts state 25 from
                    // it.
                    jumpQueued = true;
                }
                else if (state == LAND)
                {
                    setState((byte) 5);
                }

                break;
            // Keys 54 and -4 face right: from CROUCH or 50 the hero starts walking, during HURT,
            // DIE or 15 it turns and drifts (flipped), and in LAND it only turns. Keys 52 and -3
            // below mirror this to the left.
            case -4:
            case 54:

                if ((state == CROUCH) || (state == 50))
                {
                    facingLeft = false;
                    setState(FLOAT);
                }
                else if ((state == HURT) || (state == DIE) || (state == 15))
                {
                    facingLeft = false;
                    flipped = true;
                }
                else if (state == LAND)
                {
                    facingLeft = false;
                }

                break;
            case -3:
            case 52:

                if ((state == CROUCH) || (state == 50))
                {
                    facingLeft = true;
                    setState(FLOAT);
                }
                else if ((state == HURT) || (state == DIE) || (state == 15))
                {
                    facingLeft = true;
                    flipped = true;
                }
                else if (state == LAND)
                {
                    facingLeft = true;
                }

                break;
            // Keys 50 and -1 start HURT from CROUCH, FLOAT, 31 or 50, with a sideways step only
            // when coming from FLOAT. From LAND they return to CROUCH only when both top corners,
            // at posY - height, are open.
            case -1:
            case 50:

                if ((state == CROUCH) || (state == FLOAT) || (state == 31) || (state == 50))
                {
                    if (state == FLOAT)
                        flipped = true;
                    else
                        flipped = false;

                    setState(HURT);
                }
                else if ((state == LAND) && game.stage.isOpenAt(posX, posY - height)
                        && game.stage.isOpenAt(posX + width, posY - height))
                {
                    setState(CROUCH);
                }

                break;
            // Skill keys 35, 42, 55 and 57 each cost 30 energy and need FLOAT, CROUCH or 50 with
            // game.effects empty; they start states 20, 11, 12 and 13 with slotIndex 0, 1, 3 and
            // 2.
            case 35:

                if (((state == FLOAT) || (state == CROUCH) || (state == 50)) && (energy >= 30)
                        && game.effects.isEmpty())
                {
                    energy -= 30;
                    slotIndex = 0;
                    setState((byte) 20);
                }

                break;
            case 42:

                if (((state == FLOAT) || (state == CROUCH) || (state == 50)) && (energy >= 30)
                        && game.effects.isEmpty())
                {
                    energy -= 30;
                    slotIndex = 1;
                    setState((byte) 11);
                }

                break;
            case 48:

                // 0 looks down from standing; releasing it stands up again.
                if (state == CROUCH)
                {
                    setState(WARP);
                }

                break;
            // Keys 49 and 51 start HURT facing left or right with a sideways step, from the same
            // states as key 50.
            case 49:

                if ((state == CROUCH) || (state == FLOAT) || (state == 31) || (state == 50))
                {
                    flipped = true;
                    facingLeft = true;
                    setState(HURT);
                }

                break;
            case 51:

                if ((state == CROUCH) || (state == FLOAT) || (state == 31) || (state == 50))
                {
                    flipped = true;
                    facingLeft = false;
                    setState(HURT);
                }

                break;
            case 55:

                if (((state == FLOAT) || (state == CROUCH) || (state == 50)) && (energy >= 30)
                        && game.effects.isEmpty())
                {
                    energy -= 30;
                    slotIndex = 3;
                    setState((byte) 12);
                }

                break;
            case 57:

                if (((state == FLOAT) || (state == CROUCH) || (state == 50)) && (energy >= 30)
                        && game.effects.isEmpty())
                {
                    energy -= 30;
                    slotIndex = 2;
                    setState((byte) 13);
                }

                break;
        }
    }

    /**
     * Key release. After the stage 80 branch the key code is not tested, so releasing any key
     * while in FLOAT, WARP or 31, or with FLOAT or 31 pending, returns the hero to CROUCH with a 1
     * px ground probe.
     */
    public void onKeyReleased(int i)
    {
        if (dying)
        {
            return;
        }

        if (game.scriptPlaying) return;

        if (game.stageId == 80)
        {
            switch (i)
            {
                case -5:
                case 53:
                    movingUp = false;
                    break;
            }

            return;
        }

        if (((state != 10) && (nextState != 10)) || (!GameCanvas.isFlagSet(-5) && !GameCanvas.isFlagSet(53))
                || (phaseStep == 20))
        {
        }

        if ((state == FLOAT) || (nextState == FLOAT) || (state == WARP) ||
                (state == 31) || (nextState == 31))
        {
            setState(CROUCH);
            moveWithCollision(0, 1);
        }
    }

    /**
     * Maps frameIndex to the next phaseStep at or above it: up to 4 gives 4, 5 to 9 gives 9,
     * beyond that 20. Example: frameIndex 6 gives 9.
     */
    public void setPhase()
    {
        if (frameIndex <= 4)
        {
            phaseStep = 4;
        }
        else if (frameIndex <= 9)
        {
            phaseStep = 9;
        }
        else
        {
            phaseStep = 20;
        }
    }

    /**
     * Requests state s: only nextState changes, and paint adopts it on the next frame. The
     * per-state counters restart here, so requesting the current state again restarts it.
     */
    public void setState(byte s)
    {
        if (s == ATTACK && kind == 0)
            System.out.println("in");

        // When an enemy enters its death state, hero's health and energy are clamped back down to
        // their maximums.
        if ((s == ATTACK) && (kind != 0))
        {
            if (game.hero.health > game.hero.maxHealth)
                game.hero.health = game.hero.maxHealth;

            if (game.hero.energy > game.hero.maxEnergy)
                game.hero.energy = game.hero.maxEnergy;
        }

        // Each call overwrites nextState and the counters, so only the last request in a frame
        // counts.
        nextState = s;
        frameIndex = 0;
        frameCount = 0;
        hasSpawned = false;
        this.attackFlag = 0;

        stateTicks = 0;
        knockbackSpeed = 8;
        fireCooldown = 0;

        // Entering 13 records the position in lockX and lockY for updateScene's state 13 sweep.
        if (s == 13)
        {
            lockX = posX;
            lockY = posY;
        }
    }

    /**
     * Hit with base damage dmg. hitstunFrames and knockback are compared as codes: they pick the
     * hit effect and the reaction state.
     */
    public void takeDamage(boolean sound1Played, int dmg, short hitstunFrames, int knockback)
    {
        // flipped is cleared before the guards, so even an ignored hit stops the sideways drift.
        flipped = false;
        if (invulnTimer > 0) return;

        // No damage in THROW, ATTACK, 45, 12, 13 or 11, or once health is 0 or less.
        if ((state == THROW) || (state == ATTACK) || (state == 45) ||
                (state == 12) || (state == 13) || (state == 11))
        {
            return;
        }

        if (health <= 0)
        {
            return;
        }

        // Damage is randomRange(dmg, dmg + dmg / 5) minus defense, at least 1. Example: dmg 50 and
        // defense 15 give 35 to 45.
        int dmgx = GameScreen.randomRange(dmg, dmg + (dmg / 5));
        dmgx = dmgx - defense;
        if (dmgx < 1) dmgx = 1;

        if (invulnTimer == 0)
        {
            // one hit in ten deals double damage
            if (game.nextRandomBelow(10) < 9)
            {
                game.addEffect(this.posX, posY - height, (byte) 21,
                        0, 0, dmgx);
                health -= dmgx;
            }
            else
            {
                game.addEffect(this.posX, posY - height,
                        (byte) 42, 0, 0, dmgx * 2);
                health -= (dmgx * 2);
            }


            // Four frames of protection, counted down by paint.
            invulnTimer = 4;
            // A killing hit only adds the effect for its code; the reaction states below are
            // skipped, and the death state comes from the per-kind update's health check.
            if (health <= 0)
            {
                if ((hitstunFrames == 21) || (hitstunFrames == 12) ||
                        (hitstunFrames == 20) || (hitstunFrames == 16) ||
                        (hitstunFrames == 23) || (hitstunFrames == 10))
                {
                    game.addEffect(this.posX, posY, (byte) 35, facingLeft ?
                            1 : 0, 0, 0);
                }
                else if (hitstunFrames == 17)
                {
                    game.addEffect(this.posX, posY, (byte) 36, facingLeft ?
                            1 : 0, 0, 0);
                }
                else if (hitstunFrames == 18)
                {
                    game.addEffect(this.posX, posY, (byte) 37, facingLeft ?
                            1 : 0, 0, 0);
                }
                else if (hitstunFrames == 19)
                {
                    game.addEffect(this.posX, posY, (byte) 36, facingLeft ?
                            1 : 0, 0, 0);
                }
            }
            else if ((state != 10) && (state != HURT) && (state != 15))
            {
                // The target turns to face its attacker by taking the opposite of hero's facing.
                facingLeft = !game.hero.facingLeft;

                // knockback 10 gives STRIKE, or 57 for codes 21, 20, 18, 23 and 10. Survivors
                // already in state 10, HURT or 15 keep their state.
                if (10 == knockback)
                {
                    if ((hitstunFrames != 21) && (hitstunFrames != 20) && (hitstunFrames != 18)
                            && (hitstunFrames != 23) && (hitstunFrames != 10))
                    {
                        setState(STRIKE);
                    }
                    else
                    {
                        setState((byte) 57);
                    }
                }
                else if ((55 == knockback) || (3 == knockback) || (52 == knockback) || (53 == knockback)
                        || (54 == knockback) || (58 == knockback) || (59 == knockback))
                {
                    // Code 16 goes to STRIKE and returns at once, skipping the hit effect and the
                    // game counters below.
                    if (hitstunFrames == 16)
                    {
                        setState(STRIKE);
                        return;
                    }

                    // knockback 55 or 3 gives 56 except for codes 17 to 19; the other listed
                    // knockback values give STRIKE, and values not listed leave the state alone.
                    if ((55 == knockback) || (3 == knockback))
                    {
                        if ((hitstunFrames != 17) && (hitstunFrames != 18) && (hitstunFrames != 19))
                        {
                            setState((byte) 56);
                        }
                        else
                        {
                            setState(STRIKE);
                        }
                    }
                    else
                    {
                        setState(STRIKE);
                    }
                }
            }

            // Hit effect chosen by code for hits that reach this point.
            if ((hitstunFrames == 21) || (hitstunFrames == 12) ||
                    (hitstunFrames == 20) || (hitstunFrames == 16) ||
                    (hitstunFrames == 23) || (hitstunFrames == 10))
            {
                game.addEffect(this.posX, posY, (byte) 35, facingLeft ?
                        1 : 0, 0, 0);
            }
            else if (hitstunFrames == 17)
            {
                game.addEffect(this.posX, posY, (byte) 36, facingLeft ?
                        1 : 0, 0, 0);
            }
            else if (hitstunFrames == 18)
            {
                game.addEffect(this.posX, posY, (byte) 37, facingLeft ?
                        1 : 0, 0, 0);
            }
            else if (hitstunFrames == 19)
            {
                game.addEffect(this.posX, posY, (byte) 36, facingLeft ?
                        1 : 0, 0, 0);
            }

            // Each registered hit bumps game.pendingAction, resets game.resetCounter and sets
            // game.cameraOffset to -100.
            game.pendingAction++;
            game.resetCounter = 0;
            game.cameraOffset = -100;

            if ((hitstunFrames != 22) && (hitstunFrames != 17) && (hitstunFrames != 19) &&
                    (state != HURT) && (state != DIE) && (game.hero.frame != 46) &&
                    (game.hero.frame != 47) && (game.hero.frame != 48) && (game.hero.frame == 49))
            {
            }
        }
    }

    /**
     * Flat damage: amount minus reduce, at least 1, applied only when invulnTimer is 0; it then
     * gives 15 frames of protection and requests ATTACK on death or STRIKE otherwise. Example:
     * amount 20 and reduce 25 still deal 1.
     */
    public void applyDamage(int amount, int reduce)
    {
        // Unlike takeDamage, states 45 and 11 can be hit here.
        if ((state == THROW) || (state == ATTACK) || (state == 12) || (state == 13))
        {
            return;
        }

        int effectiveDamage = amount - reduce;

        if (effectiveDamage < 1)
        {
            effectiveDamage = 1;
        }

        if (invulnTimer == 0)
        {
            health -= effectiveDamage;
            invulnTimer = 15;

            game.addEffect(posX, posY + bodyOffset, (byte) 38, facingLeft
                    ? 1 : 0, 0, 0);

            if (health <= 0)
            {
                setState(ATTACK);
            }
            else
            {
                setState(STRIKE);
            }
        }
    }

    /**
     * Stats from a level number. Example stage 3: maxHealth and maxEnergy 120, power 80, defense
     * 6, reach and cooldown 28, combo 8, cooldownBase 10 + 5 * 9 = 55.
     */
    public void setDifficulty(int stage)
    {
        maxHealth = 60 + (stage * 20);
        maxEnergy = 60 + (stage * 20);
        power = 50 + (stage * 10);
        defense = 3 + stage;
        reach = 25 + stage;
        cooldown = 25 + stage;
        combo = 5 + stage;
        cooldownBase = 10 + (5 * (stage * stage));
    }

    /**
     * Builds an enemy from a spawn record: data[0] and data[1] are the position, data[2] the kind,
     * data[3] the facing and data[4] a rank. The rank and, outside stages 3, 8 and 14, the kind
     * are replaced by random picks, and each kind gets its state, speed and height offset before
     * the rank-based stats.
     */
    public void loadFromData(short[] data)
    {
        nextSwitchTicks = GameScreen.randomRange(15, 25);
        posX = data[0];
        drawX = posX;
        posY = data[1];
        drawY = posY;
        kind = (byte) data[2];
        facingLeft = (data[3] == 0) ? false : true;
        aggroRange = 200;
        rank = data[4];
        state = CROUCH;
        nextState = CROUCH;
        startX = (short) posX;
        // startX and startY keep the spawn point before any height offset below; the AI's home
        // range runs from startX to startX + aggroRange.
        startY = (short) posY;
        // The rank from data[4] is replaced by randomRange(1, 5).
        rank = GameScreen.randomRange(1, 5);
        // 240 on stage 0, else 350, plus 10 per rank; rank 3 on stage 2 gives 380. Kinds 17, 18,
        // 19 and 22 replace it below.
        int baseHp = (game.stageId == 0) ? 240 : 350;
        maxHealth = baseHp + (rank * 10);

        // Every stage except 3, 8 and 14 draws the kind from the six listed kinds, so kinds 17,
        // 18, 19 and 22 can only come from data on those three stages.
        switch (game.stageId)
            {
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
                case 12:
                case 13:
                    kind = (new byte[]
                        {
                            10, 12, 16, 20, 21, 23
                        }
                        )[game.nextRandomBelow(6)];

                    break;
                case 3:
                case 8:
                case 14:
                    break;
                default:
                    kind = (new byte[]
                    {
                        10, 12, 16, 20, 21, 23
                    }
                    )[game.nextRandomBelow(6)];
                    break;
            }

        // Kinds 10, 18, 19 and 21 are raised by 45, 115, 95 and 75 px. Kinds 17, 18, 19 and 22 set
        // their own stats and return without calling setState, so they stay in CROUCH.
        switch (kind)
        {
            case 10:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 4;
                facingLeft = true;
                posY -= 45;
                drawY = posY;

                break;
            case 11:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 2;
                facingLeft = true;

                break;
            case 12:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 4;
                facingLeft = true;

                break;
            case 16:
                aggroRange = 200;
                moveSpeed = 4;
                setState((byte) 42);
                facingLeft = true;

                break;
            case 17:
                maxHealth = 1800;
                aggroRange = 200;
                moveSpeed = 4;
                facingLeft = true;
                maxEnergy = 60 + (rank * 5);
                power = 20;
                defense = 10;
                xp = 4 * rank;
                health = maxHealth;

                return;
            case 18:
                maxHealth = 2000;
                aggroRange = 200;
                moveSpeed = 4;
                facingLeft = true;
                maxEnergy = 60 + (rank * 5);
                power = 20;
                defense = 10;
                xp = 4 * rank;
                health = maxHealth;
                posY -= 115;
                drawY = posY;

                return;
            case 19:
                maxHealth = 2400;
                aggroRange = 200;
                moveSpeed = 4;
                facingLeft = true;
                maxEnergy = 60 + (rank * 5);
                power = 20;
                defense = 10;
                xp = 4 * rank;
                health = maxHealth;
                posY -= 95;
                drawY = posY;

                return;
            case 21:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 5;
                facingLeft = true;
                posY -= 75;
                drawY = posY;

                break;
            case 22:
                maxHealth = 13500;
                aggroRange = 200;
                moveSpeed = 4;
                facingLeft = true;
                maxEnergy = 60 + (rank * 5);
                power = 100;
                // Defense 250 while game.subState is 1, else 30.
                defense = (game.subState == 1) ? 250 : 30;
                xp = 4 * rank;
                health = maxHealth;

                return;
            case 23:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 5;
                facingLeft = true;

                break;
            default:
                aggroRange = 200;
                setState(FLOAT);
                moveSpeed = 4;
                facingLeft = true;

                break;
        }

        // Rank-based stats for the other kinds. Example rank 3: maxEnergy 75, power (5 + 9) * 2 =
        // 28, defense 15, xp 12.
        maxEnergy = 60 + (rank * 5);
        power = (5 + (rank * 3)) * 2;
        defense = rank * 5;
        xp = 4 * rank;
        health = maxHealth;
    }

    /**
     * Two rising arcs of 14 frames: each frame adds 2 px to posX and lifts posY by knockbackSpeed,
     * which grows by 1. From setState's 8 the first arc lifts 8 + 9 + ... + 21 = 203 px; frame 15
     * resets the speed to 5, so the second lifts 161 px. It ends after frame 30, and the counter
     * resets while knockedBack is false.
     */
    public void updateKnockback()
    {
        if (knockedBack)
        {
            knockbackTicks++;

            if ((knockbackTicks > 0) && (knockbackTicks < 15))
            {
                this.posX += 2;
                posY -= knockbackSpeed;
                knockbackSpeed = knockbackSpeed + 1;
            }
            else if (knockbackTicks == 15)
            {
                knockbackSpeed = 5;
            }
            else if ((knockbackTicks > 15) && (knockbackTicks < 30))
            {
                this.posX += 2;
                posY -= knockbackSpeed;
                knockbackSpeed = knockbackSpeed + 1;
            }
            else if (knockbackTicks > 30)
            {
                knockedBack = false;
            }
        }
        else
            knockbackTicks = 0;
    }

    /**
     * Enemy AI variant: enemy is the acting actor and player the target, while facing, timers and
     * startX come from this instance. It attacks (state 24) when the target is within treshold px
     * horizontally, by both positions and centres, and within 20 px vertically.
     */
    public void chooseReactTarget(Entity enemy, Entity player, int treshold)
    {
        if (game.scriptPlaying)
        {
            return;
        }

        if (health <= 0)
        {
            return;
        }

        // posXP is the centre of enemy and posXE the centre of player; equal centres start no
        // attack.
        int posXP = enemy.posX + (enemy.width / 2);
        int posXE = player.posX + (player.width / 2);

        switch (enemy.state)
        {
            // aggro is set before the test, so a standing enemy attacks as soon as the target is
            // in range.
            case CROUCH:
                aggro = true;

                if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                        (Math.abs(player.posY - enemy.posY) < 20)) && (aggro)
                        && (Math.abs(posXP - posXE) < treshold))
                {
                    if (posXP > posXE)
                    {
                        facingLeft = true;
                        thinkTicks = 0;
                        setState((byte) 24);
                        aggro = false;

                        return;
                    }
                    else if (posXP < posXE)
                    {
                        facingLeft = false;
                        thinkTicks = 0;
                        aggro = false;
                        setState((byte) 24);

                        return;
                    }
                }

                break;
            case STRIKE:
                aggro = true;

                break;
            // FLOAT walks with a 5 px downward probe; aggro turns on after 15 think ticks, and at
            // nextSwitchTicks half the time the enemy pauses in 42. It attacks only when already
            // facing the target.
            case FLOAT:
                moveAndBounce((facingLeft ? -moveSpeed : moveSpeed), 5);

                if (thinkTicks > 15)
                {
                    aggro = true;
                }

                if (++thinkTicks >= nextSwitchTicks)
                {
                    thinkTicks = 0;
                    aggro = true;
                    nextSwitchTicks = GameScreen.randomRange(30, 50);

                    if (GameScreen.chance(50))
                        setState((byte) 42);
                }

                if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                        (Math.abs(player.posY - enemy.posY) < 20)) && (aggro)
                        && (Math.abs(posXP - posXE) < treshold))
                {
                    if ((posXP > posXE) && facingLeft)
                    {
                        facingLeft = true;
                        thinkTicks = 0;
                        setState((byte) 24);
                        aggro = false;

                        return;
                    }
                    else if ((posXP < posXE) && !facingLeft)
                    {
                        facingLeft = false;
                        thinkTicks = 0;
                        aggro = false;
                        setState((byte) 24);

                        return;
                    }
                }

                break;
            // After 15 ticks in 42 it walks again: it turns back when its centre is beyond startX
            // + aggroRange or before startX, otherwise it flips facing half the time.
            case 42:

                if (++thinkTicks >= 15)
                {
                    thinkTicks = 0;
                    setState(FLOAT);

                    if (posXP > startX + aggroRange)
                    {
                        facingLeft = true;
                    }
                    else if (posXP < startX)
                    {
                        facingLeft = false;
                    }
                    else
                        facingLeft = GameScreen.chance(50) ? !facingLeft : facingLeft;
                }

                aggro = true;
                break;
        }
    }

    /**
     * AI that paint uses for kinds 10, 12 and 21: patrol in FLOAT, pause in 42, attack through 24
     * and 10, recoil in STRIKE. Kinds 21 and 10 ignore the vertical distance and move without
     * collision tests, apart from turning when the cell they reach is not free.
     */
    public void reactToEnemy(Entity enemy, Entity player, int treshold)
    {
        if (game.scriptPlaying)
        {
            return;
        }

        // Death request for a dead actor not already in HURT, ATTACK, THROW or DIE, unless
        // onGround is set.
        if ((health <= 0) && (state != HURT) && (state != ATTACK) && (state != THROW)
                && (state != DIE) && (!onGround))
        {
            setState(ATTACK);

            return;
        }

        int posXP = enemy.posX + (enemy.width / 2);
        int posXE = player.posX + (player.width / 2);

        switch (enemy.state)
        {
            case CROUCH:
                if (thinkTicks > 15)
                {
                    // CROUCH reacts once thinkTicks is above 15; this case does not count
                    // thinkTicks, so it uses the value left from FLOAT or 42. Kinds other than 21
                    // and 10 also need the target within 20 px vertically and no knockback.
                    if ((kind != 21) && (kind != 10))
                    {
                        if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                                (Math.abs(player.posY - enemy.posY) < 20)) &&
                                ((!knockedBack && aggro) && (Math.abs(posXP - posXE) <
                                        treshold)))
                        {
                            if (posXP > posXE)
                            {
                                facingLeft = true;
                                thinkTicks = 0;
                                setState((byte) 24);
                                aggro = false;

                                return;
                            }
                            else if (posXP < posXE)
                            {
                                facingLeft = false;
                                thinkTicks = 0;
                                aggro = false;
                                setState((byte) 24);

                                return;
                            }
                        }
                    }
                    else
                    {
                        if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                                (aggro)) && ((Math.abs(posXP - posXE) < treshold)))
                        {
                            if (posXP > posXE)
                            {
                                facingLeft = true;
                                thinkTicks = 0;
                                setState((byte) 24);
                                aggro = false;

                                return;
                            }
                            else if (posXP < posXE)
                            {
                                facingLeft = false;
                                thinkTicks = 0;
                                aggro = false;
                                setState((byte) 24);

                                return;
                            }
                        }
                    }
                }

                break;
            case 10:
            {
                // Frame 4 of state 10 fires: kind 21 three type 8 shots 30 px above the feet at
                // speeds 7, 3 and 11, kind 10 one type 20 shot 12 px above the feet at speed 10.
                if (kind == 21)
                {
                    if (frameIndex == 4)
                    {
                        game.addProjectile(
                                this.posX + (facingLeft ? -10 : 10),
                                posY - 30,
                                8,
                                facingLeft,
                                (facingLeft ? -7 : 7),
                                13,
                                15,
                                20,
                                0,
                                game.skillHitBoxes);
                        game.addProjectile(this.posX + (facingLeft ? -10 : 10), posY - 30,
                                8, facingLeft,
                                (facingLeft ? -3 : 3), 13, 15, 20, 0, game.skillHitBoxes
                                );
                        game.addProjectile(this.posX + (facingLeft ? -10 : 10), posY - 30,
                                8, facingLeft,
                                (facingLeft ? -11 : 11), 13, 15, 20, 0, game.skillHitBoxes
                                );
                    }
                }
                else if ((kind == 10) && (frameIndex == 4))
                {
                    game.addProjectile(
                            this.posX + (facingLeft ? -6 : 0),
                            posY - 12,
                            20,
                            facingLeft,
                            (facingLeft ? -10 : 10),
                            7,
                            10,
                            10,
                            0,
                            game.skillHitBoxes
                            );
                }

                break;
            }
            // STRIKE pushes the actor 17 px a frame against its facing: through moveAndBounce with
            // a 15 px downward probe, or directly for kinds 21 and 10.
            case STRIKE:
                aggro = true;

                if ((kind != 21) && (kind != 10))
                {
                    moveAndBounce((facingLeft ? 17 : -17), 15);
                }
                else
                    this.posX += (facingLeft ? 17 : -17);

                break;
            case FLOAT:
                if ((kind != 21) && (kind != 10))
                {
                    moveAndBounce((facingLeft ? -moveSpeed : moveSpeed), 15);
                }
                else
                {
                    // Kinds 21 and 10 turn at the map edges, move without collision, and turn back
                    // when the cell they reach is not free.
                    if ((this.posX == 0) && facingLeft)
                        facingLeft = false;

                    if ((this.posX == (LevelScene.mapCells[0] * 24) - width) &&
                            (!facingLeft))
                        facingLeft = true;

                    this.posX += (facingLeft ? -moveSpeed : moveSpeed);

                    if (!game.stage.isFreeAt(
                            this.posX, posY))
                    {
                        facingLeft = !facingLeft;
                    }
                }

                if (thinkTicks > 15)
                {
                    aggro = true;
                }

                // Every nextSwitchTicks think ticks: aggro on, a new limit from randomRange(30,
                // 50), and half the time a pause in 42.
                if (++thinkTicks >= nextSwitchTicks)
                {
                    thinkTicks = 0;
                    aggro = true;

                    nextSwitchTicks = GameScreen.randomRange(30, 50);

                    if (GameScreen.chance(50))
                        setState((byte) 42);
                }

                if ((kind != 21) && (kind != 10))
                {
                    if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                            (Math.abs(player.posY - enemy.posY) < 20)) &&
                            ((aggro) && (Math.abs(posXP - posXE) < treshold)))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                            thinkTicks = 0;
                            setState((byte) 24);
                            aggro = false;

                            return;
                        }
                        else if (posXP < posXE)
                        {
                            facingLeft = false;
                            thinkTicks = 0;
                            aggro = false;
                            setState((byte) 24);

                            return;
                        }
                    }
                }
                else
                {
                    if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                            (aggro)) && ((Math.abs(posXP - posXE) < treshold)))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                            thinkTicks = 0;
                            setState((byte) 24);
                            aggro = false;

                            return;
                        }
                        else if (posXP < posXE)
                        {
                            facingLeft = false;
                            thinkTicks = 0;
                            aggro = false;
                            setState((byte) 24);

                            return;
                        }
                    }
                }

                break;
            case 42:

                if (++thinkTicks >= 15)
                {
                    thinkTicks = 0;

                    // setState(FLOAT) only sets nextState, so a setState(24) later in this call
                    // replaces it and the enemy attacks instead of walking.
                    if ((kind != 21) && (kind != 10))
                    {
                        setState(FLOAT);

                        if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                                (Math.abs(player.posY - enemy.posY) < 20)) &&
                                ((aggro) && (Math.abs(posXP - posXE) < treshold)))
                        {
                            if (posXP > posXE)
                            {
                                facingLeft = true;
                                thinkTicks = 0;
                                setState((byte) 24);
                                aggro = false;

                                return;
                            }
                            else if (posXP < posXE)
                            {
                                facingLeft = false;
                                thinkTicks = 0;
                                aggro = false;
                                setState((byte) 24);

                                return;
                            }
                        }
                    }
                    else
                    {
                        if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                                (aggro)) && ((Math.abs(posXP - posXE) < treshold)))
                        {
                            if (posXP > posXE)
                            {
                                facingLeft = true;
                                thinkTicks = 0;
                                setState((byte) 24);
                                aggro = false;

                                return;
                            }
                            else if (posXP < posXE)
                            {
                                facingLeft = false;
                                thinkTicks = 0;
                                aggro = false;
                                setState((byte) 24);

                                return;
                            }
                        }
                    }

                    // Home range: beyond startX + aggroRange face left, before startX face right,
                    // otherwise flip facing half the time.
                    if (posXP > startX + aggroRange)
                    {
                        facingLeft = true;
                    }
                    else if (posXP < startX)
                    {
                        facingLeft = false;
                    }
                    else
                        facingLeft = GameScreen.chance(50) ? !facingLeft : facingLeft;

                    // While its box is on screen the enemy turns toward the player,
                    // overriding the home-range choice above.
                    if (isSolidAt(this.posX, posY))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                        }
                        else
                            facingLeft = false;
                    }
                }

                aggro = true;
                break;
        }
    }

    /**
     * AI that paint uses for kinds 20 and 23; it never attacks. A target in range makes a standing
     * enemy walk, a walking one pause in 42 and a pausing one walk again, each turned toward the
     * target.
     */
    public void reactToPlayer(Entity enemy, Entity player, int treshold)
    {
        if (game.scriptPlaying)
        {
            return;
        }

        if ((health <= 0) && (state != HURT) && (state != ATTACK) && (state != THROW)
                && (state != DIE) && (!onGround))
        {
            setState(ATTACK);

            return;
        }

        int posXP = enemy.posX + (enemy.width / 2);
        int posXE = player.posX + (player.width / 2);

        switch (enemy.state)
        {
            // A standing enemy needs more than 10 think ticks before reacting.
            case CROUCH:

                if (thinkTicks > 10)
                {
                    if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                            (Math.abs(player.posY - enemy.posY) < 20)) &&
                            ((!knockedBack && aggro) && (Math.abs(posXP - posXE) <
                                    treshold)))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                            thinkTicks = 0;
                            setState(FLOAT);
                            aggro = false;

                            return;
                        }
                        else if (posXP < posXE)
                        {
                            facingLeft = false;
                            thinkTicks = 0;
                            aggro = false;
                            setState(FLOAT);

                            return;
                        }
                    }
                }

                break;
            // STRIKE pushes it 17 px a frame against its facing through moveAndBounce.
            case STRIKE:
                aggro = true;
                moveAndBounce((facingLeft ? 17 : -17), 5);

                break;

            case FLOAT:
                moveAndBounce((facingLeft ? -moveSpeed : moveSpeed), 5);

                if (thinkTicks > 15)
                {
                    aggro = true;
                }

                if (++thinkTicks >= nextSwitchTicks)
                {
                    thinkTicks = 0;
                    aggro = true;
                    nextSwitchTicks = GameScreen.randomRange(30, 50);

                    if (GameScreen.chance(50))
                        setState((byte) 42);
                }

                if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                        (Math.abs(player.posY - enemy.posY) < 20)) &&
                        ((aggro) && (Math.abs(posXP - posXE) < treshold)))
                {
                    if (posXP > posXE)
                    {
                        facingLeft = true;
                        thinkTicks = 0;
                        setState((byte) 42);
                        aggro = false;

                        return;
                    }
                    else if (posXP < posXE)
                    {
                        facingLeft = false;
                        thinkTicks = 0;
                        aggro = false;
                        setState((byte) 42);

                        return;
                    }
                }

                break;
            case 42:

                if (++thinkTicks >= 15)
                {
                    thinkTicks = 0;
                    // FLOAT is requested here and again below when the target is in range; only
                    // the facing differs.
                    setState(FLOAT);

                    if (((Math.abs(player.posX - enemy.posX) < treshold) &&
                            (Math.abs(player.posY - enemy.posY) < 20)) &&
                            ((aggro) && (Math.abs(posXP - posXE) < treshold)))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                            thinkTicks = 0;
                            setState(FLOAT);
                            aggro = false;

                            return;
                        }
                        else if (posXP < posXE)
                        {
                            facingLeft = false;
                            thinkTicks = 0;
                            aggro = false;
                            setState(FLOAT);

                            return;
                        }
                    }

                    if (posXP > startX + aggroRange)
                    {
                        facingLeft = true;
                    }
                    else if (posXP < startX)
                    {
                        facingLeft = false;
                    }
                    else
                        facingLeft = GameScreen.chance(50) ? !facingLeft : facingLeft;

                    if (isSolidAt(posX, posY))
                    {
                        if (posXP > posXE)
                        {
                            facingLeft = true;
                        }
                        else
                            facingLeft = false;
                    }
                }

                aggro = true;
                break;
        }
    }

    /**
     * AI that paint uses for kind 16; it never attacks. In CROUCH, FLOAT and 42 it only picks a
     * facing: back toward its home range from outside startX to startX + aggroRange, at random
     * inside it, and toward the player while on screen.
     */
    public void reactToOther(Entity enemy, Entity player, int treshold)
    {
        if (game.scriptPlaying)
        {
            return;
        }

        if ((health <= 0) && (state != HURT) && (state != ATTACK) && (state != THROW)
                && (state != DIE) && (!onGround))
        {
            setState(ATTACK);

            return;
        }

        int posXP = enemy.posX + (enemy.width / 2);
        int posXE = player.posX + (player.width / 2);

        // STRIKE only sets aggro; other states change nothing.
        switch (enemy.state)
        {
            case CROUCH:
            case FLOAT:
            case 42:

                if (posXP > startX + aggroRange)
                {
                    facingLeft = true;
                }
                else if (posXP < startX)
                {
                    facingLeft = false;
                }
                else
                    facingLeft = GameScreen.chance(50) ? !facingLeft : facingLeft;

                if (isSolidAt(this.posX, posY))
                {
                    if (posXP > posXE)
                    {
                        facingLeft = true;
                    }
                    else
                        facingLeft = false;
                }

                break;

            case STRIKE:
                aggro = true;

                break;
        }
    }

    /**
     * Used by tickFinale: walks in FLOAT with a 5 px downward probe and does nothing in other
     * states.
     */
    public void reactTo(Entity enemy, Entity player, int treshold)
    {
        int posXP = enemy.posX + (enemy.width / 2);
        int posXE = player.posX + (player.width / 2);

        switch (enemy.state)
        {
            case FLOAT:
                moveAndBounce((facingLeft ? -moveSpeed : moveSpeed), 5);

                break;
        }
    }

    /**
     * Tests whether the actor's rectangle, anchored bottom-left (36), is at least partly on screen.
     */
    public boolean isSolidAt(int x, int y)
    {
        if (Collision.overlaps(x, y, width, height, 36))
        {
            return true;
        }

        return false;
    }

    /**
     * True when y lies within z of x and a2 and b2 differ by less than 10. Example: x 100, z 20, y
     * 110, a2 5 and b2 12 give true.
     */
    public boolean isInsideBox(int x, int y, int z, int a2, int b2)
    {
        if ((y <= x + z) && (y >= x - z))
        {
            if (Math.abs(b2 - a2) < 10)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Strict test: a difference equal to z gives false.
     */
    public boolean isWithin(int a, int b, int z)
    {
        if (Math.abs(a - b) < z)
            return true;
        else
            return false;
    }

    // Walking move for enemies: turns around at walls and ledges and snaps onto floors and slopes.
    public void moveAndBounce(int dx, int dy)
    {
        // level.isHazardAt and level.isSolidAt below are the LevelScene tests, not this class's
        // isSolidAt screen test.
        LevelScene level = game.stage;

        // The probe sits half a width ahead on the side the actor faces, whatever the sign of dx.
        int probeX = this.posX + dx + (facingLeft ? -(width / 2) : (width / 2));

        // Wall at the feet or head: turn around, yet still apply dx this frame.
        if (!level.isFreeAt(probeX, posY) || !level.isFreeAt(probeX, posY - height))
        {
            facingLeft = !facingLeft;
            this.posX += dx;

            return;
        }

        // A short block ahead also turns the actor.
        if (level.findShortBlockHit(probeX, posY, level.blockTable))
        {
            facingLeft = !facingLeft;
            this.posX += dx;

            return;
        }

        // Ledge test while walking: when the probe has no floor within dy and neither point half a
        // width either side of posX is on a diagonal cell, the actor snaps to the tile boundary
        // above posY + dy, turns and steps.
        if (game.stage.isPassable(probeX, posY + dy)
                && (!level.isHazardAt((this.posX + (width / 2)), posY))
                && (!level.isSolidAt((this.posX + (width / 2)), posY))
                && (!level.isHazardAt((this.posX - (width / 2)), posY))
                && (!level.isSolidAt((this.posX - (width / 2)), posY))
                && (state == FLOAT) && (dx != 0))
        {
            // With posY 230 and dy 5: 235 / 24 * 24 - 1 = 215.
            posY = (short) ((((posY + dy) / 24) * 24) - 1);
            facingLeft = !facingLeft;
            this.posX += dx;

            return;
        }

        // Body test at the feet and 20 px up, not the full height used above.
        if (game.stage.isFreeAt(probeX, posY) &&
                game.stage.isFreeAt(probeX, posY - 20))
        {
            this.posX += dx;
        }
        else
        {
            // Blocked: snap to the blocked tile's right edge when moving left, or width + 1 left
            // of its left edge when moving right, and turn.
            if (dx < 0)
                this.posX = (short) ((((probeX) / LevelScene.tileWidth) *
                        LevelScene.tileWidth) + LevelScene.tileWidth);
            else
                this.posX = (short) ((((probeX) / LevelScene.tileWidth) *
                        LevelScene.tileWidth) - width - 1);

            facingLeft = !facingLeft;
        }

        // Falling: a blocked or special cell lands the actor on the tile top; otherwise it falls
        // by dy, and outside states 15, DIE, 8 and 40 wallHit then requests state 15.
        if (dy > 0)
        {
            if (level.isPassable(probeX, posY + dy)
                    && (game.stageId != 19)
                    && (game.stageId != 16))
            {
            }

            if (!level.isPassable(
                    probeX, posY + dy))
            {
                onGround = false;
                // onGround is cleared first, so playLandingEffect takes its non-fatal branch.
                playLandingEffect();
                posY = (short) ((((posY + dy) / LevelScene.tileHeight) *
                        LevelScene.tileHeight) - 1);
            }
            else if (level.isSpecialAt(this.posX +
                    (width / 2), posY + dy))
            {
                playLandingEffect();
                posY = (short) ((((posY + dy) / LevelScene.tileHeight) *
                        LevelScene.tileHeight) - 1);
            }
            else
            {
                posY += dy;
                if ((state != 15) && (state != 7) && (state != 8) && (state != 40))
                {
                    wallHit = true;
                }
            }
        }
        else if (dy < 0)
        {
            if (level.isOpenAt(probeX,
                    posY + dy - height) &&
                    level.isOpenAt(probeX, posY + dy - height))
            {
                posY += dy;
            }
            else
            {
                // Ceiling: the head is put just below the blocking tile.
                posY = (short) ((((posY + dy - height) / LevelScene.tileHeight) * LevelScene.tileHeight) + LevelScene.tileHeight + height);
                wallHit = true;
            }
        }

        // Diagonal-cell height correction while falling, as in moveWithCollision, tested at posX +
        // width / 2 and then at posX itself.
        if ((level.isHazardAt((this.posX + (width / 2)),
                posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) ((((posY / 24) * 24) + 24 - ((this.posX + (width / 2)) % 24)) -
                    1);
        }
        else if ((level.isSolidAt((this.posX + (width / 2)), posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) (((posY / 24) * 24) + (((this.posX +
                    (width / 2)) % 24)) - 1);
        }
        else if ((level.isHazardAt(this.posX, posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) ((((posY / 24) * 24) + 24 - ((this.posX + (width / 2)) % 24)) -
                    1);
        }
        else if ((level.isSolidAt(this.posX, posY)) && (dy > 0))
        {
            playLandingEffect();
            posY = (short) (((posY / 24) * 24) + (((this.posX + (width / 2)) % 24)) - 1);
        }
        else if (wallHit && (kind != 21) && (kind != 10))
        {
            // Kinds 21 and 10 never enter state 15 from an unsupported step.
            setState((byte) 15);
        }

        wallHit = false;

        // Clamp in game states 7 and 43; unlike the hero's clamp there is no maxCameraX bound.
        if ((GameCanvas.gameState == 7) || (GameCanvas.gameState == 43))
        {
            if (game.stage.limitedCamera)
            {
                this.posX = (short) Math.max(LevelScene.cameraX, this.posX);
            }
            else
                this.posX = (short) Math.max(0, this.posX);

            this.posX = (short) Math.min(this.posX, (LevelScene.mapCells[0] * 24) -
                    (width));
            posY = (short) Math.max(10, posY);
        }

        // At either map edge the actor turns to walk back in.
        if (this.posX == 0 && facingLeft)
            facingLeft = false;
        if (this.posX == (LevelScene.mapCells[0] * 24) - width && !facingLeft)
            facingLeft = true;
    }

    /**
     * Applies held direction keys for the hero each frame.
     */
    public void handleKeys()
    {
        // Any held direction sets flipped, so HURT, DIE and 15 drift sideways while it is held.
        if (GameCanvas.isFlagSet(52) || GameCanvas.isFlagSet(-3) ||
                GameCanvas.isFlagSet(54) || GameCanvas.isFlagSet(-4))
        {
            flipped = true;
        }

        // Walking starts only when standing with nothing pending, so a state requested earlier in
        // this frame is not overwritten.
        if ((state == CROUCH) && (nextState == CROUCH))
        {
            if (GameCanvas.isFlagSet(52) || GameCanvas.isFlagSet(-3))
            {
                facingLeft = true;
                setState(FLOAT);
            }
            else if (GameCanvas.isFlagSet(54) || GameCanvas.isFlagSet(-4))
            {
                facingLeft = false;
                setState(FLOAT);
            }
        }
    }
}
