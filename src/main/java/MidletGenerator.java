/*
 * Builds the midlet's JAR and JAD from a project. It walks the menu tree breadth-first to collect
 * menus, views and searches, and merges the fields of all data sources into one global table. It
 * then writes numbered archive entries: 0 holds the core tables, 9 the full row index when any
 * search exists, images start at 10, view index files follow the images, and packed record files
 * follow the views. runGeneration fixes the order of calls: data files must be written before any
 * index file because they fill rowPointers, and the shared string pool goes into entry 0 only
 * after every step that adds strings. Failures travel as ConfigException and end as a status
 * message on the progress reporter.
 */
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The main data builder, responsible for producing the final JAD and JAR files.
 */
public final class MidletGenerator
{
    private ProgressReporter listener;
    private Project project;
    private FileIndex imageTable;
    private StringPool stringPool;
    private ArchiveWriter jarWriter;

    /**
     * Number of the first image entry; entries 0 and 9 are taken by the core tables and the full
     * index, so image numbering starts above them.
     */
    private int  imageStartIndex = 0x000a;
    private int  imageCount;       // total number of images
    /**
     * Entry number of the first view index file, imageStartIndex plus imageCount; with 3 images it
     * is 13.
     */
    private int  listStartIndex;
    private int  viewCount;        // total # views - that is,
                                   // scrollable record lists
    private int dataStartIndex;
    /**
     * Number of packed record files produced by writeDataFiles, stored in entry 0 right after
     * dataStartIndex.
     */
    private int dataFileCount;
    /**
     * Image index of the root screen's splash-screen property, as resolved by imageTable.
     */
    private int splashIndex; 
    /**
     * 0 when registered and 1 otherwise; written as one byte right after splashIndex.
     */
    private byte displayMode; 

    /**
     * menuTitles, menuFirstItems and menuChildCounts are parallel lists indexed by menu number in
     * breadth-first order; menuFirstItems holds each menu's first position in menuItems.
     */
    private Vector menuTitles = new Vector(32);
    private Vector menuFirstItems = new Vector(32);
    private Vector menuChildCounts = new Vector(32);
    /**
     * Flat list of all menu items; the items of one menu are contiguous because each menu's
     * children are appended in one pass.
     */
    private Vector menuItems = new Vector(64,128);
    /**
     * A view or search MenuEntry's target is the screen's position in viewDefs or searchDefs.
     */
    private Vector viewDefs = new Vector(16);
    private Vector searchDefs = new Vector(8);

    /**
     * Per source, maps a column position to its global field index into fieldFlags.
     */
    private int fieldIndexes[][];
    private int fieldFlags[];  // format flags of each global field
    private Hashtable fieldIndexByName; // field name (uppercase) -> global field index
    private int fieldCount;   // total number of different fields used over
                              // all data files

    private int rowPointers[]; // global table of address offsets into the
                               // data files for all the rows in all
                               // the different data files
    private int tableRowStarts[]; // index to the beginning row of this
                                  // data table in the global rowPointers

    private String midletClass;

    /**
     * Class file names read from midlet.info; copyClasses stores each of them in the jar.
     */
    private Vector classNames = new Vector();
    /**
     * String pool indexes of the ten localized command labels, in the order writeCommandLabels
     * emits them.
     */
    private int commandLabels[];

    private MidletGenerator(Project project, ProgressReporter listener)
    {	this.project = project;
	this.listener = listener;
    }

