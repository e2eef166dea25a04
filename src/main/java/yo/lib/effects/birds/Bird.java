/*
 * Moves one bird sprite across the host's area. start picks a start and a finish point, each
 * inside the area or outBoxSize beyond an edge, at random depth; tick turns elapsed wall time into
 * a step, and ApplyPosition bends the heading toward the finish, derives depth from progress and
 * scales the sprite by depth. tickAnimation steps the wing frames and decides when to glide. start
 * must run before tick; at the end of the path the host either disposes the bird or respawns it
 * from where it is.
 */
package yo.lib.effects.birds;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;

public class Bird {

	public boolean disposed;
	
	public String type = TYPE_CROW;
	public static final String TYPE_CROW = "crow";
	public static final String TYPE_SEAGULL = "seagull";
	
	private boolean myGenerated;
	private boolean myIsPlane;
	private boolean myIsPlay;

	private boolean myFromOut;
	private boolean myToOut;

	private long myPlaneTimer;
	private float myFlyCycles;
	private float myPlaneCycles;
	
	private float myScale;	
	private float mySpeed;
	private v3d myPosition;
	private v3d myStart;
	private v3d myFinish;
	private v3d myDirection2d;
	private v3d myStep2dVector;
	private boolean myStep2dNormalized;
	private float mySteeringFactor;
	/**
	 * Squared 2D start-to-finish distance, and the squared distance covered along that line; the
	 * path is done when the second reaches the first.
	 */
	private float myWayLengthSq;
	private float myWayPassedLengthSq;


	private float TOGRAD = (float) (180/Math.PI);
	private float TORAD = (float) (Math.PI/180);


	private float myTickCounter = 0;
	private float myAnimationTickRate = 1;
	private float myAnimationTickCounter = 0;
	private int myColor = 0xffffff;
	private long myLastTime;
	private v3d myDNormal;
	private v3d myTempVector = new v3d();;
	private BirdSoundController mySoundController;
	private BirdHost myHost;
	private MovieClip myBody;
	
	public Bird(BirdHost host, MovieClip birdBody)  {

		myHost = host;
		myBody = birdBody;
		
		myLastTime = 0;

		
		myDNormal = new v3d(0,1,0);
		float maxAnimationTicks = 20F/D.slowFactor;
		// With the host's 40 / D.slowFactor fps the rate is 2, so the frame advances every second
		// tick.
		myAnimationTickRate = host.getFps()/maxAnimationTicks;
		
		if (host.getSoundPool() != null) {
			mySoundController = new BirdSoundController(this);
		}
		
	}
	
	public void dispose() {
		disposed = true;
		setPlay(false);
		myHost.removeChild(myBody);
		if (mySoundController != null) {
			mySoundController.dispose();
		}
	}

	public void start() {

		boolean fromOut;
		boolean toOut;
		v3d v1, v2;
		
		// Repeats until start and finish differ in x or y, since a zero direction cannot be
		// normalized and gives zero path length.
		do {

			if (!myGenerated) {
				fromOut = Math.random() < 0.5;
				v1 = randomizeVector(fromOut);
			
				toOut = Math.random() < 0.5;
				v2 = randomizeVector(toOut);
			}
			else {
				// A respawn starts where the bird is; the new start side is the old finish side,
				// and the new finish is outside only if the old start was inside.
				v1 = new v3d(myPosition.x, myPosition.y, myPosition.z);
				fromOut = myToOut;
				toOut = !myFromOut;
				v2 = randomizeVector(toOut);
			}
			
			myDirection2d = v2.subNew(v1);
			myDirection2d.z = 0;
			
			myWayLengthSq = myDirection2d.getLengthSquared();
			
		} while(myWayLengthSq == 0);
		
		randomizeSteeringFactor();
			
		myFromOut = fromOut;
		myToOut = toOut;
		
		myDirection2d.normalize();
		
		if (v1.z < 0 || v1.z > myHost.skyZdepth) {
			D.severe("UNEXPECTED v1.z=" + v1.z);
		}
		if (v2.z < 0 || v2.z > myHost.skyZdepth) {
			D.severe("UNEXPECTED v2.z=" + v2.z);
		}

		
		myStart = v1.cloneVecNew();
		myFinish = v2.cloneVecNew();
		myPosition = v1.cloneVecNew();

		myWayPassedLengthSq = 0;

		// Speed and heading are drawn only on the first start; a respawn keeps them.
		if (!myGenerated) {
			mySpeed = (float) Math.floor(Math.random()*(myHost.birdsMaxSpeed - myHost.birdsMinSpeed) + myHost.birdsMinSpeed);
			myStep2dVector = myDirection2d.cloneVecNew();
			float radAngle = (float) ((Math.random()*(myHost.turnAngleMax - myHost.turnAngleMin) + myHost.turnAngleMin)*TORAD);
			if (Math.random() < 0.5) {
				radAngle = -radAngle;
			}
			float x = myStep2dVector.x;
			float y = myStep2dVector.y;
			// Rotates the unit direction by radAngle: (1, 0) turned 90 degrees becomes (0, 1).
			myStep2dVector.x = (float) (x*Math.cos(radAngle) - y*Math.sin(radAngle)); 
			myStep2dVector.y = (float) (x*Math.sin(radAngle) + y*Math.cos(radAngle));
		}
		
		myStep2dNormalized = false;
		
		myPlaneCycles = 0;
		myIsPlane = false;
		myFlyCycles = 0;
		ResetPlaneTimer();

		ApplyPosition(1);

		
		myGenerated = true;
		
		if (mySoundController != null) {
			mySoundController.start();
		}
		
	}
	
