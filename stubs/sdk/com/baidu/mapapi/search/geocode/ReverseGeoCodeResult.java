// Stand-in for the Baidu search SDK (not served): the address found for a location.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/** Parts of the address; city is null when unknown. */
	public static class AddressComponent {
		/**
		 * Only city; Baidu's AddressComponent also has province, district, street and
		 * streetNumber.
		 */
		public String city;
	}

	private final String mAddress;
	private final LatLng mLocation;
	private final AddressComponent mAddressDetail;

	public ReverseGeoCodeResult(ERRORNO error, String address, LatLng location, AddressComponent addressDetail) {
		super(error);
		mAddress = address;
		mLocation = location;
		mAddressDetail = addressDetail;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
