/*
 * Runs the whole game on one full-screen canvas. A thread from startThread repeats a frame about
 * every 40 ms: it copies the key bits the event thread collected, calls tick, then repaints and
 * waits for the paint to finish. tick and paint both switch on state, a small state machine of
 * loading, menus, prompts and the room; each show method clears the list, sets state and builds
 * what paint draws. A room is built by startRoom from tables read once by readData. Its actors
 * come from a fixed pool and join or leave the actors array only through queues that applyQueues
 * flushes after each frame's moves and collisions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The canvas that runs the game: the frame loop, the screens and menus, and a room with its
 * actors and tiles.
 */
public class GameScreen extends Canvas implements Runnable, PlayerListener
{
    public static GameScreen instance;
    public static ThePenguinMenace game;
    /**
     * The music player and its track, where -1 means none. playerUpdate restarts currentMusic when
     * this player reaches its end while keepPlaying is set. showMenu compares currentMusic so that
     * going back to the menu does not restart a tune that is already playing.
     */
    public static Player player;
    public static int currentMusic = -1;
    public static boolean loopMusic;
    public static boolean keepPlaying;

    /**
     * Set once in the constructor, after setFullScreenMode, so they hold the full-screen size;
     * every layout below is computed from them.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    // currentTime is the room's clock: it only runs while a room is played, so pauses and popups
    // freeze the room. lastFrameTime is the wall clock of the last frame.
    public static long currentTime;
    public static long lastFrameTime;
    /**
     * Milliseconds of the last frame, from 0 to 60; tickRoom advances the room clock by it.
     */
    public static int frameDelta;
    /**
     * Bits as in keyMask: keysHeld is what is down at the start of the frame, keysPressed is what
     * was pressed since the last frame, even if it was let go in between.
     */
    public static int keysHeld;
    public static int keysPressed;
    // The keys as the event thread sees them, copied into keysHeld and keysPressed at the start
    // of each frame, so that Actor may clear bits of a frame's keys.
    private static int keysDown;
    /**
     * Collects presses between frames and is emptied when run copies it, so a tap shorter than a
     * frame still shows in exactly one frame's keysPressed.
     */
    private static int keysLatched;
    /**
     * Set by pauseGame from another thread and read once by the loop after it is resumed, so a
     * room that was being played comes back on its pause screen.
     */
    private static volatile boolean pauseRequested;

    /**
     * Drive the loading bar as loadingStep out of loadingTotal: 41 steps at startup, 2 when a room
     * loads.
     */
    public static boolean loading;
    private static int loadingStep;
    private static int loadingTotal;
    /**
     * Set when tick throws; tick then does nothing until any key is pressed, and paint draws
     * errorMessage in a box over the screen.
     */
    public static boolean hasError;
    public static String errorMessage;
    /**
     * The highest room index that can be chosen in the rooms list; finishRoom raises it and rooms
     * above it are shown disabled.
     */
    public static int unlockedLevel;

    // World: positions are fixed point (x10000), y grows upward, row 0 of tileGrid is the bottom.
    public static final int tileWidth = 250000;
    public static final int tileHeight = 250000;
    /**
     * One tile in fixed point, indexed by axis (0 x, 1 y).
     */
    public static final int[] worldBounds = {tileWidth, tileHeight};
    /**
     * tileGrid[row][col] is a tile kind, the index into tileCollision, tileFlags, tileLooks,
     * tilePush and tileBounce. startRoom fills it with copies of the room's rows, so updateTile
     * never changes roomGrids and a room played again starts as stored.
     */
    public static short[][] tileGrid;
    /**
     * The collision strength of each kind. findBestTile ignores strengths below 2, and
     * tileCollisionAt gives 2 for any cell outside the grid.
     */
    public static byte[] tileCollision;
    public static byte[] tileFlags;
    private static short[] tileLooks;
    private static short[] tilePush;
    private static short[] tileBounce;
    public static int openExitTile;
    /**
     * One row per room, where [0] is the number of scraps needed that paintHud shows; the number
     * of rows is the number of rooms.
     */
    public static short[][] scrapLimits;
    /**
     * Indexed by room, in the order readData reads them from the file.
     */
    private static short[][][] roomGrids;
    private static short[][] roomCells;
    private static short[][][] roomActors;
    private static short[][][] roomDialogues;
    /**
     * Rows read by applyTemplate; startRoom uses rows 0, 1 and 2 for playerActor, grappleCursor
     * and flex, and roomActors name rows by index.
     */
    private static short[][] templates;

    /**
     * After nextLevel, currentLevel names the next room and previousLevel the one just won;
     * roomIndex picks between them.
     */
    public static int currentLevel;
    public static int previousLevel;
    /**
     * The exit and pipe cells of the room, copied from roomCells by startRoom.
     */
    public static int exitCol;
    public static int exitRow;
    public static int pipeCol;
    public static int pipeRow;
    public static int scrapCount;
    public static long lastScrapTime;
    /**
     * -1 while no alarm runs; otherwise the room-clock time it started. alarmSeconds is the whole
     * seconds since then and alarmLength the seconds allowed, after which tickRoom starts the
     * player's end.
     */
    public static long alarmTime = -1L;
    public static long alarmSeconds;
    public static int alarmLength;
    public static int penguinsSlapped;
    /**
     * -1 while off; while it is 0 or more tickRoom adds frame time to it, and past 8000 ms it
     * shows one hint and becomes -2 so it stops counting.
     */
    public static long hintTimer = -1L;
    /**
     * While set, tickRoom only steps through the popups, so the room clock and the actors stand
     * still.
     */
    public static boolean popupActive;

    public static Actor playerActor;
    /**
     * The actor the camera centres on; null means playerActor.
     */
    public static Actor cameraTarget;
    /**
     * 40 actors made once and reused; pooled[i] is true while pool[i] is handed out, and
     * applyQueues clears it when that actor is removed.
     */
    private static Actor[] pool;
    private static boolean[] pooled;
    /**
     * The actors of the room in update and draw order, with actorCount slots in use; its length
     * leaves room for the pool and the three actors made outside it.
     */
    private static Actor[] actors;
    static int actorCount;
    /**
     * Changes asked for while stepActors walks actors are held here and applied together by
     * applyQueues. Both queues refuse an actor that is already queued.
     */
    private static Actor[] addQueue;
    private static int addCount;
    private static Actor[] removeQueue;
    private static int removeCount;
    /**
     * The bottom-left corner of the view in world units. paintRoom recomputes it every frame of
     * play; while paused it keeps its value so tickPause can pan it.
     */
    private static int cameraX;
    private static int cameraY;
    // Holding up or down looks a little up or down (the controls text).
    private static int lookOffset;
    // The shake of the screen, in pixels: shakeX and shakeY for the frame being drawn, shake the
    // size left of it on each axis, shakeSizeX and shakeSizeY the size a won room starts with.
    private static int shakeX;
    private static int shakeY;
    public static int shakeSizeX = 6;
    public static int shakeSizeY = 4;
    public static int[] shake = new int[2];

    private static final int STATE_LOADING = 0;
    private static final int STATE_LANGUAGE = 1;
    private static final int STATE_MENU = 2;
    private static final int STATE_OPTIONS = 3;
    private static final int STATE_HELP = 4;
    private static final int STATE_TEXT = 5;
    private static final int STATE_SCORES = 6;
    private static final int STATE_PROMPT = 7;
    private static final int STATE_ROOMS = 8;
    private static final int STATE_MISSION = 9;
    private static final int STATE_PLAY = 10;
    private static final int STATE_PAUSED = 11;
    private static final int STATE_ROOM_END = 12;
    private static final int STATE_HIGHSCORE = 13;
    /**
     * Read by tick on the game thread and by paint; run calls serviceRepaints after repaint, so a
     * frame's paint finishes before the next tick changes it.
     */
    private static int state;
    private static int promptKind;
    /**
     * The string id that STATE_TEXT shows as its title.
     */
    private static int textTitle;
    /**
     * -1 while the startup resources load; otherwise the room that the next loading frame starts.
     */
    private static int loadingRoom = -1;
    /**
     * Set when a room is won (nextLevel) or lost (loseRoom); roomOverTime is the room-clock time
     * of the win, which finishRoom waits 1500 ms after.
     */
    private static boolean roomOver;
    private static long roomOverTime;
    /**
     * The sum of the room scores of the current run; choosing a room from the list sets it back to
     * 0.
     */
    private static int runTotal;
    private static int roomScore;
    private static int alertBonus;
    /**
     * The dialogue rows {moment, speaker, string id} being shown, up to 16; further rows of the
     * same moment are dropped. popupIndex is the one on screen.
     */
    private static short[][] popups = new short[16][];
    private static int popupCount;
    private static int popupIndex;
    /**
     * The string id whose wrapped lines each style slot holds, -1 for none; setStyleText rewraps a
     * slot only when this differs or its lines were cleared.
     */
    private static int[] styleTextIds = new int[7];
    /**
     * Make the alarm dialogue and the won dialogue play once per room; startRoom clears both.
     */
    private static boolean alarmTold;
    private static boolean endTold;
    /**
     * The room clock when the room started; paintHud shows the room's title for 2000 ms after it.
     */
    private static long roomShownTime;

