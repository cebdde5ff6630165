/*
 * Describes a companion app (icon resource, name, description, download url and package name) that
 * can be passed between Android components as a Parcelable. loadAllApps appends the entries chosen
 * by UserSession.getState(). It builds them with the getkxvideo, getkx and getsc factories, each
 * of which fills one fixed entry.
 */
package com.rd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AppItem implements Parcelable {


    /**
     * State 1 adds getkxvideo. State 2 adds getkx, plus getkxvideo when the running process name
     * is "com.rd.kxlp". State 3 adds getsc, and any other state adds nothing. Entries are
     * appended, so calling twice on one list gives duplicates.
     */
    public static void loadAllApps(List<AppItem> items){
        if (items == null) {
            items = new ArrayList<AppItem>();
        }
        UserSession.getInstance();
        if (UserSession.getState() == 1) {
            items.add(AppItem.getkxvideo());
        } else {
            UserSession.getInstance();
            if (UserSession.getState() == 2) {
                items.add(AppItem.getkx());
                UserSession.getInstance();
                if(UserSession.getContext().getApplicationInfo().processName.equals("com.rd.kxlp")){
                    items.add(AppItem.getkxvideo());
                }
            } else {
                UserSession.getInstance();
                if (UserSession.getState() == 3) {
                    items.add(AppItem.getsc());
                }
            }
        }
    }

    /**
     * Each factory returns a new item, and its icon is a drawable resource id from the library's R
     * class.
     */
    public static AppItem getkxvideo() {

        AppItem item = new AppItem();
        item.setAppIcon(R.drawable.apps_icon_xpk);
        item.setDescription("轻松拍摄，随手编辑，快乐分享，人人可作生活微电影导演。");
        item.setName("秀拍客");
        item.setPackageName("com.rd.kx");
        item.setDownloadUrl("http://apps.example/openapi/plain/appdown/o/1/p/2");
        return item;
    }

    public static AppItem getkx() {
        AppItem item = new AppItem();
        item.setAppIcon(R.drawable.apps_icon_kx);
        item.setDescription("图片变视频，最好的分享工具，人人可作生活微电影导演。");
        item.setName("快秀");
        item.setPackageName("com.landerix.kx");
        item.setDownloadUrl("http://apps.example/openapi/plain/appdown/o/1/p/1");
        return item;
    }
    public static AppItem getsc() {
        AppItem item = new AppItem();
        item.setAppIcon(R.drawable.apps_icon_kxlp);
        item.setDescription("激情解说，最好的录屏工具，人人可作游戏解说大神。");
        item.setName("手游录屏大师");
        item.setPackageName("com.rd.sc");
        item.setDownloadUrl("http://apps.example/openapi/plain/appdown/o/1/p/3");
        return item;
    }
    /**
     * Holds a drawable resource id, not image data.
     */
    private int		appIcon;
    private String	name;
    private String	description;
    private String	downloadUrl;
    private String	packageName;

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel: the int icon, then
        // name, description, download url and package name.
        dest.writeInt(appIcon);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
    }
    public static final Creator<AppItem>	CREATOR	= new Creator<AppItem>() {
        @Override
        public final AppItem createFromParcel(Parcel source) {
            // Fills a fresh item through the setters in the same order that writeToParcel used.
            AppItem appInfo = new AppItem();
            appInfo.setAppIcon(source.readInt());
            appInfo.setName(source.readString());
            appInfo.setDescription(source.readString());
            appInfo.setDownloadUrl(source.readString());
            appInfo.setPackageName(source.readString());
            return appInfo;
        }
        @Override
        public final AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
