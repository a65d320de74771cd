/*
 * Wraps a loaded or blank image with the density it was made for and its size in gp units,
 * converted from pixels by GPHelper, and maps gp or foreign-density coordinates to this image's
 * pixels for transparency tests. Name-based loading looks for density-tagged resources named
 * base.X<density>.ext, walking densities with GPDensitySeeker, and falls back to the plain name at
 * the default density. Of the factories, only the size-based ones attach a GPCanvas that draws
 * into the sprite's image.
 */
package core.gprenderer;

import com.welvoto.fow.game1.gamemath.gamepoints.GPDensitySeeker;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class GPSprite {

    public Image imagePx;
    public int widthRealPx;
    public int heightRealPx;
    private GPCanvas hisCanvas;

    /**
     * Density the pixels were made for; every gp and pixel conversion of this sprite uses it.
     */
    public int density;
    public GPSizeI sizeGp;

    public GPSprite(Image image, int _density, GPCanvas canvas) {
        imagePx = image;
        widthRealPx = image.getWidth();
        heightRealPx = image.getHeight();
        hisCanvas = canvas;

        density = _density;
        sizeGp = new GPSizeI(GPHelper.pxToGp(widthRealPx, density), GPHelper.pxToGp(heightRealPx, density));
    }

    public static GPSprite createGPSprite(byte[] imageData, int imageOffset, int imageLength, int _density) throws IOException {
        return new GPSprite(Image.createImage(imageData, imageOffset, imageLength), _density, null);
    }

    public static GPSprite createGPSprite(InputStream stream, int _density) throws IOException {
        return new GPSprite(Image.createImage(stream), _density, null);
    }

    public static GPSprite createGPSprite(GPSizeI sizeGP, int _density) {
        // Pixel size is derived from the requested gp size at the given density.
        return createGPSprite(GPHelper.gpToPx(sizeGP.widthGp, _density), GPHelper.gpToPx(sizeGP.heightGp, _density), sizeGP, _density);
    }

    public static GPSprite createGPSprite(int widthRealPx, int heightRealPx, GPSizeI sizeGP, int _density) {
        Image image = Image.createImage(widthRealPx, heightRealPx);
        GPCanvas canvas = new GPCanvas();
        canvas.init(widthRealPx, heightRealPx, sizeGP, _density);
        canvas.setGraphics(image.getGraphics());
        GPSprite result = new GPSprite(image, _density, canvas);
        // Replaces the size the constructor recomputed from pixels with a copy of the requested gp
        // size, so it equals the request rather than a round trip through pixels.
        result.sizeGp = new GPSizeI(sizeGP.widthGp, sizeGP.heightGp);
        return result;
    }

    // c автоматическим поиском image.X20.png, image.X30.png
    // и если заданы условия, то и image.png
    public static GPSprite createGPSprite(String imageName, int preferDensity) throws IOException {
        return createGPSprite(imageName, preferDensity, 10);
    }

    // c автоматическим поиском image.X20.png, image.X30.png
    // и если заданы условия, то и image.png
    public static GPSprite createGPSprite(String imageName, int preferDensity, int ifNotExtendDefaultDensity) throws IOException {

        // The extension is split off only when the last dot comes after the last slash or
        // backslash; e.g. "ui/btn.png" gives "ui/btn" and "png", while "v1.0/btn" keeps the whole
        // name and an empty extension.
        int point = imageName.lastIndexOf('.');
        int slash = imageName.lastIndexOf('/');
        slash = Math.max(slash, imageName.lastIndexOf('\\'));
        String imageNameBeforeExtend;
        String imageExtend;
        if (point > slash) {
            imageNameBeforeExtend = imageName.substring(0, point);
            imageExtend = imageName.substring(point + 1);
        } else {
            imageNameBeforeExtend = imageName;
            imageExtend = "";
        }

        // First tries the preferred density exactly, then densities reached by nextStep, then,
        // after reset, those reached by previousStep, stopping at the first hit.
        GPSprite result = tryLoadFromStream(imageNameBeforeExtend, imageExtend, preferDensity, ifNotExtendDefaultDensity);
        if (result == null) {
            GPDensitySeeker densityPlus = new GPDensitySeeker(preferDensity);
            result = null;
            boolean needTry = true;
            while (needTry && densityPlus.nextStep()) {

                result = tryLoadFromStream(imageNameBeforeExtend, imageExtend, densityPlus.currentDensity, ifNotExtendDefaultDensity);
                needTry = result == null;
            }
            if (result == null) {
                densityPlus.reset(preferDensity);
                needTry = true;
                while (needTry && densityPlus.previousStep()) {

                    result = tryLoadFromStream(imageNameBeforeExtend, imageExtend, densityPlus.currentDensity, ifNotExtendDefaultDensity);
                    needTry = result == null;
                }
                if (result == null) {
                    // Last resort loads the name as given, tagged with the default density; this
                    // call throws IOException if that resource is missing.
                    result = new GPSprite(Image.createImage(imageName), ifNotExtendDefaultDensity, null);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when neither resource exists; the untagged name is tried only when CheckDensity
     * equals the default density, so an untagged image is given that density.
     */
    private static GPSprite tryLoadFromStream(String imageNameBeforeExtend, String imageExtend, int CheckDensity, int ifNotExtendDefaultDensity) throws IOException {

        GPSprite result = null;
        InputStream inputStream = FrameWork.getResourceAsStream(imageNameBeforeExtend + ".X" + CheckDensity + "." + imageExtend);
        if (inputStream != null) {
            // The stream is closed even if decoding the image throws.
            try {
                result = new GPSprite(Image.createImage(inputStream), CheckDensity, null);
            } finally {
                inputStream.close();
            }
        } else {
            if (CheckDensity == ifNotExtendDefaultDensity) {
                inputStream = FrameWork.getResourceAsStream(imageNameBeforeExtend + "." + imageExtend);
                if (inputStream != null) {
                    try {
                        result = new GPSprite(Image.createImage(inputStream), CheckDensity, null);
                    } finally {
                        inputStream.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Null for sprites made by the stream, byte and name-based factories.
     */
    public GPCanvas getCanvas() {
        return hisCanvas;
    }

    public final int gpToPxX(int gp) {
        return GPHelper.gpToPx(gp, density);
    }

    public final int gpToPxY(int gp) {
        return GPHelper.gpToPx(gp, density);
    }

    public final int pxToPx(int px, int fromDensity) {
        return GPHelper.pxToPx(px, fromDensity, density);
    }

    /**
     * Coordinates are gp units relative to the sprite and are converted to pixels at this density
     * before the check.
     */
    public final boolean isTransparent(int rovX, int rovY) {
        return FrameWork.getInstance().isTransporant(imagePx, gpToPxX(rovX), gpToPxY(rovY));
    }

    /**
     * Here coordinates are pixels at fromDensity, rescaled to this sprite's density.
     */
    public final boolean isTransparentPx(int rovX, int rovY, int fromDensity) {
        return FrameWork.getInstance().isTransporant(imagePx, pxToPx(rovX, fromDensity), pxToPx(rovY, fromDensity));
    }

    /**
     * Same values as the transform constants of MIDP's javax.microedition.lcdui.game.Sprite.
     */
    public static final int TRANS_NONE           = 0;
    public static final int TRANS_MIRROR_ROT180  = 1;
    public static final int TRANS_MIRROR         = 2;
    public static final int TRANS_ROT180         = 3;
    public static final int TRANS_MIRROR_ROT270  = 4;
    public static final int TRANS_ROT90          = 5;
    public static final int TRANS_ROT270         = 6;
    public static final int TRANS_MIRROR_ROT90   = 7;

}
