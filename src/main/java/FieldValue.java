public interface FieldValue {

    int getCount();

    String getName();

    boolean isEnabled();

    boolean isValid();

}
