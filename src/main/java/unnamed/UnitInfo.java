package unnamed;

/**
 * A faction: its ruler's name and general id, and the cities it holds.
 */
public final class UnitInfo
{
	public String name;
	/**
	 * Shown in the lord list as " = value": the number of cities held at the start.
	 */
	public int value;
	public short generalId;
	public byte cityCount;
	public City[] cities = new City[36];
	/**
	 * Allied with the player (同盟): it attacks none of the player's cities.
	 */
	public boolean allied;
}