    /**
     * Written by the MIDlet's thread through the methods below and read by the loop, hence
     * volatile.
     */
    private volatile boolean running;
    private volatile boolean paused;
    private Thread thread;

    /**
     * Sets the colours and layout of the text helpers, makes the 40 pooled actors and the three
     * others once, so rooms are built without allocating actors, and starts in STATE_LOADING with
     * 41 steps. Steps below 36 load images, 36 to 38 raw resources, and the next step reads the
     * data and jumps loadingStep to the total.
     */
    public GameScreen(ThePenguinMenace midlet)
    {
        game = midlet;
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        ThePenguinMenace.initTables();
        ThePenguinMenace.setOutlineColor(0, 0, 0);
        ThePenguinMenace.setHighlightColor(255, 255, 255);
        ThePenguinMenace.setDimColor(100, 100, 100);
        ThePenguinMenace.setMenuSpacing(5, 5);
        ThePenguinMenace.setSelectedColor(255, 230, 0);
        ThePenguinMenace.setAltColor(255, 255, 0);
        ThePenguinMenace.setLineSpacing(2);
        ThePenguinMenace.disabledRed = 110;
        ThePenguinMenace.disabledGreen = 110;
        pool = new Actor[40];
        pooled = new boolean[pool.length];
        for (int i = 0; i < pool.length; i++)
            pool[i] = new Actor();
        // Three more than the pool, for the player, grapple cursor and Flex actors made here
        // outside it.
        actors = new Actor[pool.length + 3];
        addQueue = new Actor[actors.length];
        removeQueue = new Actor[actors.length];
        playerActor = new Actor();
        Actor.grappleCursor = new Actor();
        Actor.flex = new Actor();
        // The room clock starts at the wall clock, but from here on it moves only by frameDelta.
        currentTime = System.currentTimeMillis();
        lastFrameTime = currentTime;
        state = STATE_LOADING;
        loading = true;
        loadingStep = 0;
        loadingTotal = 41;
        // -1 marks each style slot as holding no wrapped text yet.
        for (int i = 0; i < styleTextIds.length; i++)
            styleTextIds[i] = -1;
    }

    /**
     * Each call makes and starts a new thread running run until running is cleared.
     */
    public void startThread()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Waits up to one second for the loop to end, but not when called on the loop's own thread,
     * which could not wait on itself.
     */
    public void stopThread()
    {
        running = false;
        ThePenguinMenace.stopMusic();
        if (thread != null && thread != Thread.currentThread())
            try
            {
                thread.join(1000);
            }
            catch (InterruptedException e)
            {
            }
        thread = null;
    }

    /**
     * paused makes the loop skip its ticks; pauseRequested lets the first tick after resuming turn
     * a room being played into the pause screen.
     */
    public void pauseGame()
    {
        paused = true;
        pauseRequested = true;
        ThePenguinMenace.stopMusic();
        ThePenguinMenace.stopVibration();
    }

    /**
     * Menu music comes back only in the screens before STATE_MISSION, other than loading and the
     * quit-the-room prompt (promptKind 2), which belongs to a room.
     */
    public void resumeGame()
    {
        paused = false;
        lastFrameTime = System.currentTimeMillis();
        if (state != STATE_LOADING && state < STATE_MISSION && (state != STATE_PROMPT || promptKind != 2))
            ThePenguinMenace.playMusic(37, true);
        repaint();
    }

    public void run()
    {
        while (running)
        {
            // The loop paces itself: if tick and paint took 30 ms it sleeps 10, and if they took
            // 50 it still sleeps 5 so other threads get time.
            long start = System.currentTimeMillis();
            if (!paused)
            {
                // Long frames are cut to 60 ms so that nothing crosses a tile in one step.
                frameDelta = (int) Math.min(60L, Math.max(0L, start - lastFrameTime));
                lastFrameTime = start;
                // The same lock as keyPressed and keyReleased, so a press that lands between
                // reading keysLatched and clearing it is not lost.
                synchronized (this)
                {
                    keysHeld = keysDown;
                    keysPressed = keysLatched;
                    keysLatched = 0;
                }
                if (pauseRequested)
                {
                    pauseRequested = false;
                    if (state == STATE_PLAY)
                        pauseRoom();
                }
                // An exception ends only that frame's tick: it is recorded, painted, and the loop
                // goes on.
                try
                {
                    tick();
                }
                catch (RuntimeException e)
                {
                    hasError = true;
                    errorMessage = e.toString();
                }
                repaint();
                serviceRepaints();
            }
            else
                lastFrameTime = start;
            long sleep = 40L - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(sleep < 5L ? 5L : sleep);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    // Keys: 0x1 up, 0x2 down, 0x4 left, 0x8 right, 0x10 fire or 5, 0x20 left soft key
    // (confirm), 0x40 right soft key (back, pause).
    private int keyMask(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_NUM2:
                return 0x1;
            case KEY_NUM8:
                return 0x2;
            case KEY_NUM4:
                return 0x4;
            case KEY_NUM6:
                return 0x8;
            case KEY_NUM5:
                return 0x10;
            case -6:
                return 0x20;
            case -7:
                return 0x40;
        }
        int action = 0;
        try
        {
            // getGameAction throws IllegalArgumentException for a key code that is not valid,
            // which leaves action 0 and so a mask of 0.
            action = getGameAction(keyCode);
        }
        catch (IllegalArgumentException e)
        {
        }
        switch (action)
        {
            case UP:
                return 0x1;
            case DOWN:
                return 0x2;
            case LEFT:
                return 0x4;
            case RIGHT:
                return 0x8;
            case FIRE:
                return 0x10;
        }
        return 0;
    }

    /**
     * Marks the key as both held and pressed; keyMask gives 0 for keys the game does not use,
     * which changes nothing.
     */
    protected void keyPressed(int keyCode)
    {
        int mask = keyMask(keyCode);
        synchronized (this)
        {
            keysDown |= mask;
            keysLatched |= mask;
        }
    }

    /**
     * Clears only the held bit, so a press released before the next frame still reaches that
     * frame's keysPressed.
     */
    protected void keyReleased(int keyCode)
    {
        int mask = keyMask(keyCode);
        synchronized (this)
        {
            keysDown &= ~mask;
        }
    }

    /**
     * Lets go of every held key when the canvas is hidden, so a key that was down then does not
     * stay held.
     */
    protected synchronized void hideNotify()
    {
        keysDown = 0;
    }

    public static int getFontMargin()
    {
        return ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont) / 2;
    }

    /**
     * Matches the first two letters of the device locale, lower-cased, against languageCodes:
     * "en-US" is compared as "en". Returns false and leaves the language alone when the property
     * is missing, shorter than two characters or matches nothing.
     */
    public static boolean detectLocale()
    {
        String locale = System.getProperty("microedition.locale");
        if (locale == null || locale.length() < 2)
            return false;
        locale = locale.substring(0, 2).toLowerCase();
        for (int i = 0; i < ThePenguinMenace.languageCodes.length; i++)
            if (ThePenguinMenace.languageCodes[i].equals(locale))
            {
                ThePenguinMenace.language = (byte) i;
                return true;
            }
        return false;
    }

    /**
     * Public so that code outside this class can also move the bar; startRoom calls it for the
     * first of its two steps.
     */
    public static void advanceLoading()
    {
        loadingStep++;
    }

    public static boolean isDemo()
    {
        // Rooms run on their own, spawning nothing, once they are won and while they blow up.
        return roomOver;
    }

    // From n up to 2n - 1.
    public static long randomBetween(int n)
    {
        // n of 0 or less takes the remainder by 1 rather than by zero; n = 5 with a non-negative
        // random gives 5 to 9.
        return n + ThePenguinMenace.nextRandom() % (n > 0 ? n : 1);
    }

    /**
     * From a to b inclusive, or a when b is not above a; randomRange(-6, 6) takes the random value
     * modulo 13.
     */
    public static long randomRange(long a, long b)
    {
        return a + (b > a ? ThePenguinMenace.nextRandom() % (b - a + 1) : 0L);
    }

    public static Actor getPlayer()
    {
        return playerActor;
    }

    public static void setCameraTarget(Actor actor)
    {
        cameraTarget = actor;
    }


