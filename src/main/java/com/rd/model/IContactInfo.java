/*
 * Contract for a contact record with five string properties (guid, head image URL, nick name, info
 * and time), each with one setter and one getter.
 */
package com.rd.model;

/**
 * 联系人
 */
public interface IContactInfo {
	void setContactGuid(String guid);

	void setContactHeadImageUrl(String url);

	void setContactNickName(String nickName);

	void setContactInfo(String info);

	void setContactTime(String time);

	String getContactGuid();

	String getContactHeadImageUrl();

	String getContactNickName();

	String getContactInfo();

	String getContactTime();
}
