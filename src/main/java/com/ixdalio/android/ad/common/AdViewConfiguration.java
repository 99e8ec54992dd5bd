/*
 * Describes an ad slot option as an ad id with a minimum width and height, and picks from a list
 * the option that best fits the space available. Both pickers skip entries whose minimum is larger
 * than the current size and keep the first of equal candidates; one ranks by width, the other by
 * area. The nested key pairs a placement number with an ad network for hash-based lookups.
 */
package com.ixdalio.android.ad.common;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;

import java.util.List;

public class AdViewConfiguration {
	
	public AdViewConfiguration(String adId, int minWidth, int minHeight) {
		this.adId = adId;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}
	
	public String adId;

	public int minWidth;

	public int minHeight;


    /**
     * Expects a non-null list and returns the largest minWidth that fits, or 0 when none fits;
     * e.g. 320x50 and 728x90 with 400x100 available give 320, since 728 exceeds 400.
     */
    public static int getBiggestConfigurationWidth(List<AdViewConfiguration> confs, int currentWidth, int currentHeight) {
        int index = -1;
        int widest = 0;

        for (int i = 0; i < confs.size(); i++) {
            int minWidth = confs.get(i).minWidth;
            int minHeight = confs.get(i).minHeight;

            if (currentWidth >= minWidth && currentHeight >= minHeight) {
                // Because widest starts at 0 and the test is strict, an entry of width 0 is never
                // chosen.
                if (minWidth > widest) {
                    widest = minWidth;
                    index = i;
                }
            }
        }

        if (index >= 0) {
            return confs.get(index).minWidth;
        }

        return 0;
    }
	
	/**
	 * Returns the fitting entry with the largest area, or null after an error log when the list is
	 * null, empty or nothing fits; e.g. 320x50 (16000) and 300x250 (75000) in 360x640 give
	 * 300x250.
	 */
	public static AdViewConfiguration getBiggestConfiguration(List<AdViewConfiguration> confs, int currentWidth, int currentHeight) {
		
		if (confs != null && confs.size() > 0) {
			int index = -1;
			int currentArea = 0;
			
			for (int i = 0; i < confs.size(); i++) {
				int minWidth = confs.get(i).minWidth;
				int minHeight = confs.get(i).minHeight;
				
				if (currentWidth >= minWidth && currentHeight >= minHeight) {
					// A zero area never beats the starting value, so zero-sized entries are never
					// returned.
					if (minWidth * minHeight > currentArea) {
						currentArea = minWidth * minHeight;
						index = i;
					}
				}
			}
			
			if (index >= 0) {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: returns #" + index + " " + confs.get(index) + " for width=" + currentWidth + " height=" + currentHeight); 
				return confs.get(index);
			}
		}

		if (AdFactory.LOG) Log.e("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: no configuration found for width=" + currentWidth + " height=" + currentHeight + ", returns null"); 
		return null;
	}

	@Override
	public String toString() {
		return "AdViewConfiguration [" + adId + "/" + minWidth + "x" + minHeight + "]";
	}

    /**
     * equals and hashCode use only place and network; both fields are public, so changing them
     * after storing a key in a hash map breaks its lookup.
     */
    public static class Key {
        public Key(int place, AdNetwork network) {
            this.place = place;
            this.network = network;
        }
        public int place;
        public AdNetwork network;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((network == null) ? 0 : network.hashCode());
            result = prime * result + place;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Key other = (Key) obj;
            if (network != other.network) {
                return false;
            }
            if (place != other.place) {
                return false;
            }
            return true;
        }
    }
}
