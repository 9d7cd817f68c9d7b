package unnamed;

/**
 * A war on the battle map.
 */
public final class Battle
{
	public General[] playerGenerals = new General[10];
	public General[] enemyGenerals = new General[10];
	public Point[] playerPos = new Point[10];
	public Point[] enemyPos = new Point[10];
	/**
	 * 0 fighting, 1-3 out of the battle, above 3 hindered by a tactic.
	 */
	public byte[] playerStatus = new byte[10];
	public byte[] enemyStatus = new byte[10];
	public byte playerCount, enemyCount;
	public byte mobility, enemyMobility;
	public short grain, enemyGrain, gold, enemyGold;
	public byte turn = 1;
	public boolean fastMode;
	public boolean playerTurn = true;
	public String statusText = "";
	public byte tileType;
	public byte retreatCount;
	public short[] retreatList = new short[36];
	public byte phase;
	public byte enemySide, enemyDirection;
	public BattleState battleState;
	public BattleCanvas battleCanvas;
	public byte resultCode;

	public final void advance(boolean lost)
	{
	}

	public final void endCommand()
	{
	}

	public final void applyTactic(int effect, byte tactic)
	{
	}

	public final boolean canUseTactic(byte actor, byte target, byte tactic, boolean player)
	{
		return false;
	}

	public final byte tacticCost(byte tactic)
	{
		return 0;
	}

	public final int tacticEffect(General actor, General target, byte tactic, int grain)
	{
		return 0;
	}

	public final void applyEffect(General target, byte[] status, byte index, byte actor, int effect, boolean player)
	{
	}

	public final byte getMoveRange(General general)
	{
		return 0;
	}

	public final int tileFlags(byte x, byte y)
	{
		return 0;
	}

	public final int unitAt(byte tile)
	{
		return 0;
	}

	public final int moveCost(byte tile, byte unitType)
	{
		return 0;
	}

	public final void runPhase(byte phase)
	{
	}

	public final void withdraw(General general, short governorId, boolean player)
	{
	}

	public final void showResult()
	{
	}
}
