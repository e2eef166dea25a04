package yo.lib.effects.building.lights;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

/**
 * The windows of a building as colored quads, grouped in rooms that light up together. A window
 * belongs to the room numbered currentRoomCount when it is added; raise currentRoomCount to start a
 * new room. After complete() every room is dark until setRoomLight() turns it on.
 */
public class BuildingWindowSheet extends DisplayObjectContainer {
	public int currentRoomCount = 0;

	private ArrayList<ArrayList<Window>> myRooms;
	private boolean myIsComplete = false;
	private float[] myVector = new float[8];

	private static class Window {
		Quad quad;
		int color;
	}

	/**
	 * @param roomCount expected number of rooms, only a capacity hint.
	 */
	public BuildingWindowSheet(int roomCount) {
		myRooms = new ArrayList<ArrayList<Window>>(roomCount + 1);
	}

	public void addWindow(int color, float x, float y, float width, float height) {
		// The room list is fixed by complete(). Missing room numbers up to currentRoomCount get
		// empty rooms, so window indexes match room numbers; an empty room lights nothing.
		if (myIsComplete) throw new RuntimeException("BuildingWindowSheet.addWindow(), sheet is complete, name=" + name);
		while (myRooms.size() <= currentRoomCount) myRooms.add(new ArrayList<Window>());
		Window window = new Window();
		window.color = color;
		window.quad = new Quad();
		window.quad.setX(x);
		window.quad.setY(y);
		window.quad.setSize(width, height);
		window.quad.setColor(color);
		// Dark until setRoomLight() turns its room on.
		window.quad.setVisible(false);
		addChild(window.quad);
		myRooms.get(currentRoomCount).add(window);
	}

	public void complete() {
		myIsComplete = true;
	}

	public boolean isComplete() {
		return myIsComplete;
	}

	public int getRoomCount() {
		return myRooms.size();
	}

	public void setRoomLight(int room, boolean value) {
		// room must be below getRoomCount(), or get() throws.
		ArrayList<Window> windows = myRooms.get(room);
		for (int i = 0, n = windows.size(); i < n; i++) {
			windows.get(i).quad.setVisible(value);
		}
	}

	/**
	 * Passes every window color through ctv (multipliers 0-3, offsets 4-7 in 0..1 units).
	 */
	public void updateColors(float[] ctv) {
		float[] v = myVector;
		for (int r = 0, rn = myRooms.size(); r < rn; r++) {
			ArrayList<Window> windows = myRooms.get(r);
			for (int i = 0, n = windows.size(); i < n; i++) {
				Window window = windows.get(i);
				int c = window.color;
				// A quad shows its cover color only, so the light multipliers stay 0.
				v[0] = v[1] = v[2] = v[3] = 0;
				// Window channel times the light multiplier plus the offset, capped at 1: 0xff
				// with multiplier 0.5 and offset 0.2 gives 0.7.
				v[4] = Math.min(1, ((c >> 16) & 0xff) / 255f * ctv[0] + ctv[4]);
				v[5] = Math.min(1, ((c >> 8) & 0xff) / 255f * ctv[1] + ctv[5]);
				v[6] = Math.min(1, (c & 0xff) / 255f * ctv[2] + ctv[6]);
				// The fourth multiplier passes through unchanged.
				v[7] = ctv[3];
				window.quad.setColorTransform(v);
			}
		}
	}
}
