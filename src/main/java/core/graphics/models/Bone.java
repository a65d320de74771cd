/*
 * Declares Bone, a class in the models package with no fields or methods.
 */
package core.graphics.models;

public class Bone {
}