    /**
     * Two passes over the sources: the first sums field counts so fieldFlags can hold the case
     * where no name repeats, the second assigns global indexes by uppercase name. Example: source
     * A with Name, Age and source B with NAME, City gives globals 0 Name, 1 Age, 2 City,
     * fieldIndexes {0,1} and {0,2}, and fieldCount 3.
     */
    private void buildFieldTables() throws ConfigException
    {	int sourceIndex, fieldIndex, fullFieldCount;
	int firstRow;
	// Build a global index of field references.
	// This is a two-part index: the main index is a list of pairs
	//		(field name, field format)
	// The second level is for each source. It is a list of references
	// into the main field index table.
	fullFieldCount = 0;
        int sourceCount = project.getSourceCount();
	for(sourceIndex=0; sourceIndex<sourceCount; ++sourceIndex)
	{	FormDataFile srcFile = project.getSource(sourceIndex);
	    fullFieldCount += srcFile.getFieldCount();
	}

	// The total is an upper bound; only the first fieldCount entries are filled and written.
	fieldFlags = new int[fullFieldCount];
	fieldIndexByName = new Hashtable(128);
	fieldIndexes = new int[sourceCount][];
	tableRowStarts = new int[sourceCount];
	firstRow = 0;
	int nextFieldIndex = 0;

	for(sourceIndex=0; sourceIndex<sourceCount; ++sourceIndex)
	{	FormDataFile srcFile = project.getSource(sourceIndex);
	    int sourceFieldCount = srcFile.getFieldCount();
	    fieldIndexes[sourceIndex] = new int[sourceFieldCount];
	    for(fieldIndex=0; fieldIndex<srcFile.getFieldCount();
					++fieldIndex)
	    {	FieldDef fldDef = srcFile.getField(fieldIndex);
	    			Integer indexRef;
		// Lookup ignores case, so Name and NAME refer to one global field.
		if( (indexRef = (Integer)
		    fieldIndexByName.get(fldDef.getName().toUpperCase())) != null)
		{	int fieldIndex2 = indexRef.intValue();
		    // A repeated name is accepted only with the same flags; plain text (2) in one source
		    // against dictionary text (4) in another stops generation.
		    if(fieldFlags[fieldIndex2] !=
					fieldFlagsFor(fldDef.getType(),
							fldDef.isDictionary()))
		    {	throw new ConfigException(Messages
			.get("gen-field-already-exists",
						fldDef.getName()));
		    }
		    fieldIndexes[sourceIndex][fieldIndex] =
						fieldIndex2;
		}
		else
		{
		    fieldIndexByName.put(
			fldDef.getName().toUpperCase(),
			new Integer(nextFieldIndex));
		    fieldFlags[nextFieldIndex] =
				fieldFlagsFor(fldDef.getType(), fldDef.isDictionary());
		    fieldIndexes[sourceIndex][fieldIndex] =
							nextFieldIndex;
		    ++nextFieldIndex;
		}
	    }
	    // Offset of this source's first row in rowPointers: with 5 records in the first source and
	    // 3 in the second, starts are 0 and 5 and rowPointers gets 8 slots.
	    tableRowStarts[sourceIndex] = firstRow;
	    firstRow += srcFile.getRecordCount();
	}
	// Number of distinct names; fieldFlags entries past it stay 0.
	this.fieldCount = nextFieldIndex;
	rowPointers = new int[firstRow];

    }

    // Maps a field type (0, 1, 2) and its dictionary flag to the midlet's format flags
    private static int fieldFlagsFor(int fieldType, boolean dictionary)
    {	int flags = 0;
	// Text gives 2, or 4 when it is a dictionary field; type 1 gives 1 and type 2 gives 8; any
	// other type gives 0, and the dictionary flag only matters for type 0.
	if(fieldType == 0)
	{	if(dictionary) flags = 4;
		else    flags = 2;
	}
	else if (fieldType == 1)
	{	flags = 1;
	}
	else if (fieldType == 2)
	{	flags = 8;
	}
	return flags;
    }

    /**
     * Writes each label as a short; commandLabels must already be filled by runGeneration.
     */
    private void writeCommandLabels(DataOutputStream obuff)
    throws IOException
    {	int labelCount = commandLabels.length;
	for(int i=0; i<labelCount; ++i)
	  obuff.writeShort(commandLabels[i]);
    }

    private void writeMenus(DataOutputStream obuff)
    throws IOException
    {	// write
	// 1) menu list: <title text idx> (<title text idx>)*
	// 2) menu children list (<mx mi tp tgt?>)+
	obuff.writeByte(menuFirstItems.size());
	// Per menu: title string index, first item position as a short and child count as a byte,
	// which keeps only the low 8 bits.
	for(int i=0; i<menuFirstItems.size(); ++i)
	{	String title = (String)menuTitles.elementAt(i);
	    // getIndex finds titles the menu walk already added to the pool.
	    obuff.writeShort(stringPool.getIndex(title));
	    obuff.writeShort(
		((Integer)menuFirstItems.elementAt(i)).intValue() & 0xffff);
	    obuff.writeByte(
		((Integer)menuChildCounts.elementAt(i)).intValue() & 0x00ff);
	}
	// Item count, then each item as title index short, type byte and target short, five bytes per
	// item.
	obuff.writeShort(menuItems.size());
	for(int i=0; i<menuItems.size(); ++i)
	{	MenuEntry menuEntry = (MenuEntry)menuItems.elementAt(i);
	    obuff.writeShort(menuEntry.titleIndex & 0xffff);
	    obuff.writeByte(menuEntry.type & 0xff);
	    obuff.writeShort(menuEntry.target & 0xffff);
	}
    }

