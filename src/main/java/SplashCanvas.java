import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shows the first splash image, then the title image, then the next screen.
 */
final class SplashCanvas extends GameCanvas {

    /**
     * Reference to parent
     */
    private final THMIDlet midlet;

    private final Displayable nextScreen;

    /**
     * Background
     */
    private Image splashImage;

    private Timer timer;

    private MusicPlayer music;

    /**
     * The application start splash screen is drawn at the center of the canvas
     * (screen). The x,y offsets of the top left corner of the image are
     * calculated when the image is drawn and cached here for resuming drawing
     * if paused.
     */
    public static int splashX=0;
    /**
     * splashX and splashY centre a 128 by 128 area and stay 0 on screens of 128 or less; for
     * example, width 176 gives (176-128)>>1 = 24. THMIDlet.paintScreen reuses these offsets.
     */
    public static int splashY=0;

    private SplashTask task;

    /**
     * 0 while the first splash image is shown, 1 once the title image is shown
     */
    private int frameCount = 0;

    /**
     * Create the full screen canvas and load the splash image
     */
    SplashCanvas(THMIDlet parent, Displayable nextScreen,
            MusicPlayer music) {
        super(false);
        setFullScreenMode(true);
        // The task is created once, and a TimerTask can be scheduled only once, so startTimer can
        // schedule it only once per canvas.
        task = new SplashTask(this);
        timer = new Timer();


        midlet = parent;
        this.nextScreen = nextScreen;
        this.music = music;
        try {
            splashImage = Image.createImage("/playfon.png");
        } catch (IOException e){
            splashImage = null;
        }
    }

    /**
     * Start the splash timer
     */
     final void startTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first run after 3 s swaps in the title image; the next run 4 s later ends the splash
        // unless a key did so first.
        timer.schedule(task, 3000, 4000);
    }

    private synchronized void finishSplash() {
        // Cancel so no later run shows the next screen again; a key and a run that come together
        // take the lock in turn, and the second finds the timer null.
        if (timer == null) return;
        timer.cancel();
        timer = null;

        midlet.showDisplayable(nextScreen);
    }

    /**
     * Draw a simple background for the splash
     *
     * @param g the graphics abstraction
     */
    public final void paint(Graphics g) {

        final int sw = getWidth();
        final int sh = getHeight();

        if (sw > 128) {
            splashX=(sw-128)>>1;
        }
        if (sh > 128) {
            splashY=(sh-128)>>1;
        }
       // clear the whole screen
        g.setColor(0x000000);
        g.fillRect(0,0, getWidth(), getHeight());

       // Draw the background of title screen
        g.drawImage(splashImage, splashX, splashY, Graphics.TOP | Graphics.LEFT);
        System.gc();
    }
 //~ end method paint

    public final void keyPressed(int keyCode) { // handle only one event a time
        // Keys are ignored until the title image is shown, that is, until frameCount is 1.
        synchronized(this) {
            if(frameCount !=0) finishSplash();
        }
     }
 //~ end method keyPressed

    static Timer getTimer(SplashCanvas x) { return x.timer; }
    static int getFrameCount(SplashCanvas x) { return x.frameCount; }
    static Image setSplashImage(SplashCanvas x, Image img) { x.splashImage = img; return x.splashImage; }
    static int setFrameCount(SplashCanvas x, int i) { x.frameCount = i; return x.frameCount; }
    static Graphics getCanvasGraphics(SplashCanvas x) { return x.getGraphics(); }
    static MusicPlayer getMusic(SplashCanvas x) { return x.music; }
    static void finishSplashStatic(SplashCanvas x) { x.finishSplash(); }
}
