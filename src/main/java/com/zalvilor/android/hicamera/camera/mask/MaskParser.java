/*
 * Parses mask JSON text into MaskInfo2 objects. The top-level "masklist" array maps in order to
 * one entry per mask, holding its name, type, flag, four corner matrices and frame count. Cover
 * masks also get a uv array from "uvdata".
 */
package com.zalvilor.android.hicamera.camera.mask;

import jp.co.cyberagent.android.gpuimage.mask.controller.MaskInfo2;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;
import jp.co.cyberagent.android.gpuimage.mask.controller.Matrix2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser
 *
 */
public class MaskParser {


    /**
     * Null or empty text, malformed JSON, or any missing or mistyped key gives null rather than a
     * partial array. A "type" that matches no MaskType constant throws from valueOf instead.
     */
    public static MaskInfo2[] parseMasks(String json) {
        if (json == null ||  json.length() == 0){
            return null;
        }

        MaskInfo2[] masks = null ;
        try {
            JSONObject maskJSONObject = new JSONObject(json);

            JSONArray maskListArray = maskJSONObject.getJSONArray("masklist");

            masks = new MaskInfo2[maskListArray.length()];

            for (int i = 0; i < maskListArray.length(); i++) {
                JSONObject maskObject = maskListArray.getJSONObject(i);
                String name = maskObject.getString("name");
                MaskType type = MaskType.valueOf(maskObject.getString("type"));
                boolean mirrored = maskObject.getBoolean("isAnimation");

                Matrix2 topLeft = Matrix2.parse(maskObject.getString("upleft").trim(), 4, 1);
                Matrix2 topRight = Matrix2.parse(maskObject.getString("upright").trim(), 4, 1);
                Matrix2 bottomLeft = Matrix2.parse(maskObject.getString("downleft").trim(), 4, 1);
                Matrix2 bottomRight = Matrix2.parse(maskObject.getString("downright").trim(), 4, 1);

                int frames = maskObject.getInt("frames");

                masks[i] = new MaskInfo2(null, name, topLeft, topRight, bottomLeft, bottomRight, type, mirrored, frames, 0);

                if (type == MaskType.Cover) {
                    float[] uvData = parseUvData(maskObject.getString("uvdata"));
                    masks[i].points = uvData;
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return masks;


    }

    /**
     * Always returns 150 floats. Missing values stay 0 and extra ones are dropped, so "0.1,0.2"
     * gives 0.1, 0.2 and 148 zeros. A non-numeric entry throws NumberFormatException.
     */
    public static float[] parseUvData(String uvdata) {
        uvdata = uvdata.trim();
        String[] uvArray = uvdata.split(",");
        float[] landmarks = new float[150];
        int count = Math.min(uvArray.length, landmarks.length);
        for (int i = 0; i < count; i++) {
            landmarks[i] = Float.valueOf(uvArray[i]);
        }
        return landmarks;
    }


}
