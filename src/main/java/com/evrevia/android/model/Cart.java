/*
 * Represents one cart line, with id, name and price as text plus an int count. It can be passed
 * either as a Parcelable or through Java serialization.
 */
package com.evrevia.android.model;

import java.io.Serializable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购物车中的一项：商品 id、名称、单价和数量。
 */
public class Cart implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String price;
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<Cart> CREATOR = new Parcelable.Creator<Cart>() {
		public Cart createFromParcel(Parcel source) {
			// Fields are assigned directly because there is no constructor that takes them.
			Cart cart = new Cart();
			cart.id = source.readString();
			cart.name = source.readString();
			cart.price = source.readString();
			cart.count = source.readInt();
			return cart;
		}

		// Parcel uses this to build typed arrays; every slot starts as null.
		public Cart[] newArray(int size) {
			return new Cart[size];
		}
	};
}
