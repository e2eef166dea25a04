/*
 * Lays out an optional icon sprite followed by a bitmap text in a horizontal flow layout.
 */
package rs.lib.controls;

import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;
import rs.lib.util.RsUtil;

public class IconLabel extends RsFlowContainer {

	private BitmapText myTxt;

	public IconLabel(BitmapText txt) {
		this(null, txt);
	}

	public IconLabel(Sprite icon, BitmapText txt) {
		super(new HorizontalLayout());

		((HorizontalLayout) myLayout).setVerticalAlign(2);

		if(icon != null) addChild(icon);
		this.addChild(txt);
		myTxt = txt;
	}
	
	public void setGap(float px) {
		((HorizontalLayout) myLayout).setGap(px);
	}

	/**
	 * Only a real text change invalidates, so the layout measures the new text on the next
	 * validation.
	 */
	public void setText(String v) {
		if(!RsUtil.equal(myTxt.getText(), v)) {
			myTxt.setText(v);
			invalidate();
		}
	}

	public String getText() { return myTxt.getText(); }

	public BitmapText getTxt() { return myTxt; }

}
