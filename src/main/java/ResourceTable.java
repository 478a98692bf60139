/**
 * The resource table ResourceManager reads at init: resource counts per type (types as in
 * ResourceManager.extensions, index 0 unused) and one flag byte per resource in flat order.
 */
public final class ResourceTable
{
	// 180 images (/<i>.png), 6 sounds (/<i>.mid), 6 palettes (/<i>.plt); types 3, 4, 5 and 7..12 unused
	public static int[] counts = {0, 180, 6, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0};
	// .png at 0, .mid at 180, .plt at 186; bit 8 (loaded) is set at run time
	public static byte[] flags = new byte[180 + 6 + 6];

	/**
	 * The ranges overlap and later loops overwrite, so 57..114 and 136..139 end as 2 | 32; run the
	 * bit-2 loop last and they lose bit 32.
	 */
	static
	{
		// Every file is separate (bit 2): /3.png .. /179.png and /1.mid .. /5.mid.
		for (int i = 3; i <= 179; i++) flags[i] = 2;
		// flags[180 + i] is /i.mid, so /0.mid keeps 0.
		for (int i = 1; i <= 5; i++) flags[180 + i] = 2;
		// The sheets recoloured by palette variants keep their raw bytes (bit 32).
		for (int i = 57; i <= 114; i++) flags[i] = 2 | 32;
		for (int i = 136; i <= 139; i++) flags[i] = 2 | 32;
		// /1.plt, /2.plt, /3.plt and /5.plt
		flags[186 + 1] = flags[186 + 2] = flags[186 + 3] = flags[186 + 5] = 2;
	}
}
