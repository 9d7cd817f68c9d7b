package unnamed;

import sango.Sango;

/**
 * The game's flow, month after month, for the faction the player chose.
 */
public final class BattleThread extends Thread
{
	public Sango midlet;
	public UnitInfo faction;

	public BattleThread(Sango midlet, UnitInfo faction)
	{
		this.midlet = midlet;
		this.faction = faction;
	}

	public final void run()
	{
	}

	/**
	 * Lets the flow go on after an EventCanvas.
	 */
	public final void advance()
	{
	}
}
