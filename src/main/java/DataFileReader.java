/*
 * Reads the packaged data resource "/0" in two phases over one stream. readHeader must run first:
 * it opens the stream, checks the signature and returns the splash entry. loadBody then continues
 * from where the header stopped and feeds each section to AppCommandTable.instance. The field
 * types and strings it keeps are later used by openList, openSearch and getString.
 */
import java.io.DataInputStream;
import java.io.IOException;

//Data resource reader
public final class DataFileReader {
	
    /**
     * Set by each constructor, so it refers to the reader built last.
     */
    public static DataFileReader instance;
    private String[] strings;
    private int fieldCount;
    private int[] fieldTypes;
	
    public boolean flag;
	
    private DataInputStream input;
    
    public DataFileReader() {
        this.instance = this;
        this.input = null;
    }
    
    /**
     * Builds a resource path from a number, for example 5 becomes "/5".
     */
    public final static String path(int id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/");
        buffer.append(String.valueOf(id));
        return buffer.toString();
    }
    
    /**
     * Uses fieldTypes, so it works only after loadBody has run.
     */
    public final RowTable openList(int entry, int pageSize) {
        RowTable table = new RowTable(this.fieldTypes);
        table.open(entry, pageSize);
        return table;
    }
    
    public final RowTable openSearch(int count, int[] fields, String[] values) {
        SearchTable search = new SearchTable(this.fieldCount, this.fieldTypes);
        search.open(count, fields, values);
        return search;
    }
    
    public final String getString(int code) {
        return this.strings[code];
    }
	    
    //Phase I: Read file header
    public final int readHeader() {
        int result = -1;
        
        //Open file
        this.input = new DataInputStream(getClass().getResourceAsStream(path(0)));
        
        try {
            //File signature
            if (this.input.readInt() != 0x01234567)
                System.exit(-1);
            
            //Initial resource code
            result = this.input.readShort();
            
            //Flag byte
            byte formCode = this.input.readByte();
            {
                this.flag = (formCode != 0);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    //Phase II: Read file body
    public final void loadBody() {
        try {
            //Field types
            {
                // Masking with 0xff reads the byte as unsigned, giving 0 to 255 fields.
                this.fieldCount = input.readByte() & 0xff;
                this.fieldTypes = new int[this.fieldCount];
                
                for (int i = 0; i < this.fieldCount; i++) {
                    this.fieldTypes[i] = input.readByte() & 0xff;
                }
                
                AppCommandTable.instance.setFieldTypes(this.fieldTypes);
            }
            
            //Record layout
            AppCommandTable.instance.readRecordLayout(input);
            
            //List table
            AppCommandTable.instance.readListTable(input);
            
            //Menu table
            AppCommandTable.instance.readMenuTable(input);
            
            //Two skipped values, then the form table
            {
                input.readShort();
                input.readShort();
                AppCommandTable.instance.readFormTable(input);
            }
            
            //String table
            {
                short count = input.readShort();
                this.strings = new String[count];
                
                for (int i = 0; i < count; i++) {
                    this.strings[i] = input.readUTF();
                }
            }
            
            //Commands
            AppCommandTable.instance.readCommands(input);
            
            //File closed
            input.close();
            // Cleared after closing, so loadBody cannot run a second time.
            input = null;
        }
        catch (IOException e) {
            e.printStackTrace();
            // Unlike readHeader, which prints the error and returns -1, a failure here exits.
            System.exit(-1);
        }
    }
}
