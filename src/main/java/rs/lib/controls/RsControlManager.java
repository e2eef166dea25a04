/*
 * Collects controls that need layout into a set and queues a single deferred validation run on the
 * calling thread's deferrer. The run drains the set round by round, sorts each round's controls by
 * how many ancestors they have, and validates them in that order. Whatever is still invalid after
 * the last round is logged and dropped.
 */
package rs.lib.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;
import rs.lib.thread.RsThreadManager;

/**
 * Keeps the stage's theme and validates invalidated controls in one deferred pass, parents before
 * their children.
 */
public class RsControlManager {

	public RsTheme theme;

	private HashSet myInvalidControls = new HashSet();
	/**
	 * Keeps a second run from being queued while one is waiting. It is cleared when the run
	 * starts, so a control invalidated during validation queues another run as well as joining the
	 * current loop.
	 */
	private boolean myIsValidatePending = false;

	private Runnable validateAllControls = new Runnable() {
		@Override
		public void run() {
			myIsValidatePending = false;
			// Controls invalidated while validating are picked up by the next round; 100 rounds
			// end the pass.
			int count = 100;
			while (!myInvalidControls.isEmpty() && count > 0) {
				ArrayList controls = new ArrayList(myInvalidControls);
				myInvalidControls.clear();
				Collections.sort(controls, byDepth);
				int n = controls.size();
				for (int i = 0; i < n; i++) {
					((RsControl)controls.get(i)).validate();
				}
				count--;
			}
			if (!myInvalidControls.isEmpty()) {
				D.severe("RsControlManager.validateAllControls(), too many rounds, left=" + myInvalidControls.size());
				myInvalidControls.clear();
			}
		}
	};

	private Comparator byDepth = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Fewer ancestors sort first; for example, a depth 1 parent is validated before its
			// depth 3 descendant. Equal depths come in the set's own order.
			return depth((DisplayObject)a) - depth((DisplayObject)b);
		}
	};

	public void invalidateControl(RsControl control) {
		myInvalidControls.add(control);
		if (!myIsValidatePending) {
			myIsValidatePending = true;
			RsThreadManager.getCurrentThreadController().getDeferrer().add(validateAllControls, "RsControlManager.validateAllControls()");
		}
	}

	private static int depth(DisplayObject dob) {
		int depth = 0;
		while (dob.parent != null) {
			dob = dob.parent;
			depth++;
		}
		return depth;
	}
}
