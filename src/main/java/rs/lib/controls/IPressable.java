package rs.lib.controls;

/**
 * A skin that shows a pressed state.
 */
public interface IPressable {
	/**
	 * RsSkinnedContainer calls this when its pressed state or its skin changes.
	 */
	void setPressed(boolean value);
}
