package com.valradex.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.app.MyApp;
import com.valradex.bean.BindPnTokenUserIdResult;
import com.valradex.bean.ChatBackTypeResult;
import com.valradex.bean.ChatDoctorInfoByChatIdResult;
import com.valradex.bean.ChatHospitalInfoResult;
import com.valradex.bean.ChatQuestion;
import com.valradex.bean.ChatQuestionResult;
import com.valradex.bean.CityByAddGpsIpResult;
import com.valradex.bean.EvaluateDocResult;
import com.valradex.bean.OppoCall;
import com.valradex.bean.PayDocBean;
import com.valradex.bean.ResponseBean;
import com.valradex.bean.StatSourcesResult;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.ImageLoader;
import com.valradex.hichat.business.bo.MsgSender;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.preference.MedPreference;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.DemoHelper;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.NetUtil;
import com.solvelix.swt.SwtData;
import com.solvelix.swt.SwtUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询记录以聊天列表形式呈现
 */
public class ChatListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe, EventListener {

	private HttpBusiness httpBusiness;

	public static long mChatId;
	public static String questringId;
	private SwtData swtData;
	private int departmentType;
	private int departmentTypeChild;
	private String mHid;
	private String docId;
	private int docIsRating;

	public static boolean ISMEDCHAT = true;
	ArrayList<PayDocBean> docs = new ArrayList<>();
	private boolean firstSend = false;// 提问后第一次发信息
	private String medHid;
	private String swtHid;

	private String adsUrl;
	private String paymentid;

	// 多轮问答
	private String chatId;

	private TextView evaluateTv;
	private TextView doctorHint;
	private boolean questionSendingFlag = false;
	private CityByAddGpsIpResult cityByAddGpsIpResult;

	/**
	 * Static, so the static setNormalChatMode can reach the bottom view without an instance.
	 */
	private static ChatListAdapter mAdapter;
	private static ChatBottomView mBottomView;
	public String attInfoPath;
	private ListView lvChatList;
	private ChatBottomAudioView mBottomAudioView;
	private ChatBottomMoreActionView mBottomMoreView;
	private ImageLoader mImageLoader;
	public MsgSender mMsgSender;
	private ProgressDialog mProgressDialog;

	public void SendChatQuestion(String text) {
		ChatQuestion chatQuestion = new ChatQuestion();
		chatQuestion.setUserid(MedPreference.getMedUserId(this) + "");
		chatQuestion.setType(departmentType);// 科室ID
		chatQuestion.setTypechild(departmentTypeChild);
		chatQuestion.setQuestion(text);// 咨询内容
		chatQuestion.setAddrdetail(MedPreference.getAddrDetail(this));
		chatQuestion.setDeviceid(MedPreference.getMedActivateId(this));
		chatQuestion.setFromclick("100");
		chatQuestion.setSwt_hid(swtHid);
		chatQuestion.setMed_hid(medHid);
		// 多轮问答
		chatQuestion.setChat_id(chatId);
		chatQuestion.setPaymentid(paymentid);
		// switchType 3 marks a question sent from this chat screen.
		chatQuestion.switchType = 3;
		httpBusiness.requestChat(this, chatQuestion, this);
		//chat之后主动调起pn
		HiChatSdk.restartPn();
	}

	/**
	 * 上报设备平台与版本信息
	 */
	public void SendOppoCall() {
		String version_code = "";
		String version_name = "";
		OppoCall oppoCall = new OppoCall();
		String platForm = Build.BRAND;
		// Sub-brands are reported as their parent platform, case-insensitively. Any other brand is
		// sent as is.
		if ("realme".equalsIgnoreCase(platForm))
			platForm = "oppo";
		else if ("redmi".equalsIgnoreCase(platForm))
			platForm = "xiaomi";
		else if ("iqoo".equalsIgnoreCase(platForm))
			platForm = "vivo";
		oppoCall.setPlatform(platForm);

		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version_name = pi.versionName;
			version_code = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		oppoCall.setVersion_name(version_name);
		oppoCall.setVersion_code(version_code);
		oppoCall.setDevice_id(MedPreference.getMedActivateId(this));
		oppoCall.setOuId(DemoHelper.getOaid());
		httpBusiness.request(ChatListActivity.this, oppoCall, ChatListActivity.this);
	}

