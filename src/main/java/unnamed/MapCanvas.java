package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The strategy map of the 36 cities.
 */
public final class MapCanvas extends GameCanvas
{
	public GameController controller;

	public MapCanvas(GameController controller)
	{
		super(false);
		setFullScreenMode(true);
		this.controller = controller;
	}

	public final void paint(Graphics g)
	{
	}

	/**
	 * Continues the flow after the defender choice (phase 112).
	 */
	public final void resume()
	{
	}
}
