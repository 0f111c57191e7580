/*
 * Stand-in for the showcase library's highlight shapes; the stand-in draws no highlight.
 */
package unnamed;

public enum ShowcaseShape {
    CIRCLE, RECTANGLE
}
