/*
 * Describes one card of an activity listing. Poster fields (uid, head_url, name) and work fields
 * (doc_id, tags, pictures, title and more) sit flat in one object. convertToPainting splits them
 * into a PaintingUser and a PaintingItem so the card can be handled as a Painting. The card is
 * Parcelable, writing tags and pictures as typed lists through PaintingTag.CREATOR and
 * PaintingPicture.CREATOR.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class PaintingActivityCard implements Parcelable {

	public static final Creator<PaintingActivityCard> CREATOR = new Creator<PaintingActivityCard>() {

		@Override
		public PaintingActivityCard createFromParcel(Parcel source) {
			return new PaintingActivityCard(source);
		}

		@Override
		public PaintingActivityCard[] newArray(int size) {
			return new PaintingActivityCard[size];
		}
	};

	public boolean check() {
		return false;
	}

	public long uid;
	@JSONField(name = "head_url")
	public String headUrl;
	public String name;

	@JSONField(name = "doc_id")
	public long docId;
	public ArrayList<PaintingTag> tags;
	public ArrayList<PaintingPicture> pictures;
	public String title;
	public String description;
	@JSONField(name = "upload_time")
	public String uploadTime;
	@JSONField(name = "upload_timestamp")
	public long uploadTimestamp;
	@JSONField(name = "vote_total")
	public String voteTotal;
	/**
	 * Filled from the already_liked key and copied into PaintingItem.like, which there is bound to
	 * already_voted.
	 */
	@JSONField(name = "already_liked")
	public int like;

	/**
	 * The field order must match writeToParcel. The typed lists are rebuilt through the element
	 * CREATORs, and a list written as null comes back as null.
	 */
	protected PaintingActivityCard(Parcel in) {
		uid = in.readLong();
		headUrl = in.readString();
		name = in.readString();
		docId = in.readLong();
		tags = in.createTypedArrayList(PaintingTag.CREATOR);
		pictures = in.createTypedArrayList(PaintingPicture.CREATOR);
		title = in.readString();
		description = in.readString();
		uploadTime = in.readString();
		uploadTimestamp = in.readLong();
		voteTotal = in.readString();
		like = in.readInt();
	}

	/**
	 * Copies only uid, headUrl, name, docId, tags, pictures, title and like. Description,
	 * uploadTime, uploadTimestamp and voteTotal keep their defaults in the result. The tags and
	 * pictures lists are shared rather than copied, so a change through either object shows in
	 * both. uid fills both user.uid and item.posterUid, so PaintingItem.checkValid passes when uid
	 * and docId are positive.
	 */
	public Painting convertToPainting() {
		Painting painting = new Painting();
		PaintingUser paintingUser = new PaintingUser();
		paintingUser.headUrl = headUrl;
		paintingUser.name = name;
		paintingUser.uid = uid;
		PaintingItem paintingItem = new PaintingItem();
		paintingItem.posterUid = uid;
		paintingItem.docId = docId;
		paintingItem.tags = tags;
		paintingItem.pictures = pictures;
		paintingItem.title = title;
		paintingItem.like = like;
		painting.user = paintingUser;
		painting.item = paintingItem;
		return painting;
	}

	public PaintingActivityCard() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeString(headUrl);
		dest.writeString(name);
		dest.writeLong(docId);
		dest.writeTypedList(tags);
		dest.writeTypedList(pictures);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(uploadTime);
		dest.writeLong(uploadTimestamp);
		dest.writeString(voteTotal);
		dest.writeInt(like);
	}

}
