/*
 * Builds fixed in-memory lists for the mask picker: tab types with hard-coded ids and names, and
 * material entries for a small set of built-in ids. getAllTypes returns four types with ids -3,
 * -2, -1 and 1, and getDefaultTypes returns only the first two of them. Each material method adds
 * an entry for a listed id only when a static b.b or b.d call on HiApplication.cacheDirPath and
 * that id returns true, and it reads the entry's collected flag from MaterialDao. Every call
 * builds new objects and caches nothing.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;

import java.util.ArrayList;

public class MaskDataProvider {

    public static ArrayList<Type> getAllTypes() {
        Type typeMyMaterial = new Type();
        Type typeHotMaterial = new Type();
        Type typeNewMaterial = new Type();
        Type typeNormalMaterial = new Type();

        // The three special tabs get negative ids and normal gets 1; the returned list keeps the
        // order my, hot, new, normal in which they are added below.
        typeMyMaterial.id = -3;
        typeMyMaterial.name = "my";

        typeHotMaterial.id = -2;
        typeHotMaterial.name = "hot";

        typeNewMaterial.id = -1;
        typeNewMaterial.name = "new";

        typeNormalMaterial.id = 1;
        typeNormalMaterial.name = "normal";

        ArrayList<Type> typeList = new ArrayList<>();
        typeList.add(typeMyMaterial);
        typeList.add(typeHotMaterial);
        typeList.add(typeNewMaterial);
        typeList.add(typeNormalMaterial);

        return typeList;
    }

    /**
     * Uses category 0, the value the fragment pairs with the mask/ cache folder. Each of the four
     * ids is checked on its own, so the result holds zero to four entries in this fixed order.
     */
    public static ArrayList<Material> getMaskMaterials(Context context) {
        ArrayList<Material> materialList = new ArrayList<>();

        if (jp.co.cyberagent.android.gpuimage.mask.controller.b.b(HiApplication.cacheDirPath, 100015)) {
            // isCollected is asked per id and true becomes collect 1, false 0; the -2 passed next
            // is the same id getAllTypes gives the hot type.
            int collect = MaterialDao.isCollected(context, 0, 100015) ? 1 : 0;
            Material m0 = new Material(0, -2, 100015, collect);
            materialList.add(m0);
        }

        if (jp.co.cyberagent.android.gpuimage.mask.controller.b.b(HiApplication.cacheDirPath, 100017)) {
            int collect = MaterialDao.isCollected(context, 0, 100017) ? 1 : 0;
            Material m1 = new Material(0, -2, 100017, collect);
            materialList.add(m1);
        }

        if (jp.co.cyberagent.android.gpuimage.mask.controller.b.b(HiApplication.cacheDirPath, 100018)) {
            int collect = MaterialDao.isCollected(context, 0, 100018) ? 1 : 0;
            Material m2 = new Material(0, -2, 100018, collect);
            materialList.add(m2);
        }

        if (jp.co.cyberagent.android.gpuimage.mask.controller.b.b(HiApplication.cacheDirPath, 100019)) {
            int collect = MaterialDao.isCollected(context, 0, 100019) ? 1 : 0;
            Material m3 = new Material(0, -2, 100019, collect);
            materialList.add(m3);
        }
        return materialList;
    }

    public static ArrayList<Type> getDefaultTypes() {
        Type typeMyMaterial = new Type();
        Type typeHotMaterial = new Type();

        typeMyMaterial.id = -3;
        typeMyMaterial.name = "my";

        typeHotMaterial.id = -2;
        typeHotMaterial.name = "hot";

        ArrayList<Type> typeList = new ArrayList<>();
        typeList.add(typeMyMaterial);
        typeList.add(typeHotMaterial);

        return typeList;
    }

    /**
     * Follows the same pattern as getMaskMaterials but for category 1, with b.d in place of b.b
     * and a single id, so the list has zero or one entry.
     */
    public static ArrayList<Material> getFrameMaterials(Context context) {
        ArrayList<Material> materialList = new ArrayList<>();

        if (jp.co.cyberagent.android.gpuimage.mask.controller.b.d(HiApplication.cacheDirPath, 200010)) {
            int collect = MaterialDao.isCollected(context, 1, 200010) ? 1 : 0;
            Material m0 = new Material(1, -2, 200010, collect);
            materialList.add(m0);
        }
        return materialList;
    }

    public static ArrayList<Material> getDownloadedMaterials() {
        return null;
    }

    public static ArrayList<Material> getCollectedMaterials() {
        return null;
    }
}
