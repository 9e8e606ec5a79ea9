/*
 * Carries one entry of a material list: either a downloadable material with its name, type, price,
 * package and download status, or a footer row holding a progress-bar visibility and load-more
 * text. The two public constructors choose the kind: the first sets id, fragmentNum, name and
 * cover URL, and the second sets only the footer fields. Instances pass between components through
 * Parcelable, so the Parcel constructor and writeToParcel must handle the same fields in the same
 * order. Identity is the id alone, and both equals and hashCode use it.
 */
package com.zalvilor.android.cameralib;

import android.os.Parcel;
import android.os.Parcelable;

public class MaterialItemData implements Parcelable {
    private String           materialName;
    private int              materialType;
    private String           languageCode;
    private int              resourcesNum;
    private String           iconUrl;
    private String           resPackageUrl;
    private long             packageSize;
    private int              priceType;
    private int              price;
    private String           createTime;
    private int              id;
    private int              isDel;
    private int              downLoadProgress;
    private int              publishState;
    private int              fragmentNum;
    /**
     * Footer-only fields, set by the two-argument constructor and left at zero or null on material
     * entries.
     */
    private int              footViewPbVisibilty;
    private String           loadMoreText;
    /**
     * Download status stays 0 under both constructors until setDownLoadState or a parcel supplies
     * another value.
     */
    private int              downLoadState = 0;
    private String           coverImgUrl;
    private String           updateTime;

    public MaterialItemData(int id, int fragmentNum, String materialName, String coverImgUrl) {
        this.id = id;
        this.fragmentNum = fragmentNum;
        this.materialName = materialName;
        this.coverImgUrl = coverImgUrl;
    }

    /**
     * Builds a footer row whose id stays 0, so by equals it matches every other footer and any
     * material whose id is 0.
     */
    public MaterialItemData(int visibility, String text) {
        this.footViewPbVisibilty = visibility;
        this.loadMoreText = text;
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    public void setFragmentNum(int fragmentNum) {
        this.fragmentNum = fragmentNum;
    }

    public int getPublishState() {
        return publishState;
    }

    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public int getResourcesNum() {
        return resourcesNum;
    }

    public void setResourcesNum(int resourcesNum) {
        this.resourcesNum = resourcesNum;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getResPackageUrl() {
        return resPackageUrl;
    }

    public void setResPackageUrl(String resPackageUrl) {
        this.resPackageUrl = resPackageUrl;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPrice() {
        return price;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDownLoadProgress() {
        return downLoadProgress;
    }

    public void setDownLoadProgress(int downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }

    public int getFootViewPbVisibilty() {
        return footViewPbVisibilty;
    }

    public void setFootViewPbVisibilty(int footViewPbVisibilty) {
        this.footViewPbVisibilty = footViewPbVisibilty;
    }

    public String getLoadMoreText() {
        return loadMoreText;
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    /**
     * Static accessor for the same CREATOR that the Parcelable machinery looks up as a public
     * static field by that name.
     */
    public static Creator<MaterialItemData> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing one
     * read without the matching write shifts every later value into the wrong field. fragmentNum
     * is not part of this sequence, so a recreated instance has it at 0.
     */
    protected MaterialItemData(Parcel in) {
        materialName = in.readString();
        materialType = in.readInt();
        languageCode = in.readString();
        resourcesNum = in.readInt();
        iconUrl = in.readString();
        coverImgUrl = in.readString();
        resPackageUrl = in.readString();
        packageSize = in.readLong();
        priceType = in.readInt();
        price = in.readInt();
        publishState = in.readInt();
        createTime = in.readString();
        isDel = in.readInt();
        id = in.readInt();
        footViewPbVisibilty = in.readInt();
        loadMoreText = in.readString();
        downLoadState = in.readInt();
        updateTime=in.readString();
    }

    /**
     * Lets the Parcelable machinery rebuild single instances and arrays of them from a Parcel.
     */
    public static final Creator<MaterialItemData> CREATOR = new Creator<MaterialItemData>() {
        @Override
        public MaterialItemData createFromParcel(Parcel in) {
            return new MaterialItemData(in);
        }

        @Override
        public MaterialItemData[] newArray(int size) {
            return new MaterialItemData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the layout shared with the Parcel constructor. Strings and ints
        // follow as listed, with packageSize as the only long, so keep both lists aligned when
        // adding a field.
        dest.writeString(materialName);
        dest.writeInt(materialType);
        dest.writeString(languageCode);
        dest.writeInt(resourcesNum);
        dest.writeString(iconUrl);
        dest.writeString(coverImgUrl);
        dest.writeString(resPackageUrl);
        dest.writeLong(packageSize);
        dest.writeInt(priceType);
        dest.writeInt(price);
        dest.writeInt(publishState);
        dest.writeString(createTime);
        dest.writeInt(isDel);
        dest.writeInt(id);
        dest.writeInt(footViewPbVisibilty);
        dest.writeString(loadMoreText);
        dest.writeInt(downLoadState);
        dest.writeString(updateTime);
    }

    @Override
    public boolean equals(Object obj) {
        // Only id is compared, so entries with different names, prices or download states are
        // equal when their ids match. hashCode returns the id itself to stay consistent with this.
        if (obj instanceof MaterialItemData) {
            MaterialItemData other = (MaterialItemData) obj;
            return id == other.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Produces a JSON-like object with four fields, each value wrapped in quotes, numbers
        // included. A null name or URL prints as the text null inside the quotes, e.g.
        // {"materialName":"null",...}.
        return "{" +
                "\"materialName\":\"" + materialName + '\"' +
                ",\"fragmentNum\":\"" + fragmentNum + '\"' +
                ",\"coverImgUrl\":\"" + coverImgUrl + '\"' +
                ",\"id\":\"" + id + '\"' +
                "}";
    }
}
