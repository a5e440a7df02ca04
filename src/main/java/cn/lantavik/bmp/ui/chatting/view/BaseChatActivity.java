/*
 * Base chat screen; subclasses implement sendMessage(format, content, optionalContent), which this
 * class calls for each outgoing text, phrase, camera photo, location, file and voice message.
 * onCreate builds the views, loads the conversation topic from the intent and then from
 * MsgTopicDao, fills the phrase list and function grid, and then asks BaseChatPresenter to update
 * message state for the topic's member. Clicks and touches switch between text and voice input and
 * between the phrase list, the function grid and the soft keyboard, tracked by isShowMenu and
 * isShowCommon. Holding the talk button runs a recording cycle through a 500 ms CountDownTimer,
 * MediaRecordUtil, a one-second Timer and mHandler. isTalking, timeCount, fileSavePath and
 * isRecordCancle carry the state between these steps.
 */
package cn.lantavik.bmp.ui.chatting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.media.MediaRecordUtil;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.chatting.adater.LazyAdapter;
import cn.lantavik.bmp.ui.chatting.common.ChatConstant;
import cn.lantavik.bmp.ui.chatting.presenter.BaseChatPresenter;
import cn.lantavik.bmp.utils.Base64Str;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.FilePathUtils;
import cn.lantavik.bmp.utils.ImageUtil;
import cn.lantavik.bmp.utils.ToastUtil;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.XListView;
import cn.lantavik.bmp.widget.dialog.CallDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the click listener for the header and input buttons, and the touch
 * listener for the message list, the text field and the talk button.
 */