	@Override
	public void complete(ResponseBean mResponseBean) {
		if (mResponseBean instanceof CityByAddGpsIpResult) {
			cityByAddGpsIpResult = (CityByAddGpsIpResult) mResponseBean;
			if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null){
				MyApp.cityid = cityByAddGpsIpResult.getData().getCityid();
				MyApp.city2id = cityByAddGpsIpResult.getData().getCity2id();
				MLog.info("complete    ChatQuestionResult  MyApp.cityid :" +  MyApp.cityid +" " + MyApp.city2id);
			}

			// Runs even when the lookup returned no data. dispatch then sends empty city ids.
			dispatch(0,0);
		} else if (mResponseBean instanceof ChatDoctorInfoByChatIdResult) {
			ChatDoctorInfoByChatIdResult mChatDoctorInfoByChatIdResult = (ChatDoctorInfoByChatIdResult) mResponseBean;
			if (mChatDoctorInfoByChatIdResult.getData() != null) {
				// Only the first entry is used. The list must hold at least one entry, or get(0)
				// throws.
				ChatDoctorInfoByChatIdResult.Data mData = (ChatDoctorInfoByChatIdResult.Data) mChatDoctorInfoByChatIdResult
						.getData().get(0);
				docId = mData.getDid();
				docIsRating = mData.getIsrating();
				evaluateTv.setVisibility(View.VISIBLE);
				mHid = mData.getHid();
				showDocPop(mData.getDname());
			}
			// 展示跟进号按钮
			String chatLinkInfo = DBUtils.getChatLink(mChatId);
			// An empty value or the bare separator means both parts are empty, so the button info
			// is fetched from the server instead.
			if (!TextUtils.isEmpty(chatLinkInfo) && !chatLinkInfo.equals("$$$$")) {
				// The stored link is two parts joined by "$$$$". The separator is escaped because
				// $ is a regex anchor. "a$$$$b" gives ["a","b"]. "a$$$$" gives ["a"] because
				// trailing empties are dropped, so no button is shown and no fallback runs.
				String[] chatLink = chatLinkInfo.split("\\$\\$\\$\\$");
				if (chatLink.length >= 2 && !TextUtils.isEmpty(chatLink[0]) && !TextUtils.isEmpty(chatLink[1])) {

					showHeadShowHospital(mHid, 0, chatLink[0], chatLink[1]);
				}
			} else {
				getChatBtnInfo(0, mHid, "");
			}
		} else if (mResponseBean instanceof ChatHospitalInfoResult) {
			// 获取医院信息
			ChatHospitalInfoResult mChatHospitalInfoResult = (ChatHospitalInfoResult) mResponseBean;
			if (mChatHospitalInfoResult.isResult() && mChatHospitalInfoResult.getData() != null) {
				ChatHospitalInfoResult.Data mData = (ChatHospitalInfoResult.Data) mChatHospitalInfoResult.getData()
						.get(0);
				showDocPop(mData.getHname());

				bindPntokenUserId();
				doctorHint.setVisibility(View.VISIBLE);
				ISMEDCHAT = true;
				mChatId = 0;
				mHid = mData.getHid();
				if (mData.getStatus() == 3 || mData.getStatus() == 4) {
					// mChatId was set to 0 just above, so for status 3 or 4 the invite always gets
					// 0.
					NewMsgService.inviteOfficialAccounts(mChatId);
				}
			}
		} else if (mResponseBean instanceof ChatQuestionResult) {
			// Reset on every question result and in completeFailed, so the flag never stays set
			// after a reply or an error.
			questionSendingFlag = false;
			ChatQuestionResult mChatQuestionResult = (ChatQuestionResult) mResponseBean;
			if (mChatQuestionResult.isResult()) {
				// After a successful question, the chat id and hospital ids from earlier rounds
				// are cleared so the next question starts a new round.
				if (ISMEDCHAT) {
					ISMEDCHAT = true;
					mChatId = 0;
					medHid = null;
					swtHid = null;
					chatId = null;
				}
				questringId = mChatQuestionResult.getMsg();
				MLog.info("complete    ChatQuestionResult  questringId:" +  questringId);

				insertQuestionContent(mBottomView.getTextMsgForSend(), true);
				sendStatSource(questringId,"valradex");
				getChatBtnInfo(0, mHid, "");
				firstSend = true;
			} else {
				Toast.makeText(this, mChatQuestionResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else if (mResponseBean instanceof BindPnTokenUserIdResult) {
		} else if (mResponseBean instanceof EvaluateDocResult) {
			// Marked as rated on any evaluation response, whatever its message says.
			docIsRating = 1;
			EvaluateDocResult mEvaluateDocResult = (EvaluateDocResult) mResponseBean;
			Toast.makeText(this, mEvaluateDocResult.getMsg(), Toast.LENGTH_SHORT).show();

		}
	}

	private void goPayQuestion() {
		String medid = "0";
		getDocs(medid);

	}

	private void getDocs(final String medid) {

		String[] cityid = new String[2];
		if (cityByAddGpsIpResult != null &&  cityByAddGpsIpResult.getData() != null) {
			cityid[0] =  cityByAddGpsIpResult.getData().getCityid();
			cityid[1] =  cityByAddGpsIpResult.getData().getCity2id();
		} else {
			cityid[0] = "";
			cityid[1] = "";
		}
		// Without a city lookup result, cityid and city2id are sent as empty values. goPayQuestion
		// always passes medhid "0".
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_PAIDDOCTORLIST
				+ MedUrl.GET_IMAGE_VERSION_CODE + "&type=" + departmentType + "&typechild="
				+ departmentTypeChild + "&cityid=" + cityid[0] + "&city2id=" + cityid[1] + "&appid="
				+ BuildConfig.APPID + "&medhid=" + medid + "&user_id=" + MedPreference.getMedUserId(this)
				+ "&version=3.23.1106.1&source=" + MedPreference.getAppSource(this);
		MLog.info("getDocs url: " + url);
		// With no network, nothing is requested and nothing is shown.
		if (NetUtil.getNetworkState(this)) {

			OkHttpUtils.get().url(url).build().execute(new StringCallback() {

				@Override
				public void onError(Call arg0, Exception arg1) {
					Intent i = new Intent(ChatListActivity.this, X5BrowserActivity.class);
					i.putExtra("html5url", MedUrl.URL_LEFT_HANDS_DOCTOR);
					startActivity(i);
					MixPanelUtil.getInstance(ChatListActivity.this).track("连接左手医生");
					finish();

				}

				@Override
				public void onResponse(String response) {
					MLog.info("getDocs response: " + response);
					int res = 0;
					try {
						JSONObject jo = new JSONObject(response);
						res = jo.getInt("res");
						// res 0 carries a doctor list. res 2 carries an unfinished paid
						// consultation to resume. Any other value, or a parse error, opens the pay
						// screen with whatever is in docs.
						if (res == 0) {
							JSONArray data = jo.getJSONArray("data");
							int len = data.length();
							for (int i = 0; i < len; i++) {
								PayDocBean doc = new PayDocBean();
								JSONObject object = (JSONObject) data.getJSONObject(i);

								if (object.has("id"))
									doc.setId(object.getString("id"));

								if (object.has("did"))
									doc.setDid(object.getString("did"));

								if (object.has("price"))
									doc.setPrice(object.getString("price"));

								if (object.has("hospital_id"))
									doc.setHospitalId(object.getString("hospital_id"));

								if (object.has("name"))
									doc.setName(object.getString("name"));

								if (object.has("title"))
									doc.setTitle(object.getString("title"));

								if (object.has("intro"))
									doc.setIntro(object.getString("intro"));

								if (object.has("pic"))
									doc.setPic(object.getString("pic"));

								if (object.has("hosp_name"))
									doc.setHosp_name(object.getString("hosp_name"));

								// docs is a field and is not cleared here, so entries from earlier
								// responses stay in the list.
								docs.add(doc);
							}
							MLog.info("getDocs docs.size(): " + docs.size());
							// The pay screen opens only with at least one doctor and no ad URL.
							// Otherwise nothing happens.
							if (docs.size() > 0 && TextUtils.isEmpty(adsUrl)) {
								Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
								intent.putExtra("doclist", docs);
								intent.putExtra("departmentType", departmentType);
								startActivityForResult(intent, 5);
							}
						} else if (res == 2) {// 存在未处理的问诊

							JSONObject current = jo.getJSONObject("data");
							if (current.has("paymentid")) {
								paymentid = current.getString("paymentid");
							}
							if (current.has("hospital_id")) {
								medHid = current.getString("hospital_id");
							}
							if (current.has("hosp_name")) {
								String hosp_name = current.getString("hosp_name");
								showDocPop(hosp_name);
							}
							Toast.makeText(ChatListActivity.this, "您有一条付费未咨询,请尽快咨询医生", Toast.LENGTH_LONG).show();

						} else {// 拉取不到医生信息
							Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
							intent.putExtra("doclist", docs);
							intent.putExtra("departmentType", departmentType);
							startActivityForResult(intent, 5);
						}
					} catch (Exception e) {

						Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
						intent.putExtra("doclist", docs);
						intent.putExtra("departmentType", departmentType);
						startActivityForResult(intent, 5);
					}

				}
			});
		}
	}

	@Override
	public void completeFailed(String error) {
		questionSendingFlag = false;
		MLog.error("completeFailed   error:" + error);
	}

	@Override
	public ResponseBean getResultClass(int id) {
		ResponseBean mResponseBean = null;
		switch (id) {
		case 1:
			mResponseBean = new ChatDoctorInfoByChatIdResult();
			break;
		case 2:
			mResponseBean = new ChatHospitalInfoResult();
			break;
		case 3:
			mResponseBean = new ChatQuestionResult();
			break;
		case 4:
			mResponseBean = new BindPnTokenUserIdResult();
			break;
		case 5:
			mResponseBean = new EvaluateDocResult();
			break;
		case 6:
			mResponseBean = new StatSourcesResult();
			break;
		case 7:
			mResponseBean = new ChatBackTypeResult();
			break;
		case 8:
			mResponseBean = new CityByAddGpsIpResult();
			break;
		default:
			break;
		}
		return mResponseBean;
	}

	@Override
	public void complete(Object cls, Object args, int what) {
		// Senders are matched by identity. Only a non-negative result code triggers a refresh or
		// opens the image.
		if (mMsgSender == cls) {
			if (what >= 0) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} else if (mImageLoader == cls) {
			// If the dialog was already dismissed, the loaded image is not opened.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				if (what >= 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + attInfoPath);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
			}
		}
	}

	public void getReplyFromDoc(long chatId) {
		ChatListActivity.mChatId = chatId;

		ISMEDCHAT = true;
		setNormalChatMode();
		loadingDoctorInfoFromChatId(mChatId);
		startQuery();
	}

	private void swtUseridComparison() {
		SwtUtil.getSwtUserid(MedPreference.getMedUserId(this) + "", MedPreference.getAppSource(ChatListActivity.this));
	}

	private void dispatch(int userid, int status) {
		String[] cityid = new String[2];
		if (cityByAddGpsIpResult != null &&  cityByAddGpsIpResult.getData() != null) {
			cityid[0] =  cityByAddGpsIpResult.getData().getCityid();
			cityid[1] =  cityByAddGpsIpResult.getData().getCity2id();
		} else {
			cityid[0] = "";
			cityid[1] = "";
		}
		SwtUtil.dispatch(String.valueOf(departmentType), String.valueOf(departmentTypeChild), cityid[0], cityid[1],
				String.valueOf(MedPreference.getMedUserId(this)), userid, status);
	}

	private void connectSwt(String otherid) {

		// otherid must be a decimal integer, or Integer.valueOf throws NumberFormatException.
		SwtUtil.sendPnUserId(Integer.valueOf(otherid));

		if (swtData != null) {
			swtData.hasSwtData = true;
			swtData.setUserid(otherid);
			swtData.setDepartid(departmentType);
			swtData.setDepart2id(departmentTypeChild);
			SwtUtil.connectSWT(swtData);
		} else {
			swtData = new SwtData();
			swtData.hasSwtData = false;
			swtData.setUserid(otherid);
			swtData.setDepartid(departmentType);
			if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null) {
				swtData.setCityid(cityByAddGpsIpResult.getData().getCityid());
				swtData.setCity2id(cityByAddGpsIpResult.getData().getCity2id());
			}
			swtData.setDepart2id(departmentTypeChild);
			SwtUtil.connectSWT(swtData);
		}
	}

