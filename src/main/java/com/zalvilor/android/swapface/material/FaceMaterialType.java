package com.zalvilor.android.swapface.material;

import java.util.ArrayList;
import java.util.List;

/** A tab of face materials. */
public class FaceMaterialType {
    public int id;
    public String name;
    public List<FaceMaterial> materials = new ArrayList<>();
}
