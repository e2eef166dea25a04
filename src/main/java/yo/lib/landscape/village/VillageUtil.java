package yo.lib.landscape.village;

import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.model.YoStageModel;

public class VillageUtil {

	/**
	 * The colour material of things that lie under snow in winter: "snow" then, "ground" otherwise.
	 */
	public static String getSnowWhenWinter(YoStageModel stageModel) {
		// Any season but winter, including naked, gives "ground".
		boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
		return isWinter ? "snow" : "ground";
	}
}
