/*
 * Wraps a native font face handle and caches one Glyph per char code and one kerning value per
 * character pair, so each is fetched natively only once; dispose releases the handle.
 */
package rs.lib.freetype;

import android.util.SparseArray;

public class Face {
	
	/**
	 * Marks a kerning pair that is not cached yet, since SparseIntArray.get returns this default
	 * when the key is absent.
	 */
	private static final int INVALID_KERNING = 0xffff;
	
	private int myHandle = 0;
	private SparseArray myGlyphs = new SparseArray();

	
	static private native int nativeCreateFace(int libraryHandle, byte[] data, int dataLength);
	static private native void nativeDestroyFace(int faceHandle);

	static private native void nativeCreateGlyph(int handle, Glyph glyph, int charCode);
	static private native int nativeGetKerning(int handle, int leftCharCode, int rightCharCode);
	

	public Face(int libraryHandle, byte[] data, int dataLength) {
		myHandle = nativeCreateFace(libraryHandle, data, dataLength);
	}
	
	
	public void dispose() {
		// A zero handle means the face is already disposed, so repeat calls do nothing.
		if (myHandle != 0) {
			nativeDestroyFace(myHandle);
			myHandle = 0;
		}
	}
	
	
	public Glyph getGlyph(int charCode) {
		
		Glyph glyph = (Glyph) myGlyphs.get(charCode, null);
		if (glyph == null) {
			
			glyph = new Glyph();
			// The native call fills the fields of the fresh Glyph in place.
			nativeCreateGlyph(myHandle, glyph, charCode);
			myGlyphs.put(charCode, glyph);
		}
		
		return glyph;
	}


	public int getKerning(int leftCharCode, int rightCharCode) {
		Glyph glyph = getGlyph(leftCharCode);
		
		int kerning = glyph.kerning.get(rightCharCode, INVALID_KERNING);
		
		if (kerning == INVALID_KERNING) {
			kerning = nativeGetKerning(myHandle, leftCharCode, rightCharCode);
			glyph.kerning.put(rightCharCode, kerning);
		}
		
		return kerning;
	}

}
