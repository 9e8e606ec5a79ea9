package com.zalvilor.android.hicamera.camera.mask.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;

/**
 * A mask (category 0) or frame (category 1) of a type: a row of the material table, an entry of
 * the material server's lists, or a built-in pack. Handed to the mask camera as a Parcelable.
 */
public class Material implements Parcelable {
    public int category;
    public int typeId;
    public int id;
    public String name;
    public String iconUrl;
    /** The pack to download: a zip with data.json for a mask, the frame image for a frame. */
    public String url;
    /** A store sticker's preview image (URL). */
    public String renderings;
    public DownloadStatus status = DownloadStatus.INIT;
    public int collect;
    public long addTime;
    public long updateTime;

    public Material() {
    }

    /** A built-in pack, installed in the cache and so downloaded. */
    public Material(int category, int typeId, int id, int collect) {
        this.category = category;
        this.typeId = typeId;
        this.id = id;
        this.collect = collect;
        this.status = DownloadStatus.DOWNLOADED;
    }

    protected Material(Parcel in) {
        category = in.readInt();
        typeId = in.readInt();
        id = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        status = DownloadStatus.valueOf(in.readInt());
        collect = in.readInt();
        addTime = in.readLong();
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeInt(typeId);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeInt(status.value());
        dest.writeInt(collect);
        dest.writeLong(addTime);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };
}
