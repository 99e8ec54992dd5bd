package com.ixdalio.android.moreapps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Moreapps {
	
	private int version;
	boolean success;
	String error;
	private List<MoreappsItem> items;
	private int store;
	private long time;
	private String language;
	
	/**
	 * time stays 0 until setTime is called, and the list of items starts empty.
	 */
	public Moreapps(int store, String language) {
		items = new ArrayList<MoreappsItem>();
		time = 0;
		this.store = store;
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public int size() {
		return items.size();
	}
	
	public MoreappsItem get(int i) {
		return items.get(i);
	}
	
	public void add(MoreappsItem item) {
		items.add(item);
	}
	
	/**
	 * A null order leaves the list as it is. Otherwise the list is rebuilt in the order given, and
	 * a bundle listed twice appears twice; a bundle with no entry in the map is left out. split
	 * drops trailing empties, so "a,b," yields two entries.
	 */
	public void setOrder(String order, Map<String, MoreappsItem> map) {
		if (order != null) {
			String[] elements = order.split(",");
			items = new ArrayList<MoreappsItem>();
			for (int i = 0; i < elements.length; i++) {
				String appBundle = elements[i];
				if (map.get(appBundle) != null) {
					items.add(map.get(appBundle));
				}
			}
		}
	}
	
	public int getStore() {
		return store;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public long getTime() {
		return time;
	}

}