    private void writeFieldTables(DataOutputStream obuff)
    throws IOException
    {	// write orders:
	// 1. field formats: #(field format & type)
	// 2. field indexes: ( #(length) (<fidx>)*)+
	obuff.writeByte(fieldCount & 0xff);
	for(int i=0; i<fieldCount; ++i)
	{	obuff.writeByte(fieldFlags[i] & 0x000000ff);
	}
        int nSourceCount = project.getSourceCount();
	// Then each source's start and length in the flattened reference list, followed by the total;
	// sources with 2 and 3 fields give (0,2), (2,3), then 5.
	obuff.writeByte(nSourceCount & 0xff);
	int nStart = 0;
	for(int nSourceIndex = 0; nSourceIndex < nSourceCount; ++nSourceIndex)
	{	obuff.writeShort(nStart & 0xffff);
	    int nLength = project.getSource(nSourceIndex).getFieldCount();
	    obuff.writeShort(nLength & 0xffff);
	    nStart += nLength;
	}
	// Last entry is the total number of per-source field references:
	obuff.writeShort(nStart & 0xffff);


	// Flattened references in source order, each a global field byte, a label string index short
	// and a flags int, seven bytes per column.
	for(int sourceIndex=0; sourceIndex<nSourceCount; ++sourceIndex)
	{	FormDataFile srcFile =
			project.getSource(sourceIndex);
	    int numFlds = srcFile.getFieldCount();
	    for(int fldIndex=0; fldIndex < numFlds; ++fldIndex)
	    {	obuff.writeByte(
			fieldIndexes[sourceIndex][fldIndex] & 0xff);
		FieldDef fDef = srcFile.getField(fldIndex);
		// Labels enter the pool here, one reason the pool is written only after this method.
		obuff.writeShort(stringPool.add(
				fDef.getLabel()));
		// Label flags: 1 when empty values are shown, otherwise 2, with 0x10 added when hidden and
		// 0x20 for the title field.
		int flags;
		// A shown-empty title field gets 0x21; a hidden field without show-null gets 0x12.
		if(fDef.isShowNull()) flags = 1;
		else	     flags = 2;
		if(fDef.isHidden()) flags |=
			0x10;
		if(fDef.isTitleField()) flags |=
			0x20;
		obuff.writeInt(flags);
	    }
	}
    }

    private void writeViews(DataOutputStream coreDataOut)
    throws ConfigException, IOException
    {	// Write the scrollable row views
	// #(byte) - number of rows to display per page
	// #(short) - number of view records
	// #(titleStr fieldIdx[byte] indexFileIdx) - the actual view records
	coreDataOut.writeByte(project.getPageSize() & 0x00ff);
	coreDataOut.writeShort(viewDefs.size());
	for(int viewIndex=0; viewIndex<viewDefs.size(); ++viewIndex)
	{	MenuScreen viewDef = (MenuScreen)viewDefs.elementAt(viewIndex);
	    String title = viewDef.getProperty("title");
	    coreDataOut.writeShort(stringPool.add(title));
	    String fieldName = viewDef.getProperty("field");
	    Integer fieldIndex;
	    // The sort field must exist in some source, matched without case, or generation stops
	    // naming the field and view.
	    if( (fieldIndex =
		  (Integer)fieldIndexByName.get(fieldName.toUpperCase())) == null)
	    {	throw new ConfigException(Messages.get(
					   "gen-list-field-not-found", fieldName, title));
	    }
	    coreDataOut.writeByte(fieldIndex.intValue() & 0xff);
	    // Names this view's index file, the same entry number writeIndexFiles creates for this
	    // position.
	    coreDataOut.writeShort(listStartIndex + viewIndex);
	}
    }

