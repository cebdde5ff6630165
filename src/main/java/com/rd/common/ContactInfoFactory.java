/*
 * Hands out contact records as the IContactInfo interface while keeping the concrete class hidden.
 * Each call returns a new, independent object whose fields all start null.
 */
package com.rd.common;

import com.rd.model.IContactInfo;

public class ContactInfoFactory {

	public static IContactInfo createContactInfo() {
		return new ContactInfo();
	}

	/**
	 * A plain holder: each setter stores its argument as given and the matching getter returns it,
	 * with no checks.
	 */
	private static class ContactInfo implements IContactInfo {
		private String guid;
		private String headImageUrl;
		private String nickName;
		private String info;
		private String time;

		public void setContactGuid(String guid) {
			this.guid = guid;
		}

		public void setContactHeadImageUrl(String url) {
			headImageUrl = url;
		}

		public void setContactNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setContactInfo(String info) {
			this.info = info;
		}

		public void setContactTime(String time) {
			this.time = time;
		}

		public String getContactGuid() {
			return guid;
		}

		public String getContactHeadImageUrl() {
			return headImageUrl;
		}

		public String getContactNickName() {
			return nickName;
		}

		public String getContactInfo() {
			return info;
		}

		public String getContactTime() {
			return time;
		}
	}
}
