/*
 * Shows one customer's details, first from the local database and then from a server refresh, and
 * lets the user edit them. Views can edit the important flag, follow status, remark name and
 * notes, and can also dial the phone or open the chat. onCreate must run initView, then updateUI,
 * then initData: updateUI fills the views and sets mMember, and initData needs mMember's custId to
 * request fresh data. mMember, memberId, mLoginId and custRelationsId are shared by every handler.
 * Successful edits are written back through MemberInfoDao, and some also send the
 * ACTION_MEMBER_UPDATE broadcast.
 */
package cn.lantavik.bmp.ui.member.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.download.AsynImageLoader;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.NetBeanCallBack;
import cn.lantavik.bmp.net.NetCallBack;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.chatting.common.DatePatternUtils;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.wheelview.adapter.ArrayWheelAdapter;
import cn.lantavik.bmp.widget.WheelSelectPopupWindow;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(isShow = true, titleValue = "客户详情")
public class MemberInfoAct extends BaseActivity implements OnClickListener {

    /**
     * Application context, used for DAO access, toasts, resources and analytics events; the dialog
     * and popup use the activity instead.
     */
    private Context mContext;

    private TextView tv_status;

    private ImageView iv_user_head;

    private TextView tv_name;
    private LinearLayout ll_remark_name;
    private TextView tv_remark_name;
    private TextView tv_nickname;
    private TextView tv_first_date;
    private TextView tv_last_date;
    private TextView tv_phone;
    private TextView tv_important;
    private TextView tv_msg_count;
    private TextView tv_dyn_count;
    /**
     * Current customer record; null until updateUI finds a local row, and the edit handlers refuse
     * to act while it is null.
     */
    private MemberInfo mMember;
    private String mLoginId;
    /**
     * Customer id from the launching intent; together with mLoginId it is the key for every local
     * lookup.
     */
    private String memberId;
    private LinearLayout ll_status;
    private WheelSelectPopupWindow mSelectPopupWindow;
    private String headImgUrl;
    private TextView content;
    private TextView bianji;
    /**
     * Relation id taken from the local record; it is the key sent with every CRM_RELATION_UPDATE
     * post.
     */
    private String custRelationsId;
    /**
     * Chat topic for this customer, or null if none is stored locally; the message button does
     * nothing while it is null.
     */
    private MsgTopic mTopic = null;
    private LinearLayout sendcall;
    private LinearLayout sendmsg;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the notes editor started from tv_top_5; only its result code 1
        // triggers a reload of the remark text.
        if (requestCode == 0 && resultCode == 1) {
            MemberInfo member = MemberInfoDao.getInstance(mContext).getMemberByCustId(mLoginId, memberId);
            if (member != null) {
                mMember = member;
                String remark = member.getRemark();
                Log.i("123", "1==>" + remark);
                content.setText(remark);
            }
        }
        // Request code 3 is EditNameActivity started from ll_remark_name; result code 2 means the
        // name changed, so both name views are refreshed and other screens are told by broadcast.
        if (requestCode == 3 && resultCode == 2) {
            MemberInfo member = MemberInfoDao.getInstance(mContext).getMemberByCustId(mLoginId, memberId);
            if (member != null) {
                mMember = member;
                String newRetainName = mMember.getShowName();
                Log.i("123", "1==>" + newRetainName);
                tv_name.setText(newRetainName);
                tv_remark_name.setText(newRetainName);
                Intent intent = new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
                BMPAppManager.getContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login id and intent extras are read before any view setup because updateUI and the DAO
        // lookups depend on them.
        mContext = getApplicationContext();
        mLoginId = BMPAppManager.getLoginId();
        setContentView(R.layout.activity_member_info);
        memberId = getIntent().getStringExtra("memberId");
        headImgUrl = getIntent().getStringExtra("headImgUrl");
        // Without a memberId no view is bound and no data is loaded, so the screen stays an empty
        // layout.
        if (null != memberId) {
            mTopic = MsgTopicDao.getInstance(mContext).getMsgTopicById(mLoginId, memberId);
            initView();
            updateUI();
            initData();
            // The guide flag defaults to true, so the guide appears until createGuideUI stores
            // false.
            boolean isFrist = BmpPrefUtil.getBoolean("frist_member_info", true);
            if (isFrist) {
                // Show the guide once the layout has been measured
                mActivityLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so later layout passes cannot show
                        // the guide a second time.
                        mActivityLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        createGuideUI();
                    }
                });
            }
        }

    }

    /**
     * Binds the views and routes clicks on the status row, remark-name row, important label, edit
     * label, call row and message row to onClick; it must run before updateUI touches any view.
     */
    private void initView() {
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_status.setOnClickListener(this);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_first_date = (TextView) findViewById(R.id.tv_first_date);
        tv_last_date = (TextView) findViewById(R.id.tv_last_date);
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_remark_name = (LinearLayout) findViewById(R.id.ll_remark_name);
        ll_remark_name.setOnClickListener(this);
        tv_remark_name = (TextView) findViewById(R.id.tv_remark_name);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone_no);
        tv_important = (TextView) findViewById(R.id.tv_important);
        tv_important.setOnClickListener(this);
        tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
        tv_dyn_count = (TextView) findViewById(R.id.tv_dyn_count);
        content = (TextView) this.findViewById(R.id.tv_top);
        bianji = (TextView) this.findViewById(R.id.tv_top_5);
        bianji.setOnClickListener(this);
        sendmsg = (LinearLayout) findViewById(R.id.tv_2);
        sendcall = (LinearLayout) findViewById(R.id.tv_1);
        sendmsg.setOnClickListener(this);
        sendcall.setOnClickListener(this);

    }

    /**
     * Reads the customer from MemberInfoDao and writes every field into the views; it does nothing
     * if no local row exists, leaving mMember as it was.
     */
    public void updateUI() {
        MemberInfo member = MemberInfoDao.getInstance(mContext).getMemberByCustId(mLoginId, memberId);
        if (member != null) {
            mMember = member;
            custRelationsId = member.getCustRelationsId();
            tv_first_date.setText(DateUtil.getShortYearDate(member.getScanDate()));
            tv_last_date.setText(DateUtil.getShortYearDate(member.getLastActionDate()));
            String nickname = member.getWxNiceName();
            String isAction = member.getHaveAction();
            tv_name.setText(member.getShowName());
            // A haveAction of "N" shows a grey head image and a black name; otherwise the image is
            // in colour and the name uses col_fd6d30 only when isMember is "Y".
            if (isAction.equals("N")) {
                AsynImageLoader.getAsynImageLoader().showGreyImageAsyn(iv_user_head, headImgUrl,
                        R.drawable.ic_default_mhead);
                tv_name.setTextColor(Color.BLACK);
            } else {
                AsynImageLoader.getAsynImageLoader().showImageAsyn(iv_user_head, headImgUrl,
                        R.drawable.ic_default_mhead);
                String isMember = member.getIsMember();
                if ("Y".equals(isMember)) {
                    tv_name.setTextColor(mContext.getResources().getColor(R.color.col_fd6d30));
                } else {
                    tv_name.setTextColor(Color.BLACK);
                }
            }
            tv_nickname.setText("微信昵称：" + (nickname == null ? "" : nickname));
            tv_remark_name.setText(member.getShowName());
            String phone = member.getPhone();
            tv_phone.setText(member.getPhone());
            // The call row is hidden when there is no phone number, matching the guard in onClick
            // that only dials a non-empty number.
            if (Tools.isEmpty(phone)) {
                sendcall.setVisibility(View.GONE);
            } else {
                sendcall.setVisibility(View.VISIBLE);
            }
            String important = member.getIsImportant();
            // The label text doubles as the flag's state: onClick compares it to decide whether
            // the next tap sets or clears the flag.
            if (important != null && important.equals("Y")) {
                tv_important.setText("取消标记");
            } else {
                tv_important.setText("标记重要客户");
            }
            // Message and dynamic counts come from local tables, not from the server record.
            tv_msg_count.setText(String.valueOf(NewMsgDao.getInstance(mContext).getAllCount(mLoginId, memberId)));
            tv_dyn_count.setText(String.valueOf(NewDynamicDao.getInstance(mContext).getAllCount(mLoginId, memberId)));
            String status = member.getFollowStatus();
            // Codes "1", "2" and "3" map to the three labels; any other value leaves tv_status at
            // its previous text.
            if (status != null) {
                if (status.equals("1")) {
                    tv_status.setText("跟进中");
                }
                if (status.equals("2")) {
                    tv_status.setText("已成交");
                }
                if (status.equals("3")) {
                    tv_status.setText("无意向");
                }
            }
            content.setText(mMember.getRemark());

        }
    }

    /**
     * Asks CRM_DETAIL_GET for fresh data using custId and the store id; it is skipped when
     * updateUI found no local row or the row has no custId.
     */
    private void initData() {
        if (null != mMember && !TextUtils.isEmpty(mMember.getCustId())) {
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("custId", mMember.getCustId());
                obj.put("storeId",
                        BMPAppManager.getLoginInfo().getStoreId());
                HttpHandler.getInstance().post(UrlConstant.CRM_DETAIL_GET, obj,
                        new NetBeanCallBack<MemberInfo>() {
                            // Server errors and exceptions are silently ignored, so the screen
                            // keeps showing the local data.
                            @Override
                            public void onException(String errorCode, String errorMsg) {
                            }

                            @Override
                            public void onError(Exception e) {
                            }

                            @Override
                            public void onSuccess(MemberInfo result, String executeStatus) {
                                Log.i("123", "memberinfo==>" + executeStatus);
                                if (result != null) {
                                    // The server object lacks the local row id and login id, so
                                    // they are copied from the old record; this lets the DAO
                                    // update hit the same row before updateUI re-reads it.
                                    result.setId(mMember.getId());
                                    result.setCustId(mMember.getCustId());
                                    result.setLoginId(BMPAppManager.getLoginId());
                                    mMember = result;
                                    MemberInfoDao.getInstance(mContext).update(result);
                                    updateUI();
                                    Intent intent = new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
                                    BMPAppManager.getContext().sendBroadcast(intent);
                                }
                            }
                        });
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        JSONObject obj = null;
        switch (v.getId()) {
            case R.id.tv_important:
                MobclickAgent.onEvent(mContext, "isImportant");
                // The label currently shown decides the direction: "标记重要客户" sends "Y" and the
                // opposite label; anything else sends "N". The label only swaps after the server
                // confirms.
                if (tv_important.getText().toString().equals("标记重要客户")) {
                    final String isImportant = "Y";
                    final String newLabel = "取消标记";
                    try {
                        obj = new JSONObject();
                        obj.put("custRelationsId", custRelationsId);
                        obj.put("isImportant", isImportant);
                        final String successmsg = "标记成功";
                        final String emsg = "标记失败";
                        httpUpdate(obj, successmsg, emsg, tv_important, newLabel, isImportant);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    final String newLabel = "标记重要客户";
                    final String isImportant = "N";
                    try {
                        obj = new JSONObject();
                        obj.put("custRelationsId", custRelationsId);
                        obj.put("isImportant", isImportant);
                        final String successmsg = "取消标记成功";
                        final String emsg = "取消标记失败";
                        httpUpdate(obj, successmsg, emsg, tv_important, newLabel, isImportant);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            case R.id.ll_remark_name:
                MobclickAgent.onEvent(mContext, "remarkName");
                if (null == mMember) {// 本地没有客户信息时不能修改
                    break;
                }
                // The current remark name is passed as oldName; request code 3 routes the result
                // to the matching branch of onActivityResult.
                Intent in = new Intent(getApplicationContext(), EditNameActivity.class);
                in.putExtra("custId", mMember.getCustId());
                in.putExtra("oldName", tv_remark_name.getText().toString());
                startActivityForResult(in, 3);
                break;
            case R.id.ll_status:
                MobclickAgent.onEvent(mContext, "followStatus");
                if (null == mMember) {// 本地没有客户信息时不能修改
                    break;
                }
                // Wheel positions 0, 1 and 2 correspond to follow-status codes "1", "2" and "3".
                final String[] items = new String[]{"跟进中", "已成交", "无意向"};
                ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
                        MemberInfoAct.this, items);
                mSelectPopupWindow = new WheelSelectPopupWindow(MemberInfoAct.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen label is turned back into a code, e.g. picking index 1 gives
                        // "已成交" and therefore code "2"; any label other than the first two falls
                        // through to "3".
                        String status = items[mSelectPopupWindow.getCurrentItem()];
                        Log.i("123", "1==>" + status);
                        final String followStatus;
                        String code;
                        if (status.equals("跟进中")) {
                            code = "1";
                        } else if (status.equals("已成交")) {
                            code = "2";
                        } else {
                            code = "3";
                        }
                        followStatus = code;
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("custRelationsId", custRelationsId);
                            obj.put("followStatus", code);
                            HttpHandler.getInstance().post(UrlConstant.CRM_RELATION_UPDATE, obj, new NetCallBack() {
                                @Override
                                public void onSuccess(String result, String executeStatus) {
                                    // Only a success executeStatus changes the view and the local
                                    // record; unlike httpUpdate, no broadcast is sent here.
                                    if (HttpUtil.isSuccess(executeStatus)) {
                                        tv_status.setText(status);
                                        Toast.makeText(getApplicationContext(), "状态更新成功", Toast.LENGTH_SHORT).show();
                                        mMember.setLoginId(mLoginId);
                                        mMember.setFollowStatus(followStatus);
                                        // Login id and custId are set on mMember before the DAO
                                        // update, which suggests the update is keyed by them.
                                        mMember.setCustId(memberId);
                                        MemberInfoDao.getInstance(mContext).update(mMember);
                                    }
                                }

                                @Override
                                public void onException(String errorCode, String errorMsg) {
                                    Toast.makeText(getApplicationContext(), "状态更新失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(getApplicationContext(), "状态更新失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, arrayWheelAdapter);

                // The wheel opens on the current status: "3" selects index 2, "2" selects index 1,
                // and null or anything else selects index 0.
                String status = mMember.getFollowStatus();
                if ("3".equals(status)) {
                    mSelectPopupWindow.setCurrentItem(2);
                } else if ("2".equals(status)) {
                    mSelectPopupWindow.setCurrentItem(1);
                } else {
                    mSelectPopupWindow.setCurrentItem(0);
                }
                mSelectPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.tv_top_5:
                MobclickAgent.onEvent(mContext, "memberedit");
                if (null == mMember) {// 本地没有客户信息时不能修改
                    break;
                }
                // The current notes text is handed to DataActivity; request code 0 makes
                // onActivityResult reload the remark afterwards.
                Intent i = new Intent(getApplicationContext(), DataActivity.class);
                i.putExtra("custRelationsId", custRelationsId);
                i.putExtra("custId", mMember.getCustId());
                i.putExtra("content", content.getText().toString());
                startActivityForResult(i, 0);
                break;
            case R.id.tv_1:
                MobclickAgent.onEvent(mContext, "memberinfoCall");
                if (null != mMember && !Tools.isEmpty(mMember.getPhone())) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still presses call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + mMember.getPhone()));
                    startActivity(intent);
                }
                break;
            case R.id.tv_2:
                MobclickAgent.onEvent(mContext, "memberinfoMSG");
                if (null != mTopic) {
                    // The stored topic is passed as an extra, so IMChatActivity opens this
                    // customer's conversation directly.
                    Intent intent = new Intent(MemberInfoAct.this, IMChatActivity.class);
                    intent.putExtra("topic", mTopic);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void back() {
        super.back();
    }

    private void createGuideUI() {
        // The flag is cleared before the dialog shows, so the guide never returns, even if the
        // dialog is left without pressing the button.
        BmpPrefUtil.putBoolean("frist_member_info", false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_member_info_guide, null);
        // The dialog takes the activity rather than mContext, because a dialog window needs an
        // activity's window token.
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(contentView);
        dialog.show();
        final View iView = contentView.findViewById(R.id.iv_guide_3);

        // Align the guide image with the follow-status row
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int[] location = new int[2];
        tv_status.getLocationOnScreen(location);
        // Bottom padding pushes the guide image up so it sits just above the status row. For
        // example, with a 1920 px screen, the row's top at y=600, a row height of 120 and 11dp
        // converting to 33 px, the padding is 1920-600-120-33 = 1167 px.
        int bottom = height - location[1] - tv_status.getHeight() - CommonUtils.dip2px(mContext, 11.0F);
        iView.setPadding(0, 0, iView.getPaddingRight(), bottom);

        View knowView = contentView.findViewById(R.id.iv_guide_know);
        knowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DLog.d("memberInfo", "createGuideUI");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts a relation update for the important flag. On success it stores the flag and the
     * current time as majorTime, swaps the label on v to newLabel, and broadcasts ACTION_MEMBER_UPDATE so
     * other screens reload. On a failure callback it shows only emsg and leaves the state
     * unchanged.
     */
    public void httpUpdate(JSONObject obj, final String successmsg, final String emsg, final TextView v, final String newLabel, final String isImportant) {
        HttpHandler.getInstance().post(UrlConstant.CRM_RELATION_UPDATE, obj, new NetCallBack() {
            @Override
            public void onSuccess(String result, String executeStatus) {
                Log.i("123", "xx===>" + executeStatus);
                if (HttpUtil.isSuccess(executeStatus)) {
                    Toast.makeText(getApplicationContext(), successmsg,
                            Toast.LENGTH_SHORT).show();
                    // Login id and custId are reset on mMember before saving, just as in the
                    // follow-status update, so the DAO row matches this customer.
                    mMember.setIsImportant(isImportant);
                    mMember.setLoginId(mLoginId);
                    mMember.setCustId(memberId);
                    String majorTime = DatePatternUtils.getDate();
                    mMember.setMajorTime(majorTime);
                    MemberInfoDao.getInstance(mContext).update(mMember);
                    // The label changes only here, after a confirmed success, so a failed request
                    // leaves the toggle state as it was.
                    v.setText(newLabel);

                    Intent intent = new Intent("cn.lantavik.bmp.ACTION_MEMBER_UPDATE");
                    BMPAppManager.getContext().sendBroadcast(intent);
                }
            }

            @Override
            public void onException(String errorCode, String errorMsg) {
                Toast.makeText(getApplicationContext(), emsg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getApplicationContext(), emsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
