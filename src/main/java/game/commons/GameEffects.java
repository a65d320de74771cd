/*
 * Runs timed visual effects: rain, snow, a mirage shimmer, lightning bolts, camera shake and a
 * shower of falling sprites, plus one-shot explosion and death animations and a corner highlight
 * frame. Each effect is started by a start or add method that sets its flag and timers. animateAll
 * then advances every enabled effect by Mystery.FrameTimeI each frame, and the quake, lightning
 * and rain effects turn their own flags off when their total time runs out. Drawing is split into
 * a world-coordinate pass for rain, mirage and lightning, and a screen-coordinate pass for the
 * falling sprites. All state lives in the shared instance, and the camera passed to start, animate
 * and draw must describe the same view.
 */
package game.commons;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.Camera;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.worldpck.GameSimpleObjectAnimate;

import java.lang.reflect.Array;
import java.util.Vector;

import legacy.AnimSprite;
import legacy.ImageLevelAreaDesc;

public class GameEffects {

    /**
     * Frame types read by drawHightlightFrame; any other value falls back to the yellow sprites.
     */
    public static final int HIGHTLIGHT_FRAME_TYPE_YELLOW = 2;
    public static final int HIGHTLIGHT_FRAME_TYPE_GREEN = 3;
    public static final int HIGHTLIGHT_FRAME_TYPE_RED = 4;

    /**
     * The quake offset is re-rolled once per 50 ms of accumulated frame time, with a magnitude of
     * randInt(QUAKE_STEP) + 1.
     */
    private static final int QUAKE_TIME = 50;
    private static final int QUAKE_STEP = 1;
    /**
     * The length of this array sets how many parallel strands each bolt has (six here), and each
     * strand is drawn in its own entry's color.
     */
    private static final int LIGHT_COLOR[] = {0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff};
    /**
     * A bolt is built from vertical segments LIGHT_STEP tall, and each point is jittered sideways
     * by randInt(21) - 10, so within plus or minus LIGHT_OFFS.
     */
    private static final int LIGHT_STEP = 30;
    private static final int LIGHT_OFFS = 10;
    private static final int LIGHT_TIME = 50;
    /**
     * Rain and snow streaks are scattered to new random places once per RAIN_TIME.
     */
    private static final int RAIN_TIME = 100;
    private static final int RAIN_COLOR = 0x2CB7FF;
    private static final int SNOW_COLOR = 0xb0d9fd;

    /**
     * A new falling sprite spawns every 100 ms, and all of them move down one step every 25 ms,
     * each by its own step between the min and max.
     */
    private static final int SKULL_CREATE_TIME = 100;
    private static final int SKULL_FALL_TIME = 25;
    private static final int SKULL_FALL_STEP_MIN = GPHelper.ptsToGp(2);
    private static final int SKULL_FALL_STEP_MAX = GPHelper.ptsToGp(5);


    /**
     * The single instance that all callers share; it is built eagerly when the class loads.
     */
    public final static GameEffects instance = new GameEffects();

    private boolean drawFallSkulls = false;
    private Vector fallSkulls = new Vector();
    /**
     * Both accumulators keep the leftover time after each tick, so tick rates don't drift with
     * uneven frame times.
     */
    private int fallSkullsAccumTime;
    private int fallSkullsCreateAccumTime;

    private boolean drawMirage = false;
    private MiragePiece[] miragePcs;
    /**
     * These gp defaults are replaced by the raw constructor arguments whenever initMirage runs on
     * a non-OpenGL renderer.
     */
    private int mirageW = GPHelper.ptsToGp(22);
    private int mirageH = GPHelper.ptsToGp(22);
    /**
     * mirageBuffer is the canvas of mirageImage, so drawing into the buffer changes what
     * mirageImage shows.
     */
    private GPCanvas mirageBuffer;
    private GPSprite mirageImage;

    private boolean drawQuake = false;
    private int quakeAccumTime;
    private int quakeAllTime;
    /**
     * The horizontal shift currently added to the camera; it must be subtracted before a new one
     * is applied, or the camera drifts.
     */
    private int quakeOffX;
    private int quakeOffY;

    private boolean drawLightning = false;
    private Vector lightings = new Vector();

    private boolean drawRain = false;
    private int rainAccumTime;
    private int rainAllTime;
    /**
     * 0 selects rain, 1 selects mirage and 2 selects snow in the start, animate and draw branches.
     */
    private int rainType;
    /**
     * Each entry is an [x, y] world position for one streak, in gp units.
     */
    private int[][] rainBits;

    public GameEffects() {
        // The mirage sprite is created once here and reused by every later startMirage.
        initMirage(22, 22);
        clear();
    }

