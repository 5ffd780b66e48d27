/*
 * Runs on the splash timer, 3000 ms after start and then every 4000 ms: the first run swaps in the
 * title image, repaints and starts the music; a later run hands over to the next screen.
 */
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

final class SplashTask extends TimerTask {

    private final SplashCanvas canvas;

    SplashTask(SplashCanvas parent) {
        canvas = parent;
    }

    public final void run() {
        // finishSplash nulls the timer, so a run already queued when a key ended the splash does
        // nothing.
        if ((SplashCanvas.getTimer(canvas)==null)) return;
        if (SplashCanvas.getFrameCount(canvas)==0) {
            try {
                SplashCanvas.setSplashImage(canvas, Image.createImage("/title.png"));
           }  catch(IOException e) {}

            SplashCanvas.setFrameCount(canvas, 1);
            canvas.paint(SplashCanvas.getCanvasGraphics(canvas));
            canvas.flushGraphics();

            SplashCanvas.getMusic(canvas).playWithoutResume("/start.mid", false, 0);
        } else if(SplashCanvas.getFrameCount(canvas) !=0) SplashCanvas.finishSplashStatic(canvas);
    }
}
