/*
 * Keeps the local member table in step with the server and reads it back. asyncGetMembers posts
 * the logged-in dealer, store and saler ids to CRM_LIST on a new thread. It copies each returned
 * Member into a MemberInfo, upserts it through MemberInfoDao, and then broadcasts
 * ACTION_MEMBER_UPDATE. findMembers reads the stored rows for the current login id synchronously,
 * so listeners of that broadcast can reload through it.
 */
package cn.lantavik.bmp.ui.member.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.lantavik.bmp.bean2.Member;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.ResponseBean;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;
import cn.lantavik.bmp.utils.Tools;

import java.util.List;

import org.json.JSONObject;

public class MemberListPresenter {

    private Handler mHandler;

    private Context mContext;

    public MemberListPresenter(Context context) {
        this.mContext = context;
        // Handler() binds to the looper of the constructing thread, so the presenter has to be
        // created on a thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    public void asyncGetMembers() {
        // The blocking SyncHttpHandler call and the DAO writes run here, off the caller's thread,
        // and nothing is returned to the caller directly.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("dealerId", BMPAppManager.getLoginInfo().getDelearId());
                    obj.put("storeId", BMPAppManager.getLoginInfo().getStoreId());
                    obj.put("salerId", BMPAppManager.getLoginInfo().getSalerId());
                    // The empty anonymous subclass records List<Member> as its generic superclass
                    // type, which a plain new ResponseBean instance would not carry.
                    ResponseBean<List<Member>> res = SyncHttpHandler.getInstance().post(UrlConstant.CRM_LIST, obj,
                            new ResponseBean<List<Member>>() {
                            });

                    if (res != null && res.isSuccess()) {
                        // The login id is read once, so every row stored in this pass belongs to
                        // the same login, and findMembers later filters on it.
                        String loginId = BMPAppManager.getLoginId();
                        List<Member> n_list = res.getValues();
                        for (int i = 0; i < n_list.size(); i++) {
                            Member member = n_list.get(i);

                            MemberInfo memberInfo = new MemberInfo();
                            memberInfo.setCustId(member.getCustId());
                            memberInfo.setLoginId(loginId);
                            memberInfo.setOpenId(member.getOpenId());
                            memberInfo.setOrgId(member.getOrgId());
                            memberInfo.setCustName(member.getCustName());
                            memberInfo.setWxNiceName(member.getWxNiceName());
                            memberInfo.setCustRemark(member.getCustRemark());
                            memberInfo.setIsMember(member.getIsMember());
                            memberInfo.setImgUrl(member.getImgUrl());
                            memberInfo.setAttentionDate(member.getAttentionDate());
                            memberInfo.setScanDate(member.getScanDate());
                            memberInfo.setPhone(member.getPhone());
                            memberInfo.setCustRelationsId(member.getCustRelationsId());
                            memberInfo.setIsImportant(member.getIsImportant());
                            memberInfo.setRemark(member.getRemark());
                            // Every row from this request is stored as member type 0 and marked as
                            // a fan, whatever the server sent.
                            memberInfo.setMemberType(0);
                            memberInfo.setHaveAction(member.getHaveAction());
                            memberInfo.setIsFans("Y");

                            String majorTime = member.getMajorTime();
                            // An empty majorTime falls back to the current date, so no stored row
                            // is left without one.
                            if (Tools.isEmpty(majorTime)) {
                                majorTime = DatePatternUtils.getDate();
                            }

                            memberInfo.setMajorTime(majorTime);

                            // Rows are written one at a time. If an exception stops the loop, the
                            // rows already written stay in the table and the broadcast is skipped.
                            MemberInfoDao.getInstance(mContext).updateOrInsert(memberInfo);
                        }

                        // The broadcast is sent only after every row has been stored, so receivers
                        // never reload a half-written list.
                        Intent intent = new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
                        mContext.sendBroadcast(intent);

                    }
                } catch (Exception e) {
                    // Network, JSON and DAO failures all end here, and they are only logged: the
                    // caller is not notified and no broadcast is sent.
                    DLog.w("memberframent", "异步获取客户信息失败： " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * 查找客户信息
     */
    public List<MemberInfo> findMembers(){
        // Runs on the calling thread and returns only the rows stored under the current login id.
        return MemberInfoDao.getInstance(mContext).findMembers(BMPAppManager.getLoginId());
    }
}
