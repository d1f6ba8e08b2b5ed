/**
 * Definition of one field of a data source: name, value type (0 text, 1 number, 2 image, see
 * ValueTypes), label and four flags. Immutable; a changed field is a new instance.
 */
public final class FieldDef {
	private String name;
	private int type;
	private String label;
	private boolean showNull;
	private boolean hidden;
	private boolean titleField;
	private boolean dictionary;

	/**
	 * Blank field for the new-field dialog: empty name and label, type 0, every flag off.
	 */
	public FieldDef() {
		this("", 0, "", false, false, false, false);
	}

	public FieldDef(String name, int type, String label, boolean showNull, boolean hidden, boolean titleField, boolean dictionary) {
		this.name = name;
		this.type = type;
		this.label = label;
		this.showNull = showNull;
		this.hidden = hidden;
		this.titleField = titleField;
		this.dictionary = dictionary;
	}

	public final String getName() {
		return name;
	}

	public final int getType() {
		return type;
	}

	public final String getLabel() {
		return label;
	}

	public final boolean isShowNull() {
		return showNull;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isTitleField() {
		return titleField;
	}

	public final boolean isDictionary() {
		return dictionary;
	}
}
