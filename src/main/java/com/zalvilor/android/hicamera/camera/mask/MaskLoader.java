/*
 * Turns a mask folder into renderable mask data. loadMasks reads data.json, MaskParser turns it
 * into MaskInfo2 configs, points are set by mask type, and loadFrames decodes each config's
 * bitmaps, rotating Flat ones. Other helpers copy a chosen frame image to
 * <cache>/frame/<id>/frame, crop that stored frame from the bottom to a ratio, and unzip a mask
 * archive into <cache>/mask/<subPath>.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.ZipUtils;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.mask.g;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskGeometry;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskInfo2;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;

/**
 * Mask loader
 *
 */
public class MaskLoader {


    /**
     * Returns null, not an empty list, when the parser yields a null or empty array, so callers
     * must check for null. Masks whose type is neither Cover nor Flat get no entry.
     */
    public static ArrayList<g> loadMasks(File folder){
        ArrayList<g> maskDataList = new ArrayList<g>();

        // getDataFile gives null when the folder has no data.json. That value goes straight to
        // this read call, and its string result goes to the parser.
        String json = jp.co.cyberagent.android.gpuimage.mask.controller.b.a(getDataFile(folder));

        MaskInfo2[] maskConfigs = MaskParser.parseMasks(json);

        if(CollectionUtils.isEmpty(maskConfigs)){
            return null;
        }

        for(MaskInfo2 maskConfig : maskConfigs){
            // Cover masks pass their parsed uv data through MaskGeometry.extendPoints; Flat masks
            // take the quad's texture coordinates instead.
            if(MaskType.Cover.equals(maskConfig.type)){
                maskConfig.points = MaskGeometry.extendPoints(maskConfig.points);
            }else if(MaskType.Flat.equals(maskConfig.type)){
                maskConfig.points = MaskGeometry.getQuadTexCoords();
            }else{
                continue;
            }

            ArrayList<Bitmap> frames = loadFrames(folder, maskConfig);

            // The frame list can be empty when none of the config's files exist.
            maskDataList.add(new g(maskConfig, frames));
        }

        return maskDataList;
    }

    public static File getDataFile(File folder){
        File dataFile = new File(folder,"data.json");
        if(dataFile.exists()){
            return dataFile;
        }
        return null;
    }

    /**
     * Loops mask.frames times. With mask.isAnimation set, names run "<name>_000", "<name>_001" and
     * so on, otherwise the same file mask.name loads every time. Missing files are skipped, so the
     * list can be shorter than mask.frames.
     */
    public static ArrayList<Bitmap> loadFrames(File folder, MaskInfo2 mask){
        ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

        for(int f = 0; f < mask.frames; f++){
            String filename;
            if(mask.isAnimation){
                filename = String.format(Locale.ENGLISH,"%s_%03d",mask.name,f);
            }else {
                filename = mask.name;
            }
            Bitmap bitmap = loadFrameBitmap(folder,filename, mask.type);
            if(bitmap != null){
                frames.add(bitmap);
            }
        }
        return frames;
    }

    /**
     * Returns null for a file that is missing or that BitmapFactory cannot decode.
     */
    public static Bitmap loadFrameBitmap(File folder,String fileName, MaskType mask){
        File file = new File(folder, fileName);
        if(!file.exists()){
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        // Flat frames are turned by -90 degrees with filtering, so width and height swap: a
        // 480x640 frame becomes 640x480. The decoded original is recycled, and only the rotated
        // copy is returned.
        if(bitmap != null && MaskType.Flat.equals(mask)){
            Matrix matrix = new Matrix();
            matrix.setRotate(-90);
            Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
            bitmap.recycle();
            bitmap = rotate;
        }

        return bitmap;
    }

    /**
     * Creates <cache>/frame/<id> if needed and copies the source there as "frame". This is the
     * layout cropBitmap reads when its baseFolder is <cache>/frame. The result of mkdirs is
     * ignored, and the copy's result is returned.
     */
    public static boolean copyFrameToCustom(String sourcePath, String id) {
        File targetDirectory = new File(HiApplication.cacheDirPath, "frame/"+id);

        if(! targetDirectory.exists()){
            targetDirectory.mkdirs();
        }

        File source = new File(sourcePath);
        File target = new File(targetDirectory, "frame");

        return FileUtils.copyFile(source, target);
    }

    /**
     * Does the same as copyFrameToCustom, with the id taken from material.id.
     */
    public static boolean copyFrameToMaterial(String sourcePath, Material material) {
        File targetDirectory = new File(HiApplication.cacheDirPath, "frame/"+material.id);

        if(! targetDirectory.exists()){
            targetDirectory.mkdirs();
        }

        File source = new File(sourcePath);
        File target = new File(targetDirectory, "frame");

        return FileUtils.copyFile(source, target);
    }

    /**
     * Keeps the full width and takes the bottom width*ratio rows. For example, 1080x1920 with
     * ratio 4/3 gives height 1440 and top 480, so rows 480 to 1919 are kept.
     */
    public static Bitmap cropBitmap(String baseFolder, String id, float ratio){
        File file = new File (baseFolder, id + "/frame");

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if(bitmap == null){
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        height = (int) (width*ratio);

        int top = bitmap.getHeight() - height;
        // The decoded bitmap is returned uncropped when the target height is within 10 px of it or
        // larger. For example, ratio 16/9 on 1080x1920 gives top 0.
        if(top < 10){
            //不裁剪
            return bitmap;
        }

        Bitmap crop = null;

        // If createBitmap throws, crop stays null and null is returned. The source is recycled
        // only after a crop succeeds.
        try {
            crop = Bitmap.createBitmap(bitmap, 0, top, width, height);
            bitmap.recycle();
        }catch (Exception e){
            if(DebugLog.isDebug()){
                DebugLog.logException(e);
            }
        }

        return crop;
    }

    /**
     * Any exception from unzipping becomes false and is logged only in debug builds.
     */
    public static boolean unzipMask(Context context, File file, String subPath){
        File targetDirectory = new File(HiApplication.cacheDirPath, "mask/"+subPath);
        boolean result = false;

        try {
            ZipUtils.unzip(file.getAbsolutePath(), targetDirectory.getAbsolutePath());
            result = true;
        }catch (Exception e){
            if (DebugLog.isDebug()){
                DebugLog.logException(e);
            }
        }

        return result;
    }
}
