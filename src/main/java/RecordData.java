/*
 * Stores small integer settings in four numbered record stores through MIDP RMS. The static block
 * fixes each store's field sizes and derives the byte offsets and record lengths. The read and
 * write helpers open the store named by its index, copy one field into or out of a record, and
 * close the store again. initStores creates and fills the stores when none exist, resetStore
 * rewrites them with defaults, and every failure is swallowed, so a failed read yields zero bytes.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordData {
    public static final byte[] recordCounts = new byte[4];
    public static final byte[] fieldCounts = new byte[4];
    public static final byte[][] fieldSizes = new byte[4][];
    public static final byte[] recordSizes;
    /**
     * Gives where each field starts within its record, computed from the sizes of the fields
     * before it.
     */
    public static final byte[][] fieldOffsets;

    static {
        // Layout of each store: field count, record count and the byte size of every field
        byte[] temp = defineField(0, 2, 1);
        // Store 0 holds one record of two 1-byte fields.
        temp[0] = 1;
        temp[1] = 1;
        temp = defineField(1, 4, 1);
        temp[0] = 1;
        temp[1] = 1;
        temp[2] = 1;
        temp[3] = 1;
        // Store 2 holds two records, each a single 4-byte field.
        temp = defineField(2, 1, 2);
        temp[0] = 4;
        temp = defineField(3, 1, 1);
        temp[0] = 1;
        recordSizes = new byte[4];
        fieldOffsets = new byte[4][];
        // Offsets are a running sum of sizes: store 1 gets offsets 0, 1, 2, 3 and a 4-byte record.
        // Store 2 has one field, so the inner loop never runs and the line after it sets the size
        // to 4.
        int storeIndex = 0;
        
        while (storeIndex < 4) {
            fieldOffsets[storeIndex] = new byte[fieldCounts[storeIndex]];
            int fieldId = 1;
            
            while (fieldId < fieldCounts[storeIndex]) {
                fieldOffsets[storeIndex][fieldId] = (byte)(fieldOffsets[storeIndex][fieldId - 1] + fieldSizes[storeIndex][fieldId - 1]);
                
                if (fieldId == fieldCounts[storeIndex] - 1) {
                    recordSizes[storeIndex] = (byte)(fieldOffsets[storeIndex][fieldId] + fieldSizes[storeIndex][fieldId]);
                }
                
                fieldId++;
            }
            
            recordSizes[storeIndex] = (byte)(fieldOffsets[storeIndex][fieldCounts[storeIndex] - 1] + fieldSizes[storeIndex][fieldCounts[storeIndex] - 1]);
            storeIndex++;
        }
    }

    public static final int readField(int storageId, int recordId, int fieldId) {
        byte[] data = readFieldBytes(storageId, recordId, fieldId);
        int result = 0;
        
        // Big-endian decode
        int i = data.length - 1;
        while (i >= 0) {
            // Bytes {1, 2} give 1*256 + 2 = 258; masking each byte keeps its sign bit from
            // spreading.
            result |= (data[i] & 255) << ((data.length - 1 - i) * 8);
            i--;
        }
        
        return result;
    }

    public static final void resetStore(int storeIndex) {
        RecordStore store = null;
        
        try {
            // Opening with create set to false makes a missing store throw, and nothing is
            // written.
            store = RecordStore.openRecordStore(Integer.toString(storeIndex), false);
            int recordId = 0;
            
            while (recordId < recordCounts[storeIndex]) {
                byte[] recordData = new byte[recordSizes[storeIndex]];
                fillDefaults(storeIndex, recordId, recordData);
                // RMS record ids start at 1, hence recordId + 1.
                store.setRecord(recordId + 1, recordData, 0, recordData.length);
                recordId++;
            }
            
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            closeQuietly(store);
        }
    }

    public static final void writeField(int storeIndex, int recordId, int fieldId, int value) {
        byte[] bytes = new byte[fieldSizes[storeIndex][fieldId]];
        int i = bytes.length - 1;
        
        while (i >= 0) {
            // Writes the most significant byte first, matching readField: 258 in a 2-byte field
            // becomes {1, 2}.
            bytes[bytes.length - 1 - i] = (byte)(value >>> i * 8);
            i--;
        }
        
        writeFieldBytes(storeIndex, recordId, fieldId, bytes);
    }

    private static void closeQuietly(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Runs setup only when the MIDlet has no record stores. It returns true whenever it attempted
     * creation and false when stores already existed; a failing store ends the loop.
     */
    public static final boolean initStores() {
        if (RecordStore.listRecordStores() == null) {
            RecordStore store = null;
            
            int storeIndex = 0;
            while (storeIndex < 4) {
                try {
                    store = RecordStore.openRecordStore(Integer.toString(storeIndex), true);
                    int recordId = 0;
                    
                    while (recordId < recordCounts[storeIndex]) {
                        byte[] recordData = new byte[recordSizes[storeIndex]];
                        fillDefaults(storeIndex, recordId, recordData);
                        store.addRecord(recordData, 0, recordData.length);
                        recordId++;
                    }
                    
                    store.closeRecordStore();
                    storeIndex++;
                } catch (RecordStoreException e) {
                    closeQuietly(store);
                    break;
                }
            }
            
            return true;
        }
        
        return false;
    }

    /**
     * True only when the stored value is exactly 1.
     */
    public static final boolean readFlag(int storeIndex, int recordId, int fieldId) {
        return readField(storeIndex, recordId, fieldId) == 1;
    }

    public static final byte[] readFieldBytes(int storeIndex, int recordId, int fieldId) {
        // Allocated before the read, so any failure returns this zero-filled array.
        byte[] result = new byte[fieldSizes[storeIndex][fieldId]];
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore(Integer.toString(storeIndex), false);
            byte[] record = store.getRecord(recordId + 1);
            store.closeRecordStore();
            // The store is closed before the copy; getRecord returned a separate array, so copying
            // afterwards still works.
            System.arraycopy(record, fieldOffsets[storeIndex][fieldId], result, 0, result.length);
        } catch (Exception e) {
            closeQuietly(store);
        }
        
        return result;
    }

    private static byte[] defineField(int storeIndex, int fieldCount, int recordCount) {
        fieldCounts[storeIndex] = (byte)fieldCount;
        recordCounts[storeIndex] = (byte)recordCount;
        byte[] sizes = new byte[fieldCount];
        fieldSizes[storeIndex] = sizes;
        return sizes;
    }

    public static final void writeFieldBytes(int storeIndex, int recordId, int fieldId, byte[] data) {
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore(Integer.toString(storeIndex), false);
            byte[] record = store.getRecord(recordId + 1);
            // Read-modify-write: only this field's bytes change, and the rest of the record is
            // written back as it was read.
            System.arraycopy(data, 0, record, fieldOffsets[storeIndex][fieldId], fieldSizes[storeIndex][fieldId]);
            store.setRecord(recordId + 1, record, 0, record.length);
            store.closeRecordStore();
        } catch (Exception e) {
            closeQuietly(store);
        }
    }

    /**
     * Only the first field of store 0 starts at 1; every other default byte stays 0.
     */
    private static void fillDefaults(int storeIndex, int recordId, byte[] data) {
        switch (storeIndex) {
            case 0:
                data[0] = 1;
                break;
            default:
                break;
        }
    }
}
