/*
 * Checks single game rules by calling canvas methods directly, with one emulator for the whole
 * class, started at the main menu before the tests and stopped after them. Steps that change
 * shared game state run inside onPhone, between frames. Pure computations on local arrays or
 * strings run on the test thread. Tests put back the fields they change, such as bossReloadCut and
 * state, so the tests after them still find the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run on the phone's event thread while the game waits in its main
 * menu.
 */
public class RulesTest {

    static Phone phone;
    static StrikersCanvas c;

    @BeforeClass
    public static void start() {
        phone = Phone.atMenu("memory");
        c = phone.canvas;
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void queryValuesKeepLettersAndEncodeTheRest() {
        assertEquals("Ab9-_.", c.encodeQueryValue("Ab9-_."));
        // Letters, digits, '-', '_' and '.' are kept. Everything else becomes % and two capital
        // hex digits: a space gives %20, @ gives %40 and & gives %26.
        assertEquals("Ann%20%40home%26x", c.encodeQueryValue("Ann @home&x"));
    }

    @Test
    public void highScoresNeedAStrictBeatMoveRowsDownAndSurviveTheStore() {
        phone.onPhone(() -> {
            // Starts from the stored table, not from whatever earlier steps left in memory.
            c.loadHighScores();
            byte[] second = c.highScores[1];
            byte[] third = c.highScores[2];
            c.score = 50000;
            // 50000 lands in row 2, below 100000 and the row 1 entry. Row 2 moves down to row 3,
            // and the bottom row drops out, leaving 10000 in row 4.
            assertEquals(2, c.insertHighScore());
            assertEquals(second, c.highScores[1]);
            assertEquals(third, c.highScores[3]);
            assertEquals("AAA--10000", c.formatScoreEntry(c.highScores[4]));
            c.score = 100;
            // 100 only ties the bottom row, which keeps its place; 6 means the score entered no
            // row.
            assertEquals(6, c.insertHighScore());
            c.saveHighScores();
            byte[][] saved = c.highScores;
            c.loadHighScores();
            for (int i = 0; i < 5; i++) {
                // Compares contents, since loading may put new arrays in the table.
                assertArrayEquals(saved[i], c.highScores[i]);
            }
        });
    }

    @Test
    public void steeringKeepsTheSpeedOnTheLongerAxis() {
        int[] bullet = new int[12];
        bullet[5] = 3;
        bullet[6] = 3;
        // The larger distance keeps the speed of 3, and the other axis is scaled: (30, 10) gives
        // (3, 30 ÷ 10 → 3 × 10 ÷ 30 = 1). (−10, −30) gives (−1, −3), and (0, 50) gives (0, 3).
        c.steerSprite(bullet, 30, 10);
        assertEquals(3, bullet[5]);
        assertEquals(1, bullet[6]);
        c.steerSprite(bullet, -10, -30);
        assertEquals(-1, bullet[5]);
        assertEquals(-3, bullet[6]);
        c.steerSprite(bullet, 0, 50);
        assertEquals(0, bullet[5]);
        assertEquals(3, bullet[6]);
    }

    @Test
    public void nearlyStraightLinesPutTheShotOff() {
        int[] shooter = new int[12];
        // (100, 8) refuses the shot and writes 5 into column 9. Once column 9 is cleared, (100, 5)
        // and (0, 100) fire and leave it at 0.
        assertFalse(c.canFireAt(shooter, 100, 8));
        assertEquals(5, shooter[9]);
        shooter[9] = 0;
        assertTrue(c.canFireAt(shooter, 100, 5));
        assertTrue(c.canFireAt(shooter, 0, 100));
        assertEquals(0, shooter[9]);
    }

    @Test
    public void slotsOpenBlockByBlockAndRunOut() {
        int[][] table = new int[20][9];
        c.clearSlots(table);
        // Clearing marks row 10 with 2 in column 0; that row is never handed out.
        assertEquals(2, table[10][0]);
        for (int i = 0; i < 10; i++) {
            assertEquals(i, c.findFreeSlot(table));
            table[i][0] = 1;
        }
        // With rows 0 to 9 used, the search skips row 10, hands out row 11 and changes row 10's
        // mark to 3.
        assertEquals(11, c.findFreeSlot(table));
        assertEquals(3, table[10][0]);
        for (int i = 11; i < 20; i++) {
            table[i][0] = 1;
        }
        assertEquals(-1, c.findFreeSlot(table));
        c.clearSlots(table);
        // Clearing again resets the mark to 2 and frees the used rows.
        assertEquals(2, table[10][0]);
        assertEquals(0, table[11][0]);
    }

    @Test
    public void killsScoreAndDropByTheirType() {
        phone.onPhone(() -> {
            c.score = 0;
            c.dropChance = 1000;
            int[] enemy = {1, 2, 36, 50, 50, 0, 2, 0, 100, 0, 9, 9};
            // A type 2 enemy adds 100 to the score. Its row stays in use as type 20, 21 or 23,
            // column 4 goes from 50 to 42, and dropChance falls by 9.
            c.killSprite(enemy);
            assertEquals(100, c.score);
            assertEquals(1, enemy[0]);
            assertTrue(enemy[1] == 20 || enemy[1] == 21 || enemy[1] == 23);
            assertEquals(42, enemy[4]);
            assertEquals(991, c.dropChance);
            c.dropChance = -10;
            enemy = new int[]{1, 4, 38, 50, 50, 0, 2, 0, 100, 0, 8, 8};
            c.killSprite(enemy);
            // With dropChance below 0, a type 4 enemy leaves no row behind.
            assertEquals(0, enemy[0]);
            int[] part = {1, 11, 41, 0, 0, 0, 0, 0, 40, 0, 8, 10};
            c.killSprite(part);
            // The boss part (type 11) adds 1100, taking the score from 100 to 1200. It becomes
            // type 24 with 99 in column 2, and bossReloadCut becomes 5.
            assertEquals(1200, c.score);
            assertEquals(24, part[1]);
            assertEquals(99, part[2]);
            assertEquals(5, c.bossReloadCut);
            int[] tank = {1, 5, 35, 50, 50, 0, 1, 0, 80, 0, 7, 11};
            c.killSprite(tank);
            // The tank either goes or stays as type 22, moving at scrollSpeed in column 6.
            assertTrue(tank[0] == 0 || tank[1] == 22 && tank[6] == c.scrollSpeed);
            c.bossReloadCut = 0;
        });
    }

    @Test
    public void uploadRepliesLeadToTheirScreens() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // A port that was open and is now closed, so the fetch below is refused.
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        phone.onPhone(() -> {
            Image screen = Image.createImage(128, 128);
            c.serverReply = "OK";
            c.state = StrikersCanvas.STATE_UPLOADING_BYTE;
            // Painting in the uploading state reads serverReply and moves on to the state it leads
            // to.
            c.paint(screen.getGraphics());
            assertEquals(StrikersCanvas.STATE_UPLOADED_BYTE, c.state);
            int[] line = new int[128 * 12];
            String[] replies = {"Err|2", "Err|6", "ERROR!", ""};
            for (String reply : replies) {
                c.serverReply = reply;
                c.state = StrikersCanvas.STATE_UPLOADING_BYTE;
                c.paint(screen.getGraphics());
                assertEquals(StrikersCanvas.STATE_UPLOAD_ERROR_BYTE, c.state);
                // The first paint moves to the error state; the second one draws the error screen.
                c.paint(screen.getGraphics());
                screen.getRGB(line, 0, 128, 0, 30, 128, 12);
                boolean ownLine = false;
                for (int pixel : line) {
                    // Masks out alpha, then looks for any pixel that is not white in the 12 rows
                    // from y 30. Only the Err| replies draw such a line.
                    ownLine |= (pixel & 0xffffff) != 0xffffff;
                }
                assertEquals(reply.startsWith("Err|"), ownLine);
            }
            c.fetchScoreUpload("GameName=strikers&PlayerName=A&Score=1");
            // A refused connection leaves "ERROR!" as the reply.
            assertEquals("ERROR!", c.serverReply);
            c.nameField = new TextField("", "   ", 50, TextField.ANY);
            c.state = StrikersCanvas.STATE_SUBMIT_BYTE;
            c.paint(screen.getGraphics());
            // A name of only spaces sends the game back to name input.
            assertEquals(StrikersCanvas.STATE_NAME_INPUT_BYTE, c.state);
            c.state = StrikersCanvas.STATE_MAIN_MENU;
        });
    }
}
