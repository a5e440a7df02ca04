package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.common.BMPAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话主题数据操作类
 *
 */
public class MsgTopicDao{

	private static MsgTopicDao mInstance;
	private Context context;

	public MsgTopicDao(Context context) {
		this.context = context;
	}

	public static MsgTopicDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MsgTopicDao(context);
		}
		return mInstance;
	}

	/**
	 * 找出所有的会话主题
	 */
	public List<MsgTopic> findAllMsgTopic(String loginId) {
		// 获取查询对象
		final Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg_topic", null,
				"loginId=?", new String[]{loginId}, null, null, "lastTime asc");
		List<MsgTopic> list = convertToList(cursor);
		cursor.close();
		return list;
	}

	/**
	 * 获取所有要显示的会话主题
	 */
	public List<MsgTopic> findMsgTopics(String salerId) {
		// Active topics come first, then inactive topics of members. The haveAction filters 'Y'
		// and 'N' keep the two lists disjoint.
		List<MsgTopic> list = findHaveActionTopics(salerId); // 有活跃意向的主题
		List<MsgTopic> list2 = findNotHaveActionButIsMemberTopics(salerId); // 无活跃意向但是会员的主题
		list.addAll(list2);
		return list;
	}

	/**
	 * 获取最近活跃的主题,通过人员与会话表联查
	 */
	public List<MsgTopic> findHaveActionTopics(String salerId) {
		// The where clause tests t_member_info columns, so topics with no matching member row drop
		// out even though the join is a left join. Ids are quoted with escapeSql because they are
		// pasted into the SQL text.
		String sql = "select t_msg_topic.* ,  t_member_info.isMember, t_member_info.haveAction, t_member_info.isFans, t_member_info.custName, t_member_info.wxNiceName, t_member_info.custRemark from t_msg_topic left join t_member_info on t_msg_topic.memberId = t_member_info.custId and t_msg_topic.loginId = t_member_info.loginId where t_msg_topic.loginId='" + escapeSql(salerId) + "' and t_member_info.haveAction='Y' and t_member_info.isFans='Y' order by t_msg_topic.lastTime desc";
		Cursor cursor = BmpDdklDatabase.getInstance(context).rawQuery(sql);
		List<MsgTopic> list = new ArrayList<MsgTopic>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// custName, wxNiceName and custRemark are looked up by name, because t_msg_topic
				// may have columns with the same names.
				int custNameIndex = cursor.getColumnIndex("custName");
				int wxNiceNameIndex = cursor.getColumnIndex("wxNiceName");
				int custRemarkIndex = cursor.getColumnIndex("custRemark");
				
				String custName = cursor.getString(custNameIndex);
				String wxNiceName = cursor.getString(wxNiceNameIndex);
				String custRemark = cursor.getString(custRemarkIndex);
				
				MsgTopic mt = new MsgTopic();
				// The fixed indices depend on the column order of t_msg_topic.* followed by the
				// extra select list. Adding or reordering columns in the table or in this select
				// shifts them. Index 4 is skipped because the topic name is rebuilt from the
				// member's names.
				mt.setId(cursor.getString(0));
				mt.setMemberId(cursor.getString(1));
				mt.setLoginId(cursor.getString(2));
				mt.setSender(cursor.getString(3));
				mt.setTopicName(MemberInfo.showName(custName, wxNiceName, custRemark));
				mt.setHeadImageUrl(cursor.getString(5));
				mt.setLastMsgType(cursor.getString(6));
				mt.setLastMsg(cursor.getString(7));
				mt.setLastTime(cursor.getString(8));
				mt.setLastMsgFlow(cursor.getString(9));
				mt.setIs48Hours(cursor.getString(11));
				mt.setIsMember(cursor.getString(14));
				mt.setHaveAction(cursor.getString(15));
				
				// 获取未读消息总数
				String sql2 = "select count(id) from t_msg where isRead='0' and loginId='" + escapeSql(salerId) + "' and topicId='" + escapeSql(mt.getMemberId()) + "'";
				Cursor cursor2 = BmpDdklDatabase.getInstance(context).rawQuery(sql2);
				long count = 0;
				if (cursor2 != null) {
					cursor2.moveToFirst();
					count = cursor2.getLong(0);
				}
				cursor2.close();
				mt.setCount(count);
				
				list.add(mt);
			}
		}
        cursor.close();
		return list;
	}

	/**
	 * 获取不存在活跃意向的主题，只显示会员的
	 */
	public List<MsgTopic> findNotHaveActionButIsMemberTopics(String salerId) {
		// Unlike the active list, this one also requires memberType '0' and isMember 'Y'. Its
		// select list has memberType inserted before isFans, yet the same indices 14 and 15 are
		// read as in findHaveActionTopics.
		String sql = "select t_msg_topic.* , t_member_info.isMember, t_member_info.haveAction, t_member_info.memberType, t_member_info.isFans, t_member_info.custName, t_member_info.wxNiceName, t_member_info.custRemark from t_msg_topic left join t_member_info on t_msg_topic.memberId = t_member_info.custId and t_msg_topic.loginId = t_member_info.loginId where t_msg_topic.loginId='" + escapeSql(salerId) + "' and t_member_info.haveAction='N' and t_member_info.isMember='Y' and t_member_info.memberType='0' and t_member_info.isFans='Y' order by t_msg_topic.lastTime desc";
		Cursor cursor = BmpDdklDatabase.getInstance(context).rawQuery(sql);
		List<MsgTopic> list = new ArrayList<MsgTopic>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int custNameIndex = cursor.getColumnIndex("custName");
				int wxNiceNameIndex = cursor.getColumnIndex("wxNiceName");
				int custRemarkIndex = cursor.getColumnIndex("custRemark");
				
				String custName = cursor.getString(custNameIndex);
				String wxNiceName = cursor.getString(wxNiceNameIndex);
				String custRemark = cursor.getString(custRemarkIndex);
				
				MsgTopic mt = new MsgTopic();
				mt.setId(cursor.getString(0));
				mt.setMemberId(cursor.getString(1));
				mt.setLoginId(cursor.getString(2));
				mt.setSender(cursor.getString(3));
				mt.setTopicName(MemberInfo.showName(custName, wxNiceName, custRemark));
				mt.setHeadImageUrl(cursor.getString(5));
				mt.setLastMsgType(cursor.getString(6));
				mt.setLastMsg(cursor.getString(7));
				mt.setLastTime(cursor.getString(8));
				mt.setLastMsgFlow(cursor.getString(9));
				mt.setIs48Hours(cursor.getString(11));
				mt.setIsMember(cursor.getString(14));
				mt.setHaveAction(cursor.getString(15));
				
				// 获取未读消息总数
				String sql2 = "select count(id) from t_msg where isRead='0' and loginId='" + escapeSql(salerId) + "' and topicId='" + escapeSql(mt.getMemberId()) + "'";
				Cursor cursor2 = BmpDdklDatabase.getInstance(context).rawQuery(sql2);
				long count = 0;
				if (cursor2 != null) {
					cursor2.moveToFirst();
					count = cursor2.getLong(0);
				}
				cursor2.close();
				mt.setCount(count);
				
				list.add(mt);
			}
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * 根据主题Id找出对应的MsgTopic
	 */
	public MsgTopic getMsgTopicById(String loginId, String topicId) {
		MsgTopic mt = null;
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg_topic", null, "loginId=? and memberId=?", new String[]{loginId, topicId}, null, null, null);
		mt = getEntityByMoveToFirst(cursor);
		cursor.close();
		
		// Fetched up front because every branch below uses it to override member flags.
		MemberInfo mInfo = MemberInfoDao.getInstance(context).getMemberByCustId(loginId, topicId);
		if(mt != null){
			if (mInfo != null) {
				mt.setIsMember(mInfo.getIsMember());
				mt.setHaveAction(mInfo.getHaveAction());
				mt.setTopicName(mInfo.getShowName()); // 用会员信息更新显示名称
			}
			String sql2 = "select count(id) from t_msg where isRead='0' and loginId='" + escapeSql(loginId) + "' and topicId='" + escapeSql(mt.getMemberId()) + "'";
			Cursor cursor2 = BmpDdklDatabase.getInstance(context).rawQuery(sql2);
			long count = 0;
			if (cursor2 != null) {
				cursor2.moveToFirst();
				count = cursor2.getLong(0);
			}
			cursor2.close();
			mt.setCount(count);
		} else {
			
			// 先找出对应的市场活动
			DynamicTopic dt = DynamicTopicDao.getInstance(context).getMsgTopicById(loginId, topicId);
			if (dt != null) {
				mt = new MsgTopic();
				mt.setLoginId(loginId);
				mt.setMemberId(topicId);
				mt.setSender(BMPAppManager.getSalerId());
				mt.setTopicName(dt.getEventTopicName());
				mt.setHeadImageUrl(dt.getHeadImageUrl());
				mt.setIsMember(dt.getIsMember());
				mt.setHaveAction(dt.getHaveAction());
				// 如果会员保存了，也要更新过来
				if (mInfo != null) {
					mt.setIsMember(mInfo.getIsMember());
					mt.setHaveAction(mInfo.getHaveAction());
				}
				return mt;
			}
			
			// 如果找不到会话记录，也找不到市场活动，再找一下会员
			if (mInfo != null) {
				mt = new MsgTopic();
				mt.setLoginId(loginId);
				mt.setMemberId(topicId);
				mt.setSender(BMPAppManager.getSalerId());
				mt.setTopicName(mInfo.getShowName());
				mt.setHeadImageUrl(mInfo.getImgUrl());
				mt.setIsMember(mInfo.getIsMember());
				mt.setHaveAction(mInfo.getHaveAction());
			}
		}
		return mt;
	}

	/**
	 * 新增会话主题
	 */
	public String insert(MsgTopic mt) {
		String id = null;
		try {
			ContentValues values = DBUtil.getContentValues(mt);
			long _id = BmpDdklDatabase.getInstance(context).insert("t_msg_topic", values);
			id = String.valueOf(_id);
			mt.setId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 更新会话主题
	 */
	public void update(MsgTopic mt) {
		// Rows are keyed by loginId plus memberId, so an update without either is skipped.
		if (mt.getLoginId() == null || mt.getMemberId() == null) {
			return;
		}
		try {
			ContentValues values = DBUtil.getContentValues(mt);
			BmpDdklDatabase.getInstance(context).update("t_msg_topic", values, "loginId=? and memberId=?", new String[]{mt.getLoginId(), mt.getMemberId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断会话对象是否存在，存在时返回其数据库ID
	 */
	public String isExistTopic(String loginId, String memId) {
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg_topic", null, "loginId=? and memberId=?", new String[]{loginId, memId}, null, null, null);
		MsgTopic mt = getEntityByMoveToFirst(cursor);
		cursor.close();
		return mt != null ? mt.getId() : null;
	}
	
	/**
	 * 新增或更新会话对象
	 */
	public String updateOrInsert(MsgTopic mt) {
		// Returns the existing row's id on update, or the new id, which is null if the insert
		// threw.
		String mId = isExistTopic(mt.getLoginId(), mt.getMemberId());
		if (mId == null) {
			mId = insert(mt);
		} else {
			update(mt);
		}
		mt.setId(mId);
		return mId;
	}
	
	/**
	 * 删除会话主题
	 */
	public synchronized boolean delete(String loginId, String memId) {
		// True only if at least one row was removed.
		long ret = BmpDdklDatabase.getInstance(context).delete("t_msg_topic", "loginId=? and memberId=?", new String[]{loginId, memId});
		return ret > 0;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien inside a '...' literal. Null
		// passes through and is then concatenated as the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	private List<MsgTopic> convertToList(Cursor cursor) {
		List<MsgTopic> fileList = new ArrayList<MsgTopic>();
        // An empty cursor gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                MsgTopic obj = getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private MsgTopic getEntityByMoveToFirst(Cursor cursor) {
    	MsgTopic obj = null;
        if (cursor.moveToFirst()) {
            obj = getEntity(cursor);
        }
        return obj;
    }

    private MsgTopic getEntity(Cursor cursor) {
    	MsgTopic obj = (MsgTopic)DBUtil.getObject(cursor, MsgTopic.class);
        return obj;
    }

}
