/*
 * Shows the moon phase of the host's day as a localized label followed by a percentage; the line
 * is never hidden.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

public class MoonPhaseLine extends TabletInspectorLine {

    private BitmapText myTxt;

    public MoonPhaseLine() {}

    @Override
    public void doAttach() {
        // Created once; later attaches reuse the same field.
        if (myTxt == null) {
            myTxt = DisplayUtil.createSimpleTextField(ClassicInspector.FONT_NAME);
            myTxt.align = 0;
        }
    }

    @Override
    public void doDetach() { }

    @Override
    public void update() {
        String label = RsLocale.get("Moon Phase");
        // Scales the phase fraction to percent and rounds it; for example, 0.456 gives 45.6, shown
        // as 46%.
        String value = Math.round(myHost.getMomentModel().day.getMoonPhase() * 100.0f) + "%";
        String phase = label + ": " + value;
        myTxt.setText(phase);
    }

    @Override
    public DisplayObject getView() {
        return myTxt;
    }

}
