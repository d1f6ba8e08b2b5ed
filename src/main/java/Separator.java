/**
 * Marker item of ScrollableContent. addSeparator() puts an instance into the item list,
 * and paint() draws it as an empty box one line high.
 */
final class Separator {
}
