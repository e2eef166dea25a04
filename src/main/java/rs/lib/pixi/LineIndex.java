package rs.lib.pixi;

/**
 * Bounds of one text line: index of its first char and the index after its last one.
 */
public class LineIndex {

	public int first;
	/**
	 * Exclusive, so last - first is the number of chars in the line.
	 */
	public int last;
}
