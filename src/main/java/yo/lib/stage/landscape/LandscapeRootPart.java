package yo.lib.stage.landscape;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.stage.model.YoStageModelDelta;

/**
 * Top of a landscape's part tree. Its content is the landscape box itself, it starts with the
 * first attach, and it relays stage model changes to the whole tree while attached.
 */
public class LandscapeRootPart extends LandscapePart {
	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event e) {
			// Every stage model change is relayed to the whole tree.
			stageModelChange((YoStageModelDelta)((DeltaEvent)e).delta);
		}
	};

	public LandscapeRootPart(Landscape landscape) {
		super();
		setLandscape(landscape);
		myContentDob = landscape;
		// The root never inherits, so the whole tree falls back to this scale.
		myDpiScale = 1;
	}

	/**
	 * The root has no parent, so it starts itself and then its children, which are attached right
	 * after by attach().
	 */
	@Override
	void start() {
		// Taken from the landscape, as the root has no parent to inherit it from.
		stageModel = myLandscape.getStageModel();
		doStart();
		// The root counts as started before any of its children starts.
		myIsStarted = true;
		int n = myChildren.size();
		for (int i = 0; i < n; i++) {
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			// Children already started are skipped, so none is started twice.
			if (!lp.isStarted()) lp.start();
		}
	}

	@Override
	void attach() {
		// Only the first attach starts the tree.
		if (!myIsStarted) start();
		super.attach();
		// Listening begins after super.attach(), so no change is relayed before the tree is
		// attached.
		stageModel.onChange.add(onStageModelChange);
	}

	@Override
	void detach() {
		// Listening stops before the tree detaches, the reverse of attach().
		stageModel.onChange.remove(onStageModelChange);
		super.detach();
	}
}
