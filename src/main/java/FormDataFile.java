import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
This class represents an XML MBDS "form" file that contains data that is appropriate for describing details of a single
form.
*/

public final class FormDataFile {
	private boolean modified; // Flags whether or not the form has been modified since created/loaded
	private String path, title; // Full pathname, and title derived from the pathname
	private Properties properties; // Settings
	/**
	 * Index i in fields and fieldProperties describes the same field, and every record vector
	 * holds one value per field in that same order. Insert, remove and swap must update all three
	 * together.
	 */
	private Vector fields, fieldProperties; // Structure field definition, and its property sets
	private Vector records; // Actual data records (vectors of FieldValue objects)

	/**
	 * Private, so instances come only from createNew or load. Loaded metadata overwrites any of
	 * these default widths that share a name.
	 */
	private FormDataFile(String path) {
		this.modified = false;
		this.path = path;
		this.title = StringPool.getBaseName(path);
		this.properties = new Properties();
		this.fields = new Vector(8, 8);
		this.fieldProperties = new Vector(8, 8);
		this.records = new Vector(64, 64);
		setProperty("form-name-width", "15");
		setProperty("form-type-width", "15");
		setProperty("form-value-width", "70");
		setProperty("structure-name-width", "15");
		setProperty("structure-type-width", "15");
		setProperty("structure-label-width", "30");
		setProperty("structure-features-width", "40");
	}

	// Loads settings metadata into a properties list.  Errors are ignored.
	private static void readMetadata(Element sourceElement, Properties p) {
		try {
			// With no metadata element, getChild returns null and the exception is swallowed, so
			// the defaults stay. Properties rejects a null name or value, so a meta element
			// missing either attribute stops reading there and keeps the entries read before it.
			for (Element e : (List<Element> )sourceElement.getChild("metadata").getChildren("meta")) {
				p.setProperty(e.getAttributeValue("name"), e.getAttributeValue("value"));
			}
		} catch (Exception e) {
		}
	}

	// Saves metadata into a properties elements in an XML file
	private static void writeMetadata(Element sourceElement, Properties p) {
		Element metaDataElement;
		String name, value;
		Element e;

		metaDataElement = new Element("metadata");
		sourceElement.addContent(metaDataElement);
		// Properties is hash-based, so the order of meta elements in the written file is not
		// fixed.
		for (Enumeration keys = p.keys(); keys.hasMoreElements(); ) {
			name = (String )keys.nextElement();
			value = p.getProperty(name);
			metaDataElement.addContent(e = new Element("meta"));
			e.setAttribute("name", name);
			e.setAttribute("value", value);
		}
	}

	/**
	Writes the structure and record values to an MBDS file.
	@exception SaveException An exception was thrown while saving the file.
	*/

