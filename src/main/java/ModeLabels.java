/**
 * Holds the three localized mode labels, looked up once when the class loads.
 */
public final class ModeLabels {

  public static final String MODE_LABELS[] =
                                {Messages.get( "se-mode-table"),
                                 Messages.get( "se-mode-form"),
                                 Messages.get( "se-mode-structure")};
}
