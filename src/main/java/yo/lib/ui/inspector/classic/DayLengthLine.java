/*
 * Shows the day length of the host's moment model as one text line; update only sets the text and
 * never hides it.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.location.moment.MomentModelUtil;

public class DayLengthLine extends TabletInspectorLine {

    private BitmapText myTxt;

    public DayLengthLine() {}

    @Override
    public void doAttach() {
        // Created on the first attach and reused on later attaches, since doDetach keeps it.
        if (myTxt == null) {
            myTxt = DisplayUtil.createSimpleTextField(ClassicInspector.FONT_NAME);
            myTxt.align = 0;
        }
    }

    @Override
    public void doDetach() { }

    @Override
    public void update() {
        String s = MomentModelUtil.formatDayLength(myHost.getMomentModel());
        myTxt.setText(s);
    }

    @Override
    public DisplayObject getView() {
        return myTxt;
    }

}
