/*
 * Filled by a top pipeline stage with a two-int span that placement compares against the float
 * text height.
 */
package game.commons;

public interface GameCommonsExtender {    
    public void getFloatScreenSpace(int []array);
}
