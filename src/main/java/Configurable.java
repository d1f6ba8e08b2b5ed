public interface Configurable {

    int getCount();

    String getName();

    boolean isEnabled();

    boolean isValid();

}
