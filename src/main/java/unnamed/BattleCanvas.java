/*
 * Draws one engagement between two generals and feeds keys to BattleState.round. paint clears the
 * 176 by 220 screen and tiles it with the terrain. It draws the player's unit at x 130 and the
 * enemy's at x 30, each with troops, points and any stratagem mark, then the state's text and the
 * five-command bar. keyPressed moves the highlight and opens or closes the six-entry stratagem
 * list. It ignores every key once state.ended is set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The engagement screen: both units on the terrain fought on, their names and troops, and the
 * command bar (GameText.commandNames); 计策 opens the stratagems (GameText.stratagemNames) with
 * the points left, and a stratagem's mark (GameText.spellGlyphs) shows on the unit it struck.
 */
public final class BattleCanvas extends GameCanvas
{
	public BattleState state;
	public General attacker, defender;
	public byte terrain;
	public byte command = 0;
	public boolean choosingStratagem = false;
	public byte stratagem = 0;

	public BattleCanvas(BattleState state, General attacker, General defender, byte terrain)
	{
		super(false);
		setFullScreenMode(true);
		this.state = state;
		this.attacker = attacker;
		this.defender = defender;
		this.terrain = terrain;
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		// An 11 by 9 grid of 16-pixel tiles, starting at y 30, all of the one terrain fought on.
		for(byte y = 0; y < 9; y++)
			for(byte x = 0; x < 11; x++) BattleMapCanvas.drawTile(g, terrain, x * 16, 30 + y * 16);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		drawUnit(g, state.player, ImageCache.playerSprites, 130, state.playerMark, state.playerPoints);
		drawUnit(g, state.enemy, ImageCache.enemySprites, 30, state.enemyMark, state.enemyPoints);
		g.setColor(0xffffff);
		g.drawString(state.text, 88, 175, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(ImageCache.commandBar, 0, 201, 20);
		for(byte i = 0; i < 5; i++)
		{
			g.setColor(i == command ? 0xf85952 : 0xffffff);
			g.drawString(GameText.commandNames[i], 8 + 34 * i, 204, Graphics.LEFT | Graphics.TOP);
		}
		if(choosingStratagem)
		{
			g.drawImage(ImageCache.panelBackground, 10, 40, 20);
			for(byte i = 0; i < 6; i++)
			{
				g.setColor(i == stratagem ? 0xf85952 : 0);
				// Two entries per row, 60 pixels apart across and 20 down: stratagem 3 lands at
				// (90, 80).
				g.drawString(GameText.stratagemNames[i], 30 + 60 * (i % 2), 60 + 20 * (i / 2), Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public final void drawUnit(Graphics g, General general, javax.microedition.lcdui.Image[][] sprites, int x, byte mark, byte points)
	{
		// The frame is stamina / 100 capped at 3, so stamina 250 uses frame 2 and 450 uses frame
		// 3.
		g.drawImage(sprites[general.unitType][Math.min(3, general.stamina / 100)], x, 100, 20);
		g.setColor(0xffffff);
		g.drawString(general.name, x - 10, 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("兵" + general.troops + " 点" + points, x - 10, 15, Graphics.LEFT | Graphics.TOP);
		if(mark > 0)
		{
			g.setColor(0xffff00);
			g.drawString(GameText.spellGlyphs[mark], x + 4, 82, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void keyPressed(int keyCode)
	{
		if(state.ended) return;
		switch(keyCode)
		{
		case -3: case 52:
			// Adding 5 modulo 6 steps back with wraparound, so stratagem 0 becomes 5; commands do
			// the same with 4 modulo 5.
			if(choosingStratagem) stratagem = (byte)((stratagem + 5) % 6);
			else command = (byte)((command + 4) % 5);
			break;
		case -4: case 54:
			if(choosingStratagem) stratagem = (byte)((stratagem + 1) % 6);
			else command = (byte)((command + 1) % 5);
			break;
		case -7: case 55:
			choosingStratagem = false;
			break;
		case -5: case 53:
			// Fire on command 4 only opens the list. The next fire closes it and plays a round
			// with the current stratagem, which keeps its last value between rounds.
			if(command == 4 && !choosingStratagem)
			{
				choosingStratagem = true;
				break;
			}
			choosingStratagem = false;
			state.round(command, stratagem);
			break;
		}
		repaint();
	}
}
