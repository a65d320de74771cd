package com.welvoto.framework.extend;

/**
 * Snapshot of a GraphicsEx transform, taken by saveTransform and applied by restoreTransform.
 */
public class GraphicsExTransformSave {
	/** The operations that built the saved matrix (shared, never changed). */
	GraphicsEx.TransformOp transformOps;
}
