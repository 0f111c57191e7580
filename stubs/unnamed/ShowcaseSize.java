/*
 * Stand-in for the showcase library's highlight sizes; the stand-in draws no highlight.
 */
package unnamed;

public enum ShowcaseSize {
    MINIMUM
}
