import java.util.Vector;

/**
 * Document screen that holds paged text.
 */
public final class PagedText extends ScrollableContent {

    /** All formatted pages */
    private Vector pages;

    /** Currently shown page */
    private int    page;

    /** Constructor. */
    public PagedText(ProjectWindow host, Vector pages, int page) {
        // initialize inherited part
        super(host);

        // keep pages
        this.pages = pages;

        // save page number
        this.page = page;
    }

    /** Set properties. */
    @Override
    public final void setSize(int width, int height) {
        // set inherited part
        super.setSize(width, height);

        // get row that belongs to page
        RowRef row;

        // read data file
        FormDataFile source = (row = (RowRef) pages.get(page)).getSource();

        // row index
        int index = row.getRowIndex();

        // iterate over all fields
        for (int i = 0; i < source.getFieldCount(); i++)
            // field visible
            if (!source.isHidden(i)) {
                // read field label
                String label = source.getFieldLabel(i);

                // field value
                String value = source.getValue(index, i).getText();

                // field shown even when empty, or non-empty value
                if (source.isShowNull(i) || value.length() != 0) {
                    // non-empty label
                    if (label.length() != 0)
                        // add field label
                        addText(label, EmulatorStyle.colorNavy);

                    // whether formatted text or image
                    if (source.getFieldType(i) == 2)
                        // add image
                        addImage(value);
                    else
                        // append text
                        addText(value, EmulatorStyle.colorEdge);
                }
            }
    }

    /** Report key activity. */
    @Override
    public final int getEnabledActions() {
        // let super class initialize
        int code = super.getEnabledActions();

        // when we can turn back
        if (page > 0) code |= 8;

        // when we can turn forward
        if (page + 1 < pages.size()) code |= 0x10;

        // return code
        return code;
    }

    /** Get label. */
    @Override
    public final String getLabel() {
        // file and row handle
        RowRef row;
        // These are declared without values, and each is assigned from pages.get(page) before use.
        // pages is expected to hold RowRef entries, and page must index one of them, because
        // Vector.get throws for an index out of range. getEnabledActions offers turning only while page - 1
        // or page + 1 stays within the vector.
        FormDataFile file;
        // This is the row's index within its source file. The title comes from that row and the
        // field that findTitleField returns. A negative result means the file has no title field,
        // and the header is left empty.
        int index;

        // title field
        int key;

        // read data file
        file = (row = (RowRef) pages.get(page)).getSource();

        // row index
        index = row.getRowIndex();

        // title field not found
        if ((key = file.findTitleField()) < 0)
            // give no label
            return "";

        // title of the row
        return file.getValue(index, key).getText();
    }

    /** Handle user input. */
    @Override
    public final void handle(Command command, ScreenHost host) {
        // let super class handle this
        super.handle(command, host);

        // switch on command code
        switch (command.getCode()) {
                // turn backward
            case 3:
                // show previous page
                host.replace(new PagedText(this.window, pages, page - 1));

                // done here
                break;

            // turn forward
            case 4:
                // show next page
                host.replace(new PagedText(this.window, pages, page + 1));

                // done here
                break;
        }
    }
}
