/*
 * Plays Strikers in the headless emulator through Phone, one test for each job. Each test starts
 * at the main menu or in play, presses key codes and then polls the canvas state. Where a job
 * would take too long to reach by playing, a test sets canvas fields on the event thread, such as
 * the level, the lives or the score, and then watches the game react. The helpers build on each
 * other: loseLastLife sets up a single life and then calls hit. The fields phone and c are reset
 * by every test, and stop in @After ends the game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test a job of ../shared/JOBS.md, each played in the emulator the way a user plays it. */
public class JobsTest {

    static final int LEFT_SOFT = Phone.LEFT_SOFT, RIGHT_SOFT = Phone.RIGHT_SOFT, UP = Phone.UP, DOWN = Phone.DOWN,
            LEFT = Phone.LEFT, RIGHT = Phone.RIGHT;

    /**
     * Set anew by every test, through start or the Phone constructor; null until then, which stop
     * checks for.
     */
    Phone phone;
    StrikersCanvas c;

    /**
     * Returns only once the main menu is shown and takes input, so the first key a test presses is
     * not lost.
     */
    void start(String rms) {
        phone = Phone.atMenu(rms);
        c = phone.canvas;
    }

    /**
     * The plane is counted in RIGHT presses from the first entry of the selection screen, so plane
     * 2 means two presses.
     */
    void play(int plane) {
        start("memory");
        phone.takeOff(plane);
        invulnerable();
    }

    /** Keeps enemies from ending the run while a test waits for something else. */
    void invulnerable() {
        // The change runs on the event thread, between two frames, so the game loop never sees
        // only half of it.
        phone.onPhone(() -> {
            c.invulnerableTimer = 1000000;
            c.invulnerable = true;
        });
    }

    /** Puts an enemy bullet on the plane, as a shot that has just arrived. */
    void hit() {
        phone.onPhone(() -> {
            // Turns off the invulnerability that play set, so that this shot can count. The
            // callers then wait for the shield, the lives or the prompt to change.
            c.invulnerableTimer = 0;
            c.invulnerable = false;
            // Needs a free row in the bullet table; findFreeSlot gives -1 when there is none.
            int slot = c.findFreeSlot(c.bullets);
            // Column 0 set to 1 marks the row as used. Columns 3 and 4 take the plane's position,
            // and columns 5 and 6, the speeds that steerSprite sets, stay 0, so the bullet does
            // not move off the plane.
            c.bullets[slot] = new int[]{1, 31, 89, c.player.x, c.player.y, 0, 0, 2, 2};
        });
    }

