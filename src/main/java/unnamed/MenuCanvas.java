/*
 * Full-screen canvas that clears the 176×220 screen to black and shows the moving-factions text in
 * the status bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shown while the computer factions move.
 */
public final class MenuCanvas extends GameCanvas
{
	public MenuCanvas()
	{
		super(false);
		setFullScreenMode(true);
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xffffff);
		GameText.drawStatusBar(g, "其他势力行动中...");
	}
}
