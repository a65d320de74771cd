/*
 * Declares ModelsManager, a models-package class with no fields or methods.
 */
package core.graphics.models;

public class ModelsManager {
	
}
