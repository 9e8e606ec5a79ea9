package com.ralsadex.sdk.bi.bean;

import android.text.TextUtils;

import com.ralsadex.sdk.bi.util.ValueFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI事件结果数据
 * 
 */
public class BI_rlt {

	/**
	 * 结果变量名
	 */
	private String name;
	/**
	 * 结果值
	 */
	private String value;

	/**
	 * toJson never reads this field.
	 */
	private BIResultType valueType;

	public BI_rlt() {

	}

	public BI_rlt(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Deprecated
	public BI_rlt(String name, String value, BIResultType valueType) {
		this.name = name;
		this.value = value;
		this.valueType = valueType;
	}

	/**
	 * Adds this result to the given object; returns null when the name is empty.
	 */
	public JSONObject toJson(JSONObject result) {
		// A null or empty name yields null instead of the passed object.
		if (TextUtils.isEmpty(name)) {
			result = null;
		} else {
			try {
				// The formatted value is stored back into the field, which changes what getValue
				// returns afterwards.
				value = ValueFormatter.format(value);
				result.put(name, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public BIResultType getValueType() {
		return valueType;
	}

	public void setValueType(BIResultType valueType) {
		this.valueType = valueType;
	}
}