	public final void save() throws SaveException {
		FileOutputStream out;
		Document document;
		XMLOutputter outputter;
		Element rootElement, element, fieldElement, recordsElement;
		FieldDef field;
		Vector record;

		out = null;
		try {
			// The backup is taken before FileOutputStream truncates the file. It is deleted only
			// after a successful close, so a failed save leaves it in place.
			StringPool.backupFile(path);
			out = new FileOutputStream(path);
			document = new Document();
			rootElement = new Element("mbdata");
			document.setRootElement(rootElement);
			rootElement.setAttribute("version", "2.0");
			writeMetadata(rootElement, properties);
			element = new Element("structure");
			rootElement.addContent(element);
			for (int i = 0; i < fields.size(); i++) {
				field = (FieldDef )fields.get(i);
				element.addContent(fieldElement = new Element("field"));
				fieldElement.setAttribute("name", field.getName());
				fieldElement.setAttribute("type", Integer.toString(field.getType()));
				fieldElement.setAttribute("label", field.getLabel());
				fieldElement.setAttribute("show-null", field.isShowNull() ? "1" : "0");
				fieldElement.setAttribute("hidden", field.isHidden() ? "1" : "0");
				fieldElement.setAttribute("title", field.isTitleField() ? "1" : "0");
				fieldElement.setAttribute("dictionary", field.isDictionary() ? "1" : "0");
				// Relies on fieldProperties being parallel to fields.
				writeMetadata(fieldElement, (Properties )fieldProperties.get(i));
			}
			rootElement.addContent(recordsElement = new Element("records"));
			for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
				record = (Vector )e.nextElement();
				recordsElement.addContent(element = new Element("record"));
				for (int i = 0, n = record.size(); i < n; i++) {
					element.addContent(fieldElement = new Element("data"));
					// Values are stored as their text. Load turns them back into values
					// through ValueTypes.createValue, using the field's type.
					fieldElement.setAttribute("value", ((FieldValue )record.get(i)).getText());
				}
			}
			outputter = new XMLOutputter(Format.getPrettyFormat());
			outputter.output(document, out);
			out.close();
			StringPool.deleteBackup(path);
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ie) {
				}
			}
			throw new SaveException();
		}
		modified = false;
	}

	/**
	Queries whether the form has been modified since loaded or saved.
	@return True if there have been modifications.
	*/

	public final boolean isModified() {
		return modified;
	}

	/**
	Returns the title of the form.
	@return The title derived from the form's pathname.
	*/

	public final String getTitle() {
		return title;
	}

	/**
	Returns the file name of the form.
	@return Just the last item in the sequence of names that appear in the form's pathname.
	*/

	public final String getFileName() {
		return new File(path).getName();
	}

	/**
	Gets a named form-related property.
	@param name Name of the property to return.
	@return The property.
	*/

	public final String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	Assigns a named form-related property.
	@param name Name of the property.
	@param value New property value.
	*/

	public final void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	/**
	Gets the number of fields in the record definition structure.
	@return The number of fields in the structure.
	*/

	public final int getFieldCount() {
		return fields.size();
	}

	/**
	Gets the structural information for a field.
	@param index Index of the field from which to get information, from 0 to <code>getFieldCount() - 1</code>.
	@return A FieldDef object containing the field information.
	*/

	public final FieldDef getField(int index) {
		return (FieldDef )fields.get(index);
	}

	/**
	Sets information about a field.
	@param index Field index.
	@param f <code>FieldDef</code> object to use for the field.
	*/

	public final void setField(int index, FieldDef f) {
		// Clearing the current title field first keeps at most one field marked as title.
		if (f.isTitleField()) {
			setTitleField(-1);
		}
		fields.set(index, f);
		modified = true;
	}

	/**
	Adds a new field to the structure.
	@param index Position of the new field.  Pass an index equal to the number of fields to append a field to the end.
	@param f Definition of the new field to add.
	*/

	public final void insertField(int index, FieldDef f) {
		if (f.isTitleField()) {
			setTitleField(-1);
		}
		fields.insertElementAt(f, index);
		fieldProperties.insertElementAt(new Properties(), index);
		// Every new field starts with a column width of 150. During load, readMetadata runs
		// afterwards and may replace it.
		setFieldProperty(index, "column-width", "150");
		// Each existing record gets an empty value of the new type, so record length keeps
		// matching the field count.
		for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
			((Vector )e.nextElement()).insertElementAt(ValueTypes.createValue(f.getType(), ""), index);
		}
		modified = true;
	}

	/**
	Removes a field from this form.
	@param index Index of the field in the structure to remove.
	*/

	public final void removeField(int index) {
		// The title designation is not moved. Removing the title field leaves findTitleField
		// returning -1.
		fields.remove(index);
		fieldProperties.remove(index);
		for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
			((Vector )e.nextElement()).remove(index);
		}
		modified = true;
	}

	/**
	Swaps two fields in the structure order.
	@param index1 Index of one field.
	@param index2 Index of the other field.
	*/

	public final void swapFields(int index1, int index2) {
		Object o;
		Vector v;

		// Equal indexes make this a no-op apart from setting the modified flag.
		o = fields.get(index1);
		fields.set(index1, fields.get(index2));
		fields.set(index2, o);

		o = fieldProperties.get(index1);
		fieldProperties.set(index1, fieldProperties.get(index2));
		fieldProperties.set(index2, o);

		for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
			v = (Vector )e.nextElement();
			o = v.get(index1);
			v.set(index1, v.get(index2));
			v.set(index2, o);
		}
		modified = true;
	}

	/**
	Gets the name of a field in the structure.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return The name of the field.
	*/

	public final String getFieldName(int index) {
		return ((FieldDef )fields.get(index)).getName();
	}

	/**
	Locates the index of a field specified by name.
	@param fieldName Name of the field to search for.
	@return The index of the first field that matches the specified field name, or -1 if no fields match.
	*/

	public final int indexOfField(String fieldName) {
		for (int i = 0, n = fields.size(); i < n; i++) {
			// The match ignores case. Among names that differ only in case, the lowest index wins.
			if (fieldName.compareToIgnoreCase(((FieldDef )fields.get(i)).getName()) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	Gets the data type of a field in the structure.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return The data type.
	*/

	public final int getFieldType(int index) {
		return ((FieldDef )fields.get(index)).getType();
	}

	/**
	Gets the label of a field in the structure.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return The label.
	*/

	public final String getFieldLabel(int index) {
		return ((FieldDef )fields.get(index)).getLabel();
	}

	/**
	Queries whether a field should be displayed when null.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return True if nulls should be dipslayed in the field.
	*/

	public final boolean isShowNull(int index) {
		return ((FieldDef )fields.get(index)).isShowNull();
	}

	/**
	Queries whether a field should be hidden.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return True if the field is hidden.
	*/

	public final boolean isHidden(int index) {
		return ((FieldDef )fields.get(index)).isHidden();
	}

	/**
	Queries whether a field is used as the title identifier for each record.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return True if the field is the title field.
	*/

	public final boolean isTitleField(int index) {
		return ((FieldDef )fields.get(index)).isTitleField();
	}

	/**
	Queries whether a field values should be entered through a dictionary.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return True if the field is dictionary-driven.
	*/

	public final boolean isDictionary(int index) {
		return ((FieldDef )fields.get(index)).isDictionary();
	}

	/**
	Gets the index of a field being used as the title field.
	@return Index of the title field, from 0 to <code>getFieldCount() - 1</code>, or -1 if there is none.
	*/

	public final int findTitleField() {
		int n;

		n = fields.size();
		for (int i = 0; i < n; i++) {
			if (isTitleField(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	Assigns the field that provides the title for the form.
	@param index Index of the title field, from 0 to <code>getFieldCount() - 1</code>.  Pass -1 to clear the title field
	designation.
	*/

	public final void setTitleField(int index) {
		int oldIndex;
		FieldDef f;

		oldIndex = findTitleField();
		// Asking for the current state changes nothing and leaves modified untouched. This
		// includes passing -1 when there is no title field.
		if (oldIndex == index) {
			return;
		}
		modified = true;
		if (oldIndex >= 0) {
			f = (FieldDef )fields.get(oldIndex);
			// The old title field is replaced by a copy with only the title flag cleared.
			fields.set(oldIndex, new FieldDef(f.getName(), f.getType(), f.getLabel(), f.isShowNull(), f.isHidden(), false, f.isDictionary()));
		}
		// -1 only clears the designation.
		if (index < 0) {
			return;
		}
		f = (FieldDef )fields.get(index);
		fields.set(index, new FieldDef(f.getName(), f.getType(), f.getLabel(), f.isShowNull(), f.isHidden(), true, f.isDictionary()));
	}

	/**
	Gets a named property value associated with a field in the structure.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@param name Name of the display property specifying the information to return.
	@return The property.
	*/

	public final String getFieldProperty(int index, String name) {
		return ((Properties )fieldProperties.get(index)).getProperty(name);
	}

	/**
	Assigns a named property value associated with a field in the structure.
	@param index Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@param name Name of the display property specifying the information to set.
	@param value Value of the property.
	*/

	public final void setFieldProperty(int index, String name, String value) {
		((Properties )fieldProperties.get(index)).setProperty(name, value);
	}

	/**
	Gets the number of records in the file.
	@return The number of records.
	*/

	public final int getRecordCount() {
		return records.size();
	}

	/**
	Gets a field value from a record.
	@param record Index of the record, from 0 to <code>getRecordCount() - 1</code>.
	@param field Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return The value of the field, as an object of a class that extends <code>FieldValue</code>.
	*/

	public final FieldValue getValue(int record, int field) {
		return (FieldValue )((Vector )records.get(record)).get(field);
	}

	/**
	Sets a field value in a record.
	@param record Index of the record, from 0 to <code>getRecordCount() - 1</code>.
	@param field Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@param v Value of the field, as an object of a class that extends <code>FieldValue</code>.
	*/

	public final void setValue(int record, int field, FieldValue v) {
		((Vector )records.get(record)).set(field, v);
		modified = true;
	}

	/**
	Inserts a new record into the file.
	@param index Index where the new record will be positioned.
	*/

	public final void insertRecord(int index) {
		Vector record;

		// The new record holds one empty value per field, of each field's current type.
		record = new Vector(8, 8);
		for (int i = 0; i < fields.size(); i++) {
			record.add(ValueTypes.createValue(getFieldType(i), ""));
		}
		records.insertElementAt(record, index);
		modified = true;
	}

	/**
	Removes a record from the file.
	@param index Index of the record from 0 to <code>getRecordCount() - 1</code> to delete.
	*/

	public final void removeRecord(int index) {
		records.remove(index);
		modified = true;
	}

	/**
	Swaps two records.
	@param index1 Index of one of the records to swap.
	@param index2 Index of the other record to swap.
	*/

	public final void swapRecords(int index1, int index2) {
		Object o;

		o = records.get(index1);
		records.set(index1, records.get(index2));
		records.set(index2, o);
		modified = true;
	}

	/**
	Reorders the file records using an array of indexes.  It is the responsibility of the caller to make sure the index
	array is valid: No index should exceed <code>getRecordCount() - 1</code>, and no two indexes should be the same.
	@param index Array of record indexes that specifies the order in which the records are to be listed.  The array must
	have a size that is equal to the number of records in the file.
	*/

	public final void reorderRecords(int[] index) {
		Object[] r;
		int n;

		n = records.size();
		// A copy is needed because writing in place would overwrite records still to be read.
		// Example: index {2, 0, 1} on records A, B, C gives C, A, B.
		r = new Object[n];
		for (int i = 0; i < n; i++) {
			r[i] = records.get(index[i]);
		}
		for (int i = 0; i < n; i++) {
			records.set(i, r[i]);
		}
		modified = true;
	}

	/**
	Finds the lowest value in a field that starts with a given prefix.
	@param prefix The prefix to search for.
	@param field Index of the field, from 0 to <code>getFieldCount() - 1</code>.
	@return The lowest matching value, or null if none matches or the prefix is empty.
	*/

	public final String findValueWithPrefix(String prefix, int field) {
		String s, found;
		Vector record;

		// An empty prefix returns null rather than the lowest value overall.
		if (prefix.length() == 0) {
			return null;
		}
		found = null;
		for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
			record = (Vector )e.nextElement();
			s = ((FieldValue )record.get(field)).getText();
			if (s.startsWith(prefix)) {
				// compareTo is case-sensitive and compares character codes. Example: with prefix
				// "ab" and values "abz" and "abc", "abc" is returned.
				if (found == null || s.compareTo(found) < 0) {
					found = s;
				}
			}
		}
		return found;
	}

	/**
	Returns an array of indexes to records such that the indexed records are in sorted order on a particular field's
	value.
	@param index Index of the field from 0 to <code>getFieldCount() - 1</code> on which to sort the record order.
	@param ascending True if the sort is in ascending order, or false for descending order.
	@return An array of indexes ready for use with the <code>reorderRecords</code> method.
	*/

	public final int[] sortedRecordIndexes(int index, boolean ascending) {
		int i1, i2, i3;
		int[] recordIndex;
		int n;

		n = records.size();
		recordIndex = new int[n];
		for (i1 = 0; i1 < n; i1++) {
			recordIndex[i1] = i1;
		}
		if (ascending) {
			// Exchange sort with n(n-1)/2 comparisons. It is not stable: with keys 2a, 2b, 1 the
			// result is 1, 2b, 2a.
			for (i1 = 0; i1 < n - 1; i1++) {
				for (i2 = i1 + 1; i2 < n; i2++) {
					if (ValueTypes.compareValues(getValue(recordIndex[i1], index), getValue(recordIndex[i2], index)) > 0) {
						i3 = recordIndex[i1];
						recordIndex[i1] = recordIndex[i2];
						recordIndex[i2] = i3;
					}
				}
			}
		} else {
			for (i1 = 0; i1 < n - 1; i1++) {
				for (i2 = i1 + 1; i2 < n; i2++) {
					if (ValueTypes.compareValues(getValue(recordIndex[i1], index), getValue(recordIndex[i2], index)) < 0) {
						i3 = recordIndex[i1];
						recordIndex[i1] = recordIndex[i2];
						recordIndex[i2] = i3;
					}
				}
			}
		}
		modified = true;
		return recordIndex;
	}

	/**
	Creates a new form file.  If the form already exists it will be overwritten.
	@param path Full pathname of the file to create.
	@return A form object on which further operations can be performed.
	@exception SaveException An exception was thrown during the creation process.
	*/

	public static FormDataFile createNew(String path) throws SaveException {
		FormDataFile dataFile;

		dataFile = new FormDataFile(path);
		// field000 is created as the title field. The form starts with three fields and one empty
		// record.
		dataFile.insertField(0, new FieldDef("field000", 0, "field000", false, false, true, false));
		dataFile.insertField(1, new FieldDef("field001", 0, "field001", false, false, false, false));
		dataFile.insertField(2, new FieldDef("field002", 0, "field002", false, false, false, false));
		dataFile.insertRecord(0);
		dataFile.modified = false;
		// An existing file at path is overwritten, and save backs it up first.
		dataFile.save();
		return dataFile;
	}

	/**
	Loads the specified form file contents.
	@param path Full pathname of the form file.
	@return A form object on which further operations can be performed.
	@exception LoadException An exception was thrown during the loading process.
	*/

	public static FormDataFile load(String path) throws LoadException {
		FormDataFile dataFile;
		FileInputStream in;
		SAXBuilder builder;
		Document doc;
		Element rootElement, element, fieldElement, dataElement;
		FieldDef field;
		List fieldList, recordList, dataList;
		Vector record;
		FieldValue v;
		int fieldCount;
		boolean titleFieldFound;

		in = null;
		try {
			dataFile = new FormDataFile(path);
			in = new FileInputStream(dataFile.path);
			builder = new SAXBuilder();
			// Do not resolve external entities from the form file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = builder.build(in);
			rootElement = doc.getRootElement();
			if (!rootElement.getName().equals("mbdata")) {
				throw new Exception();
			}
			// A missing version attribute gives a null here, and the resulting exception becomes a
			// LoadException, like every other failure in this block.
			if (!rootElement.getAttributeValue("version").equals("2.0")) {
				throw new Exception();
			}
			readMetadata(rootElement, dataFile.properties);

			// A missing structure or records element fails through a null dereference and becomes
			// a LoadException.
			fieldList = (element = rootElement.getChild("structure")).getChildren("field");
			titleFieldFound = false;
			fieldCount = 0;
			for (Iterator e = fieldList.iterator(); e.hasNext(); ) {
				// A missing attribute gives a null from getAttribute. A non-integer one makes
				// getIntValue throw. Either way the load fails.
				field = new FieldDef(
					(fieldElement = (Element )e.next()).getAttributeValue("name"),
					(fieldElement.getAttribute("type")).getIntValue(),
					fieldElement.getAttributeValue("label"),
					(fieldElement.getAttribute("show-null")).getIntValue() != 0,
					(fieldElement.getAttribute("hidden")).getIntValue() != 0,
					(fieldElement.getAttribute("title")).getIntValue() != 0,
					(fieldElement.getAttribute("dictionary")).getIntValue() != 0);
				if (field.getType() < 0 || field.getType() >= 3) {
					throw new Exception();
				}
				// A file may mark at most one field as title.
				if (titleFieldFound && field.isTitleField()) {
					throw new Exception();
				} else if (field.isTitleField()) {
					titleFieldFound = true;
				}
				// Only type 0 fields may be dictionary-driven.
				if (field.isDictionary() && field.getType() != 0) {
					throw new Exception();
				}
				// Records are still empty here, so insertField adds no values to them. This is why
				// the structure must be read before the records.
				dataFile.insertField(fieldCount, field);
				readMetadata(fieldElement, (Properties )dataFile.fieldProperties.get(fieldCount));
				fieldCount++;
			}
			recordList = (element = rootElement.getChild("records")).getChildren("record");
			for (Iterator re = recordList.iterator(); re.hasNext(); ) {
				record = new Vector(8, 8);
				fieldCount = 0;
				for (Iterator fe = (dataList = ((Element )re.next()).getChildren("data")).iterator(); fe.hasNext(); ) {
					// More data elements than fields overruns the fields vector and fails the
					// load. Fewer is caught by the length check below.
					v = ValueTypes.createValue(((FieldDef )dataFile.fields.get(fieldCount++)).getType(), ((Element )fe.next()).getAttributeValue("value"));
					if (!v.isValid()) {
						throw new Exception();
					}
					record.add(v);
				}
				if (record.size() != dataFile.fields.size()) {
					throw new Exception();
				}
				// Added directly rather than through insertRecord, so the values come from the
				// file.
				dataFile.records.add(record);
			}

			in.close();
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
				}
			}
			throw new LoadException();
		}
		// insertField set modified during the load, so it is cleared here.
		dataFile.modified = false;
		return dataFile;
	}
}
