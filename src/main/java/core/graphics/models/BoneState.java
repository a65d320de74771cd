/*
 * Declares BoneState, a models-package class that currently holds no state or behaviour.
 */
package core.graphics.models;

public class BoneState {
}