    private void writeSearches(DataOutputStream outBuff)
    throws ConfigException, IOException
    {
        outBuff.writeShort(searchDefs.size() & 0xffff);
        int  numDefs = searchDefs.size();
        // Four slots per search, so two searches need eight field bytes and eight label shorts.
        int  searchFieldVec[] = new int[numDefs<<2];
        int  searchStrVec[] = new int[numDefs<<2];
        int fldCount = 0;
        for (int i=0; i<numDefs; i++)
        {
            // offset walks this search's slots and fldCount marks their end.
            int offset = fldCount;
            fldCount += 4;
            MenuScreen search = (MenuScreen)searchDefs.elementAt(i);
            int  numItems = search.getItemCount();
            for (int j=0; j<numItems; j++)
            {
                String enabled = search.getItemProperty(j, "enabled");
                // Only items whose enabled property is exactly "1" take a slot, in item order.
                if ("1".equals(enabled))
                {
                    String field = search.getItemProperty(j, "field");
                    Integer fldIndex = (Integer)fieldIndexByName
                        .get(field.toUpperCase());
                    if(fldIndex==null)
                    {
                	throw new ConfigException(Messages
					.get("gen-search-field-not-found"));
                    }
                    int  fld = fldIndex.intValue();
                    String label = search.getItemProperty(j, "label");
                    int  labelIndex = stringPool.add(label);
                    searchFieldVec[offset] = fld;
                    searchStrVec[offset] = labelIndex;
                    offset++;
                }
            }
            // unused slots of the four per search
            while(offset<fldCount)
            {
                // An empty slot is field 255 with label index 0; a search with one enabled field f
                // yields f, 255, 255, 255.
                searchFieldVec[offset] = 255;
                searchStrVec[offset] = 0;
                offset++;
            }
        }
        for (int i=0; i<numDefs; i++)
        {
            MenuScreen search = (MenuScreen)searchDefs.elementAt(i);
            // getIndex suffices because the menu walk pooled every child screen's title.
            outBuff.writeShort(stringPool.getIndex(
                    search.getProperty("title")) & 0xffff);
        }
        // All field bytes are written as one block, then all label shorts, not interleaved per
        // search.
        for (int i=0; i<searchFieldVec.length; i++)
            outBuff.writeByte(searchFieldVec[i] & 0xff);
        for (int i=0; i<searchStrVec.length; i++)
            outBuff.writeShort(searchStrVec[i] & 0xffff);
    }

    private void copyImages()
    throws ConfigException
    {	String imageRoot = project.getImageDirectory();
	String imageFileNames[] = imageTable.getNames();
	boolean imageFlags[] = imageTable.getUsed();
	int imageCount = imageFileNames.length;

	// Only images marked used are stored, under imageStartIndex plus their table position, so
	// skipped images leave gaps: used images 0 and 2 become entries 10 and 12.
	for(int i=0; i<imageCount; ++i)
	{	if(!imageFlags[i])
		  continue;
	    try
	    {	File imageFile = new File(
			imageRoot+File.separator+
				imageFileNames[i]);
		jarWriter.addFile(
			imageFile, String.valueOf(imageStartIndex+i));
		listener.appendLog(
			"Image file # "+
				(imageStartIndex+i)+"\n");
	    }
	    catch(IOException ioExc)
	    {	throw new ConfigException(Messages
			.get("gen-image-copy-error", imageFileNames[i]));
	    }
	}
    }

