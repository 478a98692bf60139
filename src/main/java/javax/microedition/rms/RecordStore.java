package javax.microedition.rms;

import com.sylelin.dorbezo.util.Const;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Each store is the file name + SUFFIX under Const.rms_Tmp_Path, rewritten on every change so it
 * survives a restart. File format: int record count, then per record int length and the bytes.
 * Record id n is element n - 1.
 */
public class RecordStore {
	private static final String SUFFIX = ".rms";

	private File file;
	/**
	 * Records are never removed, so the ids stay dense: id n is always element n - 1.
	 */
	private Vector<byte[]> records = new Vector<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * A missing store is created only when createIfNecessary is true; otherwise it throws.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		// Every open reads the file into a new object. Two opens of one name do not share records,
		// and whichever saves last overwrites the file.
		RecordStore store = new RecordStore(new File(Const.rms_Tmp_Path, recordStoreName + SUFFIX));
		if (store.file.exists()) {
			store.load();
		} else if (createIfNecessary) {
			// Writes a count of 0, so from now on the store exists on disk and listRecordStores
			// includes it.
			store.save();
		} else {
			throw new RecordStoreException("no record store " + recordStoreName);
		}
		return store;
	}

	/**
	 * Returns the names of the stores, or null when there is none.
	 */
	public static String[] listRecordStores() {
		Vector<String> names = new Vector<String>();
		String[] files = new File(Const.rms_Tmp_Path).list();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(SUFFIX)) {
					// Strips SUFFIX: "scores.rms" gives "scores".
					names.addElement(files[i].substring(0, files[i].length() - SUFFIX.length()));
				}
			}
		}
		if (names.size() == 0) {
			return null;
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/**
	 * Returns the new record's id: 1 for the first record, then 2, 3, ...
	 */
	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		// Copying first means later changes to the caller's array never reach the store. A bad
		// offset or numBytes throws here, before anything is added.
		records.addElement(copy(data, offset, numBytes));
		save();
		// The new size is the new id because ids are never reused or removed.
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		checkId(recordId);
		// The old array is replaced, not written into, so copies handed out earlier keep their
		// bytes.
		records.setElementAt(copy(newData, offset, numBytes), recordId - 1);
		save();
	}

	/**
	 * Returns a copy, so changing it does not change the store.
	 */
	public byte[] getRecord(int recordId) throws RecordStoreException {
		checkId(recordId);
		byte[] record = records.elementAt(recordId - 1);
		return copy(record, 0, record.length);
	}

	/**
	 * Nothing to write: every change is already in the file.
	 */
	public void closeRecordStore() throws RecordStoreException {
	}

	private void checkId(int recordId) throws RecordStoreException {
		// Valid ids run from 1 to size. 0, negative ids, and any id in an empty store are
		// rejected.
		if (recordId < 1 || recordId > records.size()) {
			throw new RecordStoreException("invalid record id " + recordId);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					// The length comes from the file. A truncated file makes readFully throw
					// EOFException, which is rethrown as RecordStoreException.
					byte[] record = new byte[in.readInt()];
					in.readFully(record);
					records.addElement(record);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void save() throws RecordStoreException {
		try {
			// Recreates the folder if it is missing, so the FileOutputStream can open.
			file.getParentFile().mkdirs();
			// Truncates and rewrites the whole store. Records of 3 and 5 bytes give 4 + (4 + 3) +
			// (4 + 5) = 20 bytes.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (int i = 0; i < records.size(); i++) {
					byte[] record = records.elementAt(i);
					out.writeInt(record.length);
					out.write(record);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
