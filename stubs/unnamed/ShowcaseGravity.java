/*
 * Stand-in for the showcase library's text placement.
 */
package unnamed;

public enum ShowcaseGravity {
    CENTER
}
