/*
 * Declares TimelineIrregular, a ModelTimeline implementation with no fields or methods.
 */
package core.graphics.models;

public class TimelineIrregular implements ModelTimeline {

}
