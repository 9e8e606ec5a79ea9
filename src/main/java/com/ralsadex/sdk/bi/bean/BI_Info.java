/*
 * Holds one BI event record and turns it into a JSON object with short keys for reporting. Every
 * constructor funnels into the four-argument one, so unused fields start as null. toJson runs each
 * string field through ValueFormatter and merges the result list into one nested object under
 * "rlt".
 */
package com.ralsadex.sdk.bi.bean;

import com.ralsadex.sdk.bi.util.ValueFormatter;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI上报的主要数据
 * 
 */
public class BI_Info {

	/**
	 * 事件发生时间
	 */
	private String eventTime;

	/**
	 * 事件名称
	 */
	private String eventName;

	/**
	 * IO区预留字段
	 */
	private String ioData;
	/**
	 * 事件附加属性
	 */
	private String property;

	/**
	 * 是否首次
	 */
	private String first;

	/**
	 * 事件结果
	 */
	private List<BI_rlt> rlt;

	public BI_Info(String eventName) {
		this(eventName, null, null, null);
	}

	public BI_Info(String eventName, List<BI_rlt> rlt) {
		this(eventName, null, null, rlt);
	}

	public BI_Info(String eventName, String property) {
		this(eventName, property, null, null);
	}

	public BI_Info(String eventName, String property, List<BI_rlt> rlt) {
		this(eventName, property, null, rlt);
	}

	public BI_Info(String eventName, String property, String first) {
		this(eventName, property, first, null);
	}

	public BI_Info(String eventName, String property, String first, List<BI_rlt> rlt) {
		// Stamps the creation moment as epoch milliseconds in decimal text; setEtt can replace it
		// before toJson is called.
		setEtt("" + new Date().getTime());
		setEn(eventName);
		setProp(property);
		setFir(first);
		setRlt(rlt);
	}

	public String getEtt() {
		return eventTime;
	}

	public void setEtt(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEn() {
		return eventName;
	}

	public void setEn(String eventName) {
		this.eventName = eventName;
	}

	public String getProp() {
		return property;
	}

	public void setProp(String property) {
		this.property = property;
	}

	public String getFir() {
		return first;
	}

	public void setFir(String first) {
		this.first = first;
	}

	public List<BI_rlt> getRlt() {
		return rlt;
	}

	public void setRlt(List<BI_rlt> rlt) {
		this.rlt = rlt;
	}

	public String getIo() {
		return ioData;
	}

	public void setIo(String ioData) {
		this.ioData = ioData;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ett", ValueFormatter.format(eventTime));
			obj.put("en", ValueFormatter.format(eventName));
			obj.put("prop", ValueFormatter.format(property));
			obj.put("fir", ValueFormatter.format(first));
			// Each BI_rlt puts its name and value into the shared object; an entry with an empty
			// name returns null, so the loop keeps the previous object, and a repeated name
			// overwrites the earlier value.
			if (rlt != null && rlt.size() > 0) {
				JSONObject rlts = new JSONObject();
				for (BI_rlt r : rlt) {
					JSONObject next = r.toJson(rlts);
					if (next != null) {
						rlts = next;
					}
				}
				obj.put("rlt", rlts);
			} else {
				// A null or empty list yields an empty string rather than an empty object, so
				// "rlt" can have either type.
				obj.put("rlt", "");
			}
			obj.put("io", ValueFormatter.format(ioData));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
