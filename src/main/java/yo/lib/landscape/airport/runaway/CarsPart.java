/*
 * Keeps traffic on the runway. Attaching spawns 1 or 2 cars at random positions and arms a spawn
 * timer. Each time the timer fires, it re-arms itself with a new random 10 to 20 s delay and adds
 * one more car. Pausing stops the timer, and resuming re-arms it with a fresh delay. Each car runs
 * off on its own, and its part is disposed when the run ends.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RandomUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class CarsPart extends LandscapePart {
	/**
	 * Its 1000 ms delay is replaced by randomizeSpawnTick before the first start.
	 */
	private Timer mySpawnTimer = new Timer(1000, 1); 
	private final static float CARS_Y = 5;
	
	public CarsPart(String name, String symbolName)
	{
		super(name, symbolName);
	}
	
	protected void doAttach() 
	{
		saturate();
		randomizeSpawnTick();
		mySpawnTimer.onTick.add(tickSpawn);
	}

	protected void doDetach() 
	{
		mySpawnTimer.stop();
		mySpawnTimer.onTick.remove(tickSpawn);
		removeAll();
	}

	protected void doPlay(boolean value) 
	{
		if(!value) mySpawnTimer.stop();
		else randomizeSpawnTick();
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) 
	{
		if(delta.all) update();
		else if(delta.light) updateLight();
	}

	private void update()
	{
		updateLight();
	}
	
	private void updateLight()
	{
	}
	
	private void saturate()
	{
		// floor(random * 2) is 0 or 1, so 1 or 2 cars are spawned.
		int nCars = (int) (Math.floor(Math.random() * 2) + 1);
		for(int i = 0; i < nCars; i++) randomSpawn();
	}
	
	private CarPart randomSpawn()
	{
		float floatScale = 4 / 3f * getDpiScale();
		CarPart result = new CarPart();
		add(result);
		Actor2d actor = result.getActor();
		if(actor == null)
		{
			// The car's symbol could not be built, so the empty part is removed and null is
			// returned.
			remove(result);
			result = null;
		}
		else
		{
			// Speed is 20 to 70 px/s times 4/3 times DPI; at DPI 1.5 the factor is 2, giving 40 to
			// 140.
			actor.xSpeed = randomizeCarSpeedPps() * floatScale;
			// x is floor(random * (W + w)) - w/2; for a land width of 800 and a car width of 40
			// that gives -20 to 819, so the car may start partly off either edge.
			actor.setX((float)(-actor.getWidth() / 2 + (Math.floor(Math.random() * (myLandscape.getLand().getWidth() + actor.getWidth())))));
			actor.setY(CARS_Y * floatScale);
			// Half the cars are flipped and given negative speed, so they drive leftward.
			if(Math.random() < 0.5)
			{
				actor.xSpeed = -actor.xSpeed;
				actor.setFlipX(true);
			}
			result.startMotion();
		}
		return result;
	}
	
	final CarPart entranceSpawn()
	{
		float floatScale = 4 / 3f *getDpiScale();
		CarPart result = new CarPart();
		add(result);
		Actor2d actor = result.getActor();
		actor.xSpeed = randomizeCarSpeedPps() * floatScale;
		// Entrance cars start just off-screen, centred half a car width beyond the left edge, or
		// beyond the right edge when flipped.
		actor.setX(-actor.getWidth() / 2);
		actor.setY(CARS_Y * floatScale);
		if(Math.random() < 0.5)
		{
			actor.setX(myLandscape.getLand().getWidth() + actor.getWidth() / 2);
			actor.xSpeed = -actor.xSpeed;
			actor.setFlipX(true);
		}
		result.startMotion();
		return result;
	}
	
	void onCarRunFinish(CarPart carPart)
	{
		carPart.dispose();
	}
	
	private float randomizeCarSpeedPps()
	{
		return (float)(20 + Math.random() * 50);
	}
	
	final void randomizeSpawnTick()
	{
		long delay = (long) RandomUtil.range2(10000, 20000);
		mySpawnTimer.setDelay(delay);
		mySpawnTimer.reset();
		mySpawnTimer.start();
	}

	private EventListener tickSpawn = new EventListener() {
		public void onEvent(Event e) 
		{
			// The timer is re-armed before spawning, so the next spawn is scheduled on every tick.
			randomizeSpawnTick();
			randomSpawn();
		}
	};
}
