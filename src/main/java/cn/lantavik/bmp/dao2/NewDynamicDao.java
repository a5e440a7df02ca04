/*
 * Reads and writes activity message rows in the t_dynamic table of BmpDdklDatabase and returns
 * them as NewDynamic objects, which DBUtil builds from the current cursor row. Every lookup, count
 * and update filters by loginId. updateOrInsert ties the write paths together: isExist finds the
 * row by loginId and dynamicId through getMemberById, then either insert adds a row and sets its
 * row id on the entity, or update rewrites the matching row. Raw SQL strings pass each value
 * through quote, while query and update calls use bound arguments.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cn.lantavik.bmp.bean2.NewDynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动强相关的数据库操作
 */
public class NewDynamicDao {
    /**
     * Used for every BmpDdklDatabase.getInstance call; in the shared instance it is the context
     * passed to the first getInstance call.
     */
    private Context context;
    private static NewDynamicDao mInstance;

    public NewDynamicDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance. The context argument is used only on that first call, so
     * later callers get the DAO bound to the first context; the public constructor still allows
     * separate instances.
     */
    public static NewDynamicDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewDynamicDao(context);
        }
        return mInstance;
    }

    /**
     * 分页查询活动消息
     *
     * <pre> 排序：倒 </pre>
     *
     * @param page 页码
     * @param loginId
     * @param memberId
     * @return
     */
    public List<NewDynamic> findShowMessages(int page, String loginId, String memberId) {
        // Pages hold 20 rows, and a page of zero or below is treated as page 1.
        int pageSize = 20;
        if (page <= 0) {
            page = 1;
        }
        List<NewDynamic> dyns = new ArrayList<NewDynamic>();
        // 取最新的 page * 20 条记录，再按 id 倒序排列
        String sql = "select * from (select * from t_dynamic where loginId=" + quote(loginId) + " and memberId=" +
                quote(memberId) + " order by id desc limit " + (page * pageSize) + ") order by id desc";
        // The limit grows with the page: page 3 gives limit 60, so the result holds the newest 60
        // rows, which is every page up to the third, not rows 41 to 60 alone. The outer order
        // keeps the newest first.
        Cursor cursor = BmpDdklDatabase.getInstance(context).rawQuery(sql);
        // If no cursor comes back, the empty list created above is returned.
        if (cursor != null) {
            dyns = convertToList(cursor);
            cursor.close();
        }
        return dyns;
    }

    /**
     * 根据topicid 获取查询该活动号下所有活动消息
     *
     * @param loginId
     * @param topicId
     * @return
     */
    public List<NewDynamic> findAllMsg(String loginId, String topicId) {
        // Newest timestamp first; no match gives an empty list.
        Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_dynamic", null, "loginId=? and topicId=?",
                new String[]{loginId, topicId}, null, null, "timestamp desc");
        List<NewDynamic> list = convertToList(cursor);
        cursor.close();
        return list;
    }

    /**
     * 根据主键查询
     *
     * @param loginId
     * @param dynId
     * @return
     */
    public NewDynamic getMemberById(String loginId, String dynId) {
        // Only the first matching row is mapped, and null is returned when none match.
        Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_dynamic", null, "loginId=? and dynamicId=?",
                new String[]{loginId, dynId}, null, null, null);
        NewDynamic dyn = getEntityByMoveToFirst(cursor);
        cursor.close();
        return dyn;
    }

    /**
     * 根据member id获取查询该客户下所有活动消息总数
     *
     * @param loginId
     * @param memberId
     * @return
     */
    public long getAllCount(String loginId, String memberId) {
        long count = 0;
        // If anything throws, the exception is logged and the result stays 0.
        try {
            String countsql = "select count(id) from t_dynamic where loginId=" + quote(loginId) + " and memberId=" +
                    quote(memberId);
            Cursor countCursor = BmpDdklDatabase.getInstance(context).rawQuery(countsql);
            if (countCursor != null) {
                // A count query yields exactly one row, so column 0 of that row is the total.
                countCursor.moveToFirst();
                count = countCursor.getLong(0);
            }
            countCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取查询所有未读活动消息总数
     *
     * @param loginId
     * @return
     */
    public long getAllUnReadCount(String loginId) {
        long count = 0;
        try {
            // The where clause tests t_member_info columns, so activity rows with no matching
            // member row get nulls there and drop out. What remains is unread rows whose member is
            // a fan with haveAction Y and memberType 0. Only column 0, the count, is read; the
            // other selected columns are ignored.
            String countsql = "select count(t_dynamic.id), t_member_info.haveAction, t_member_info.memberType, t_member_info.isFans from t_dynamic left join t_member_info on t_dynamic.memberId = t_member_info.custId and t_dynamic.loginId = t_member_info.loginId where t_dynamic.isRead='0' and t_dynamic.loginId=" + quote(loginId) + " and t_member_info.isFans='Y' and  t_member_info.haveAction='Y' and t_member_info.memberType='0'";
            Cursor countCursor = BmpDdklDatabase.getInstance(context).rawQuery(countsql);
            if (countCursor != null) {
                countCursor.moveToFirst();
                count = countCursor.getLong(0);
            }
            countCursor.close();
        } catch (Exception e) {
        }
        // Exceptions are swallowed without logging, so any failure reads as 0.
        return count;
    }

    /**
     * 批量更新活动消息已读/未读状态
     *
     * @param loginId
     * @param topicId
     * @param isRead
     */
    public void batchUpdateDyn(String loginId, String topicId, String isRead) {
        try {
            ContentValues values = new ContentValues();
            values.put("isRead", isRead);
            // Only rows still marked '0' are changed, so this moves the unread rows of one topic
            // to the given state and leaves rows with any other value alone.
            BmpDdklDatabase.getInstance(context).update("t_dynamic", values, "loginId=? and topicId=? and " +
                    "isRead='0'", new String[]{loginId, topicId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新的活动记录
     *
     * @param dyn
     * @return
     */
    public String insert(NewDynamic dyn) {
        String sId = null;
        try {
            ContentValues values = DBUtil.getContentValues(dyn);
            long id = BmpDdklDatabase.getInstance(context).insert("t_dynamic", values);
            // The new row id becomes a string and is set on dyn, so the caller's object carries
            // its local key. If anything throws, null is returned and dyn keeps its old id.
            sId = String.valueOf(id);
            dyn.setId(sId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sId;
    }

    /**
     * 更新活动消息
     *
     * @param dyn
     */
    public void update(NewDynamic dyn) {
        // Both values are needed for the where clause; if either is null, nothing is written.
        if (dyn.getLoginId() == null || dyn.getDynamicId() == null) {
            return;
        }
        try {
            ContentValues values = DBUtil.getContentValues(dyn);
            BmpDdklDatabase.getInstance(context).update("t_dynamic", values, "loginId=? and dynamicId=?",
                    new String[]{dyn.getLoginId(), dyn.getDynamicId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询该消息是否已经存在
     *
     * @param loginId
     * @param dynId
     * @return
     */
    public String isExist(String loginId, String dynId) {
        String s = null;
        // With a null key no query runs and the method returns null.
        if (loginId != null && dynId != null) {
            NewDynamic dyn = getMemberById(loginId, dynId);
            // 判断记录是否存在，如果存在返回主键id
            if (dyn != null) {
                // The returned value is the local row id, not the dynamicId that was searched for.
                s = dyn.getId();
            }
        }
        return s;
    }

    /**
     * 更新或插入
     *
     * @param dyn
     * @return 返回消息主键
     */
    public String updateOrInsert(NewDynamic dyn) {
        String sId = isExist(dyn.getLoginId(), dyn.getDynamicId());
        // Null means no row for this loginId and dynamicId, so a new row is added; otherwise the
        // existing row is rewritten in place.
        if (sId == null) {
            // 插入
            sId = insert(dyn);
        } else {
            // 更新
            update(dyn);
        }
        // In the update case this puts the existing row id on the entity. In the insert case it
        // repeats what insert did, or sets null if insert failed.
        dyn.setId(sId);
        return sId;
    }

    /**
     * 游标转实体集合
     *
     * @param cursor
     * @return
     */
    private List<NewDynamic> convertToList(Cursor cursor) {
        List<NewDynamic> fileList = new ArrayList<NewDynamic>();
        // moveToFirst guards the do-while loop, so an empty cursor gives an empty list instead of
        // a read from a missing row.
        if (cursor.moveToFirst()) {
            do {
                NewDynamic obj = getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private NewDynamic getEntityByMoveToFirst(Cursor cursor) {
        NewDynamic obj = null;
        if (cursor.moveToFirst()) {
            obj = getEntity(cursor);
        }
        return obj;
    }

    /**
     * 通过反射从游标中获取实体
     *
     * @param cursor
     * @return NewDynamic
     */
    private NewDynamic getEntity(Cursor cursor) {
        // The cast relies on DBUtil.getObject returning an instance of the class it is given.
        NewDynamic obj = (NewDynamic) DBUtil.getObject(cursor, NewDynamic.class);
        return obj;
    }

    // 转为带引号并转义的SQL字符串字面量
    private static String quote(String value) {
        // String.valueOf turns null into the text null, so a null key is matched as that quoted
        // word rather than as SQL NULL. The result already includes its surrounding single quotes.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