    // game.dat, after the 4-byte length: tileCollision (bytes), tileFlags (bytes: 0x2 grapple,
    // 0x4 floor, 0x8 conveyor, 0x10 spring), tileLooks (drawAnimation ids), tilePush (stepX),
    // tileBounce (accumY), settings {open exit tile}, templates (rows of type, state, animSet,
    // box w, box h (px), speed, hitPoints, damage, blastSize (px, -1 none), spawnId,
    // spawnCooldown, controlMode, pathIndex, canAct, passesTiles, breakable, breaksOnTouch,
    // isPersistent), paths (Actor.paths) and path speeds (Actor.pathSpeeds).
    // adventure.dat: scrapLimits (per room {scraps allowed into the pipe}), then per room: grid
    // rows (row 0 at the bottom), cells {exitCol, exitRow, pipeCol, pipeRow, leoCol, leoRow},
    // actors {template, col, row} and dialogues {moment (0 start, 1 alarm, 2 won), speaker
    // (0 Leo, 1 Flex), string id}.
    private static void readData()
    {
        ThePenguinMenace.openResource(40);
        tileCollision = ThePenguinMenace.readByteArray();
        tileFlags = ThePenguinMenace.readByteArray();
        tileLooks = ThePenguinMenace.readShortArray();
        tilePush = ThePenguinMenace.readShortArray();
        tileBounce = ThePenguinMenace.readShortArray();
        openExitTile = ThePenguinMenace.readShortArray()[0];
        templates = ThePenguinMenace.readShortMatrix();
        Actor.paths = ThePenguinMenace.readShortCube();
        Actor.pathSpeeds = ThePenguinMenace.readShortArray();
        ThePenguinMenace.closeResource();
        ThePenguinMenace.openResource(39);
        scrapLimits = ThePenguinMenace.readShortMatrix();
        int rooms = scrapLimits.length;
        roomGrids = new short[rooms][][];
        roomCells = new short[rooms][];
        roomActors = new short[rooms][][];
        roomDialogues = new short[rooms][][];
        for (int i = 0; i < rooms; i++)
        {
            roomGrids[i] = ThePenguinMenace.readShortMatrix();
            roomCells[i] = ThePenguinMenace.readShortArray();
            roomActors[i] = ThePenguinMenace.readShortMatrix();
            roomDialogues[i] = ThePenguinMenace.readShortMatrix();
        }
        ThePenguinMenace.closeResource();
    }

    // One resource per frame, so the progress bar moves.
    private static void loadStep()
    {
        if (loadingStep < 36)
            ThePenguinMenace.loadImage(loadingStep);
        else if (loadingStep < 39)
        {
            ThePenguinMenace.loadRawResource(loadingStep);
            advanceLoading();
        }
        else
        {
            readData();
            loadingStep = loadingTotal;
            loading = false;
            // These defaults hold for a first start; loadGame can then replace them with saved
            // values before soundEnabled is derived from the level.
            ThePenguinMenace.soundLevel = 2;
            ThePenguinMenace.vibrationEnabled = true;
            // The language list is forced only when loadGame returns false and the device locale
            // matches no language.
            if (!ThePenguinMenace.loadGame() && !detectLocale())
                ThePenguinMenace.languageUnset = true;
            ThePenguinMenace.soundEnabled = ThePenguinMenace.soundLevel != 0;
            if (ThePenguinMenace.languageUnset)
                showLanguages();
            else
                showMenu();
        }
    }

    /**
     * Both go through referSprite, so loading and releasing follow the same id ranges.
     */
    public static void loadSprite(short id)
    {
        referSprite(id, true);
    }

    public static void releaseSprite(short id)
    {
        referSprite(id, false);
    }

    // Loads or releases the images behind any id, through its animation or tileFrames rows.
    private static void referSprite(short id, boolean load)
    {
        // Ids below 257 are image slots, 257 to 331 animation rows whose frames name ids in
        // [i][0], and 332 to 446 tileFrames rows of ids; the recursion reaches the images at the
        // bottom, and style ids and beyond hold no images, so they are ignored.
        if (id < 0 || id >= 447)
            return;
        if (id < 257)
        {
            if (load)
                ThePenguinMenace.loadImage(id);
            else
                ThePenguinMenace.unloadImage(id);
        }
        else if (id < 332)
            for (int i = 0; i < ThePenguinMenace.animationFrames[id - 257].length; i++)
                referSprite(ThePenguinMenace.animationFrames[id - 257][i][0], load);
        else
            for (int i = 0; i < ThePenguinMenace.tileFrames[id - 332].length; i++)
                referSprite(ThePenguinMenace.tileFrames[id - 332][i], load);
    }

    /**
     * Draws any id: an image or sprite slot, an animation row at the given time, a tileFrames
     * row (its entries layered from the last to the first, so the first is on top), or a text
     * style. Keyframe rows {id, ms, x, y} move from one point to the next in ms and show the id
     * of the point being travelled to. Returns the time reached, or -1 once a non-looping
     * animation is over.
     */
    public static long drawAnimation(Graphics g, int dt, int id, int x, int y, long time, boolean loop)
    {
        if (id < 0)
            return -1L;
        if (id < 257)
        {
            ThePenguinMenace.drawSprite(g, id, x, y);
            return time;
        }
        if (id < 332)
        {
            short[][] frames = ThePenguinMenace.animationFrames[id - 257];
            // The length of one loop is the sum of the frame times; with frames of 100 and 200 ms,
            // time 350 in a loop becomes t = 50 and shows frame 0, and time 450 becomes 150 and
            // shows frame 1 with start 100.
            long total = 0L;
            for (int i = 0; i < frames.length; i++)
                total += frames[i][1];
            long t = time;
            // A row whose frames all take 0 ms never wraps and never ends.
            if (total > 0L && t >= total)
            {
                if (!loop)
                    return -1L;
                t %= total;
            }
            int i = 0;
            long start = 0L;
            // A 0 ms frame is passed over unless it is the last one, where the search always
            // stops.
            while (i < frames.length - 1 && (frames[i][1] == 0 || t >= start + frames[i][1]))
                start += frames[i++][1];
            int fx = x;
            int fy = y;
            if (frames[i].length >= 4)
            {
                // A keyframe moves from the previous row's point, or from its own for the first
                // row; going from x 0 to x 20 over 100 ms, 50 ms in draws at x + 10.
                short[] from = frames[i > 0 ? i - 1 : i];
                int span = frames[i][1] > 0 ? frames[i][1] : 1;
                long part = Math.min(span, t - start);
                fx += from[2] + (int) ((frames[i][2] - from[2]) * part / span);
                fy += from[3] + (int) ((frames[i][3] - from[3]) * part / span);
            }
            // The frame's own id is drawn as a loop with the time spent inside the frame, so
            // nested animations run on their own from the frame's start.
            drawAnimation(g, dt, frames[i][0], fx, fy, t - start, true);
            return time;
        }
        if (id < 447)
        {
            short[] layers = ThePenguinMenace.tileFrames[id - 332];
            // The result is the latest time any layer reached, so it is -1 only when every layer
            // has ended.
            long reached = -1L;
            for (int i = layers.length - 1; i >= 0; i--)
                reached = Math.max(reached, drawAnimation(g, dt, layers[i], x, y, time, loop));
            return reached;
        }
        drawStyle(g, id - 447, x, y);
        return time;
    }

    // A style row: {string id or -1 (set by the flow), wrap width (px, cut to the screen), a
    // second size left unused, colour, outline colour (-1 none), y offset[, x centre in percent
    // of half the screen]}; both colours are 0xBBGGRR. Lines are centred on x.
    private static void setStyleText(int style, int stringId)
    {
        // A style row of width 300 on a 176-pixel screen wraps at 160 pixels.
        if (styleTextIds[style] != stringId || ThePenguinMenace.wrappedText[style] == null)
        {
            styleTextIds[style] = stringId;
            int w = Math.min(ThePenguinMenace.styleParams[style][1], canvasWidth - 16);
            String text = ThePenguinMenace.getString(stringId);
            ThePenguinMenace.wrappedText[style] = ThePenguinMenace.wrapText(text, w, ThePenguinMenace.smallFont);
        }
    }

    /**
     * Keys the slot with stringId as well, so when the style row names that same string,
     * setStyleText sees no change and keeps these lines, such as text with a number filled in.
     */
    private static void setStyleLines(int style, int stringId, String[] lines)
    {
        styleTextIds[style] = stringId;
        ThePenguinMenace.wrappedText[style] = lines;
    }

