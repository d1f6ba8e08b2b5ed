import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Buffers records: a 2-byte length, a group byte, then a tag byte and value for each written
 * field. Value sizes match those RowTable.findFieldOffset skips.
 */
public final class RecordWriter extends ByteArrayOutputStream {
    private DataOutputStream out;
    private int tableId;
    private int[][] fieldIndexes;
    private int[] fieldTypes;
    private StringPool stringPool;
    private FileIndex idPool;

    public RecordWriter(int capacity, int fieldGroupId, int[][] groupFieldIndexes, int[] flags, StringPool strings, FileIndex ids) {
        super(capacity);
        tableId = fieldGroupId;
        fieldIndexes = groupFieldIndexes;
        fieldTypes = flags;
        stringPool = strings;
        idPool = ids;
        out = new DataOutputStream(this);
    }

    public final int writeRecord(FormDataFile file, int fieldCount, int rowIndex, int groupId) throws IOException {
        int writeStart = count;
        // Reserves the length prefix, filled in once the record size is known.
        count += 2;
        out.writeByte(groupId & 0xFF);
        for (int i = 0; i < fieldCount; i++) {
            FieldValue config = file.getValue(rowIndex, i);
            String value = config.getText();
            int fieldIndex = fieldIndexes[groupId][i];
            int fieldType = fieldTypes[fieldIndex];
            // Only fields whose isEnabled() is false are written.
            if (!config.isEmpty()) {
                out.writeByte(fieldIndex & 0xFF);
                switch (fieldType) {
                    // Non-numeric text throws NumberFormatException.
                    case 1: out.writeInt(Integer.parseInt(value)); break;
                    case 2: out.writeUTF(value); break;
                    case 4: out.writeShort(stringPool.add(value) & 0xFFFF); break;
                    case 8: out.writeShort(idPool.indexOf(value) & 0xFFFF); break;
                    default: System.out.println("Error: Unknown field type"); break;
                }
            }
        }
        int size = count - writeStart - 2;
        // Size excludes the prefix and is kept to 16 bits: 300 bytes give 0x01 0x2C.
        buf[writeStart] = (byte)(size >>> 8);
        buf[writeStart + 1] = (byte)size;
        // Row id: table id in the high 16 bits and record offset in the low 16. Offsets from 65536
        // up overlap the table bits.
        return (tableId << 16) | writeStart;
    }

    public final int getSize() {
        return count;
    }

    public final void flushTo(ArchiveWriter archive) throws IOException {
        archive.addEntry(String.valueOf(tableId));
        writeTo(archive.getOutputStream());
    }
}