    private void writeDataFiles()
    throws ConfigException
    {	int nextFileIndex;
	int srcIndex;
	// Kilobytes to bytes: 32 gives 32768, and the buffer of 34816 leaves room for the record that
	// crosses the limit.
	int maxSize = project.getDataFileSize()<<10;
	int bufferSize = maxSize+(maxSize/16); // extra room for a
		// record that runs past maxSize

	try
	{
	    nextFileIndex = dataStartIndex;
	    // Rows are numbered globally in source order, matching tableRowStarts from
	    // buildFieldTables.
	    int nextRowPointerIndex = 0;
	    RecordWriter currentRecords =
		new RecordWriter(bufferSize,
			nextFileIndex, fieldIndexes,
			fieldFlags, stringPool, imageTable);
	    for(srcIndex=0; srcIndex < project.getSourceCount();
					++srcIndex)
	    {	FormDataFile srcFile =
			project.getSource(srcIndex);
		int recordCount = srcFile.getRecordCount();
		int numColumns = srcFile.getFieldCount();
		for(int recordIndex=0; recordIndex<recordCount;
							++recordIndex)
		{	rowPointers[nextRowPointerIndex++] =
				currentRecords.writeRecord(srcFile,
						numColumns,
						recordIndex, srcIndex);
		    // A file is flushed once it reaches the limit, so its last record may end past
		    // maxSize; the next writer takes the next entry number.
		    if(currentRecords.getSize() >= maxSize)
		    {	currentRecords.flushTo(jarWriter);
			++nextFileIndex;
			currentRecords =
			   new RecordWriter(bufferSize,
				nextFileIndex, fieldIndexes,
				fieldFlags, stringPool, imageTable);
		    }
		}
	    }
	    // Flushes a partly filled last file; with no records at all nothing is written and
	    // dataFileCount ends at 0.
	    if(currentRecords.getSize() > 0)
	    {	currentRecords.flushTo(jarWriter);
		++nextFileIndex;
	    }
	}
	catch(IOException ioExc)
	{	ioExc.printStackTrace();
	    throw new ConfigException(Messages.get("gen-io-error"));
	}
	// Entries used from dataStartIndex on, written into entry 0.
	dataFileCount = (nextFileIndex-dataStartIndex);
    }

    /**
     * One entry per view: rows passing the view's query, sorted on its field, each stored as that
     * row's rowPointers value, so rowPointers must already be filled by writeDataFiles.
     */
    private void writeIndexFiles() throws ConfigException
    {	for(int viewIndex=0; viewIndex<viewDefs.size();
							++viewIndex)
	{
	    MenuScreen viewDef =
		(MenuScreen)viewDefs.elementAt(viewIndex);
	    try
	    {
		CompiledFilter compiledQuery =
			QueryParser.compile(project,
			    viewDef.getProperty("query"));

		String sortFieldName =
		    viewDef.getProperty("field");
		int sortOrder = 0;
		// An order property of "0" gives sort order 0; any other value gives 1.
		if(!viewDef.getProperty("order").equals("0"))
		{	sortOrder = 1;
		}
		Vector sortedRows =
			QueryParser.sortRows(project, compiledQuery,
			  sortFieldName, sortOrder);
		jarWriter.addEntry(String.valueOf((listStartIndex+viewIndex)));
		DataOutputStream outBuff =
		new DataOutputStream(jarWriter.getOutputStream());
		// Leading int 0, where the full index in entry 9 writes 1.
		outBuff.writeInt(0);
		outBuff.writeShort(sortedRows.size() & 0xffff);
		// Caches the current source so the linear search over sources runs only when consecutive
		// rows come from different sources.
		int sourceIndex = 0;
		FormDataFile srcFile = project.getSource(sourceIndex);
		for(int rowIndex=0; rowIndex<sortedRows.size();
							++rowIndex)
		{   RowRef ref = (RowRef)sortedRows.elementAt(rowIndex);
		    FormDataFile rowSrc = ref.getSource();
		    int rowInSource = ref.getRowIndex();
		    if(rowSrc != srcFile)
		    {	int srcIndex = 0;
			while(srcIndex<project.getSourceCount())
			{   FormDataFile tmp = project.getSource(srcIndex);
			    if(rowSrc == tmp)
			    {	srcFile = rowSrc;
				sourceIndex = srcIndex;
				break;
			    }
			    ++srcIndex;
			}
		    }
		    // Global row is the source's start plus the row inside it: row 2 of a second source
		    // starting at 5 reads rowPointers[7].
		    outBuff.writeInt(rowPointers[tableRowStarts[sourceIndex]+rowInSource]);
		}
		listener.appendLog("Index file [" +
		      viewIndex + "] # " +
			   (listStartIndex+viewIndex) + "\n");
	    }
	    catch(QueryException queryExc)
	    {
	    	// Names the view and its query text in the error shown to the user.
	    	throw new ConfigException(Messages
		    		.get("gen-parse-error",
			    		viewDef.getProperty("title"),
			    		viewDef.getProperty("query")));
	    }
	    catch(IOException ioExc)
	    {
	    	throw new ConfigException(Messages.get("gen-io-error"));
	    }
	}

    }

