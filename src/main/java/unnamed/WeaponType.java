package unnamed;

public final class WeaponType
{
	public String name;
	public short price;
	/**
	 * Added to attack (a weapon) or defense (armour) by Rules.refreshGeneral.
	 */
	public byte power;

	public WeaponType(String name, int price, int power)
	{
		this.name = name;
		this.price = (short)price;
		this.power = (byte)power;
	}
}