	public void respawn() {
		start();
	}
	
	public void setPlay(boolean play) {
		if (myIsPlay != play) {
			myIsPlay = play;
			if (play) {
				myLastTime = System.currentTimeMillis();
			}
		}
	}
	
	
	public void tick() {
		
		
		if (!myGenerated) {
			D.severe("Bird.tick(), not generated");
			return;
		}
		
		
		// Zero means no tick has run since construction; setPlay(true) also resets it, so paused
		// time is not flown through.
		if (myLastTime == 0) {
			myLastTime = System.currentTimeMillis();
		}
		long deltaTimeMs = System.currentTimeMillis() - myLastTime;
		myLastTime += deltaTimeMs;

		
		// Progress is checked before moving, so the host sees the bird one tick after it arrives.
		if (myWayPassedLengthSq >= myWayLengthSq) {
			myHost.onBirdSessionDone(this);
			return;
		}
		
		
		if (myIsPlane) {
			// While gliding, frames hold and the glide timer counts down in ms; at zero the glide
			// ends and counts toward myPlaneCycles.
			myPlaneTimer -= deltaTimeMs / D.slowFactor;
			if (myPlaneTimer <= 0) {
				myPlaneCycles += 1;
				myIsPlane = false;
			}
		}
		else {
			myTickCounter += 1;
			if (myTickCounter >= myAnimationTickCounter) {
				myAnimationTickCounter += myAnimationTickRate;
				tickAnimation();
			}
		}
		
		if (mySoundController != null) {
			mySoundController.tick(deltaTimeMs);
		}
		
		ApplyPosition(deltaTimeMs/1000f *mySpeed / D.slowFactor);
		myStep2dNormalized  = false;
		
	}
	
	private void tickAnimation() {
		int curFrame = myBody.getCurrentFrame();
		curFrame+=1;
		int frames = myBody.getTextures().length;

		// Passing the last frame wraps to the first and counts one wing cycle.
		if (curFrame == frames) {
			myFlyCycles++;
			curFrame = 0;
		}
		
		curFrame = curFrame + 1;
		myBody.gotoAndStop(curFrame-1);
		
		if (myBody.getCurrentFrame() == myHost.birdsPlaneFrame) {
			// A glide starts on the glide frame if glides lag the birdsPlanePercent share of wing
			// cycles (after 20 cycles at 0.05, floor(1.0) = 1 is owed), if speed reaches
			// birdsDiveSpeed, or if the heading lies within birdsDiveAngle degrees of (0, 1, 0).
			if (myPlaneCycles < Math.floor(myFlyCycles * myHost.birdsPlanePercent)) {
				myIsPlane = true;
			}
			else {
				if (mySpeed >= myHost.birdsDiveSpeed) {
					myIsPlane = true;
				}
				else {
					myStep2dVector.normalize();
					myStep2dNormalized = true;
					// The heading is normalized first so the dot product is a cosine; the flag
					// stops ApplyPosition normalizing it again this tick.
					double angle = Math.acos(myDNormal.dot(myStep2dVector)) * TOGRAD;
					if (angle <= myHost.birdsDiveAngle) {
						myIsPlane = true;
					}
		
				}
			}
			if (myIsPlane) {
				myBody.gotoAndStop(myHost.birdsPlaneFrame-1);
				ResetPlaneTimer();
			}
		}
		
	}

