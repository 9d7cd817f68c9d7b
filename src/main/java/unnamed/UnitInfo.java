package unnamed;

/**
 * A faction: its ruler's name and general id, and the cities it holds.
 */
public final class UnitInfo
{
	public String name;
	/**
	 * The number of cities held at the start, shown in the lord list after " = ".
	 */
	public int startingCities;
	public short generalId;
	public byte cityCount;
	public City[] cities = new City[36];
	/**
	 * Allied with the player (同盟): it attacks none of the player's cities.
	 */
	public boolean allied;
}
