/*
 * Starts Strikers in the headless microemulator with a resizable 128 by 128 device, the system
 * class loader and a record store that is kept in memory or in files. It then finds the
 * StrikersCanvas that the MIDlet shows. Tests drive the canvas through the emulator's
 * DisplayAccess key events and run steps on the event thread through Display.callSerially. Every
 * wait polls every 10 ms and fails the test after 60 seconds.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the phone for the tests: starts Strikers in the emulator without a window, as the phone
 * starts it, sends key codes the way the phone sends them and waits for the game's state.
 */
class Phone {

    /**
     * The negative codes the emulator passes to the canvas for the soft keys and the arrow keys.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    interface Step {
        void run() throws Exception;
    }

    final MIDlet midlet;
    final Display display;
    final StrikersCanvas canvas;

    /** Starts the MIDlet with the given record store, "memory" or "file". */
    Phone(String rms) {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--resizableDevice", "128", "128", "Strikers"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        // Headless.main returns before the canvas is set current, so this waits for it.
        waitFor(() -> display.getCurrent() instanceof StrikersCanvas);
        canvas = (StrikersCanvas) display.getCurrent();
    }

    /** Starts the MIDlet and waits for the main menu. */
    static Phone atMenu(String rms) {
        Phone phone = new Phone(rms);
        waitFor(() -> phone.canvas.state == StrikersCanvas.STATE_MAIN_MENU && phone.canvas.inputEnabled);
        return phone;
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            // Fails the test through JUnit rather than blocking forever.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key once the game takes input. */
    void send(int key) {
        // Keys sent while input is off would be lost, so this waits until the game takes input
        // again.
        waitFor(() -> canvas.inputEnabled);
        DisplayAccess access = access();
        access.keyPressed(key);
        access.keyReleased(key);
    }

    /** Sends keys one by one, each once the one before is handled. */
    void press(int... keys) {
        for (int key : keys) {
            send(key);
            // An empty step returns only once the event thread reaches it, so the next key waits
            // until this one has been handled.
            onPhone(() -> { });
        }
    }

    /** Waits until the emulator has destroyed the MIDlet. */
    void waitForEnd() {
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** Runs a step on the phone's event thread, between two frames, and waits for it. */
    void onPhone(Step step) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the step on another thread. The array carries the step's exception
        // back, and it is thrown again below so that an assertion inside a step fails the test.
        Throwable[] failure = new Throwable[1];
        display.callSerially(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
            // Counted down even after a failure, so the await below never waits out its timeout
            // for a failed step.
            done.countDown();
        });
        try {
            assertTrue(done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Picks a plane on the selection screen and waits until play begins on level 1. */
    void takeOff(int plane) {
        press(LEFT_SOFT);
        waitFor(() -> canvas.state == StrikersCanvas.STATE_PLANE_SELECT);
        for (int i = 0; i < plane; i++) {
            press(RIGHT);
        }
        // takeOff waits for input as well as for STATE_PLAY, so the first key of play is not lost.
        press(LEFT_SOFT);
        waitFor(() -> canvas.state == StrikersCanvas.STATE_PLAY && canvas.inputEnabled);
    }

    /** Reads a private field of the canvas. */
    Object field(String name) throws Exception {
        Field field = StrikersCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /** Ends the game loop, so that the next test's game runs alone. */
    void stop() throws Exception {
        Field field = StrikersCanvas.class.getDeclaredField("gameThread");
        field.setAccessible(true);
        // Setting the private thread field to null is how the game loop is ended; this does not
        // wait for the loop to stop.
        field.set(canvas, null);
    }
}