public abstract class BaseChatActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	private LinearLayout mAddRoomState;
	private Editable editable;
	private TextView voice_timer_text;
	private TextView voice_text;
	public XListView listView;
	private RelativeLayout layoutVoiceBg;
	private ImageView ivMore;
	private ImageView commonBtn;
	public ImageView mRightImage;
	private ListView commonList;
	private ImageView ivChange2Talk;
	private ImageView ivChange2Text;
	private Button btnSend;
	private Button btnTalk;
	private EditText etInput;
	private LinearLayout layoutVoice;
	private RelativeLayout layoutVoiceMic;

	/**
	 * Set when recording fails to start or when the 60-second limit has already sent the clip; the
	 * next ACTION_UP clears it and returns without stopping or sending.
	 */
	private boolean isRecordCancle;

	public CallDialog callDialog;

	private long mFirstTime; // 记录按下的毫秒数

	/**
	 * Milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	protected static final int SEND_TIMEOUT = 10000;
	private static final int REQUEST_TAKE_PHOTO = 0;

	/**
	 * True from the talk button's ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true,
	 * onClick ignores every click and onTouch swallows touches on other views.
	 */
	private boolean isTalking = false;
	private Timer mTimer = null;
	/**
	 * Whole seconds recorded, reset by startRecord and incremented once a second on the Timer
	 * thread.
	 */
	private int timeCount = 0;
	private TextView mTxtUserName;
	/**
	 * Toggle flags for the function grid (menu) and the phrase list (common); opening one clears
	 * the other.
	 */
	private boolean isShowMenu = false;
	private boolean isShowCommon = false;
	private boolean keyboardShow = false;
	private GridView mFuncGView;

	public MsgTopic topic;

	/**
	 * Whether external storage is mounted; it is refreshed at the start of each onClick and read
	 * by the function grid's photo item.
	 */
	boolean isSd;
	/**
	 * Milliseconds the talk button must stay pressed before recording starts.
	 */
	protected static final int RECORD_TIMEOUT = 500;
	private CountDownTimer mCountDownTimer = null;

	private BaseChatPresenter bPresenter;
	private int screenHeight;
	/**
	 * A quarter of the screen height; a finger within this distance of the screen bottom keeps
	 * recording, higher up it means cancel.
	 */
	private int mBtnRecordHeight;
	public ImageView chatCalll;
	private TextView phoneNum;
	Context context;

	/**
	 * Built on the thread that constructs the activity, so Timer ticks posted here update the
	 * timer text on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int soundLength = ((Integer) msg.obj) - 1;
			voice_timer_text.setText(String.format("%02d:%02d",
					soundLength / 60, soundLength % 60));

			DLog.i("basechat", timeCount + "1~~~~");
			// This text, built from timeCount, is what stays on screen; for example 75 gives
			// "01:15".
			voice_timer_text.setText(String.format("%02d:%02d", timeCount / 60,
					timeCount % 60));
		}
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stopRecord();
		}
	};
	/**
	 * Reposts itself every 300 ms and keeps updating the microphone image until stopRecord removes
	 * it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = MediaRecordUtil.getIntance().getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask,
					POLL_INTERVAL);

		}
	};

	/**
	 * initView must run first because it loads topic, which the presenter call below needs, and it
	 * binds commonList and mFuncGView, which initPhrase and initFunctionPager fill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_im_chat);

		initView();
		initPhrase();
		initFunctionPager();

		bPresenter = new BaseChatPresenter(getApplicationContext());
		bPresenter.execUpdateMsgState(topic.getMemberId());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@SuppressLint("NewApi")
	private void initView() {
		screenHeight = getResources().getDisplayMetrics().heightPixels;// 取得屏幕高度
		// For example a 1920-pixel-high screen gives a 480-pixel keep-recording zone.
		mBtnRecordHeight = screenHeight / 4;

		mRightImage = (ImageView) findViewById(R.id.chat_data);
		chatCalll = (ImageView) findViewById(R.id.chat_calll);
		chatCalll.setOnClickListener(this);

		commonList = (ListView) findViewById(R.id.common_list);
		mFuncGView = (GridView) findViewById(R.id.base_chat_func);
		listView = (XListView) findViewById(R.id.single_chat_listview);
		mTxtUserName = (TextView) findViewById(R.id.base_chat_userName);
		btnTalk = (Button) findViewById(R.id.base_chat_input_amr);
		btnSend = (Button) findViewById(R.id.base_chat_btn_send);
		ivMore = (ImageView) findViewById(R.id.base_chat_ic_more);
		commonBtn = (ImageView) findViewById(R.id.common_func);
		ivChange2Talk = (ImageView) findViewById(R.id.base_chat_ic_mic);
		ivChange2Text = (ImageView) findViewById(R.id.base_chat_ic_write);
		etInput = (EditText) findViewById(R.id.base_chat_et_msg);
		callDialog = new CallDialog(this, R.style.DialogNoTitleStyle);

		mAddRoomState = (LinearLayout) findViewById(R.id.base_add_room_state);

		phoneNum = (TextView) findViewById(R.id.fphone);

		commonList.setOnItemClickListener(onItemClickListener);
		listView.setOnTouchListener(this);
		ivMore.setOnClickListener(this);
		commonBtn.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnTalk.setOnTouchListener(this);
		ivChange2Talk.setOnClickListener(this);
		ivChange2Text.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		findViewById(R.id.base_chat_back).setOnClickListener(this);
		etInput.clearFocus();
		etInput.setOnTouchListener(this);
		// Whether or not the field has focus, the phrase button shows the write icon while the
		// phrase list is visible and the phrase icon otherwise.
		etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (listView != null) {
					listView.toBottom();
				}
				if (hasFocus) {
					if (commonList.isShown()) {
						commonBtn.setImageResource(R.drawable.ic_bottom_write_big);
					} else {
						commonBtn.setImageResource(R.drawable.ic_common);
					}
				} else {
					if (commonList.isShown()) {
						commonBtn.setImageResource(R.drawable.ic_bottom_write_big);
					} else {
						commonBtn.setImageResource(R.drawable.ic_common);
					}
				}
			}
		});

		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows Send in place of the more and phrase buttons; clearing the
				// text swaps them back.
				if (s.length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					ivMore.setVisibility(View.GONE);
					commonBtn.setVisibility(View.GONE);

				} else {
					btnSend.setVisibility(View.GONE);
					ivMore.setVisibility(View.VISIBLE);
					commonBtn.setVisibility(View.VISIBLE);

				}
			}
		});
		// The intent's topic only supplies the login and member ids; the stored topic from
		// MsgTopicDao replaces it and is used from here on.
		topic = (MsgTopic) getIntent().getSerializableExtra("topic");
		topic = MsgTopicDao.getInstance(BApplication.mContext)
				.getMsgTopicById(topic.getLoginId(), topic.getMemberId());
		
		// For the member id ddjun the switch-to-voice button is hidden, so only text input is
		// offered.
		if (topic.getMemberId().equals("ddjun")) {
			ivChange2Talk.setVisibility(View.GONE);
		}

		callDialog.setName(topic.getTopicName());
		callDialog.setHeadImage(topic.getHeadImageUrl(),
				R.drawable.ic_default_mhead);

		initVoiceView();

		listView.setOnScrollToBottomLister(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
	}

	private void initVoiceView() {
		// 语音
		layoutVoice = (LinearLayout) findViewById(R.id.voice_layout);
		layoutVoiceBg = (RelativeLayout) findViewById(R.id.voice_bg);
		layoutVoiceMic = (RelativeLayout) findViewById(R.id.voice_mic);
		voice_text = (TextView) findViewById(R.id.voice_text);
		voice_timer_text = (TextView) findViewById(R.id.voice_timer);
	}

	private void initFunctionPager() {

		LazyAdapter lazyAdapter = new LazyAdapter(this);

		mFuncGView.setAdapter(lazyAdapter);
		mFuncGView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens LookImageActivity if storage is mounted, 1 launches the camera,
				// 3 shows a not-available toast; other positions do nothing.
				switch (position) {
				case 0:
					MobclickAgent.onEvent(getApplicationContext(), "photoBtn");
					viewGone();
					// isSd holds the value from the last onClick, such as the more-button click
					// that opened this grid.
					if (isSd) {
						Intent intent = new Intent(BApplication.mContext,
								LookImageActivity.class);
						LookImageActivity.isFinish = false;
						startActivity(intent);
					} else {
						ToastUtil.getInstance().showMessage(
								BApplication.mContext, "SD已移除");
					}
					break;
				case 1:
					viewGone();
					callPhoto();
					break;
				case 3:
					ToastUtil.getInstance().showMessage(
							BApplication.mContext, "此功能暂未开放", 600);
					break;

				}
			}
		});
	}

	protected void setAddState(boolean state) {
		if (!state)
			mAddRoomState.setVisibility(View.VISIBLE);
		else
			mAddRoomState.setVisibility(View.GONE);
	}

	public static String mCurrentPhotoPath;
	public String fileSavePath;
	private static final int CHOOSE_FILE = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result; mCurrentPhotoPath is the file createImageFile made before the camera
		// started.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (mCurrentPhotoPath != null) {
					Display display = getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					// Half the width times half the height, e.g. 1080 by 1920 gives 540 * 960 =
					// 518400, passed to ImageUtil.getSmallBitmap.
					int specification = width / 2 * (height / 2);
					bitmap = ImageUtil.getSmallBitmap(mCurrentPhotoPath,
							specification);

					// Saving runs off the main thread; sending and recycling the bitmap go back to
					// the UI thread once the path is known.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String filepath = ImageUtil.saveBitmap(bitmap,
									mCurrentPhotoPath);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (filepath != null) {
										sendMessage(ChatConstant.SEND_IMAGE, "[图片]", filepath);
									}

									// The bitmap is recycled after the send call, and even when
									// saving returned null.
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
										bitmap = null;

									}
								}
							});
						}
					}).start();

				}
			} else {
				// On cancel the empty file pre-created for the camera is deleted.
				if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
					ImageUtil.deleteTempFile(mCurrentPhotoPath);
				}
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String loction = data.getStringExtra("location");
				String latitude = data.getStringExtra("latitude");
				sendMessage(ChatConstant.SEND_LOCATION, latitude + "@" + loction, latitude + "@"
						+ loction);
			}
		} else if (requestCode == CHOOSE_FILE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The chosen Uri is turned into a file path, which is sent as both content and
				// optional content.
				String path = FilePathUtils.getPath(this, uri);
				sendMessage(ChatConstant.SEND_FILE, path, path);
			}
		}
	}

	/**
	 * Any failure while creating the file or starting the camera is only printed and no camera
	 * activity is started.
	 */
	private void callPhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera writes the full-size image to this file, and mCurrentPhotoPath already
			// points at it.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() {
		File image = null;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			String timeStamp = dateformat.format(new Date());
			String imageFileName = "image_" + timeStamp + ".png";
			String savePath = FilePathUtils.getDefaultImageFilePath();
			image = new File(savePath + "/" + imageFileName);
			if (!image.exists()) {
				image.createNewFile();
			}
			mCurrentPhotoPath = image.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}


	@Override
	public void onClick(View v) {
		// Clicks are ignored while a voice recording is in progress.
		if (!isTalking) {
			isSd = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
			switch (v.getId()) {
			case R.id.base_chat_back:// 返回
				viewGone();
				finish();
				break;
			case R.id.chat_calll:// 电话
				hindInput();
				if (!BaseChatActivity.this.isFinishing()
						&& BaseChatActivity.this.hasWindowFocus()) {
					callDialog.show();
				}
				break;
			// A plain click on the talk button shows the too-short overlay and deletes any record
			// file.
			case R.id.base_chat_input_amr:
				noTimeCancelRecord();
				deleteRecordFile();
				break;
			case R.id.base_chat_ic_mic:
				MobclickAgent.onEvent(getApplicationContext(), "voiceBt");
				change2Talk();
				viewGone();
				commonList.setVisibility(View.GONE);
				mFuncGView.setVisibility(View.GONE);
				break;
			case R.id.base_chat_btn_send:
				sendMessage();
				break;
			case R.id.base_chat_ic_write:
				change2Text();
				showInput();
				isShowMenu = false;
				isShowCommon = false;
				commonList.setVisibility(View.GONE);
				mFuncGView.setVisibility(View.GONE);
				break;
			case R.id.common_func:
				MobclickAgent.onEvent(getApplicationContext(), "commonBtn");
				showCommon();
				break;
			case R.id.base_chat_ic_more:
				if (listView != null) {
					listView.toBottom();
				}
				// The more button toggles the function grid; opening it hides the keyboard and
				// phrase list and resets the phrase icon.
				isShowMenu = !isShowMenu;
				if (isShowMenu) {
					viewGone();
					isShowCommon = false;
					commonList.setVisibility(View.GONE);
					commonBtn.setVisibility(View.VISIBLE);
					commonBtn.setImageResource(R.drawable.ic_common);
					mFuncGView.setVisibility(View.VISIBLE);
				} else {
					mFuncGView.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Toggles the phrase list: closing it refocuses the text field and shows the keyboard, opening
	 * it hides the keyboard and the function grid.
	 */
	private void showCommon() {
		if (listView != null) {
			listView.toBottom();
		}
		if (isShowCommon) {
			isShowCommon = false;
			commonList.setVisibility(View.GONE);

			etInput.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) etInput
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(etInput, 0);
			commonBtn.setImageResource(R.drawable.ic_common);
		} else {
			hindInput();
			isShowMenu = false;
			isShowCommon = true;
			mFuncGView.setVisibility(View.GONE);
			commonBtn.setImageResource(R.drawable.ic_bottom_write_big);
			// The list is made visible 300 ms after the keyboard hide request, on the UI thread,
			// and the text field loses focus then.
			new Thread() {
				public void run() {
					try {
						sleep(300);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commonList.setVisibility(View.VISIBLE);
								etInput.clearFocus();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// Opening the phrase list also switches the bar back to text mode.
			change2Text();
			mFuncGView.setVisibility(View.GONE);
		}
	}

	private void initPhrase() {
		String[] phrase = getResources().getStringArray(R.array.phrase);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < phrase.length; i++) {
			list.add(phrase[i]);
		}

		int layoutID = R.layout.phrase_simple;
		ArrayAdapter<String> myAdapterInstance = new ArrayAdapter<String>(this,
				layoutID, list);
		commonList.setAdapter(myAdapterInstance);
	}

	/**
	 * Tapping a phrase puts it in the text field for editing and closes both panels; it is not
	 * sent until Send is pressed.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String message = (String) parent.getItemAtPosition(position);
			etInput.setText(message);
			change2Text();
			showInput();
			isShowMenu = false;
			isShowCommon = false;
			mFuncGView.setVisibility(View.GONE);
			commonList.setVisibility(View.GONE);
		}
	};

	/**
	 * Clears keyboardShow and asks the input method to hide with HIDE_NOT_ALWAYS, using the text
	 * field's window token.
	 */
	public void hindInput() {
		keyboardShow = false;
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(etInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showInput() {
		etInput.requestFocus();
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(etInput, 0);
		listView.toBottom();
	}

	/**
	 * Currently only hides the soft keyboard.
	 */
	public void viewGone() {
		hindInput();
	}

	/**
	 * Shows the text field and the talk switch; Send replaces the more and phrase buttons only
	 * when the field already has text.
	 */
	private void change2Text() {
		btnTalk.setVisibility(View.GONE);
		etInput.setVisibility(View.VISIBLE);
		commonBtn.setVisibility(View.VISIBLE);
		ivChange2Text.setVisibility(View.GONE);
		ivChange2Talk.setVisibility(View.VISIBLE);
		if (etInput.getText().length() > 0) {
			commonBtn.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
			ivMore.setVisibility(View.GONE);

		} else {
			btnSend.setVisibility(View.GONE);
			ivMore.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the talk button in place of the text field and always hides Send, whatever text is
	 * typed.
	 */
	private void change2Talk() {
		ivMore.setVisibility(View.VISIBLE);
		btnTalk.setVisibility(View.VISIBLE);
		commonBtn.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.GONE);
		etInput.setVisibility(View.GONE);
		ivChange2Text.setVisibility(View.VISIBLE);
		ivChange2Talk.setVisibility(View.GONE);
	}

	protected void setTitle(String title) {
		mTxtUserName.setText(title);
	}

	protected void setTitleLeftListenner(OnClickListener listenner) {
		findViewById(R.id.base_chat_back).setOnClickListener(listenner);
	}

	protected void setTitleRightListenner(OnClickListener listenner) {
		mRightImage.setOnClickListener(listenner);
	}

	protected void setTitleRightImage(String id) {
		mRightImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Overlay state while recording and the finger is in the keep zone.
	 */
	private void recordIng() {
		voice_text.setText(getResources().getString(R.string.voice_recor));
		layoutVoiceBg.setBackgroundResource(R.drawable.bg_con_talking);
		layoutVoiceMic
				.setBackgroundResource(R.drawable.ic_con_talking01);
		btnTalk.setBackgroundResource(R.drawable.record_btn_pressed_bg);
		btnTalk.setText("松开结束");
	}

	/**
	 * Overlay state when the finger has moved up out of the keep zone; releasing there discards
	 * the clip.
	 */
	private void recordCancel() {
		voice_text.setText(getResources()
				.getString(R.string.voice_recor_cancel));
		layoutVoiceBg.setBackgroundResource(R.drawable.bg_con_talking_delete);
		layoutVoiceMic
				.setBackgroundResource(R.drawable.ic_con_talking_delete01);
		btnTalk.setBackgroundResource(R.drawable.record_btn_pressed_bg);
		btnTalk.setText("松开手指，取消发送");
	}

	/**
	 * Overlay used for a too-short clip and before the 60-second auto-send.
	 */
	private void recordNullity(String text) {
		layoutVoiceBg.setBackgroundResource(R.drawable.bg_con_talking_delete);
		layoutVoiceMic.setBackgroundResource(R.drawable.voice_to_short);
		voice_text.setText(text);
	}

	/**
	 * Shared by the camera-result path and the voice-send path.
	 */
	private Bitmap bitmap;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While recording, touches on any view but the talk button are consumed so nothing else
		// reacts.
		if (isTalking && v.getId() != R.id.base_chat_input_amr) {
			return true;
		} else if (v.getId() == R.id.base_chat_et_msg) {
			showInput();
			commonList.setVisibility(View.GONE);
			mFuncGView.setVisibility(View.GONE);
			isShowCommon = false;
			isShowMenu = false;
			return false;
		} else if (v.getId() == R.id.single_chat_listview) {
			// Touching the message list closes both panels and the keyboard, then falls through to
			// return false so the list can scroll.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			commonList.setVisibility(View.GONE);
			mFuncGView.setVisibility(View.GONE);
			viewGone();
			etInput.clearFocus();
			commonBtn.setImageResource(R.drawable.ic_common);
			hindInput();
		} else if (v.getId() == R.id.base_chat_input_amr) {
			float recordEndY = event.getRawY();
			// Recording does not start yet; the CountDownTimer starts it only if the button is
			// still held after RECORD_TIMEOUT.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				DLog.i("basechat", "ACTION_DOWN");
				fileSavePath = "";
				isTalking = true;
				mFirstTime = System.currentTimeMillis();
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// Any earlier pending timer is cancelled first so only one start can fire.
				mCountDownTimer = new CountDownTimer(RECORD_TIMEOUT,
						RECORD_TIMEOUT) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// A release before 500 ms has already cleared isTalking, so no recording
						// starts.
						if (isTalking) {
							startRecord(System.currentTimeMillis() + ".amr");

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									voice_timer_text.setText(String.format(
											"%02d:%02d", 00, 00));
									btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
									layoutVoice.setVisibility(View.VISIBLE);
									recordIng();
								}
							});
						}
					}

				};
				mCountDownTimer.start();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!isTalking) {
					return false;
				}
				// fileSavePath is empty until startRecord sets it, so moves before recording
				// starts are ignored.
				if (Tools.isEmpty(fileSavePath)) {
					return false;
				}

				// With a 1920-pixel screen, rawY 1600 gives 320 < 480 and keeps recording; rawY
				// 1000 gives 920 and shows cancel.
				if (screenHeight - recordEndY < mBtnRecordHeight) {
					recordIng();
				} else {
					recordCancel();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				DLog.i("basechat", "ACTION_UP");
				// Stops the second counter before deciding what to do with the clip.
				if (mTimer != null) {
					mTimer.cancel();
				}
				isTalking = false;
				btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
				btnTalk.setText("按住语音输入");
				layoutVoice.setVisibility(View.GONE);
				// The clip was already handled or never started, so nothing more is done.
				if (isRecordCancle) {
					isRecordCancle = false;
					return true;
				}

				stopRecord();
				long mLastTime = System.currentTimeMillis();
				// A press under one second or no completed timer tick counts as too short; e.g. a
				// 1.4 s press ending before the first tick still has timeCount 0.
				if (mLastTime - mFirstTime < 1000 || timeCount < 1) {
					noTimeCancelRecord();
					deleteRecordFile();
					return true;
				} else {
					// The same bottom-quarter rule as ACTION_MOVE decides, at release time,
					// whether the recording is sent or discarded; a cancelled touch discards it.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& screenHeight - recordEndY < mBtnRecordHeight) {
						try {

							try {
								// An OutOfMemoryError here only triggers System.gc() and the send
								// continues.
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_playvoice_me);
							} catch (OutOfMemoryError e) {
								System.gc();
							}

							// The whole record file is read into bytes and passed through
							// Base64Str.encode to become the message body.
							FileInputStream stream = new FileInputStream(
									new File(fileSavePath));
							byte[] bt = Base64Str.input2byte(stream);
							bt = Base64Str.encode(bt);

							String file = new String(bt);
							DLog.i("basechat", timeCount + "2~~~~");
							// For a 7-second clip the content is "[avi=7#" + encoded + "]" and the
							// optional content is fileSavePath + "#7".
							sendMessage(ChatConstant.SEND_AVI, "[avi=" + timeCount + "#" + file
									+ "]", fileSavePath + "#" + timeCount);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// Released outside the keep zone, or cancelled: the file is deleted and
						// nothing is sent.
						deleteRecordFile();
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the too-short overlay and hides it again 500 ms later via mHandler.
	 */
	private void noTimeCancelRecord() {
		btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
		voice_timer_text.setText(String.format("%02d:%02d", 00, 00));
		recordNullity(getResources().getString(R.string.voice_recor_error));
		layoutVoice.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
				layoutVoice.setVisibility(View.GONE);
			}
		}, 500);
	}

	// /删除文件
	private void deleteRecordFile() {
		try {
			// "".endsWith(path) is true only for an empty path, so deletion is attempted only for
			// a non-null, non-empty fileSavePath.
			if (fileSavePath != null && !"".endsWith(fileSavePath)) {
				File file = new File(fileSavePath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据振幅切换麦克风图片
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int: 0–1, 2–4, 5–7 and 8–10 pick images 01 to 04, anything
		// else, including negatives, picks 05; e.g. 6.8 becomes 6 and shows image 03.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			layoutVoiceMic
					.setBackgroundResource(R.drawable.ic_con_talking01);
			break;
		case 2:
		case 3:
		case 4:
			layoutVoiceMic
					.setBackgroundResource(R.drawable.ic_con_talking02);
			break;
		case 5:
		case 6:
		case 7:
			layoutVoiceMic
					.setBackgroundResource(R.drawable.ic_con_talking03);
			break;
		case 8:
		case 9:
		case 10:
			layoutVoiceMic
					.setBackgroundResource(R.drawable.ic_con_talking04);
			break;
		default:
			layoutVoiceMic
					.setBackgroundResource(R.drawable.ic_con_talking05);
			break;
		}
	}

	/**
	 * Resets the talk button and overlay, removes pending sleep and poll callbacks, then stops
	 * MediaRecordUtil; the Timer is cancelled by the callers.
	 */
	private void stopRecord() {
		btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
		btnTalk.setText("按住语音输入");
		layoutVoice.setVisibility(View.GONE);
		layoutVoiceMic
				.setBackgroundResource(R.drawable.ic_con_talking01);
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		MediaRecordUtil.getIntance().stop();
	}

	/**
	 * A start failure only flags isRecordCancle and shows a toast, without polling or the timer,
	 * and ACTION_UP then returns early without stopping or sending.
	 */
	private void startRecord(String fileName) {
		// fileSavePath is set before starting, so even on failure it names the intended file.
		fileSavePath = FilePathUtils.getDefaultRecordPath() + "/" + fileName;
		try {
			MediaRecordUtil.getIntance().start(fileSavePath);
		} catch (Exception e) {
			isRecordCancle = true;
			Toast.makeText(
					this,
					"您无法发送语音文件，如想使用本功能，请到设置中为本应用启用麦克风",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Polling and the counter start only after the recorder started successfully.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		timeCount = 0;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// First tick after 1000 ms, then every 1000 ms on the Timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// When the 59th tick has passed, the clip is stopped and sent as 60 seconds on the
				// main thread, and isRecordCancle makes the later ACTION_UP skip its own send.
				if (timeCount == 59) {
					isRecordCancle = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							recordNullity("");
							stopRecord();
							btnTalk.setBackgroundResource(R.drawable.record_btn_bg);
							layoutVoice.setVisibility(View.GONE);
							try {
								FileInputStream stream = new FileInputStream(
										new File(fileSavePath));
								byte[] bt = Base64Str.input2byte(stream);
								bt = Base64Str.encode(bt);

								String file = new String(bt);
								sendMessage(ChatConstant.SEND_AVI, "[avi=" + 60 + "#" + file
										+ "]", fileSavePath + "#" + 60);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mTimer.cancel();
						}
					});
				}
				// Each tick, including the 60th, increments timeCount and posts it to mHandler to
				// refresh the timer text.
				Message msg = mHandler.obtainMessage();
				msg.obj = ++timeCount;
				mHandler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	private void sendMessage() {
		// Sends nothing when CommonUtils reports a fast repeated click.
		if (!CommonUtils.isFastDoubleClick()) {
			String content = etInput.getText().toString();
			if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
				Toast.makeText(BApplication.mContext, "请输入内容后再发送。",
						Toast.LENGTH_LONG).show();
				return;
			} else if (content.length() > 500) {
				Toast.makeText(this, "发送消息内容超长，请分条发送。",
						Toast.LENGTH_LONG).show();
			} else {
				sendMessage(ChatConstant.SEND_CONTENT, content, "");
			}
		}
	}

	/**
	 * format is one of the ChatConstant send types, content is the message body and
	 * optionalContent is extra data such as a file path, or "" for plain text.
	 */
	public abstract void sendMessage(String format, String content,
			String optionalContent);

	/**
	 * Clears the text field, which through the TextWatcher also brings back the more and phrase
	 * buttons.
	 */
	public void setInputClear() {
		etInput.setText("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hindInput();
		if (callDialog != null) {
			callDialog.dismiss();
		}
		// 录音中退出：停止计时和录音
		if (mCountDownTimer != null) {
			// Cancelling both timers stops a pending start and further ticks if the screen closes
			// while recording; stopRecord then removes the polls and stops the recorder.
			mCountDownTimer.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		stopRecord();
	}

}
