import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * One open record store at a time, holding String records in the order they were written.
 * Failures are printed and leave the store as it was.
 */
final class SaveStore {
    private RecordStore store;

    public void open(String name) {
        try {
            // With true, a missing store is created. If opening fails, store keeps its earlier
            // value, which may be null.
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(String value) {
        try {
            // getBytes here and new String in read both use the platform default encoding, so the
            // two must stay matched.
            byte[] data = value.getBytes();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record ids count up from 1 as records are added, so reading them in id order gives the
     * order written.
     */
    public Vector read() {
        Vector records = new Vector();
        try {
            // The next id is read on every pass. A failing getRecord stops the loop, and the
            // records read so far are returned.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                records.addElement(new String(store.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when closing fails, so read and write need a new open after this.
        store = null;
    }

    public void delete(String name) {
        try {
            // A missing store or any other failure is ignored here, without printing.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
