/*
 * Places clips from the "amelie" set onto clouds of the host field. Spawning picks a cloud, builds
 * an AmelieCloud on a chosen frame, scales it to the cloud image and registers it on the cloud,
 * which marks that cloud as taken. spawnSurprise schedules several such spawns through the host's
 * thread controller. atlas must be set before any spawn.
 */
package yo.lib.stage.sky.clouds.classicCloudField;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.RandomIndexPicker;
import rs.lib.display.RsDisplayObject;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.RandomUtil;

public class AmelieClouds {
    private static final String CLOUD_SET_NAME = "amelie";
    private ClassicCloudField myHost;
    public TextureAtlas atlas;
    private static final String[] CLOUD_IDS = new String[] {
        "cat_00",
        "dog_small",
        "sheep_00",
        "teddy_drunk",
        "zyxel",
    };

    public AmelieClouds(ClassicCloudField host) {
        myHost = host;
    }

    public void spawnInRandomCloud() {
        // Falls back to the first cloud when no candidate fits, but only if that cloud has no clip
        // yet.
        ClassicCumulusCloud cloud = pickMorphCloud();
        if (cloud == null) {
            ArrayList clouds = myHost.getClouds();
            if (clouds.size() == 0) return;
            cloud = (ClassicCumulusCloud) clouds.get(0);
            if (cloud.getAmelieCloud() != null) return;
        }
        spawnInCloud(cloud, -1);
    }



    public void spawnInCloud(ClassicCumulusCloud cloud, int frameIndex) {

        if (cloud.getAmelieCloud() != null) return;
        // -1 asks for a random frame from 0 to the last id index.
        if (frameIndex == -1) frameIndex = RandomUtil.rangeInt(0, CLOUD_IDS.length-1);

        Texture[] textures = atlas.createTextures(CLOUD_SET_NAME);
        MovieClip clipSet = new MovieClip(textures);
        clipSet.setVisible(false);
        clipSet.gotoAndStop(frameIndex);

        AmelieCloud amelie = new AmelieCloud(cloud, clipSet);
        cloud.addChild(amelie);

        Sprite image = cloud.image;

        Texture currentTexture = amelie.getClipSet().getTextures()[frameIndex];
        if (currentTexture == null) {
            D.severe("AmelieClouds.spawnInCloud(), currentTexture missing, skipped");
            return;
        }

        // scale so that the clip frame matches the cloud image size
        float sx = image.getWidth() / currentTexture.getFrame().width;
        float sy = image.getHeight() / currentTexture.getFrame().height;
        amelie.setScaleX(sx);
        amelie.setScaleY(sy);
        // TODO: FlipY

        if (Math.random() < 0.5) {
            // Half the clips are mirrored horizontally; AmelieCloud applies the flip on its ticks.
            amelie.setFlipX(true);
        }

        cloud.setAmelieCloud(amelie);
    }

    /**
     * Slow clouds, with |speed| under 15, must lie fully within the width. Faster clouds must be
     * in the half they move away from. Clouds raised more than a quarter of their height above the
     * top are excluded, as are clouds already holding a clip and clouds the filter refuses.
     */
    private ClassicCumulusCloud pickMorphCloud() {
        return pickMorphCloud(ANY_CLOUD);
    }

    private static final RsDisplayObject.Filter ANY_CLOUD = new RsDisplayObject.Filter() {
        @Override
        public boolean accept(RsDisplayObject displayObject) {
            return true;
        }
    };

    /**
     * Example: in a field 1000 wide, a cloud at x 100 with width 300 and speed 20 ends at 400,
     * inside the left half, so it passes; at speed -20 it would need x above 500.
     */
    ClassicCumulusCloud pickMorphCloud(RsDisplayObject.Filter filter) {
        float width = myHost.getWidth();
        ArrayList<ClassicCumulusCloud> candidates = new ArrayList<ClassicCumulusCloud>();
        ArrayList clouds = myHost.getClouds();
        int n = clouds.size();
        for (int i = 0; i < n; i++) {
            ClassicCumulusCloud cloud = (ClassicCumulusCloud)clouds.get(i);
            float speed = cloud.getSpeed();
            Sprite image = cloud.image;
            float cx = cloud.getX();
            float cy = cloud.getY();
            float w = image.getWidth();
            float h = image.getHeight();
            float rightCloud = cx + w;
            boolean width_test = true;
            if (Math.abs(speed) < 15) {
                if (speed >= 0) {
                    width_test = cx > 0 && rightCloud < width;
                }
                else {
                    width_test = cx > w && rightCloud < width + w;
                }
            }
            else {
                if (speed >= 0) {
                    width_test = cx > -w && rightCloud < width / 2;
                }
                else {
                    width_test = cx > width / 2 && rightCloud < width + w;
                }
            }
            boolean test = width_test;
            if (cy < -h / 4) test = false;
            if (!filter.accept(cloud)) test = false;
            if (test) {
                if (cloud.getAmelieCloud() == null) {
                    candidates.add(cloud);
                }
            }
        }
        if (candidates.size() != 0) {
            int len = candidates.size();
            // Every candidate is equally likely; null means none passed.
            int rnd = (int) Math.floor(Math.random() * len);
            return candidates.get(rnd);
        }
        return null;
    }

    /**
     * Aims for 2 or 3 new clips, capped at the cloud count; clouds already holding one raise the
     * target so they are skipped without counting. E.g. clouds A (taken), B, C with target 2: A
     * lifts the target to 3, B spawns after 400 ms and C after 800 ms.
     */
    public void spawnSurprise() {
        ArrayList<ClassicCumulusCloud> clouds = myHost.getClouds();
        int initialMorphing = RandomUtil.rangeInt(2, 3);
        if (initialMorphing > clouds.size()) initialMorphing = clouds.size();
        RandomIndexPicker frameIndexSource = new RandomIndexPicker(CLOUD_IDS.length, 3);
        int dt = 400;
        int cnt = clouds.size();
        for (int i = 0; i < cnt; i++) {
            ClassicCumulusCloud cloud = clouds.get(i);
            if (cloud.getAmelieCloud() != null) {
                initialMorphing += 1;
                continue;
            }
            if (i == initialMorphing) break;
            spawnIn(cloud, dt * i, frameIndexSource.getNextIndex());
        }
    }

    /**
     * The spawn runs later on the host's thread controller; spawnInCloud checks the cloud again at
     * that point, so a clip added meanwhile is not doubled.
     */
    private void spawnIn(ClassicCumulusCloud cloud, long dt, int frameIndex) {
        myHost.getThreadController().postDelayed(new Runnable() {
            @Override
            public void run() {
                spawnInCloud(cloud, frameIndex);
            }
        }, dt);
    }
}
