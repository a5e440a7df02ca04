package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员数据操作类
 *
 */
public class MemberInfoDao{

	/**
	 * Holds one shared instance; the Context passed on the first call is kept for every later
	 * call.
	 */
	private static MemberInfoDao mInstance;
	private Context context;

	public MemberInfoDao(Context context) {
		this.context = context;
	}

	public static MemberInfoDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MemberInfoDao(context);
		}
		return mInstance;
	}

	/**
	 * 找出所有的会员
	 */
	public List<MemberInfo> findAllMembers(String loginId) {
		// 获取查询对象
        final Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_member_info", null,
                "loginId=?", new String[]{loginId}, null, null, "scanDate desc");
        List<MemberInfo> list = convertToList(cursor);
        cursor.close();
        return list;
	}

	/**
	 * 找出所有有效的会员，重点会员在前
	 */
	public List<MemberInfo> findMembers(String salerId) {
		List<MemberInfo> list = findImportantMembersOrderByMajorTime(salerId);
		List<MemberInfo> list2 = findMembersByImportant(salerId,  false);
		list.addAll(list2);
        return list;
	}
	/**
	 * 按是否重点找出有效的会员
	 */
	public List<MemberInfo> findMembersByImportant(String salerId, boolean isImportant) {
		// 获取查询对象
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_member_info", null, "loginId=? and isImportant=? and memberType='0' and isFans='Y' and (haveAction='Y' or isMember='Y')", new String[]{salerId, isImportant == true ? "Y" : "N"}, null, null, "scanDate desc");
		List<MemberInfo> list = convertToList(cursor);
		cursor.close();
		return list;
	}
	
	/**
	 * 找出重点会员
	 */
	public List<MemberInfo> findImportantMembersOrderByMajorTime(String salerId) {
		// 获取查询对象
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_member_info", null, "loginId=? and isImportant='Y' and memberType='0' and isFans='Y' and (haveAction='Y' or isMember='Y')", new String[]{salerId}, null, null, "majorTime desc");
		List<MemberInfo> list = convertToList(cursor);
		cursor.close();
		return list;
	}

	/**
	 * 根据会员Id找出MemberInfo对象
	 */
	public MemberInfo getMemberByCustId(String loginId, String custId) {
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_member_info", null, "loginId=? and custId=?", new String[]{loginId, custId}, null, null, null);
		MemberInfo mInfo = getEntityByMoveToFirst(cursor);
		cursor.close();
		return mInfo;
	}
	
	/**
	 * 获取客户的关注状态
	 */
	public int getMemberFollowState(String loginId, String custId) {
		int ret = 0;
		MemberInfo mInfo = getMemberByCustId(loginId, custId);
		if (mInfo != null) {
			ret = CommonUtils.toInt(mInfo.getFollowStatus());
		}
		return ret;
	}

	/**
	 * 更新会员关注状态
	 */
	public void updateMemberFollowState(String loginId, String custId, int state) {
		try {
			ContentValues values = new ContentValues();
			values.put("followStatus", state);
			BmpDdklDatabase.getInstance(context).update("t_member_info", values, "loginId=? and custId=?", new String[]{loginId, custId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 新增会员, 返回会员的数据库ID
	 */
	public String insert(MemberInfo mInfo) {
		if(mInfo == null) {
			return null;
		}
		
		String id = null;
		// 规范各标志位：只有明确为Y才是会员/重点，只有明确为N才无活跃意向/非粉丝
		String oldMember = mInfo.getIsMember();
		String oldHaveAction = mInfo.getHaveAction();
		String oldImportant = mInfo.getIsImportant();
		String oldIsFans = mInfo.getIsFans();
		mInfo.setIsMember(oldMember != null && "Y".equals(oldMember) ? "Y" : "N");
		mInfo.setHaveAction(oldHaveAction != null && "N".equals(oldHaveAction) ? "N" : "Y"); // 新增的时候，只要不解绑就算有活跃意向
		mInfo.setIsImportant(oldImportant != null && "Y".equals(oldImportant) ? "Y" : "N");
		mInfo.setIsFans(oldIsFans != null && "N".equals(oldIsFans) ? "N" : "Y");
		// 以下是兼容后台的数据传值，防止后台传过来的日期是空值
		String attDate = mInfo.getAttentionDate();
		String lastDate;
		if(Tools.isEmpty(attDate)){
			lastDate = mInfo.getLastActionDate();
			if(Tools.isEmpty(lastDate)){
				attDate = DatePatternUtils.getDate();
				mInfo.setAttentionDate(attDate);
				mInfo.setLastActionDate(attDate);
			}else{
				mInfo.setAttentionDate(lastDate);
			}
		}
		attDate = mInfo.getScanDate();
		if(Tools.isEmpty(attDate)){
			lastDate = mInfo.getLastActionDate();
			if(Tools.isEmpty(lastDate)){
				attDate = DatePatternUtils.getDate();
				mInfo.setScanDate(attDate);
				mInfo.setLastActionDate(attDate);
			}else{
				mInfo.setScanDate(lastDate);
			}
		}
		
		// 未设置会员类型时默认为1
		if (mInfo.getMemberType() == -1) {
			mInfo.setMemberType(1);
		}
		
		// 执行插入数据库，并且给客户id赋值
		try {
			ContentValues values = DBUtil.getContentValues(mInfo);
			long mid = BmpDdklDatabase.getInstance(context).insert("t_member_info", values);
			id = String.valueOf(mid);
			mInfo.setId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 更新会员
	 */
	public void update(MemberInfo mInfo) {
		// Rows are keyed by loginId plus custId, so an update without either is skipped.
		if (mInfo == null || mInfo.getLoginId() == null || mInfo.getCustId() == null) {
			return;
		}
		try {
			ContentValues values = DBUtil.getContentValues(mInfo);
			BmpDdklDatabase.getInstance(context).update("t_member_info", values, "loginId=? and custId=?", new String[]{mInfo.getLoginId(), mInfo.getCustId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断会员是否存在，存在时返回其数据库ID
	 */
	public String isExist(String loginId, String custId) {
		Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_member_info", null, "loginId=? and custId=?", new String[]{loginId, custId}, null, null, null);
		MemberInfo mInfo = getEntityByMoveToFirst(cursor);
		cursor.close();
		return mInfo != null ? mInfo.getId() : null;
	}
	
	/**
	 * 新增或更新会员
	 */
	public String updateOrInsert(MemberInfo mInfo) {
		if (mInfo == null) {
			return null;
		}
		String mId = null;
		MemberInfo dbMember = getMemberByCustId(mInfo.getLoginId(), mInfo.getCustId());
		if (dbMember == null) {
			mId = insert(mInfo);
		} else {
			mId = dbMember.getId();
			String attDate = dbMember.getAttentionDate();
			// A date is filled with today only when neither the stored row nor the incoming object
			// has one.
			if (Tools.isEmpty(attDate) && Tools.isEmpty(mInfo.getAttentionDate())) {
				attDate = DatePatternUtils.getDate();
				mInfo.setAttentionDate(attDate);
			}
			attDate = dbMember.getScanDate();
			if (Tools.isEmpty(attDate) && Tools.isEmpty(mInfo.getScanDate())) {
				attDate = DatePatternUtils.getDate();
				mInfo.setScanDate(attDate);
			}
			// 未设置会员类型时沿用数据库中的类型
			if (mInfo.getMemberType() == -1) {
				mInfo.setMemberType(dbMember.getMemberType());
			}
			update(mInfo);
		}
		mInfo.setId(mId);
		return mId;
	}
	
	/**
	 * An empty cursor gives an empty list, not null. Each row is mapped by DBUtil.getObject.
	 */
	private List<MemberInfo> convertToList(Cursor cursor) {
		List<MemberInfo> fileList = new ArrayList<MemberInfo>();
		if (cursor.moveToFirst()) {
			do {
				MemberInfo obj = getEntity(cursor);
				fileList.add(obj);
			} while (cursor.moveToNext());
		}
		return fileList;
	}

	private MemberInfo getEntityByMoveToFirst(Cursor cursor) {
		MemberInfo obj = null;
		if (cursor.moveToFirst()) {
			obj = getEntity(cursor);
		}
		return obj;
	}

	private MemberInfo getEntity(Cursor cursor) {
		MemberInfo obj = (MemberInfo)DBUtil.getObject(cursor, MemberInfo.class);
		return obj;
	}
}
