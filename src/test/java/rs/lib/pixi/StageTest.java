/*
 * Tests a PixiRenderer's stage under Robolectric. Every step runs through
 * TestGLThreadController.call, so it happens on the renderer's GL thread. setUp creates a 320 x
 * 480 surface and gives the stage's control manager a theme before any control is built. The tests
 * check flow-container layout after one frame, the reordering done by addChildAt, and a button
 * that fires only when released over itself.
 */
package rs.lib.pixi;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsTheme;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.controls.layout.ILayout;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.TestGLThreadController;

/**
 * A renderer's stage on its GL thread: controls laid out by the deferred validation, touches
 * routed to a button.
 */
@RunWith(RobolectricTestRunner.class)
public class StageTest {

	private TestGLThreadController myGl;
	private PixiRenderer myRenderer;
	private int myActionCount;

	@Before
	public void setUp() throws Exception {
		// Created only for its side effect; the instance is not kept.
		new RsSystemContext(RuntimeEnvironment.getApplication());
		myGl = new TestGLThreadController();
		myRenderer = new PixiRenderer(myGl);
		// The surface callbacks are called with null for the GL and config arguments.
		myGl.call(new Callable<Object>() {
			public Object call() {
				myRenderer.onSurfaceCreated(null, null);
				myRenderer.onSurfaceChanged(null, 320, 480);
				myRenderer.stage.getControlManager().theme = new RsTheme();
				return null;
			}
		});
	}

	@After
	public void tearDown() {
		// The renderer is disposed before the controller that runs its thread.
		myRenderer.dispose();
		myGl.dispose();
	}

	@Test
	public void flowContainersLayOutSpritesAndText() throws Exception {
		// a row of an icon and a text under a column, the column holding the row and a bar
		final Sprite[] icon = new Sprite[2];
		final BitmapText[] text = new BitmapText[1];
		final RsFlowContainer[] box = new RsFlowContainer[2];
		myGl.call(new Callable<Object>() {
			public Object call() throws Exception {
				Stage stage = myRenderer.stage;
				// One 32 x 32 base texture backs the font and both sprites; only their frame
				// rectangles differ.
				BaseTexture base = myRenderer.createTexture(new PixelBuffer(32, 32));
				// glyphs "a" and "b", 7 px apart, lines 12 px high
				JSONObject font = new JSONObject("{info: {face: 'test', size: '12'}, common: {lineHeight: '12'},"
						+ " chars: {char: ["
						+ "{id: '97', x: 0, y: 0, width: 6, height: 10, xoffset: 0, yoffset: 1, xadvance: 7},"
						+ "{id: '98', x: 6, y: 0, width: 6, height: 10, xoffset: 0, yoffset: 1, xadvance: 7}]}}");
				// The font must be registered under "small" before createSimpleTextField("small")
				// asks for it.
				stage.getFontManager().registerFont("small", font, new Texture(base, new Rectangle(0, 0, 32, 32)));

				HorizontalLayout rowLayout = new HorizontalLayout();
				rowLayout.setGap(4);
				// The padding of 2 applies on every side, and the gap of 4 sits between children.
				// MIDDLE centres each child within the row's height.
				rowLayout.setPadding(2);
				rowLayout.setVerticalAlign(ILayout.MIDDLE);
				box[0] = new RsFlowContainer(rowLayout);
				icon[0] = new Sprite(new Texture(base, new Rectangle(0, 0, 10, 6)));
				box[0].addChild(icon[0]);
				text[0] = DisplayUtil.createSimpleTextField("small");
				// Two glyphs at an xadvance of 7 make the text 14 wide, and its line height is 12.
				text[0].setText("ab");
				box[0].addChild(text[0]);

				VerticalLayout columnLayout = new VerticalLayout();
				columnLayout.setGap(5);
				columnLayout.setHorizontalAlign(ILayout.CENTER);
				box[1] = new RsFlowContainer(columnLayout);
				box[1].addChild(box[0]);
				icon[1] = new Sprite(new Texture(base, new Rectangle(0, 0, 20, 8)));
				box[1].addChild(icon[1]);
				// Only the column is moved. Its x of 10 is in stage coordinates, while the row and
				// bar are positioned inside it.
				box[1].setX(10);
				stage.addChild(box[1]);
				return null;
			}
		});
		myGl.call(new Callable<Object>() {
			public Object call() {
				// Layout runs during the frame, so the positions are read in the same call, after
				// onDrawFrame.
				myRenderer.onDrawFrame(null);
				// row: 2 + 10 + 4 + 14 + 2 wide, 2 + 12 + 2 high; the icon centred in its height
				assertBounds(box[0], 0, 0, 32, 16);
				assertEquals(2, icon[0].getX(), 0);
				// Icon y = 2 + (12 - 6) / 2 = 5. Text x = 2 + 10 + 4 = 16, at y 2.
				assertEquals(5, icon[0].getY(), 0);
				assertBounds(text[0], 16, 2, 14, 12);
				// column: as wide as the row, the bar centred 5 px under it
				assertBounds(box[1], 10, 0, 32, 29);
				assertBounds(icon[1], 6, 21, 20, 8);
				return null;
			}
		});
	}

	/**
	 * Sizes come from DisplayUtil's hackGetWidth and hackGetHeight. A delta of 0 demands exact
	 * values.
	 */
	private static void assertBounds(DisplayObject dob, float x, float y, float width, float height) {
		assertEquals("x", x, dob.getX(), 0);
		assertEquals("y", y, dob.getY(), 0);
		assertEquals("width", width, DisplayUtil.hackGetWidth(dob), 0);
		assertEquals("height", height, DisplayUtil.hackGetHeight(dob), 0);
	}

	@Test
	public void aChildPutAgainAtTheEndOfItsContainerMovesThere() throws Exception {
		myGl.call(new Callable<Object>() {
			public Object call() {
				DisplayObjectContainer box = new DisplayObjectContainer();
				DisplayObject first = new DisplayObject();
				DisplayObject second = new DisplayObject();
				box.addChild(first);
				box.addChild(second);
				// An index of size() is the end of the list, so re-adding a present child must
				// move it, not duplicate it: the size stays 2 and first ends up at index 1.
				box.addChildAt(first, box.children.size());
				assertEquals(2, box.children.size());
				assertEquals(first, box.getChildAt(1));
				return null;
			}
		});
	}

	@Test
	public void touchUpOverAButtonFiresItsAction() throws Exception {
		final RsButton[] button = new RsButton[1];
		myGl.call(new Callable<Object>() {
			public Object call() {
				button[0] = new RsButton();
				button[0].onAction.add(new EventListener() {
					public void onEvent(Event e) {
						myActionCount++;
					}
				});
				myRenderer.stage.addChild(button[0]);
				// The button covers x 10 to 50 and y 10 to 30.
				button[0].setBounds(10, 10, 40, 20);
				return null;
			}
		});
		touch(MotionEvent.ACTION_DOWN, 20, 15);
		// (45, 25) lies inside those bounds, so one action fires; the later release at (100, 100)
		// lies outside.
		touch(MotionEvent.ACTION_UP, 45, 25);
		assertEquals(1, myActionCount);

		// released away from the button: no action
		touch(MotionEvent.ACTION_DOWN, 20, 15);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertEquals(1, myActionCount);
	}

	private void touch(final int action, final float x, final float y) throws Exception {
		myGl.call(new Callable<Object>() {
			public Object call() {
				// Each touch is delivered on the GL thread, with downTime, eventTime and metaState
				// all 0.
				myRenderer.stage.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0);
				return null;
			}
		});
	}
}
