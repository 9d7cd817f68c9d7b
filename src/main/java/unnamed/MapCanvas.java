package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The strategy map of the 36 cities, each drawn in its holder's colour. While picking, the arrow
 * keys move the cursor to the nearest city that way, fire picks it and back cancels; otherwise it
 * is only shown, while the computer factions move.
 */
public final class MapCanvas extends GameCanvas
{
	/**
	 * City positions on the screen, by city index.
	 */
	public static final short[] cityX = {0, 10, 30, 25, 35, 45, 50, 45, 60, 60, 70, 80, 80, 90, 95, 90, 95, 90, 100, 110, 115, 110, 125, 115, 125, 130, 130, 130, 140, 160, 145, 150, 155, 145, 160, 165, 150};
	public static final short[] cityY = {0, 40, 180, 60, 140, 80, 105, 170, 150, 115, 90, 115, 160, 85, 120, 140, 185, 45, 160, 85, 50, 135, 25, 105, 165, 75, 115, 140, 45, 20, 95, 130, 65, 170, 115, 150, 195};
	/**
	 * Faction colours, 0 for empty cities.
	 */
	public static final int[] factionColors = {0x808080, 0x30c030, 0x3060ff, 0xe0e000, 0xff3030, 0x9040c0, 0xff9020, 0x30d0d0, 0xffffff};

	public GameController controller;
	public byte cursor = 1;
	public boolean picking = false;
	public String prompt = "";

	public MapCanvas(GameController controller)
	{
		super(false);
		setFullScreenMode(true);
		this.controller = controller;
	}

	/**
	 * Cities within reach of each other on the map.
	 */
	public static final boolean isNeighbor(City a, City b)
	{
		int dx = cityX[a.id] - cityX[b.id];
		int dy = cityY[a.id] - cityY[b.id];
		return a != b && dx * dx + dy * dy <= 42 * 42;
	}

	/**
	 * Shows the map for a pick, the cursor starting on the given city; the answer goes to
	 * controller.cityChosen (null when cancelled).
	 */
	public final void pick(City from, String prompt)
	{
		cursor = from.id;
		this.prompt = prompt;
		picking = true;
		controller.show(this);
		repaint();
	}

	/**
	 * Shows the map while the computer factions move.
	 */
	public final void showMoves()
	{
		picking = false;
		prompt = "其他势力行动中...";
		controller.show(this);
		repaint();
	}

	public final void paint(Graphics g)
	{
		g.setColor(0x203040);
		g.fillRect(0, 0, 176, 220);
		for(byte i = 1; i < 37; i++)
		{
			g.setColor(factionColors[GameData.factionOf(GameData.cities[i])]);
			g.fillRect(cityX[i] - 3, cityY[i] - 3, 7, 7);
		}
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if(picking)
		{
			City city = GameData.cities[cursor];
			g.setColor(0xffffff);
			g.drawRect(cityX[cursor] - 5, cityY[cursor] - 5, 10, 10);
			g.drawString(city.name + " " + (city.rulerId == 0 ? "空城" : city.lord), 2, 2, Graphics.LEFT | Graphics.TOP);
		}
		GameText.drawStatusBar(g, prompt);
	}

	public final void keyPressed(int keyCode)
	{
		if(!picking) return;
		switch(keyCode)
		{
		case -1: case 50:
			step(0, -1);
			break;
		case -2: case 56:
			step(0, 1);
			break;
		case -3: case 52:
			step(-1, 0);
			break;
		case -4: case 54:
			step(1, 0);
			break;
		case -5: case 53:
			picking = false;
			controller.cityChosen(GameData.cities[cursor]);
			return;
		case -7: case 55:
			picking = false;
			controller.cityChosen(null);
			return;
		}
		repaint();
	}

	/**
	 * Moves the cursor to the nearest city in direction (dx, dy), counting sideways distance
	 * double.
	 */
	public final void step(int dx, int dy)
	{
		int best = -1, bestCost = 0;
		for(byte i = 1; i < 37; i++)
		{
			int along = (cityX[i] - cityX[cursor]) * dx + (cityY[i] - cityY[cursor]) * dy;
			int across = Math.abs((cityX[i] - cityX[cursor]) * dy + (cityY[i] - cityY[cursor]) * dx);
			if(along <= 0) continue;
			int cost = along + 2 * across;
			if(best < 0 || cost < bestCost)
			{
				best = i;
				bestCost = cost;
			}
		}
		if(best > 0) cursor = (byte)best;
	}

	/**
	 * Continues the flow after the defender choice (phase 112).
	 */
	public final void resume()
	{
		controller.flow.advance();
	}
}
