package yo.lib.stage.sky.clouds;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Holds the horizon and cumulus cloud layers and sizes both to fill the box. Only the cumulus
 * layer needs init.
 */
public class CloudsBox extends SkyPartBox {

	public HorizonCloudsBox horizonClouds;

	public CumulusCloudsBox cumulusClouds;
	
	public CloudsBox (SkyModel model) {
		super(model);
		
		horizonClouds = new HorizonCloudsBox(model);
		addChild(horizonClouds);
		
		cumulusClouds = new CumulusCloudsBox(model);
		addChild(cumulusClouds);
		
	}
	
	public void init () {
		cumulusClouds.init();
	}

	@Override
	protected void doLayout () {
	
		cumulusClouds.setSize(myWidth, myHeight);
		horizonClouds.setSize(myWidth, myHeight);
	}

}
