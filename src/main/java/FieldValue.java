/**
 * A record's value for one field: type code, text, emptiness and validity.
 */
public interface FieldValue {

    int getType();

    String getText();

    boolean isEmpty();

    boolean isValid();

}