    private void loadMidletInfo()
    throws ConfigException
    {
	    // midlet.info on the classpath gives the midlet class name for the jar and the list of
	    // class files to copy.
	    Properties props = new Properties();

	    BufferedInputStream inStream = new BufferedInputStream(
		    getClass().getResourceAsStream("/midlet/midlet.info"));


	    try
	    {
	    	props.load(inStream);
	    }
	    catch(IOException readErr)
	    {
	    	readErr.printStackTrace();
	    	throw new ConfigException(Messages
		    		.get("gen-no-midlet-info"));
	    }
	    finally
	    {
	    	// Close errors are ignored so they cannot replace a load result or the load error.
	    	try { inStream.close(); } catch(IOException closeErr) {}
	    }

      midletClass = props.getProperty("midlet.midlet.name");
      String classNameList = props.getProperty("midlet.classnames.list");
      listener.appendLog("midlet engine version = "+
		      props.getProperty("midlet.version")+"\n");
      listener.appendLog("build# = "+
		      props.getProperty("midlet.build")+"\n");
      // Names are split on spaces and commas, so "a, b" gives two names.
      StringTokenizer tok = new StringTokenizer(classNameList, " ,");
      while(tok.hasMoreTokens())
      {
        String className = tok.nextToken();
		classNames.add(className);
	}
    }

    private void copyClasses() throws ConfigException
    {
	    for(int i=0; i<classNames.size(); ++i)
	    {
	        String className = (String)classNames.elementAt(i);
		// Each class is read from /midlet/ on the classpath and stored under its bare name; one
		// failure stops generation.
		try
		{	jarWriter.addResource("/midlet/"+className, className);

        }catch(IOException copyErr)
        {
		  throw new ConfigException(Messages
		    		.get("gen-err-copy-class"));
		}
	    }
    }

    private void writeFullIndex()
    throws ConfigException
    {	
    	// Entry 9 is written only when at least one search screen exists; it lists every row
    	// pointer in global row order.
    	if (searchDefs.size() > 0)
    	{
        try
    	  {	jarWriter.addEntry(String.valueOf(9));
    	    DataOutputStream outBuff =
    		new DataOutputStream(jarWriter.getOutputStream());
    	    // write:
    	    // <type> : int(1)
    	    // <full index length> : short
    	    // indexRecPtrs : (int)[<full index length>]
            outBuff.writeInt(1);
    	    outBuff.writeShort(rowPointers.length & 0xffff);

    	    for(int i=0; i<rowPointers.length; ++i)
    	      outBuff.writeInt(rowPointers[i]);
    	 }
    	catch(IOException ioErr)
    	{
    		throw new ConfigException("Can not write full index\n");
    	}
        }
    }

