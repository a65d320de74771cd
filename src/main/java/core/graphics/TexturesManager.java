/*
 * Keeps a static name-to-sprite cache and fills it from image packs read from the network or from
 * locally stored copies. Each image in a pack comes as name, byte length, bytes, source density
 * and white-pixel data, and pack i uses store slot packNumStart + i.
 */
package core.graphics;

import com.welvoto.framework.FrameWork;

import core.gprenderer.GPSprite;

import game.commons.Com;
import game.network.NetRequest;
import game.network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TexturesManager {

    private static Hashtable texturesCach = new Hashtable();
    private static String lastName = null;

    public static void addTexture(GPSprite tex, String name, int dens) {
        // dens is ignored; a texture under an existing name replaces the old one.
        texturesCach.put(name, tex);
    }

    public static int loadCach(String sayAboutAction, String sayAboutImage, int packNumStart, int[] params,
                                int density, boolean inRMS, boolean hangData, int paramsReqCode) throws Exception {
        // Wraps loadCachIOS, returning the next free store slot through a one-element array.
        int[] res = new int[1];
        loadCachIOS(sayAboutAction, sayAboutImage, packNumStart, params, density, 
        		inRMS, hangData, paramsReqCode, res);        
        return res[0];
    }
    
    public static void loadCachIOS(String sayAboutAction, String sayAboutImage, int packNumStart, int[] params, 
			            int density, boolean inRMS, boolean hangData, int paramsReqCode, int[] res) throws Exception {
    	int i = 0;
    	int packCount = 1;
    	NetRequest rq = new NetRequest();
    	do {
    		Com.PrBarTh.setText((inRMS ? "[Кэш]" : "[Сеть]") + sayAboutAction + " " + (i + 1) + "/" + packCount);
    		
    		if (inRMS) {
    			if (hangData) {
    				rq.dis = Com.connectToRSForNetResources(packNumStart + i);
    			}
    		}
            else {
            	rq = new NetRequest(hangData);
    			// The request body is a header, the request code, every params value, the pack
    			// index, then the density.
    			rq.writeHeader(1000000);
                rq.dos.writeInt(paramsReqCode);

    			for (int p = 0; p < params.length; p++) {
    				rq.dos.writeInt(params[p]);
    			}
    			rq.dos.writeInt(i);
                rq.dos.writeInt(density);
                
                Com.sendRequest(rq);
                
                // Reads and discards one leading int of the response before the pack data.
                rq.dis.readInt();
                
                if (hangData) {
    				// Stores the raw response for this pack in its slot, then drops the bytes.
    				Com.dumpToRSForNetResources(packNumStart + i, rq.savedBytes);
    				rq.savedBytes = null;
                }
            }
            
            if (i == 0) {
            	// Only the first pack carries the pack count; the loop runs until i reaches it.
            	packCount = rq.dis.readInt();
            }
            
	        try {
	        int count = rq.dis.readInt();
	        for (int id = 0; id < count; id++) {
	            Com.PrBarTh.setText(sayAboutImage + " " + id + "/" + count);
	            String imageName = rq.dis.readUTF();
	            // Set before the image bytes are read, so after a failure getLastName names the
	            // image being read.
	            lastName = imageName;
	            byte buf[] = readBytes(rq.dis, rq.dis.readInt());
	            int srcDensity = rq.dis.readInt();
	            GPSprite tex = GPSprite.createGPSprite(buf, 0, buf.length, srcDensity);
	            NetworkUtils.readWhitePixel(rq.dis, tex);
	            texturesCach.put(imageName, tex);
	            FrameWork.getInstance().freeableImage(tex.imagePx);
	        }
	        } finally {
			rq.dis.close();
	        }
    	} while (++i < packCount);
    	// Example: packNumStart 5 with 3 packs uses slots 5 to 7 and returns 8.
    	res[0] = packNumStart + packCount;    	
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, since read may return fewer; a length
     * of 0 yields an empty array, and an early end of stream throws EOFException.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid image length: " + length);
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int left = length;
        while (left > 0) {
            int n = in.read(chunk, 0, Math.min(left, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    public static GPSprite getImage(String name) {

        return (GPSprite) texturesCach.get(name);
    }

    public static String getLastName() {
        return lastName;
    }
}
