/*
 * Shows the sunrise time as an icon label. doAttach builds the label on the first attach and keeps
 * it through detach. update then fills its text from the host's moment model using
 * MomentModelUtil.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.DeviceProfile;
import rs.lib.controls.IconLabel;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.model.location.moment.MomentModelUtil;

public class SunrisePart extends PhoneInspectorPart {
    private IconLabel myLabel;

    public SunrisePart () {
    }

    @Override
    public void doAttach () {
        if (myLabel == null) {
            float gap = DeviceProfile.dpiScale * 8;
            BitmapText txt = myHost.createSimpleTextField("[sunrise]");
            Sprite icon = YoLibrary.getThreadInstance().uiAtlas.createImage("sunrise");
            myLabel = new IconLabel(icon, txt);
            myLabel.setGap(gap);
            ((HorizontalLayout) myLabel.getLayout()).setVerticalAlign(2);
        }

    }

    @Override
    public void doDetach () {

    }

    @Override
    public void update () {
        // Depends on doAttach having built the label, which attach guarantees by calling it before
        // update.
        String s = MomentModelUtil.formatSunrise(myHost.getMomentModel());
        myLabel.getTxt().setText(s);
    }

    @Override
    public DisplayObject getView () {
        return myLabel;
    }
}
