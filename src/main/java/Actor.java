/*
 * Simulates every actor of a level in one class, with behaviour picked by actorType and
 * actorState. Type 0 is the key-driven actor in state 0, plus its cursor in state 1 and its
 * out-and-back helper in state 2. Type 2 are projectiles that may explode, type 3 follow paths and
 * spawn children, and type 5 are pushable, breakable or collectable objects. update builds
 * velocity and moves by velocity times elapsed; moveStep then rewinds to lastPosition and replays
 * the move one axis at a time against tiles. overlaps filters and box-tests pairs, interact lets
 * both sides react, and one-shot animations end inside paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Game actor: the player and every other moving or static object of a level.
 * Positions and velocities are fixed point values scaled by 10000.
 */
public final class Actor {

    public static int sharedState = 0;
    private int spawnCount = 1;           // children created per spawn call
    /**
     * spawnChildren sets nextSpawnTime to now plus this after each batch. reset sets it to 0 for
     * type 0 only, so other types keep whatever value they were given.
     */
    protected long spawnCooldown = 400L;  // minimum delay between spawns
    /**
     * Time after which spawnChildren may run again; type 3 also compares it with now to decide
     * when to raise wantsSpawn. reset clears it to 0, so the first request after a reset can spawn
     * at once.
     */
    private long nextSpawnTime = 0L;
    /**
     * Cleared only by decayRecoil, so moveStep returns whether any axis hit a tile since the last
     * decayRecoil, not just during the current call.
     */
    private boolean moved = false;        // set when a move ran into a solid tile
    /**
     * Once set, update stops running type behaviour and runs the end motion and removal instead.
     */
    protected long endTime;               // -1 while the actor's end has not started
    /**
     * reset sets this only for type 0. A trackable actor is never removed by the end timeout in
     * update and becomes the camera target when it ends; reactTo for type 5 uses it to recognise
     * type 0 contacts.
     */
    private boolean trackable = false;
    /**
     * returnToLeo removes the actor only when this is false.
     */
    public boolean isPersistent = true;
    /**
     * Time into the current animation, advanced by frameDelta in paintBody and reset to 0 when a
     * one-shot or a mode 0 loop starts.
     */
    private long animTime;
    /**
     * Counts constructed actors; the constructor increments it.
     */
    private static int liveCount = 0;
    protected int[] position;             // current position [x, y]
    /**
     * Position at the start of the current move, written by setCoord, stepPosition and waypoint
     * snapping. moveStep rewinds to it, and the edge methods sweep from it for the type 0 state 2
     * actor.
     */
    private int[] lastPosition;
    /**
     * Scratch copy used by moveStep to hold the position reached by applyVelocity while each axis
     * is replayed separately.
     */
    private int[] previousPosition;
    /**
     * Position passed to the last reset.
     */
    private int[] spawnPosition;
    protected int[] spriteSize;
    protected int[] hitboxSize;           // bounding box [w, h]
    /**
     * Fixed point units per unit of elapsed time; applyVelocity adds velocity times elapsed to
     * position.
     */
    private int[] velocity;
    public int actorType;
    public int actorState;
    public int[] tileCell;                // current tile grid cell [col, row]
    public int[] targetTile;
    /**
     * Frame entry currently drawn, as returned by getFrameEntry, or -1 after reset and after an
     * explosion ends.
     */
    private int animMode;
    public int animSetIndex;              // current animation set index
    /**
     * Per axis, -1 or 1 for the direction of a tile hit handled by moveStep. It is 0 when the axis
     * hit nothing or when the hit left the handled block early.
     */
    private int[] moveDirection = {0, 0};
    public boolean needsRedraw;           // dirty flag for repaint
    private int fallbackMode;             // animation started after a one-shot animation ends
    /**
     * false means a one-shot started by setMode is playing; several update branches wait for
     * paintBody to set it back to true.
     */
    private boolean animLoopMode;         // true while a looping animation plays
    private int extraState = 0;
    /**
     * Waypoints are whole-unit offsets from homeX and homeY; advancePath multiplies them by 10000.
     */
    public static short[][][] paths;            // path waypoints per path index
    public static short[] pathSpeeds;           // path speed per path index
    public int pathIndex;                 // path index
    /**
     * advancePath behaviour after the last waypoint: 1 stops updating the waypoint, 2 wraps to the
     * first, and any other value keeps targeting the last one.
     */
    private int pathLoopMode = 0;
    private int waypointIndex;
    /**
     * Horizontal speed used by followTarget; every advancePath call reloads it from pathSpeeds.
     */
    private int pathSpeed = 1000;
    /**
     * Path origin saved by saveStartPosition; all waypoints are relative to it.
     */
    private int homeX;
    private int homeY;
    /**
     * Requested velocity for this frame, copied into velocity by followTarget once applyPending is
     * set. After startEnd on a non-exploding actor it holds the end position instead, which paint
     * uses for the end effect.
     */
    public int[] pendingOffset = new int[2];
    /**
     * Once set, it stays set until the next reset, so followTarget rewrites velocity from
     * pendingOffset every frame and discards the previous frame's pull and pushes.
     */
    private boolean applyPending;
    /**
     * Current waypoint as an absolute fixed point position.
     */
    private int[] waypoint = new int[2];
    /**
     * Set by the first advancePath call; followTarget only steers while it is true.
     */
    private boolean followingPath = false;
    /**
     * Set by followTarget when the actor is within 20000 of the waypoint on X, so the next
     * advancePath call moves on to the following waypoint.
     */
    private boolean waypointReached = false;
    /**
     * Static scratch values of followTarget, recomputed on every call and shared by all actors.
     */
    private static int pathStepX;
    private static int pathStepY;
    private static int distanceX;
    private static int distanceY;
    /**
     * Animation mode chosen during update. At the end of update the looping animation switches to
     * it when it differs from currentMode or when facing has changed.
     */
    private int nextMode;
    private int currentMode;
    private int currentFacing;
    public int sourceType;                // type of the actor that spawned this one
    /**
     * 0 or 1, with -1 only briefly inside reactTo. Horizontal movement maps negative X to 1 and
     * positive X to 0, and getFrameEntry uses it as the frame column.
     */
    private int facing = 0;
    public boolean canAct;                // can the actor perform actions
    /**
     * For type 2, a value of 0 or more makes startEnd explode instead of end, and the hitbox grows
     * to blastSize on both axes.
     */
    public int blastSize;
    /**
     * Time of the first startEnd on an exploding type 2, or -1 before that. While it is set,
     * update calls startEnd each frame until the explosion animation has finished.
     */
    private long explosionTime;
    /**
     * Raised for a single update when a type 3 actor's spawn cooldown has passed; update then
     * plays mode 4 and calls spawnChildren.
     */
    private boolean wantsSpawn;
    public int speed;                     // movement speed
    public int gridStepY;
    /**
     * Type 3 spawn phase: 0 in normal running, 2 for the single frame after a spawn request.
     */
    private int waitPhase;
    /**
     * Hit points a type 2 actor removes from a type 0 actor; it must also be positive for a
     * projectile to break a type 5 actor.
     */
    public int damage;
    public int hitPoints;                 // hit points
    public int spawnId;                   // child spawn id (-1 = none)
    /**
     * Accumulated pushes added to velocity by update. stepPosition adds stepX and stepY into them,
     * and decayRecoil zeroes accumX and eases accumY toward 0.
     */
    public int accumX;
    public int accumY;
    public int stepX;
    public int stepY;
    /**
     * Recoil velocity spread over recoilTotal and tracked by recoilElapsed; X fades to half
     * strength and Y fades to zero.
     */
    public int recoilX;
    public int recoilY;
    public int recoilTotal;
    private int recoilElapsed;
    /**
     * Bit 0x2 makes a fire press open grappleCursor instead of launching flex; decayRecoil clears
     * this field for type 0.
     */
    public int inputFlags;
    /**
     * Cleared by decayRecoil. update tests bits 0x1C for type 5 state 5, and moveStep tests bit
     * 0x2 for the type 0 state 2 actor.
     */
    public int flags;
    /**
     * Set when the type 0 state 2 actor must reverse; its next update consumes it, flips facing
     * and sets isBusy.
     */
    private boolean turnPending;
    /**
     * Result of the last checkPathClear; it picks the cursor animation and decides whether fire
     * starts a dash.
     */
    private boolean pathClear;
    /**
     * Meaning depends on the actor. The state 0 actor ignores input while it is set, the cursor
     * uses it to record that it moved, the state 2 actor uses it to mark that it is returning, and
     * type 5 uses it to mark a push in progress.
     */
    private boolean isBusy;
    /**
     * True while update runs the dash; it suppresses the negative Y pull and all key handling.
     */
    public boolean isDashing;
    /**
     * Dash endpoints in whole units (fixed point divided by 10000), written by checkPathClear. The
     * type 0 state 2 actor instead uses startX as a fixed point origin for its three-tile range,
     * and type 5 uses targetX as a fixed point stop position.
     */
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    /**
     * Time into the dash. dashTotal is the dash length; startDash sets it to 500, and update
     * clears it after 5/4 of that length.
     */
    private int dashTimer;
    public int dashTotal;
    /**
     * Time the last flex launch was stamped. It is -1 when nothing is out and -2 when flex has
     * come back and the idle animation should resume.
     */
    private long pendingActionTime;
    /**
     * Request to launch flex. It is handled in the same state 0 update that sets it from a fire
     * press, or in the next one when the cursor sets it.
     */
    private boolean pendingSpawn;
    /**
     * Single shared instance, reset and queued each time fire is pressed with inputFlags bit 0x2.
     */
    public static Actor grappleCursor;
    /**
     * Single shared instance launched on fire. Fire is ignored until pendingActionTime is back at
     * -1, so it is not relaunched while out.
     */
    public static Actor flex;
    /**
     * A type 5 actor with this set ends when a type 2 actor touches it, and releases its children.
     */
    public boolean breakable;
    /**
     * A type 5 actor with this set ends when a trackable actor touches it.
     */
    public boolean breaksOnTouch;
    /**
     * Movement source: 0 pins the actor to its reset position, and 1 follows its path. For type 3
     * other values hold it still; for type 5 they let states 3 and 4 move by pendingOffset.
     * isSolid treats any non-zero value as solid, and reset gives type 0 the value 1.
     */
    public int controlMode;
    /**
     * Position at the end of reset; it is restored each frame while controlMode is 0.
     */
    private int initialX;
    private int initialY;
    /**
     * Lets a type 5 actor stay inside solid tiles in moveStep instead of being pushed out.
     */
    public boolean passesTiles;

