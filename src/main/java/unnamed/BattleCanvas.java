package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The engagement screen.
 */
public final class BattleCanvas extends GameCanvas
{
	public BattleState state;
	public General attacker, defender;
	public byte terrain;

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
	}
}
