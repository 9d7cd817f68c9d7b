package unnamed;

/**
 * A shop's stock: four item ids in each of the categories 剑类, 刀类, 矛类 and 防具.
 */
public final class ItemTable
{
	public byte[] firstCategory;
	public byte[] secondCategory;
	public byte[] thirdCategory;
	public byte[] fourthCategory;

	public ItemTable(byte[] first, byte[] second, byte[] third, byte[] fourth)
	{
		firstCategory = first;
		secondCategory = second;
		thirdCategory = third;
		fourthCategory = fourth;
	}
}
