/*
 * Boots the game once in MicroEmulator's headless host, then stops its loop thread. From then on
 * the tests run every key press, update and paint on their own thread, one step at a time. All
 * tests share one canvas and its static state, so cover and newGame reset what an earlier test may
 * have left. keys, paint, walk and fight take the place of the phone's input and game loop.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import sample.MIDlet_Main;

/**
 * Starts the game once, as the phone does, in MicroEmulator's headless host, then lets the tests
 * press keys and step the screens themselves.
 */
final class Phone {
    static final List<Byte> STATES = new ArrayList<Byte>();
    static WarriorGameCanvas game;
    static Image screen;

    static synchronized WarriorGameCanvas start() throws Exception {
        if (game == null) {
            // An in-memory record store keeps saves out of files, and the system class loader lets
            // the tests see the same static fields as the game.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "sample.MIDlet_Main"});
            long end = System.currentTimeMillis() + 30000;
            // Polls every 5 ms for up to 30 seconds until the cover (state 0) shows, recording
            // each new state for CoverTest.
            while ((MIDlet_Main.game == null || WarriorGameCanvas.state != 0) && System.currentTimeMillis() < end) {
                if (STATES.isEmpty() || STATES.get(STATES.size() - 1) != WarriorGameCanvas.state) {
                    STATES.add(WarriorGameCanvas.state);
                }
                Thread.sleep(5);
            }
            STATES.add(WarriorGameCanvas.state);
            game = MIDlet_Main.game;
            // With the loop thread stopped, no second thread paints or updates while a test does.
            game.loopThread.interrupt();
            game.loopThread.join();
            // A 128 by 128 off-screen image that paint draws into and pixel reads from.
            screen = Image.createImage(128, 128);
        }
        return game;
    }

    /** The cover, reached as 退出游戏 leaves the board. */
    static WarriorGameCanvas cover() throws Exception {
        start();
        // Undoes any hideNotify a test left behind, then clears the battle and dropTile before
        // showing the cover with its first entry selected.
        game.showNotify();
        if (game.gameScreen != null) game.gameScreen.releaseResources();
        game.battleScreen = null;
        WarriorGameCanvas.dropTile = 0;
        game.setState((byte) 0);
        game.menuIndex = 0;
        return game;
    }

    /** 开始游戏 on the cover, then any key opens the blinds. */
    static Hero newGame() throws Exception {
        cover();
        keys(-5, -5);
        return game.gameData;
    }

    static void keys(int... codes) {
        for (int code : codes) game.keyPressed(code);
    }

    static void paint() {
        game.paint(screen.getGraphics());
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so results compare with plain 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    static void paintUntil(BooleanSupplier done) {
        // Gives up after 500 paints with an AssertionError.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) paint();
        if (!done.getAsBoolean()) throw new AssertionError("screen never reached the state");
    }

    /** Every random draw returns value. */
    static void fixRandom(final int value) {
        WarriorGameCanvas.random = new Random() {
            // Only nextInt() is overridden, so nextInt(int) and the other draws still come from
            // the real generator.
            public int nextInt() {
                return value;
            }
        };
    }

    /** Stands the hero on a cell facing sprite, then walks a roll of steps as the loop does. */
    static void walk(int row, int col, int sprite, int steps) {
        // The pixel position is column times 16 and row times 16. State 20 with moveSteps set is
        // the walk the loop would run after a roll, stepped here for up to 100 updates.
        game.gameData.setSpriteAt((byte) sprite, col * 16, row * 16);
        GameScreen.moveSteps = steps;
        GameScreen.state = 20;
        for (int i = 0; i < 100 && GameScreen.state == 20; i++) game.gameScreen.update(i);
    }

    /** Walks onto a monster cell and steps the battle to its command menu. */
    static Battle fight(int row, int col, int sprite) {
        walk(row, col, sprite, 1);
        // State 36 asks whether to challenge a monster met in passing; confirming accepts.
        if (GameScreen.state == 36) keys(-5);
        paintUntil(() -> WarriorGameCanvas.state == 15);
        // Paints through the battle's opening until its command menu, state 22.
        paintUntil(() -> game.battleScreen.state == 22);
        return game.battleScreen;
    }

    static void battleUntil(int state) {
        paintUntil(() -> game.battleScreen.state == state);
    }
}
