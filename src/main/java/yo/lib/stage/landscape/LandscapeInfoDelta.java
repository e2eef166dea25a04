package yo.lib.stage.landscape;

/**
 * What changed in a LandscapeInfo; sent with its onChange to Landscape.doInfoChange(). Nothing
 * changes an info once a landscape is attached to it, so it carries no detail yet.
 */
public class LandscapeInfoDelta {
}
