package unnamed;

/**
 * One general. Stats are 0..100; stamina is counted in hundreds (the battle sprite frame is
 * stamina / 100); experience is shown divided by 100.
 */
public final class General
{
	public short id;
	public String name = "";
	public byte level = 1;
	public byte leadership;
	public byte force;
	public byte intellect;
	public byte politics;
	public short stamina;
	public short maxStamina;
	public short experience;
	/**
	 * 100 marks the ruler, drawn "--".
	 */
	public byte loyalty;
	public short troops;
	public short maxTroops = 1000;
	/**
	 * Troop type: 1 平军, 2 水军, 3 山军. mountType is the second type, 0 for none.
	 */
	public byte unitType;
	public byte mountType;
	public short attack;
	public short defense;
	public byte weapon;
	public byte armor;
	public boolean selected;
}
