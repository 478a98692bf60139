package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sylelin.dorbezo.util.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RecordStore rules RecordData rests on: no stores lists as null (which makes initStores
 * create them), a missing store opened without create throws, record ids start at 1, getRecord
 * hands out a copy and setRecord rewrites the file. Runs in its own temporary folder.
 */
public class RecordStoreRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void storesListNullUntilCreatedAndRecordsNumberFromOne() throws Exception {
		// Points the stores at the temporary folder, so the test starts with none.
		Const.rms_Tmp_Path = folder.getRoot().getPath() + "/";
		// The sound files' folder sits beside the stores and is not a store.
		folder.newFolder("sound");
		// With only the sound folder present, the list is null, not empty.
		assertNull(RecordStore.listRecordStores());
		try {
			RecordStore.openRecordStore("0", false);
			fail("missing store opened without create");
		} catch (RecordStoreException expected) {
		}
		assertNull(RecordStore.listRecordStores());

		RecordStore store = RecordStore.openRecordStore("0", true);
		assertArrayEquals(new String[] {"0"}, RecordStore.listRecordStores());
		// Offset 1 and length 2 keep only {1, 2}. Ids start at 1.
		assertEquals(1, store.addRecord(new byte[] {9, 1, 2, 9}, 1, 2));
		assertEquals(2, store.addRecord(new byte[] {3}, 0, 1));
		byte[] record = store.getRecord(1);
		assertArrayEquals(new byte[] {1, 2}, record);
		// getRecord returns a copy, so this edit must not reach the store.
		record[0] = 7;
		assertArrayEquals(new byte[] {1, 2}, store.getRecord(1));
		store.setRecord(1, new byte[] {5, 6, 7}, 0, 3);
		store.closeRecordStore();

		// Reopening reads from the file, which shows setRecord wrote the new bytes.
		RecordStore again = RecordStore.openRecordStore("0", false);
		assertArrayEquals(new byte[] {5, 6, 7}, again.getRecord(1));
		assertArrayEquals(new byte[] {3}, again.getRecord(2));
		// 0 is below the first id, and 3 is past the last.
		for (int id : new int[] {0, 3}) {
			try {
				again.getRecord(id);
				fail("record id " + id);
			} catch (RecordStoreException expected) {
			}
		}
		RecordStore.openRecordStore("1", true);
		assertEquals(2, RecordStore.listRecordStores().length);
	}
}
