import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Buffers records: a 2-byte length, a source byte, then a tag byte and value for each written
 * field. Value sizes match those RowTable.findFieldOffset skips.
 */
public final class RecordWriter extends ByteArrayOutputStream {
    private DataOutputStream out;
    private int entryNumber;
    private int[][] fieldIndexes;
    private int[] fieldFormats;
    private StringPool stringPool;
    private FileIndex imageIndex;

    public RecordWriter(int capacity, int entryNumber, int[][] sourceFieldIndexes, int[] fieldFormats, StringPool strings, FileIndex images) {
        super(capacity);
        this.entryNumber = entryNumber;
        fieldIndexes = sourceFieldIndexes;
        this.fieldFormats = fieldFormats;
        stringPool = strings;
        imageIndex = images;
        out = new DataOutputStream(this);
    }

    public final int writeRecord(FormDataFile file, int fieldCount, int rowIndex, int sourceIndex) throws IOException {
        int writeStart = count;
        // Reserves the length prefix, filled in once the record size is known.
        count += 2;
        out.writeByte(sourceIndex & 0xFF);
        for (int i = 0; i < fieldCount; i++) {
            FieldValue config = file.getValue(rowIndex, i);
            String value = config.getText();
            int fieldIndex = fieldIndexes[sourceIndex][i];
            int fieldType = fieldFormats[fieldIndex];
            // Only fields whose isEmpty() is false are written.
            if (!config.isEmpty()) {
                out.writeByte(fieldIndex & 0xFF);
                switch (fieldType) {
                    // Non-numeric text throws NumberFormatException.
                    case 1: out.writeInt(Integer.parseInt(value)); break;
                    case 2: out.writeUTF(value); break;
                    case 4: out.writeShort(stringPool.add(value) & 0xFFFF); break;
                    case 8: out.writeShort(imageIndex.indexOf(value) & 0xFFFF); break;
                    default: System.out.println("Error: Unknown field type"); break;
                }
            }
        }
        int size = count - writeStart - 2;
        // Size excludes the prefix and is kept to 16 bits: 300 bytes give 0x01 0x2C.
        buf[writeStart] = (byte)(size >>> 8);
        buf[writeStart + 1] = (byte)size;
        // Row id: entry number in the high 16 bits and record offset in the low 16. Offsets from 65536
        // up overlap the entry bits.
        return (entryNumber << 16) | writeStart;
    }

    public final int getSize() {
        return count;
    }

    public final void flushTo(ArchiveWriter archive) throws IOException {
        archive.addEntry(String.valueOf(entryNumber));
        writeTo(archive.getOutputStream());
    }
}
