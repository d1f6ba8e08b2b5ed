/*
 * Pages through a table of rows in blocks and decodes the tagged fields of the current row. The
 * index resource holds a 4-byte int that is skipped, an unsigned short row total, then one 4-byte
 * row id per row. A row id's high 16 bits select a data resource through DataFileReader.path, and
 * its low 16 bits give the offset of a record with a 2-byte length prefix. open must be called
 * before navigation. loadBlock reads one block of ids and fills rowData through loadRows, setRow
 * picks currentRow, and the value readers all locate fields in currentRow with findFieldOffset.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class RowTable {
    private String resourceName;
    private DataInputStream input;
    private int streamPos;
    private int[] tagTable;
    /**
     * blockSize is the number of rows per block. blockCount is the total rows divided by
     * blockSize, rounded up.
     */
    private int blockSize, blockCount;
    /**
     * block is the loaded block number, and row is the position inside it.
     */
    private int block, row;
    private int blockRowCount;
    /**
     * index is the absolute row number, kept equal to block * blockSize + row by setRow.
     */
    private int index;
    private int totalRows;
    private byte[][] rowData;
    private byte[] currentRow;

    public RowTable(int[] tagTable) {
        this.blockSize = 10;
        this.resourceName = null;
        this.input = null;
        this.tagTable = tagTable;
    }

    public final void open(int resourceId, int blockSize) {
        this.blockSize = blockSize;
        this.rowData = new byte[blockSize][];
        resourceName = DataFileReader.path(resourceId);
        // Closing and nulling input forces loadBlock to reopen the resource and reread its header.
        close();
        input = null;
        loadBlock(0);
        setRow(0);
    }

    public final int getAbsoluteRow() {
        return block * blockSize + row;
    }

    public final int getRow() {
        return row;
    }

    public final int getTotalRows() {
        return totalRows;
    }

    /**
     * Bits: 1 first row of block, 2 last row of block, 4 first row overall, 8 last row overall, 16
     * first block, 32 last block.
     */
    public int getPositionFlags() {
        int flags = 0;
        if (row == 0)
            flags = 1;
        if (row == blockRowCount - 1)
            flags |= 2;
        if (index == 0)
            flags |= 4;
        if (index == totalRows - 1)
            flags |= 8;
        if (block == 0)
            flags |= 16;
        if (block == blockCount - 1)
            flags |= 32;
        return flags;
    }

    public final void nextBlock() {
        loadBlock(block + 1);
        setRow(0);
    }

    public final void previousBlock() {
        loadBlock(block - 1);
        // Moving back lands on the last row of the earlier block.
        setRow(blockRowCount - 1);
    }

    public final void nextRow() {
        row++;
        index++;
        // nextBlock resets row to 0, so the following setRow(row) selects the new block's first
        // row.
        if (row >= blockRowCount)
            nextBlock();
        setRow(row);
    }

    public final void previousRow() {
        row--;
        index--;
        // previousBlock leaves row at the last row of the earlier block, and setRow(row) keeps it
        // there.
        if (row < 0)
            previousBlock();
        setRow(row);
    }

    public final void setRow(int rowNum) {
        row = rowNum;
        currentRow = rowData[rowNum];
        index = block * blockSize + row;
    }

    /**
     * Byte 0 is the source index and is skipped. Each field is a tag byte plus a payload sized by
     * its tagTable type. Returns the tag's offset, or -1 if absent or an unknown type is met.
     */
    private int findFieldOffset(byte[] row, int fieldNumber) {
        int i = 0, n = 0;
        int count = row.length;
        // Byte 0 holds the source index, so scanning starts at byte 1.
        i++;
        while (i < count) {
            n = row[i] & 0xFF;
            if (n == fieldNumber)
                return i;
            // The type is looked up by the tag just read. A string skips the tag, the 2-byte
            // length and its bytes, so length 5 advances by 8. An int skips 5 bytes, and a pool or
            // image index skips 3.
            switch (tagTable[n]) {
                case 2:
                    i += ((((row[i + 1] & 0xFF) << 8) + (row[i + 2] & 0xFF)) + 3);
                    break;
                case 1: i += 5; break;
                case 8:
                case 4: i += 3; break;
                default: return -1;
            }
        }
        return -1;
    }

    private static int readShort(byte[] data, int index) {
        return ((data[index] & 0xFF) << 8) + (data[index + 1] & 0xFF);
    }

    public final String getValue(int fieldNumber) {
        byte[] row = currentRow;
        int fieldOffset;
        if ((fieldOffset = findFieldOffset(row, fieldNumber)) < 0)
            return "";
        // The type comes from tagTable by field number, the same key as the tag found.
        switch (tagTable[fieldNumber]) {
            case 1: {
                int pos = fieldOffset + 1;
                int byte0 = row[pos] & 0xFF,
                    byte1 = row[pos + 1] & 0xFF,
                    byte2 = row[pos + 2] & 0xFF,
                    byte3 = row[pos + 3] & 0xFF;
                // Big-endian int. A high bit in byte0 makes the shifted sum negative, as with
                // readInt.
                return String.valueOf((byte0 << 24) + (byte1 << 16) + (byte2 << 8) + byte3);
            }
            case 4: {
                int stringIndex = readShort(row, fieldOffset + 1);
                // Type 4 stores a 2-byte index into DataFileReader's string table.
                return DataFileReader.instance.getString(stringIndex);
            }
            case 8: {
                return "[Image]";
            }
            case 2: {
                char[] chars;
                int pos = fieldOffset + 1,
                    len = readShort(row, pos),
                    outLen = 0;
                // len bytes can never decode to more than len chars, because each char uses at
                // least one byte.
                chars = new char[len];
                pos += 2;
                // modified UTF-8 decoding; stops at the first malformed sequence
                for (int i = pos, limit = i + len; i < limit; ) {
                    int c = row[i] & 0xFF;
                    // Lead nibbles 0 to 7 are single-byte ASCII chars.
                    switch (c >> 4) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            i++;
                            chars[outLen++] = (char)c;
                            continue;
                    }
                    switch (c >> 4) {
                        // Two-byte form. For example, bytes C3 A9 give (3 << 6) | 0x29 = 0xE9. A
                        // break here leaves only the switch, and the break after it then ends the
                        // loop.
                        case 12:
                        case 13:
                            i += 2;
                            if (i > limit)
                                break;
                            int v = row[i - 1];
                            if ((v & 0xC0) != 128)
                                break;
                            chars[outLen++] = (char)(((c & 31) << 6) | (v & 63));
                            continue;
                        // Three-byte form, which needs two continuation bytes with the top bits
                        // 10.
                        case 14:
                            i += 3;
                            if (i > limit)
                                break;
                            int v1 = row[i - 2];
                            int v2 = row[i - 1];
                            if ((v1 & 192) != 128 || (v2 & 192) != 128)
                                break;
                            chars[outLen++] = (char)(((c & 15) << 12) | ((v1 & 63) << 6) | (v2 & 63));
                            continue;
                    }
                    // Any other lead nibble (8 to 11 or 15) ends decoding, and only the chars
                    // decoded so far are returned.
                    break;
                }
                return new String(chars, 0, outLen);
            }
        }
        return "";
    }

    public final Image getImage(int fieldNumber) {
        byte[] row = currentRow;
        int fieldOffset;
        // Only a type-8 field yields an image. A missing field or any other type returns null.
        if ((fieldOffset = findFieldOffset(row, fieldNumber)) >= 0 && tagTable[fieldNumber] == 8) {
            int resourceId = readShort(row, fieldOffset + 1);
            try {
                return Image.createImage(DataFileReader.path(resourceId));
            } catch (IOException e) {
                // The resource id is printed before the trace so the failing image can be
                // identified.
                System.out.println(resourceId);
                e.printStackTrace();
            }
        }
        return null;
    }

    public final boolean isMissing(int fieldNumber) {
        if (findFieldOffset(currentRow, fieldNumber) < 0)
            return true;
        return false;
    }

    public final int getSourceIndex() {
        return currentRow[0] & 0xFF;
    }

    public final String[] getColumn(int fieldNumber) {
        // setRow is reused to walk the block, so the caller's row is restored afterwards.
        int savedRow = row;
        String[] arr = new String[blockRowCount];
        for (int i = 0; i < blockRowCount; i++) {
            setRow(i);
            arr[i] = getValue(fieldNumber);
        }
        setRow(savedRow);
        return arr;
    }

    /**
     * Reads one record per id into rowData, with slot i getting the record for rowIds[i] as given.
     */
    private void loadRows(int[] rowIds, int count) {
        for (int i = 0; i < count; i++)
            rowData[i] = null;
        
        int[] idxOrder = new int[count];
        for (int i = 0; i < idxOrder.length; i++)
            idxOrder[i] = i;

        // The ids are sorted ascending in place, and idxOrder is swapped along with them, so every
        // stream is read forward only. The caller's array is reordered by this sort.
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                if (rowIds[i] > rowIds[j]) {
                    int tmp = rowIds[i];
                    rowIds[i] = rowIds[j];
                    rowIds[j] = tmp;
                    tmp = idxOrder[i];
                    idxOrder[i] = idxOrder[j];
                    idxOrder[j] = tmp;
                }
            }
        }
        
        int lastResource = -1;
        int streamPos = 0;
        int resIndex, rowOfs;

        InputStream is = null;
        for (int n = 0; n < count; n++) {
            resIndex = rowIds[n] >> 16;
            rowOfs = rowIds[n] & 0xFFFF;
            // Ids sort by resource first, so each data resource is opened once and read from
            // position 0.
            if (resIndex != lastResource) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                is = getClass().getResourceAsStream(DataFileReader.path(lastResource = resIndex));
                streamPos = 0;
            }
            try {
                // streamPos is where the last record ended in this stream, so the skip is
                // relative.
                is.skip(rowOfs - streamPos);
                int index = idxOrder[n];
                int o1 = is.read(), o2 = is.read();
                // The result is stored at the row's original slot, taken from idxOrder.
                if (o1 == -1 & o2 == -1)
                    throw new EOFException();
                int rowLen = ((o1 & 0xFF) << 8) + (o2 & 0xFF);
                byte[] buf = new byte[rowLen];
                rowData[index] = buf;
                new DataInputStream(is).readFully(buf);
                // The stream now sits just past the 2-byte length and the record body.
                streamPos = rowOfs + (2 + rowLen);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBlock(int block) {
        // The stream only moves forward, so going to an earlier block, or having no open stream,
        // reopens it and rereads the 6-byte header.
        if (block < this.block || input == null) {
            close();
            input = new DataInputStream(getClass().getResourceAsStream(resourceName));
            try {
                input.readInt();
                totalRows = input.readUnsignedShort();
                // Rounds up. For example, 23 rows with blockSize 10 give 2 + 1 = 3 blocks.
                blockCount = totalRows / blockSize + ((totalRows % blockSize != 0) ? 1 : 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            streamPos = 6;
        }
        try {
            // Each id is 4 bytes after a 6-byte header. Block 2 with blockSize 10 starts at 2 * 10
            // * 4 + 6 = 86.
            input.skip((block * blockSize << 2) + 6 - streamPos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        streamPos = (block * blockSize << 2) + 6;
        this.block = block;
        blockRowCount = 0;
        int[] rowIds = new int[blockSize];
        // The last block may be short. Reading stops at the first failed readInt, and
        // blockRowCount counts only the ids read.
        for (int i = 0; i < blockSize; i++) {
            try {
                rowIds[i] = input.readInt();
                blockRowCount++;
            } catch (IOException e) {
                break;
            }
        }
        streamPos += (blockRowCount << 2);
        loadRows(rowIds, blockRowCount);
    }

    public final void close() {
        try {
            if (input != null)
                input.close();
            input = null;
        } catch (IOException e) {}
    }
}
