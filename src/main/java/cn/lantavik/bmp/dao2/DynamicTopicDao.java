/*
 * Reads and writes the t_dynamic_topic rows of one login account through the BmpDdklDatabase
 * singleton. Plain lookups map whole rows to DynamicTopic with DBUtil.getObject. The three list
 * queries instead join t_member_info in hand-built SQL, fill fields by column position, and add an
 * unread count taken from t_dynamic for each topic. Writes go through updateOrInsert, which looks
 * for an existing (loginId, memberId) row and then picks insert or update. Any string spliced into
 * raw SQL passes through escapeSql first.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态话题数据操作类
 * 
 */
public class DynamicTopicDao {
	/**
	 * Holds the first instance built by getInstance; later calls reuse it.
	 */
	private static DynamicTopicDao mInstance;
	private Context context;

	/**
	 * Public, so callers can also build their own instances beside the shared one.
	 */
	public DynamicTopicDao(Context context) {
		this.context = context;
	}

	/**
	 * The context given on the first call is kept for every later database call; later context
	 * arguments are ignored.
	 */
	public static DynamicTopicDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DynamicTopicDao(context);
		}
		return mInstance;
	}

	//获取该登录账号的所有topic
	public List<DynamicTopic> findAllTopic(String loginName) {
		// The selection argument is bound by the database, so loginName needs no escaping here;
		// rows come back in ascending lastTime order.
		Cursor cursor = BmpDdklDatabase.getInstance(context).query(
				"t_dynamic_topic", null, "loginId=?",
				new String[] { loginName }, null, null, "lastTime asc");
		// Gives an empty list when no row matches.
		List<DynamicTopic> entityList = convertToList(cursor);
		cursor.close();
		return entityList;
	}
	//获取topic信息
	public List<DynamicTopic> findAllTopics(String loginId) {
		List<DynamicTopic> entityList = new ArrayList<DynamicTopic>();
		// Because of the WHERE tests on t_member_info columns, topics with no matching member row
		// are dropped, since NULL never equals 'Y' or '0'. Only topics whose member has haveAction
		// 'Y', memberType '0' and isFans 'Y' remain, newest lastTime first.
		String sql="select t_dynamic_topic.* , t_member_info.isMember, t_member_info.haveAction, t_member_info.memberType, t_member_info.isFans, "
				+ "t_member_info.custName, t_member_info.wxNiceName, t_member_info.custRemark"
				+" from t_dynamic_topic left join t_member_info"
				+" on t_dynamic_topic.memberId = t_member_info.custId"
				+" and t_dynamic_topic.loginId = t_member_info.loginId"
				+" where t_dynamic_topic.loginId='"+escapeSql(loginId)+"' and "
				+ "t_member_info.haveAction='Y' and "
				+ "t_member_info.memberType='0' and "
				+ "t_member_info.isFans='Y' order by " //是否是粉丝
				+ "t_dynamic_topic.lastTime desc";
		Cursor cursor = BmpDdklDatabase.getInstance(this.context).rawQuery(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The three name columns are found by name, but every other field below is read by
				// position, so this relies on the column order of t_dynamic_topic.* followed by
				// the joined member columns.
				int custNameindex=cursor.getColumnIndex("custName");
				int wxNiceNameindex=cursor.getColumnIndex("wxNiceName");
				int custRemarkindex=cursor.getColumnIndex("custRemark");
				String custName=cursor.getString(custNameindex);
				String wxNiceName=cursor.getString(wxNiceNameindex);
				String custRemark=cursor.getString(custRemarkindex);
				
				DynamicTopic obj = new DynamicTopic();
				obj.setId(cursor.getString(0));
				obj.setMemberId(cursor.getString(1));
				obj.setLoginId(cursor.getString(2));
				obj.setSender(cursor.getString(3));
				// The topic name shown is built by MemberInfo.showName from the member's three
				// name columns, not read from a topic column.
				obj.setEventTopicName(MemberInfo.showName(custName, wxNiceName, custRemark));
				obj.setHeadImageUrl(cursor.getString(5));
				obj.setLastEventType(cursor.getString(6));
				obj.setLastContext(cursor.getString(7));
				obj.setLastTime(cursor.getString(8));
				obj.setIs48Hours(cursor.getString(10));
				obj.setIsMember(cursor.getString(14));
				obj.setHaveAction(cursor.getString(15));
				obj.setIsImportant(cursor.getString(13));

				// Counts rows of t_dynamic for this login whose topicId equals the topic's
				// memberId and whose isRead is '0'.
				String countSql="select count(id) from t_dynamic where isRead='0'"+" and loginId='"
						+escapeSql(loginId)+"'"+" and topicId='"+escapeSql(obj.getMemberId())+"'";
				Cursor countCursor=BmpDdklDatabase.getInstance(context).rawQuery(countSql);
				long count=0;
				if(countCursor!=null){
					// A count(...) without GROUP BY always yields exactly one row, so moveToFirst
					// lands on it.
					countCursor.moveToFirst();
					count=countCursor.getLong(0);
				}
				countCursor.close();
				obj.setCount(count);
				entityList.add(obj);
			}
		}
		cursor.close();
		return entityList;
	}
	
	public List<DynamicTopic> findRealTopics(String loginId) {
		List<DynamicTopic> entityList = new ArrayList<DynamicTopic>();
		// Same join as findAllTopics plus isMember='Y', so for one loginId its rows are a subset
		// of what findAllTopics returns.
		String sql="select t_dynamic_topic.* , t_member_info.isMember, t_member_info.haveAction, t_member_info.memberType, t_member_info.isFans, "
				+ "t_member_info.custName, t_member_info.wxNiceName, t_member_info.custRemark"
				+" from t_dynamic_topic left join t_member_info"
				+" on t_dynamic_topic.memberId = t_member_info.custId"
				+" and t_dynamic_topic.loginId = t_member_info.loginId"
				+" where t_dynamic_topic.loginId='"+escapeSql(loginId)+"' and "
				+ "t_member_info.haveAction='Y' and "
				+ "t_member_info.isMember ='Y' and "//是否会员
				+ "t_member_info.memberType='0' and "
				+ "t_member_info.isFans='Y' order by " //是否是粉丝
				+ "t_dynamic_topic.lastTime desc";
		Cursor cursor = BmpDdklDatabase.getInstance(this.context).rawQuery(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int custNameindex=cursor.getColumnIndex("custName");
				int wxNiceNameindex=cursor.getColumnIndex("wxNiceName");
				int custRemarkindex=cursor.getColumnIndex("custRemark");
				String custName=cursor.getString(custNameindex);
				String wxNiceName=cursor.getString(wxNiceNameindex);
				String custRemark=cursor.getString(custRemarkindex);
				
				DynamicTopic obj = new DynamicTopic();
				obj.setId(cursor.getString(0));
				obj.setMemberId(cursor.getString(1));
				obj.setLoginId(cursor.getString(2));
				obj.setSender(cursor.getString(3));
				obj.setEventTopicName(MemberInfo.showName(custName, wxNiceName, custRemark));
				obj.setHeadImageUrl(cursor.getString(5));
				obj.setLastEventType(cursor.getString(6));
				obj.setLastContext(cursor.getString(7));
				obj.setLastTime(cursor.getString(8));
				obj.setIs48Hours(cursor.getString(10));
				obj.setIsMember(cursor.getString(14));
				obj.setHaveAction(cursor.getString(15));
				obj.setIsImportant(cursor.getString(13));
				
				String countSql="select count(id) from t_dynamic where isRead='0'"+" and loginId='"
						+escapeSql(loginId)+"'"+" and topicId='"+escapeSql(obj.getMemberId())+"'";
				Cursor countCursor=BmpDdklDatabase.getInstance(context).rawQuery(countSql);
				long count=0;
				if(countCursor!=null){
					countCursor.moveToFirst();
					count=countCursor.getLong(0);
				}
				countCursor.close();
				obj.setCount(count);
				entityList.add(obj);
			}
		}
		cursor.close();
		return entityList;
	}
	
	public List<DynamicTopic> findNewTopics(String loginId) {
		List<DynamicTopic> entityList = new ArrayList<DynamicTopic>();
		// Same join and filters as findAllTopics, except that it keeps memberType '1' instead of
		// '0'.
		String sql="select t_dynamic_topic.* , t_member_info.isMember, t_member_info.haveAction, t_member_info.memberType, t_member_info.isFans, "
				+ "t_member_info.custName, t_member_info.wxNiceName, t_member_info.custRemark"
				+" from t_dynamic_topic left join t_member_info"
				+" on t_dynamic_topic.memberId = t_member_info.custId"
				+" and t_dynamic_topic.loginId = t_member_info.loginId"
				+" where t_dynamic_topic.loginId='"+escapeSql(loginId)+"' and "
				+ "t_member_info.haveAction='Y' and "
				+ "t_member_info.memberType='1' and "
				+ "t_member_info.isFans='Y' order by " //是否是粉丝
				+ "t_dynamic_topic.lastTime desc";
		Cursor cursor = BmpDdklDatabase.getInstance(this.context).rawQuery(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int custNameindex=cursor.getColumnIndex("custName");
				int wxNiceNameindex=cursor.getColumnIndex("wxNiceName");
				int custRemarkindex=cursor.getColumnIndex("custRemark");
				String custName=cursor.getString(custNameindex);
				String wxNiceName=cursor.getString(wxNiceNameindex);
				String custRemark=cursor.getString(custRemarkindex);
				
				DynamicTopic obj = new DynamicTopic();
				obj.setId(cursor.getString(0));
				obj.setMemberId(cursor.getString(1));
				obj.setLoginId(cursor.getString(2));
				obj.setSender(cursor.getString(3));
				obj.setEventTopicName(MemberInfo.showName(custName, wxNiceName, custRemark));
				obj.setHeadImageUrl(cursor.getString(5));
				obj.setLastEventType(cursor.getString(6));
				obj.setLastContext(cursor.getString(7));
				obj.setLastTime(cursor.getString(8));
				obj.setIs48Hours(cursor.getString(10));
				obj.setIsMember(cursor.getString(14));
				obj.setHaveAction(cursor.getString(15));
				obj.setIsImportant(cursor.getString(13));
				
				String countSql="select count(id) from t_dynamic where isRead='0'"+" and loginId='"
						+escapeSql(loginId)+"'"+" and topicId='"+escapeSql(obj.getMemberId())+"'";
				Cursor countCursor=BmpDdklDatabase.getInstance(context).rawQuery(countSql);
				if(countCursor!=null){
					countCursor.moveToFirst();
					countCursor.getLong(0);
				}
				countCursor.close();
				// 新会员的话题未读数固定为0
				obj.setCount(0L);
				entityList.add(obj);
			}
		}
		cursor.close();
		return entityList;
	}
	
	
	

	/**
     *
     *根据custid获取单个topic信息
     */
	public DynamicTopic getMsgTopicById(String loginName, String custId) {
		// Looks up a single topic by login and member id; only the first matching row is used.
		Cursor cursor = BmpDdklDatabase.getInstance(context).query(
				"t_dynamic_topic",
				null, "loginId=? and memberId=?",
				new String[] { loginName,custId }, null, null, null);
		// Null when no row matches; the member lookup and the count are then skipped.
		DynamicTopic entity = getEntityByMoveToFirst(cursor);
		cursor.close();
		if(entity!=null){
			// When a MemberInfo exists, its isMember, haveAction and display name replace the
			// values DBUtil read from the topic row; otherwise the row values stay.
			MemberInfo memberInfo=MemberInfoDao.getInstance(context).getMemberByCustId(loginName, custId);
			if(memberInfo!=null){
				entity.setIsMember(memberInfo.getIsMember());
				entity.setHaveAction(memberInfo.getHaveAction());
				entity.setEventTopicName(memberInfo.getShowName());
			}
			// 动态的topicId为客户id，与列表的未读数一样按memberId统计
			String countSql="select count(id) from t_dynamic where isRead='0'"+" and loginId='"
					+escapeSql(loginName)+"'"+" and topicId='"+escapeSql(entity.getMemberId())+"'";
			Cursor countCursor=BmpDdklDatabase.getInstance(context).rawQuery(countSql);
			long count=0;
			if(countCursor!=null){
				countCursor.moveToFirst();
				count=countCursor.getLong(0);
			}
			countCursor.close();
			entity.setCount(count);
		}
		return entity;
	}

	/**
	 * Returns the new row id as text and also writes it into entity; returns null if building the
	 * values or the insert throws, because the exception is only printed.
	 */
	public String insert(DynamicTopic entity) {
		String id = null;
		try {
			ContentValues values = DBUtil.getContentValues(entity);
			long rid = BmpDdklDatabase.getInstance(context).insert(
					"t_dynamic_topic", values);
			id = String.valueOf(rid);
			entity.setId(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * Updates every row with the entity's loginId and memberId. It returns without touching the
	 * table when either key is null, and exceptions are printed, not rethrown.
	 */
	public void update(DynamicTopic entity) {
		if (entity.getLoginId() == null || entity.getMemberId() == null)
			return;
		try {
			ContentValues values = DBUtil.getContentValues(entity);
			BmpDdklDatabase.getInstance(context).update(
					"t_dynamic_topic",
					values,
					"loginId=? and memberId=?",
					new String[] { entity.getLoginId(), entity.getMemberId() });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the id of the first row for this login and member, or null when none exists.
	 */
	public String isExistTopic(String loginName, String custId) {
		String id = null;
		Cursor cursor = BmpDdklDatabase.getInstance(context).query(
				"t_dynamic_topic",
				null, "loginId=? and memberId=?",
				new String[] { loginName, custId }, null, null, null);
		DynamicTopic entity = getEntityByMoveToFirst(cursor);
		cursor.close();
		if (entity != null) {
			id = entity.getId();
		}
		return id;
	}

	/**
	 * The entity's loginId and memberId pick the branch: with no existing row it inserts,
	 * otherwise it updates and reuses the found id.
	 */
	public String updateOrInsert(DynamicTopic entity) {
		String id = null;
		String existingId = isExistTopic(entity.getLoginId(), entity.getMemberId());
		if (existingId == null) {
			id = insert(entity);
		} else {
			update(entity);
			id = existingId;
		}
		// update does not set the id, so this gives the entity the existing row id in that branch
		// too.
		entity.setId(id);
		return id;
	}

	/**
	 * Starts from the first row wherever the cursor stands; an empty cursor gives an empty list.
	 */
	private List<DynamicTopic> convertToList(Cursor cursor) {
		List<DynamicTopic> entityList = new ArrayList<DynamicTopic>();
		if (cursor.moveToFirst()) {
			do {
				DynamicTopic entity = getEntity(cursor);
				entityList.add(entity);
			} while (cursor.moveToNext());
		}
		return entityList;
	}

	/**
	 * Null for an empty cursor, which callers use to mean no such topic.
	 */
	private DynamicTopic getEntityByMoveToFirst(Cursor cursor) {
		DynamicTopic entity = null;
		if (cursor.moveToFirst()) {
			entity = getEntity(cursor);
		}
		return entity;
	}

	private DynamicTopic getEntity(Cursor cursor) {
		DynamicTopic entity = (DynamicTopic) DBUtil.getObject(cursor,
				DynamicTopic.class);
		return entity;
	}

	// 转义SQL字符串中的单引号，null原样返回
	private static String escapeSql(String value) {
		// Doubling quotes keeps the value inside a '...' literal: a'b becomes a''b. A null passed
		// through and then concatenated turns into the text null, so the SQL compares with the
		// literal 'null'.
		return value == null ? null : value.replace("'", "''");
	}
}
