/*
 * Builds a stage-side banner control: a vertical flow container holding a disabled transparent
 * button with a key icon on its right, above a small text field. doLayout stretches the container
 * to the control's own size, and callers reach the button and text through the getters to fill
 * them in.
 */
package yo.app.view.ads;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;

public class BannerView extends RsControl {
	
	private RsFlowContainer myContainer;
	private RsButton myButton;
	private BitmapText myDescriptionTxt;

	public BannerView() {
		TextureAtlas uiAtlas;
		setInteractive(true);
		VerticalLayout layout = new VerticalLayout();
		// Align values are passed as the raw numbers the layout takes.
		layout.setHorizontalAlign(5);
		layout.setVerticalAlign(2);
		layout.setGap(0);
		myContainer = new RsFlowContainer(layout);
		addChild(myContainer);
		
		myButton = new RsButton();
		myButton.name = "yo-transparent-button";
		myButton.init();
		uiAtlas = YoLibrary.getThreadInstance().uiAtlas;
		Sprite icon = new Sprite(uiAtlas.createTexture("key"));
		// The icon pivot is shifted by 10 pixels scaled by device DPI.
		icon.setPivotX(-10* DeviceProfile.dpiScale);
		myButton.setDefaultIcon(icon);
		myButton.setIconAlign(RsButton.ICON_ALIGN_RIGHT);
		myButton.setEnabled(false);
		myContainer.addChild(myButton);

		// The description field is fixed at 400 wide.
		BitmapText txt = DisplayUtil.createSimpleTextField("small");
	    txt.setWidth(400);
		// Adds 10 DPI-scaled pixels to the existing pivot rather than replacing it.
		txt.setPivotY(txt.getPivotY() + 10 * DeviceProfile.dpiScale);
		myDescriptionTxt = txt;
		myContainer.addChild(myDescriptionTxt);
	}
	
	@Override
	protected void doLayout() {
		// Keeps the flow container the same size as this control on each layout pass.
		myContainer.setSize(getWidth(), getHeight());
	}
	
	public RsButton getButton() {
		return myButton;
	}
	
	public BitmapText getDescriptoinTxt() {
		return myDescriptionTxt;
	}
}
