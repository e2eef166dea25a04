/*
 * Mutable result record filled in place by SunMoonStateComputer.update; the field defaults hold
 * until then.
 */
package rs.lib.astro;

public class SunMoonState {
	
	public HorizontalPosition sunPosition = new HorizontalPosition(0, 0);
	public HorizontalPosition moonPosition = new HorizontalPosition(0, 0);
	public float moonPhase = 0.5f;
	public boolean moonGrows = true;
	public float moonAngle = 0f;
	
}
