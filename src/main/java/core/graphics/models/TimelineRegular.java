/*
 * Declares TimelineRegular, a ModelTimeline implementation with no fields or methods.
 */
package core.graphics.models;

public class TimelineRegular implements ModelTimeline {

}
