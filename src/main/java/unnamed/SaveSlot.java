package unnamed;

public final class SaveSlot
{
	/**
	 * 0 for an empty slot.
	 */
	public byte used;
	public String name = "";
	public short year;
	public byte month;
}
