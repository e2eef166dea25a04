package yo.lib.model.location.moment;

import rs.lib.event.DeltaEvent;

/**
 * The change event of MomentModel: a DeltaEvent whose delta is typed as MomentModelDelta.
 */
public class MomentModelDeltaPack extends DeltaEvent {
	/**
	 * The same object as the inherited delta, typed so that no cast is needed.
	 */
	public MomentModelDelta delta;

	public MomentModelDeltaPack(String type, MomentModelDelta delta) {
		super(type, delta);
		this.delta = delta;
	}
}
