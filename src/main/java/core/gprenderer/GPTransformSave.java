/*
 * Package-private snapshot of graphics transform state: a saved GraphicsEx transform, a matrix
 * flag, and translate offsets in gp and pixels.
 */
package core.gprenderer;

import com.welvoto.framework.extend.GraphicsExTransformSave;

public class GPTransformSave {

    GraphicsExTransformSave graphicsExTransformSave;

    boolean transformActiveMatrix;

    int stateTranslateXGp;
    int stateTranslateYGp;

    int stateTranslatePixelAddX;
    int stateTranslatePixelAddY;

    int stateTranslateUseXGp;
    int stateTranslateUseYGp;

}
