package unnamed;

/**
 * One of the 36 cities. A city whose rulerId is 0 belongs to nobody.
 */
public final class City
{
	/**
	 * Index in GameData.cities and GameText.placeNames.
	 */
	public byte id;
	public String name;
	/**
	 * The ruler's name of the faction holding the city.
	 */
	public String lord = "";
	public String governorName = "";
	public short governorId;
	public short rulerId;
	public int population;
	public short gold;
	public short food;
	/**
	 * Reserve soldiers, not yet shared out among the generals.
	 */
	public short soldiers;
	public byte treasure;
	/**
	 * The soldiers under the city's generals.
	 */
	public short troops;
	public short horses;
	public short weapons;
	public short defense;
	public short morale;
	public short agriculture;
	public short industry;
	public short governance;
	public short disasterDefense;
	public short recruitLimit;
	public byte generalCount;
	public General[] generals = new General[10];
	/**
	 * 在野 generals living in the city, whom 登用 may recruit.
	 */
	public byte reserveCount;
	public General[] reserveGenerals = new General[10];
	public byte weaponShopType;
	public byte armorShopType;
	public boolean dirty;

	/**
	 * A city whose last general has gone belongs to nobody, as the empty cities at the start.
	 */
	public final void empty()
	{
		rulerId = 0;
		lord = "";
		governorId = 0;
		governorName = "";
		GameData.countCities();
	}

	/**
	 * Recomputes what follows from the generals once the city is marked dirty.
	 */
	public final void refresh()
	{
		if(!dirty) return;
		troops = (short)GameData.countTroops(generals, generalCount);
		governorName = GameData.generals[governorId].name;
		dirty = false;
	}
}
