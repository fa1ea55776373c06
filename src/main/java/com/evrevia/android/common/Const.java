/*
 * Shared string constants, mostly lowercase identifiers under the SERVICE_METHOD_ prefix grouped
 * by topic (address, favorite, login and registration, orders, products, tickets and a guagua
 * group), plus a cache directory name. The identifiers are fixed at compile time and copied into
 * callers as literals.
 */
package com.evrevia.android.common;

public class Const
{
	/**
	 * Address group: the values repeat the constant names in lowercase.
	 */
	public static final String SERVICE_METHOD_ADDRESS_CHECK = "address_check";
	public static final String SERVICE_METHOD_ADDRESS_CITYID = "address_cityid";
	public static final String SERVICE_METHOD_ADDRESS_DEALER = "address_dealer";
	public static final String SERVICE_METHOD_ADDRESS_DEFAULT = "address_default";
	public static final String SERVICE_METHOD_ADDRESS_DEL = "address_del";
	public static final String SERVICE_METHOD_ADDRESS_INFO = "address_info";
	public static final String SERVICE_METHOD_ADDRESS_LIST = "address_list";
	public static final String SERVICE_METHOD_ADDRESS_MANAGE = "address_manage";
	public static final String SERVICE_METHOD_CATEGORY = "category";
	public static final String SERVICE_METHOD_DOTGETADDRESS = "dotgetaddress";
	public static final String SERVICE_METHOD_FAVORITE_ADD = "favorite_add";
	public static final String SERVICE_METHOD_FAVORITE_DEL = "favorite_del";
	public static final String SERVICE_METHOD_GETPASSWORDCODE = "getpasswordcode";
	public static final String SERVICE_METHOD_GUAGUA_CONFIG = "guagua_config";
	public static final String SERVICE_METHOD_GUAGUA_GIVEUP = "guagua_giveup";
	public static final String SERVICE_METHOD_GUAGUA_ONCE = "guagua_once";
	/**
	 * The value does not follow the constant name; this key maps to "guagua_box", not to a
	 * ticket-named string.
	 */
	public static final String SERVICE_METHOD_GUAGUA_TICKET = "guagua_box";
	public static final String SERVICE_METHOD_MALIPAY_PAY = "malipay_pay";
	public static final String SERVICE_METHOD_MLOGIN = "mlogin";
	public static final String SERVICE_METHOD_MOBILEREG = "mobilereg";
	public static final String SERVICE_METHOD_MOBILE_BIND = "mobile_bind";
	public static final String SERVICE_METHOD_MOBILE_TOKEN = "mobile_token";
	public static final String SERVICE_METHOD_MOBILE_UNBIND = "mobile_unbind";
	public static final String SERVICE_METHOD_MREG = "mreg";
	public static final String SERVICE_METHOD_MSNSBIND = "msnsbind";
	public static final String SERVICE_METHOD_MSNSLOGIN = "msnslogin";
	public static final String SERVICE_METHOD_MSNSUNBIND = "msnsunbind";
	public static final String SERVICE_METHOD_MUSERINFO = "muserinfo";
	public static final String SERVICE_METHOD_MUSERINFOUPDATE = "muserinfoupdate";
	/**
	 * Another value that differs from its name: the store constant maps to "nationwide_dealer".
	 */
	public static final String SERVICE_METHOD_NATION_STORE = "nationwide_dealer";
	public static final String SERVICE_METHOD_NATION_GETLIST = "getlist";
	/**
	 * The nearby-map constant maps to "range_dealer".
	 */
	public static final String SERVICE_METHOD_NEARBY_MAP = "range_dealer";
	public static final String SERVICE_METHOD_ORDER_CANCEL = "order_cancel";
	public static final String SERVICE_METHOD_ORDER_FREIGHT = "order_freight";
	public static final String SERVICE_METHOD_ORDER_INFO = "order_info";
	public static final String SERVICE_METHOD_ORDER_LIST = "order_list";
	public static final String SERVICE_METHOD_ORDER_MAKE = "order_make";
	public static final String SERVICE_METHOD_PRODUCT = "product";
	public static final String SERVICE_METHOD_PRODUCT_CART = "product_cart";
	public static final String SERVICE_METHOD_PRODUCT_DELIVERY = "product_delivery";
	public static final String SERVICE_METHOD_PRODUCT_DELIVERYPRICE = "product_deliveryprice";
	public static final String SERVICE_METHOD_PRODUCT_LIST = "product_list";
	public static final String SERVICE_METHOD_PRODUCT_PAYTYPE = "product_paytype";
	public static final String SERVICE_METHOD_PROP_MY = "prop_my";
	/**
	 * The store-info constant maps to "dealer_detail", matching the other dealer-named values
	 * rather than its own name.
	 */
	public static final String SERVICE_METHOD_STORE_INFO = "dealer_detail";
	public static final String SERVICE_METHOD_TICKET_LIST = "ticket_list";
	public static final String SERVICE_METHOD_TICKET_TRADE = "ticket_trade";
	public static final String SERVICE_METHOD_UPDATEPASSWORD =  "updatepassword";
	public static final String SERVICE_METHOD_USERSIGN = "usersign";
	public static final String SERVICE_METHOD_USERSIGNCHECK = "usersigncheck";

	/**
	 * Not final, unlike the others, so it can be reassigned at runtime and every later reader sees
	 * the new value.
	 */
	public static String CACHE_DIR = "HHJ";
}
