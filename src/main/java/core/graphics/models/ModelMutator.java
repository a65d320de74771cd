/*
 * Declares ModelMutator, a models-package class with no fields or methods.
 */
package core.graphics.models;

public class ModelMutator {

}
