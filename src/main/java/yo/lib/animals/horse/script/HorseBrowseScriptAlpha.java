/*
 * Runs a horse's idle browsing as a chain of sub-scripts, starting with graze(). graze(), go() and
 * turn() each start one step, which is grazing, a head move followed by a walk, or a turn. Each
 * step gets its own finish callback object, built with this script.
 */
package yo.lib.animals.horse.script;

import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.util.RandomUtil;

import yo.lib.animals.horse.Horse;

public class HorseBrowseScriptAlpha extends HorseScript {
	public HorseBrowseScriptAlpha(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		graze();
	}
	
	final void graze () {
		HorseGrazeScript s = new HorseGrazeScript(getHorse());
		// The cast to long drops any fraction of the drawn delay.
		s.setLifeDelaySec((long)RandomUtil.range2(2, 5));
		// About one graze in forty replaces that delay with a much longer one from range2(20, 30).
		if (Math.random() < 0.025f) s.setLifeDelaySec((long)RandomUtil.range2(20, 30));
		runSubScript(s, onGrazeFinish);
	}
	final void go (boolean alone) {
		
		// A lone walk is short (rangeInt(1, 7) steps) with the head kept down. Otherwise the horse
		// walks rangeInt(2, 20) steps with its head raised.
		int stepCount =  alone ? RandomUtil.rangeInt(1, 7) : RandomUtil.rangeInt(2, 20); 

		SequenceScript s = new SequenceScript();
		Horse horse = getHorse();
		HorseHeadScript hs = new HorseHeadScript(horse); //head
		hs.direction = alone ? "down" : "up";
		// The head move comes first in the sequence, so the walk starts with the head already set.
		s.add(hs);
		HorseWalkScript ws = new HorseWalkScript(horse);
		ws.setStepCount(stepCount);
		s.add(ws);
		runSubScript(s, onGoFinish);		
	}
	
	final void turn() {
		runSubScript(new HorseTurnScript(getHorse()), onTurnFinish);
	}
	
	private Script.Callback onGrazeFinish = new BrowseGrazeFinish(this);
	
	private Script.Callback onGoFinish = new BrowseGoFinish(this);
	private Script.Callback onTurnFinish = new BrowseTurnFinish(this);
}
