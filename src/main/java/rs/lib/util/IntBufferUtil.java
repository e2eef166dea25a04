package rs.lib.util;

import android.os.Debug;

public class IntBufferUtil {

	/**
	 * Bytes allocated in the native heap, where the direct pixel buffers live.
	 */
	public static long getUsedMemory() {
		// Only the native heap counts; the Java heap is not included.
		return Debug.getNativeHeapAllocatedSize();
	}
}