    private static void drawStyle(Graphics g, int style, int x, int y)
    {
        int[] p = ThePenguinMenace.styleParams[style];
        if (p[0] >= 0)
            setStyleText(style, p[0]);
        String[] lines = ThePenguinMenace.wrappedText[style];
        if (lines == null)
            return;
        g.setFont(ThePenguinMenace.smallFont);
        int lineH = ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont);
        // Lines start at y plus the row's offset; with the seventh entry the centre is fixed on
        // screen, so 100 centres the text: 100 * 240 / 200 = 120 on a 240-pixel screen.
        int top = y + (p.length > 5 ? p[5] : 0);
        int cx = p.length > 6 ? p[6] * canvasWidth / 200 : x;
        // The colour is unpacked low byte first, as red, green, blue.
        if (p[4] >= 0)
            ThePenguinMenace.setOutlineColor(p[4] & 0xFF, (p[4] >> 8) & 0xFF, (p[4] >> 16) & 0xFF);
        // Lines stop as soon as the next one would end below the screen.
        for (int i = 0; i < lines.length && top + lineH <= canvasHeight; i++, top += lineH)
        {
            int left = cx - ThePenguinMenace.textWidth(ThePenguinMenace.smallFont, lines[i]) / 2;
            ThePenguinMenace.drawColoredText(g, lines[i], left, top, p[3], p[4] >= 0 ? 3 : 0);
        }
        // Puts back the black outline that the constructor set, so one style's outline does not
        // carry into other text.
        ThePenguinMenace.setOutlineColor(0, 0, 0);
    }


    private static void showMenu()
    {
        clearList();
        state = STATE_MENU;
        setupList(labels(new int[] {17, 18, 19, 22, 26}), null);
        if (currentMusic != 37)
            ThePenguinMenace.playMusic(37, true);
    }

    // The list keeps its selected icon from the last setupList, and before the first one that
    // is id 0, so only a list that was set up is cleared.
    private static void clearList()
    {
        if (ThePenguinMenace.listLabels != null)
            ThePenguinMenace.clearList();
    }

    /**
     * All lists share one place: x 8 and y 70, the screen width less 16 and its height less 90.
     */
    private static void setupList(String[] labels, boolean[] disabled)
    {
        ThePenguinMenace.setupList(labels, null, null, disabled, (short) -1, false,
                8, 70, canvasWidth - 16, canvasHeight - 90, 1, ThePenguinMenace.smallFont,
                204, 204, 204, 0, true);
    }

    private static String[] labels(int[] ids)
    {
        String[] labels = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            labels[i] = ThePenguinMenace.getString(ids[i]);
        return labels;
    }

    private static void showLanguages()
    {
        clearList();
        state = STATE_LANGUAGE;
        setupList(ThePenguinMenace.languageNames, null);
    }

    private static void showOptions()
    {
        clearList();
        state = STATE_OPTIONS;
        // soundLevel: 0 Off, 1 Low, 2 Normal.
        String[] labels = labels(new int[] {20, 21, 27, 15});
        // Level 0 shares string 9 with vibration off; levels 1 and 2 use strings 10 and 11.
        labels[0] += ": " + ThePenguinMenace.getString(ThePenguinMenace.soundLevel == 0 ? 9 : 9 + ThePenguinMenace.soundLevel);
        labels[1] += ": " + ThePenguinMenace.getString(ThePenguinMenace.vibrationEnabled ? 12 : 9);
        setupList(labels, null);
    }

    private static void showHelp()
    {
        clearList();
        state = STATE_HELP;
        setupList(labels(new int[] {23, 24}), null);
    }

    private static void showText(int stringId)
    {
        clearList();
        state = STATE_TEXT;
        // The two help texts, 28 and 29, each get their own title.
        textTitle = stringId == 28 ? 23 : 24;
        String[] lines = ThePenguinMenace.wrapText(ThePenguinMenace.getString(stringId), canvasWidth - 24, ThePenguinMenace.smallFont);
        ThePenguinMenace.initMenu(lines, 8, 28, canvasWidth - 16, canvasHeight - 64, 4,
                ThePenguinMenace.smallFont, 255, 255, 255, 0, true, false);
    }

    private static void showRooms()
    {
        clearList();
        state = STATE_ROOMS;
        String[] labels = new String[scrapLimits.length];
        boolean[] disabled = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++)
        {
            // Rooms are numbered from 1 and named by strings 30 onward, and rooms past
            // unlockedLevel cannot be chosen; the selection starts on the highest unlocked room,
            // capped at the last one.
            labels[i] = (i + 1) + ". " + ThePenguinMenace.getString(30 + i);
            disabled[i] = i > unlockedLevel;
        }
        setupList(labels, disabled);
        ThePenguinMenace.selectItem(Math.min(unlockedLevel, labels.length - 1));
    }

    // Prompts: 0 quit, 1 delete saves, 2 back to the main menu.
    private static void showPrompt(int kind)
    {
        clearList();
        promptKind = kind;
        state = STATE_PROMPT;
    }

    /**
     * The camera is fixed where play left it so tickPause can pan from there, and the pause text
     * goes in style slot 0.
     */
    private static void pauseRoom()
    {
        state = STATE_PAUSED;
        cameraX = getCameraX();
        cameraY = getCameraY();
        setStyleText(0, 6);
        ThePenguinMenace.stopMusic();
    }

    private static void tick()
    {
        // Keys are read from keysPressed once; while an error shows, any key pressed dismisses it
        // and is used up by that.
        int keys = keysPressed;
        if (hasError)
        {
            if (keys != 0)
                hasError = false;
            return;
        }
        switch (state)
        {
            case STATE_LOADING:
                // A room load takes one tick: loadRoom only switches to this state, so the loading
                // screen is painted once before startRoom does the work.
                if (loadingRoom >= 0)
                    startRoom(loadingRoom);
                else
                    loadStep();
                break;
            case STATE_LANGUAGE:
            {
                // Lists get every key but the right soft key (0x40), which each screen handles
                // itself as back.
                int chosen = ThePenguinMenace.navigateList(keys & 0x3F, frameDelta);
                if (chosen >= 0)
                {
                    ThePenguinMenace.language = (byte) chosen;
                    ThePenguinMenace.languageUnset = false;
                    clearStyles();
                    ThePenguinMenace.saveGame();
                    showMenu();
                }
                else if ((keys & 0x40) != 0 && !ThePenguinMenace.languageUnset)
                    showOptions();
                break;
            }
            case STATE_MENU:
                switch (ThePenguinMenace.navigateList(keys & 0x3F, frameDelta))
                {
                    case 0:
                        showRooms();
                        break;
                    case 1:
                        clearList();
                        state = STATE_SCORES;
                        break;
                    case 2:
                        showOptions();
                        break;
                    case 3:
                        showHelp();
                        break;
                    case 4:
                        showPrompt(0);
                        break;
                }
                break;
            case STATE_OPTIONS:
                tickOptions(keys);
                break;
            case STATE_HELP:
            {
                int chosen = ThePenguinMenace.navigateList(keys & 0x3F, frameDelta);
                if (chosen >= 0)
                    showText(chosen == 0 ? 28 : 29);
                else if ((keys & 0x40) != 0)
                    showMenu();
                break;
            }
            case STATE_TEXT:
                ThePenguinMenace.scrollMenu(keys & 0x3, frameDelta);
                if ((keys & 0x70) != 0)
                {
                    ThePenguinMenace.clearMenu();
                    showHelp();
                }
                break;
            case STATE_SCORES:
                if ((keys & 0x70) != 0)
                    showMenu();
                break;
            case STATE_PROMPT:
                tickPrompt(keys);
                break;
            case STATE_ROOMS:
            {
                int chosen = ThePenguinMenace.navigateList(keys & 0x3F, frameDelta);
                // A disabled room stays selectable in the list but does not start; choosing one
                // that can be played begins a new run.
                if (chosen >= 0 && !ThePenguinMenace.itemDisabled[chosen])
                {
                    clearList();
                    runTotal = 0;
                    loadRoom(chosen);
                }
                else if ((keys & 0x40) != 0)
                    showMenu();
                break;
            }
            case STATE_MISSION:
                // Fire or the left soft key leaves the mission screen for play.
                if ((keys & 0x30) != 0)
                    state = STATE_PLAY;
                break;
            case STATE_PLAY:
                tickRoom(keys);
                break;
            case STATE_PAUSED:
                tickPause(keys);
                break;
            case STATE_ROOM_END:
                if ((keys & 0x30) != 0)
                {
                    // nextLevel has already moved currentLevel on, so after the last room it
                    // equals the number of rooms and the run ends.
                    if (currentLevel < scrapLimits.length)
                        loadRoom(currentLevel);
                    else
                        endRun();
                }
                break;
            case STATE_HIGHSCORE:
                if ((keys & 0x70) != 0)
                    showMenu();
                break;
        }
    }

    private static void tickOptions(int keys)
    {
        int chosen = ThePenguinMenace.navigateList(keys & 0x3F, frameDelta);
        // Back wins over a choice made in the same frame.
        if ((keys & 0x40) != 0)
        {
            showMenu();
            return;
        }
        if (chosen < 0)
            return;
        // Kept because showOptions rebuilds the list, which would lose the selection.
        int selected = ThePenguinMenace.selectedIndex;
        switch (chosen)
        {
            case 0:
                // The level cycles 0, 1, 2, 0; the music is restarted so it plays at the new
                // level, and a new player gets its volume in playerUpdate.
                ThePenguinMenace.soundLevel = (byte) ((ThePenguinMenace.soundLevel + 1) % 3);
                ThePenguinMenace.soundEnabled = ThePenguinMenace.soundLevel != 0;
                ThePenguinMenace.stopMusic();
                ThePenguinMenace.playMusic(37, true);
                break;
            case 1:
                ThePenguinMenace.vibrationEnabled = !ThePenguinMenace.vibrationEnabled;
                // Turning vibration on gives a short sample of it.
                if (ThePenguinMenace.vibrationEnabled)
                    ThePenguinMenace.vibrate(0);
                break;
            case 2:
                // The language and delete prompt entries leave the options screen, so nothing is
                // saved for them here.
                showLanguages();
                ThePenguinMenace.selectItem(ThePenguinMenace.language);
                return;
            case 3:
                showPrompt(1);
                return;
        }
        ThePenguinMenace.saveGame();
        showOptions();
        ThePenguinMenace.selectItem(selected);
    }

    private static void tickPrompt(int keys)
    {
        // Fire or the left soft key answers yes, the right soft key no; any other key leaves the
        // prompt open.
        boolean yes = (keys & 0x30) != 0;
        if (!yes && (keys & 0x40) == 0)
            return;
        switch (promptKind)
        {
            case 0:
                if (yes)
                    game.exitGame();
                else
                    showMenu();
                break;
            case 1:
                if (yes)
                {
                    ThePenguinMenace.resetHighScores();
                    ThePenguinMenace.saveGame();
                }
                // Either answer returns to the options with the delete entry, 3, selected again.
                showOptions();
                ThePenguinMenace.selectItem(3);
                break;
            default:
                // Prompt 2 is asked from the pause screen: yes leaves the room for the menu, no
                // goes back to the pause.
                if (yes)
                    showMenu();
                else
                    state = STATE_PAUSED;
                break;
        }
    }

    /**
     * Dropping the lines makes setStyleText wrap each slot again in the new language the next time
     * it is used.
     */
    private static void clearStyles()
    {
        for (int i = 0; i < styleTextIds.length; i++)
            ThePenguinMenace.wrappedText[i] = null;
    }


    private static void loadRoom(int room)
    {
        ThePenguinMenace.stopMusic();
        loadingRoom = room;
        loading = true;
        loadingStep = 0;
        // Two steps: startRoom's advanceLoading makes one, and leaving the loading state ends the
        // bar.
        loadingTotal = 2;
        state = STATE_LOADING;
    }

    private static void startRoom(int room)
    {
        advanceLoading();
        currentLevel = room;
        previousLevel = room;
        // Rows are copied so that changes made through updateTile during play leave roomGrids as
        // read.
        short[][] grid = roomGrids[room];
        tileGrid = new short[grid.length][];
        for (int r = 0; r < grid.length; r++)
            tileGrid[r] = (short[]) grid[r].clone();
        short[] cells = roomCells[room];
        exitCol = cells[0];
        exitRow = cells[1];
        pipeCol = cells[2];
        pipeRow = cells[3];
        // Emptying the list and queues and freeing every pool slot drops whatever the last room
        // left, without removing actors one by one.
        actorCount = 0;
        addCount = 0;
        removeCount = 0;
        for (int i = 0; i < pool.length; i++)
            pooled[i] = false;
        alarmTold = false;
        endTold = false;
        roomShownTime = currentTime;
        scrapCount = 0;
        lastScrapTime = -1L;
        alarmTime = -1L;
        alarmSeconds = 0L;
        alarmLength = 0;
        penguinsSlapped = 0;
        hintTimer = -1L;
        roomOver = false;
        cameraTarget = null;
        shake[0] = 0;
        shake[1] = 0;
        // Templates 0, 1 and 2 set up the player, grapple cursor and Flex; only the player is
        // placed and queued here, at the cells in roomCells[4] and [5].
        applyTemplate(playerActor, 0);
        placeActor(playerActor, cells[4], cells[5]);
        applyTemplate(Actor.grappleCursor, 1);
        applyTemplate(Actor.flex, 2);
        short[][] placed = roomActors[room];
        for (int i = 0; placed != null && i < placed.length; i++)
        {
            // Placing stops at the first actor the pool cannot give, so a room lists at most 40
            // pooled actors.
            Actor actor = spawnActor(0, placed[i][0], false);
            if (actor == null)
                break;
            placeActor(actor, placed[i][1], placed[i][2]);
        }
        // Flushing now puts the placed actors into actors before the first frame steps them.
        applyQueues();
        loading = false;
        setStyleText(3, 30 + room);
        queuePopups(0);
        // Room 0 shows the mission screen first, with string 29 in style slot 2, and the start
        // dialogue waits behind it.
        state = room == 0 ? STATE_MISSION : STATE_PLAY;
        loadingRoom = -1;
        if (room == 0)
            setStyleText(2, 29);
        ThePenguinMenace.playMusic(36, false);
    }

    /**
     * Centres the actor on the column and stands the bottom of its box on the row's lower edge:
     * col 2, row 1 and a box 20 pixels high give x 625000 and y 350000.
     */
    private static void placeActor(Actor actor, int col, int row)
    {
        actor.reset(col * tileWidth + tileWidth / 2, row * tileHeight + actor.hitboxSize[1] / 2);
        queueAddActor(actor);
    }

    /**
     * Sizes in the template are pixels and are scaled by 10000 into world units; a blast size
     * below 0 becomes -1, and the flags are true when not 0.
     */
    private static void applyTemplate(Actor actor, int id)
    {
        short[] t = templates[id];
        actor.actorType = t[0];
        actor.actorState = t[1];
        actor.animSetIndex = t[2];
        actor.hitboxSize[0] = t[3] * 10000;
        actor.hitboxSize[1] = t[4] * 10000;
        actor.spriteSize[0] = actor.hitboxSize[0];
        actor.spriteSize[1] = actor.hitboxSize[1];
        actor.speed = t[5];
        actor.hitPoints = t[6];
        actor.damage = t[7];
        actor.blastSize = t[8] < 0 ? -1 : t[8] * 10000;
        actor.spawnId = t[9];
        actor.spawnCooldown = t[10];
        actor.controlMode = t[11];
        actor.pathIndex = t[12];
        actor.canAct = t[13] != 0;
        actor.passesTiles = t[14] != 0;
        actor.breakable = t[15] != 0;
        actor.breaksOnTouch = t[16] != 0;
        actor.isPersistent = t[17] != 0;
        actor.sourceType = actor.actorType;
    }

    /**
     * Hands out a free pooled actor set up from a template, or null when the pool is empty. All
     * kinds share one pool.
     */
    public static Actor spawnActor(int kind, int templateId, boolean unused)
    {
        // Takes the first free slot and marks it at once, so two spawns in one frame get different
        // actors even before applyQueues.
        for (int i = 0; i < pool.length; i++)
            if (!pooled[i])
            {
                pooled[i] = true;
                applyTemplate(pool[i], templateId);
                return pool[i];
            }
        return null;
    }

    /**
     * The add and the remove below take effect at the next applyQueues.
     */
    public static void queueAddActor(Actor actor)
    {
        for (int i = 0; i < addCount; i++)
            if (addQueue[i] == actor)
                return;
        addQueue[addCount++] = actor;
    }

    public static void queueRemoveActor(Actor actor)
    {
        for (int i = 0; i < removeCount; i++)
            if (removeQueue[i] == actor)
                return;
        removeQueue[removeCount++] = actor;
    }

    private static int indexOf(Actor actor)
    {
        for (int i = 0; i < actorCount; i++)
            if (actors[i] == actor)
                return i;
        return -1;
    }

    private static void applyQueues()
    {
        // Removals run before adds. Each removal shifts the later actors down, keeping update and
        // draw order, and frees the actor's pool slot even if it was not yet in the list.
        for (int i = 0; i < removeCount; i++)
        {
            int at = indexOf(removeQueue[i]);
            if (at >= 0)
            {
                System.arraycopy(actors, at + 1, actors, at, actorCount - at - 1);
                actors[--actorCount] = null;
            }
            // A pooled actor is free again once removed.
            for (int j = 0; j < pool.length; j++)
                if (pool[j] == removeQueue[i])
                    pooled[j] = false;
            removeQueue[i] = null;
        }
        removeCount = 0;
        for (int i = 0; i < addCount; i++)
        {
            // An actor already in the list is not added a second time.
            if (indexOf(addQueue[i]) < 0)
                actors[actorCount++] = addQueue[i];
            addQueue[i] = null;
        }
        addCount = 0;
    }

    /**
     * Positions below zero give -1; plain division would truncate -1 to row or column 0.
     */
    private static int rowAt(int y)
    {
        return y < 0 ? -1 : y / tileHeight;
    }

    private static int colAt(int x)
    {
        return x < 0 ? -1 : x / tileWidth;
    }

    public static int tileCollisionAt(int col, int row)
    {
        // Cells outside the grid count as strength 2, a blocking tile, so the room's edges hold
        // actors in.
        if (row < 0 || row >= tileGrid.length || col < 0 || col >= tileGrid[row].length)
            return 2;
        return tileCollision[tileGrid[row][col]];
    }

    // Grapple tiles do not stop a dash.
    public static boolean isTilePassable(int col, int row)
    {
        // Cells outside the grid are never passable.
        return row >= 0 && row < tileGrid.length && col >= 0 && col < tileGrid[row].length && (tileFlags[tileGrid[row][col]] & 2) != 0;
    }

    // Returns the kind that stood there: the pipe's kind sets the alarm (randomBetween: from n up
    // to 2n - 1 seconds). Every tile is drawn each frame, so redraw needs nothing more.
    public static int updateTile(int col, int row, int value, boolean redraw)
    {
        int old = tileGrid[row][col];
        tileGrid[row][col] = (short) value;
        return old;
    }

    /**
     * The strongest collision of the tiles under the actor's box. targetTile[axis] gets the
     * blocking cell, the one ahead of the actor's centre when there are two. A floor that the
     * actor stands on hands over its push (stepX), bounce (accumY) and contact kind (flags
     * 0x1C); a grapple tile sets flags 0x2, inputFlags 0x2 for a standing actor and, for Flex,
     * tileCell to that tile.
     */
    public static int findBestTile(Actor actor, int axis)
    {
        // The box covers columns c0 to c1 and rows r0 to r1; the scan goes row by row from the
        // bottom, left to right.
        int c0 = colAt(actor.getNearEdge(0));
        int c1 = colAt(actor.getFarEdge(0));
        int r0 = rowAt(actor.getNearEdge(1));
        int r1 = rowAt(actor.getFarEdge(1));
        int centreCol = colAt(actor.getX());
        int centre = axis == 0 ? centreCol : rowAt(actor.getY());
        int best = 0;
        int bestCol = -1;
        int bestRow = -1;
        // Among equal tiles the one ahead of the centre wins, and under a standing actor the
        // one under its centre.
        for (int row = r0; row <= r1; row++)
            for (int col = c0; col <= c1; col++)
            {
                int value = tileCollisionAt(col, row);
                int along = axis == 0 ? col : row;
                // For example on axis 0, with a box over columns 3 and 4, its centre in 3 and both
                // tiles at strength 2, column 3 wins first by being stronger than 0, then column 4
                // takes over as an equal tile away from the centre.
                if (value > best || value == best && value >= 2 && (along != centre || axis == 1 && col == centreCol))
                {
                    best = value;
                    bestCol = col;
                    bestRow = row;
                }
            }
        // Nothing blocks, so targetTile and the flags are left as they were.
        if (best < 2)
            return best;
        actor.targetTile[0] = bestCol;
        actor.targetTile[1] = bestRow;
        // A blocking cell outside the grid has a target but no kind to read properties from.
        if (bestRow < 0 || bestRow >= tileGrid.length || bestCol < 0 || bestCol >= tileGrid[bestRow].length)
            return best;
        int kind = tileGrid[bestRow][bestCol];
        if ((tileFlags[kind] & 2) != 0)
        {
            actor.flags |= 2;
            if (actor == Actor.flex)
            {
                actor.tileCell[0] = bestCol;
                actor.tileCell[1] = bestRow;
            }
        }
        // The tile counts as a floor when its top edge is at or below the actor's getBaseY(1); the
        // top of row 1 is at 500000.
        if (axis == 1 && (bestRow + 1) * tileHeight <= actor.getBaseY(1))
        {
            actor.flags |= tileFlags[kind] & 0x1C;
            actor.stepX = tilePush[kind];
            if (tileBounce[kind] > 0)
                actor.accumY = tileBounce[kind];
            if ((tileFlags[kind] & 2) != 0 && actor.actorType == 0)
                actor.inputFlags |= 2;
        }
        return best;
    }

    /**
     * World units to pixels: x 625000 with the camera at 0 is pixel 62.
     */
    public static int tileToScreenX(int x)
    {
        return (x - cameraX) / 10000 + shakeX;
    }

    /**
     * y grows upward in the world and downward on screen, so it is flipped against the view's
     * height: y 250000 with the camera at 0 on a 208-pixel view is pixel 183.
     */
    public static int tileToScreenY(int y)
    {
        return viewHeight() - (y - cameraY) / 10000 + shakeY;
    }

    /**
     * The bottom 16 pixels are left to the soft key bar that paintSoftKeys draws there.
     */
    private static int viewHeight()
    {
        return canvasHeight - 16;
    }

    private static int getCameraX()
    {
        Actor target = cameraTarget != null ? cameraTarget : playerActor;
        // canvasWidth * 5000 is half the screen in world units, so the target sits in the middle:
        // 880000 is subtracted on a 176-pixel screen.
        return clampCamera(target.getX() - canvasWidth * 5000, tileGrid[0].length * tileWidth, canvasWidth * 10000);
    }

    private static int getCameraY()
    {
        Actor target = cameraTarget != null ? cameraTarget : playerActor;
        return clampCamera(target.getY() + lookOffset - viewHeight() * 5000, tileGrid.length * tileHeight, viewHeight() * 10000);
    }

    // A room smaller than the screen is centred.
    private static int clampCamera(int value, int size, int view)
    {
        // A room 1000000 wide in a view 1760000 wide gives -380000, with the room in the middle; a
        // room 2500000 wide lets the camera range from 0 to 740000.
        if (size <= view)
            return (size - view) / 2;
        return Math.max(0, Math.min(size - view, value));
    }

    /**
     * The roomOver guard makes only the first win of a room count; the shake and vibration start
     * at once, and tickRoom calls finishRoom 1500 ms of room clock later.
     */
    public static void nextLevel()
    {
        if (roomOver)
            return;
        previousLevel = currentLevel;
        currentLevel++;
        roomOver = true;
        roomOverTime = currentTime;
        shake[0] = shakeSizeX;
        shake[1] = shakeSizeY;
        if (ThePenguinMenace.vibrationEnabled)
            ThePenguinMenace.vibrate(1);
    }

    // The room being played: nextLevel has already moved currentLevel on once a room is won.
    private static int roomIndex()
    {
        return roomOver ? previousLevel : currentLevel;
    }

    /**
     * Takes the room's dialogue rows for one moment, in file order, and shows the first; with
     * none, popupActive becomes false.
     */
    private static void queuePopups(int moment)
    {
        short[][] lines = roomDialogues[roomIndex()];
        popupCount = 0;
        popupIndex = 0;
        for (int i = 0; lines != null && i < lines.length; i++)
            if (lines[i][0] == moment && popupCount < popups.length)
                popups[popupCount++] = lines[i];
        showPopup();
    }

    /**
     * Moving popupIndex past the last row ends the dialogue.
     */
    private static void showPopup()
    {
        if (popupIndex < popupCount)
            setStyleText(5, popups[popupIndex][2]);
        popupActive = popupIndex < popupCount;
    }

    private static void tickRoom(int keys)
    {
        // While a dialogue shows, fire or the left soft key moves to the next line and nothing
        // else in the room runs.
        if (popupActive)
        {
            if ((keys & 0x30) != 0)
            {
                popupIndex++;
                showPopup();
            }
            return;
        }
        // After a win the room keeps running for 1500 ms of room clock before the score is shown.
        if (roomOver && currentTime - roomOverTime > 1500L)
        {
            finishRoom();
            return;
        }
        if ((keys & 0x40) != 0)
        {
            pauseRoom();
            return;
        }
        currentTime += frameDelta;
        stepActors(currentTime, frameDelta);
        if (hintTimer >= 0L && !roomOver)
        {
            hintTimer += frameDelta;
            if (hintTimer > 8000L)
            {
                hintTimer = -2L;
                // The hint is a single line for speaker 1, string 43, which replaces the popup
                // rows.
                popups[0] = new short[] {0, 1, 43};
                popupCount = 1;
                popupIndex = 0;
                showPopup();
            }
        }
        if (alarmTime != -1L && !roomOver)
        {
            if (!alarmTold)
            {
                alarmTold = true;
                queuePopups(1);
            }
            // Whole seconds: an alarm started at 10000 with the clock at 25500 gives 15.
            alarmSeconds = (currentTime - alarmTime) / 1000L;
            if (alarmSeconds >= alarmLength)
                playerActor.startEnd(currentTime);
        }
        // The player's end lasts 1500 ms of room clock before the room is lost.
        if (playerActor.endTime != -1L && !roomOver && currentTime - playerActor.endTime > 1500L)
            loseRoom();
        // Holding up or down while Leo follows the camera looks a little up or down.
        lookOffset = cameraTarget == null && (keysHeld & 0x3) != 0 ? ((keysHeld & 0x1) != 0 ? 400000 : -400000) : 0;
        // Each axis loses one pixel of shake in frames where nextRandom() % 3 is 0.
        for (int i = 0; i < 2; i++)
            if (shake[i] > 0 && ThePenguinMenace.nextRandom() % 3 == 0)
                shake[i]--;
    }

    /**
     * One frame of the room. decayRecoil runs between update and moveStep: update still reads
     * the last moveStep's stepX, inputFlags and moved, and moveStep sets them afresh. tileCell
     * follows each actor after its moves, as the crate push (Actor.reactTo) reads it.
     */
    private static void stepActors(long now, long elapsed)
    {
        // Compared after the updates to vibrate when this frame's hits raised the shake.
        int hurtBefore = shake[0];
        for (int i = 0; i < actorCount; i++)
        {
            Actor actor = actors[i];
            actor.stepPosition();
            actor.update(now, elapsed);
            actor.decayRecoil(elapsed);
            // The grapple cursor (type 0, state 1) flies over the tiles, the pipe included.
            if (actor.usesTileCollision() || actor.actorType != 0 && actor.isSolid())
                actor.moveStep(now);
            actor.tileCell[0] = colAt(actor.getX());
            actor.tileCell[1] = rowAt(actor.getY());
        }
        // Every ordered pair is tried, so a and b can each interact with the other in the same
        // frame; removals and spawns made here wait for applyQueues.
        for (int i = 0; i < actorCount; i++)
            for (int j = 0; j < actorCount; j++)
            {
                Actor a = actors[i];
                Actor b = actors[j];
                if (a != b && a.isHittable() && b.isHittable() && a.canCollideWith(b) && a.overlaps(b))
                    a.interact(b, now, elapsed);
            }
        applyQueues();
        if (shake[0] > hurtBefore && ThePenguinMenace.vibrationEnabled)
            ThePenguinMenace.vibrate(0);
    }

    private static void tickPause(int keys)
    {
        // 2000 world units per millisecond: a 40 ms frame pans 80000, 8 pixels.
        int step = frameDelta * 2000;
        if ((keysHeld & 0x4) != 0)
            cameraX -= step;
        if ((keysHeld & 0x8) != 0)
            cameraX += step;
        if ((keysHeld & 0x1) != 0)
            cameraY += step;
        if ((keysHeld & 0x2) != 0)
            cameraY -= step;
        // The pan is held inside the room the same way play holds the camera.
        cameraX = clampCamera(cameraX, tileGrid[0].length * tileWidth, canvasWidth * 10000);
        cameraY = clampCamera(cameraY, tileGrid.length * tileHeight, viewHeight() * 10000);
        // Fire or the left soft key resumes; the right soft key asks whether to leave the room.
        if ((keys & 0x30) != 0)
            state = STATE_PLAY;
        else if ((keys & 0x40) != 0)
            showPrompt(2);
    }

    // Score: 100 points a penguin slapped out; Alert Bonus: 10 points a second left on the
    // alarm; the COMBINED TOTAL adds up the rooms of the run and goes to the high scores.
    private static void finishRoom()
    {
        // The first call starts the won dialogue; if the room has one, scoring waits until
        // tickRoom has shown it and calls this again.
        if (!endTold)
        {
            endTold = true;
            queuePopups(2);
            if (popupActive)
                return;
        }
        roomScore = penguinsSlapped * 100;
        // With an alarm of 90 s stopped at 30 s the bonus is 600; a room that never set an alarm
        // gives 0.
        alertBonus = (int) Math.max(0L, alarmLength - alarmSeconds) * 10;
        runTotal += roomScore + alertBonus;
        // Rooms past the last one are never unlocked, so unlockedLevel stays a valid index.
        if (currentLevel > unlockedLevel && currentLevel < scrapLimits.length)
            unlockedLevel = currentLevel;
        ThePenguinMenace.saveGame();
        // The heading carries the number of the room just won, previousLevel + 1.
        setStyleLines(4, 89, new String[] {ThePenguinMenace.fillNumber(ThePenguinMenace.getString(89), previousLevel + 1)});
        state = STATE_ROOM_END;
        ThePenguinMenace.playMusic(38, false);
    }

    /**
     * A lost room adds nothing to runTotal; the run ends with the rooms won so far.
     */
    private static void loseRoom()
    {
        roomOver = true;
        endRun();
    }

    private static void endRun()
    {
        ThePenguinMenace.stopMusic();
        // The high score screen appears only for a total above 0 that addHighScore accepts and
        // that ranks then finds in the table; otherwise the run returns to the menu.
        if (runTotal > 0 && ThePenguinMenace.addHighScore(runTotal) && ranks(runTotal))
        {
            String text = ThePenguinMenace.fillNumber(ThePenguinMenace.getString(96), runTotal);
            setStyleLines(6, 96, ThePenguinMenace.wrapText(text, canvasWidth - 16, ThePenguinMenace.smallFont));
            state = STATE_HIGHSCORE;
            ThePenguinMenace.playMusic(38, false);
        }
        else
            showMenu();
    }

    /**
     * True when any entry equals the score.
     */
    private static boolean ranks(int score)
    {
        for (int i = 0; i < ThePenguinMenace.highScores.length; i++)
            if (ThePenguinMenace.highScores[i] == score)
                return true;
        return false;
    }


    protected void paint(Graphics g)
    {
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setFont(ThePenguinMenace.smallFont);
        switch (state)
        {
            case STATE_LOADING:
                paintLoading(g);
                break;
            case STATE_LANGUAGE:
            case STATE_MENU:
            case STATE_OPTIONS:
            case STATE_HELP:
            case STATE_ROOMS:
                paintMenuScene(g);
                ThePenguinMenace.drawList(g);
                // The left label is always string 3; the right one is hidden on the main menu and
                // on the language list of a first start, where back does nothing.
                paintSoftKeys(g, 3, state == STATE_MENU || state == STATE_LANGUAGE && ThePenguinMenace.languageUnset ? -1 : 2);
                break;
            case STATE_TEXT:
                ThePenguinMenace.fillBackground(g, 20, 30, 60);
                ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(textTitle), canvasWidth / 2, 8, 255, 255);
                ThePenguinMenace.drawMenu(g);
                paintSoftKeys(g, -1, 2);
                break;
            case STATE_SCORES:
                paintScores(g);
                break;
            case STATE_PROMPT:
                // The quit-the-room prompt keeps the frozen room behind its question; the other
                // prompts show the menu scene.
                if (promptKind == 2)
                    paintRoom(g);
                else
                    paintMenuScene(g);
                String question = ThePenguinMenace.getString(promptKind == 0 ? 13 : promptKind == 1 ? 16 : 14);
                paintBox(g, ThePenguinMenace.wrapText(question, canvasWidth - 32, ThePenguinMenace.smallFont), canvasHeight / 2 - 30);
                paintSoftKeys(g, 0, 1);
                break;
            case STATE_MISSION:
                ThePenguinMenace.fillBackground(g, 0, 0, 40);
                drawAnimation(g, frameDelta, 435, canvasWidth / 2, 0, lastFrameTime, true);
                paintSoftKeys(g, 3, -1);
                break;
            case STATE_PLAY:
            case STATE_PAUSED:
                paintRoom(g);
                break;
            case STATE_ROOM_END:
                paintRoomEnd(g);
                break;
            case STATE_HIGHSCORE:
                ThePenguinMenace.fillBackground(g, 200, 200, 220);
                drawAnimation(g, frameDelta, 453, canvasWidth / 2, 60, lastFrameTime, true);
                paintSoftKeys(g, 3, -1);
                break;
        }
        // Drawn last so the error box lies over any screen.
        if (hasError && errorMessage != null)
            paintBox(g, ThePenguinMenace.wrapText(errorMessage, canvasWidth - 32, ThePenguinMenace.smallFont), canvasHeight / 2 - 20);
    }

    private static void paintLoading(Graphics g)
    {
        ThePenguinMenace.fillBackground(g, 0, 0, 0);
        // The animation row 30 is drawn only while the startup resources load, once loadingStep
        // passes 30.
        if (loadingRoom < 0 && loadingStep > 30)
            drawAnimation(g, frameDelta, 30, 0, 0, lastFrameTime, true);
        ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(7), canvasWidth / 2, canvasHeight - 40, 255, 255);
        int w = canvasWidth - 40;
        g.setColor(255, 255, 255);
        g.drawRect(20, canvasHeight - 20, w, 6);
        // The bar fills in proportion: 20 of 41 steps on a bar 136 pixels wide fills 66 pixels.
        g.fillRect(20, canvasHeight - 20, w * Math.min(loadingStep, loadingTotal) / loadingTotal, 6);
    }

    private static void paintMenuScene(Graphics g)
    {
        ThePenguinMenace.fillBackground(g, 20, 30, 60);
        drawAnimation(g, frameDelta, 443, canvasWidth / 2, 34, lastFrameTime, true);
        g.setColor(60, 60, 90);
        g.fillRect(0, canvasHeight - 34, canvasWidth, 18);
        drawAnimation(g, frameDelta, 442, canvasWidth / 2, canvasHeight - 24, lastFrameTime, true);
        // The same clock shifted by 3000 and 6000 ms keeps these three animations out of step with
        // each other.
        drawAnimation(g, frameDelta, 445, canvasWidth / 2, canvasHeight - 24, lastFrameTime + 3000L, true);
        drawAnimation(g, frameDelta, 446, canvasWidth / 2, canvasHeight - 24, lastFrameTime + 6000L, true);
    }

    /**
     * left and right are string ids, or -1 for no label; the left one sits at x 2 and the right
     * one is aligned to the right edge.
     */
    private static void paintSoftKeys(Graphics g, int left, int right)
    {
        drawAnimation(g, frameDelta, 29, 0, canvasHeight - 16, lastFrameTime, true);
        g.setFont(ThePenguinMenace.smallFont);
        int y = canvasHeight - ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont) - 1;
        if (left >= 0)
            ThePenguinMenace.drawOutlinedText(g, ThePenguinMenace.getString(left), 2, y, 255, 255, 255, 1);
        if (right >= 0)
        {
            String label = ThePenguinMenace.getString(right);
            int x = canvasWidth - 2 - ThePenguinMenace.textWidth(ThePenguinMenace.smallFont, label);
            ThePenguinMenace.drawOutlinedText(g, label, x, y, 255, 255, 255, 1);
        }
    }

    /**
     * The black box is four pixels above the first line and four below the last.
     */
    private static void paintBox(Graphics g, String[] lines, int y)
    {
        int lineH = ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont);
        g.setColor(0, 0, 0);
        g.fillRect(8, y - 4, canvasWidth - 16, lines.length * lineH + 8);
        g.setColor(255, 255, 255);
        g.drawRect(8, y - 4, canvasWidth - 17, lines.length * lineH + 8);
        for (int i = 0; i < lines.length; i++)
            ThePenguinMenace.drawCenteredText(g, lines[i], canvasWidth / 2, y + i * lineH, 255, 255);
    }

    private static void paintScores(Graphics g)
    {
        paintMenuScene(g);
        int lineH = ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont) + 4;
        ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(18), canvasWidth / 2, 80, 255, 255);
        for (int i = 0; i < 3; i++)
        {
            // Only the first three entries of highScores are listed.
            String line = (i + 1) + ". " + ThePenguinMenace.highScores[i] + " " + ThePenguinMenace.getString(93);
            ThePenguinMenace.drawCenteredText(g, line, canvasWidth / 2, 80 + (i + 1) * lineH, 255, 255);
        }
        paintSoftKeys(g, -1, 2);
    }

    private static void paintRoom(Graphics g)
    {
        // Only play moves the camera and draws a new shake; while paused, or behind the quit
        // prompt, the view keeps the panned camera.
        if (state == STATE_PLAY)
        {
            cameraX = getCameraX();
            cameraY = getCameraY();
            shakeX = (int) randomRange(-shake[0], shake[0]);
            shakeY = (int) randomRange(-shake[1], shake[1]);
        }
        ThePenguinMenace.fillBackground(g, 30, 30, 50);
        // The backdrop moves at half the camera's speed, and the double modulo keeps the start
        // offset positive when the camera is below 0: cameraX -380000 gives -19, which becomes 57,
        // so the tiles start at x -57.
        for (int x = -(((cameraX / 20000) % 76 + 76) % 76); x < canvasWidth; x += 76)
            for (int y = -(((cameraY / 20000) % 51 + 51) % 51); y < viewHeight(); y += 51)
                drawAnimation(g, frameDelta, 241, x, viewHeight() - 51 - y, currentTime, true);
        for (int row = 0; row < tileGrid.length; row++)
            for (int col = 0; col < tileGrid[row].length; col++)
            {
                int sx = tileToScreenX(col * tileWidth);
                int sy = tileToScreenY((row + 1) * tileHeight);
                // Tiles well off the screen are skipped; the margins let partly visible tiles
                // still be drawn.
                if (sx > -50 && sx < canvasWidth + 25 && sy > -50 && sy < canvasHeight)
                    drawAnimation(g, frameDelta, tileLooks[tileGrid[row][col]], sx, sy, currentTime, true);
            }
        // Layer 0 is drawn before layer 1, and within a layer the order of actors decides what
        // lies on top.
        for (int layer = 0; layer < 2; layer++)
            for (int i = 0; i < actorCount; i++)
                if (actors[i].getDrawLayer() == layer)
                    actors[i].paint(g, currentTime);
        // The shake is cleared before the HUD so it stays still.
        shakeX = 0;
        shakeY = 0;
        paintHud(g);
        if (popupActive)
            paintPopup(g);
        if (state == STATE_PAUSED)
        {
            drawAnimation(g, frameDelta, 447, canvasWidth / 2, 4, lastFrameTime, true);
            // The controls reminder hides while the arrows move the camera.
            if ((keysHeld & 0xF) == 0)
                drawAnimation(g, frameDelta, 448, canvasWidth / 2, 24, lastFrameTime, true);
            paintSoftKeys(g, 3, 2);
        }
        else if (state == STATE_PLAY && !popupActive)
            paintSoftKeys(g, -1, 6);
    }

    private static void paintHud(Graphics g)
    {
        // The scrap meter, top right, with the foreman beside it as the meter fills.
        int needed = scrapLimits[roomIndex()][0];
        drawAnimation(g, frameDelta, 91, canvasWidth - 35, 0, currentTime, true);
        // The foreman's frame counts quarters of the goal, at most 3: 3 scraps of 6 give 3 * 4 / 6
        // = 2, so frame 430; a goal of 0 divides by 1.
        drawAnimation(g, frameDelta, 428 + Math.min(3, scrapCount * 4 / Math.max(1, needed)), canvasWidth - 76, 17, currentTime, true);
        drawDigits(g, scrapCount + "/" + needed, canvasWidth - 32, 14, true);
        if (alarmTime != -1L)
        {
            long left = Math.max(0L, alarmLength - alarmSeconds);
            // The time left as minutes and two-digit seconds: 75 seconds shows 1:15, 65 shows
            // 1:05.
            drawDigits(g, (left / 60) + ":" + (left % 60 < 10 ? "0" : "") + (left % 60), 4, 4, false);
        }
        if (state == STATE_PLAY && !popupActive && currentTime - roomShownTime < 2000L)
            drawAnimation(g, frameDelta, 450, canvasWidth / 2, 0, currentTime, true);
    }

    // Numbers drawn with the digit images: font2 for the meter, n0-n9 and timer_separation for
    // the alarm.
    private static void drawDigits(Graphics g, String text, int x, int y, boolean small)
    {
        // Each character moves x on by its width: 5 pixels for meter digits and for separators, 8
        // for alarm digits.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
            {
                drawAnimation(g, frameDelta, small ? 247 + c - '0' : 19 + c - '0', x, y, currentTime, true);
                x += small ? 5 : 8;
            }
            else if (small)
            {
                g.setColor(255, 255, 255);
                g.drawLine(x + 3, y, x, y + 6);
                x += 5;
            }
            else
            {
                drawAnimation(g, frameDelta, 32, x, y, currentTime, true);
                x += 5;
            }
        }
    }

    private static void paintPopup(Graphics g)
    {
        // The text was wrapped into style slot 5 by showPopup; the box's height follows its number
        // of lines and it sits just above the soft key bar.
        String[] lines = ThePenguinMenace.wrappedText[5];
        int lineH = ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont);
        int h = lines.length * lineH + 10;
        int y = viewHeight() - h - 2;
        g.setColor(0, 0, 0);
        g.fillRect(4, y, canvasWidth - 8, h);
        g.setColor(255, 255, 255);
        g.drawRect(4, y, canvasWidth - 9, h);
        // The speaker: Leo's or Flex's idle look at the box's corner.
        drawAnimation(g, frameDelta, popups[popupIndex][1] == 0 ? 270 : 173, 16, y, currentTime, true);
        drawAnimation(g, frameDelta, 452, canvasWidth / 2, y + 5, currentTime, true);
        paintSoftKeys(g, 3, -1);
    }

    private static void paintRoomEnd(Graphics g)
    {
        ThePenguinMenace.fillBackground(g, 0, 0, 40);
        drawAnimation(g, frameDelta, 6, canvasWidth / 2 - 30, 40, lastFrameTime, true);
        drawAnimation(g, frameDelta, 451, canvasWidth / 2, -30, lastFrameTime, true);
        // The score and bonus lines come first, then a blank line, then the total's label and the
        // total.
        int lineH = ThePenguinMenace.fontHeight(ThePenguinMenace.smallFont) + 4;
        String pts = " " + ThePenguinMenace.getString(93);
        ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(92) + ": " + roomScore + pts, canvasWidth / 2, 100, 255, 255);
        ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(90) + ": " + alertBonus + pts, canvasWidth / 2, 100 + lineH, 255, 255);
        ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.getString(91), canvasWidth / 2, 100 + 3 * lineH, 255, 255);
        ThePenguinMenace.drawCenteredText(g, runTotal + pts, canvasWidth / 2, 100 + 4 * lineH, 255, 255);
        paintSoftKeys(g, 3, -1);
    }


    /**
     * A track that starts is set to volume 50 at sound level 1 and 100 otherwise. When the current
     * player reaches its end with keepPlaying set, the same track is played again as a loop.
     */
    public void playerUpdate(Player p, String event, Object data)
    {
        if (PlayerListener.STARTED.equals(event))
        {
            VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
            if (volume != null)
                volume.setLevel(ThePenguinMenace.soundLevel == 1 ? 50 : 100);
        }
        else if (PlayerListener.END_OF_MEDIA.equals(event) && keepPlaying && p == player)
            ThePenguinMenace.playMusic(currentMusic, true);
    }
}
