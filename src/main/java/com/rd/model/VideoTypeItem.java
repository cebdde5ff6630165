/*
 * Holds one video category, its id, name, an updated flag and an optional list of items, and can
 * fetch the whole category list from the server. getAllVideoTypes blocks on a signed request and
 * takes the VideoItems singleton's firstId when given 0. Only id and name pass through a Parcel;
 * the updated flag and item list are lost.
 */
package com.rd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.NameValuePair;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示视频分类
 *
 */
public class VideoTypeItem implements Parcelable {
	
	private String name;
	private String id;
	private boolean updated;
	private ArrayList<IVideoItemInfo> videoItems;

	public VideoTypeItem (String id,String name){
		this.id = id;
		this.name = name;
	}

	public VideoTypeItem() {

	}

	public ArrayList<IVideoItemInfo> getVideoItems() {
		return videoItems;
	}

	public void setVideoItems(ArrayList<IVideoItemInfo> videoItems) {
		this.videoItems = videoItems;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Returns 0 when id is null or not a number.
	 */
	public int getIdAsNumber(){
		int num = 0;
		try{
			num = Integer.parseInt(id);
		}catch (NumberFormatException e) {
		}
		return num;
	}
	
	/**
	 * Sets the same flag that hasUpdated reads and updateAccess clears.
	 */
	public void setM_bHasUpdated(boolean b){
		updated = b;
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

	/**
	 * 有视频更新
	 * @return
	 */

	public boolean hasUpdated() {
		return updated;
	}

	public void updateAccess() {
		updated = false;
	}

	public String toString() {
		return "VideoTypeItem [name=" + name + ",id=" + id + ",m_bHasUpdated=" + updated+",videoItems="+videoItems+ "]";
	}

	/**
	 * 获得所有的视频类型
	 * 存在未获取到类型而置空的情况
	 * @param firstId
	 * @return
	 */

	public static ArrayList<VideoTypeItem> getAllVideoTypes(int firstId) {
		if(firstId == 0 ){
			firstId = VideoItems.getInstance().getFirstId();
		}
		final String responseStr = ApiClient.getSigned("http://kx.56show.com/kuaixiu/openapi/video/ismsg", 
				new NameValuePair("firstid", firstId > 0 ? String.valueOf(firstId)
						: ""));
		try {

			if (!TextUtils.isEmpty(responseStr)) {

				final JsonResponse jobj = new JsonResponse(responseStr);
				final int code = jobj.getInt("result");

				if (code == 1) {
					final JSONArray list = jobj.getJSONArray("data");

					ArrayList<VideoTypeItem> videoTypes = new ArrayList<VideoTypeItem>();
					for (int i = 0; i < list.length(); i++) {
						final JSONObject jsonvideocat = list.getJSONObject(i);
						final VideoTypeItem videocat = new VideoTypeItem(
								jsonvideocat.getString("id"),
								jsonvideocat.getString("name"));
						// True only when ismsg is present and equals 1.
						videocat.updated = false;
						if (jsonvideocat.has("ismsg"))
							videocat.updated = jsonvideocat.getInt("ismsg") == 1;

						videoTypes.add(videocat);
					}
					return videoTypes;
				}
			}
		} catch (JSONException e) {
			Log.e("VideoTypeItem", "get VideoTypeItem network exception!");
			System.err.print(responseStr);
		}
		
		return null;
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, id then name, must match the argument order in createFromParcel, which
		// reads left to right.
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<VideoTypeItem> CREATOR = new Creator<VideoTypeItem>() {

		@Override
		public VideoTypeItem[] newArray(int size) {
			return new VideoTypeItem[size];
		}

		@Override
		public VideoTypeItem createFromParcel(Parcel source) {
			return new VideoTypeItem(source.readString(), source.readString());
		}
	};
	

}
