/*
 * Runs a vertical-scrolling shooter on a 128 by 128 full-screen canvas, together with its menus, a
 * high-score table kept in a record store and an optional score upload over HTTP. startGame starts
 * a thread that shows two splash screens and loads the shared images. After that, the thread
 * repaints about every 100 ms while repaintPending is set. paint switches on the integer state,
 * and during play it advances the world one frame by calling the scrolling, sprite, bullet, HUD,
 * behaviour, input and collision steps in a fixed order. keyPressed changes state, nudges the
 * plane and toggles fire and bombs, while the drawing helpers draw through the graphics field that
 * paint stores. Enemies, enemy bullets and player shots live in three int tables whose rows are
 * recycled through findFreeSlot and clearSlots, and per-level event tables, a scenery schedule and
 * terrain tables drive eight levels, with boss fights after levels 4 and 8.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class StrikersCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * Target frame period for the run loop. If a repaint takes 30 ms, the loop waits the remaining
     * 70 ms, so play runs at up to about ten frames a second. Every per-frame speed, timer and
     * frame count in this class is measured in these frames.
     */
    private static final int FRAME_DELAY_MS = 100;
    private static final int FRAME_STEP = 1;

    // Random source for drops, spread and effects
    Random random = new Random(System.currentTimeMillis());

    // -----------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------

    // Reference to the owning application
    private final Strikers midlet;

    // The display controlling this MIDlet
    private final Display display;

    // Game loop thread
    private volatile Thread gameThread = null;

    // Graphics of the current paint call
    Graphics graphics = null;

    String pendingText = null;

    // Leaderboard submission URL prefix
    String scoreUrl = "http://www.gamescores.example/gamescore/addscore.asp?";

    // Simple form asking for the player name
    Form nameForm = null;
    /**
     * Read by the submit state after the Confirm command, so the name input state must have built
     * it first; each visit to name input replaces it with a new, empty field.
     */
    TextField nameField;

    // Name prompt commands
    Command confirmCommand = null;
    Command cancelCommand = null;

    // Player name, score text and last server reply
    public String playerName = null;
    public String scoreText = null;
    /**
     * Sent unchanged as the GameName value of the upload query; only the player name goes through
     * encodeQueryValue.
     */
    public String gameName = "strikers";
    /**
     * The score as text, copied from score when the upload prompt opens; it is both drawn on the
     * prompt and sent as the Score value, so later changes to score do not reach the upload.
     */
    public String scoreValue = "0";
    /**
     * Holds the body of the last upload reply, "ERROR!" after any exception, or an empty string
     * when the server sends no content length, and null while an upload runs; only an exact "OK"
     * counts as success.
     */
    public volatile String serverReply = null;

    // Game state values
    public static final byte STATE_SCORE_PROMPT_BYTE = 28;
    /**
     * These byte codes are states too, beside the int states below, and go through the same switches
     * in paint and keyPressed, so their values must stay clear of 0-27.
     */
    public static final byte STATE_UPLOADED_BYTE = 29;
    /**
     * Name input: paint builds a Form with a text field and Confirm and Cancel commands and makes
     * it current; commandAction then moves to STATE_SUBMIT_BYTE or STATE_GAME_OVER and shows the
     * canvas again.
     */
    public static final byte STATE_NAME_INPUT_BYTE = 30;
    /**
     * Uploading: keyPressed has no case for this state, so keys do nothing until the reply arrives
     * and paint moves on to the result screen.
     */
    public static final byte STATE_UPLOADING_BYTE = 31;
    /**
     * Upload error: any key returns to name input, so the player can type a different name and
     * send again.
     */
    public static final byte STATE_UPLOAD_ERROR_BYTE = 32;

    public static final byte STATE_UNUSED_BYTE = 33;
    /**
     * Submit: reached from the Confirm command; a trimmed empty name returns to name input,
     * anything else starts the upload thread.
     */
    public static final byte STATE_SUBMIT_BYTE = 34;

    // Game state values
    static final int STATE_TITLE = 0;
    /**
     * run loads all images while the second splash shows and then moves to STATE_MAIN_MENU.
     */
    static final int STATE_SECOND_SPLASH = 1;
    /**
     * Main menu of five entries, matching the keyPressed cases 0-4: plane selection, options,
     * help, high scores and exit.
     */
    static final int STATE_MAIN_MENU = 2;
    /**
     * Difficulty menu with two entries: Normal sets reloadOffset to 0 and Hard to 25.
     */
    static final int STATE_DIFFICULTY_MENU = 3;

    /**
     * High-score table; with selectedScore 0-4 the keys edit that row's initials, otherwise either
     * soft key returns to the main menu.
     */
    static final int STATE_HIGH_SCORES = 4;
    /**
     * Help screen showing eight lines of helpText at a time, scrolled one line per up or down
     * press.
     */
    static final int STATE_HELP = 5;
    /**
     * The options menu leads to STATE_DIFFICULTY_MENU or STATE_SOUND_MENU.
     */
    static final int STATE_OPTIONS_MENU = 6;
    /**
     * The in-game menu (resume, main menu, exit) is opened with the left soft key during play.
     */
    static final int STATE_GAME_MENU = 7;
    /**
     * On plane selection menuIndex picks the plane and is copied into plane.
     */
    static final int STATE_PLANE_SELECT = 8;

    /**
     * Normal play: each paint scrolls the terrain, moves and draws every object, reads held keys
     * and resolves collisions for one frame.
     */
    static final int STATE_PLAY = 9;
    /**
     * Level clear: the plane flies to the centre and off the top while the level summary is drawn,
     * then the next level or the final banner follows.
     */
    static final int STATE_LEVEL_CLEAR = 10;
    /**
     * The level-4 and level-8 boss fights keep play going through drawBossSprites.
     */
    static final int STATE_FIRST_BOSS = 11;
    static final int STATE_SECOND_BOSS = 12;
    /**
     * The final banner shows after level 8.
     */
    static final int STATE_FINAL_BANNER = 15;

    /**
     * Game over menu with three entries: continue on the current level, enter the score into the
     * high-score table, or exit.
     */
    static final int STATE_GAME_OVER = 17;

    static final int STATE_BONUS = 19;
    /**
     * Level intro: a black curtain opens from the middle over the level number, and play starts
     * once it is fully open.
     */
    static final int STATE_TRANSITION = 20;
    static final int STATE_TRANSITION_B = 21;

    /**
     * Sound menu: entry 0 ("Open") turns sound on and entry 1 ("Close") mutes it.
     */
    static final int STATE_SOUND_MENU = 25;
    static final int STATE_ABOUT = 26;
    /**
     * The take-off follows plane selection; resetPlayer does its full per-plane reset only in this
     * state or when there is no player yet.
     */
    static final int STATE_TAKE_OFF = 24;
    static final int STATE_SCORE_SCREEN = 27;

    // Object type codes
    static final byte KEY_UP_BYTE = 1;
    static final byte KEY_DOWN_BYTE = 2;

    static final byte TILE_A_BYTE = 3;
    static final byte TILE_B_BYTE = 4;
    static final byte TILE_C_BYTE = 5;
    static final byte TILE_D_BYTE = 6;
    static final byte TILE_E_BYTE = 7;
    static final byte TILE_F_BYTE = 8;
    static final byte TILE_G_BYTE = 9;
    static final byte TILE_H_BYTE = 10;
    static final byte TILE_I_BYTE = 11;
    static final byte TILE_J_BYTE = 12;
    static final byte TILE_K_BYTE = 13;

    static final byte SPRITE_A_BYTE = 20;
    static final byte SPRITE_B_BYTE = 21;
    static final byte SPRITE_C_BYTE = 22;
    static final byte SPRITE_D_BYTE = 23;
    static final byte SPRITE_E_BYTE = 24;
    static final byte SPRITE_F_BYTE = 30;
    static final byte SPRITE_G_BYTE = 31;
    static final byte SPRITE_H_BYTE = 32;
    static final byte SPRITE_I_BYTE = 33;
    static final byte SPRITE_J_BYTE = 34;

    // Current game state
    int state = 0;
    /**
     * state holds the current state code that paint, keyPressed and run switch on;
     * previousState stores the play or boss state to return to when Resume is picked in the
     * in-game menu.
     */
    int previousState;
    boolean paused = false;

    // Screen repaint request flag
    boolean repaintPending = false;

    // Current level and score upload prompt count
    int level;
    /**
     * uploadPrompts counts score-upload prompts in a run; resetLevelState sets it to 0, and once it
     * reaches 3 a game over goes straight to the high-score table.
     */
    byte uploadPrompts;

    // Input is available when true
    boolean inputEnabled;

    // True while the player cannot be hit
    boolean invulnerable = false;

    // True while a movement key is held
    boolean keyHeld = false;

    // Screen-clearing bomb is currently active
    boolean bombActive = false;

    // Timers for invulnerability, bomb duration and respawn
    int invulnerableTimer = 0;
    /**
     * bombTimer counts bomb frames down in updatePlayerInput; bombActive ends when it reaches 0.
     */
    int bombTimer = 0;
    /**
     * respawnTimer is 12 right after a hit and counts down in updateCollisions; while it is non-zero
     * the plane is not drawn and takes no input, and the life is taken when it reaches 1.
     */
    int respawnTimer = 0;

    // Selected plane (0-2)
    int plane;

    // Current, level start, and next bonus score trackers
    int score;
    /**
     * Score at the start of the current level, so score - levelStartScore is the level's own score
     * shown on the clear screen and used for its stars.
     */
    int levelStartScore;
    /**
     * Next threshold for an extra life; it rises by 20000 each time score passes it, even when the
     * player already has four lives and gets none.
     */
    int nextBonusScore = 20000;

    // Current bomb count and lives count
    int bombCount;
    /**
     * Capped at 4 by pickups and bonus lives; losing the last one leads to the upload prompt or
     * straight to the high-score table.
     */
    int lifeCount;

    // Difficulty offset subtracted from enemy fire delays
    int reloadOffset;
    int unusedLevel;

    // Terrain tile rows, four tiles each
    byte[][] terrainTiles;

    // Last key code pressed
    public int lastKeyCode;

    // Player plane state
    Sprite player;

    // Object tables: enemies, enemy bullets and player shots
    int[][] sprites;
    /**
     * All three tables share a row layout: [0] is the status (0 free, 1 active, 2 end marker, 3 a
     * marker findFreeSlot has passed), [1] the type code, [2] a gameImages index, [3] x, [4] y and
     * [5], [6] the velocity. Enemy rows add [7] hit points, [8] reload, [9] countdown and [10],
     * [11] half width and height; bullet and effect rows keep their half sizes in [7] and [8].
     */
    int[][] bullets;
    /**
     * Holds the player's shots and every explosion, both as type 30 rows (34 for plane 0's bomb
     * shot). Explosions overlapping enemies therefore damage them like shots. [6] is subtracted
     * from y, so a positive value moves the row up.
     */
    int[][] effects;
    /**
     * Upward speed of ordinary player shots; addPlayerShot adjusts it per shot while the plane
     * moves up.
     */
    int shotSpeed = 7;
    /**
     * Base speed of enemy bullets: they start with (3, 3), steerSprite keeps the larger component
     * at that size when aiming, and the type-9 beam row is given one less.
     */
    int bulletSpeed = 3;

    // Main menu selection and size
    int menuIndex;
    /**
     * Bounds menuIndex: down and right wrap from menuSize - 1 to 0 through the modulo, and up and
     * left wrap from 0 to menuSize - 1; setMenuState sets both when a state is entered.
     */
    int menuSize;

    // Image cache and player plane frames
    Image[] gameImages = new Image[120];
    /**
     * planeImages[2] is the base plane image chosen on the selection screen; [0] and [1] are the
     * two animation frames built from it by buildPlaneImages and swapped every frame.
     */
    Image[] planeImages = new Image[4];

    // Splash screen image
    Image titleImage = null;

    // Terrain scroll row and level frame counter
    public int scrollRow = 4;
    /**
     * Counts level frames from 0 and drives the event table, the scenery schedule, the
     * end-of-level warning and, at levelLength, the end of the level or the start of the boss
     * fight.
     */
    public int frameCounter;

    // Level length, scroll speed and terrain Y offset
    int levelLength = 1800;
    /**
     * Pixels per frame for terrain and scheduled scenery; it becomes 2 in the warning window of
     * levels 2 and 6 and returns to 1 when such a level ends.
     */
    public int scrollSpeed = 1;
    /**
     * Runs from -32 up to -1. When it reaches 0 it drops back to -32 and scrollRow advances, so at
     * speed 1 a new terrain row appears every 32 frames and at speed 2 every 16.
     */
    public int scrollOffset = -32;

    // Level event index
    int eventIndex;
    /**
     * Rows are {frame, type, count, packed x columns, packed y rows, dx, dy, reload};
     * spawnEventGroup reads two decimal digits per spawned enemy from the packed columns.
     */
    int[][] eventTable;
    /**
     * Frame of the next spawnTable entry, which is that entry's code divided by 100000.
     */
    int nextEventFrame;

    // Scheduled scenery spawn queue
    int spawnIndex;
    /**
     * Codes pack frame * 100000 + x * 100 + image index, read back field by field in
     * spawnScheduledSprite.
     */
    int[] spawnTable;

    // Menu panel slide offset and boss camera position
    int animOffset = 0;
    /**
     * Screen origin of the current boss: the parts in rows 0-5 (0-6 on level 8) keep positions
     * relative to it, and the hull's velocity in row 0 moves it each frame.
     */
    int cameraX;
    int cameraY;

    // Item drop chance and boss reload cut
    int dropChance = 0;
    /**
     * bossReloadCut is set by killSprite when a boss part dies and is used once in drawBossSprites
     * to shorten the reload of the remaining parts.
     */
    int bossReloadCut;

    // High score entries, selected score index
    byte[][] highScores;
    /**
     * Row 0-4 of highScores whose initials are being edited; 6 means no row is being edited.
     */
    byte selectedScore = 6;

    // Help screen text content
    String[] helpText;

    // Persistent storage
    RecordStore scoreStore;

    // Sound settings and current melody
    private volatile boolean muted = false;
    /**
     * One player reused by playSound; soundPriority records the priority of what it is playing, so
     * a lower-priority sound cannot cut it off.
     */
    private Sound sound = null;
    private volatile int soundPriority = 0;

    // Create the canvas for the given MIDlet
    public StrikersCanvas(Strikers strikers) {
        // Only the MIDlet and its Display are stored here; the high scores and the thread come
        // from startGame, the images from loadAllImages and the object tables from
        // resetLevelState.
        midlet = strikers;
        display = Display.getDisplay(midlet);
    }

    // Build score server URL and send a GET request
    public void fetchScoreUpload(String query) {
        // Slot 116 is dropped and the heap collected to leave room for the connection;
        // updateCollisions loads the image again when it next needs it.
        gameImages[116] = null;
        System.gc();

        // The query is appended to scoreUrl unchanged, so the caller must already have encoded any
        // value that needs it.
        String url = scoreUrl + query;

        HttpConnection connection = null;
        DataInputStream stream = null;
        StringBuffer buffer = new StringBuffer();

        try {
            // Runs on the thread that paint starts for the upload. Every path ends by setting
            // serverReply, which the uploading state waits for.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            stream = new DataInputStream(connection.openDataInputStream());

            // getLength reports the Content-Length header, or -1 when there is none; with -1
            // nothing is read and the reply stays empty, which the uploading state treats as a
            // failure because it is not "OK".
            long length = connection.getLength();
            if (length != -1) {
                // Reads up to length bytes one at a time and turns each byte straight into a char,
                // so multi-byte characters are not decoded; single-byte replies such as "OK" or
                // "Err|2" come through as sent.
                for (int i = 0; i < length; i++) {
                    int code = stream.read();
                    if (code == -1) {
                        while ((code = stream.read()) != -1) {
                            buffer.append((char) code);
                        }
                    } else {
                        buffer.append((char) code);
                    }
                }
            }

            stream.close();
        } catch (Exception e) {
            // Any failure while opening or reading replaces the partial body with "ERROR!", which
            // leads to the error screen.
            buffer = new StringBuffer("ERROR!");
        } finally {
            // The connection and the stream are closed in separate try blocks, so a failure
            // closing one does not keep the other from being closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        // Written last, after both closes. The uploading state therefore sees a non-null reply
        // only once the request has completely finished, and the field is volatile so the paint
        // thread sees the write.
        serverReply = buffer.toString();
    }

    // Percent-encode the ASCII characters of a query value other than letters, digits and "-_."
    String encodeQueryValue(String value) {
        // Letters, digits, "-", "_", "." and characters above 127 are copied. Anything else
        // becomes "%" and two hex digits of its code: a space (32) becomes %20 and "@" (64)
        // becomes %40, so "Ann Lee" is sent as "Ann%20Lee".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.' || ch > 127) {
                buffer.append(ch);
            } else {
                buffer.append('%');
                buffer.append("0123456789ABCDEF".charAt(ch >> 4));
                buffer.append("0123456789ABCDEF".charAt(ch & 15));
            }
        }
        return buffer.toString();
    }

    // -----------------------------------------------------------------
    // Drawing
    // -----------------------------------------------------------------

    // Handle repaint requests from the system
    protected void paint(Graphics graphics) {
        // Stored so the drawing helpers called below can draw through the field; those helpers
        // therefore only work while paint runs.
        this.graphics = graphics;
        switch (state) {
            case STATE_TITLE:
                // Loaded on the first title paint and kept until the second splash drops it; all
                // drawing assumes a 128 by 128 screen, so (64, 64) is its centre.
                if (titleImage == null) {
                    try {
                        titleImage = Image.createImage("/bbmf.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.graphics.drawImage(titleImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case STATE_SECOND_SPLASH:
                if (titleImage != null) {
                    titleImage = null;
                }
                // The second splash image is loaded on every paint and released right after
                // drawing, so it is not kept between paints while run loads the game images.
                Image image = null;
                try {
                    image = Image.createImage("/0.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.graphics.drawImage(image, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                image = null;
                System.gc();
                break;
            case STATE_MAIN_MENU:
                // The main menu is entered with the panels open. drawSlideIn closes them, and the
                // cursor and menu image are drawn only once animOffset is 0.
                drawSlideIn();

                if (animOffset == 0) {
                    // The cursor is gameImages[5] drawn rotated by 270 degrees, 18 pixels apart
                    // per entry: entry 2 sits at y 61.
                    DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[5], 36, 25 + menuIndex * 18, Graphics.LEFT | Graphics.TOP, 270);
                    this.graphics.drawImage(gameImages[96], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;

            case STATE_DIFFICULTY_MENU:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(0xffffff);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("Normal", 50, 50, Graphics.LEFT | Graphics.BASELINE);
                this.graphics.drawString("Hard", 50, 78, Graphics.LEFT | Graphics.BASELINE);
                // Entries are 28 pixels apart, so the cursor at 44 + menuIndex * 28 lands beside
                // Normal (y 44) or Hard (y 72).
                DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[5], 36, 44 + menuIndex * 28, Graphics.LEFT | Graphics.TOP, 270);
                // drawSlideOut runs last, so the panels are drawn over the menu and input stays
                // off until they are fully open.
                drawSlideOut();
                break;

            case STATE_HIGH_SCORES:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.setColor(0xff);
                this.graphics.drawString("High Score", 64, 2, Graphics.HCENTER | Graphics.TOP);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                // Five rows 20 pixels apart. The row being edited is drawn red, and the character
                // under the cursor is drawn again in another colour on top of it.
                for (int i = 0; i < 5; i++) {
                    if (i == selectedScore) {
                        this.graphics.setColor(0xff0000);
                        this.graphics.drawString(formatScoreEntry(highScores[i]), 25, 25 + (i * 20), Graphics.LEFT | Graphics.TOP);
                        this.graphics.setColor(0x770044);
                        int offsetX = 0;
                        // The cursor's x offset is the summed width of the characters before it in
                        // the current font; for menuIndex 2 it is the width of the first two
                        // initials.
                        for (int charIndex = 0; charIndex < menuIndex; charIndex++) {
                            offsetX += this.graphics.getFont().charWidth((char) highScores[i][charIndex]);
                        }
                        this.graphics.drawChar((char) highScores[i][menuIndex], 25 + offsetX, 25 + (i * 20), Graphics.LEFT | Graphics.TOP);
                        this.graphics.setColor(0xff);
                    } else {
                        this.graphics.drawString(formatScoreEntry(highScores[i]), 25, 25 + i * 20, Graphics.LEFT | Graphics.TOP);
                    }
                }
                drawSlideOut();
                break;

            case STATE_HELP:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.setColor(0xffffff);

                // Eight lines are shown from menuIndex; setMenuState makes menuSize
                // helpText.length - 7, so the last line is reached and the read stays in range.
                for (int line = 0; line < 8; line++) {
                    this.graphics.drawString(helpText[menuIndex + line], 15, 10 + line * 15, Graphics.LEFT | Graphics.TOP);
                }

                // Help opens the same way as drawSlideOut but without drawing the panels, so input
                // stays off for 17 paints, until animOffset passes 50.
                if (animOffset < 50) {
                    animOffset += 3;
                } else if (state != STATE_TAKE_OFF) {
                    repaintPending = false;
                    inputEnabled = true;
                }
                break;

            case STATE_OPTIONS_MENU:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(0xffffff);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("Difficulty", 40, 40, Graphics.LEFT | Graphics.BASELINE);
                this.graphics.drawString("Sound on/off", 40, 80, Graphics.LEFT | Graphics.BASELINE);
                // Entries are 40 pixels apart, so the cursor at 34 + menuIndex * 40 sits beside
                // "Difficulty" or "Sound on/off".
                DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[5], 26, 34 + menuIndex * 40, Graphics.LEFT | Graphics.TOP, 270);
                drawSlideOut();
                break;

            case STATE_GAME_MENU:
                // Image 97 holds the menu; the cursor rows start at y 46 and are 16 pixels apart,
                // for the three entries resume, main menu and exit.
                this.graphics.drawImage(gameImages[97], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[5], 36, 46 + menuIndex * 16, Graphics.LEFT | Graphics.TOP, 270);
                break;

            case STATE_PLANE_SELECT:
            case STATE_TAKE_OFF:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                // The background image is drawn twice, the second copy directly below the first,
                // to fill the screen.
                this.graphics.drawImage(gameImages[95], 64, 0, Graphics.HCENTER | Graphics.TOP);
                this.graphics.drawImage(gameImages[95], 64, gameImages[95].getHeight(), Graphics.HCENTER | Graphics.TOP);

                if (state == STATE_TAKE_OFF) {
                    // During take-off the plane is drawn, its two frames are swapped, and it
                    // climbs faster on each paint: frameIndex grows to frameCount and y drops by
                    // frameIndex, so a plane with frameCount 4 climbs 4 pixels a paint at full
                    // speed.
                    drawPlayer();

                    player.image = player.image.equals(planeImages[0]) ? planeImages[1] : planeImages[0];
                    if (player.frameIndex < player.frameCount) {
                        player.frameIndex++;
                    }
                    player.y -= player.frameIndex;
                } else {
                    // On the selection screen the highlighted plane's base image is shown in the
                    // middle.
                    this.graphics.drawImage(planeImages[2], 64, 50, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (state == STATE_PLANE_SELECT) {
                    this.graphics.drawImage(gameImages[68], 64, 10, Graphics.HCENTER | Graphics.TOP);
                }

                DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[93], 0, 64, Graphics.LEFT | Graphics.TOP, 90);

                for (int i = 0; i < 3; i++) {
                    // The three plane icons sit at x 34, 64 and 94, which is where the bracket at
                    // 34 + menuIndex * 30 lands.
                    this.graphics.drawImage(gameImages[11 + i], 64 + (i - 1) * 30, 85, Graphics.HCENTER | Graphics.VCENTER);
                }

                // Slots 112-114 hold one caption image per plane, picked by the cursor.
                this.graphics.drawImage(gameImages[112 + menuIndex], 64, 115, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                this.graphics.drawString("[   ]", 34 + menuIndex * 30, 88, Graphics.HCENTER | Graphics.BASELINE);
                drawSlideOut();

                if (state == STATE_PLANE_SELECT) {
                    // The prompt image 98 is drawn only after the panels have opened, when
                    // drawSlideOut has cleared repaintPending.
                    if (!repaintPending) {
                        this.graphics.drawImage(gameImages[98], 18, 120, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (player.y < -22) {
                    resetLevelState();
                }
                break;

            case STATE_PLAY:
                // The order matters: terrain first, then enemies and bullets over it, and the
                // plane and HUD on top. Behaviour and input run after drawing, so new bullets and
                // shots first appear next frame. Collisions run last, so they see this frame's
                // positions.
                updateBackground();
                updateSprites();
                updateBullets();
                // respawnTimer is non-zero only while a shot-down plane waits to respawn, so the
                // plane is hidden and ignores input then.
                if (respawnTimer == 0) {
                    drawPlayer();
                }
                drawHud();
                updateSpriteBehaviour();
                if (respawnTimer == 0) {
                    updatePlayerInput();
                }
                updateCollisions();
                break;

            case STATE_LEVEL_CLEAR:
                updateBackground();
                drawLevelResult();
                break;

            case STATE_FIRST_BOSS:
            // Boss fights draw the boss through drawBossSprites, which applies the camera offset,
            // instead of updateSprites.
            case STATE_SECOND_BOSS:
                // Boss fights use the same frame order as normal play, with drawBossSprites in
                // place of updateSprites.
                updateBackground();
                drawBossSprites();
                updateBullets();
                if (respawnTimer == 0) {
                    drawPlayer();
                }
                drawHud();
                updateSpriteBehaviour();
                if (respawnTimer == 0) {
                    updatePlayerInput();
                }
                updateCollisions();
                break;

            // After level 8 the boss wreck and the remaining bullets keep moving under the banner
            // until the left soft key is pressed.
            case STATE_FINAL_BANNER:
                updateBackground();
                drawBossSprites();
                updateBullets();
                drawFinalBanner();
                break;

            case STATE_GAME_OVER:
                updateBackground();
                // Game over reuses the in-game menu image and cursor over the still scrolling
                // terrain.
                graphics.drawImage(gameImages[97], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                DirectUtils.getDirectGraphics(graphics).drawImage(gameImages[5], 36, 46 + menuIndex * 16, Graphics.LEFT | Graphics.TOP, 270);
                break;

            case STATE_TRANSITION:
                updateBackground();
                drawPlayer();
                drawHud();
                // The plane, HUD and level number are drawn before the curtain, so the bars cover
                // them.
                drawLevelNumber();

                // The two black bars leave a band 2 * animOffset tall around y 64 uncovered.
                // Starting from animOffset 0 and growing by 4, the band is fully open after 17
                // paints.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 64 - animOffset);
                graphics.fillRect(0, 64 + animOffset, 128, 64 - animOffset);

                animOffset += 4;

                if (animOffset > 64) {
                    state = STATE_PLAY;
                    animOffset = 2;
                }
                break;

            case STATE_SOUND_MENU:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(0xffffff);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("Open", 50, 50, Graphics.LEFT | Graphics.BASELINE);
                this.graphics.drawString("Close", 50, 78, Graphics.LEFT | Graphics.BASELINE);
                DirectUtils.getDirectGraphics(this.graphics).drawImage(gameImages[5], 36, 44 + menuIndex * 28, Graphics.LEFT | Graphics.TOP, 270);
                drawSlideOut();
                break;
            case STATE_SCORE_PROMPT_BYTE: {

                // Garbage is collected before the prompt is drawn on white; keyPressed takes key 1
                // for upload and key 2 for the game-over menu.
                System.gc();

                clearScreen(graphics, 0xffffff);

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL));
                graphics.drawString("Your score is:", 64, 20, Graphics.TOP
                        | Graphics.HCENTER);

                graphics.drawString(scoreValue, 64, 35, Graphics.TOP
                        | Graphics.HCENTER);

                graphics.drawString("Upload your score?", 64, 55,
                        Graphics.TOP | Graphics.HCENTER);

                graphics.drawString("（Extra Expense）", 64, 70, Graphics.TOP
                        | Graphics.HCENTER);

                graphics.drawString(" for uploading）", 64, 85, Graphics.TOP
                        | Graphics.HCENTER);

                graphics.drawString("1 OK  2 QUIT", 64, 100, Graphics.TOP
                        | Graphics.HCENTER);
                graphics.drawString("www.gamescores.example", 64, 115, Graphics.TOP
                        | Graphics.HCENTER);
                break;
            }

            case STATE_UPLOADED_BYTE: {

                clearScreen(graphics, 0xffffff);

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL));
                graphics.drawString("Your score has been ", 64, 20, Graphics.BOTTOM
                        | Graphics.HCENTER);

                graphics.drawString("uploaded Load on ", 64, 40, Graphics.BOTTOM
                        | Graphics.HCENTER);

                graphics.drawString("www.gamescores.example Check .", 64, 60, Graphics.BOTTOM
                        | Graphics.HCENTER);

                graphics.drawString("the game rank.", 64, 80, Graphics.BOTTOM
                        | Graphics.HCENTER);
                graphics.drawString("Please press any ", 64, 100, Graphics.BOTTOM
                        | Graphics.HCENTER);

                graphics.drawString("key to turn back.", 64, 120, Graphics.BOTTOM
                        | Graphics.HCENTER);
                break;
            }
            case STATE_NAME_INPUT_BYTE: {

                clearScreen(graphics, 0xffffff);

                // A new form and new commands are built each time this state is painted.
                // commandAction compares the displayable and commands by identity, so it matches
                // the ones built last.
                confirmCommand = new Command("Confirm", Command.SCREEN, 1);
                cancelCommand = new Command("Cancel", Command.SCREEN, 2);

                nameForm = new Form("");
                nameField = new TextField("Please input your name:", null, 50,
                        TextField.EMAILADDR);
                nameForm.append(nameField);

                nameForm.addCommand(confirmCommand);
                nameForm.addCommand(cancelCommand);
                nameForm.setCommandListener(this);

                // Making the form current hides the canvas, so paint stops until commandAction
                // shows the canvas again.
                Display.getDisplay(midlet).setCurrent(nameForm);
                break;
            }

            case STATE_UPLOADING_BYTE: {

                // The request started in STATE_SUBMIT_BYTE sets serverReply when it ends; until
                // then this state shows "Uploading...", and after it the next paint shows the
                // result screen.
                clearScreen(graphics, 0xffffff);

                graphics.setColor(0);
                graphics.drawString("Uploading...", 10, 40, 0);

                if (serverReply == null) {
                    break;
                }

                System.out.println(this.serverReply);
                // Only an exact "OK" counts as success; an empty reply, "ERROR!" or any server
                // code leads to the error screen.
                if (serverReply.equals("OK")) {
                    state = STATE_UPLOADED_BYTE;
                } else {
                    state = STATE_UPLOAD_ERROR_BYTE;
                }
                break;
            }
            case STATE_UPLOAD_ERROR_BYTE: {
                clearScreen(graphics, 0xffffff);
                graphics.drawString("Error", 10, 10, 0);
                // Two server codes get their own message line; any other reply shows only the
                // generic text.
                if (serverReply.equals("Err|2")) {
                    graphics.drawString("Player name can't for empty", 10, 30,
                            0);
                }
                if (serverReply.equals("Err|6")) {
                    graphics.drawString("Score can't smaller zero", 10, 30,
                            0);
                }
                graphics.drawString("Please press any", 10, 70, 0);
                graphics
                        .drawString("key to turn back.", 10, 85, 0);
                break;
            }

            case STATE_SUBMIT_BYTE: {

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(0);
                graphics.drawString("Uploading...", 10, 40, 0);

                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty
                // and a new blank form is shown.
                playerName = nameField.getString().trim();

                if (playerName.equals("")) {
                    state = STATE_NAME_INPUT_BYTE;
                } else {

                    System.out.println("GameName=" + gameName + "&PlayerName="
                            + playerName + "&Score=" + scoreValue);
                    // Only the player name is encoded; the request runs on its own thread, so this
                    // paint returns and the uploading state waits for the reply.
                    serverReply = null;
                    state = STATE_UPLOADING_BYTE;
                    new Thread() {
                        public void run() {
                            // The query fields are GameName, PlayerName and Score in that order.
                            // scoreValue comes from String.valueOf on an int and gameName is
                            // fixed, so the encoding is applied to the typed name.
                            StrikersCanvas.this.fetchScoreUpload(

                                    "GameName=" + gameName + "&PlayerName=" + encodeQueryValue(playerName)
                                            + "&Score=" + scoreValue);
                        }
                    }.start();
                }
                break;
            }
        }
    }

    // -----------------------------------------------------------------
    // Game loop
    // -----------------------------------------------------------------

    // Run the main game loop
    public void run() {
        // The loop runs while gameThread still refers to this thread; the exit paths set
        // gameThread to null, which ends the loop after the current frame.
        Thread thread = Thread.currentThread();

        try {
            while (thread == gameThread) {
                System.gc();
                // The title stays for 2 seconds before the second splash. keyPressed has no case
                // for either splash state, so enabling input here has no visible effect.
                if (state == STATE_TITLE) {
                    repaint();
                    Thread.sleep(2000);
                    state = STATE_SECOND_SPLASH;
                    inputEnabled = true;
                    repaint();
                    continue;
                }

                if (state == STATE_SECOND_SPLASH) {
                    repaint();
                    // loadAllImages runs after the 4-second wait while the second splash is still
                    // on screen, and the main menu is entered only once the shared images are
                    // loaded.
                    Thread.sleep(4000);
                    loadAllImages();
                    state = STATE_MAIN_MENU;
                    setMenuState();
                    inputEnabled = true;
                    repaint();
                    continue;
                }

                long currentTimeMillis = System.currentTimeMillis();

                // Frames are drawn only while repaintPending is set. serviceRepaints makes paint
                // finish before the elapsed time is measured, so the wait covers the rest of the
                // 100 ms.
                if (repaintPending) {
                    repaint();
                    serviceRepaints();
                }

                long elapsed = System.currentTimeMillis() - currentTimeMillis;

                // A frame that took 100 ms or more starts the next one at once, without waiting.
                if (elapsed < FRAME_DELAY_MS) {
                    synchronized (this) {
                        this.wait(FRAME_DELAY_MS - elapsed);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------
    // Input
    // -----------------------------------------------------------------

    // Handle key presses for the current state
    protected void keyPressed(int keyCode) {
        // While a slide, curtain or take-off runs, inputEnabled is false and every key is dropped,
        // soft keys included.
        if (inputEnabled == false) {
            return;
        }

        // lastKeyCode and keyHeld feed updatePlayerInput, which keeps moving the plane each frame
        // until keyReleased clears them.
        lastKeyCode = keyCode;

        keyHeld = true;

        switch (state) {
            case STATE_PLAY:
            case STATE_FIRST_BOSS:
            case STATE_SECOND_BOSS:
                switch (keyCode) {
                    case -6:
                        // previousState records which fight to resume. repaintPending is cleared,
                        // so the frozen frame stays under the menu drawn by this single repaint.
                        previousState = state;
                        state = STATE_GAME_MENU;
                        setMenuState();
                        repaintPending = false;
                        repaint();
                        break;

                    // On top of the continuous movement in updatePlayerInput, a press moves the
                    // plane one pixel at once: -3 and key 4 go left, -4 and 6 right, -1 and 2 up,
                    // -2 and 8 down.
                    case -3:
                    case 52:
                        player.x--;
                        break;

                    case -4:
                    case 54:
                        player.x++;
                        break;

                    case -1:
                    case 50:
                        player.y--;
                        break;

                    case -2:
                    case 56:
                        player.y++;
                        break;
                    case 48:
                        // Key 0 sets frameCounter two frames short of levelLength, so the level
                        // ends two frames later; past that point, in a boss fight, it does nothing.
                        if (frameCounter < levelLength - 2) {
                            frameCounter = levelLength - 2;
                        }
                        break;

                    case 49:
                        // Key 1 uses a bomb only when one is left and none is running; the
                        // bombTimer of 30 set here is replaced by startBomb for planes 1
                        // and 2.
                        if (bombActive) {
                            return;
                        }

                        if (bombCount == 0) {
                            return;
                        }

                        bombActive = true;
                        bombCount--;
                        bombTimer = 30;

                        playSound(2, 4, 1);
                        startBomb();
                        break;

                    case 51:
                        // Key 3 toggles auto-fire: a non-zero delay means firing, and fireTimer 0
                        // makes the first volley leave on the next frame.
                        if (player.delay == 0) {
                            player.delay = 5 - plane % 2;
                            player.fireTimer = 0;
                        } else {
                            player.delay = 0;
                        }
                        break;

                }

                // Keeps the plane's box on the screen after the one-pixel step.
                clampPlayerPosition();
                break;

            case STATE_PLANE_SELECT:
                switch (keyCode) {

                    case -6:
                        // state must be STATE_TAKE_OFF before resetPlayer, which only does the full
                        // per-plane reset in that state; the position set after it overrides
                        // resetPlayer's start point for the take-off.
                        state = STATE_TAKE_OFF;
                        repaintPending = true;
                        inputEnabled = false;
                        // plane keeps the chosen plane for the whole run; resetPlayer,
                        // buildPlaneImages, the fire rate and the bomb type all read it.
                        plane = menuIndex;
                        resetPlayer();
                        player.x = 64;
                        player.y = 50;
                        // buildPlaneImages(menuIndex) builds normal frames for planes 0 and 1 and
                        // invulnerability frames for plane 2.
                        buildPlaneImages(menuIndex);
                        break;

                    case -7:
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -4:
                        // planeImages[2] is the base image the frames are built from, so it
                        // follows every cursor move: plane 0 uses slot 15, plane 1 slot 14 and
                        // plane 2 slot 0.
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        if (menuIndex == 0) {
                            planeImages[2] = gameImages[15];
                        } else if (menuIndex == 1) {
                            planeImages[2] = gameImages[14];
                        } else {
                            planeImages[2] = gameImages[0];
                        }
                        repaint();
                        break;

                    case -3:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        if (menuIndex == 0) {
                            planeImages[2] = gameImages[15];
                        } else if (menuIndex == 1) {
                            planeImages[2] = gameImages[14];
                        } else {
                            planeImages[2] = gameImages[0];
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_GAME_OVER:
                switch (keyCode) {

                    case -6:
                        // Entry 0 continues on the current level with three lives and score 0. The
                        // plane was shot down, so its shield is 0 and resetPlayer, called through
                        // setupLevelImages, restores the starting loadout.
                        if (menuIndex == 0) {
                            state = STATE_TRANSITION;
                            lifeCount = 3;
                            score = 0;
                            levelStartScore = 0;
                            nextBonusScore = 20000;
                            setupLevelImages();
                        } else if (menuIndex == 1) {
                            // state is set before loadLevelImages, which picks what to load
                            // from the current state; level art in slots 70-88 and 100-110 is
                            // dropped first.
                            selectedScore = insertHighScore();
                            state = STATE_HIGH_SCORES;
                            for (int i = 70; i < 89; i++) {
                                gameImages[i] = null;
                            }
                            for (int i = 100; i < 111; i++) {
                                gameImages[i] = null;
                            }
                            System.gc();
                            loadLevelImages();

                            animOffset = 0;

                            setMenuState();
                        } else {
                            // Clearing gameThread stops the run loop before the MIDlet is
                            // destroyed.
                            gameThread = null;
                            midlet.notifyDestroyed();
                        }
                        break;

                    // Up and down move the cursor among the three entries, wrapping at both ends.
                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_FINAL_BANNER:
                switch (keyCode) {

                    case -6:
                        // After level 8 on a run started on Normal (reloadOffset still below 25),
                        // the game loops back to level 1 with Hard reloads and the level 1-4
                        // bullet and shot images restored; otherwise the run ends at the
                        // high-score table.
                        if (reloadOffset < 25) {
                            state = STATE_TRANSITION;
                            reloadOffset = 25;
                            level = 1;
                            gameImages[67] = null;
                            gameImages[89] = gameImages[33];
                            gameImages[90] = gameImages[47];
                            buildTerrainTiles();
                            setupLevelImages();
                        } else {
                            selectedScore = insertHighScore();
                            state = STATE_HIGH_SCORES;
                            for (int i = 70; i < 89; i++) {
                                gameImages[i] = null;
                            }
                            for (int i = 100; i < 111; i++) {
                                gameImages[i] = null;
                            }
                            System.gc();
                            loadLevelImages();
                            animOffset = 0;
                            setMenuState();
                        }
                        break;

                }
                break;

            case STATE_MAIN_MENU:
                switch (keyCode) {

                    case -6:
                        // Every choice starts a slide: repaintPending goes on and input goes off
                        // until the new screen's panels finish.
                        repaintPending = true;
                        inputEnabled = false;
                        switch (menuIndex) {

                            case 0:
                                state = STATE_PLANE_SELECT;
                                // The plane selection opens on plane 0, so its base image is set
                                // to match the menuIndex 0 that setMenuState gives.
                                planeImages[2] = gameImages[15];
                                setMenuState();
                                break;
                            case 1:
                                state = STATE_OPTIONS_MENU;
                                setMenuState();
                                break;
                            case 2:
                                state = STATE_HELP;
                                // The help text is built on entry and released on exit;
                                // setMenuState, called next, depends on its length.
                                helpText = new String[]{"Game Background:", "Sahara desert is now", "infested with ", "missiles", "and tanks as the ", "German", "forces have invaded ", "the African soil. ", "Thousands", "of soldiers have died ", "in the last 66 days. ", "The disappearing ", "food and", "water supply will ", "soon worsen the war", "condition. Can you", "bring your army out ", "alive?", "Game Controls:", "Key 2, 4, 6, & 8 or ", "direction keys",
                                        "control the plane.", "Key 3 is for ", "shooting.", "Press it once to",
                                        "start shooting.", "Press it again to stop ", "shooting.", "Key 1 is for ", "releasing a bomb.", "Use Direction keys ", "to select items in the ", "menu. Left Soft Key ",
                                        "is to confirm ", "selection.", "Right Soft Key is to ", "cancel selection."};
                                setMenuState();
                                break;
                            case 3:
                                state = STATE_HIGH_SCORES;
                                // The table is read fresh from the record store; selectedScore is
                                // 6 here, so no row is editable.
                                loadHighScores();
                                repaint();
                                break;
                            case 4:
                                gameThread = null;
                                midlet.notifyDestroyed();
                                break;

                        }
                        break;

                    // With five entries, down from exit (entry 4) wraps to the first entry and up
                    // from the first wraps to exit.
                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_OPTIONS_MENU:
                switch (keyCode) {

                    case -6:
                        // Entry 0 opens the difficulty menu and entry 1 the sound menu; both open
                        // the side panels with drawSlideOut.
                        if (menuIndex == 0) {
                            state = STATE_DIFFICULTY_MENU;
                            setMenuState();
                            repaint();
                        } else {
                            state = STATE_SOUND_MENU;
                            setMenuState();
                            repaint();
                        }
                        break;

                    case -7:
                        // The right soft key returns to the main menu, which slides its panels
                        // closed again.
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_DIFFICULTY_MENU:
                switch (keyCode) {

                    case -6:
                        if (menuIndex == 0) {
                            // The chosen value takes effect at the next level setup, which adds 2
                            // to it.
                            reloadOffset = 0;
                        } else {
                            reloadOffset = 25;
                        }
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_SOUND_MENU:
                switch (keyCode) {

                    case -6:
                        if (menuIndex == 0) {
                            // playSound checks muted before playing, so muting stops new sounds
                            // but not one already playing.
                            muted = false;
                        } else {
                            muted = true;
                        }
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_HELP:
                switch (keyCode) {

                    case -6:
                        // Both soft keys leave help and drop helpText; it is rebuilt the next time
                        // help is opened.
                        helpText = null;
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -7:
                        helpText = null;
                        state = STATE_MAIN_MENU;
                        setMenuState();
                        repaintPending = true;
                        inputEnabled = false;
                        break;

                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_GAME_MENU:
                switch (keyCode) {

                    case -6:
                        if (menuIndex == 0) {
                            // Resume returns to the fight recorded in previousState, and
                            // repaintPending turns the frame loop back on.
                            state = previousState;
                            repaintPending = true;
                        } else if (menuIndex == 1) {
                            // The main-menu choice clears the score and drops level art;
                            // state is set to the main menu before loadLevelImages so its art is
                            // loaded.
                            score = 0;
                            levelStartScore = 0;
                            nextBonusScore = 20000;
                            for (int i = 70; i < 89; i++) {
                                gameImages[i] = null;
                            }
                            for (int i = 100; i < 111; i++) {
                                gameImages[i] = null;
                            }
                            System.gc();

                            state = STATE_MAIN_MENU;

                            loadLevelImages();

                            animOffset = 0;
                            // The selection screen's base image goes back to plane 0 for the next
                            // game.
                            planeImages[2] = gameImages[15];

                            setMenuState();
                            repaintPending = true;
                        } else {
                            gameThread = null;
                            midlet.notifyDestroyed();
                        }
                        break;

                    case -2:
                        playSound(1, 1, 1);
                        menuIndex++;
                        menuIndex %= menuSize;
                        repaint();
                        break;

                    case -1:
                        playSound(1, 1, 1);
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        repaint();
                        break;

                }
                break;

            case STATE_HIGH_SCORES:
                // While editing, left and right move the cursor over the three initials (menuSize
                // 3 from setMenuState), and down and up change the letter under it.
                if (selectedScore < 5) {
                    switch (keyCode) {

                        case -6:
                        case -7:
                            // Either soft key saves the table and ends editing; a second press
                            // then returns to the main menu.
                            saveHighScores();
                            selectedScore = 6;
                            repaint();
                            break;

                        case -4:
                            menuIndex++;
                            menuIndex %= menuSize;
                            repaint();
                            break;

                        case -3:
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = menuSize - 1;
                            }
                            repaint();
                            break;

                        case -2:
                            // Down adds one to the letter code and wraps from past 90 ('Z') to 65
                            // ('A'); up wraps the other way.
                            highScores[selectedScore][menuIndex]++;
                            if (highScores[selectedScore][menuIndex] > 90) {
                                highScores[selectedScore][menuIndex] = 65;
                            }
                            repaint();
                            break;

                        case -1:
                            highScores[selectedScore][menuIndex]--;
                            if (highScores[selectedScore][menuIndex] < 65) {
                                highScores[selectedScore][menuIndex] = 90;
                            }
                            repaint();
                            break;

                    }
                } else {
                    switch (keyCode) {

                        case -6:
                        case -7:
                            state = STATE_MAIN_MENU;
                            setMenuState();
                            repaintPending = true;
                            inputEnabled = false;
                            break;

                    }
                }
                break;

            case STATE_SCORE_PROMPT_BYTE:

                // Key 1 opens name input. Key 2 skips the upload and shows the game-over menu,
                // which needs no setMenuState call because one was made with size 3 when the
                // prompt opened.
                if (keyCode == 49) {
                    System.gc();
                    state = STATE_NAME_INPUT_BYTE;
                }

                if (keyCode == 50) {
                    System.gc();
                    state = STATE_GAME_OVER;
                }
                break;

            case STATE_UPLOADED_BYTE:
                // Any key leaves the upload confirmation for the game-over menu with a fresh
                // three-entry cursor.
                setMenuState();
                state = STATE_GAME_OVER;
                break;
            case STATE_UPLOAD_ERROR_BYTE:
                // Any key on the error screen goes back to name input.
                state = STATE_NAME_INPUT_BYTE;
                break;
        }
    }

    // Stop moving when a key is released
    protected void keyReleased(int keyCode) {
        if (inputEnabled == false) {
            return;
        }

        // Releasing any key during a fight stops the continuous movement and resets the
        // acceleration, so the next held key starts slowly again.
        if (state == STATE_PLAY || state == STATE_FIRST_BOSS ||

                state == STATE_SECOND_BOSS) {
            keyHeld = false;
            player.frameIndex = 1;
            lastKeyCode = 0;
        }
    }

    // -----------------------------------------------------------------
    // Level loading and drawing
    // -----------------------------------------------------------------


    // Draw the level number banner
    void drawLevelNumber() {
        // Image 100 is the banner. Image 102 or 103 marks the first or second half of the game,
        // and slots 105-108 hold the level within that half, so level 6 shows 103 and 106.
        graphics.drawImage(gameImages[100], 64, 55, Graphics.HCENTER | Graphics.VCENTER);
        if (level < 5) {
            graphics.drawImage(gameImages[102], 54, 65, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(gameImages[104], 64, 67, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(gameImages[104 + level % 5], 71, 65, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(gameImages[103], 54, 65, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(gameImages[104], 64, 67, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(gameImages[104 + (level - 4) % 5], 71, 65, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Draw the menu side panels sliding open
    void drawSlideOut() {
        // The right panel is drawn animOffset pixels right of centre and a mirrored copy
        // animOffset pixels left of x 0, so they move apart as animOffset grows; image 94 is then
        // drawn at both edges.
        graphics.drawImage(gameImages[93], 64 + animOffset, 0, Graphics.LEFT | Graphics.TOP);

        DirectUtils.getDirectGraphics(graphics).drawImage(gameImages[93], -animOffset, 0, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

        graphics.drawImage(gameImages[94], 10, 0, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(gameImages[94], 118, 0, Graphics.HCENTER | Graphics.TOP);

        // Opening from 0 takes 17 paints (0, 3, ... 51). During take-off the flags are left alone,
        // so the frame loop keeps running for the climbing plane.
        if (animOffset < 50) {
            animOffset += 3;
        } else if (state != STATE_TAKE_OFF) {
            repaintPending = false;
            inputEnabled = true;
        }
    }

    // Slide the menu side panels closed
    void drawSlideIn() {
        // Closing steps animOffset down by 4 before drawing; on the first paint where it is 0 or
        // less it is pinned to 0 and input comes back. From 51 this takes 14 paints.
        if (animOffset > 0) {
            animOffset -= 4;
        } else {
            animOffset = 0;
            repaintPending = false;
            inputEnabled = true;
        }

        graphics.drawImage(gameImages[93], 64 + animOffset, 0, Graphics.LEFT | Graphics.TOP);

        DirectUtils.getDirectGraphics(graphics).drawImage(gameImages[93], -animOffset, 0, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

        graphics.drawImage(gameImages[94], 10, 0, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(gameImages[94], 118, 0, Graphics.HCENTER | Graphics.TOP);
    }

    // Scroll the terrain and trigger scheduled level events
    void updateBackground() {
        // Five rows of four 32-pixel tiles cover the screen plus the row sliding in at the top.
        // Screen row r shows terrainTiles[scrollRow - r], so the newest row is at the top and
        // scrollRow must stay at 4 or more.
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 4; column++) {
                graphics.drawImage(gameImages[terrainTiles[scrollRow - row][column]], column * 32, scrollOffset + row * 32, Graphics.LEFT | Graphics.TOP);
            }
        }

        // While plane 2's bomb is active, scrolling and frameCounter stop, which also pauses the
        // level events and the scenery schedule.
        if (bombActive == false || plane != 2) {
            scrollOffset += scrollSpeed;
            frameCounter++;
        }

        if (scrollOffset >= 0) {
            scrollOffset = -32;
            scrollRow++;
            // The level-4 boss fight, and the fly-off after it, loop table rows 21-32 (only that
            // 33-row table reaches row 33); everything else loops rows 4-15, which fits the
            // 17-row table of levels 5-8.
            if (scrollRow == 33) {
                scrollRow = 21;
            } else if (state != STATE_FIRST_BOSS && scrollRow == 16) {
                scrollRow = 4;
            }
        }

        // Scheduled scenery runs only from level 5 on; each match spawns one entry and sets the
        // frame of the next.
        if (frameCounter == nextEventFrame && level > 4) {
            spawnScheduledSprite();
        }

        if (eventIndex == -1) {
            return;
        }

        // Events fire on an exact frame match, at most one row per frame. After the last row
        // eventIndex becomes -1 and the table is ignored.
        if (frameCounter == eventTable[eventIndex][0]) {
            spawnEventGroup(eventIndex);
            if (eventIndex < eventTable.length - 1) {
                eventIndex++;
            } else {
                eventIndex = -1;
            }
        }
    }

    // Draw and move enemies, pickups and scenery
    void updateSprites() {
        // From level 5, scheduled scenery (type 24) is drawn first, from row 6 on, so it lies
        // under everything else; it is freed once below y 140.
        if (level > 4) {
            // Each loop stops at the first end marker (status 2); markers that findFreeSlot has
            // passed have status 3 and let the loop continue.
            for (int i = 6; i < sprites.length && sprites[i][0] != 2; i++) {
                if (sprites[i][0] == 1 && sprites[i][1] == 24) {
                    graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                    // Plane 2's bomb freezes movement and countdowns here, but the objects are
                    // still drawn.
                    if (bombActive == false || plane != 2) {
                        sprites[i][3] += sprites[i][5];
                        sprites[i][4] += sprites[i][6];
                        sprites[i][9]--;
                    }
                    if (sprites[i][4] > 140) {
                        sprites[i][0] = 0;
                    }
                }
            }
        }

        // Second layer: every active type above 4 except scenery, freed once below y 150.
        for (int i = 0; i < sprites.length && sprites[i][0] != 2; i++) {
            if (sprites[i][1] != 24 && sprites[i][0] == 1 && sprites[i][1] > 4) {
                graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                if (bombActive == false || plane != 2) {
                    sprites[i][3] += sprites[i][5];
                    sprites[i][4] += sprites[i][6];
                    sprites[i][9]--;
                }
                if (sprites[i][4] > 150) {
                    sprites[i][0] = 0;
                }
            }
        }

        // Top layer: types 2-4, freed once more than 35 pixels off the left or top edge or past
        // 160 on the right or bottom.
        for (int i = 0; i < sprites.length && sprites[i][0] != 2; i++) {
            if (sprites[i][0] == 1 && sprites[i][1] <= 4) {
                graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                if (bombActive == false || plane != 2) {
                    sprites[i][3] += sprites[i][5];
                    sprites[i][4] += sprites[i][6];
                    sprites[i][9]--;
                }
                if (sprites[i][4] > 160 || sprites[i][4] < -35 || sprites[i][3] > 160 || sprites[i][3] < -35) {
                    sprites[i][0] = 0;
                }
            }
        }
    }

    // Spawn a pair of scenery objects every 15 frames
    void spawnFallingScenery() {
        // Spawns only when frameCounter is a multiple of 15 away from levelLength, so in a boss
        // fight starting at frame 1800 it fires at 1800, 1815, 1830 and so on; each spawn makes
        // two pieces at x 49 and 84 falling 1 pixel a frame.
        if ((frameCounter - levelLength) % 15 != 0) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            int slot = findFreeSlot(sprites);
            sprites[slot][0] = 1;
            sprites[slot][1] = 24;
            sprites[slot][2] = 17;
            sprites[slot][3] = 49 + i * 35;
            sprites[slot][4] = -8;
            sprites[slot][5] = 0;
            sprites[slot][6] = 1;
        }

    }

    // Draw the boss parts and the remaining objects
    void drawBossSprites() {
        // ceiling is the number of boss rows drawn relative to the camera: 6 on level 4, which
        // also has falling scenery, and 7 on level 8 for the extra type-8 part.
        int ceiling = 7;

        if (level < 8) {
            spawnFallingScenery();
            for (int i = 6; i < sprites.length && sprites[i][0] != 2; i++) {
                if (sprites[i][0] == 1 && sprites[i][1] == 24) {
                    graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                    if (bombActive == false || plane != 2) {
                        sprites[i][3] += sprites[i][5];
                        sprites[i][4] += sprites[i][6];
                        sprites[i][9]--;
                    }
                    if (sprites[i][4] > 140) {
                        sprites[i][0] = 0;
                    }
                }
            }
            ceiling = 6;
        }

        // Boss rows are drawn with the origin moved to the camera, so their [3] and [4] are
        // offsets from it; the translation is undone before the other rows are drawn.
        graphics.translate(cameraX, cameraY);

        for (int i = 0; i < ceiling; i++) {
            // Boss rows are drawn even when dead, because killSprite gives killed parts the blank
            // image 99.
            graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
            // A part kill shortens the reload of every part still above 25 by bossReloadCut, once; a
            // part with reload 80 after a shake of 15 fires every 65 frames.
            if (sprites[i][8] > 25) {
                sprites[i][8] -= bossReloadCut;
            }
            if (bombActive == false || plane != 2) {
                sprites[i][9]--;
            }
        }

        // Clearing the cut here means it is applied in one frame only.
        bossReloadCut = 0;
        graphics.translate(-cameraX, -cameraY);
        if (bombActive == false || plane != 2) {
            // The camera moves by the hull's velocity, which its type-10 behaviour sets in
            // updateSpriteBehaviour.
            cameraX += sprites[0][5];
            cameraY += sprites[0][6];
        }

        // Rows from ceiling on are ordinary objects, moved and drawn in screen coordinates as in
        // updateSprites.
        for (int i = ceiling; i < sprites.length && sprites[i][0] != 2; i++) {
            if (sprites[i][1] != 24 && sprites[i][0] == 1) {
                graphics.drawImage(getImage(sprites[i][2]), sprites[i][3], sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                if (bombActive == false || plane != 2) {
                    sprites[i][3] += sprites[i][5];
                    sprites[i][4] += sprites[i][6];
                    sprites[i][9]--;
                }
                if (sprites[i][4] > 160 || sprites[i][4] < -35 || sprites[i][3] > 160 || sprites[i][3] < -35) {
                    sprites[i][0] = 0;
                }
            }
        }
    }

    // Move and draw enemy bullets and player shots
    void updateBullets() {
        // Enemy bullets move before they are drawn and are freed once more than 5 pixels outside
        // the screen.
        for (int i = 0; i < bullets.length && bullets[i][0] != 2; i++) {
            if (bullets[i][0] != 1) {
                continue;
            }

            bullets[i][3] += bullets[i][5];
            bullets[i][4] += bullets[i][6];
            graphics.drawImage(getImage(bullets[i][2]), bullets[i][3], bullets[i][4], Graphics.HCENTER | Graphics.VCENTER);

            if (bullets[i][3] < -5 || bullets[i][3] > 133 || bullets[i][4] < -5
            || bullets[i][4] > 133) {
                bullets[i][0] = 0;
            }
        }

        for (int i = 0; i < effects.length && effects[i][0] != 2; i++) {
            if (effects[i][0] != 1) {
                continue;
            }

            // Effects move up by [6] and step through their images. Image 24 then 25 is a
            // two-frame explosion, 26, 27 and 28 a three-frame one, and 23 (a shot that hit
            // without killing) shows for one frame. The row is freed after its last image is
            // drawn.
            effects[i][4] -= effects[i][6];
            graphics.drawImage(getImage(effects[i][2]), effects[i][3], effects[i][4], Graphics.HCENTER | Graphics.VCENTER);

            switch (effects[i][2]) {

                case 24:
                    effects[i][2] = 25;
                    break;

                case 25:
                case 23:
                case 28:
                    effects[i][0] = 0;
                    break;

                case 26:
                    effects[i][2] = 27;
                    break;

                case 27:
                    effects[i][2] = 28;
                    break;

            }

            // Shots and explosions are freed once above y -5; ordinary shot images have no case
            // above, so this is how shots leave.
            if (effects[i][4] < -5) {
                effects[i][0] = 0;
            }
        }
    }

    // Draw the player sprite
    void drawPlayer() {
        graphics.drawImage(player.image, player.x, player.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // -----------------------------------------------------------------
    // Heads-up display
    // -----------------------------------------------------------------

    // Draw lives, bombs, score and the level tag
    void drawHud() {
        // Lives are drawn left to right along the top, 9 pixels apart, and bombs along the bottom,
        // 6 pixels apart.
        for (int i = 0; i < lifeCount; i++) {
            graphics.drawImage(gameImages[6], 1 + i * 9, 1, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < bombCount; i++) {
            graphics.drawImage(gameImages[5], 1 + i * 6, 119, Graphics.LEFT | Graphics.TOP);
        }

        // Score digits are drawn right to left, 4 pixels apart, ending at x 119, and digit 0 uses
        // slot 60. Score 305 draws slot 55 at x 119, slot 60 at 115 and slot 53 at 111; score 0
        // draws a single slot 60.
        int digitIndex = 0;
        int remaining = score;
        while (true) {
            int digit = remaining % 10;
            if (digit == 0) {
                digit = 10;
            }
            graphics.drawImage(gameImages[50 + digit], 119 - digitIndex * 4, 1, Graphics.RIGHT | Graphics.TOP);
            if (remaining < 10) {
                break;
            }

            remaining /= 10;
            digitIndex++;
        }
        // Slot 92 is the level tag composed by setupLevelImages.
        graphics.drawImage(gameImages[92], 119, 120, Graphics.RIGHT | Graphics.TOP);

    }

    // -----------------------------------------------------------------
    // Level completion and bonus screens
    // -----------------------------------------------------------------

    // Finish a level and show the result summary before continuing
    void drawLevelResult() {
        // The plane first slides 3 pixels a frame toward x 64 (from x 80 to 77), and once within 4
        // pixels it climbs by frameCount each frame.
        if (absValue(player.x - 64) > 4) {
            player.x -= (player.x - 64) / absValue(player.x - 64) * 3;
        } else {
            player.y -= player.frameCount;
        }

        // After a boss level the wreck keeps drawing and one random explosion is added every
        // frame.
        if (level == 4) {
            spawnFallingScenery();
            drawBossSprites();
            spawnBossExplosion();
        } else if (level == 8) {
            drawBossSprites();
            spawnBossExplosion();
        }

        updateBullets();
        // updatePlayerInput still runs, so the plane animates and keeps firing; keyHeld was
        // cleared when the level ended, so it does not steer.
        updatePlayerInput();
        drawPlayer();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0x5555ff);
        graphics.drawString("This Level Score", 20, 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(score - levelStartScore), 20, 35, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Total Score", 20, 50, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(score), 20, 65, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Comment", 20, 80, Graphics.LEFT | Graphics.TOP);
        // Stars are 2 + (level score - 8000) / 5000 with truncating division: 3000 or less gives 1
        // star, 3001 to 12999 give 2 and 13000 gives 3.
        int starCount = 2 + (score - levelStartScore - 8000) / 5000;
        for (int star = 0; star < starCount; star++) {
            graphics.drawImage(gameImages[115], 20 + star * (gameImages[115].getWidth() + 2), 100, Graphics.LEFT | Graphics.VCENTER);
        }
        // The next step happens once the plane is 100 pixels above the top of the screen.
        if (player.y < -100) {
            if (level == 8) {
                // After level 8 the final banner follows; otherwise the next level is set up
                // before the state turns to the curtain, and loadLevelImages runs after that because it
                // loads by state.
                gameImages[31] = null;
                state = STATE_FINAL_BANNER;
                levelStartScore = score;
                inputEnabled = true;
            } else {
                if (level == 4) {
                    gameImages[66] = null;
                    gameImages[31] = null;
                }
                level++;
                setupLevelImages();
                state = STATE_TRANSITION;
                loadLevelImages();
            }
        }
    }

    // Draw the final completion banner
    void drawFinalBanner() {
        // Slot 111 is cut from /6.png on first use, with the twelfth value of the icon table, and
        // then kept.
        if (gameImages[111] == null) {
            Image image = null;
            try {
                image = Image.createImage("/6.png");
                gameImages[111] = makeSpriteImage(image, 116110);
            } catch (Exception e) {
                e.printStackTrace();
            }
            image = null;
        }
        graphics.drawImage(gameImages[100], 64, 55, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(gameImages[111], 64, 65, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Handle scoring, effects, and level completion
    void updateCollisions() {
        // Life rewards
        if (score > nextBonusScore) {
            // A score above 20000 with three lives gives a fourth life and moves the threshold to
            // 40000; with four lives only the threshold moves.
            if (lifeCount < 4) {
                lifeCount++;
                playSound(3, 3, 1);
            }
            nextBonusScore += 20000;
        }

        // Player shots against enemies
        for (int i = 0; i < effects.length && effects[i][0] != 2; i++) {
            if (effects[i][0] != 1) {
                continue;
            }

            // Every active shot or explosion is tested against every active object. For boss parts
            // the camera offset first turns their position into screen coordinates.
            for (int j = 0; j < sprites.length && sprites[j][0] != 2; j++) {
                if (sprites[j][0] != 1) {
                    continue;
                }

                int x = sprites[j][3];
                int y = sprites[j][4];
                if (state == STATE_FIRST_BOSS && j < 6
                        || state == STATE_SECOND_BOSS && j < 7) {
                    x += cameraX;
                    y += cameraY;
                }
                // Boxes overlap when the centres are closer than the sum of the half sizes on both
                // axes: a type-2 enemy (half width 9) and a shot (half width 1) collide when their
                // x differ by at most 9.
                if (absValue(x - effects[i][3]) >= sprites[j][10] + effects[i][7] || absValue(y - effects[i][4]) >= sprites[j][11] + effects[i][8]) {
                    continue;
                }

                // Only enemy and boss-part types take damage; the hull (10), the type-12 parts,
                // scenery and items are passed over.
                switch (sprites[j][1]) {

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    case 13:
                        // A normal shot does 1 damage, or 6 during plane 2's bomb; plane 0's heavy
                        // bomb shot does 2. A type-5 enemy with 5 hit points needs five normal
                        // shots, or one during the freeze.
                        if (effects[i][1] == 30) {
                            if (bombActive && plane == 2) {
                                sprites[j][7] -= 5;
                            }
                            sprites[j][7]--;
                        } else if (effects[i][1] == 34) {
                            sprites[j][7] -= 2;
                        }

                        // A surviving target turns the shot into a one-frame spark pushed 5 pixels
                        // down. A kill turns it into the large explosion for types above 4 and the
                        // small one otherwise.
                        if (sprites[j][7] > 0) {
                            effects[i][2] = 23;
                            effects[i][4] += 5;
                        } else {
                            playSound(1, 2, 1);
                            graphics.drawImage(gameImages[24], x, y, Graphics.HCENTER | Graphics.VCENTER);
                            if (sprites[j][1] > 4) {
                                effects[i][2] = 26;
                            } else {
                                effects[i][2] = 24;
                            }
                            killSprite(sprites[j]);
                        }
                        break;

                }

            }

        }

        // Respawn countdown after the player was shot down
        if (respawnTimer > 0) {
            // Returning early skips the contact, bullet and level-end checks for every frame of
            // the countdown.
            respawnTimer--;
            if (respawnTimer == 1) {
                lifeCount--;
                // With lives left the plane respawns through resetPlayer, which sees shield 0 and
                // restores the starting loadout.
                if (lifeCount > 0) {
                    resetPlayer();
                } else if (uploadPrompts >= 3) {
                    selectedScore = insertHighScore();
                    state = STATE_HIGH_SCORES;
                    for (int i = 70; i < 89; i++) {
                        gameImages[i] = null;
                    }
                    for (int i = 100; i < 111; i++) {
                        gameImages[i] = null;
                    }
                    gameImages[97] = null;
                    gameImages[116] = null;
                    gameImages[117] = null;
                    System.gc();
                    loadLevelImages();
                    animOffset = 0;
                    setMenuState();
                } else {
                    // scoreValue is fixed here, so the prompt shows and the upload sends the score
                    // at the moment the last life was lost.
                    uploadPrompts++;
                    scoreValue = String.valueOf(score);
                    state = STATE_SCORE_PROMPT_BYTE;
                    setMenuState();
                    repaint();
                }
                respawnTimer = 0;
            } else if (lifeCount == 1) {
                // While the last life's countdown runs, image 116 is drawn over the screen; it is
                // loaded again if fetchScoreUpload or resetLevelState dropped it.
                if (gameImages[116] == null) {
                    try {
                        gameImages[116] = Image.createImage("/19.png");
                    } catch (Exception e) {

                    }
                }
                graphics.drawImage(gameImages[116], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        // Enemies and pickups touching the player
        for (int i = 0; i < sprites.length && sprites[i][0] != 2; i++) {
            if (sprites[i][0] != 1) {
                continue;
            }

            int x = sprites[i][3];
            int y = sprites[i][4];
            if (state == STATE_FIRST_BOSS && i < 6 || state == STATE_SECOND_BOSS && i < 7) {
                x += cameraX;
                y += cameraY;
            }
            // The plane's box uses halfWidth and halfHeight as half sizes around its centre at (x, y).
            if (absValue(x - player.x) >= sprites[i][10] + player.halfWidth || absValue(y - player.y) >= sprites[i][11] + player.halfHeight) {
                continue;
            }

            switch (sprites[i][1]) {

                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 4:
                case 11:
                case 9:
                case 13:
                    // Contact still costs the enemy one hit point during invulnerability;
                    // otherwise the plane's shield (above 1) absorbs the hit, and when it
                    // falls to 1 the normal frames come back.
                    if (invulnerable == false) {
                        if (player.shield >= 2) {
                            player.shield--;
                            if (player.shield == 1) {
                                buildPlaneImages(0);
                            }
                        } else {
                            playerHit();
                        }
                    }
                    sprites[i][7]--;
                    graphics.drawImage(gameImages[24], x, y, Graphics.HCENTER | Graphics.VCENTER);
                    if (sprites[i][7] <= 0) {
                        playSound(1, 2, 1);
                        killSprite(sprites[i]);
                        // When the enemy's type after killSprite is above 4, a large type-30
                        // explosion is added at its position, which can damage other enemies under
                        // it.
                        if (sprites[i][1] > 4) {
                            int slot = findFreeSlot(effects);
                            effects[slot][0] = 1;
                            effects[slot][1] = 30;
                            effects[slot][2] = 26;
                            effects[slot][3] = x;
                            effects[slot][4] = y;
                            effects[slot][6] = 2;
                            effects[slot][7] = 10;
                            effects[slot][8] = 15;
                        }
                    }
                    break;

                // Weapon items (20) raise weaponLevel to at most 4 for plane 0 and 3 for the
                // others, lives (21) to 4 and bombs (23) to 3. At the limit, and always for the
                // score item (22), 200 points are given instead.
                case 20:
                case 21:
                case 22:
                case 23:
                    playSound(2, 3, 1);
                    switch (sprites[i][1]) {

                        case 20:
                            if (plane == 0 && player.weaponLevel < 4 || plane > 0 && player.weaponLevel < 3) {
                                player.weaponLevel++;
                            } else {
                                score += 200;
                            }
                            break;

                        case 21:
                            if (lifeCount < 4) {
                                lifeCount++;
                            } else {
                                score += 200;
                            }
                            break;

                        case 22:
                            score += 200;
                            break;

                        case 23:
                            if (bombCount < 3) {
                                bombCount++;
                            } else {
                                score += 200;
                            }
                            break;

                    }
                    // The pickup row is freed whichever kind it was.
                    sprites[i][0] = 0;
                    break;

            }

        }

        // Enemy bullets hitting the player
        for (int i = 0; i < bullets.length && bullets[i][0] != 2; i++) {
            if (bullets[i][0] != 1) {
                continue;
            }

            // Enemy bullets hit when their half sizes from initSpriteType plus the plane's overlap
            // on both axes.
            if (absValue(bullets[i][3] - player.x) < bullets[i][7] + player.halfWidth
                    && absValue(bullets[i][4] - player.y) < bullets[i][8] + player.halfHeight) {
                switch (bullets[i][1]) {

                    case 31:
                    case 32:
                        graphics.drawImage(gameImages[24], bullets[i][3], bullets[i][4],
                                Graphics.HCENTER | Graphics.VCENTER);
                        if (invulnerable == false) {
                            if (player.shield >= 2) {
                                player.shield--;
                                if (player.shield == 1) {
                                    buildPlaneImages(0);
                                }
                            } else {
                                playerHit();
                            }
                        }
                        bullets[i][0] = 0;
                        break;

                    // The beam (33) is not absorbed by the shield: without invulnerability it
                    // always shoots the plane down.
                    case 33:
                        if (invulnerable == false) {
                            playerHit();
                        }
                        bullets[i][0] = 0;
                        break;


                }
            }

            // Beam rows are freed after one check, hit or not, so a beam lasts one frame; its half
            // height of 128 makes it cover the whole column.
            if (bullets[i][1] == 33) {
                bullets[i][0] = 0;
            }
        }

        // End the level or start the boss fight
        if (absValue(frameCounter - levelLength + 300) < 25 && level % 4 != 0 || level % 4 == 0 && absValue(frameCounter - levelLength) < 30) {
            if (frameCounter % 2 == 0) {
                graphics.drawImage(gameImages[101], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (level % 4 == 3) {
                dropChance = 150;
            }

            if (level % 4 == 2) {
                scrollSpeed = 2;
            }
        }

        // At levelLength ordinary levels end with the bullets cleared and input off, and levels 4
        // and 8 start their boss. frameCounter keeps running past 1800, so those levels' event
        // tables continue during the fight.
        if (frameCounter == levelLength) {
            if (level % 4 != 0) {
                playSound(3, 5, 1);
                scrollSpeed = 1;
                clearSlots(bullets);
                state = STATE_LEVEL_CLEAR;
                inputEnabled = false;
                keyHeld = false;
            } else if (level == 4) {
                state = STATE_FIRST_BOSS;
                buildFirstBoss();
            } else {
                state = STATE_SECOND_BOSS;
                buildSecondBoss();
            }
        }

        // Once every boss part is down, the bullets are cleared and the hull becomes scenery
        // moving down 1 pixel a frame. The hull's velocity still drives the camera, so the wreck
        // slides down while the level-clear sequence runs.
        if ((state == STATE_FIRST_BOSS || state == STATE_SECOND_BOSS) && bossDestroyed()) {
            clearSlots(bullets);
            spawnBossExplosion();
            sprites[0][1] = 24;
            sprites[0][6] = 1;
            state = STATE_LEVEL_CLEAR;
            inputEnabled = false;
            keyHeld = false;
        }
    }

    // Handle player hits
    void playerHit() {
        // The explosion at the plane is a type-30 effect like a shot, so it can damage enemies it
        // touches.
        graphics.drawImage(gameImages[24], player.x, player.y, Graphics.HCENTER | Graphics.VCENTER);
        int slot = findFreeSlot(effects);
        effects[slot][0] = 1;
        effects[slot][1] = 30;
        effects[slot][2] = 26;
        effects[slot][3] = player.x;
        effects[slot][4] = player.y;
        effects[slot][6] = 2;
        effects[slot][7] = 10;
        effects[slot][8] = 15;
        // dropChance rises by 20. Then one row per weapon level and bomb held is scattered within
        // 14 pixels of the plane and run through killSprite, which turns each into an item with
        // that chance or frees it.
        dropChance += 20;
        for (int i = 0; i < player.weaponLevel + bombCount; i++) {
            int scatter = findFreeSlot(sprites);
            sprites[scatter][0] = 1;
            sprites[scatter][1] = 100;
            sprites[scatter][3] = player.x + random.nextInt() % 15;
            sprites[scatter][4] = player.y + random.nextInt() % 15;
            killSprite(sprites[scatter]);
        }

        // Shield, bombs and auto-fire are lost, and respawnTimer 12 starts the respawn countdown in
        // updateCollisions.
        player.shield = 0;
        respawnTimer = 12;
        playSound(2, 2, 1);
        vibrate();
        bombActive = false;
        bombCount = 0;
        player.delay = 0;
    }

    // Reset the player to the normal loadout
    void resetPlayer() {
        if (player == null || state == STATE_TAKE_OFF) {
            if (player == null) {
                player = new Sprite((byte) 1);
            }
            // Half sizes 8 by 7 give a 16 by 14 box. Plane 1 accelerates to 6 pixels a frame
            // instead of 4, plane 0 starts with two shots and plane 2 with a shield of 6.
            player.halfWidth = 8;
            player.halfHeight = 7;
            player.frameCount = 4;
            player.shield = 1;
            player.weaponLevel = 1;
            bombCount = 1;
            switch (plane) {

                case 0:
                    player.weaponLevel = 2;
                    break;

                case 1:
                    player.weaponLevel = 1;
                    player.frameCount = 6;
                    break;

                case 2:
                    player.weaponLevel = 1;
                    player.shield = 6;
                    break;

            }
        } else if (player.shield == 0) {
            // After being shot down (shield 0), shield, weapon and one bomb come back but the
            // movement step is kept; a plane reaching a new level alive keeps its upgrades.
            player.shield = 1;
            bombCount = 1;
            player.weaponLevel = 1;
            switch (plane) {

                case 0:
                    player.weaponLevel = 2;
                    break;

                case 2:
                    player.shield = 6;
                    break;

            }
        }
        // Every call gives 25 frames of invulnerability and builds frame set 2 (set 0 for plane 2
        // with its last shield point), restarting the plane at (64, 110) with its fire timer at 0.
        invulnerable = true;
        invulnerableTimer = 25;
        player.x = 64;
        player.y = 110;
        player.fireTimer = 0;
        buildPlaneImages(2);
        player.image = planeImages[0];
    }

    // Process scripted spawn events
    void spawnEventGroup(int group) {
        // Example row {950, 2, 4, 3050709, 0, 0, 2, 100}: four type-2 enemies whose x digits 09,
        // 07, 05 and 03 give x 112, 80, 48 and 16, whose y digit 0 gives y -16, and which fall 2
        // pixels a frame.
        for (int i = 0; i < eventTable[group][2]; i++) {
            int slot = findFreeSlot(sprites);
            sprites[slot][0] = 1;
            sprites[slot][1] = eventTable[group][1];
            sprites[slot][3] = (extractDigit(eventTable[group][3], i) - 2) * 16;
            sprites[slot][4] = (extractDigit(eventTable[group][4], i) - 1) * 16;
            sprites[slot][5] = eventTable[group][5];
            sprites[slot][6] = eventTable[group][6];
            // initSpriteType fills the image, hit points and half sizes; the reload is written to
            // [8] afterwards, since initSpriteType sets [8] only for bullet types.
            initSpriteType(sprites[slot]);

            // Reload 1000 makes types 2, 4 and 13 aim once at the plane, -1 never fires, and -2
            // fires a three-bullet row when the enemy is killed.
            sprites[slot][8] = eventTable[group][7];

            // Only ordinary reloads (31 to 999) are shortened by reloadOffset: 80 on Hard level 1
            // (reloadOffset 27) becomes 53.
            if (eventTable[group][7] < 1000 && eventTable[group][7] > 30) {
                sprites[slot][8] -= reloadOffset;
            }

            // Each new enemy acts for the first time 20 frames after it appears.
            sprites[slot][9] = 20;
        }
    }

    // Spawn the next scheduled sprite
    void spawnScheduledSprite() {
        // Example code 7704820: image 20, x 48 (7704820 / 100 % 1000), due at frame 77; the object
        // starts above the screen at y -21 and falls with the terrain.
        int code = spawnTable[spawnIndex];
        int slot = findFreeSlot(sprites);
        sprites[slot][0] = 1;
        sprites[slot][1] = 24;
        sprites[slot][2] = code % 100;
        sprites[slot][3] = code / 100 % 1000;
        sprites[slot][4] = -21;
        sprites[slot][5] = 0;
        sprites[slot][6] = scrollSpeed;
        spawnIndex++;
        // After the last entry nextEventFrame keeps a frame already passed, so no more scenery
        // comes until setupLevelImages restarts the schedule.
        if (spawnIndex >= spawnTable.length) {
            return;
        }
        nextEventFrame = spawnTable[spawnIndex] / 100000;
    }

    // Prepare the boss-level sprites
    void buildFirstBoss() {
        // Row 0 is the hull (type 10): no hit points and reload -1, so it never fires or counts.
        // Rows 1-5 are the parts to destroy, placed relative to the camera, which starts at (64,
        // -60) and is carried down by the hull's velocity of 1.
        clearSlots(sprites);
        sprites[0][0] = 1;
        sprites[0][1] = 10;
        sprites[0][2] = 66;
        sprites[0][3] = 0;
        cameraX = 64;
        sprites[0][4] = 0;
        cameraY = -60;
        sprites[0][5] = 0;
        sprites[0][6] = 1;
        sprites[0][7] = 0;
        sprites[0][8] = -1;
        sprites[0][9] = -1;

        sprites[1][0] = 1;
        sprites[1][1] = 9;
        sprites[1][3] = -1;
        sprites[1][4] = 20;
        sprites[1][5] = 0;
        sprites[1][6] = 0;
        initSpriteType(sprites[1]);
        sprites[1][8] = 80;
        // The main gun (type 9) starts its first charge-and-fire cycle after 150 frames and then
        // repeats every 80, less any reload cuts.
        sprites[1][9] = 150;

        for (int i = 2; i < 4; i++) {
            sprites[i][0] = 1;
            // Rows 2 and 3 are type-12 parts with the blank image and 0 hit points, firing
            // three-shot fans every 60 frames; rows 4 and 5 are type-11 guns aimed at the plane
            // every 40.
            sprites[i][1] = 12;
            sprites[i][3] = (i - 2) * 43 - 23;
            sprites[i][4] = -14;
            sprites[i][5] = 0;
            sprites[i][6] = 0;
            initSpriteType(sprites[i]);
            sprites[i][8] = 60;
            sprites[i][9] = 30;

            sprites[i + 2][0] = 1;
            sprites[i + 2][1] = 11;
            sprites[i + 2][3] = 32 * i - 81;
            sprites[i + 2][4] = 4;
            sprites[i + 2][5] = 0;
            sprites[i + 2][6] = 0;
            initSpriteType(sprites[i + 2]);
            sprites[i + 2][8] = 40;
            sprites[i + 2][9] = 10;
        }

        // Two scenery pieces start the falling scenery that spawnFallingScenery continues.
        for (int i = 0; i < 2; i++) {
            int slot = findFreeSlot(sprites);
            sprites[slot][0] = 1;
            sprites[slot][1] = 24;
            sprites[slot][2] = 16;
            sprites[slot][3] = 49 + i * 35;
            sprites[slot][4] = -8;
            sprites[slot][5] = 0;
            sprites[slot][6] = 1;
        }
    }

    // Prepare the boss-level sprites
    void buildSecondBoss() {
        clearSlots(sprites);
        // Same layout as the level-4 boss plus row 6, a type-8 part firing seven-shot fans, which
        // bossDestroyed counts only on level 8.
        sprites[0][0] = 1;
        sprites[0][1] = 10;
        sprites[0][2] = 67;
        sprites[0][3] = 0;
        cameraX = 64;
        sprites[0][4] = 0;
        cameraY = -60;
        sprites[0][5] = 0;
        sprites[0][6] = 1;
        sprites[0][7] = 0;
        sprites[0][8] = -1;
        sprites[0][9] = -1;

        sprites[1][0] = 1;
        sprites[1][1] = 9;
        sprites[1][3] = 0;
        sprites[1][4] = -10;
        sprites[1][5] = 0;
        sprites[1][6] = 0;
        initSpriteType(sprites[1]);
        sprites[1][8] = 80;
        sprites[1][9] = 100;

        for (int i = 2; i < 4; i++) {
            sprites[i][0] = 1;
            // Rows 2 and 3 are type-7 parts with images 43 and 44 that fire aimed shots every 50
            // frames.
            sprites[i][1] = 7;
            sprites[i][2] = 41 + i;
            sprites[i][3] = -50 + (i - 2) * 98;
            sprites[i][4] = 5;
            sprites[i][5] = 0;
            sprites[i][6] = 0;
            initSpriteType(sprites[i]);
            sprites[i][8] = 50;
            sprites[i][9] = 30;

            sprites[i + 2][0] = 1;
            sprites[i + 2][1] = 11;
            sprites[i + 2][3] = -27 + (i - 2) * 53;
            sprites[i + 2][4] = 27;
            sprites[i + 2][5] = 0;
            sprites[i + 2][6] = 2;
            initSpriteType(sprites[i + 2]);
            sprites[i + 2][8] = 40;
            sprites[i + 2][9] = 10;
        }

        sprites[6][0] = 1;
        sprites[6][1] = 8;
        sprites[6][3] = 0;
        sprites[6][4] = 20;
        sprites[6][5] = 0;
        sprites[6][6] = 0;
        initSpriteType(sprites[6]);
        sprites[6][8] = 70;
        sprites[6][9] = 70;
    }

    // Trigger the bomb effect of the selected plane
    void startBomb() {
        // Every bomb first clears the enemy bullets. Plane 0 gains 30 frames of invulnerability
        // while its bombTimer of 30 runs the heavy shots. Plane 1 fires explosion carpets for 12
        // frames. Plane 2 restores a shield of 6 and freezes the enemies for 40 frames.
        clearSlots(bullets);
        switch (plane) {
            case 0:
                invulnerable = true;
                invulnerableTimer = 30;
                break;

            case 1:
                // The bombTimer of 30 set by keyPressed is replaced here for planes 1 and 2.
                bombTimer = 12;
                spawnBombExplosions();
                break;

            case 2:
                player.shield = 6;
                bombTimer = 40;
                buildPlaneImages(2);
                break;
        }
    }

    // Spawn bomb explosions across the screen
    void spawnBombExplosions() {
        // 2 + bombTimer / 2 explosions go off near y = bombTimer * 8, so the carpet moves up
        // as the timer runs down: at 12 there are 8 around y 96. nextInt can be negative, so x
        // spreads from 15 to 113. They are type 30 rows, which updateCollisions treats as shots.
        for (int i = 0; i < 2 + bombTimer / 2; i++) {
            int slot = findFreeSlot(effects);
            effects[slot][0] = 1;
            effects[slot][1] = 30;
            effects[slot][2] = 24;
            effects[slot][3] = random.nextInt() % 50 + 64;
            effects[slot][4] = random.nextInt() % 15 + bombTimer * 8;
            effects[slot][5] = 0;
            effects[slot][6] = 1;
            effects[slot][7] = 7;
            effects[slot][8] = 7;
        }

    }

    // Fire a scripted sprite weapon
    void fireSpriteWeapon(int sprite[]) {
        // Ordinary enemies (2, 4, 5, 6) fire from their own screen position; boss parts (7, 8, 9,
        // 11, 12) add the camera offset because their coordinates are relative to it.
        switch (sprite[1]) {
            case 2:
            case 4:
            case 5:
            case 6: {
                // canFireAt returns false for nearly straight lines and has already put the
                // shot off by 5 frames.
                if (!canFireAt(sprite, player.x, player.y)) {
                    return;
                }

                int slot = findFreeSlot(bullets);
                bullets[slot][0] = 1;
                bullets[slot][1] = 31;
                bullets[slot][3] = sprite[3];
                // The shot starts 7 pixels below the enemy with speed (3, 3) and is then aimed at
                // the plane by steerSprite.
                bullets[slot][4] = sprite[4] + 7;
                bullets[slot][5] = bulletSpeed;
                bullets[slot][6] = bulletSpeed;
                initSpriteType(bullets[slot]);
                steerSprite(bullets[slot], player.x,
                        player.y);
                break;
            }

            case 3:
                spawnBulletRow(sprite[3], sprite[4]);
                break;

            case 7: {
                int slot = findFreeSlot(bullets);
                bullets[slot][0] = 1;
                bullets[slot][1] = 32;
                bullets[slot][3] = cameraX + sprite[3];
                bullets[slot][4] = cameraY + sprite[4] + 19;
                bullets[slot][5] = bulletSpeed;
                bullets[slot][6] = bulletSpeed;
                initSpriteType(bullets[slot]);
                steerSprite(bullets[slot], player.x, player.y);
                break;
            }

            case 8:
                // Seven bullets start 5 pixels apart, each steered toward a point 10 pixels below
                // and (i - 3) * 10 to the side, which at bulletSpeed 3 gives velocities (-3, 1),
                // (-3, 1), (-3, 3), (0, 3), (3, 3), (3, 1) and (3, 1).
                for (int i = 0; i < 7; i++) {
                    int slot = findFreeSlot(bullets);
                    bullets[slot][0] = 1;
                    bullets[slot][1] = 31;
                    bullets[slot][3] = cameraX + sprite[3] + (-3 + i) * 5;
                    bullets[slot][4] = cameraY + sprite[4] + 5;
                    bullets[slot][5] = bulletSpeed;
                    bullets[slot][6] = bulletSpeed;
                    initSpriteType(bullets[slot]);
                    steerSprite(bullets[slot], bullets[slot][3] + (-3 + i) * 10, bullets[slot][4] + 10);
                }

                break;

            case 9: {
                int slot = findFreeSlot(bullets);
                bullets[slot][0] = 1;
                // A type-33 beam row at the gun's screen position, not steered; updateCollisions
                // frees it after its first check.
                bullets[slot][1] = 33;
                bullets[slot][3] = cameraX + sprite[3];
                bullets[slot][4] = cameraY + sprite[4];
                bullets[slot][5] = bulletSpeed - 1;
                bullets[slot][6] = bulletSpeed - 1;
                initSpriteType(bullets[slot]);
                break;
            }

            case 11: {
                int slot = findFreeSlot(bullets);
                bullets[slot][0] = 1;
                bullets[slot][1] = 31;
                bullets[slot][3] = cameraX + sprite[3];
                bullets[slot][4] = cameraY + sprite[4] + 3;
                bullets[slot][5] = bulletSpeed;
                bullets[slot][6] = bulletSpeed;
                initSpriteType(bullets[slot]);
                steerSprite(bullets[slot], player.x, player.y);
                break;
            }

            case 12:
                // Three bullets 10 pixels apart with velocities (-3, 3), (0, 3) and (3, 3) at
                // bulletSpeed 3.
                for (int i = 0; i < 3; i++) {
                    int slot = findFreeSlot(bullets);
                    bullets[slot][0] = 1;
                    bullets[slot][1] = 31;
                    bullets[slot][3] = cameraX + sprite[3] + (-1 + i) * 10;
                    bullets[slot][4] = cameraY + sprite[4] + 5;
                    bullets[slot][5] = bulletSpeed;
                    bullets[slot][6] = bulletSpeed;
                    initSpriteType(bullets[slot]);
                    steerSprite(bullets[slot], bullets[slot][3] + (-1 + i) * 10, bullets[slot][4] + 10);
                }

                break;
        }
    }

    // Fire a three-shot spread from a position
    void spawnBulletRow(int x, int y) {
        for (int i = 0; i < 3; i++) {
            int slot = findFreeSlot(bullets);
            bullets[slot][0] = 1;
            bullets[slot][1] = 31;
            bullets[slot][4] = y + 5;
            bullets[slot][5] = 0;
            bullets[slot][6] = bulletSpeed;
            initSpriteType(bullets[slot]);
            // In the last 300 frames of level 2 the three bullets fall straight down, 30 pixels
            // apart. Otherwise they start 10 apart and steerSprite spreads them to (-3, 3), (0, 3)
            // and (3, 3).
            if (level == 2 && frameCounter > levelLength - 300) {
                bullets[slot][3] = x + (-1 + i) * 30;
            } else {
                bullets[slot][3] = x + (-1 + i) * 10;
                steerSprite(bullets[slot], bullets[slot][3] + (-1 + i) * 10, bullets[slot][4] + 10);
            }
        }

    }

    // Update scripted turret behaviour
    void updateSpriteBehaviour() {
        for (int i = 0; i < sprites.length && sprites[i][0] != 2; i++) {
            if (sprites[i][0] != 1) {
                continue;
            }

            switch (sprites[i][1]) {

                case 13:
                case 4:
                case 2:
                    // Types 2, 4 and 13 act when their countdown reaches 0. Reload 1000 aims the
                    // enemy itself at the plane once and then sets reload -1 so it does nothing
                    // more. A reload of 0 or more refires every reload frames, and -1 and -2 do
                    // nothing.
                    if (sprites[i][9] == 0) {
                        if (sprites[i][8] == 1000) {
                            steerSprite(sprites[i], player.x, player.y);
                            sprites[i][8] = -1;
                        } else if (sprites[i][8] > -1) {
                            sprites[i][9] = sprites[i][8];
                            fireSpriteWeapon(sprites[i]);
                        }
                    }
                    break;

                case 12:
                case 11:
                case 8:
                case 7:
                case 6:
                case 5:
                    // These types fire every reload frames, with no aiming step of their own.
                    if (sprites[i][9] == 0) {
                        sprites[i][9] = sprites[i][8];
                        fireSpriteWeapon(sprites[i]);
                    }
                    break;

                case 3:
                    if (sprites[i][9] == 0) {
                        sprites[i][9] = sprites[i][8];
                        fireSpriteWeapon(sprites[i]);
                    }
                    // Type 3 also patrols. Below y 40 it is steered toward y 6 at x 100 (or x 20
                    // if already past 100), and above y 6 toward y 50 at x 20 (or 100 if already
                    // left of 20). The velocity is reset first, so steerSprite works from a speed
                    // of 1 or 2.
                    if (sprites[i][4] > 40) {
                        sprites[i][5] = 0;
                        sprites[i][6] = 1;
                        steerSprite(sprites[i], sprites[i][3] > 100 ? 20 : 100, 6);
                    } else if (sprites[i][4] < 6) {
                        sprites[i][5] = 0;
                        sprites[i][6] = 2;
                        steerSprite(sprites[i], sprites[i][3] < 20 ? 100 : 20, 50);
                    }
                    break;

                case 10:
                    // The hull bounces the camera vertically between y 10 and 50 on level 4. On
                    // level 8 it bounces between 10 and 40, and each bounce also sets a horizontal
                    // drift of 1 pixel a frame toward x 64.
                    if (level == 4) {
                        if (cameraY > 50) {
                            sprites[i][6] = -2;
                        } else if (cameraY < 10) {
                            sprites[i][6] = 1;
                        }
                    } else if (cameraY > 40) {
                        sprites[i][6] = -2;
                        if (cameraX > 64) {
                            sprites[i][5] = -1;
                        } else {
                            sprites[i][5] = 1;
                        }
                    } else if (cameraY < 10) {
                        sprites[i][6] = 1;
                        if (cameraX > 64) {
                            sprites[i][5] = -1;
                        } else {
                            sprites[i][5] = 1;
                        }
                    }
                    break;

                case 9:
                    // The type-9 gun cycles its countdown. From 19 to 11 it draws a flickering
                    // charge with images 29 and 30, from 10 to 1 it fires a beam row every frame
                    // and draws the column image 91 on even counts, and at 0 it reloads.
                    graphics.translate(cameraX, cameraY);
                    if (sprites[i][9] == 0) {
                        sprites[i][9] = sprites[i][8];
                    } else if (sprites[i][9] <= 10 && sprites[i][9] > 0) {
                        fireSpriteWeapon(sprites[i]);
                        graphics.drawImage(gameImages[30], sprites[i][3], sprites[i][4] + 8,
                                Graphics.HCENTER | Graphics.VCENTER);
                        if (sprites[i][9] % 2 == 0) {
                            graphics.drawImage(gameImages[91], sprites[i][3], sprites[i][4] + 14,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                    } else if (sprites[i][9] < 20 && sprites[i][9] > 10) {
                        if (sprites[i][9] % 3 == 0) {
                            graphics.drawImage(gameImages[30], sprites[i][3], sprites[i][4] + 8,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            graphics.drawImage(gameImages[29], sprites[i][3], sprites[i][4] + 8,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    graphics.translate(-cameraX, -cameraY);
                    break;

                case 21:
                case 23:
                case 20:
                    // Items blink by switching between two images 40 slots apart: image 8 becomes
                    // 48, then 8 again.
                    sprites[i][2] += sprites[i][2] >= 20 ? -40 : 40;
                    break;
            }
        }

    }

    // Steer a sprite towards a point, keeping its speed
    void steerSprite(int sprite[], int targetX, int targetY) {
        // The larger velocity component's size is kept and put on the axis with the larger
        // distance; the other axis gets the distance scaled by integer division. At speed 3 toward
        // (30, 10): x 3, y 10 / (30 / 3) = 1. A target nearer than one step divides by 1, so
        // toward (2, 1) y is 1. Equal distances take the vertical case.
        int dx = targetX - sprite[3];
        int dy = targetY - sprite[4];
        if (dx == 0) {
            sprite[6] = maxValue(absValue(sprite[5]), absValue(sprite[6]));
            sprite[5] = 0;
            return;
        }

        if (dy == 0) {
            sprite[5] = maxValue(absValue(sprite[5]), absValue(sprite[6]));
            sprite[6] = 0;
            return;
        }

        if (dx * dx - dy * dy > 0) {
            sprite[5] = maxValue(absValue(sprite[5]), absValue(sprite[6])) * (dx / absValue(dx));
            sprite[6] = dy / maxValue(1, absValue(dx / sprite[5]));
        } else {
            sprite[6] = maxValue(absValue(sprite[5]), absValue(sprite[6])) * (dy / absValue(dy));
            sprite[5] = dx / maxValue(1, absValue(dy / sprite[6]));
        }
    }

    // Check whether the target is at a usable firing angle; otherwise delay the shot
    boolean canFireAt(int sprite[], int targetX, int targetY) {
        boolean canFire = true;
        int dx = targetX - sprite[3];
        int dy = targetY - sprite[4];
        // Example: with dx 100 and dy 8, 100 / 8 is 12, above 10, and |dy| is above 7, so the shot
        // is put off. dx 100 with dy 5 fires, as does any exact horizontal or vertical line.
        if (dy * dx == 0) {
            return true;
        }

        if (absValue(dx / dy) > 10 && absValue(dy) > 7 || absValue(dy / dx) > 10 && absValue(dx) > 7) {
            sprite[9] = 5;
            canFire = false;
        }
        return canFire;
    }

    // -----------------------------------------------------------------
    // Player input
    // -----------------------------------------------------------------

    // Move the player and resolve player fire
    void updatePlayerInput() {
        // The two plane frames alternate every call, which also happens on the level-clear screen.
        player.image = player.image.equals(planeImages[0]) ? planeImages[1] : planeImages[0];

        // A volley fires only while auto-fire is on and fireTimer has wrapped to 0; plane 0's bomb
        // replaces the volleys with one heavy shot per frame. Weapon levels 1-4 give one to four
        // shots.
        if (player.delay > 0 && player.fireTimer == 0 && (bombActive == false || plane != 0)) {
            switch (player.weaponLevel) {
                case 1:
                    addPlayerShot(player.x, player.y - 5);
                    break;

                case 2:
                    addPlayerShot(player.x - 2, player.y - 5);
                    addPlayerShot(player.x + 2, player.y - 5);
                    break;

                case 3:
                    addPlayerShot(player.x, player.y - 8);
                    addPlayerShot(player.x - 4, player.y - 3);
                    addPlayerShot(player.x + 4, player.y - 3);
                    break;

                case 4:
                    addPlayerShot(player.x - 2, player.y - 8);
                    addPlayerShot(player.x + 2, player.y - 8);
                    addPlayerShot(player.x - 4, player.y - 3);
                    addPlayerShot(player.x + 4, player.y - 3);
                    break;
            }
        }

        // fireTimer counts 0-4 for planes 0 and 2 and 0-3 for plane 1, so they fire every 5th and
        // every 4th frame.
        player.fireTimer++;
        player.fireTimer %= (5 - plane % 2);

        // Plane 0's bomb adds one heavy shot a frame. Plane 1 fires further carpets at timer
        // values 11 down to 3. Every plane's bomb ends when bombTimer reaches 0.
        if (bombActive) {
            if (plane == 0) {
                addPlayerShot(player.x, player.y - 5);
            }
            bombTimer--;
            if (bombTimer > 2 && plane == 1) {
                spawnBombExplosions();
            }
            if (bombTimer == 0) {
                bombActive = false;
            }
        }

        if (invulnerableTimer > 0) {
            invulnerableTimer--;
            // When invulnerability ends the plane's own frames come back; plane 2 keeps frame set
            // 2 while its shield is above 1.
            if (invulnerableTimer == 0) {
                invulnerable = false;
                buildPlaneImages(plane);
            }
        }

        if (keyHeld) {
            // frameIndex grows by 1 each held frame before the move. After a release (frameIndex
            // 1), the moves for frameCount 4 are 2, 3, 4, 4 pixels.
            if (player.frameIndex < player.frameCount) {
                player.frameIndex++;
            }
            switch (lastKeyCode) {

                case -3:
                case 52:
                    player.x -= player.frameIndex;
                    break;

                case -4:
                case 54:
                    player.x += player.frameIndex;
                    break;

                case -1:
                case 50:
                    player.y -= player.frameIndex;
                    break;

                case -2:
                case 56:
                    player.y += player.frameIndex;
                    break;

            }
            clampPlayerPosition();
        }
    }

    // =================================================================
    // Helper routines
    // =================================================================

    // Respond to the name form commands
    public void commandAction(Command command, Displayable displayable) {
        // Only the name form's two commands are handled, and both show the canvas again: Confirm
        // goes through the submit state and Cancel goes straight to the game-over menu.
        if (displayable == nameForm) {
            if (command == confirmCommand) {
                state = STATE_SUBMIT_BYTE;
                Display.getDisplay(midlet).setCurrent(this);
            } else if (command == cancelCommand) {
                state = STATE_GAME_OVER;
                Display.getDisplay(midlet).setCurrent(this);
            }
        }
    }

    // Clear the canvas to white and select black for drawing
    public void clearScreen(Graphics g, int clearColor) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0);
    }

    // Add a player bullet at the requested position
    public void addPlayerShot(int x, int y) {
        // Plane 0's bomb shot is type 34 with image 4, speed 9 and a 3 by 2 half box; a normal
        // shot is type 30 with image 90, speed shotSpeed and a 1 by 3 half box.
        int slot = findFreeSlot(effects);
        effects[slot][0] = 1;
        effects[slot][1] = 30;
        effects[slot][3] = x;
        effects[slot][4] = y;
        effects[slot][5] = 0;
        if (bombActive && plane == 0) {
            effects[slot][2] = 4;
            effects[slot][6] = 9;
            effects[slot][1] = 34;
            effects[slot][7] = 3;
            effects[slot][8] = 2;

            // Moving up adds frameIndex / 2 - 1 to the shot speed (+1 at frameIndex 4, -1 at 1);
            // moving down starts the shot frameIndex pixels lower.
            if (lastKeyCode == -1) {
                effects[slot][6] += player.frameIndex / 2 - 1;
            } else if (lastKeyCode == -2) {
                effects[slot][4] += player.frameIndex;
            }
        } else {
            effects[slot][7] = 1;
            effects[slot][8] = 3;
            effects[slot][2] = 90;
            effects[slot][6] = shotSpeed;
            if (lastKeyCode == -1) {
                effects[slot][6] += player.frameIndex / 2 - 1;
            } else if (lastKeyCode == -2) {
                effects[slot][4] += player.frameIndex;
            }
        }
    }

    // Check whether every boss part is destroyed
    boolean bossDestroyed() {
        // Rows 0-5 (0-6 on level 8) must all be at 0 hit points or below. The hull, and on level 4
        // the type-12 parts, start at 0, so only the gun parts decide.
        int count = 6;
        boolean done = true;
        if (level == 8) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            if (sprites[i][7] > 0) {
                done = false;
            }
        }

        return done;
    }

    // Spawn a random explosion around the boss
    void spawnBossExplosion() {
        int slot = findFreeSlot(effects);
        playSound(3, 6, 1);
        effects[slot][0] = 1;
        effects[slot][1] = 30;
        effects[slot][2] = 26;
        // Explosions land within 49 pixels sideways and 29 vertically of the camera origin, since
        // nextInt() % n can be negative, and rise 2 pixels a frame.
        effects[slot][3] = cameraX + random.nextInt() % 50;
        effects[slot][4] = cameraY + random.nextInt() % 30;
        effects[slot][5] = 0;
        effects[slot][6] = 2;
    }

    // Start the game thread
    public synchronized void startGame() {
        // The high scores are loaded before the thread starts, so the table exists before any menu
        // uses it.
        gameThread = new Thread(this);

        state = STATE_TITLE;

        display.setCurrent(this);

        loadHighScores();

        gameThread.start();
    }

    // Reset level state and return to the level intro
    void resetLevelState() {
        // Frees the menu and selection art for the game; loadLevelImages reloads it when a menu
        // state is entered again.
        gameImages[68] = null;

        gameImages[93] = null;

        gameImages[94] = null;

        gameImages[95] = null;

        gameImages[96] = null;

        gameImages[98] = null;

        gameImages[112] = null;

        gameImages[113] = null;

        gameImages[114] = null;

        gameImages[116] = null;
        System.gc();

        player.delay = 0;
        // New tables start all zero, with no end markers until setupLevelImages runs clearSlots on
        // them.
        effects = new int[35][9];
        bullets = new int[40][9];
        sprites = new int[40][12];
        level = 1;
        // uploadPrompts is reset for a new run.
        uploadPrompts = 0;
        lifeCount = 3;
        score = 0;
        levelStartScore = 0;
        nextBonusScore = 20000;
        repaintPending = true;
        // state has to be STATE_TRANSITION before loadLevelImages so the level-1 art is loaded;
        // setupLevelImages runs last because it needs the terrain and resets the player.
        state = STATE_TRANSITION;
        loadLevelImages();
        animOffset = 0;
        buildTerrainTiles();
        setupLevelImages();
    }

    // Reset the menu selection and size for the current state
    void setMenuState() {
        switch (state) {
            case STATE_MAIN_MENU:
                // Five entries for the main menu; the three-entry default serves the game-over and
                // in-game menus, the plane selection and the initials cursor of the high-score
                // table.
                menuSize = 5;
                menuIndex = 0;
                break;

            case STATE_DIFFICULTY_MENU:
            case STATE_OPTIONS_MENU:
            case STATE_SOUND_MENU:
                menuSize = 2;
                menuIndex = 0;
                break;

            case STATE_HELP:
                menuSize = helpText.length - 7;
                menuIndex = 0;
                break;
            default:
                menuSize = 3;
                menuIndex = 0;
                break;
        }
    }

    // Prepare level art and spawn tables
    void setupLevelImages() {
        levelStartScore = score;
        scrollRow = 4;
        // Level 5 switches to the second terrain and to other bullet and shot images, and builds
        // the scenery schedule that levels 6-8 reuse.
        if (level == 5) {
            buildTerrainTiles();
            gameImages[89] = gameImages[32];
            gameImages[90] = gameImages[3];
            buildSpawnTable();
        }

        if (level > 4) {
            spawnIndex = 0;
            nextEventFrame = spawnTable[spawnIndex] / 100000;
        }

        levelLength = 1800;
        dropChance = 20;
        buildLevelEvents();
        inputEnabled = true;
        frameCounter = 0;
        // Each level shortens enemy reloads by 2 more; Hard level 1 has reloadOffset 27.
        reloadOffset += 2;
        eventIndex = 0;
        // The level tag is drawn into a new 13 by 6 transparent image: background 109 or 110,
        // image 65, then the level digit from slots 61-64 (level 6 uses 62).
        gameImages[92] = DirectUtils.createImage(13, 6, 0);
        Graphics g = gameImages[92].getGraphics();
        if (level < 5) {
            g.drawImage(gameImages[109], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(gameImages[65], 6, 1, Graphics.LEFT | Graphics.TOP);
            g.drawImage(gameImages[60 + level % 5], 10, 1, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(gameImages[110], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(gameImages[65], 6, 1, Graphics.LEFT | Graphics.TOP);
            g.drawImage(gameImages[60 + (level - 4) % 5], 10, 1, Graphics.LEFT | Graphics.TOP);
        }
        // All three tables are cleared and their end markers set before resetPlayer, so no objects
        // from the previous level remain.
        clearSlots(effects);
        clearSlots(bullets);
        clearSlots(sprites);
        resetPlayer();
    }

    // Read the n-th two-digit field of a packed integer
    int extractDigit(int packed, int field) {
        // Drops field pairs of digits and returns the next two: for 3050709, field 0 is 9, field 1
        // is 7, field 2 is 5 and field 3 is 3.
        int value = packed;
        for (int i = 0; i < field; i++) {
            value /= 100;
        }

        return value % 100;
    }

    // Kill a sprite and spawn bonuses or replacements when needed
    void killSprite(int sprite[]) {
        // Ordinary enemies score 100 (type 3 scores 500) and raise dropChance. Boss parts score
        // 1000 or 2000, become blank scenery (image 99) and set bossReloadCut for the remaining
        // parts, returning without any drop.
        switch (sprite[1]) {

            case 2:
            case 4:
            case 5:
            case 6:
                score += 100;
                dropChance++;
                break;

            case 3:
                score += 500;
                dropChance += 3;
                break;

            case 7:
                score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                bossReloadCut = 10;
                return;

            case 8:
                score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                bossReloadCut = 15;
                return;

            case 9:
                score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                bossReloadCut = 15;
                return;

            case 11:
                score += 1000;
                sprite[1] = 24;
                sprite[2] = 99;
                bossReloadCut = 5;
                return;
        }

        // Enemies spawned with reload -2 fire a three-bullet row where they die.
        if (sprite[8] == -2) {
            spawnBulletRow(sprite[3], sprite[4]);
        }

        // Types 5 and 6 never drop power-ups: half the time they leave a score item falling with
        // the terrain, otherwise they vanish.
        if (sprite[1] == 5 || sprite[1] == 6) {
            if (random.nextInt() % 2 == 0) {
                sprite[1] = 22;
                sprite[2] = 7;
                initSpriteType(sprite);
                sprite[5] = 0;
                sprite[6] = scrollSpeed;
            } else {
                sprite[0] = 0;
            }
            return;
        }

        // Other kills drop an item with a chance of dropChance percent, so 100 or more always
        // drops; of those drops 10 percent are lives, 20 percent bombs and 70 percent weapon
        // upgrades.
        if (absValue(random.nextInt() % 100) < dropChance) {
            int roll = absValue(random.nextInt() % 100);
            if (roll < 10) {
                sprite[1] = 21;
                sprite[2] = 10;
            } else if (roll < 30) {
                sprite[1] = 23;
                sprite[2] = 9;
            } else {
                sprite[1] = 20;
                sprite[2] = 8;
            }
            // A dropped item keeps the enemy's row, shifted 2 right and 8 up, and falls 1 pixel a
            // frame; each drop lowers a dropChance above 20 by 10.
            sprite[3] += 2;
            sprite[4] -= 8;
            sprite[5] = 0;
            sprite[6] = 1;
            initSpriteType(sprite);
            if (dropChance > 20) {
                dropChance -= 10;
            }
        } else {
            sprite[0] = 0;
        }
    }

    // Load level-specific images
    void loadLevelImages() {
        // What is loaded depends on state, so callers set the state first.
        try {
            switch (state) {
                case STATE_PLANE_SELECT:
                case STATE_MAIN_MENU:
                case STATE_HIGH_SCORES:
                    // Menu art is reloaded only when slot 93 is empty, so repeated menu visits
                    // reuse it.
                    if (gameImages[93] == null) {
                        gameImages[68] = Image.createImage("/7.png");
                        gameImages[93] = Image.createImage("/9.png");
                        gameImages[94] = Image.createImage("/10.png");
                        gameImages[95] = Image.createImage("/11.png");
                        gameImages[96] = Image.createImage("/12.png");
                        gameImages[98] = Image.createImage("/14.png");
                        gameImages[115] = Image.createImage("/15.png");
                        gameImages[112] = Image.createImage("/16.png");
                        gameImages[113] = Image.createImage("/17.png");
                        gameImages[114] = Image.createImage("/18.png");
                    }
                    break;

                case STATE_TRANSITION:
                    if (level == 1) {
                        if (gameImages[70] == null) {
                            // Six 32-pixel tiles are cut from /3.png. Tile 3 gets one slot, tile 4
                            // itself plus a 180-degree copy, and the others themselves plus 90,
                            // 180 and 270-degree copies. This fills slots 70-88: tiles 0-2 in
                            // 70-81, 3 in 82, 4 in 83-84 and 5 in 85-88.
                            int index = 70;
                            Image image = Image.createImage("/3.png");
                            for (int frame = 0; frame < 6; frame++) {
                                // frame * 32000000 + 3232 cuts a 32 by 32 square at x = frame *
                                // 32; frame 2 gives 64003232, read as x 64, y 0.
                                gameImages[index] = makeSpriteImage(image, frame * 32000000 + 3232);
                                if (frame == 3) {
                                    index++;
                                } else if (frame == 4) {
                                    gameImages[index + 1] = Image.createImage(32, 32);
                                    DirectUtils.getDirectGraphics(gameImages[index + 1].getGraphics()).drawImage(gameImages[index], 0, 0, Graphics.LEFT | Graphics.TOP, 180);
                                    index += 2;
                                } else {
                                    for (int turn = 1; turn < 4; turn++) {
                                        gameImages[index + turn] = Image.createImage(32, 32);
                                        DirectUtils.getDirectGraphics(gameImages[index + turn].getGraphics()).drawImage(gameImages[index], 0, 0, Graphics.LEFT | Graphics.TOP, 90 * turn);
                                    }
                                    index += 4;
                                }
                            }

                            image = null;
                            System.gc();

                            // Eleven banner images go into slots 100-110; the twelfth value
                            // matches the one drawFinalBanner cuts into slot 111.
                            int iconFrames[] = {4810, 367009, 231010, 10230810, 18280503, 23230610, 29230810, 37230810, 45230910, 48030506, 54030506, 116110};

                            image = Image.createImage("/6.png");
                            for (int i = 0; i < 11; i++) {
                                gameImages[100 + i] = makeSpriteImage(image, iconFrames[i]);
                            }
                            image = null;
                            System.gc();
                        }
                        // The menu image and the last-life image are loaded when level 1 starts
                        // with them missing.
                        if (gameImages[97] == null) {
                            gameImages[97] = Image.createImage("/13.png");
                            gameImages[116] = Image.createImage("/19.png");
                        }
                    } else if (level == 4) {
                        // Boss levels load their hull image and build slot 91, a 128-pixel-tall
                        // column of slot 31 stacked 128 / height + 1 times; a 10-pixel image is
                        // stacked 13 times.
                        gameImages[66] = Image.createImage("/4.png");

                        int tileWidth = gameImages[31].getWidth();

                        int tileHeight = gameImages[31].getHeight();

                        int tileCount = 128 / tileHeight + 1;

                        gameImages[91] = Image.createImage(tileWidth, 128);

                        Graphics g = gameImages[91].getGraphics();

                        for (int row = 0; row < tileCount; row++) {
                            g.drawImage(gameImages[31], 0, tileHeight * row, Graphics.LEFT | Graphics.TOP);
                        }

                    } else if (level == 8) {
                        gameImages[67] = Image.createImage("/5.png");

                        int tileWidth = gameImages[31].getWidth();

                        int tileHeight = gameImages[31].getHeight();

                        int tileCount = 128 / tileHeight + 1;

                        gameImages[91] = Image.createImage(tileWidth, 128);

                        Graphics g = gameImages[91].getGraphics();

                        for (int row = 0; row < tileCount; row++) {
                            g.drawImage(gameImages[31], 0, tileHeight * row, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
            }
        } catch (Exception exception) {
        }
    }

    // Load the shared images at startup
    void loadAllImages() {
        Image image = null;
        Image sheet = null;
        int spriteFrames[] = {14682019, 52332828, 143910306, 460309, 29311812, 5430508, 140800808, 201107, 181261412, 181621412, 98941412, 134910814, 700917, 551215,
            58622019, 112802019, 48002016, 48172015, 80002642, 106004240, 87421937, 111441416, 129401821, 68001010, 132611618, 15511517, 27002131, 30432224,
            56882222, 14181312, 13311513, 133800708, 5390404, 5350404, 350511, 81891523, 39681820, 895523, 111611616, 170891820, 167391523, 167041521, 148762226,
            148011837, 149381837, 171741713, 15070610, 12460309, 167261412, 167621412, 98811412};

        int iconFrames[] = {4810, 367009, 231010, 10230810, 18280503, 23230610, 29230810, 37230810, 45230910, 48030506, 54030506, 116110};

        try {
            sheet = Image.createImage("/1.png");

            // Slots 0-50 are cut from /1.png with the packed frames, and the sheet is released
            // before /2.png is opened.
            for (int i = 0; i < 51; i++) {
                gameImages[i] = makeSpriteImage(sheet, spriteFrames[i]);
            }

            sheet = null;
            System.gc();
            image = Image.createImage("/2.png");
        } catch (Exception exception) {
            exception.printStackTrace();
            image = null;
        }

        for (int i = 0; i < 15; i++) {
            // Slots 51-65 are 3 by 5 glyphs cut side by side from /2.png: i * 3000000 + 305 puts
            // glyph i at x 3 * i.
            gameImages[i + 51] = makeSpriteImage(image, i * 3000000 + 305);
        }

        int tileIndex = 70;
        image = null;
        System.gc();
        try {
            gameImages[68] = Image.createImage("/7.png");
            gameImages[93] = Image.createImage("/9.png");
            gameImages[94] = Image.createImage("/10.png");
            gameImages[95] = Image.createImage("/11.png");
            gameImages[96] = Image.createImage("/12.png");
            gameImages[98] = Image.createImage("/14.png");
            gameImages[115] = Image.createImage("/15.png");
            gameImages[112] = Image.createImage("/16.png");
            gameImages[113] = Image.createImage("/17.png");
            gameImages[114] = Image.createImage("/18.png");
        } catch (Exception exception1) {
        }
        // Slots 89 and 90 start as the level 1-4 enemy bullet and shot images; planeImages[2]
        // starts as plane 0.
        gameImages[89] = gameImages[33];
        gameImages[90] = gameImages[47];
        planeImages[2] = gameImages[15];

        // Slot 99 is a transparent 1 by 1 image used for dead boss parts and invisible rows such
        // as the beam and the type-12 parts.
        gameImages[99] = DirectUtils.createImage(1, 1, 0);

    }

    // Cut a sprite out of a sheet; packed as x*1000000 + y*10000 + width*100 + height
    Image makeSpriteImage(Image image, int packed) {
        // For 32003232 the height and width are 32, y is 0 and x is 32. y and the two sizes take
        // two digits each, so they stay below 100, and x takes all the digits above.
        int height = extractDigit(packed, 0);
        int width = extractDigit(packed, 1);
        int sourceY = extractDigit(packed, 2);
        int sourceX = packed / 1000000;
        // The result is a transparent image of the cut size; drawing the sheet at (-x, -y) leaves
        // only the wanted part inside it.
        Image result = DirectUtils.createImage(width, height, 0);
        result.getGraphics().drawImage(image, -sourceX, -sourceY, Graphics.LEFT | Graphics.TOP);

        return result;
    }

    // Build the two animation frames of the player's plane
    void buildPlaneImages(int frameSet) {
        // Plane 2 with only its last shield point left gets frame set 0 whatever set was asked
        // for.
        if (plane == 2 && player.shield == 1) {
            frameSet = 0;
        }

        Graphics g;
        switch (frameSet) {

            case 0:
            case 1:
                // Frame sets 0 and 1 draw the base image on a canvas 6 pixels taller. Frame 0
                // shows it alone and frame 1 adds two copies of image 2 below it at x 7 and 12, so
                // alternating the frames makes them flicker.
                planeImages[0] = DirectUtils.createImage(planeImages[2].getWidth(), planeImages[2].getHeight() + 6, 0);
                planeImages[0].getGraphics().drawImage(planeImages[2], 0, 0, Graphics.LEFT | Graphics.TOP);
                planeImages[1] = DirectUtils.createImage(planeImages[2].getWidth(), planeImages[2].getHeight() + 6, 0);
                g = planeImages[1].getGraphics();
                g.drawImage(planeImages[2], 0, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(gameImages[2], 7, 19, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(gameImages[2], 12, 19, Graphics.TOP | Graphics.HCENTER);
                break;

            case 2:
                // Frame set 2 sizes both frames to image 1 and centres the plane at (14, 14).
                // Image 1 is drawn under the plane in frame 0 only, and frame 1 adds image 2 twice
                // at y 23.
                planeImages[0] = DirectUtils.createImage(gameImages[1].getWidth(), gameImages[1].getHeight(), 0);
                g = planeImages[0].getGraphics();
                g.drawImage(gameImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(planeImages[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                planeImages[1] = DirectUtils.createImage(gameImages[1].getWidth(), gameImages[1].getHeight(), 0);
                g = planeImages[1].getGraphics();
                g.drawImage(planeImages[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(gameImages[2], 11, 23, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(gameImages[2], 16, 23, Graphics.TOP | Graphics.HCENTER);
                break;

        }
    }

    // Keep the player inside the playable area
    void clampPlayerPosition() {
        // Keeps the plane's box inside the 128 by 128 screen: with half width 8, x stays between 8
        // and 120.
        if (player.x < player.halfWidth) {
            player.x = player.halfWidth;
        }

        if (player.x > 128 - player.halfWidth) {
            player.x = 128 - player.halfWidth;
        }

        if (player.y < player.halfHeight) {
            player.y = player.halfHeight;
        }

        if (player.y > 128 - player.halfHeight) {
            player.y = 128 - player.halfHeight;
        }
    }

    // Return the image for a sprite
    Image getImage(int index) {
        return gameImages[index];
    }

    // Initialise a spawned object's state
    void initSpriteType(int sprite[]) {
        switch (sprite[1]) {

            case 2:
                sprite[2] = 36;
                sprite[7] = 3;
                sprite[10] = 9;
                sprite[11] = 9;
                break;

            case 4:
                sprite[2] = 38;
                sprite[7] = 3;
                sprite[10] = 8;
                sprite[11] = 8;
                break;

            case 5:
                sprite[2] = 35;
                sprite[7] = 5;
                sprite[10] = 7;
                sprite[11] = 11;
                break;

            case 6:
                sprite[2] = 39;
                sprite[7] = 5;
                sprite[10] = 9;
                sprite[11] = 10;
                break;

            case 3:
                sprite[2] = 37;
                sprite[7] = 70;
                if (frameCounter > levelLength - 300) {
                    sprite[7] = 500;
                }
                sprite[10] = 30;
                sprite[11] = 10;
                break;

            case 7:
                sprite[7] = 110;
                sprite[10] = 9;
                sprite[11] = 18;
                break;

            case 8:
                sprite[2] = 45;
                sprite[7] = 150;
                sprite[10] = 8;
                sprite[11] = 6;
                break;

            case 20:
            case 21:
            case 23:
                sprite[10] = 7;
                sprite[11] = 5;
                break;

            case 22:
                sprite[10] = 5;
                sprite[11] = 3;
                break;

            case 12:
                sprite[2] = 99;
                sprite[7] = 0;
                sprite[10] = 0;
                sprite[11] = 0;
                break;

            case 13:
                if (random.nextInt() % 2 == 0) {
                    sprite[2] = 21;
                    sprite[10] = 7;
                    sprite[11] = 8;
                } else {
                    sprite[2] = 22;
                    sprite[10] = 9;
                    sprite[11] = 11;
                }
                sprite[7] = 1000;
                break;

            case 9:
                if (level == 4) {
                    sprite[2] = 40;
                    sprite[7] = 180;
                    sprite[10] = 8;
                    sprite[11] = 11;
                    break;
                } else {
                    sprite[2] = 42;
                    sprite[7] = 150;
                    sprite[10] = 11;
                    sprite[11] = 13;
                    break;
                }

            case 11:
                if (level == 4) {
                    sprite[2] = 41;
                    sprite[7] = 100;
                    sprite[10] = 8;
                    sprite[11] = 10;
                    break;
                } else {
                    sprite[2] = 46;
                    sprite[7] = 100;
                    sprite[10] = 4;
                    sprite[11] = 5;
                    break;
                }

            case 31:
                sprite[2] = 89;
                sprite[7] = 2;
                sprite[8] = 2;
                break;

            case 32:
                sprite[2] = 34;
                sprite[7] = 3;
                sprite[8] = 5;
                break;

            case 33:
                sprite[2] = 99;
                sprite[7] = 4;
                sprite[8] = 128;
                break;
        }
    }

    // Find a free slot in a table
    int findFreeSlot(int array[][]) {
        // Row 0 is not a marker and is checked first. Each tenth row passed in the scan is set to
        // status 3, which removes its end marker so the drawing and collision loops continue into
        // the next block of ten; marker rows are not handed out. Returns -1 when no row is free.
        if (array[0][0] == 0) {
            return 0;
        }

        for (int i = 1; i < array.length; i++) {
            if (i % 10 == 0) {
                array[i][0] = 3;
            }

            if (array[i][0] == 0) {
                return i;
            }
        }

        return -1;
    }

    // Clear a table, marking every tenth row as an end marker
    void clearSlots(int array[][]) {
        // Rows 10, 20 and 30 become end markers, so loops walk only the first block until
        // findFreeSlot needs more; the other rows become free. A 40-row table therefore holds at
        // most 37 objects.
        array[0][0] = 0;
        for (int i = 1; i < array.length; i++) {
            if (i % 10 == 0) {
                array[i][0] = 2;
            } else {
                array[i][0] = 0;
            }
        }

    }

    // Return the absolute value
    int absValue(int i) {
        if (i > 0) {
            return i;
        } else {
            return -i;
        }
    }

    // Return the larger of two values
    int maxValue(int first, int second) {
        if (first > second) {
            return first;
        } else {
            return second;
        }
    }

    // Open the score database
    private void openScoreStore() {
        try {
            // The existing "striker" store is opened first. If that fails, it is created and five
            // default records are added; a new store gives them record IDs 1-5.
            scoreStore = RecordStore.openRecordStore("striker", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (scoreStore == null) {
            try {
                scoreStore = RecordStore.openRecordStore("striker", true);

                highScores = new byte[5][7];

                int defaults[] = {100000, 50000, 25000, 10000, 100};

                for (int i = 0; i < highScores.length; i++) {
                    // Each record is 7 bytes: three initials (65 is 'A') and the score as four
                    // big-endian bytes, so 100000 (0x000186A0) is stored as 0x00, 0x01, 0x86,
                    // 0xA0.
                    highScores[i][0] = 65;
                    highScores[i][1] = 65;
                    highScores[i][2] = 65;
                    highScores[i][3] = (byte) (defaults[i] >> 24 & 0xff);
                    highScores[i][4] = (byte) (defaults[i] >> 16 & 0xff);
                    highScores[i][5] = (byte) (defaults[i] >> 8 & 0xff);
                    highScores[i][6] = (byte) (defaults[i] >> 0 & 0xff);
                }

                for (int i = 0; i < highScores.length; i++) {
                    scoreStore.addRecord(highScores[i], 0, highScores[i].length);
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

    // Close the score database
    private void closeScoreStore() {
        if (scoreStore == null) {
            return;
        }

        try {
            // Setting scoreStore to null after closing lets the next openScoreStore tell whether
            // its own open succeeded.
            scoreStore.closeRecordStore();

            scoreStore = null;
        } catch (Exception exception) {
        }
    }

    // Delete the score database
    private void deleteScoreStore() {
        try {
            // Failures, such as a store that does not exist, are ignored.
            RecordStore.deleteRecordStore("striker");
        } catch (Exception exception) {
        }
    }

    // Load the saved high scores
    void loadHighScores() {
        // Records 1-5 replace the five rows in rank order; on a failure the rows not yet read keep
        // their zero-filled contents.
        highScores = new byte[5][7];

        try {
            openScoreStore();

            for (int i = 0; i < highScores.length; i++) {
                highScores[i] = scoreStore.getRecord(i + 1);
            }

            closeScoreStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Save the high-score table
    void saveHighScores() {
        openScoreStore();
        int i = 0;

        try {
            // Rows are written back to records 1-5 in order; a failure stops the writing at that
            // row, and the store is still closed.
            for (; i < highScores.length; i++) {
                scoreStore.setRecord(i + 1, highScores[i], 0, highScores[i].length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        closeScoreStore();
    }

    // Convert a saved record into display text
    String formatScoreEntry(byte record[]) {
        // Rebuilds the big-endian score from bytes 3-6 and prints the initials, "--" and the
        // number, such as "AAA--100000".
        int value = 0;
        value = value | (record[3] & 0xff) << 24;
        value = value | (record[4] & 0xff) << 16;
        value = value | (record[5] & 0xff) << 8;
        value = value | (record[6] & 0xff) << 0;

        StringBuffer buffer = new StringBuffer();
        buffer.append((char) record[0]);
        buffer.append((char) record[1]);
        buffer.append((char) record[2]);
        buffer.append("--");
        buffer.append(value);

        return buffer.toString();
    }

    // Insert the current score into the high-score list; returns its rank or 6
    byte insertHighScore() {
        // Scans from the top for the first entry the score strictly beats, so a tie goes below.
        // With 100000, 50000, 25000, 10000 and 100, a score of 30000 gets rank 2, 25000 and 10000
        // move down one and 100 drops out; 6 means no entry was made.
        for (byte rank = 0; rank < highScores.length; rank++) {
            int entryScore = 0;
            entryScore |= (highScores[rank][3] & 0xff) << 24;
            entryScore |= (highScores[rank][4] & 0xff) << 16;
            entryScore |= (highScores[rank][5] & 0xff) << 8;
            entryScore |= (highScores[rank][6] & 0xff) << 0;
            if (score > entryScore) {
                for (byte slot = 4; slot > rank; slot--) {
                    if (slot > 0) {
                        highScores[slot] = highScores[slot - 1];
                    }
                }

                // The new row starts with the initials AAA for the player to edit; nothing is
                // saved until saveHighScores runs.
                highScores[rank] = new byte[]{65, 65, 65, (byte) (score >> 24 & 0xff), (byte) (score >> 16 & 0xff), (byte) (score >> 8 & 0xff), (byte) (score >> 0 & 0xff)};

                return rank;
            }
        }

        return 6;
    }

    // ------------------
    // Vibration subroutine
    // ------------------
    public void vibrate() {
        try {
            // Vibrates for 300 ms at frequency 100; any exception, such as from a device that
            // cannot vibrate, is ignored.
            DeviceControl.startVibra(100, 300);
        } catch (Exception exception) {
        }
    }

    // ----------------
    // Sound subroutine
    // ----------------
    public void playSound(int priority, int id, int loop) {
        byte[] melody = null;
        // id 1-6 picks one of six tone sequences: 1 for menu moves, 2 for kills and the player
        // being hit, 3 for pickups and bonus lives, 4 for bombs, 5 for level clears and 6 for boss
        // explosions.
        switch (id) {
            case 1: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 7, 24, -126, 48, 0};
                break;
            }
            case 2: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 7, 24, -126, 44, 0};
                break;
            }
            case 3: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 9, 24, -126, -80, 34,
                        -64, 0};
                break;
            }
            case 4: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 9, 24, -126, -76, 35,
                        0, 0};
                break;
            }
            case 5: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 33, 24, -126, -80, 45,
                        2, -80, 39, 2, 45, 49, 2, -80, 49, 4, -111, 98, 12, 65,
                        36, 90, 0};
                break;
            }
            case 6: {
                melody = new byte[]{2, 74, 58, 64, 4, 0, 43, 24, -126, -84, 73,
                        86, 19, 97, 86, 17, 97, 54, 32, -29, 18, 69, -120, 53, 3,
                        -112, 49, 3, 80, 45, 3, 16, 42, -128, 0};
                break;
            }
            default: {
            }
        }
        if (!muted) {
            try {
                // An idle player gets a new Sound that plays once. A playing one is interrupted
                // only by an equal or higher priority, so a boss explosion (3) cuts off a menu
                // click (1) but not the reverse. Any failure resets soundPriority so the next
                // sound can play.
                if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
                    sound = new Sound(melody, Sound.FORMAT_TONE);
                    sound.setGain(128);
                    sound.play(1);
                    soundPriority = priority;
                } else {
                    if (priority >= soundPriority) {
                        sound.stop();
                        sound.init(melody, Sound.FORMAT_TONE);
                        sound.play(loop);
                        soundPriority = priority;
                    }
                }
            } catch (Exception ignored) {
                soundPriority = 0;
            }
        }
    }

    // Build the scripted enemy events of the current level
    void buildLevelEvents() {
        // Each level gets its own table. Rows must be in frame order, because updateBackground
        // only compares frameCounter with the current row. The tables of levels 4 and 8 go past
        // frame 1800 into their boss fights.
        switch (level) {
            case 1:
                eventTable = new int[][]{{40, 2, 1, 6, 0, 0, 2, -1}, {90, 2, 2, 507, 0, 0, 2, -1},
                        {100, 2, 1, 6, 0, 0, 2, 1000}, {102, 2, 2, 408, 0, 0, 2, -1}, {150, 2, 2, 507, 0, 0, 2, 100},
                        {190, 5, 3, 40608, 0, 0, 1, 140}, {250, 2, 2, 309, 0, 0, 2, 1000},
                        {300, 2, 2, 309, 0, 0, 2, 100}, {380, 2, 2, 507, 0, 0, 2, -1}, {450, 2, 2, 507, 0, 0, 2, 1000},
                        {470, 5, 2, 309, 0, 0, 1, 140}, {520, 2, 1, 4, 0, 0, 2, 100}, {540, 2, 1, 6, 0, 0, 2, 1000},
                        {560, 2, 1, 8, 0, 0, 2, 100}, {580, 2, 1, 6, 0, 0, 2, 1000}, {600, 2, 1, 4, 0, 0, 2, 100},
                        {700, 5, 1, 4, 0, 0, 1, 140}, {740, 5, 1, 9, 0, 0, 1, 140}, {760, 3, 1, 6, 0, 0, 1, 80},
                        {820, 5, 1, 3, 0, 0, 1, 140}, {850, 5, 1, 8, 0, 0, 1, 140}, {900, 2, 3, 40608, 0, 0, 2, 100},
                        {950, 2, 4, 3050709, 0, 0, 2, 100}, {1050, 5, 2, 309, 0, 0, 1, 140},
                        {1090, 5, 2, 507, 0, 0, 1, 140}, {1130, 5, 1, 6, 0, 0, 1, 140},
                        {1250, 2, 3, 10002, 20100, 2, 2, -1}, {1300, 2, 3, 111210, 20100, -2, 2, -1},
                        {1350, 2, 3, 10002, 20100, 2, 2, -1}, {1400, 2, 3, 111210, 20100, -2, 2, -1},
                        {1450, 5, 3, 40608, 0, 0, 1, 140}, {1540, 2, 3, 10101, 10203, 2, 2, -1},
                        {1560, 2, 3, 111111, 102, -2, 2, -1}, {1600, 2, 3, 30609, 0, 0, 3, 1000},
                        {1620, 2, 5, 204060810, 0, 0, 3, 1000}, {1680, 2, 1, 5, 0, 0, 3, -1},
                        {1685, 2, 1, 5, 0, 0, 3, 1000}, {1690, 2, 1, 5, 0, 0, 3, -1}, {1695, 2, 1, 5, 0, 0, 3, 1000},
                        {1700, 2, 1, 5, 0, 0, 3, -1}, {1701, 2, 1, 11, 3, -2, 3, -1}, {1705, 2, 1, 11, 2, -2, 3, -1},
                        {1710, 2, 1, 11, 1, -2, 3, -1}, {1740, 2, 3, 30609, 0, 0, 3, 1000},
                        {1750, 2, 2, 101, 102, 2, 2, 1000}, {1751, 2, 2, 1111, 102, -2, 2, 1000},
                        {1760, 2, 4, 3050709, 0, 0, 4, -1}, {1770, 2, 4, 3050709, 0, 0, 4, 1000}};
                return;

            case 2:
                eventTable = new int[][]{{20, 2, 2, 408, 0, 0, 2, 1000}, {50, 5, 3, 30609, 0, 0, 1, 70},
                        {140, 2, 2, 408, 0, 0, 2, 1000}, {182, 5, 1, 6, 0, 0, 1, 70}, {220, 2, 2, 309, 0, 0, 2, 70},
                        {260, 5, 2, 408, 0, 0, 1, 80}, {300, 2, 2, 405, 0, 0, 2, 1000}, {301, 2, 1, 3, 0, 0, 2, 70},
                        {340, 2, 2, 708, 0, 0, 2, 70}, {341, 2, 1, 9, 0, 0, 2, 1000}, {380, 2, 2, 101, 102, 2, 2, 80},
                        {400, 2, 2, 1111, 102, -2, 2, 80}, {430, 2, 1, 6, 0, 0, 2, -1}, {435, 2, 2, 507, 0, 0, 2, 80},
                        {440, 2, 2, 408, 0, 0, 2, -1}, {490, 2, 2, 309, 0, 0, 4, -1}, {550, 2, 1, 6, 0, 0, 4, 1000},
                        {590, 5, 2, 309, 0, 0, 1, 80}, {620, 5, 2, 507, 0, 0, 1, 80}, {680, 3, 1, 6, 0, 0, 2, 50},
                        {730, 2, 2, 408, 0, 0, 2, 1000}, {800, 5, 1, 6, 0, 0, 1, 80}, {820, 2, 3, 50607, 0, 0, 2, 80},
                        {880, 5, 2, 408, 0, 0, 1, 80}, {900, 2, 1, 6, 0, 0, 3, 1000}, {950, 2, 2, 507, 0, 0, 2, 80},
                        {1000, 2, 2, 408, 0, 0, 2, 1000}, {1005, 2, 2, 309, 0, 0, 2, 1000},
                        {1080, 5, 1, 6, 0, 0, 1, 80}, {1100, 3, 1, 6, 0, 0, 2, 60}, {1150, 5, 4, 3050709, 0, 0, 1, 80},
                        {1200, 2, 2, 408, 0, 0, 3, 1000}, {1250, 2, 2, 507, 0, 0, 2, 70},
                        {1300, 2, 2, 408, 0, 0, 3, 1000}, {1350, 5, 3, 30405, 0, 0, 1, 80},
                        {1400, 2, 3, 70809, 0, 0, 1, 80}, {1530, 3, 1, 4, 0, 0, 3, 20}, {1580, 3, 1, 7, 0, 0, 3, 20}};
                return;

            case 3:
                eventTable = new int[][]{{20, 2, 2, 408, 0, 0, 2, 50}, {50, 2, 2, 507, 0, 0, 3, 1000},
                        {140, 5, 4, 3050709, 0, 0, 1, 70}, {182, 5, 1, 6, 0, 0, 1, 70}, {220, 2, 2, 507, 0, 0, 3, -1},
                        {260, 2, 3, 40608, 0, 0, 2, 80}, {280, 2, 2, 507, 0, 0, 2, -1}, {320, 2, 2, 309, 0, 0, 2, 70},
                        {325, 2, 2, 507, 0, 0, 2, 1000}, {330, 2, 1, 6, 0, 0, 2, 70}, {360, 5, 2, 408, 0, 0, 1, 70},
                        {380, 5, 1, 6, 0, 0, 1, 50}, {400, 5, 2, 408, 0, 0, 1, 70}, {440, 3, 1, 4, 0, 0, 2, 60},
                        {460, 2, 1, 7, 0, 0, 2, 60}, {465, 2, 1, 8, 0, 0, 2, 60}, {470, 2, 1, 9, 0, 0, 2, 60},
                        {540, 2, 3, 40608, 0, 0, 3, 1000}, {580, 2, 2, 507, 0, 0, 4, 1000},
                        {620, 5, 2, 309, 0, 0, 1, 70}, {650, 2, 2, 507, 0, 0, 2, 70}, {660, 2, 1, 6, 0, 0, 2, 50},
                        {710, 2, 2, 408, 0, 0, 3, 1000}, {720, 2, 2, 507, 0, 0, 3, 1000},
                        {730, 2, 2, 408, 0, 0, 3, 1000}, {800, 5, 3, 40608, 0, 0, 1, 60}, {860, 2, 1, 6, 0, 0, 2, 80},
                        {880, 3, 2, 309, 0, 0, 2, 60}, {950, 5, 1, 3, 0, 0, 1, 70}, {970, 5, 1, 3, 0, 0, 1, 70},
                        {990, 5, 1, 3, 0, 0, 1, 70}, {1030, 2, 3, 111111, 102, -1, 2, 80}, {1100, 5, 1, 9, 0, 0, 1, 70},
                        {1120, 5, 1, 9, 0, 0, 1, 70}, {1140, 5, 1, 9, 0, 0, 1, 70},
                        {1200, 2, 3, 10101, 102, 1, 2, 1000}, {1280, 5, 2, 408, 0, 0, 1, 70},
                        {1300, 5, 1, 6, 0, 0, 1, 50}, {1320, 5, 2, 408, 0, 0, 1, 70},
                        {1400, 2, 4, 4050708, 0, 0, 3, -1}, {1430, 2, 2, 507, 0, 0, 2, 60},
                        {1530, 5, 3, 40608, 0, 0, 1, -1}, {1560, 5, 4, 3050709, 0, 0, 1, -1},
                        {1590, 2, 3, 40608, 0, 0, 1, -1}, {1620, 5, 4, 3050709, 0, 0, 1, -1},
                        {1650, 2, 3, 40608, 0, 0, 1, -1}, {1680, 2, 4, 3050709, 0, 0, 1, -1},
                        {1710, 5, 3, 40608, 0, 0, 1, -1}, {1740, 2, 4, 3050709, 0, 0, 1, -1},
                        {1770, 5, 3, 40608, 0, 0, 1, -1}};
                return;

            case 4:
                eventTable = new int[][]{{10, 5, 2, 408, 0, 0, 1, 50}, {50, 2, 1, 6, 0, 0, 3, 1000},
                        {60, 2, 1, 6, 0, 0, 3, 1000}, {70, 2, 2, 507, 0, 0, 3, 1000}, {120, 2, 3, 30609, 0, 0, 2, 50},
                        {170, 5, 2, 309, 0, 0, 1, 60}, {200, 5, 2, 507, 0, 0, 1, 60}, {240, 2, 2, 408, 0, 0, 3, 1000},
                        {260, 3, 1, 6, 0, 0, 2, 60}, {300, 2, 2, 507, 0, 0, 2, 60}, {330, 2, 1, 6, 0, 0, 4, 1000},
                        {350, 5, 1, 4, 0, 0, 1, 50}, {360, 5, 1, 5, 0, 0, 1, 50}, {365, 2, 2, 708, 0, 0, 3, 1000},
                        {370, 5, 1, 6, 0, 0, 1, 50}, {380, 5, 1, 7, 0, 0, 1, 50}, {385, 2, 2, 405, 0, 0, 3, 1000},
                        {390, 5, 1, 8, 0, 0, 1, 50}, {440, 2, 3, 40608, 0, 0, 3, 1000}, {480, 2, 2, 507, 0, 0, 3, 1000},
                        {540, 5, 3, 40608, 0, 0, 1, 50}, {600, 2, 2, 309, 0, 0, 2, 50}, {620, 2, 2, 408, 0, 0, 2, 50},
                        {680, 3, 1, 6, 0, 0, 2, 70}, {720, 2, 2, 309, 0, 0, 4, 1000}, {800, 3, 1, 4, 0, 0, 2, 50},
                        {840, 3, 1, 8, 0, 0, 2, 50}, {940, 5, 3, 40608, 0, 0, 1, 50}, {1050, 2, 1, 6, 0, 0, 4, 1000},
                        {1100, 5, 2, 309, 0, 0, 1, 50}, {1140, 5, 2, 309, 0, 0, 1, 50}, {1180, 5, 2, 309, 0, 0, 1, 50},
                        {1220, 5, 2, 309, 0, 0, 1, 50}, {1240, 2, 2, 408, 0, 0, 3, -1}, {1260, 5, 2, 309, 0, 0, 1, 50},
                        {1300, 2, 1, 6, 0, 0, 3, -1}, {1340, 5, 2, 507, 0, 0, 1, -1}, {1380, 5, 2, 507, 0, 0, 1, -1},
                        {1420, 2, 2, 1, 203, 3, 0, 50}, {1440, 2, 2, 1112, 201, -3, 0, 50},
                        {1700, 5, 2, 309, 0, 0, 1, 50}, {1850, 2, 1, 4, 0, 0, 2, 50}, {1950, 2, 2, 308, 0, 0, 2, 60},
                        {2100, 5, 1, 2, 0, 0, 1, 60}, {2200, 2, 1, 8, 0, 0, 2, 60}, {2300, 2, 1, 3, 0, 0, 2, 60},
                        {2400, 2, 1, 9, 0, 0, 2, 60}, {2500, 2, 1, 5, 0, 0, 3, 1000}, {2800, 5, 1, 3, 0, 0, 1, 60},
                        {2900, 4, 1, 4, 0, 0, 2, 60}, {3000, 5, 1, 9, 0, 0, 1, 60}};
                return;

            case 5:
                eventTable = new int[][]{{20, 4, 2, 507, 0, 0, 3, 1000}, {60, 4, 2, 408, 0, 0, 2, 60},
                        {100, 4, 2, 309, 0, 0, 2, 1000}, {150, 6, 2, 309, 0, 0, 1, 70}, {190, 4, 2, 408, 0, 0, 2, 60},
                        {250, 3, 1, 5, 0, 0, 2, 50}, {300, 6, 2, 309, 0, 0, 1, 60}, {360, 4, 2, 507, 0, 0, 4, -1},
                        {420, 4, 2, 507, 0, 0, 4, 1000}, {470, 4, 2, 309, 0, 0, 2, 60}, {510, 6, 1, 1, 2, 2, 0, 50},
                        {560, 4, 2, 309, 0, 0, 2, 60}, {580, 4, 2, 408, 0, 0, 3, 1000}, {600, 4, 1, 6, 0, 0, 2, 60},
                        {680, 3, 1, 4, 0, 0, 1, 60}, {740, 3, 1, 8, 0, 0, 1, 60}, {780, 4, 1, 5, 0, 0, 3, 1000},
                        {830, 6, 2, 408, 0, 0, 1, 60}, {900, 4, 4, 3050709, 0, 0, 2, 1000},
                        {950, 6, 2, 408, 0, 0, 1, 60}, {1000, 4, 2, 309, 0, 0, 2, 60}, {1050, 4, 2, 408, 0, 0, 2, 60},
                        {1090, 4, 2, 309, 0, 0, 4, -1}, {1120, 4, 1, 5, 0, 0, 4, -1}, {1150, 4, 1, 8, 0, 0, 4, 1000},
                        {1180, 6, 1, 4, 0, 0, 1, 50}, {1200, 3, 1, 7, 0, 0, 2, 50}, {1240, 6, 1, 9, 0, 0, 1, 50},
                        {1300, 4, 3, 40608, 0, 0, 2, 50}, {1340, 4, 2, 507, 0, 0, 2, 50},
                        {1380, 4, 3, 40608, 0, 0, 3, 1000}, {1430, 6, 2, 309, 0, 0, 1, 60},
                        {1530, 4, 4, 3050709, 0, 0, 5, -1}, {1550, 4, 1, 3, 0, 0, 2, 40}, {1554, 4, 1, 5, 0, 0, 2, 40},
                        {1558, 4, 1, 7, 0, 0, 2, 40}, {1562, 4, 1, 9, 0, 0, 2, 40}, {1600, 4, 2, 101, 102, 2, 2, 1000},
                        {1601, 4, 2, 1111, 102, -2, 2, 1000}, {1640, 4, 3, 40608, 0, 0, 4, -1},
                        {1641, 4, 4, 3050709, 0, 0, 4, -1}, {1680, 4, 3, 111111, 20304, -2, 2, 60},
                        {1690, 4, 3, 10101, 102, 2, 2, 60}, {1730, 4, 4, 3050709, 0, 0, 2, 30},
                        {1731, 4, 3, 40608, 0, 0, 2, 30}, {1770, 4, 4, 3050709, 0, 0, 2, 30},
                        {1771, 4, 3, 40608, 0, 0, 2, 30}};
                return;

            case 6:
                eventTable = new int[][]{{20, 4, 1, 6, 0, 0, 2, 70}, {50, 4, 3, 30609, 0, 0, 3, 1000},
                        {100, 6, 2, 408, 0, 0, 1, 60}, {150, 6, 1, 1, 3, 3, 0, 50}, {180, 6, 1, 11, 2, 3, 0, 50},
                        {210, 13, 1, 8, 0, 0, 4, -1}, {250, 3, 2, 408, 0, 0, 2, 60}, {300, 4, 1, 4, 0, 0, 3, 1000},
                        {320, 4, 1, 8, 0, 0, 3, 1000}, {350, 6, 2, 408, 0, 0, 1, 50}, {390, 4, 2, 306, 0, 0, 2, 50},
                        {430, 4, 2, 508, 0, 0, 3, 1000}, {480, 4, 3, 40608, 0, 0, 3, -1},
                        {510, 4, 2, 408, 0, 0, 3, 1000}, {540, 4, 2, 408, 0, 0, 3, 1000}, {550, 6, 1, 6, 0, 0, 1, 40},
                        {590, 4, 3, 40608, 0, 0, 2, 60}, {620, 4, 2, 507, 0, 0, 3, -1}, {680, 6, 1, 4, 0, 0, 1, 50},
                        {730, 6, 1, 8, 0, 0, 1, 50}, {780, 4, 2, 507, 0, 0, 3, 1000}, {820, 4, 3, 20304, 0, 0, 3, -1},
                        {860, 4, 3, 80910, 0, 0, 3, -1}, {900, 6, 1, 3, 0, 0, 1, 50}, {930, 3, 1, 5, 0, 0, 2, 50},
                        {950, 6, 1, 8, 0, 0, 1, 50}, {1000, 3, 1, 7, 0, 0, 2, 50}, {1020, 6, 1, 3, 0, 0, 1, 50},
                        {1100, 3, 1, 6, 0, 0, 2, 60}, {1150, 6, 1, 8, 0, 0, 1, 50}, {1200, 4, 2, 408, 0, 0, 3, 1000},
                        {1250, 4, 3, 50607, 0, 0, 2, 50}, {1300, 3, 1, 7, 0, 0, 2, 50}, {1350, 13, 1, 4, 0, 0, 3, -1},
                        {1400, 4, 2, 709, 0, 0, 3, 1000}, {1530, 13, 2, 509, 0, 0, 5, -1},
                        {1538, 13, 3, 40508, 0, 0, 2, -1}, {1542, 13, 2, 306, 0, 0, 5, -1},
                        {1560, 13, 2, 509, 0, 0, 2, 1000}, {1600, 13, 2, 408, 0, 0, 5, -1},
                        {1630, 6, 1, 6, 0, 0, 1, 50}, {1650, 6, 2, 309, 0, 0, 1, 50}, {1690, 13, 3, 40508, 0, 0, 5, -1},
                        {1710, 13, 2, 509, 0, 0, 2, -1}, {1717, 13, 3, 30607, 0, 0, 5, -1},
                        {1740, 13, 3, 50810, 0, 0, 2, -1}, {1760, 13, 2, 207, 0, 0, 5, -1},
                        {1780, 13, 3, 30609, 0, 0, 4, -1}};
                return;

            case 7:
                eventTable = new int[][]{{10, 4, 2, 408, 0, 0, 2, 50}, {50, 4, 2, 309, 0, 0, 2, 50},
                        {51, 4, 2, 408, 0, 0, 3, 1000}, {100, 6, 2, 309, 0, 0, 1, 50}, {152, 6, 1, 1, 2, 3, 0, 50},
                        {180, 13, 2, 306, 0, 0, 2, -1}, {200, 13, 1, 4, 0, 0, 5, -1}, {250, 4, 2, 507, 0, 0, 2, 50},
                        {251, 4, 2, 408, 0, 0, 2, 1000}, {270, 4, 2, 507, 0, 0, 2, 1000},
                        {290, 4, 2, 507, 0, 0, 2, 1000}, {291, 4, 2, 408, 0, 0, 2, 50}, {360, 6, 1, 4, 0, 0, 1, 50},
                        {380, 6, 1, 8, 0, 0, 1, 50}, {400, 4, 2, 507, 0, 0, 2, 50}, {440, 6, 2, 507, 0, 0, 1, 50},
                        {460, 4, 1, 7, 0, 0, 5, -1}, {485, 4, 2, 408, 0, 0, 2, 50}, {540, 3, 2, 408, 0, 0, 2, 50},
                        {580, 6, 1, 6, 0, 0, 1, 50}, {620, 4, 2, 309, 0, 0, 2, 70}, {650, 4, 2, 507, 0, 0, 4, 1000},
                        {660, 4, 2, 408, 0, 0, 4, 1000}, {710, 6, 2, 306, 0, 0, 1, 40}, {750, 6, 2, 407, 0, 0, 1, 50},
                        {800, 4, 2, 309, 0, 0, 4, 1000}, {820, 4, 2, 507, 0, 0, 2, 50}, {840, 4, 2, 309, 0, 0, 3, 1000},
                        {900, 3, 1, 6, 0, 0, 2, 50}, {930, 3, 1, 6, 0, 0, 2, 50}, {990, 6, 3, 40608, 0, 0, 1, 50},
                        {1050, 4, 5, 204060810, 0, 0, 4, -1}, {1120, 3, 2, 408, 0, 0, 2, 50},
                        {1200, 4, 2, 309, 0, 0, 2, 1000}, {1280, 4, 2, 408, 0, 0, 2, 50}, {1300, 4, 1, 6, 0, 0, 2, 40},
                        {1320, 4, 2, 408, 0, 0, 2, 50}, {1400, 6, 3, 40608, 0, 0, 1, 50}, {1430, 6, 1, 6, 0, 0, 1, 50},
                        {1580, 4, 4, 3050709, 0, 0, 1, -1}, {1610, 6, 3, 40608, 0, 0, 1, -2},
                        {1640, 4, 4, 3050709, 0, 0, 1, -1}, {1670, 6, 3, 40608, 0, 0, 1, -2},
                        {1700, 4, 4, 3050709, 0, 0, 1, -2}, {1730, 6, 3, 40608, 0, 0, 1, -2}};
                return;

            case 8:
                eventTable = new int[][]{{10, 3, 1, 7, 0, 0, 2, 50}, {50, 3, 1, 4, 0, 0, 2, 50}, {70, 13, 1, 5, 0, 0, 2, -1},
                        {120, 13, 2, 509, 0, 0, 2, 1000}, {170, 6, 1, 9, 0, 0, 1, 50}, {205, 6, 1, 6, 0, 0, 1, 50},
                        {240, 6, 1, 3, 0, 0, 1, 50}, {260, 4, 1, 9, 0, 0, 2, 50}, {290, 4, 1, 6, 0, 0, 2, 50},
                        {320, 4, 2, 309, 0, 0, 2, 50}, {360, 6, 1, 6, 0, 0, 1, 50}, {390, 4, 1, 3, 0, 0, 4, -1},
                        {392, 4, 1, 4, 0, 0, 4, -1}, {394, 4, 1, 5, 0, 0, 4, -1}, {440, 6, 2, 408, 0, 0, 1, 40},
                        {480, 4, 2, 507, 0, 0, 2, 40}, {540, 4, 3, 40608, 0, 0, 3, 1000}, {600, 3, 1, 4, 0, 0, 2, 50},
                        {640, 4, 2, 709, 0, 0, 3, 1000}, {680, 4, 2, 305, 0, 0, 3, 1000}, {720, 3, 1, 8, 0, 0, 2, 50},
                        {760, 13, 1, 8, 0, 0, 3, -1}, {770, 13, 1, 5, 0, 0, 3, -1}, {800, 13, 2, 307, 0, 0, 2, 1000},
                        {820, 13, 1, 4, 0, 0, 2, -1}, {840, 4, 1, 5, 0, 0, 2, 50}, {870, 13, 2, 609, 0, 0, 2, -1},
                        {920, 6, 2, 507, 0, 0, 1, 50}, {970, 6, 2, 309, 0, 0, 1, 50}, {1000, 4, 2, 507, 0, 0, 2, 50},
                        {1050, 4, 2, 309, 0, 0, 4, 1000}, {1080, 4, 4, 3050709, 0, 0, 2, 50},
                        {1100, 6, 2, 408, 0, 0, 1, 50}, {1150, 3, 2, 408, 0, 0, 2, 50}, {1200, 3, 1, 6, 0, 0, 2, 40},
                        {1250, 6, 2, 408, 0, 0, 1, 50}, {1280, 6, 2, 309, 0, 0, 1, 40}, {1320, 13, 2, 305, 0, 0, 2, -1},
                        {1340, 13, 1, 8, 0, 0, 2, -1}, {1350, 13, 1, 6, 0, 0, 5, -1}, {1380, 13, 2, 508, 0, 0, 4, -1},
                        {1400, 13, 2, 307, 0, 0, 3, 100}, {1420, 4, 2, 507, 0, 0, 3, 1000},
                        {1430, 4, 2, 408, 0, 0, 3, 50}, {1800, 4, 2, 309, 0, 0, 4, -1}, {1850, 4, 1, 4, 0, 0, 2, 50},
                        {1950, 4, 2, 308, 0, 0, 2, 60}, {2100, 4, 1, 2, 0, 0, 2, 60}, {2200, 4, 1, 8, 0, 0, 2, 60},
                        {2300, 4, 1, 3, 0, 0, 2, 60}, {2400, 4, 1, 9, 0, 0, 2, 60}, {2500, 4, 1, 5, 0, 0, 3, 1000},
                        {2800, 4, 1, 8, 0, 0, 2, 60}, {2900, 4, 1, 3, 0, 0, 2, 60}, {3000, 4, 1, 9, 0, 0, 2, 60}};
                return;
        }
    }

    // Build the scenery spawn schedule: frame*100000 + x*100 + image index
    void buildSpawnTable() {
        // Fifteen entries in frame order, from frame 77 to frame 1720; the same schedule serves
        // levels 5-8.
        spawnTable = new int[]{7704820, 11304818, 23005119, 44605320, 54809718, 67009019, 83404418, 87504520, 105404619,
                119810420, 124410818, 138402618, 154502720, 167308619, 172009520};
    }

    // Build the terrain tile rows
    void buildTerrainTiles() {
        // Levels 1-4 use 33 rows of slots 70-82, and levels 5-8 use 17 rows of slots 83-88;
        // updateBackground picks which rows are looped.
        if (level < 5) {
            terrainTiles = new byte[][]{{80, 81, 81, 77}, {79, 78, 77, 75}, {78, 80, 76, 82}, {74, 78, 78, 76}, {76, 82, 74, 77},
                    {78, 76, 75, 76}, {82, 74, 78, 79}, {75, 76, 82, 82}, {79, 72, 70, 76}, {78, 70, 77, 82},
                    {82, 74, 76, 75}, {76, 75, 78, 78}, {80, 81, 81, 77}, {79, 78, 77, 75}, {78, 80, 76, 82},
                    {74, 78, 78, 76}, {76, 82, 74, 77}, {78, 76, 75, 76}, {82, 74, 78, 79}, {75, 76, 74, 82},
                    {79, 72, 70, 76}, {78, 70, 77, 82}, {82, 74, 76, 75}, {76, 75, 78, 78}, {80, 81, 81, 77},
                    {79, 78, 77, 75}, {78, 80, 76, 82}, {74, 78, 78, 76}, {76, 74, 74, 77}, {78, 76, 75, 76},
                    {82, 74, 78, 79}, {75, 76, 74, 82}, {79, 72, 70, 76}};
            return;
        } else {
            terrainTiles = new byte[][]{{83, 85, 88, 84}, {83, 87, 88, 84}, {83, 86, 87, 84}, {83, 87, 86, 84}, {83, 85, 86, 84},
                    {83, 87, 88, 84}, {83, 85, 87, 84}, {83, 86, 87, 84}, {83, 87, 86, 84}, {83, 86, 87, 84},
                    {83, 88, 85, 84}, {83, 86, 85, 84}, {83, 85, 88, 84}, {83, 87, 88, 84}, {83, 86, 87, 84},
                    {83, 87, 86, 84}, {83, 85, 86, 84}};
            return;
        }
    }
}
