package rs.lib.util;

/**
 * Helpers for "/" separated paths.
 */
public class PathUtil {

	/**
	 * "a/b/c" gives "a/b"; a path without "/" gives null.
	 */
	public static String getParentPath(String path) {
		int i = path.lastIndexOf('/');
		// A leading slash, as in "/a", gives an empty parent, not null.
		return i == -1 ? null : path.substring(0, i);
	}

	/**
	 * "a/b/c" gives "c".
	 */
	public static String getLastSegment(String path) {
		// Without '/' lastIndexOf() gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * "a/b.mp3" gives "mp3"; null when the last segment has no dot.
	 */
	public static String getExtension(String path) {
		String name = getLastSegment(path);
		int i = name.lastIndexOf('.');
		return i == -1 ? null : name.substring(i + 1);
	}
}