	private void onlyRefresh() {
		// Disabling transcript mode keeps the list from jumping to the bottom on this refresh.
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setOnlyTextMode() {
		mBottomAudioView.hiden();
		mBottomMoreView.setVisibility(View.GONE);
		mBottomView.findViewById(R.id.chat_image).setVisibility(View.GONE);
		mBottomView.setOnlyTextMode();
	}

	private static void setNormalChatMode() {
		mBottomView.setNormalChatMode();
	}

	// 防止InputMethodManager持有界面引用导致内存泄漏
	public static void fixInputMethodManagerLeak(Context context) {
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// The views held in these fields keep their Activity reachable. A field is cleared only
		// when its view's context is the one passed in.
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		String[] arrFix = arr;
		try {
			for (String param : arrFix) {
				try {
					// Each field is read in its own try, so a name the InputMethodManager class
					// lacks throws NoSuchFieldException and the loop goes on to the next name.
					Field f = imm.getClass().getDeclaredField(param);
					if (f.isAccessible() == false) {
						f.setAccessible(true);
					}
					Object obj_get = f.get(imm);
					if (obj_get != null && obj_get instanceof View) {
						View v_get = (View) obj_get;
						// Stop at the first held view from another context: a newer screen now
						// owns the input method, so the remaining field names are left untouched.
						if (v_get.getContext() == context) { // 被InputMethodManager持有引用的context是想要目标销毁的
							f.set(imm, null); // 置空，破坏掉path to gc节点
						} else {
							// 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
							break;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