	private void ApplyPosition(float step) {

		v3d t = myTempVector;
		
		t.x = myFinish.x - myPosition.x;
		t.y = myFinish.y - myPosition.y;
		t.z = myFinish.z - myPosition.z;
		t.normalize();
		// The pull toward the finish is step / mySteeringFactor long, so a larger factor steers
		// more weakly: step 5 with factor 50 adds 0.1 to a heading of length 5.
		t.scale(step/mySteeringFactor);
		if (!myStep2dNormalized) {
			myStep2dVector.normalize();
		}
		if (step != 0)
			myStep2dVector.scale(step);
		myStep2dVector.addVec(t);	
		
		myPosition.x += myStep2dVector.x;
		myPosition.y += myStep2dVector.y;
		
		
		t.x = myPosition.x - myStart.x;
		t.y = myPosition.y - myStart.y;
		t.z = 0;
		
		float factor = myDirection2d.dot(t);
		// myDirection2d is a unit vector, so factor is the distance covered along the path and
		// this is its square.
		myWayPassedLengthSq = factor * (factor * myDirection2d.getLengthSquared());
		
		// The ratio of squares is clamped to 0..1, so depth follows the square of the progress
		// fraction: halfway along, z has moved a quarter of the way to the finish depth.
		factor = Math.min(1, Math.max(0, myWayPassedLengthSq/myWayLengthSq));
		
		myPosition.z = myStart.z + factor*(myFinish.z - myStart.z);
		
		if (myPosition.z < 0) {
			D.severe("WARNING: m_vecPosition.z=" + myPosition.z + 
					"\nm_start.z=" + myStart.z + ", m_finish.z=" + myFinish.z + ", m_wayPassedLengthSq=" + myWayPassedLengthSq + ", m_wayLengthSq=" + myWayLengthSq);
		}
		if (myPosition.z > getNest().skyZdepth) {
			D.severe("WARNING: m_vecPosition.z=" + myPosition.z + 
					"\nm_start.z=" + myStart.z + ", m_finish.z=" + myFinish.z + ", m_wayPassedLengthSq=" + myWayPassedLengthSq + ", m_wayLengthSq=" + myWayLengthSq);
			
		}
		
		
		// Scale is depth over skyZdepth, capped at 1, times birdsScale: z = 100 with depth 200
		// gives 0.5 * birdsScale.
		float scale = myPosition.z/getNest().skyZdepth;
		scale = scale > 1 ? 1 : scale;
		
		scale *= getNest().birdsScale;
		
		if (scale < 0) {
			scale = Math.abs(scale);
		}
		
		if (scale > getNest().birdsScale*2) {
			D.severe("PTERO: " + scale + " " + myPosition.z + " " + myWayPassedLengthSq + " " + myWayLengthSq + ", m_start.z=" + myStart.z + ", m_finish.z=" + myFinish.z);
		}
		
		myScale = scale;
		
		myBody.setX(myPosition.x);
		myBody.setY(myPosition.y);
		myBody.setScaleX(scale);
		myBody.setScaleY(scale);
		
	}

	private v3d randomizeVector(boolean out) {

		float rndX;
		float rndY;
		
		float rndZ = randomizeZ();
		
		// An outside point is off a left/right edge only, off a top/bottom edge only, or off both
		// at a corner, each with equal chance.
		if (out) {
			float rnd = (float) Math.floor(Math.random()*3);
			if (rnd == 0) {
				rndX = GetRndX(out);
				rndY = GetRndY(!out);
			}
			else if (rnd == 1) {
				rndX = GetRndX(!out);
				rndY = GetRndY(out);
			}
			else {
				rndX = GetRndX(out);
				rndY = GetRndY(out);
			}
		}
		else {
			rndX = GetRndX(false);
			rndY = GetRndY(false);
		}
		
		return new v3d(rndX, rndY, rndZ);

	}

	private float GetRndX(boolean out) {
		
		float x;
		
		if (out) {
			int signX = (Math.random() < 0.5) ? -1 : 1;
			// Outside x sits outBoxSize past the left or right edge; inside x is a whole number
			// from outBoxSize up to below the width.
			x = signX > 0 ? (getNest()).outBoxSize + getNest().getWidth() : -getNest().outBoxSize;
		}
		else {
			x = (float) (Math.floor(Math.random()*(getNest().getWidth()-getNest().outBoxSize))+getNest().outBoxSize);
		}
		
		return x;
	}

	private float GetRndY(boolean out) {

		float y;
		
		if (out) {
			int signY = (Math.random() < 0.5) ? -1 : 1;
			y = signY > 0 ? getNest().getHeight() + getNest().outBoxSize : -getNest().outBoxSize;
		}
		else {
			y = (float) (Math.floor(Math.random()*(getNest().getHeight()-getNest().outBoxSize))+getNest().outBoxSize);
		}
		
		return y;
		
	}

	private float randomizeZ() {

		float z;
		float highZ = myHost.skyZdepth;
		
		z = (float) (highZ * Math.random());
		return z;
		
	}

	private void ResetPlaneTimer() {
		myPlaneTimer = (long) (Math.floor(Math.random()* (myHost.birdsPlaneTime)));
	}
	
	private void randomizeSteeringFactor() {
		// A whole number; with the host defaults it falls from 50 to 99.
		mySteeringFactor = (float) (Math.floor(Math.random() * (myHost.steeringFactorMax - myHost.steeringFactorMin)) + myHost.steeringFactorMin);
	}


	public void updateLight() {
		// Writes the colour into the stage's shared vector and applies it to the body; setColor
		// calls this only when the colour changes.
		float[] vector = Stage.getThreadInstance().v;
		CtvUtil.colorTransform(vector, myColor);
		myBody.setColorTransform(vector);
	}
	
	public v3d getPosition() {
		return myPosition;
	}
	
	public BirdHost getNest() {
		return myHost;
	}
	
	public MovieClip getBody() {
		return myBody;
	}
	
	public void setColor(int color) {
		if (myColor != color) {
			myColor = color;
			updateLight();
		}
	}

}
