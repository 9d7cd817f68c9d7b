package unnamed;

import sango.Sango;

/**
 * The engagement between two generals that the battle map opens.
 */
public final class BattleState
{
	public BattleCanvas2 battleMap;
	public Sango midlet;
	public General attacker, defender;
	public boolean playerAttacks;
	public byte terrain;
	public BattleCanvas canvas;

	public BattleState(BattleCanvas2 battleMap, Sango midlet, General attacker, General defender, boolean playerAttacks, byte terrain)
	{
		this.battleMap = battleMap;
		this.midlet = midlet;
		this.attacker = attacker;
		this.defender = defender;
		this.playerAttacks = playerAttacks;
		this.terrain = terrain;
	}
}
