package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen showing the result text of an executed command together with the
 * acting general's portrait. A key press continues the game; when
 * {@link #goToMenu} is set, a MenuCanvas is shown first.
 */
public final class ResultCanvas extends GameCanvas {
    public GameController controller;

    public General general;
    public String   resultText = "";

    /** While true, the next key press leaves this screen. */
    public boolean pending   = true;
    /** When true, a MenuCanvas is shown before play resumes. */
    public boolean goToMenu  = false;

    public Image background;

    public ResultCanvas(GameController controller) {
        super(false);
        this.setFullScreenMode(true);
        this.controller  = controller;
        this.background  = ImageCache.load("/lib117.jg");
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public final void paint(Graphics g) {
        drawResult(g);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        // Only the first key press after setGeneral acts. Later presses do nothing until
        // setGeneral re-arms pending.
        if (pending) {
            pending = false;

            if (goToMenu) {
                MenuCanvas menu = new MenuCanvas();
                // The menu becomes current before resume runs. serviceRepaints flushes any repaint
                // still queued for this canvas.
                Display.getDisplay(controller.midlet).setCurrent(menu);
                this.serviceRepaints();
            }

            controller.resume();
        }
    }

    public final void drawResult(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(background, 0, 0, 20);
        g.setColor(0x00FFFFFF);

        // general must be set through setGeneral before the first paint. The portrait is loaded
        // again on every paint.
        g.drawImage(ImageCache.load(general.id), 72, 50, 20);

        GameText.drawWrappedText(g, resultText, (byte) 7, 35, 110);
        GameText.drawStatusBar(g, "执行结果");
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public final void setGeneral(General general) {
        this.general = general;
        // Re-arming pending here lets the same canvas be reused for each result.
        this.pending = true;
    }

}
