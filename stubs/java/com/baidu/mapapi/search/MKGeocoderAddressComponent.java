package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's address parts of an MKAddrInfo ("" where a part is not
 * known).
 */
public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
}
