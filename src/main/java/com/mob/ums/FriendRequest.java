/*
 * Holds one friend request as properties that parseFromMap fills from a key/value map. The id
 * property reads its value from a private one-element array, so parseFromMap can store the id even
 * though that property is read-only. The status and request-time entries are converted from raw
 * values into RequestStatus and Date.
 */
package com.mob.ums;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 好友请求
 */
public class FriendRequest implements PublicMemberKeeper {
	
	/**
	 * Backing slot for the id property; it stays null until parseFromMap finds the id key.
	 */
	private final String[] ids = new String[1];
	
	/** 请求标识 */
	public final ReadOnlyProperty<String> id = new ReadOnlyProperty<String>("", String.class) {
		
		@Override
		protected Object onGet() {
			return getId();
		}
		
		protected String getId() {
			return ids[0];
		}
		
	}; 
	
	/** 请求者标识 */
	public final ReadWriteProperty<String> requesterId = new ReadWriteProperty<String>("applyId", String.class);
	
	/** 验证消息 */
	public final ReadWriteProperty<String> message = new ReadWriteProperty<String>("message", String.class);
	
	/** 状态 */
	public final ReadWriteProperty<RequestStatus> status = new ReadWriteProperty<RequestStatus>("status", RequestStatus.class);
	
	/** 请求时间 */
	@SuppressWarnings("unchecked")
	public final ReadWriteProperty<Date> requestAt = new ReadWriteProperty("applyAt", Date.class);
	
	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		// Keys that are missing leave the current value unchanged, while a key present with a null
		// value is stored as the string "null" by String.valueOf.
		if (map.containsKey(id.getName())) {
			Object value = map.get(id.getName());
			ids[0] = String.valueOf(value);
		}
		
		if (map.containsKey(requesterId.getName())) {
			Object value = map.get(requesterId.getName());
			requesterId.set(String.valueOf(value));
		}
		
		if (map.containsKey(message.getName())) {
			Object value = map.get(message.getName());
			message.set(String.valueOf(value));
		}
		
		if (map.containsKey(status.getName())) {
			Object value = map.get(status.getName());
			
			// Status may arrive as the enum itself or as a numeric code: "2" parses to 2 and
			// becomes ACCEPT, an unknown code such as 4 sets null, and unparsable text is ignored.
			if (value instanceof RequestStatus) {
				status.set((RequestStatus) value);
			} else {
				try {
					int statusId = Integer.parseInt(String.valueOf(value));
					status.set(RequestStatus.valueOf(statusId));
				} catch (Throwable t) {}
			}
		}
		
		if (map.containsKey(requestAt.getName())) {
			Object value = map.get(requestAt.getName());
			
			if (value instanceof Date) {
				requestAt.set((Date) value);
			} else {
				// A non-Date time is read as a map whose "val" entry is a yyyy-MM-dd string; any
				// cast or parse failure leaves requestAt unchanged.
				try {
					value = ((HashMap<String, Object>) value);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String time = String.valueOf(((HashMap<String, Object>) value).get("val"));
					
					requestAt.set(df.parse(time));
				} catch (Throwable t) {}
			}
		}
	}
	
	/**
	 * 请求状态
	 */
	public static enum RequestStatus implements PublicMemberKeeper {
		UNPROCESSED(1),// 未处理
		ACCEPT(2),// 同意
		REFUSE(3); // 拒绝
		
		private RequestStatus(int status) {
			this.code = status;
		}
		
		private int code;
		
		public int getStatus() {
			return code;
		}
		
		/**
		 * Returns null for any code other than 1, 2 or 3.
		 */
		public static RequestStatus valueOf(int code) {
			RequestStatus s = null;
			
			switch (code) {
			case 1:
				s = UNPROCESSED;
				break;
				
			case 2:
				s = ACCEPT;
				break;
				
			case 3:
				s = REFUSE;
				break;
			}
			
			return s;
		}
	}
	
}
