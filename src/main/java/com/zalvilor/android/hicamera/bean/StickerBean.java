/*
 * Describes one sticker file by type, file name and parent folder, with a sequence number parsed
 * from the start of the file name that sets the sort order.
 */
package com.zalvilor.android.hicamera.bean;

import android.text.TextUtils;

import com.zalvilor.android.hicamera.util.FileUtils;

public class StickerBean implements Comparable {
	public String type;
	public String fileName;
	public String parentFile;
	public String id;
	public int seq;
	public long time;
	
	public StickerBean(){	
	}
	
	public StickerBean(String type,String fileName,String parent){
		this.type = type;
		this.fileName = fileName;
		this.parentFile = parent;
		this.seq = FileUtils.parseLeadingInt(fileName);
	}
	
	@Override
	public boolean equals(Object other) 
	{
		if (other == null)
			return false;

		// Two beans are equal only when both fileName and parentFile match, and an empty name or
		// parent on this bean makes it unequal to everything.
		if (this.getClass() == other.getClass()) 
		{
			StickerBean fsBean = (StickerBean) other;
			if(TextUtils.isEmpty(this.fileName) || TextUtils.isEmpty(this.parentFile))
				return false;
			if(this.fileName.equals(fsBean.fileName) && this.parentFile.equals(fsBean.parentFile))
				return true;
			else
				return false;

		} 
		else 
			return false;
	}

	@Override
	public int compareTo(Object other) {
		if(other == null)
			return 0;

		if(other instanceof StickerBean)
		{
			StickerBean bean = (StickerBean) other;
			// Explicit comparisons instead of subtraction avoid int overflow; seq 2 against seq 10
			// gives -1, so sorting is ascending by seq.
			return this.seq > bean.seq ? 1 : (this.seq < bean.seq ? -1 : 0);
		}
		return 0;
	}
}
