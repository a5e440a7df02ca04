/*
 * Stores and reads chat messages in the t_msg table of BmpDdklDatabase as NewMsg objects, with the
 * same layout as the activity DAO. DBUtil builds entities from cursor rows, through convertToList
 * for lists and getEntityByMoveToFirst for a single row. updateOrInsert combines isExist, which
 * looks the row up by loginId and msgId, with insert or update, and then sets the resulting id on
 * the message. Paged reads take the newest messages but return them in ascending id order, so a
 * conversation reads oldest first.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cn.lantavik.bmp.bean2.NewMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息强相关的数据库操作
 */
public class NewMsgDao {
    /**
     * Used for every BmpDdklDatabase.getInstance call; in the shared instance it is the context
     * from the first getInstance call.
     */
    private Context context;
    private static NewMsgDao mInstance;

    public NewMsgDao(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on first use. Later calls ignore their context argument, and the
     * public constructor can still make separate instances.
     */
    public static NewMsgDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewMsgDao(context);
        }
        return mInstance;
    }

    /**
     * 分页查询所有聊天记录
     * <pre> 排序：正 </pre>
     *
     * @param page 页码
     * @param loginId
     * @param memberId
     * @return
     */
    public List<NewMsg> findShowMessages(int page, String loginId, String memberId) {
        int pageSize = 20;
        // Pages hold 20 rows, and a page of zero or below becomes page 1.
        if (page <= 0) {
            page = 1;
        }
        List<NewMsg> messages = new ArrayList<NewMsg>();
        // 取最新的 page * 20 条记录，再按 id 正序排列
        String sql = "select * from (select * from t_msg where loginId=" + quote(loginId) + " and memberId=" + quote(memberId) + " order by id desc limit " + (page * pageSize) + ") order by id asc";
        // Example: page 2 gives limit 40. The inner select takes the 40 newest messages, and the
        // outer order by id asc returns them oldest first, with the newest at the end of the list.
        Cursor cursor = BmpDdklDatabase.getInstance(context).rawQuery(sql);
        // Without a cursor, the empty list created above is returned.
        if (cursor != null) {
            messages = convertToList(cursor);
            cursor.close();
        }
        return messages;
    }

    /**
     * 查询所有消息
     *
     * @param loginId
     * @return
     */
    public List<NewMsg> findAllMsg(String loginId) {
        // Every message for the login, oldest timestamp first; unlike the paged query there is no
        // limit.
        Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg", null, "loginId=?", new String[]{loginId}, null, null, "timestamp asc");
        List<NewMsg> list = convertToList(cursor);
        cursor.close();
        return list;
    }

    /**
     * 根据topicid 获取查询该活动号下所有聊天记录
     * @param loginId
     * @param topicId
     * @return
     */
    public List<NewMsg> findAllMsg(String loginId, String topicId) {
        // Same ordering as the single-argument overload, narrowed to one topicId.
        Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg", null, "loginId=? and topicId=?", new String[]{loginId, topicId}, null, null, "timestamp asc");
        List<NewMsg> list = convertToList(cursor);
        cursor.close();
        return list;
    }

    /**
     * 根据主键查询
     *
     * @param loginId
     * @param msgId
     * @return
     */
    public NewMsg getMemberById(String loginId, String msgId) {
        // Returns the first matching row, or null when none match.
        Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg", null, "loginId=? and msgId=?", new String[]{loginId, msgId}, null, null, null);
        NewMsg info = getEntityByMoveToFirst(cursor);
        cursor.close();
        return info;
    }

    /**
     * 根据member id获取查询该客户消息总数
     *
     * @param loginId
     * @param memberId
     * @return
     */
    public long getAllCount(String loginId, String memberId) {
        long count = 0;
        try {
            // The sender filter keeps only rows whose sender equals memberId, so messages sent to
            // that member are not counted.
            String countsql = "select count(id) from t_msg where loginId=" + quote(loginId) + " and memberId=" + quote(memberId) + " and sender=" + quote(memberId);
            Cursor countCursor = BmpDdklDatabase.getInstance(context).rawQuery(countsql);
            if (countCursor != null) {
                countCursor.moveToFirst();
                // A count query yields exactly one row, so column 0 is the total.
                count = countCursor.getLong(0);
            }
            countCursor.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 查询所有未读消息总数
     *
     * @param loginId
     * @return
     */
    public long getAllUnReadCount(String loginId) {
        long count = 0;
        try {
            // Counts unread messages whose member row is a fan and either has haveAction Y, or has
            // haveAction N with isMember Y. Because the where clause tests t_member_info columns,
            // messages without a matching member row drop out. Only column 0 is read.
            String countsql = "select count(t_msg.id), t_member_info.isMember,t_member_info.haveAction, t_member_info.isFans from t_msg left join t_member_info on t_msg.memberId = t_member_info.custId and t_msg.loginId = t_member_info.loginId where t_msg.isRead='0' and t_msg.loginId=" + quote(loginId) + "and t_member_info.isFans='Y' and (t_member_info.haveAction='Y' or (t_member_info.haveAction='N'and t_member_info.isMember='Y'))";
            Cursor countCursor = BmpDdklDatabase.getInstance(context).rawQuery(countsql);
            if (countCursor != null) {
                countCursor.moveToFirst();
                count = countCursor.getLong(0);
            }
            countCursor.close();
        } catch (Exception e) {
        }
        // Exceptions are swallowed without logging, so any failure gives 0.
        return count;
    }

    /**
     * 批量更新消息已读/未读状态
     *
     * @param loginId
     * @param topicId
     * @param isRead
     */
    public void batchUpdateMsg(String loginId, String topicId, String isRead) {
        try {
            ContentValues values = new ContentValues();
            values.put("isRead", isRead);
            // Only rows still at '0' are touched, so unread messages of the topic move to the
            // given state and other rows stay as they are.
            BmpDdklDatabase.getInstance(context).update("t_msg", values, "loginId=? and topicId=? and " +
                    "isRead='0'", new String[]{loginId, topicId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新的消息
     *
     * @param mInfo
     * @return
     */
    public String insert(NewMsg mInfo) {
        String sId = null;
        try {
            ContentValues values = DBUtil.getContentValues(mInfo);
            long id = BmpDdklDatabase.getInstance(context).insert("t_msg", values);
            // The row id is stored as a string on mInfo. On an exception, null is returned and
            // mInfo keeps its old id.
            sId = String.valueOf(id);
            mInfo.setId(sId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sId;
    }

    /**
     * 更新消息
     *
     * @param msg
     */
    public void update(NewMsg msg) {
        // Both values feed the where clause; if either is null, nothing is written.
        if (msg.getLoginId() == null || msg.getMsgId() == null) {
            return;
        }
        try {
            ContentValues values = DBUtil.getContentValues(msg);
            BmpDdklDatabase.getInstance(context).update("t_msg", values, "loginId=? and msgId=?", new String[]{msg
                    .getLoginId(), msg.getMsgId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询该消息是否已经存在
     *
     * @param loginId
     * @param msgId
     * @return
     */
    public String isExist(String loginId, String msgId) {
        String s = null;
        if (loginId != null && msgId != null) {
            // Runs its own query with the same where clause as getMemberById, so it finds the same
            // row.
            Cursor cursor = BmpDdklDatabase.getInstance(context).query("t_msg", null, "loginId=? and msgId=?", new
                    String[]{loginId, msgId}, null, null, null);
            NewMsg msg = getEntityByMoveToFirst(cursor);
            cursor.close();
            // 判断记录是否存在，如果存在返回主键id
            if (msg != null) {
                // Returns the local row id, not the msgId that was searched for.
                s = msg.getId();
            }
        }
        return s;
    }

    /**
     * 更新或插入
     *
     * @param msg
     * @return 返回消息主键
     */
    public String updateOrInsert(NewMsg msg) {
        String sId = isExist(msg.getLoginId(), msg.getMsgId());
        // Null means no stored row for this loginId and msgId, so a new row is added; otherwise
        // the existing row is rewritten.
        if (sId == null) {
            // 插入
            sId = insert(msg);
        } else {
            // 更新
            update(msg);
        }
        // For updates this puts the existing row id on msg; after an insert that failed it sets
        // null.
        msg.setId(sId);
        return sId;
    }

    /**
     * 游标转实体集合
     *
     * @param cursor
     * @return
     */
    private List<NewMsg> convertToList(Cursor cursor) {
        List<NewMsg> fileList = new ArrayList<NewMsg>();
        // moveToFirst guards the do-while loop, so an empty cursor yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                NewMsg obj = getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private NewMsg getEntityByMoveToFirst(Cursor cursor) {
        NewMsg obj = null;
        if (cursor.moveToFirst()) {
            obj = getEntity(cursor);
        }
        return obj;
    }

    /**
     * 通过反射从游标中获取实体
     *
     * @param cursor
     * @return NewMsg
     */
    private NewMsg getEntity(Cursor cursor) {
        NewMsg obj = (NewMsg) DBUtil.getObject(cursor, NewMsg.class);
        return obj;
    }

    // 转为带引号并转义的SQL字符串字面量
    private static String quote(String value) {
        // String.valueOf turns null into the text null, so a null value is compared as that quoted
        // word rather than as SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
