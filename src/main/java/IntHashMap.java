/**
 * Maps int keys to objects through a 16-bucket table of chained HashEntry lists; get walks a
 * single chain and returns null when the key is absent or its value is null.
 */
public final class IntHashMap {
	private HashEntry[] buckets = new HashEntry[16];

	public final Object get(int key) {
		// Clearing the sign bit keeps the index non-negative: key -1 gives 2147483647 % 16 = 15.
		int tableIndex = (key & 2147483647) % this.buckets.length;

		for (HashEntry e = this.buckets[tableIndex]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}

		return null;
	}
}
