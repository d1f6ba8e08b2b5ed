/*
 * Shows one page of at most pageSize rows from a shared vector, starting at offset, and labels
 * each row with the named field's text. Optional previous and next entries follow the row labels.
 * Choosing one of them replaces this screen with a new page at offset minus or plus pageSize.
 * Choosing a row pushes a PagedText screen for that row's position in the vector.
 */
import java.util.Vector;

public final class PagedItemList extends ListMenu {
    private String title, fieldName;
    private Vector items;
    private int pageSize;
    private int offset;
    private int prevButtonIndex, nextButtonIndex;

    public PagedItemList(ProjectWindow window, String title, Vector items, String fieldName, int offset) {
        super(window);
        this.title = title;
        this.items = items;
        this.fieldName = fieldName;
        this.offset = offset;
        // -1 marks a navigation entry as absent. Labels are indexed from 0, so -1 never equals
        // one.
        prevButtonIndex = -1;
        nextButtonIndex = -1;
        pageSize = window.getProject().getPageSize();
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);

        // The row count is capped at pageSize. For example, with 25 items, offset 20 and pageSize
        // 10, only 5 rows are shown.
        int count = items.size() - offset;
        if (count > pageSize)
            count = pageSize;
        int index = 0;

        for (int i = 0; i < count; i++) {
            RowRef row;
            FormDataFile file = (row = (RowRef)items.get(offset + i)).getSource();
            int field, rowNum = row.getRowIndex();
            // A row whose source has no such field gets an empty label.
            addLabel((field = file.indexOfField(fieldName)) < 0 ? "" : file.getValue(rowNum, field).getText());
            index++;
        }
        // Row labels take indexes 0..count-1, then prev, then next. With 5 rows and both entries,
        // prev is 5 and next is 6.
        if (offset > 0) {
            prevButtonIndex = index++;
            addLabel(Messages.getMessage("emulator-prev-page"));
        }
        // Next is offered only when items remain past this page.
        if (offset + pageSize < items.size()) {
            nextButtonIndex = index;
            addLabel(Messages.getMessage("emulator-next-page"));
        }
    }

    @Override
    protected final void activate(ScreenHost host) {
        if (selected == prevButtonIndex) {
            host.replace(new PagedItemList(this.window, title, items, fieldName, offset - pageSize));
            return;
        }
        if (selected == nextButtonIndex) {
            host.replace(new PagedItemList(this.window, title, items, fieldName, offset + pageSize));
            return;
        }
        // The navigation entries come after the rows, so any other selection is a row index
        // relative to offset.
        host.push(new PagedText(this.window, items, offset + selected));
    }

    @Override
    public final String getLabel() {
        return title;
    }
}
