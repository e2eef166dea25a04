/*
 * Shows the current location's name as a text label in the airport terminal landscape. The label
 * is built and scaled on attach, then refilled and repositioned whenever the whole stage model
 * changes.
 */
package yo.lib.landscape.airport.terminal;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Stage;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class LocationName extends LandscapePart {

	private BitmapText myTxt;

    @Override
    protected void doAttach() {
        myTxt = DisplayUtil.createSimpleTextField("medium");
        // The scale makes one line of the font 0.7 × 42 = 29.4 pixels tall, times the DPI scale;
        // for example, a line height of 42 at DPI scale 1 gives s = 0.7.
        float lineHeight = Stage.getThreadInstance().getFontManager().getFont("medium").lineHeight;
        float s = getDpiScale() * 0.7f * 42 / lineHeight;
        myTxt.setScaleX(s);
        myTxt.setScaleY(s);
        myTxt.name = "label_mc";
        getContentDob().addChild(myTxt);
        // The first update runs here because `update` does nothing while `myTxt` is still null.
        update();
    }

    @Override
    protected void doDispose() {
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // A full model change can bring a new location, so the text is rebuilt; a light-only
        // change goes to `updateLight`.
        if (delta.all) {
            update();
        }
        else if (delta.light) {
            updateLight();
        }
    }

    private void update() {
        if (myTxt == null) {
            return;
        }
        String locationName = stageModel.getLocation().getInfo().getName();
        // A missing name is shown as an empty label.
        if(locationName == null) locationName = "";
        float scale = getDpiScale();
        myTxt.setText(locationName);
        // Centers the scaled text horizontally on x = 540 × DPI scale and puts its bottom edge at
        // y = 92 × DPI scale, so the label's width and height are read only after the new text is
        // set.
        myTxt.setX(540 * scale - myTxt.getWidth() * myTxt.getScaleX() / 2);
        myTxt.setY(92 * scale - myTxt.getHeight() * myTxt.getScaleY());
        updateLight();
    }

    private void updateLight() {
    }
}
