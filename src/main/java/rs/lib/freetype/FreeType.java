/*
 * Owns the native FreeType library handle and every Face it creates, loading each font file whole
 * from Android assets. dispose destroys the faces before the library, and finalize calls dispose.
 */
package rs.lib.freetype;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FreeType {

	static private native int nativeCreateLibrary();
	static private native void nativeDestroyLibrary(int handle);

	
	private int myHandle = 0;
	private ArrayList myFaces = new ArrayList();
	private AssetManager myAssets;


	public FreeType(AssetManager assets) {
		myAssets = assets;
		
		myHandle = nativeCreateLibrary();
	}

	
	public void dispose() {
		// A zero handle marks a disposed library, so repeat calls, including the one from
		// finalize, do nothing.
		if (myHandle != 0) {
			final int n = myFaces.size();
			for (int i = 0; i < n; ++i) {
				((Face) myFaces.get(i)).dispose();
			}
			nativeDestroyLibrary(myHandle);
			myHandle = 0;
		}
	}
	
	
	@Override
	public void finalize() {
		dispose();
	}
	

	public Face createFace(String fontPath, int faceIndex) {
		
		byte[] data = null;
		try {
			InputStream inputStream = myAssets.open(fontPath);
			
			data = new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();
			
		} catch (IOException e) {
			// On IOException the error is printed and null is returned instead of a Face.
			e.printStackTrace();
			return null;
		}
		
		// The length of the loaded data is passed into the Face constructor as its dataLength parameter.
		Face face = new Face(myHandle, data, data.length);
		myFaces.add(face);
		return face;
	}
	
}