    /**
     * Only the flags are reset; the lists, arrays, timers and camera position are left as they
     * are.
     */
    public void clear() {
        drawFallSkulls = false;
        drawQuake = false;
        drawLightning = false;
        drawRain = false;
    }

    public void drawAllInWorldCoord(GPCanvas g, Camera activeCamera) {
        // Rain or mirage is drawn first, so lightning appears on top of it.
        drawRain(g, activeCamera);
        drawLights(g, activeCamera);
    }

    public void drawAllInScreenCoord(GPCanvas g) {
        drawSkullsFall(g);
    }

    /**
     * Call this once per frame before drawing; disabled effects are skipped entirely.
     */
    public void animateAll(Camera activeCamera) {
        if (drawFallSkulls) animateSkullsFall();
        if (drawQuake) animateQuake(activeCamera);
        if (drawLightning) animateLights();
        if (drawRain) animateRain(activeCamera);
    }

    private void initMirage(int width, int height) {
        // Mirage works only on non-OpenGL renderers; under OpenGL mirageImage stays null, and each
        // mirage method repeats this check.
        if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
            mirageW = width;
            mirageH = height;
            mirageImage = GPSprite.createGPSprite(GPHelper.gpToPx(width, Com.mainTh.getScreenDensity()), GPHelper.gpToPx(width, Com.mainTh.getScreenDensity()),
                    new GPSizeI(width, height), Com.mainTh.getScreenDensity());
            mirageBuffer = mirageImage.getCanvas();
        }
    }

    public void startMirage(int dens, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
            drawMirage = true;
            // The piece count scales with camera area: a 1024×768 gp camera with dens 4 gives
            // 786432 × 4 / 16384 = 192 pieces.
            miragePcs = new MiragePiece[(activeCamera.widthGp * activeCamera.heightGp * dens) / (128 * 128)];
            for (int i = 0; i < miragePcs.length; i++) {
                miragePcs[i] = new MiragePiece();
                miragePcs[i].showTime = Mystery.randInt(600) + 600;
                // Subtracting the piece size keeps each piece fully inside the camera rectangle.
                miragePcs[i].x = Mystery.randInt(activeCamera.widthGp - mirageW);
                miragePcs[i].y = Mystery.randInt(activeCamera.heightGp - mirageH);
            }
        }
    }

    private void drawMirage(GPCanvas g, GPSprite screen, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
            if (drawMirage) {
                for (int i = 0; i < miragePcs.length; i++) {
                    // Drawing the screen at negative offsets copies the region at (x, y) into the
                    // small buffer, which is then drawn back 1 gp to the right and shifted by the
                    // camera origin into world coordinates, giving a displaced patch.
                    mirageBuffer.drawImage(screen, -miragePcs[i].x, -miragePcs[i].y, 0);
                    g.drawImage(mirageImage, miragePcs[i].x + 1 + activeCamera.xGp, miragePcs[i].y + activeCamera.yGp, 0);
                }
            }
        }
    }

    private void animateMirage(int time, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
            if (drawMirage) {
                for (int i = 0; i < miragePcs.length; i++) {
                    // Each piece counts down on its own; when it expires it gets a new random
                    // place and a lifetime of 600 plus randInt(600).
                    miragePcs[i].showTime -= time;
                    if (miragePcs[i].showTime <= 0) {
                        miragePcs[i].showTime = Mystery.randInt(600) + 600;
                        miragePcs[i].x = Mystery.randInt(activeCamera.widthGp - mirageW);
                        miragePcs[i].y = Mystery.randInt(activeCamera.heightGp - mirageH);
                    }
                }
            }
        }
    }

    private void drawRain(GPCanvas g, Camera activeCamera) {
        if (drawRain) {
            if (rainType == 1) {
                // Mirage
                GPSprite screenBuffer = Com.mainTh.getBufferSpriteGp();
                if (screenBuffer != null) {
                    drawMirage(g, screenBuffer, activeCamera);
                }
            } else if (rainType == 0) {
                // Rain
                g.setColorRGB(RAIN_COLOR);
                for (int i = 0; i < rainBits.length; i++) {
                    // A rain streak runs 5 pt right and 10 pt up from its point, while a snow
                    // streak below runs 10 pt right and 2 pt down.
                    g.drawLine(rainBits[i][0], rainBits[i][1],
                            rainBits[i][0] + GPHelper.ptsToGp(5), rainBits[i][1] - GPHelper.ptsToGp(10));
                }
            } else if (rainType == 2) {
                // Snow
                g.setColorRGB(SNOW_COLOR);
                for (int i = 0; i < rainBits.length; i++) {
                    g.drawLine(rainBits[i][0], rainBits[i][1],
                            rainBits[i][0] + GPHelper.ptsToGp(10), rainBits[i][1] + GPHelper.ptsToGp(2));
                }
            }
        }
    }

    private void animateRain(Camera activeCamera) {
        // The total duration is checked first; once it runs out the effect turns off and rainBits
        // is released.
        rainAllTime -= Mystery.FrameTimeI;
        if (rainAllTime <= 0) {
            drawRain = false;
            rainBits = null;
        } else {
            if (rainType == 1) {
                // Mirage
                animateMirage((int) Mystery.FrameTimeI, activeCamera);
            } else if (rainType == 0 || rainType == 2) {
                // Rain or Snow
                rainAccumTime += Mystery.FrameTimeI;
                if (rainAccumTime >= RAIN_TIME) {
                    // The modulo keeps the remainder, so 130 ms accumulated re-scatters once and
                    // carries 30 ms; longer frames still re-scatter only once.
                    rainAccumTime %= RAIN_TIME;

                    for (int i = 0; i < rainBits.length; i++) {
                        // Positions cover the visible camera rectangle, in world coordinates, at
                        // the time of each re-scatter.
                        rainBits[i][0] = Mystery.randInt(activeCamera.widthGp) + activeCamera.xGp;
                        rainBits[i][1] = Mystery.randInt(activeCamera.heightGp) + activeCamera.yGp;
                    }
                }
            }
        }
    }

    public void startRain(int Time, int type, Camera activeCamera) {
        drawRain = true;
        rainType = type;
        rainAllTime = Time;
        rainAccumTime = 0;
        if (rainType == 0) {
            // Rain
            rainBits = new int[(activeCamera.widthGp * activeCamera.heightGp) / (GPHelper.ptsToGp(25) * GPHelper.ptsToGp(25))][2];
        } else if (rainType == 2) {
            // Snow
            rainBits = new int[(activeCamera.widthGp * activeCamera.heightGp) / (GPHelper.ptsToGp(25) * GPHelper.ptsToGp(25))][2];
        } else if (rainType == 1) {
            // Mirage
            startMirage(4, activeCamera);
        }
    }

    /**
     * Only the flag is cleared, so isDrawRain returns false at once while rainBits and the
     * remaining time are kept.
     */
    public void stopRain() {
        drawRain = false;
    }

    public boolean isDrawRain() {
        return drawRain;
    }

    private void drawLights(GPCanvas g, Camera activeCamera) {
        if (drawLightning) {
            for (int index = lightings.size() - 1; index >= 0; --index) {
                Lightning lg = (Lightning) lightings.elementAt(index);
                // Bolts whose origin point is not visible to the camera are skipped whole.
                if (!activeCamera.isPointVisible(lg.LightCX, lg.LightCY)) continue;

                for (int i = 0; i < lg.Lights.length; ++i) {
                    int px = lg.LightCX;
                    int py = lg.LightCY;

                    g.setColorRGB(LIGHT_COLOR[i]);
                    // Each strand climbs upward from the origin one LIGHT_STEP at a time, joining
                    // jittered x offsets; with LightCY 500 the first segment runs from y 500 up to
                    // y 470.
                    for (int j = 1; j < lg.Lights[i].length; ++j) {
                        py -= LIGHT_STEP;
                        g.drawLine(lg.Lights[i][j - 1] + px, py + LIGHT_STEP,
                                lg.Lights[i][j] + px, py);
                    }
                }
            }
        }
    }

    private void animateLights() {
        // The loop runs backward, so removeElementAt doesn't shift elements that are still
        // unvisited.
        for (int index = lightings.size() - 1; index >= 0; --index) {
            Lightning lg = (Lightning) lightings.elementAt(index);
            lg.LightAccumTime += Mystery.FrameTimeI;
            if (lg.LightAccumTime >= LIGHT_TIME) {
                lg.LightAccumTime %= LIGHT_TIME;
                // All points of every strand are re-rolled together, so the whole bolt flickers
                // once per LIGHT_TIME.
                for (int i = 0; i < lg.Lights.length; ++i) for (int j = 0; j < lg.Lights[i].length; ++j) lg.Lights[i][j] = Mystery.randInt(LIGHT_OFFS * 2 + 1) - LIGHT_OFFS;
            }
            lg.LightAllTime -= Mystery.FrameTimeI;
            if (lg.LightAllTime <= 0) lightings.removeElementAt(index);
        }
        // When the last bolt expires, lightning stops until addLight is called again.
        if (lightings.size() <= 0) drawLightning = false;
    }

    public void addLight(int cx, int cy, int Time, Camera activeCamera) {
        drawLightning = true;
        // Several bolts can be active at once, each with its own timers.
        lightings.addElement(new Lightning(cx, cy, Time, activeCamera));
    }

    private void animateQuake(Camera activeCamera) {
        quakeAllTime -= Mystery.FrameTimeI;
        if (quakeAllTime <= 0) {
            drawQuake = false;
            // On expiry, the last shift is removed so the camera's x returns to where the quake
            // found it.
            activeCamera.setCorner(activeCamera.xGp - quakeOffX, activeCamera.yGp);
        } else {
            quakeAccumTime += Mystery.FrameTimeI;
            // A while loop, so a long frame covering several QUAKE_TIME periods applies each step;
            // every step undoes the old shift before adding the new one.
            while (quakeAccumTime >= QUAKE_TIME) {
                activeCamera.setCorner(activeCamera.xGp - quakeOffX, activeCamera.yGp);
                int left = 1;
                if (Mystery.randInt(2) == 0) left = -1;
                int up = 1;
                if (Mystery.randInt(2) == 0) up = -1;
                quakeOffX = (Mystery.randInt(QUAKE_STEP) + 1) * left;
                quakeOffY = (Mystery.randInt(QUAKE_STEP) + 1) * up;
                activeCamera.setCorner(activeCamera.xGp + quakeOffX, activeCamera.yGp);
                quakeAccumTime -= QUAKE_TIME;
            }
        }
    }

    public void startQuake(int Time) {
        drawQuake = true;
        quakeAllTime = Time;
        // Zero offsets make the first undo step a no-op; the camera itself is not moved here.
        quakeOffX = 0;
        quakeOffY = 0;
        quakeAccumTime = 0;
    }

    public void startExplode(int cx, int cy) {
        // The animation is centred horizontally on cx with its bottom edge at cy, and cy is also
        // passed on separately.
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate(cx - ImagesGlobal.spriteExpl.swHalfGp, cy - ImagesGlobal.spriteExpl.shGp, cy, ImagesGlobal.spriteExpl));
    }

    public void startDeadMob(int cx, int cy) {
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate(cx - ImagesGlobal.spriteDeathMob.swHalfGp, cy - ImagesGlobal.spriteDeathMob.shGp, cy, ImagesGlobal.spriteDeathMob));
    }

    public void startDeadHero(int cx, int cy) {
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate(cx - ImagesGlobal.spriteDeathHero.swHalfGp, cy - ImagesGlobal.spriteDeathHero.shGp, cy, ImagesGlobal.spriteDeathHero));
    }

    private void drawSkullsFall(GPCanvas g) {
        // Sprites are drawn in screen coordinates, and any exception is printed instead of ending
        // the frame.
        if (!drawFallSkulls) return;

        try {
            FallSkull fallSkull;
            for (int i = fallSkulls.size() - 1; i >= 0; --i) {
                fallSkull = (FallSkull) fallSkulls.elementAt(i);
                fallSkull.Draw(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateSkullsFall() {
        FallSkull fallSkull;

        fallSkullsCreateAccumTime += Mystery.FrameTimeI;
        while (fallSkullsCreateAccumTime >= SKULL_CREATE_TIME) {
            // Each spawn starts 12 pt above the screen at a random x across its width, with a
            // random step and either of two sprites at equal odds.
            fallSkulls.addElement(new FallSkull(
                    Mystery.randInt(Com.cameraScreen.widthGp),
                    GPHelper.ptsToGp(-12),
                    SKULL_FALL_STEP_MIN + Mystery.randInt(SKULL_FALL_STEP_MAX - SKULL_FALL_STEP_MIN),
                    (Mystery.randInt(2) == 0) ? ImagesGlobal.spriteDinar : ImagesGlobal.spriteSkull));
            fallSkullsCreateAccumTime -= SKULL_CREATE_TIME;
        }

        fallSkullsAccumTime += Mystery.FrameTimeI;
        while (fallSkullsAccumTime >= SKULL_FALL_TIME) {
            for (int i = fallSkulls.size() - 1; i >= 0; --i) {
                fallSkull = (FallSkull) fallSkulls.elementAt(i);
                // With a step of 3 pt, a sprite falls 3 pt every 25 ms, or 120 pt per second,
                // until it passes the screen height and is removed.
                fallSkull.cy += fallSkull.speedStep;
                if (fallSkull.cy > Com.cameraScreen.heightGp) fallSkulls.removeElementAt(i);
            }

            fallSkullsAccumTime -= SKULL_FALL_TIME;
        }
    }

    /**
     * Restarting empties the list and timers; the first sprite appears once 100 ms of frames have
     * been animated.
     */
    public void startSkullsFall() {
        drawFallSkulls = true;
        fallSkulls.removeAllElements();
        fallSkullsAccumTime = 0;
        fallSkullsCreateAccumTime = 0;
    }

    public void stopSkullsFall() {
        drawFallSkulls = false;
        fallSkulls.removeAllElements();
    }

    public void drawHightlightFrame(GPCanvas g, int frameX, int frameY, int frameWidth, int frameHeight, int hightlightFrameType, boolean blink, boolean inside) {
        // When blinking, the frame is hidden for the first 300 ms of every second
        if (!blink || (Mystery.applicationGlobalSpentTime % 1000) >= 300) {
            ImageLevelAreaDesc spriteT;
            ImageLevelAreaDesc spriteB;
            switch (hightlightFrameType) {
                case HIGHTLIGHT_FRAME_TYPE_YELLOW:
                    spriteT = ImagesGlobal.addingAnimSprites[35];
                    spriteB = ImagesGlobal.addingAnimSprites[38];
                    break;
                case HIGHTLIGHT_FRAME_TYPE_GREEN:
                    spriteT = ImagesGlobal.addingAnimSprites[34];
                    spriteB = ImagesGlobal.addingAnimSprites[37];
                    break;
                case HIGHTLIGHT_FRAME_TYPE_RED:
                    spriteT = ImagesGlobal.addingAnimSprites[33];
                    spriteB = ImagesGlobal.addingAnimSprites[36];
                    break;
                default:
                    spriteT = ImagesGlobal.addingAnimSprites[35];
                    spriteB = ImagesGlobal.addingAnimSprites[38];
                    break;
            }
            // Inside mode keeps all four corners within the frame rectangle, and both bottom
            // corners use spriteT's height; the right-hand corners are drawn with mode 2.
            if (inside) {
                spriteT.draw(g, frameX, frameY, 0);
                spriteT.draw(g, frameX + frameWidth - spriteT.frWGp, frameY, 2);
                spriteB.draw(g, frameX, frameY + frameHeight - spriteT.rhGp, 0);
                spriteB.draw(g, frameX + frameWidth - spriteB.frWGp, frameY + frameHeight - spriteT.rhGp, 2);
            } else {
                // Outside mode moves each corner out by the sprite's adding offsets, so the
                // corners sit around the rectangle rather than over it.
                spriteT.draw(g, frameX - spriteT.getAddingGp(0), frameY - spriteT.getAddingGp(1), 0);
                spriteT.draw(g, frameX + frameWidth - (spriteT.frWGp - spriteT.getAddingGp(0)), frameY - spriteT.getAddingGp(1), 2);
                spriteB.draw(g, frameX - spriteB.getAddingGp(0), frameY + frameHeight - spriteB.getAddingGp(1), 0);
                spriteB.draw(g, frameX + frameWidth - (spriteB.frWGp - spriteB.getAddingGp(0)), frameY + frameHeight - spriteB.getAddingGp(1), 2);
            }
        }
    }

    /**
     * One falling sprite with a screen position in gp and a per-tick step; its animation frame
     * follows the global application time.
     */
    public static class FallSkull {
        int cx, cy;
        int speedStep;
        AnimSprite pic;

        public FallSkull(int cX, int cY, int speedStep, AnimSprite Pic) {
            this.cx = cX;
            this.cy = cY;
            this.speedStep = speedStep;
            this.pic = Pic;
        }

        public void Draw(GPCanvas g) {
            pic.draw(g, Mystery.applicationGlobalSpentTime, true, this.cx, this.cy, false);
        }
    }

    /**
     * One displaced mirage patch: its position relative to the camera and the milliseconds left
     * before it moves.
     */
    public static class MiragePiece {
        public int showTime;
        public int x;
        public int y;
    }

    /**
     * One bolt: Lights[strand][point] holds the sideways offsets from LightCX for each strand.
     */
    public static class Lightning {
        public int LightAllTime;
        public int LightCX;
        public int LightCY;
        public int LightAccumTime;
        public int[][] Lights;

        public Lightning(int cx, int cy, int Time, Camera activeCamera) {
            LightAllTime = Time;
            LightCX = cx;
            LightCY = cy;
            LightAccumTime = 0;
            // Enough points to span the camera height: 480 gp gives 480 / 30 + 1 = 17 points and
            // 16 segments, all straight until the first jitter.
            Lights = new int[LIGHT_COLOR.length][activeCamera.heightGp / LIGHT_STEP + 1];
        }

    }


}