    private Object runGeneration()
    {
	try
	{
	    listener.appendText(
    		Messages.get("gen-info-start"));
    	// Image entries are numbered first, so view index numbers depend on how many images the
    	// table holds.
    	imageTable = new FileIndex(project, imageStartIndex);
    	imageCount = imageTable.size();
    	listStartIndex = imageStartIndex + imageCount;
    	stringPool = new StringPool(256); // initial capacity
    	// The order of these ten string indexes is the order writeCommandLabels writes them.
    	commandLabels = new int[10];
	    commandLabels[0] = stringPool.add(
        project.getLocalization("exit"));
	    commandLabels[1] = stringPool.add(
        project.getLocalization("back"));
	    commandLabels[2] = stringPool.add(
        project.getLocalization("next-row"));
	    commandLabels[3] = stringPool.add(
        project.getLocalization("prev-row"));
	    commandLabels[4] = stringPool.add(
        project.getLocalization("next-page"));
	    commandLabels[5] = stringPool.add(
        project.getLocalization("prev-page"));
        commandLabels[6] = stringPool.add(
        project.getLocalization("start-search"));
        commandLabels[7] = stringPool.add(
        project.getLocalization("end-search"));
        commandLabels[8] = stringPool.add(
        project.getLocalization("next-search"));
        commandLabels[9] = stringPool.add(
        project.getLocalization("new-search"));
        
        listener.appendLog(Messages.get("gen-processing-ui"));
        // When unregistered, the root menu gets one extra text item after its own children.
        boolean createdBy = !MainFrame.getRegistration().isRegistered();
    	DefaultMutableTreeNode uiRoot = project.getMenuModel().getRoot();
    	// process:
        // * image table
    	// * splash screen
    	// * display mode
        //  - UI menus & text items

        // Splash screen image index
        splashIndex = imageTable.indexOf(((MenuScreen)uiRoot.getUserObject())
                .getProperty("splash-screen"));

        // Save display mode
        displayMode = MainFrame.getRegistration().isRegistered()?
        		(byte)0: (byte)1;
        
        
        // Breadth-first walk: nextNodes is both the queue and the menu numbering, so a node's
        // position in it is its menu index.
        int menuHashItemsIndex = 0;
    	Vector nextNodes = new Vector();
    	int currentNode = 0;
    	nextNodes.add(uiRoot);
    	do
    	{
            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode)nextNodes.elementAt(currentNode);
            int  childCount = treeNode.getChildCount();
            MenuScreen screen = (MenuScreen)treeNode.getUserObject();
            String title = screen.getProperty("title");
            stringPool.add(title);
            menuTitles.add(title);
            menuFirstItems.add(new Integer(menuHashItemsIndex));
            // Root child count includes the extra credit item appended after its children.
            if (treeNode==uiRoot && createdBy)
                menuChildCounts.add(new Integer(childCount+1));
            else
                menuChildCounts.add(new Integer(childCount));
            for (int i=0; i<childCount; i++)
            {
                DefaultMutableTreeNode childNode =
                    (DefaultMutableTreeNode)treeNode.getChildAt(i);
                MenuEntry menuEntry = new MenuEntry();
                menuItems.add(menuEntry);
                screen = (MenuScreen)childNode.getUserObject();
                String  type = screen.getType();
                title = screen.getProperty("title");
                menuEntry.titleIndex = stringPool.add(title);

                // A main-menu child is queued as its own menu, but its entry keeps type 0 and
                // target 0.
                if (type=="main-menu")
                    nextNodes.add(childNode);
                else if (type=="submenu")
                    {
                        menuEntry.type = 2;
                        // Target is the queue position the submenu is about to take, its future
                        // menu index: a root with children submenu S and view V queues S as menu
                        // 1.
                        menuEntry.target = nextNodes.size();
                        nextNodes.add(childNode);
                    }
                
                else if (type=="view")
                {
                    menuEntry.type = 1;
                    menuEntry.target = viewDefs.size();
                    viewDefs.add(screen);
                }
                else if (type=="text-screen")
                {
                    menuEntry.type = 3;
                    menuEntry.target = stringPool.add(
                        screen.getProperty("text"));
                }
                else if (type=="picture-screen")
                {
                    menuEntry.type = 4;
                    // Picture target is the image table index of the img property.
                    menuEntry.target = imageTable.indexOf(
                        screen.getProperty("img"));
                }
                else if (type=="search-screen")
                {
                    menuEntry.type = 5;
                    menuEntry.target = searchDefs.size();
                    searchDefs.add(screen);
                }
                menuHashItemsIndex++;
            }
            if (treeNode==uiRoot && createdBy)
            {	MenuEntry menuEntry = new MenuEntry();
            menuEntry.titleIndex = stringPool.add("Created by");
            menuEntry.type = 3;
                // Fixed credit text shown as a text item under the "Created by" title.
                menuEntry.target = stringPool.add("This midlet created by 'Tabulo'\nhttp://www.tabulo.example/");
                menuItems.add(menuEntry);
                menuHashItemsIndex++;
            }
            currentNode++;
    	}
    	while(nextNodes.size()>currentNode);

    	viewCount = viewDefs.size();

	    listener.appendLog(Messages.get("gen-processing-data-def"));
    	buildFieldTables();
    	// Data file entries follow the view index files, so viewCount must be known: 3 images and
    	// 2 views put data files from 15.
    	dataStartIndex = listStartIndex+ viewCount;
    	// Read before the ArchiveWriter is built, because the writer takes midletClass.
    	loadMidletInfo();
    	try
    	{
    		jarWriter = new ArchiveWriter(project, imageTable, midletClass);
    	}
    	catch(IOException ioExc)
    	{
    		throw new ConfigException(Messages.get("gen-err-cant-create-jar"));
    	}
    	listener.appendLog(Messages.get("gen-write-datafiles"));
    	writeDataFiles();
    	listener.appendLog(Messages.get("gen-write-indexes"));
    	writeFullIndex();
    	writeIndexFiles(); // writing index files must follow
            // the writing of the data files
    	listener.appendLog(
    		Messages.get("gen-write-dictionary"));
    	try
    	{
    		// Entry 0 layout: int constant, splash index short, display mode byte, field tables,
    		// views, menus, data start and count shorts, searches, string pool, command labels.
    		jarWriter.addEntry(String.valueOf(0));
    		DataOutputStream coreOut = new DataOutputStream(jarWriter.getOutputStream());
		coreOut.writeInt(0x01234567);
		coreOut.writeShort(splashIndex);
		coreOut.writeByte(displayMode);
		writeFieldTables(coreOut); // formats & definitions of field name
    	    	// columns are common to the overall
		    // midlet
		writeViews(coreOut); // table of scrollable table groups
		writeMenus(coreOut); // tables of menu items
		coreOut.writeShort(dataStartIndex);
		coreOut.writeShort(dataFileCount);
		writeSearches(coreOut);
		// Written after every step that adds strings, including the record files and the field,
		// view and search tables.
		stringPool.write(coreOut);
		writeCommandLabels(coreOut);
    	}
    	catch(IOException ioExc)
    	{
    		ioExc.printStackTrace();
    		throw new ConfigException(Messages.get("gen-io-error"));
    	}
	    listener.appendLog(Messages.get("gen-write-images"));
    	copyImages();
	    listener.appendLog(Messages.get("gen-write-classes"));
    	copyClasses();
    	try
    	{	jarWriter.close();
    	}
    	catch(IOException ioExc)
    	{
    	    throw new ConfigException(Messages
			    		.get("gen-err-io-error"));
    	}

	listener.appendLog(Messages.get("gen-write-jad"));
    	jarWriter.writeJad();

    	// Status code 4 on success; both failure paths below use 1.
    	listener.showStatus(
		    		Messages.get("gen-finish-ok"),
			    	4);
        }
        catch(ConfigException exc)
        {
    	    listener.showStatus(
    		Messages.get(
		    		"gen-finish-err", exc.getMessage()),
			    		1);
        }
	catch(Exception javaExc)
	{
	    // Other exceptions, including runtime ones, are reported with their message and a stack
	    // trace.
	    listener.showStatus(
    		Messages.get(
	    		"gen-finish-err2", javaExc.getMessage()),
		    	1);
	    javaExc.printStackTrace();
	}
	// Always null; results reach the caller only through the reporter.
	return null;
    }

    /** A static method for invoking the suite generation sequence.
      * Note this does not come up with a UI display.
      * You can use runWithDialog() if you want to have a progress monitor
      * and error reporting UI included.
      */
    public static Object generate(Project project, ProgressReporter listener)
    {	return (new MidletGenerator(project, listener)).runGeneration();
    }


    /**
     * Generation runs on a new thread with the dialog as its reporter; once setVisible returns,
     * the dialog is disposed and its isSucceeded value is returned.
     */
    public static boolean runWithDialog(ProjectWindow parentWindow,
							    boolean verbose)
    {
      // The reminder is shown only when not registered and the trial period is over.
      if (!MainFrame.getRegistration().isRegistered() &&
          MainFrame.getRecentProjects().isCountExpired())
          RegistrationDialog.display(parentWindow.readHeader());
	Project project = parentWindow.getProject();
	ProgressDialog dialog =
		new ProgressDialog(parentWindow.readHeader(),
				parentWindow, verbose);
	Thread genThread = new Thread(
			new GeneratorTask(project, dialog));
	genThread.start();
	dialog.setVisible(true);
	dialog.dispose();
	return dialog.isSucceeded();
   }
}