    /**
     * Only allocates the two-element arrays and counts the actor; reset must run before the actor
     * is used.
     */
    protected Actor() {
        liveCount++;
        position = new int[2];
        lastPosition = new int[2];
        this.tileCell = new int[2];
        this.targetTile = new int[2];
        previousPosition = new int[2];
        spawnPosition = new int[2];
        this.hitboxSize = new int[2];
        this.spriteSize = new int[2];
        velocity = new int[2];
    }

    /**
     * Places the actor at x, y and clears motion, timers and flags. actorType, actorState,
     * animSetIndex, controlMode and pathIndex must already be set, because the type switch and
     * startAnimation read them. The type switch then adds per-type defaults, and initialX and
     * initialY are taken last so they match the placed position.
     */
    public final void reset(final int x, final int y) {
        this.animMode = -1;
        this.applyPending = false;
        this.followingPath = false;
        // setCoord also writes lastPosition, so moveStep does not replay the jump as movement.
        this.setCoord(x, 0);
        this.setCoord(y, 1);
        this.spawnPosition[0] = x;
        this.spawnPosition[1] = y;
        for (int i = 0; i < 2; i++) {
            // Cell size here comes from worldBounds per axis, the same divisor moveStep uses when
            // it snaps against a tile.
            tileCell[i] = position[i] / GameScreen.worldBounds[i];
        }
        setVelocity(0, 0);
        setVelocity(0, 1);
        pendingOffset[0] = 0;
        pendingOffset[1] = 0;
        this.endTime = -1L;
        this.animTime = 0L;
        this.nextSpawnTime = 0L;
        this.spawnCount = 1;
        this.trackable = false;
        this.facing = 0;
        this.wantsSpawn = false;
        this.nextMode = 2;
        this.currentMode = 2;
        startAnimation(2, 0);
        this.accumX = 0;
        this.accumY = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.recoilX = 0;
        this.recoilY = 0;
        this.recoilTotal = 0;
        this.recoilElapsed = 0;
        this.isBusy = false;
        this.isDashing = false;
        this.dashTimer = 0;
        this.dashTotal = 0;
        this.inputFlags = 0;
        this.pendingActionTime = -1L;
        this.pendingSpawn = false;
        this.turnPending = false;
        this.pathClear = false;
        switch (this.actorType) {
            case 0: {
                this.spawnCooldown = 0L;
                this.trackable = true;
                this.canAct = true;
                // setHitPoints leaves the value untouched while current hit points are above 1000.
                this.setHitPoints(1);
                this.controlMode = 1;
                break;
            }
            case 2: {
                this.canAct = true;
                this.explosionTime = -1L;
                break;
            }
            case 3: {
                if (this.controlMode == 1) {
                    // Path following starts from wherever reset placed the actor, since waypoints
                    // are relative to the home position saved next.
                    this.setPath(this.pathIndex, 2);
                    this.saveStartPosition();
                    break;
                }
                break;
            }
            case 5: {
                if (this.controlMode == 1) {
                    this.setPath(this.pathIndex, 2);
                    this.saveStartPosition();
                }
                this.canAct = true;
                if (this.actorState == 5) {
                    // The parity of nextRandom picks a random starting facing.
                    this.facing = ((ThePenguinMenace.nextRandom() % 2 == 0) ? 1 : 0);
                    break;
                }
                break;
            }
        }
        this.initialX = this.position[0];
        this.initialY = this.position[1];
    }

    /**
     * Writing both the current and last position lets the sweep in moveStep see no displacement
     * for a placement.
     */
    public final void setCoord(final int value, final int axis) {
        this.position[axis] = value;
        this.lastPosition[axis] = value;
    }

    public final int getX() {
        return this.position[0];
    }

    public final int getY() {
        return this.position[1];
    }

    /**
     * The sign test rebuilds the same number from its absolute value, so the stored velocity
     * equals value.
     */
    private void setVelocity(final int value, final int axis) {
        final int abs = Math.abs(value);
        if (value > 0) {
            this.velocity[axis] = abs;
        } else {
            this.velocity[axis] = -abs;
        }
    }

    /**
     * Adds this frame's step into the accumulated push and snapshots position into lastPosition,
     * the point moveStep rewinds to.
     */
    public final void stepPosition() {
        this.accumX += this.stepX;
        this.accumY += this.stepY;
        for (int i = 0; i < 2; i++) {
            this.lastPosition[i] = this.position[i];
        }
    }

