/*
 * Builds bitmap font descriptions from a parsed font JSON and a texture holding the glyph atlas,
 * and keeps them by name. registerFont reads the face and size from info and the line height from
 * common. It then turns each char entry into a CharData whose texture is a sub-rectangle of the
 * atlas, shifted by the atlas frame's position. Kerning pairs are stored on the glyph of the
 * second character, keyed by the first. getFont returns what an earlier registerFont stored, or
 * null for an unknown name.
 */
package rs.lib.display;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.FontData;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class FontManager {
    private HashMap myFonts = new HashMap();
    public void registerFont (String name, JSONObject data, Texture texture) {
        Rectangle rect = texture.getFrame();
        // Glyph coordinates in the JSON are relative to the atlas frame, so the frame's x plus its
        // frameX offset places them in the base texture; example: frame x 100, frameX 4 and glyph
        // x 10 give 114.
        float frameX = rect.x + rect.frameX;
        float frameY = rect.y + rect.frameY;
        BaseTexture bTexture = texture.getBaseTexture();
        JSONObject infoJson = JsonUtil.getJson(data, "info");
        String face = JsonUtil.getAttribute(infoJson, "face");
        int size = RsUtil.parseInt(JsonUtil.getAttribute(infoJson, "size"));

        JSONObject commonJson = JsonUtil.getJson(data, "common");
        int lineHeight = RsUtil.parseInt(JsonUtil.getAttribute(commonJson, "lineHeight"));

        JSONArray charAr = JsonUtil.getArray(data, "chars/char");
        int len = charAr.length();
        // Glyphs are keyed by the character code parsed from each entry's id string; a repeated
        // code replaces the earlier glyph.
        SparseArray map = new SparseArray(len);
        JSONObject charData;
        try {
            for (int i = 0; i < len; i++) {
                charData = charAr.getJSONObject(i);
                String idStr = charData.getString("id");
                int charCode = RsUtil.parseInt(idStr);
                Rectangle charRect = new Rectangle(
                        charData.getInt("x") + frameX,
                        charData.getInt("y") + frameY,
                        charData.getInt("width"),
                        charData.getInt("height")
                );
                Texture charTexture = new Texture(bTexture, charRect);
                CharData cd = new CharData();
                cd.xOffset = charData.getInt("xoffset");
                cd.yOffset = charData.getInt("yoffset");
                cd.xAdvance = charData.getInt("xadvance");

                // Each glyph starts with an empty kerning table, and the kerning pass below fills
                // it, so that pass must run after every glyph is in the map.
                cd.kerning = new SparseIntArray();
                cd.texture = charTexture;
                map.put(charCode, cd);
            }
            JSONArray kerningAr = JsonUtil.getArray(data, "kernings/kerning");
            // When the kerning array is null, every glyph keeps an empty kerning table.
            if (kerningAr != null) {
                len = kerningAr.length();
                for (int i = 0; i < len; i++) {
                    charData = kerningAr.getJSONObject(i);
                    // A malformed kerning entry is logged with its JSON and skipped, and the
                    // remaining pairs are still read.
                    try {
                        int first = charData.getInt("first");
                        int code2 = charData.getInt("second");
                        int amount = charData.getInt("amount");
                        // A pair whose second character has no glyph makes cd null and is skipped.
                        CharData cd = (CharData)map.get(code2);
                        if (cd != null) {
                            // Example: first 65, second 86, amount -2 stores -2 under key 65 in
                            // the glyph for code 86; a later pair with the same codes overwrites
                            // it.
                            cd.kerning.put(first, amount);
                        }
                    } catch(JSONException je) {
                        D.severe("node...\n" + JsonUtil.format(charData));
                        D.severe(je);
                    }
                }
            }

            FontData fontData = new FontData(face, size, lineHeight, map);
            // Registering the same name again replaces the earlier font.
            myFonts.put(name, fontData);
        } catch(JSONException je) {
            D.severe(je);
        }
    }
    public FontData getFont (String name) {
        return (FontData)myFonts.get(name);
    }

}