    /** Loses the last life of the run and waits for the score-upload prompt. */
    void loseLastLife() {
        phone.onPhone(() -> {
            c.lifeCount = 1;
            // Puts the bonus threshold out of reach, so a bonus life cannot add a life back before
            // the hit lands.
            c.nextBonusScore = Integer.MAX_VALUE;
        });
        // With one life left, this hit ends the run.
        hit();
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_SCORE_PROMPT_BYTE);
    }

    /** Plays the current level to its end with key 0 and waits for the next one to start. */
    void nextLevel(int level) {
        // 48 is MIDP's code for key 0.
        phone.press(48);
        // Both checks are needed because the level number changes before play resumes;
        // keyZeroEndsTheLevel already sees level 2 in STATE_TRANSITION.
        Phone.waitFor(() -> c.level == level && c.state == StrikersCanvas.STATE_PLAY);
        invulnerable();
    }

    /** Takes every hit point from the boss's parts, rows 0 to parts - 1. */
    void destroyBoss(int parts) {
        phone.onPhone(() -> {
            for (int i = 0; i < parts; i++) {
                // Sets column 7 of each part to 0. The game finishes the parts off on its own, so
                // the callers wait for the next state instead of checking anything here.
                c.sprites[i][7] = 0;
            }
        });
    }

    /**
     * Counts only used rows, those with 1 in column 0. Rows marked 2 or 3 by clearSlots, and free
     * rows, never match.
     */
    boolean anyRow(int[][] table, int type) {
        for (int[] row : table) {
            if (row[0] == 1 && row[1] == type) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stop() throws Exception {
        // phone stays null when a test fails before start, for example inside the Phone
        // constructor.
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void startShowsTwoSplashesThenTheMenuAndCreatesTheStore() throws Exception {
        // Uses the constructor rather than atMenu, so the test can see the splashes that come
        // before the menu.
        phone = new Phone("memory");
        c = phone.canvas;
        Phone.waitFor(() -> c.titleImage != null);
        assertEquals(StrikersCanvas.STATE_TITLE, c.state);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_SECOND_SPLASH);
        long second = System.currentTimeMillis();
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_MAIN_MENU);
        // second is read only after waitFor sees the state, up to one 10 ms poll late. The check
        // therefore asks that the second splash lasts at least about 3.9 s.
        assertTrue(System.currentTimeMillis() - second >= 3900);
        assertNotNull(c.gameImages[96]);
        // A score entry is formatted as three name letters, two dashes and the score. The rows run
        // from 100000 in row 0 down to 100 in row 4.
        assertEquals("AAA--100000", c.formatScoreEntry(c.highScores[0]));
        assertEquals("AAA--100", c.formatScoreEntry(c.highScores[4]));
        // One record for each of the five rows; highScoresAreReadFromTheStore shows that record 1
        // holds row 0.
        phone.onPhone(() -> assertEquals(5, RecordStore.openRecordStore("striker", false).getNumRecords()));
        // A pause and resume, as when the window is minimized and restored, keeps this game.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // An empty step returns only after the event thread has handled what startApp queued, so
        // the check below sees the display after the resume.
        phone.onPhone(() -> { });
        assertSame(c, phone.display.getCurrent());
    }

    @Test
    public void mainMenuCursorWrapsAndTheLeftSoftKeyPicks() {
        start("memory");
        // Down from entry 0 gives 1; two UP presses then go 1 → 0 → 4, so the menu has five
        // entries and wraps at both ends.
        phone.press(DOWN);
        assertEquals(1, c.menuIndex);
        phone.press(UP, UP);
        assertEquals(4, c.menuIndex);
        phone.press(DOWN);
        assertEquals(0, c.menuIndex);
        // Entry 1 opens the options.
        phone.press(DOWN, LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_OPTIONS_MENU, c.state);
    }

    @Test
    public void optionsSetTheDifficultyAndMuteTheSound() throws Exception {
        start("memory");
        // Entry 1 again, then the presses that set the difficulty. They leave reloadOffset at 25
        // and return to the main menu.
        phone.press(DOWN, LEFT_SOFT, LEFT_SOFT, DOWN, LEFT_SOFT);
        assertEquals(25, c.reloadOffset);
        assertEquals(StrikersCanvas.STATE_MAIN_MENU, c.state);
        phone.press(DOWN, LEFT_SOFT, DOWN, LEFT_SOFT, DOWN, LEFT_SOFT);
        // muted is private, so it is read by reflection through phone.field.
        assertEquals(true, phone.field("muted"));
        phone.press(DOWN, LEFT_SOFT, RIGHT_SOFT);
        assertEquals(StrikersCanvas.STATE_MAIN_MENU, c.state);
    }

    @Test
    public void helpScrollsToItsLastLineAndWraps() {
        start("memory");
        // Entry 2 opens the help.
        phone.press(DOWN, DOWN, LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_HELP, c.state);
        assertEquals(37, c.helpText.length);
        // UP from the top wraps to the last scroll position. With 37 lines, the last line (index
        // 36) is at menuIndex + 7, so menuIndex becomes 29.
        phone.press(UP);
        assertEquals("cancel selection.", c.helpText[c.menuIndex + 7]);
        phone.press(DOWN);
        assertEquals(0, c.menuIndex);
        phone.press(RIGHT_SOFT);
        assertEquals(StrikersCanvas.STATE_MAIN_MENU, c.state);
        // Leaving the help sets helpText back to null.
        assertNull(c.helpText);
    }

    @Test
    public void highScoresAreReadFromTheStore() {
        start("memory");
        phone.onPhone(() -> {
            RecordStore store = RecordStore.openRecordStore("striker", false);
            // Record 1 holds row 0: the name bytes come first, then the score bytes 0, 0, 3, 9.
            // These read as 3 × 256 + 9 = 777, giving BOB--777.
            store.setRecord(1, new byte[]{'B', 'O', 'B', 0, 0, 3, 9}, 0, 7);
            store.closeRecordStore();
        });
        // Two UP presses go 0 → 4 → 3; entry 3 reads the table again from the store before showing
        // it.
        phone.press(UP, UP, LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_HIGH_SCORES, c.state);
        assertEquals("BOB--777", c.formatScoreEntry(c.highScores[0]));
    }

    @Test
    public void newGamePicksAPlaneTakesOffAndOpensLevelOne() {
        start("memory");
        phone.press(LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_PLANE_SELECT, c.state);
        // LEFT from plane 0 wraps to 2, so there are three planes.
        phone.press(LEFT);
        assertEquals(2, c.menuIndex);
        // planeImages[2] is replaced as the cursor moves. It holds gameImages[0] at plane 2, and
        // gameImages[14] once two RIGHT presses take the cursor 2 → 0 → 1.
        assertSame(c.gameImages[0], c.planeImages[2]);
        phone.press(RIGHT, RIGHT);
        assertSame(c.gameImages[14], c.planeImages[2]);
        phone.press(LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_TAKE_OFF, c.state);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_TRANSITION);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_PLAY);
        assertEquals(1, c.level);
        assertEquals(1, c.plane);
        assertEquals(6, c.player.frameCount);
    }

    @Test
    public void playFiresScoresMovesWithinTheScreenAndGivesABonusLife() {
        play(0);
        // Key 51 (3) sets a delay on the plane, the count of frames before it fires again.
        phone.press(51);
        assertTrue(c.player.delay > 0);
        Phone.waitFor(() -> c.score >= 100);
        // The key is pressed and not released, so it stays held until the release below.
        phone.access().keyPressed(RIGHT);
        Phone.waitFor(() -> c.player.x == 120);
        assertEquals(4, c.player.frameIndex);
        int frame = c.frameCounter;
        // Four more frames pass with the key held, and x stays at 120: that is the plane's
        // right-hand limit.
        Phone.waitFor(() -> c.frameCounter > frame + 3);
        assertEquals(120, c.player.x);
        phone.access().keyReleased(RIGHT);
        // Passing the threshold adds a life, from 3 to 4, and moves the next threshold to 40000.
        phone.onPhone(() -> c.score = c.nextBonusScore + 1);
        Phone.waitFor(() -> c.nextBonusScore == 40000);
        assertEquals(4, c.lifeCount);
    }

    @Test
    public void bombOfPlaneZeroFiresHeavyShots() {
        play(0);
        // Key 49 (1) sets off the bomb and takes the bomb count to 0.
        phone.press(49);
        assertEquals(0, c.bombCount);
        assertTrue(c.bombActive);
        Phone.waitFor(() -> anyRow(c.effects, 34));
        Phone.waitFor(() -> !c.bombActive);
    }

    @Test
    public void keyZeroEndsTheLevelAndTheNextOneStarts() {
        play(0);
        // A score that is not zero shows that levelStartScore takes the score when the level
        // changes.
        phone.onPhone(() -> c.score = 1234);
        phone.press(48);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_LEVEL_CLEAR);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_TRANSITION);
        assertEquals(2, c.level);
        assertEquals(c.score, c.levelStartScore);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_PLAY);
    }

    @Test
    public void levelFourBossMovesAndFallsThenLevelFiveHasTheSecondGround() {
        play(0);
        // Key 0 ends level 3, so play starts on level 4. Key 0 pressed on level 4 then brings the
        // boss instead of STATE_LEVEL_CLEAR.
        phone.onPhone(() -> c.level = 3);
        nextLevel(4);
        phone.press(48);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_FIRST_BOSS);
        int cameraY = c.cameraY;
        // A rising cameraY shows that the boss has started moving.
        Phone.waitFor(() -> c.cameraY > cameraY + 5);
        // The boss falls on the last row of its loop with the plane low, so the scroll passes row
        // 32 before the plane is off the top.
        phone.onPhone(() -> {
            c.scrollRow = 32;
            c.scrollOffset = -32;
            c.player.y = 120;
        });
        destroyBoss(6);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_LEVEL_CLEAR);
        Phone.waitFor(() -> c.level == 5 && c.state == StrikersCanvas.STATE_PLAY);
        // On level 5 the terrain starts with tile 83 and sprites of type 24 appear, where level 4
        // had none of these.
        assertEquals(83, c.terrainTiles[0][0]);
        Phone.waitFor(() -> anyRow(c.sprites, 24));
    }

    @Test
    public void finalBannerAfterLevelEightLoopsToLevelOneOnHard() {
        play(0);
        phone.onPhone(() -> {
            // The spawn table is built again from the new level.
            c.level = 7;
            c.buildSpawnTable();
        });
        nextLevel(8);
        phone.press(48);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_SECOND_BOSS);
        destroyBoss(7);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_FINAL_BANNER);
        // The banner waits for this image before the key below is pressed.
        Phone.waitFor(() -> c.gameImages[111] != null);
        phone.press(LEFT_SOFT);
        Phone.waitFor(() -> c.level == 1 && c.state == StrikersCanvas.STATE_PLAY);
        assertEquals(27, c.reloadOffset);
    }

    @Test
    public void inGameMenuPausesResumesAndLeavesForTheMainMenu() {
        play(0);
        phone.press(LEFT_SOFT);
        // Pausing stops the repaints (repaintPending false); resuming asks for one again.
        assertEquals(StrikersCanvas.STATE_GAME_MENU, c.state);
        assertFalse(c.repaintPending);
        phone.press(LEFT_SOFT);
        assertEquals(StrikersCanvas.STATE_PLAY, c.state);
        assertTrue(c.repaintPending);
        // The second entry of the in-game menu leaves for the main menu and sets the score back to
        // 0.
        phone.press(LEFT_SOFT, DOWN, LEFT_SOFT);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_MAIN_MENU && c.inputEnabled);
        assertEquals(0, c.score);
    }

    @Test
    public void hitsEmptyTheShieldFirstThenCostALifeAndTheLastOneLeadsToThePrompt() {
        // Plane 2 has a shield of 6. A hit takes shield before lives, so the lives stay at 3.
        play(2);
        hit();
        Phone.waitFor(() -> c.player.shield < 6);
        assertEquals(3, c.lifeCount);
        phone.onPhone(() -> c.player.shield = 1);
        hit();
        // With the shield at 1 the next hit costs a life: a respawn follows with the plane
        // invulnerable and 2 lives left.
        Phone.waitFor(() -> c.respawnTimer > 0);
        Phone.waitFor(() -> c.lifeCount == 2);
        assertTrue(c.invulnerable);
        loseLastLife();
        // uploadPrompts counts the prompts shown. It goes from 0 to 1 here.
        assertEquals(1, c.uploadPrompts);
    }

    @Test
    public void scoreUploadReachesTheServerWithTheNameAsTyped() throws Exception {
        ScoreServer server = new ScoreServer();
        // Port 0 lets the system pick a free port.
        int port = server.start(0).getAddress().getPort();
        // The game's HTTP request goes to the proxy, so whatever host it names, this local server
        // answers.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        play(0);
        loseLastLife();
        // Key 49 at the prompt opens the name form; key 50 would skip the upload.
        phone.press(49);
        Phone.waitFor(() -> c.nameForm != null && phone.display.getCurrent() == c.nameForm);
        // While the server has not answered the game keeps painting "Uploading..."; a dropped
        // connection leads to the error screen, and any key back to the form.
        try (ServerSocket held = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
            phone.onPhone(() -> c.nameField.setString("Ann"));
            phone.access().commandAction(c.confirmCommand, c.nameForm);
            // held accepts the connection but never answers it, so the game stays in the uploading
            // state until request.close drops the connection.
            Socket request = held.accept();
            Phone.waitFor(() -> c.state == StrikersCanvas.STATE_UPLOADING_BYTE);
            phone.onPhone(() -> assertNull(c.serverReply));
            request.close();
        }
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_UPLOAD_ERROR_BYTE);
        // The server is put back before the retry, so the second upload reaches it.
        System.setProperty("http.proxyPort", String.valueOf(port));
        Form failed = c.nameForm;
        phone.press(48);
        // Any key on the error screen builds a new form; failed makes sure a fresh one is shown.
        Phone.waitFor(() -> c.nameForm != failed && phone.display.getCurrent() == c.nameForm);
        phone.onPhone(() -> c.nameField.setString("Ann @home"));
        phone.access().commandAction(c.confirmCommand, c.nameForm);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_UPLOADED_BYTE);
        // The server decodes the query, so a space and @ arrive exactly as they were typed.
        assertEquals("GameName=strikers PlayerName=Ann @home Score=" + c.scoreValue, server.entries.get(0));
        phone.press(48);
        assertEquals(StrikersCanvas.STATE_GAME_OVER, c.state);
    }

    @Test
    public void gameOverContinueRestartsTheSameLevel() {
        play(0);
        phone.onPhone(() -> c.level = 3);
        loseLastLife();
        // Key 50 turns the upload down, which leads straight to game over.
        phone.press(50);
        assertEquals(StrikersCanvas.STATE_GAME_OVER, c.state);
        phone.press(LEFT_SOFT);
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_PLAY);
        // The left soft key continues on the same level 3, with 3 lives and the score back at 0.
        assertEquals(3, c.level);
        assertEquals(3, c.lifeCount);
        assertEquals(0, c.score);
    }

    @Test
    public void newHighScoreIsNamedSavedAndKeptAfterARestart() throws Exception {
        File home = new File(System.getProperty("user.home"), ".microemulator");
        if (home.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(home.toPath())) {
                // Deleting in reverse order removes every file before its folder. The file store
                // then starts again from the default table.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        start("file");
        phone.takeOff(0);
        phone.onPhone(() -> {
            // 30000 falls between the default 50000 and 25000 rows, so it takes row 2.
            c.score = 30000;
            c.nextBonusScore = Integer.MAX_VALUE;
        });
        loseLastLife();
        // Key 50 turns the upload down. The second entry of the game-over screen then shows the
        // table with the new row selected.
        phone.press(50, DOWN, LEFT_SOFT);
        assertEquals(2, c.selectedScore);
        int score = c.score;
        assertEquals("AAA--" + score, c.formatScoreEntry(c.highScores[2]));
        assertEquals("AAA--25000", c.formatScoreEntry(c.highScores[3]));
        // DOWN steps the first letter from A to B; RIGHT moves to the second letter; UP steps it
        // back from A, wrapping round to Z. The left soft key keeps BZA, after which selectedScore
        // is 6, the same value insertHighScore returns for no row.
        phone.press(DOWN, RIGHT, UP, LEFT_SOFT);
        assertEquals(6, c.selectedScore);
        // Leaves the table; UP from entry 0 wraps to entry 4. The next key goes through send
        // alone, with no wait on the event thread, because the MIDlet ends on it.
        phone.press(LEFT_SOFT, UP);
        phone.send(LEFT_SOFT);
        phone.waitForEnd();
        start("file");
        // The restarted MIDlet reads the name back from the file store.
        assertEquals("BZA--" + score, c.formatScoreEntry(c.highScores[2]));
    }

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        start("memory");
        phone.press(UP);
        // UP from entry 0 wraps to entry 4, which ends the MIDlet.
        phone.send(LEFT_SOFT);
        phone.waitForEnd();
        // The game loop has ended, so the thread field is null once more.
        assertNull(phone.field("gameThread"));
    }

    @Test
    public void soundAndVibrationGoThroughTheNokiaClasses() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DeviceControl.startVibra writes to standard output, so the test reads the vibration from
        // there; finally restores the console even when an assertion fails.
        System.setOut(new PrintStream(out, true));
        try {
            start("memory");
            // Moving the menu cursor starts a sound.
            phone.press(DOWN);
            assertEquals(Sound.SOUND_PLAYING, ((Sound) phone.field("sound")).getState());
            phone.press(UP);
            phone.takeOff(0);
            hit();
            Phone.waitFor(() -> out.toString().contains("Vibra 100 for 300 ms"));
        } finally {
            System.setOut(console);
        }
    }

    // The rules behind the jobs that only show in play.

    @Test
    public void bombsOfPlanesOneAndTwoLayACarpetAndFreezeTheEnemies() {
        play(1);
        phone.onPhone(() -> {
            // Pressing the key directly, on the event thread, counts the effects in the same step,
            // before any frame can move or remove them.
            c.keyPressed(49);
            int carpet = 0;
            for (int[] row : c.effects) {
                // Eight used effect rows of type 30 with 24 in column 2.
                carpet += row[0] == 1 && row[1] == 30 && row[2] == 24 ? 1 : 0;
            }
            assertEquals(8, carpet);
        });
        Phone.waitFor(() -> !c.bombActive);
        // Leaves for the main menu through the in-game menu and starts again with plane 2.
        phone.press(LEFT_SOFT, DOWN, LEFT_SOFT);
        phone.takeOff(2);
        invulnerable();
        phone.onPhone(() -> {
            c.player.shield = 1;
            c.keyPressed(49);
            // Plane 2's bomb fills its shield back up from 1 to 6.
            assertEquals(6, c.player.shield);
        });
        int frame = c.frameCounter;
        Phone.waitFor(() -> c.bombTimer < 30);
        // frameCounter stays the same while bombTimer runs down.
        assertEquals(frame, c.frameCounter);
        Phone.waitFor(() -> !c.bombActive);
    }

    @Test
    public void lastLifeAfterThreePromptsGoesStraightToTheHighScores() {
        play(0);
        phone.onPhone(() -> {
            // After three earlier prompts, losing the last life skips the prompt. 60000 takes row
            // 1, under the default 100000.
            c.uploadPrompts = 3;
            c.score = 60000;
            c.lifeCount = 1;
            c.nextBonusScore = Integer.MAX_VALUE;
        });
        hit();
        Phone.waitFor(() -> c.state == StrikersCanvas.STATE_HIGH_SCORES);
        assertEquals(1, c.selectedScore);
    }
}