    /**
     * Advances one frame. A living actor runs its type behaviour, then in the afterMotion block
     * sets velocity from paths, pendingOffset, recoil, accumulated pushes and the Y pull, and
     * picks the next animation; finally it moves by velocity times elapsed. An ended actor instead
     * gets a short positive then negative Y motion and is queued for removal.
     */
    public final void update(final long now, final long elapsed) {
        if (this.endTime == -1L) {
            switch (this.actorType) {
                case 0: {
                    switch (this.actorState) {
                        case 0: {
                            // pendingOffset is cleared every frame, so movement stops at once when
                            // keys are released or while a one-shot animation plays.
                            this.pendingOffset[0] = 0;
                            this.pendingOffset[1] = 0;
                            this.wantsSpawn = false;
                            // Keys are read only while no one-shot animation is running.
                            if (this.animLoopMode) {
                                this.nextMode = 2;
                                if (this.isDashing) {
                                    // Linear interpolation in whole units. With startX 10, targetX
                                    // 30, dashTotal 500 and dashTimer 250 this gives 10 + 20 * 250
                                    // / 500 = 20, stored as 200000.
                                    this.dashTimer = (int) (this.dashTimer + elapsed);
                                    if (this.dashTimer < this.dashTotal) {
                                        final int x = (this.startX + (this.targetX - this.startX) * this.dashTimer / this.dashTotal) * 10000;
                                        final int y = (this.startY + (this.targetY - this.startY) * this.dashTimer / this.dashTotal) * 10000;
                                        this.setCoord(x, 0);
                                        this.setCoord(y, 1);
                                        this.setVelocity(0, 0);
                                        this.setVelocity(0, 1);
                                        this.tileCell[0] = this.position[0] / GameScreen.tileWidth;
                                        this.tileCell[1] = this.position[1] / GameScreen.tileHeight;
                                    } else {
                                        // After arrival the actor is held on the target until 5/4
                                        // of dashTotal (625 for a dashTotal of 500) before the
                                        // dash clears. isHittable stays false for that whole time
                                        // because dashTotal is still positive.
                                        if (this.dashTimer >= this.dashTotal * 5 / 4) {
                                            this.dashTotal = 0;
                                            this.dashTimer = 0;
                                            this.isDashing = false;
                                        }
                                        this.setCoord(this.targetX * 10000, 0);
                                        this.setCoord(this.targetY * 10000, 1);
                                        this.setVelocity(0, 0);
                                        this.setVelocity(0, 1);
                                        this.tileCell[0] = this.position[0] / GameScreen.tileWidth;
                                        this.tileCell[1] = this.position[1] / GameScreen.tileHeight;
                                    }
                                }
                                if (!this.isBusy && !this.isDashing) {
                                    // A hintTimer of -1 restarts at 0 once the actor is free to
                                    // act; every key handled below sets it to -2.
                                    if (GameScreen.hintTimer == -1L) {
                                        GameScreen.hintTimer = 0L;
                                    }
                                    if ((GameScreen.keysHeld & 0x4) != 0x0) {
                                        GameScreen.hintTimer = -2L;
                                        this.pendingOffset[0] = -this.speed;
                                        this.facing = 1;
                                        this.nextMode = 1;
                                    }
                                    // With both direction keys held, this branch runs second and
                                    // wins.
                                    if ((GameScreen.keysHeld & 0x8) != 0x0) {
                                        GameScreen.hintTimer = -2L;
                                        this.pendingOffset[0] = this.speed;
                                        this.facing = 0;
                                        this.nextMode = 1;
                                    }
                                    // Fire is ignored while a launch is queued or while
                                    // pendingActionTime is not -1, that is while flex is out or on
                                    // its way back.
                                    if (!this.pendingSpawn && this.pendingActionTime == -1L && (GameScreen.keysPressed & 0x10) != 0x0) {
                                        GameScreen.hintTimer = -2L;
                                        if ((this.inputFlags & 0x2) != 0x0) {
                                            this.isBusy = true;
                                            // The cursor starts one fixed point unit lower in X
                                            // when facing 1, and one tileHeight higher in Y than
                                            // the player.
                                            int x = GameScreen.getPlayer().position[0];
                                            if (this.facing == 1) {
                                                x--;
                                            }
                                            final int y = GameScreen.getPlayer().position[1];
                                            grappleCursor.reset(x, y + GameScreen.tileHeight);
                                            GameScreen.queueAddActor(grappleCursor);
                                            // The camera follows the cursor until the cursor
                                            // removes itself and clears cameraTarget.
                                            GameScreen.cameraTarget = grappleCursor;
                                            grappleCursor.isBusy = false;
                                        } else {
                                            this.pendingSpawn = true;
                                        }
                                    }
                                    // Runs in the same update that set it from a fire press, or in
                                    // the next one when the cursor set it.
                                    if (this.pendingSpawn) {
                                        this.pendingSpawn = false;
                                        final Actor player = GameScreen.getPlayer();
                                        // Because now minus this value is 0, the animation block
                                        // later in this update starts the launch one-shot for the
                                        // actor stamped here.
                                        player.pendingActionTime = now;
                                        final int x = player.position[0];
                                        final int y = player.position[1];
                                        // startX and startY are set before flex.reset, which
                                        // leaves them alone, because the state 2 code measures its
                                        // three-tile range from them in fixed point.
                                        flex.startX = x;
                                        flex.startY = y;
                                        flex.reset(x, y);
                                        flex.facing = player.facing;
                                        GameScreen.queueAddActor(flex);
                                    }
                                }
                            }
                            // Makes followTarget turn pendingOffset into velocity later in this
                            // update.
                            this.applyPending = true;
                            break;
                        }
                        case 1: {
                            final Actor player = GameScreen.getPlayer();
                            // The condition needs the player idle, with no accumulated push and no
                            // recoil.
                            if (player.endTime == -1L && player.accumX == 0 && player.accumY == 0 && player.recoilX == 0 && player.recoilY == 0) {
                                this.setVelocity(0, 0);
                                this.setVelocity(0, 1);
                                // lastPosition is the player's position before this frame's move.
                                final int playerX = player.lastPosition[0];
                                final int playerY = player.lastPosition[1];
                                // The player turns to face the cursor: facing 1 when the cursor
                                // lies at a lower X.
                                player.facing = ((playerX > this.position[0]) ? 1 : 0);
                                // checkPathClear also writes the player's dash start and target,
                                // ready for startDash below.
                                this.pathClear = this.checkPathClear(true);
                                // Each key moves the cursor at speed only if it stays half a tile
                                // plus one step inside the level. Horizontally it must also stay
                                // within six tiles of the player. Key 0x2 lowers Y only while the
                                // cursor's Y is not below the player's, and key 0x1 raises Y up to
                                // six tiles above the player.
                                if ((GameScreen.keysHeld & 0x4) != 0x0 && this.position[0] > GameScreen.tileWidth / 2 + this.speed && playerX - this.position[0] <= GameScreen.tileWidth * 6) {
                                    // isBusy records that the cursor moved and stays set, so a
                                    // later fire press without a clear path launches nothing.
                                    this.isBusy = true;
                                    this.facing = 1;
                                    this.nextMode = 1;
                                    this.velocity[0] = -this.speed;
                                }
                                if ((GameScreen.keysHeld & 0x8) != 0x0 && this.position[0] < GameScreen.tileGrid[0].length * GameScreen.tileWidth - GameScreen.tileWidth / 2 - this.speed && this.position[0] - playerX <= GameScreen.tileWidth * 6) {
                                    this.isBusy = true;
                                    this.facing = 0;
                                    this.nextMode = 1;
                                    this.velocity[0] = this.speed;
                                }
                                if ((GameScreen.keysHeld & 0x2) != 0x0 && this.position[1] > GameScreen.tileHeight / 2 + this.speed && playerY - this.position[1] <= 0) {
                                    this.isBusy = true;
                                    this.facing = 0;
                                    this.nextMode = 1;
                                    this.velocity[1] = -this.speed;
                                }
                                if ((GameScreen.keysHeld & 0x1) != 0x0 && this.position[1] < GameScreen.tileGrid.length * GameScreen.tileHeight - GameScreen.tileHeight / 2 - this.speed && this.position[1] - playerY <= GameScreen.tileHeight * 6) {
                                    this.isBusy = true;
                                    this.facing = 1;
                                    this.nextMode = 1;
                                    this.velocity[1] = this.speed;
                                }
                                if ((GameScreen.keysPressed & 0x10) != 0x0) {
                                    // The fire bit is cleared from both masks so no other handler
                                    // sees the same press.
                                    GameScreen.keysPressed &= ~0x10;
                                    GameScreen.keysHeld &= ~0x10;
                                    // A clear path starts a dash to the cell checked by
                                    // checkPathClear; otherwise flex is queued, but only if the
                                    // cursor never moved.
                                    if (this.pathClear) {
                                        startDash();
                                    } else if (!this.isBusy) {
                                        player.pendingSpawn = true;
                                    }
                                    // Every fire press closes the cursor and hands input back to
                                    // the player.
                                    player.isBusy = false;
                                    GameScreen.queueRemoveActor(this);
                                    GameScreen.cameraTarget = null;
                                }
                                break;
                            }
                            // The player is ended, pushed or recoiling, so the cursor is dropped
                            // without acting.
                            player.isBusy = false;
                            GameScreen.queueRemoveActor(this);
                            GameScreen.cameraTarget = null;
                            break;
                        }
                        case 2: {
                            // Out-and-back motion. Y is locked to the player's Y and X moves at
                            // speed in the facing direction. The actor turns on the first
                            // three-tile limit or on a tile hit, and leaves through returnToLeo
                            // once it is back at the player's X.
                            final Actor player = GameScreen.getPlayer();
                            // If the player has ended, the actor goes back at once.
                            if (player.endTime != -1L) {
                                this.returnToLeo();
                                break;
                            }
                            // A turn requested last frame by the range limit, a tile hit or
                            // reactTo takes effect here and marks the actor as returning.
                            if (this.turnPending) {
                                this.turnPending = false;
                                this.isBusy = true;
                                if (this.facing == 1) {
                                    this.facing = 0;
                                } else {
                                    this.facing = 1;
                                }
                            }
                            // Y is copied straight into position instead of being moved through
                            // velocity.
                            this.position[1] = player.position[1];
                            this.setVelocity(0, 1);
                            this.tileCell[1] = this.position[1] / GameScreen.tileHeight;
                            switch (this.facing) {
                                case 0: {
                                    // Returning towards higher X: the actor is done once its X
                                    // reaches the player's X.
                                    if (this.isBusy && this.position[0] >= player.position[0]) {
                                        this.returnToLeo();
                                        break;
                                    }
                                    this.setVelocity(this.speed, 0);
                                    // The first time the three-tile limit is reached, the actor
                                    // turns back. After the turn (isBusy) it removes itself
                                    // through returnToLeo.
                                    if (this.position[0] >= this.startX + GameScreen.tileWidth * 3) {
                                        if (!this.isBusy) {
                                            this.turnPending = true;
                                            break;
                                        }
                                        this.returnToLeo();
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    // Mirror of case 0 for movement towards lower X.
                                    if (this.isBusy && this.position[0] <= player.position[0]) {
                                        this.returnToLeo();
                                        break;
                                    }
                                    this.setVelocity(-this.speed, 0);
                                    if (this.position[0] <= this.startX - GameScreen.tileWidth * 3) {
                                        if (!this.isBusy) {
                                            this.turnPending = true;
                                            break;
                                        }
                                        this.returnToLeo();
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    this.wantsSpawn = false;
                    // Without a spawnId the phase is held at 0, so only path movement runs.
                    final boolean canSpawn = this.spawnId >= 0;
                    if (!canSpawn) {
                        this.waitPhase = 0;
                    }
                    switch (this.waitPhase) {
                        case 0: {
                            switch (this.controlMode) {
                                case 1: {
                                    // advancePath only picks the waypoint; followTarget steers
                                    // towards it later in this update.
                                    this.advancePath();
                                    break;
                                }
                            }
                            // Phase 2 lasts exactly one frame and then falls back to 0. Because of
                            // this, wantsSpawn is raised once per cooldown window.
                            if (canSpawn && this.nextSpawnTime < now) {
                                this.wantsSpawn = true;
                                this.waitPhase = 2;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.waitPhase = 0;
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    switch (this.controlMode) {
                        case 1: {
                            this.advancePath();
                            break;
                        }
                    }
                    // A pushed object (state 3 or 4 with isBusy set) stops when its X reaches
                    // targetX in the direction of pendingOffset. pendingOffset then drops to 0, so
                    // it no longer drives velocity.
                    if (this.actorState == 3 || this.actorState == 4) {
                        if (!this.isBusy) {
                            break;
                        }
                        if ((this.pendingOffset[0] < 0 && this.position[0] <= this.targetX) || (this.pendingOffset[0] > 0 && this.position[0] >= this.targetX)) {
                            this.isBusy = false;
                            this.pendingOffset[0] = 0;
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
            }
        } else if ((this.animLoopMode || now - this.endTime >= 1000L) && !this.trackable) {
            GameScreen.queueRemoveActor(this);
        }
        afterMotion:
        {
            // End motion: X stops, and except for type 5 the Y velocity is +2000 for the first 200
            // after endTime and -2000 after that.
            if (this.endTime != -1L) {
                this.velocity[0] = 0;
                if (this.actorType != 5) {
                    this.velocity[1] = ((now - this.endTime < 200L) ? 2000 : -2000);
                } else {
                    this.velocity[1] = 0;
                }
            } else {
                switch (this.actorType) {
                    case 0: {
                        // For the state 0 actor this applies pendingOffset as velocity, since
                        // applyPending was set above. For the cursor and the state 2 actor, reset
                        // leaves both path flags false, so nothing changes.
                        this.followTarget();
                        if (this.actorState == 1) {
                            // Cursor animation: mode 0 when a dash is possible, mode 1 otherwise.
                            this.nextMode = (this.pathClear ? 0 : 1);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Repeat calls let startEnd finish the explosion once its one-shot
                        // animation has ended.
                        if (this.explosionTime != -1L) {
                            this.startEnd(now);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.nextMode = 2;
                        // Path steering and pinning run only in phase 0. In the frame a spawn is
                        // requested, the phase is already 2, so neither runs.
                        switch (this.waitPhase) {
                            case 0: {
                                switch (this.controlMode) {
                                    // controlMode 0 pins the actor to its reset position, and the
                                    // final block also skips applyVelocity for it.
                                    case 0: {
                                        this.position[0] = this.initialX;
                                        this.position[1] = this.initialY;
                                        break;
                                    }
                                    case 2: {
                                        this.setVelocity(0, 0);
                                        this.setVelocity(0, 1);
                                        break;
                                    }
                                    default: {
                                        this.followTarget();
                                        // Any horizontal velocity switches the animation to mode
                                        // 1.
                                        if (this.velocity[0] != 0) {
                                            this.nextMode = 1;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        // In state 6, once the alarm runs, this actor always
                        // uses mode 0, whatever the wait phase chose above.
                        if (this.actorType == 3 && this.actorState == 6 && GameScreen.alarmTime != -1L) {
                            this.nextMode = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.actorState == 5) {
                            // State 5 uses the velocity and moved flag left from the previous
                            // step. It picks mode 2 while Y velocity is negative without a hit, or
                            // when flags bits 0x1C equal 0x4, and mode 1 otherwise.
                            if ((this.velocity[1] < 0 && !this.moved) || (this.flags & 0x1C) == 0x4) {
                                this.nextMode = 2;
                            } else {
                                this.nextMode = 1;
                            }
                        }
                        // Type 5 velocity is rebuilt from zero each frame, so the pull and pushes
                        // added below do not build up across frames.
                        this.setVelocity(0, 0);
                        this.setVelocity(0, 1);
                        switch (this.controlMode) {
                            case 1: {
                                this.followTarget();
                                break;
                            }
                            case 0: {
                                this.position[0] = this.initialX;
                                this.position[1] = this.initialY;
                                break;
                            }
                            default: {
                                // Pushed states use pendingOffset, set by reactTo, as velocity
                                // until update clears it at targetX.
                                if (this.actorState == 3 || this.actorState == 4) {
                                    this.setVelocity(this.pendingOffset[0], 0);
                                    this.setVelocity(this.pendingOffset[1], 1);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // Facing follows pendingOffset when its X part is at least as large as its Y part;
                // when both are zero, facing is kept.
                final int abs = Math.abs(this.pendingOffset[0]);
                final int abs2 = Math.abs(this.pendingOffset[1]);
                if ((abs != 0 || abs2 != 0) && abs >= abs2) {
                    this.facing = ((this.pendingOffset[0] >= 0) ? 0 : 1);
                }
                // Spawning is skipped in the demo.
                if (this.wantsSpawn && !GameScreen.isDemo()) {
                    switch (this.actorType) {
                        case 3: {
                            // Type 3 plays mode 4 once, falling back to the current loop mode.
                            // break afterMotion then skips recoil, the Y pull, pushes and the
                            // animation choice for this frame, but applyVelocity below still runs.
                            this.nextMode = 4;
                            this.setMode(this.getFrameEntry(this.nextMode, this.facing), this.currentMode, this.facing);
                            if (this.spawnId >= 0) {
                                this.spawnChildren(now, 1, this.spawnId);
                                break afterMotion;
                            }
                            break afterMotion;
                        }
                        default: {
                            if (this.spawnId >= 0) {
                                this.spawnChildren(now, 1, this.spawnId);
                                break;
                            }
                            break;
                        }
                    }
                }
                // This physics applies to everything except type 0 states 1 and 2, which set their
                // position or velocity directly.
                if (this.actorType != 0 || (this.actorState != 1 && this.actorState != 2)) {
                    if (this.recoilTotal > 0) {
                        // X recoil fades from full to half strength and Y from full to zero across
                        // recoilTotal. With recoilX 500, recoilTotal 500 and recoilElapsed 250, vx
                        // is 500 * (1000 - 250) / 1000 = 375.
                        final int vx = this.recoilX * ((this.recoilTotal << 1) - this.recoilElapsed) / (this.recoilTotal << 1);
                        final int vy = this.recoilY * (this.recoilTotal - this.recoilElapsed) / this.recoilTotal;
                        this.addVelocity(vx, 0);
                        this.addVelocity(vy, 1);
                        // Recoil time advances by frameDelta, not by elapsed.
                        this.recoilElapsed += GameScreen.frameDelta;
                        if (this.recoilElapsed >= this.recoilTotal) {
                            this.recoilX = 0;
                            this.recoilY = 0;
                            this.recoilTotal = 0;
                            this.recoilElapsed = 0;
                        }
                    }
                    // For type 2, whose velocity update never rebuilds, these additions build up
                    // from frame to frame.
                    if (!this.isDashing) {
                        // Constant downward pull of -2000 per ms on Y, except while dashing.
                        this.addVelocity(-2000, 1);
                    }
                    this.addVelocity(this.accumX, 0);
                    if (this.recoilTotal == 0) {
                        this.addVelocity(this.accumY, 1);
                    }
                }
                // Animation priority for state 0: busy with the cursor out gives 6, dashing gives
                // 7, then launch handling, then positive Y velocity gives 4 and negative Y
                // velocity without a hit gives 5. Otherwise the walk or idle mode picked earlier
                // stays.
                if (this.actorType == 0 && this.actorState == 0) {
                    if (this.isBusy) {
                        this.nextMode = 6;
                    } else if (this.isDashing) {
                        this.nextMode = 7;
                    } else if (this.pendingActionTime != -1L) {
                        // A pendingActionTime equal to now means the launch was stamped in this
                        // update. Mode 8 then plays once and falls back to mode 9, which stays
                        // until returnToLeo sets -2.
                        if (now - this.pendingActionTime == 0L) {
                            this.setMode(this.getFrameEntry(8, this.facing), 9, this.facing);
                        } else if (this.pendingActionTime == -2L) {
                            this.nextMode = 2;
                            this.startAnimation(this.nextMode, this.facing);
                            this.pendingActionTime = -1L;
                        }
                    } else if (this.velocity[1] > 0) {
                        this.nextMode = 4;
                    } else if (this.velocity[1] < 0 && !this.moved) {
                        this.nextMode = 5;
                    }
                }
                // Mode and facing changes apply only while looping; a one-shot keeps playing and
                // takes the fallback chosen by setMode.
                if (this.animLoopMode && (this.nextMode != this.currentMode || this.facing != this.currentFacing)) {
                    this.startAnimation(this.nextMode, this.facing);
                    this.currentMode = this.nextMode;
                    this.currentFacing = this.facing;
                }
            }
        }
        // Final move. Pinned type 3 actors skip it. The type 0 state 2 actor moves only once 200
        // have passed since the player's pendingActionTime, and any negative value lets it move.
        if (this.actorType != 3 || this.controlMode != 0) {
            if (this.actorType != 0 || this.actorState != 2) {
                this.applyVelocity(elapsed);
                return;
            }
            final long pendingActionTime = GameScreen.playerActor.pendingActionTime;
            if (pendingActionTime != 0L && now > pendingActionTime + 200L) {
                this.applyVelocity(elapsed);
            }
        }
    }

    private void addVelocity(final int amount, final int axis) {
        this.velocity[axis] += amount;
    }

    /**
     * Resolves this frame's move against tiles. It rewinds position to lastPosition, then restores
     * one axis at a time, X first with Y still at its old value, and asks findBestTile about each.
     * A result of 2 or more is a hit, and 99 marks a special tile. On a hit the actor is pushed
     * out unless it passes through, per-type reactions run and recoil is trimmed.
     */
    public final boolean moveStep(final long now) {
        // previousPosition keeps the position reached after the move, while position drops back to
        // lastPosition.
        for (int i = 0; i < 2; i++) {
            this.previousPosition[i] = this.position[i];
            this.position[i] = this.lastPosition[i];
        }
        final int currentLevel = GameScreen.currentLevel;
        for (int axis = 0; axis < 2; axis++) {
            final int before = this.position[axis];
            this.position[axis] = this.previousPosition[axis];
            this.moveDirection[axis] = 0;
            int hit = GameScreen.findBestTile(this, axis);
            if (hit >= 2) {
                // Sign of this axis's movement; no movement counts as positive.
                final int direction = (this.position[axis] - before < 0) ? -1 : 1;
                boolean passesThrough;
                // Ended actors, the cursor, exploding projectiles and type 5 actors with
                // passesTiles are not pushed out.
                if (this.endTime != -1L) {
                    passesThrough = true;
                } else if (this.actorState == 1) {
                    passesThrough = true;
                } else if (this.actorType == 2 && this.explosionTime != -1L) {
                    passesThrough = true;
                } else if (this.actorType == 5) {
                    passesThrough = this.passesTiles;
                } else {
                    passesThrough = false;
                }
                if (!passesThrough) {
                    // Snap against the blocking cell. Moving positive puts the hitbox's far edge
                    // on that cell's start, and moving negative puts its near edge on the cell's
                    // end. With a cell size of 160000, targetTile 3 and hitbox 80000, the result
                    // is 3 * 160000 - 40000 = 440000, or 4 * 160000 + 40000 = 680000.
                    this.position[axis] = (this.targetTile[axis] + ((direction >= 0) ? 0 : 1)) * GameScreen.worldBounds[axis] - direction * (this.hitboxSize[axis] / 2);
                }
                // Hitting something while moving down (negative Y) cancels vertical velocity.
                if (axis == 1 && direction < 0 && hit >= 2) {
                    this.setVelocity(0, 1);
                }
                handled:
                {
                    switch (this.actorType) {
                        case 0: {
                            switch (this.actorState) {
                                case 0: {
                                    // With the alarm running, a hit while at the exit cell, judged
                                    // by tileCell or by lastPosition, advances the level.
                                    if (GameScreen.alarmTime != -1L) {
                                        final int col = this.lastPosition[0] / GameScreen.tileWidth;
                                        final int row = this.lastPosition[1] / GameScreen.tileHeight;
                                        if ((this.tileCell[0] == GameScreen.exitCol && this.tileCell[1] == GameScreen.exitRow) || (col == GameScreen.exitCol && row == GameScreen.exitRow)) {
                                            GameScreen.nextLevel();
                                        }
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    // A returning state 2 actor that hits a tile is finished.
                                    if (this.isBusy) {
                                        this.returnToLeo();
                                        break handled;
                                    }
                                    boolean dashed = false;
                                    // With flags bit 0x2 a dash to this cell is tried and, if it
                                    // starts, this actor leaves; otherwise it turns back.
                                    if ((this.flags & 0x2) != 0x0) {
                                        this.pathClear = this.checkPathClear(false);
                                        if (this.pathClear) {
                                            final Actor player = GameScreen.getPlayer();
                                            startDash();
                                            player.pendingActionTime = -1L;
                                            dashed = true;
                                            this.returnToLeo();
                                        }
                                    }
                                    if (!dashed) {
                                        this.turnPending = true;
                                    }
                                    break handled;
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (this.endTime == -1L) {
                                this.startEnd(now);
                                break;
                            }
                            break;
                        }
                        case 5: {
                            switch (this.actorState) {
                                case 3:
                                case 4: {
                                    // The value 99 from findBestTile is the pipe. The alarm
                                    // starts, and this actor is moved to the pipe cell.
                                    if (this.endTime == -1L && hit == 99) {
                                        GameScreen.updateTile(GameScreen.exitCol, GameScreen.exitRow, GameScreen.openExitTile, true);
                                        GameScreen.alarmTime = now;
                                        GameScreen.alarmSeconds = 0L;
                                        GameScreen.alarmLength = (int) GameScreen.randomBetween(GameScreen.updateTile(GameScreen.pipeCol, GameScreen.pipeRow, 3, true));
                                        // The actor is placed so its hitbox's low corner sits on
                                        // the pipe cell's start.
                                        final int x = GameScreen.pipeCol * GameScreen.tileWidth + this.hitboxSize[0] / 2;
                                        final int y = GameScreen.pipeRow * GameScreen.tileHeight + this.hitboxSize[1] / 2;
                                        this.setCoord(x, 0);
                                        this.setCoord(y, 1);
                                        this.setVelocity(0, 0);
                                        this.setVelocity(0, 1);
                                        this.tileCell[0] = this.position[0] / GameScreen.tileWidth;
                                        this.tileCell[1] = this.position[1] / GameScreen.tileHeight;
                                        this.startEnd(now);
                                        break handled;
                                    }
                                    // A sideways hit stops the push.
                                    if (axis == 0) {
                                        this.pendingOffset[0] = 0;
                                        this.isBusy = false;
                                        break;
                                    }
                                    break;
                                }
                                case 5: {
                                    if (GameScreen.alarmTime != -1L) {
                                        // Once the alarm runs, a state 5 collision is
                                        // treated as no hit for the code below.
                                        hit = 0;
                                        break;
                                    }
                                    if (this.endTime == -1L && hit == 99) {
                                        // A type 5 state 5 actor hitting the 99 tile is collected.
                                        // scrapCount rises only while it is under the level's
                                        // scrapLimits entry, and the actor ends either way.
                                        final short needed = GameScreen.scrapLimits[GameScreen.currentLevel][0];
                                        if (GameScreen.scrapCount < needed) {
                                            GameScreen.lastScrapTime = now;
                                            final Actor player;
                                            // When scrapCount reaches the level's requirement, the
                                            // player's end starts, but only if it has not already
                                            // started.
                                            if (++GameScreen.scrapCount >= needed && (player = GameScreen.getPlayer()).endTime == -1L) {
                                                player.startEnd(now);
                                                GameScreen.setCameraTarget(player);
                                            }
                                        }
                                        this.startEnd(now);
                                        break handled;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    this.moveDirection[axis] = direction;
                    // Any other 99 hit ends the actor; startEnd ignores repeat calls.
                    if (hit == 99) {
                        this.startEnd(now);
                    }
                    // A horizontal hit cancels X recoil.
                    if (axis == 0) {
                        this.recoilX = 0;
                    }
                    // Vertical recoil is cleared on a vertical hit unless recoil was set this very
                    // frame (elapsed 0). Landing (moving down) halves the sideways recoil, and
                    // recoil ends when it reaches 0.
                    if (axis == 1 && (this.recoilTotal == 0 || this.recoilElapsed != 0)) {
                        this.recoilY = 0;
                        if (direction < 0) {
                            this.recoilX /= 2;
                            if (this.recoilX == 0) {
                                this.recoilTotal = 0;
                                this.recoilElapsed = 0;
                            }
                        }
                    }
                }
                // Set for every result of 2 or more, including pass-through hits and hits that
                // leave the handled block early.
                this.moved = true;
            }
        }
        // nextLevel can run on both axes in one call. If the level rose by more than one, it is
        // held to one step past the level at entry.
        if (GameScreen.currentLevel - currentLevel > 1) {
            GameScreen.currentLevel = currentLevel + 1;
            GameScreen.previousLevel = currentLevel;
        }
        return this.moved;
    }

    /**
     * This actor reacts first, so effects of its reaction, such as ending or moving the other
     * actor, are already visible to the other's reaction.
     */
    public final void interact(final Actor actor, final long now, final long elapsed) {
        this.reactTo(actor, now, elapsed);
        actor.reactTo(this, now, elapsed);
    }

    /**
     * Decides whether this actor cares about the other and, if so, whether their boxes touch. Only
     * type 0 receivers in states 0 or 2 and type 2 receivers can return true, so the result
     * depends on argument order.
     */
    public final boolean overlaps(final Actor actor) {
        boolean b = false;
        switch (this.actorType) {
            case 0: {
                switch (this.actorState) {
                    case 0: {
                        // The state 0 actor is hit by projectiles from another source type, by any
                        // exploding projectile and by any type 3 actor.
                        if ((actor.actorType == 2 && (actor.sourceType != this.actorType || (actor.explosionTime != -1L && actor.blastSize >= 0))) || actor.actorType == 3) {
                            b = true;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // A returning state 2 actor only meets the state 0 actor. An outgoing one
                        // meets the same projectiles and type 3 actors as state 0, plus pushable
                        // type 5 actors in states 3 and 4.
                        if ((this.isBusy && actor.actorType == 0 && actor.actorState == 0) || (!this.isBusy && ((actor.actorType == 2 && (actor.sourceType != this.actorType || (actor.explosionTime != -1L && actor.blastSize >= 0))) || actor.actorType == 3 || (actor.actorType == 5 && (actor.actorState == 3 || actor.actorState == 4))))) {
                            b = true;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Projectiles with sourceType 0 hit active type 3 actors, and breakable type 5
                // actors when they carry damage.
                if ((actor.actorType == 3 && actor.canAct && this.sourceType == 0) || (actor.actorType == 5 && actor.breakable && this.sourceType == 0 && this.damage > 0)) {
                    b = true;
                    break;
                }
                break;
            }
        }
        if (b) {
            for (int i = 0; i < 2; i++) {
                // The boxes overlap unless, on some axis, the distance between their centres
                // exceeds half the sum of their spans. Spans of 20 and 10 with centres 14 apart
                // overlap (14 <= 15); 16 apart they do not.
                if (Math.abs((this.getMinEdge(i) + this.getMaxEdge(i)) / 2 - (actor.getMinEdge(i) + actor.getMaxEdge(i)) / 2) > (this.getMaxEdge(i) - this.getMinEdge(i) + (actor.getMaxEdge(i) - actor.getMinEdge(i))) / 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Y of the hitbox's low edge at lastPosition, the position before the current move.
     */
    protected final int getBaseY(final int axis) {
        return this.lastPosition[1] - this.hitboxSize[1] / 2;
    }

    /**
     * Only the first call sets endTime; later calls are ignored.
     */
    private void markEnded(final long endTime) {
        if (this.endTime != -1L) {
            return;
        }
        this.endTime = endTime;
        if (this.trackable) {
            GameScreen.setCameraTarget(this);
        }
    }

    /**
     * Two-step lookup: the animation set's entry for mode, minus 332, selects a row of tileFrames,
     * and direction picks the entry in that row.
     */
    private int getFrameEntry(final int mode, final int direction) {
        return ThePenguinMenace.tileFrames[ThePenguinMenace.tileFrames[this.animSetIndex][mode] - 332][direction];
    }

    /**
     * Starts a one-shot from its beginning. fallback is a mode resolved now through getFrameEntry,
     * or -1 for none, and paintBody switches to it as a loop when the one-shot ends.
     */
    private void setMode(final int animMode, final int fallback, final int direction) {
        if (fallback >= 0) {
            this.fallbackMode = this.getFrameEntry(fallback, direction);
        } else {
            this.fallbackMode = -1;
        }
        this.animMode = animMode;
        this.animTime = 0L;
        this.animLoopMode = false;
    }

    /**
     * Starts a looping animation. animTime restarts only for mode 0, so switching between other
     * loops keeps the running time.
     */
    private void startAnimation(final int mode, final int direction) {
        this.animLoopMode = true;
        this.animMode = this.getFrameEntry(mode, direction);
        if (mode == 0) {
            this.animTime = 0L;
        }
    }

    /**
     * Selects the path; pathLoopMode becomes 2, so the path wraps back to its first waypoint.
     */
    private void setPath(final int pathIndex, final int loopMode) {
        this.pathIndex = pathIndex;
        this.pathLoopMode = 2;
    }

    /**
     * Makes the current position the origin for waypoint offsets and restarts at waypoint 0.
     */
    private void saveStartPosition() {
        this.homeX = this.position[0];
        this.homeY = this.position[1];
        this.waypointIndex = 0;
        this.waypointReached = false;
    }

    // Picks the next waypoint of the actor's path.
    private void advancePath() {
        this.followingPath = true;
        if (this.waypointReached) {
            this.waypointIndex++;
            this.waypointReached = false;
        }
        short[] point;
        // Past the end, loop mode 1 returns without touching the waypoint, mode 2 wraps to index
        // 0, and other modes keep targeting the last point.
        if (this.waypointIndex >= paths[this.pathIndex].length) {
            if (this.pathLoopMode == 1) {
                return;
            }
            if (this.pathLoopMode == 2) {
                this.waypointIndex = 0;
                point = paths[this.pathIndex][0];
            } else {
                point = paths[this.pathIndex][paths[this.pathIndex].length - 1];
            }
        } else {
            point = paths[this.pathIndex][this.waypointIndex];
        }
        this.pathSpeed = pathSpeeds[this.pathIndex];
        // Example: point (3, -1) with home (50000, 80000) becomes the waypoint (80000, 70000).
        final int x = point[0] * 10000 + this.homeX;
        final int y = point[1] * 10000 + this.homeY;
        this.waypointReached = false;
        this.waypoint[0] = x;
        this.waypoint[1] = y;
    }

    // Steers towards the current waypoint and applies the pending velocity.
    private void followTarget() {
        if (this.followingPath) {
            final int dx = this.position[0] - this.waypoint[0];
            final int dy = this.position[1] - this.waypoint[1];
            distanceX = Math.abs(dx);
            distanceY = Math.abs(dy);
            // total is 2 * distanceX, so pathStepX is pathSpeed / 2 toward the waypoint. Y gets no
            // path step.
            final long total = distanceX + Math.max(distanceX, 0L);
            pathStepX = 0;
            if (total != 0L) {
                // Example: pathSpeed 1000 and dx -50000 give 1000 * 50000 / 100000 = 500, positive
                // because the waypoint lies at higher X.
                pathStepX = (int) ((long) this.pathSpeed * distanceX / total) * (dx > 0 ? -1 : 1);
            }
            pathStepY = 0;
            // An overshoot within 40000, with velocity pointing away from the waypoint, snaps onto
            // it on that axis. lastPosition is set too, so moveStep sees no jump.
            if (distanceX < 40000 && dx * this.velocity[0] > 0) {
                this.position[0] = this.waypoint[0];
                this.lastPosition[0] = this.waypoint[0];
                distanceX = 0;
            }
            if (distanceY < 40000 && dy * this.velocity[1] > 0) {
                this.position[1] = this.waypoint[1];
                this.lastPosition[1] = this.waypoint[1];
                distanceY = 0;
            }
            // Within 20000 on X the waypoint counts as reached: velocity is halved and the next
            // advancePath moves on.
            if (distanceX < 20000) {
                this.pendingOffset[0] = this.velocity[0] / 2;
                this.pendingOffset[1] = this.velocity[1] / 2;
                this.waypointReached = true;
                this.applyPending = true;
            } else {
                this.pendingOffset[0] = pathStepX + (int) GameScreen.randomRange(0L, 0L);
                this.pendingOffset[1] = (int) GameScreen.randomRange(0L, 0L);
                this.applyPending = true;
            }
        }
        // Velocity is replaced rather than added to, so whatever it held before is discarded while
        // applyPending is set.
        if (this.applyPending) {
            for (int i = 0; i < 2; i++) {
                this.setVelocity(this.pendingOffset[i], i);
            }
        }
    }

    /**
     * Key bits this actor reacts to: fire (0x10) for types 0 and 3, 0x4 for type 5 state 3 and 0x8
     * for state 4. Type 5 state 5 reacts to any value, including 0; everything else reacts to
     * none.
     */
    public final boolean respondsToKeys(final int keys) {
        switch (this.actorType) {
            case 0:
            case 3:
                if ((keys & 0x10) != 0) {
                    return true;
                }
                return false;
            case 5:
                switch (this.actorState) {
                    case 3:
                        if ((keys & 4) != 0) {
                            return true;
                        }
                        return false;
                    case 4:
                        if ((keys & 8) != 0) {
                            return true;
                        }
                        return false;
                    case 5:
                        return true;
                    default:
                        return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Starts a dash of length 500 on the player. The start and target must already hold values
     * from checkPathClear, since update interpolates between them.
     */
    private static void startDash() {
        final Actor player = GameScreen.getPlayer();
        player.isDashing = true;
        player.dashTimer = 0;
        player.dashTotal = 500;
    }

    // Checks whether the player can dash to the tile under this actor.
    private boolean checkPathClear(final boolean recompute) {
        // recompute takes the cell under the box centre, dividing the sum of both edges by the
        // tile size and then by 2.
        if (recompute) {
            final int minX = this.getMinEdge(0);
            final int maxX = this.getMaxEdge(0);
            final int minY = this.getMinEdge(1);
            final int maxY = this.getMaxEdge(1);
            this.tileCell[0] = (minX + maxX) / GameScreen.tileWidth / 2;
            this.tileCell[1] = (minY + maxY) / GameScreen.tileHeight / 2;
        }
        // Row 0 is rejected because the cell one row lower is read at the end.
        if (this.tileCell[0] >= 0 && this.tileCell[0] < GameScreen.tileGrid[0].length && this.tileCell[1] >= 1 && this.tileCell[1] < GameScreen.tileGrid.length) {
            final Actor player = GameScreen.getPlayer();
            final int tile = GameScreen.tileGrid[this.tileCell[1]][this.tileCell[0]];
            // The target cell must carry tileFlags bit 2.
            if ((GameScreen.tileFlags[tile] & 2) == 0) {
                return false;
            }
            // The player's dash fields are written here, before the line test, so they change even
            // when false is returned later. All four are whole units, so fixed point fractions are
            // dropped.
            player.startX = player.lastPosition[0] / 10000;
            player.startY = player.lastPosition[1] / 10000;
            // Target X puts the player's box left edge on the cell's start; target Y is the cell's
            // starting Y minus half the player's box height.
            player.targetX = (this.tileCell[0] * GameScreen.tileWidth + player.hitboxSize[0] / 2) / 10000;
            player.targetY = (this.tileCell[1] * GameScreen.tileHeight - player.hitboxSize[1] / 2) / 10000;
            final int fromCol = player.startX * 10000 / GameScreen.tileWidth;
            final int fromRow = player.startY * 10000 / GameScreen.tileHeight;
            final int toCol = player.targetX * 10000 / GameScreen.tileWidth;
            // toRow is one row past the target's row.
            final int toRow = 1 + player.targetY * 10000 / GameScreen.tileHeight;
            // A target in the same column is rejected unless its row is higher than the start row.
            if (fromCol == toCol && fromRow >= toRow) {
                return false;
            }
            // Walks the longer axis one cell at a time, from the start cell up to but not
            // including the end cell, interpolating the other axis with integer division; any
            // solid cell that is not passable blocks. From (2, 3) to (6, 5) the cells checked are
            // (2,3), (3,3), (4,4) and (5,4).
            if (Math.abs(toCol - fromCol) >= Math.abs(toRow - fromRow)) {
                final int steps = Math.abs(toCol - fromCol);
                if (steps > 0) {
                    if (toCol > fromCol) {
                        for (int col = fromCol; col < toCol; col++) {
                            final int row = fromRow + (toRow - fromRow) * (col - fromCol) / steps;
                            if (GameScreen.tileCollisionAt(col, row) >= 2 && !GameScreen.isTilePassable(col, row)) {
                                return false;
                            }
                        }
                    } else {
                        for (int col = fromCol; col > toCol; col--) {
                            final int row = fromRow + (toRow - fromRow) * (fromCol - col) / steps;
                            if (GameScreen.tileCollisionAt(col, row) >= 2 && !GameScreen.isTilePassable(col, row)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                final int steps = Math.abs(toRow - fromRow);
                if (steps > 0) {
                    if (toRow > fromRow) {
                        for (int row = fromRow; row < toRow; row++) {
                            final int col = fromCol + (toCol - fromCol) * (row - fromRow) / steps;
                            if (GameScreen.tileCollisionAt(col, row) >= 2 && !GameScreen.isTilePassable(col, row)) {
                                return false;
                            }
                        }
                    } else {
                        for (int row = fromRow; row > toRow; row--) {
                            final int col = fromCol + (toCol - fromCol) * (fromRow - row) / steps;
                            if (GameScreen.tileCollisionAt(col, row) >= 2 && !GameScreen.isTilePassable(col, row)) {
                                return false;
                            }
                        }
                    }
                }
            }
            // Finally, the cell one row lower than the target must not be solid.
            final int above = GameScreen.tileGrid[this.tileCell[1] - 1][this.tileCell[0]];
            if (GameScreen.tileCollision[above] >= 2) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True for type 0 except the cursor, and for type 2.
     */
    public final boolean usesTileCollision() {
        if (this.actorType == 0 && this.actorState != 1 || this.actorType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Ended actors cannot be hit. Neither can a type 0 state 0 actor while dashTotal is positive
     * (the dash and its 5/4 hold), nor the cursor.
     */
    public final boolean isHittable() {
        if (this.endTime != -1L) {
            return false;
        }
        if (this.actorType == 0 && (this.actorState == 0 && this.dashTotal > 0 || this.actorState == 1)) {
            return false;
        }
        return true;
    }

    /**
     * Type 0 collides with anything unless it is the cursor, type 2 with anything but type 0, and
     * other types with nothing.
     */
    public final boolean canCollideWith(final Actor actor) {
        switch (this.actorType) {
            case 0:
                if (this.actorState != 1) {
                    return true;
                }
                return false;
            case 2:
                if (actor.actorType != 0) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Layer 1 for type 3 state 6 and for type 0 other than state 2; all others draw on layer 0.
     */
    public final int getDrawLayer() {
        if (this.actorType == 3 && this.actorState == 6 || this.actorType == 0 && this.actorState != 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Acts only when isPersistent is false. The actor is queued for removal and the player's
     * pendingActionTime becomes -2, which restores the idle animation and lets fire work again on
     * the next update.
     */
    private void returnToLeo() {
        if (!this.isPersistent) {
            final Actor player = GameScreen.getPlayer();
            GameScreen.queueRemoveActor(this);
            player.pendingActionTime = -2L;
        }
    }

    /**
     * While current hit points are above 1000 nothing changes here; reaching 0 or less starts the
     * end at GameScreen.currentTime.
     */
    public final void setHitPoints(final int hitPoints) {
        if (this.hitPoints > 1000) {
            return;
        }
        this.hitPoints = hitPoints;
        if (this.hitPoints <= 0) {
            this.startEnd(GameScreen.currentTime);
        }
    }

    /**
     * Damage plays mode 3 once, falling back to nextMode, unless that animation is already
     * showing; the change then goes through setHitPoints, so it can end the actor.
     */
    private void addHitPoints(final int amount) {
        if (amount < 0) {
            final int frameEntry = this.getFrameEntry(3, this.facing);
            if (this.animMode != frameEntry) {
                this.setMode(frameEntry, this.nextMode, this.facing);
            }
            if (this.actorType == 0 && this.actorState == 0) {
                // Taking damage as the player shakes the screen at 6/5 of its usual size.
                GameScreen.shake[0] = GameScreen.shakeSizeX * 6 / 5;
                GameScreen.shake[1] = GameScreen.shakeSizeY * 6 / 5;
            }
        }
        this.setHitPoints(this.hitPoints + amount);
    }

    /**
     * Applies this actor's side of a contact; interact calls it once for each actor of the pair.
     */
    private void reactTo(final Actor actor, final long now, final long elapsed) {
        switch (this.actorType) {
            case 0: {
                // A state 2 actor touching a state 0 actor goes back.
                if (this.actorState == 2 && actor.actorState == 0) {
                    this.returnToLeo();
                    break;
                }
                switch (actor.actorType) {
                    case 2: {
                        // Projectiles from type 3 hurt on contact; any other projectile hurts only
                        // while exploding with a positive blast.
                        if (actor.sourceType == 3 || (actor.blastSize > 0 && actor.explosionTime != -1L)) {
                            this.addHitPoints(-actor.damage);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.actorState == 0) {
                            this.startEnd(now);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Any contact ends a projectile, or starts its blast when it explodes.
                this.startEnd(now);
                break;
            }
            case 3: {
                if (!this.canAct) {
                    break;
                }
                if (actor.actorType == 0 && actor.actorState == 2) {
                    this.addHitPoints(-1);
                    // Recoil pushes away from the player: +500 when the state 2 actor is at a
                    // higher X than the player. The state 2 actor is then moved onto this actor
                    // and turns back if it is still outgoing.
                    this.recoilX = 500 * ((actor.position[0] - GameScreen.getPlayer().position[0] > 0) ? 1 : -1);
                    this.recoilTotal = 500;
                    actor.position[0] = this.position[0];
                    actor.position[1] = this.position[1];
                    if (!actor.isBusy) {
                        actor.turnPending = true;
                        break;
                    }
                    break;
                }
                break;
            }
            case 5: {
                // Among non-trackable contacts only a projectile matters: it breaks a breakable
                // object, whose children are spawned with facing -1. spawnChildren treats that as
                // no horizontal speed and facing 0.
                if (!actor.trackable) {
                    if (actor.actorType == 2 && this.breakable) {
                        this.startEnd(now);
                        if (this.spawnId >= 0) {
                            final int facing = this.facing;
                            this.facing = -1;
                            this.spawnChildren(now, 0, this.spawnId);
                            this.facing = facing;
                        }
                        break;
                    }
                    break;
                } else {
                    // A trackable contact may end the object through breaksOnTouch. An outgoing
                    // state 2 actor instead pushes the object one cell in its own facing direction
                    // at 1500 and turns back.
                    if (this.breaksOnTouch) {
                        this.startEnd(now);
                    }
                    if (actor.actorType == 0 && actor.actorState == 2 && !actor.isBusy) {
                        this.pendingOffset[0] = ((actor.facing == 1) ? -1500 : 1500);
                        actor.turnPending = true;
                        // targetX puts the box's low X edge on the next cell's start. With
                        // tileCell 4, tileWidth 160000 and hitbox 100000, pushing right gives 5 *
                        // 160000 + 50000 = 850000.
                        this.targetX = (this.tileCell[0] + ((this.pendingOffset[0] > 0) ? 1 : -1)) * GameScreen.tileWidth + this.hitboxSize[0] / 2;
                        this.isBusy = true;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * When now is past nextSpawnTime, creates spawnCount children of childId at this position and
     * launches them along X at their own speed according to this actor's facing, then restarts the
     * cooldown. A null from spawnActor throws a RuntimeException.
     */
    private void spawnChildren(final long now, final int kind, final int childId) {
        // Type 3 actors in state 8 stop spawning once the alarm runs.
        if (GameScreen.alarmTime != -1L && this.actorType == 3 && this.actorState == 8) {
            return;
        }
        if (now > this.nextSpawnTime) {
            for (int i = 0; i < this.spawnCount; ++i) {
                final Actor child = GameScreen.spawnActor(kind, childId, false);
                if (child == null) {
                    throw new RuntimeException("too many actors used");
                }
                child.facing = this.facing;
                // reset clears velocity and offsets, so the launch speed is applied after it.
                child.reset(this.position[0], this.position[1]);
                child.sourceType = this.actorType;
                child.setVelocity(0, 0);
                child.setVelocity(0, 1);
                switch (this.facing) {
                    case 0: {
                        child.setVelocity(child.speed, 0);
                        break;
                    }
                    case 1: {
                        child.setVelocity(-child.speed, 0);
                        break;
                    }
                    default: {
                        child.facing = 0;
                        break;
                    }
                }
                // pendingOffset mirrors the launch velocity so that the facing logic in update
                // matches the direction of travel.
                child.pendingOffset[0] = child.velocity[0];
                child.pendingOffset[1] = child.velocity[1];
                // Projectiles from type 5 count as sourceType 0. overlaps then lets them hit type
                // 3 and breakable actors, while the state 0 actor ignores them unless they are
                // exploding.
                if (this.actorType == 5 && child.actorType == 2) {
                    child.sourceType = 0;
                }
                GameScreen.queueAddActor(child);
                this.nextSpawnTime = now + this.spawnCooldown;
            }
        }
    }

    /**
     * Does nothing once the end has started. An exploding type 2 takes two calls: the first grows
     * the hitbox to blastSize, the second ends it after its animation loops.
     */
    public final void startEnd(final long now) {
        if (this.endTime != -1L) {
            return;
        }
        final boolean explodes = this.actorType == 2 && this.blastSize >= 0;
        final boolean firstHit = explodes && this.explosionTime == -1L;
        // Any state 0 actor ending resets hintTimer to 0. Each type 3 end counts once in
        // penguinsSlapped, because later calls return early.
        if (this.actorState == 0) {
            GameScreen.hintTimer = 0L;
        }
        if (this.actorType == 3) {
            ++GameScreen.penguinsSlapped;
        }
        if (firstHit) {
            this.explosionTime = now;
            this.canAct = false;
            this.hitboxSize[0] = this.blastSize;
            this.hitboxSize[1] = this.blastSize;
            this.setMode(this.getFrameEntry(0, this.facing), -1, this.facing);
        } else if (explodes) {
            if (this.animLoopMode) {
                this.markEnded(now);
                this.setMode(-1, -1, this.facing);
            }
        } else {
            this.setMode(this.getFrameEntry(0, this.facing), -1, this.facing);
            // pendingOffset now holds the end position, which paint uses to place the end effect.
            this.pendingOffset[0] = this.position[0];
            this.pendingOffset[1] = this.position[1];
            this.markEnded(now);
        }
        // Every call zeroes velocity, including the repeat calls during an explosion.
        this.setVelocity(0, 0);
        this.setVelocity(0, 1);
    }

    /**
     * Draws the line band for state 2, the dash guide, the body animation and, for 300 after
     * endTime, animation 258 at the end position. While a popup is active it shows the mode 2
     * frame at time 0 without disturbing the saved animation state.
     */
    public final void paint(final Graphics graphics, final long now) {
        if (this.actorState == 2) {
            ThePenguinMenace.setGraphicsRgb(graphics, 255, 140, 94);
            final int playerX = GameScreen.tileToScreenX(GameScreen.playerActor.position[0]);
            final int playerY = GameScreen.tileToScreenY(GameScreen.playerActor.position[1]);
            final int screenX = GameScreen.tileToScreenX(this.position[0]);
            final int screenY = GameScreen.tileToScreenY(this.position[1]);
            final int abs;
            if ((abs = Math.abs(screenX - playerX)) != 0) {
                // Band thickness is 400 / abs capped at 3: abs 100 draws rows -1 to 1, and abs 300
                // draws only row 0. abs 0 is skipped, which also avoids dividing by zero.
                final int thickness = Math.min(400 / abs, 3);
                for (int i = -thickness / 2; i < thickness / 2 + 1; ++i) {
                    graphics.drawLine(playerX, playerY + i, screenX, screenY + i);
                }
            }
        }
        if (this.isDashing) {
            // The guide starts 18 screen units ahead in the facing direction and ends 36 above the
            // target's screen point.
            final int offset = (this.facing == 0) ? 18 : -18;
            final int targetScreenX = GameScreen.tileToScreenX(this.targetX * 10000);
            final int targetScreenY = GameScreen.tileToScreenY(this.targetY * 10000) - 36;
            final int screenX = GameScreen.tileToScreenX(this.position[0]) + offset;
            final int screenY = GameScreen.tileToScreenY(this.position[1]);
            ThePenguinMenace.setGraphicsRgb(graphics, 255, 140, 94);
            for (int j = 0; j < 3; ++j) {
                graphics.drawLine(screenX, screenY + j, targetScreenX, targetScreenY + j);
                graphics.drawLine(screenX + j, screenY, targetScreenX + j, targetScreenY);
            }
        }
        if (GameScreen.popupActive && ThePenguinMenace.tileFrames[this.animSetIndex].length > 2 && this.endTime == -1L) {
            // The animation state is saved and restored so the popup frame does not advance the
            // real animation.
            final boolean animRunning = this.animLoopMode;
            final long animTime = this.animTime;
            final int animMode = this.animMode;
            this.animLoopMode = true;
            this.animTime = 0L;
            this.animMode = this.getFrameEntry(2, this.facing);
            this.paintBody(graphics);
            this.animLoopMode = animRunning;
            this.animTime = animTime;
            this.animMode = animMode;
        } else {
            this.paintBody(graphics);
        }
        if (this.endTime != -1L) {
            final int screenX = GameScreen.tileToScreenX(this.pendingOffset[0]);
            final int screenY = GameScreen.tileToScreenY(this.pendingOffset[1]);
            if (GameScreen.currentTime - this.endTime < 300L) {
                GameScreen.drawAnimation(graphics, GameScreen.frameDelta, 258, screenX, screenY, GameScreen.currentTime, true);
            }
        }
    }

    /**
     * Advances animTime by frameDelta and draws. When a one-shot's draw returns a negative value,
     * or its mode is below 257, it switches to fallbackMode as a loop and draws that in the same
     * frame. Apart from reset, this is where a one-shot returns to looping, which the waits on
     * animLoopMode in update rely on.
     */
    private void paintBody(final Graphics graphics) {
        final int mode = this.animMode;
        final int screenX = GameScreen.tileToScreenX(this.position[0]);
        final int screenY = GameScreen.tileToScreenY(this.position[1]);
        this.animTime += GameScreen.frameDelta;
        long remaining = GameScreen.drawAnimation(graphics, GameScreen.frameDelta, mode, screenX, screenY, this.animTime, this.animLoopMode);
        if (mode < 257) {
            remaining = -1L;
        }
        if (remaining < 0L && !this.animLoopMode) {
            this.animLoopMode = true;
            this.animTime = 0L;
            this.animMode = this.fallbackMode;
            GameScreen.drawAnimation(graphics, GameScreen.frameDelta, this.animMode, screenX, screenY, this.animTime, this.animLoopMode);
        }
    }

    /**
     * Example: velocity 1500 and elapsed 20 move the position by 30000, three whole units.
     * needsRedraw is set on every call, whether the actor moved or not.
     */
    private void applyVelocity(final long elapsed) {
        for (int i = 0; i < 2; ++i) {
            final int step = (int) (this.velocity[i] * elapsed);
            this.position[i] += step;
            this.needsRedraw = true;
        }
    }

    /**
     * Type 0 actors and any actor with a non-zero controlMode count as solid.
     */
    public final boolean isSolid() {
        return this.actorType == 0 || this.controlMode != 0;
    }

    /**
     * Clears per-frame results (moved, flags, steps, accumX and, for type 0, inputFlags) and eases
     * accumY toward 0 by 12 per unit of elapsed. Elapsed 50 gives 600, so accumY 1000 drops to 400
     * and 500 drops to 0.
     */
    public final void decayRecoil(final long elapsed) {
        this.moved = false;
        this.flags = 0;
        if (this.actorType == 0) {
            this.inputFlags = 0;
        }
        this.stepX = 0;
        this.stepY = 0;
        this.accumX = 0;
        final int decay = 1200 * (int) elapsed / 100;
        if (this.accumY > decay) {
            this.accumY -= decay;
        } else if (this.accumY < -decay) {
            this.accumY += decay;
        } else {
            this.accumY = 0;
        }
    }

    /**
     * Type 0 state 2 uses a box swept from lastPosition to position, so a fast move cannot skip a
     * contact. Position 100000, lastPosition 60000 and hitbox 20000 span 50000 to 109999.
     */
    private int getMinEdge(final int axis) {
        if (this.actorType == 0 && this.actorState == 2) {
            return Math.min(this.position[axis], this.lastPosition[axis]) - this.hitboxSize[axis] / 2;
        }
        return this.position[axis] - this.hitboxSize[axis] / 2;
    }

    private int getMaxEdge(final int axis) {
        if (this.actorType == 0 && this.actorState == 2) {
            return Math.max(this.position[axis], this.lastPosition[axis]) - this.hitboxSize[axis] / 2 + this.hitboxSize[axis] - 1;
        }
        return this.getMinEdge(axis) + this.hitboxSize[axis] - 1;
    }

    /**
     * Far sprite edge; for type 0 state 2 it collapses to the position point.
     */
    protected final int getFarEdge(final int axis) {
        if (this.actorType == 0 && this.actorState == 2) {
            return this.position[axis];
        }
        return this.getNearEdge(axis) + this.spriteSize[axis] - 1;
    }

    /**
     * Near sprite edge, half the sprite size below position; for type 0 state 2 it is the position
     * itself.
     */
    protected final int getNearEdge(final int axis) {
        if (this.actorType == 0 && this.actorState == 2) {
            return this.position[axis];
        }
        return this.position[axis] - this.spriteSize[axis] / 2;
    }
}
