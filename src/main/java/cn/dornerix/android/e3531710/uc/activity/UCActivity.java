/*
 * User-center screen. A login or account button is chosen by the login state, several buttons open
 * RulesViewActivity with a flag, and a list shows info or product favorites loaded from the
 * network, which a long press deletes. Loads and deletes run on NetApiThread subclasses whose
 * callbacks post to the handler. A successful delete reloads the list type last requested, which
 * favoriteType holds. favorites mirrors the shown rows, so a long-pressed position indexes
 * straight into it.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.InfoFavoriteList;
import cn.dornerix.android.e3531710.uc.ProductFavorite;
import cn.dornerix.android.e3531710.uc.netapi.DeleteFavoriteThread;
import cn.dornerix.android.e3531710.uc.netapi.GetInfoFavoriteListThread;
import cn.dornerix.android.e3531710.uc.netapi.GetProductFavoriteListThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.MachineInfo;

import com.way.app.Application;

import java.util.ArrayList;
import java.util.List;

public class UCActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private Context context;
	private Application mApplication;
	private ProgressBar progressBar;
	private Button return_uc, btn_account;
	private Button btn_info_favorite, btn_product_favorite;
	private Button btn_welcome, btn_func_introduce, btn_basic_question;
	private Button btn_check_update, btn_privacy;
	private ListView favorite_list;
	private TextView favorite_empty;

	// 当前显示的收藏列表: 0 无, 1 资讯, 2 产品
	private int favoriteType = 0;
	/**
	 * Rebuilt on each successful load, in the same order as the adapter rows; the long-click
	 * handler relies on that order.
	 */
	private List<ProductFavorite> favorites = new ArrayList<ProductFavorite>();

	private static final int NET_API_START = 0;
	private static final int GET_FAVORITE_SUCCESS = 1;
	private static final int GET_FAVORITE_FAIL = 2;
	private static final int DELETE_FAVORITE_SUCCESS = 3;
	private static final int DELETE_FAVORITE_FAIL = 4;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_API_START:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case GET_FAVORITE_SUCCESS:
				progressBar.setVisibility(View.GONE);
				// Both favorite-list threads end up here, because any success that is not a delete
				// is treated as a list result.
				showFavoriteList((InfoFavoriteList) msg.obj);
				break;
			case DELETE_FAVORITE_SUCCESS:
				progressBar.setVisibility(View.GONE);
				// 删除成功，重新加载当前列表
				loadFavoriteList(favoriteType);
				break;
			case GET_FAVORITE_FAIL:
			case DELETE_FAVORITE_FAIL:
				progressBar.setVisibility(View.GONE);
				CommonUtil.showFailInfoDialog(context, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc);
		context = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets a busy indicator that would otherwise block clicks after returning to this
		// screen.
		progressBar.setVisibility(View.GONE);
		// 根据登录状态显示登录或我的账户
		if (mApplication.getmLoginUser() == null) {
			// The label is set on each resume, so coming back from login or logout shows the
			// current state.
			btn_account.setText(R.string.uc_login);
		} else {
			btn_account.setText(R.string.uc_my_account);
		}
	}

	private void initView() {
		return_uc = (Button) findViewById(R.id.return_uc);
		btn_account = (Button) findViewById(R.id.btn_account);
		btn_info_favorite = (Button) findViewById(R.id.btn_info_favorite);
		btn_product_favorite = (Button) findViewById(R.id.btn_product_favorite);
		btn_welcome = (Button) findViewById(R.id.btn_welcome);
		btn_func_introduce = (Button) findViewById(R.id.btn_func_introduce);
		btn_basic_question = (Button) findViewById(R.id.btn_basic_question);
		btn_check_update = (Button) findViewById(R.id.btn_check_update);
		btn_privacy = (Button) findViewById(R.id.btn_privacy);
		favorite_list = (ListView) findViewById(R.id.favorite_list);
		favorite_empty = (TextView) findViewById(R.id.favorite_empty);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_uc);

		return_uc.setOnClickListener(this);
		btn_account.setOnClickListener(this);
		btn_info_favorite.setOnClickListener(this);
		btn_product_favorite.setOnClickListener(this);
		btn_welcome.setOnClickListener(this);
		btn_func_introduce.setOnClickListener(this);
		btn_basic_question.setOnClickListener(this);
		btn_check_update.setOnClickListener(this);
		btn_privacy.setOnClickListener(this);

		// 长按删除收藏
		favorite_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press even when busy, so no delete is started
				// and no click follows.
				if (progressBar.getVisibility() == View.VISIBLE) {
					return true;
				}
				DeleteFavoriteThread deleteFavoriteT = new DeleteFavoriteThread();
				deleteFavoriteT.settListener(UCActivity.this);
				deleteFavoriteT.setmLoginUser(mApplication.getmLoginUser());
				// position maps directly into favorites because the adapter rows were built from
				// that list in order.
				deleteFavoriteT.setFavoritePKId(favorites.get(position)
						.getFavoritePKId());
				deleteFavoriteT.start();
				return true;
			}
		});
	}

	private void initData() {
		mApplication = Application.getInstance();
	}

	public void onClick(View v) {
		// 检查双击
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		switch (v.getId()) {
		case R.id.return_uc:
			// 返回首页
			mApplication.isGoHome = true;
			finish();
			break;
		case R.id.btn_account:
			if (mApplication.getmLoginUser() == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MyAccountActivity.class));
			}
			break;
		case R.id.btn_info_favorite:
			loadFavoriteList(1);
			break;
		case R.id.btn_product_favorite:
			loadFavoriteList(2);
			break;
		case R.id.btn_welcome:
			showRules(0);
			break;
		case R.id.btn_func_introduce:
			showRules(1);
			break;
		case R.id.btn_basic_question:
			showRules(2);
			break;
		case R.id.btn_check_update:
			// Flags 0, 1, 2, 4 and 5 are sent from these buttons; no button here sends 3.
			showRules(4);
			break;
		case R.id.btn_privacy:
			showRules(5);
			break;
		default:
			break;
		}
	}

	private void showRules(int flag) {
		Intent intent = new Intent(this, RulesViewActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	/**
	 * 加载收藏列表(1 资讯, 2 产品), 未登录时按本机IMEI
	 */
	private void loadFavoriteList(int type) {
		// Recorded before the request so a later delete reloads the same kind; a type other than 1
		// or 2 only stores the value and starts nothing.
		favoriteType = type;
		if (type == 1) {
			GetInfoFavoriteListThread infoT = new GetInfoFavoriteListThread();
			infoT.settListener(this);
			infoT.setmLoginUser(mApplication.getmLoginUser());
			// The login user, which is null when logged out, and the device IMEI are both passed
			// to the thread.
			infoT.setMpIMEI(MachineInfo.getImei(context));
			infoT.start();
		} else if (type == 2) {
			GetProductFavoriteListThread productT = new GetProductFavoriteListThread();
			productT.settListener(this);
			productT.setmLoginUser(mApplication.getmLoginUser());
			productT.setMpIMEI(MachineInfo.getImei(context));
			productT.start();
		}
	}

	private void showFavoriteList(InfoFavoriteList favoriteList) {
		// A new list replaces the old one so the rows and favorites stay in step; a null result or
		// a null list gives an empty one.
		favorites = new ArrayList<ProductFavorite>();
		if (favoriteList != null && favoriteList.getFavorites() != null) {
			favorites.addAll(favoriteList.getFavorites());
		}
		// An empty result hides the list and shows the empty text; the old adapter stays set but
		// hidden.
		if (favorites.isEmpty()) {
			favorite_list.setVisibility(View.GONE);
			favorite_empty.setVisibility(View.VISIBLE);
			return;
		}
		List<String> lines = new ArrayList<String>();
		for (ProductFavorite favorite : favorites) {
			// Each row is objectType, a space, then objectId; for example type 1 and id 42 give
			// the row 1 42.
			lines.add(favorite.getObjectType() + " " + favorite.getObjectId());
		}
		favorite_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lines));
		favorite_empty.setVisibility(View.GONE);
		favorite_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNetApiStart() {
		handler.sendEmptyMessage(NET_API_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		// Only the delete thread is matched by tKey; any other success is assumed to carry an
		// InfoFavoriteList.
		if ("DELETE_FAVORITE_THREAD".equals(tKey)) {
			handler.sendEmptyMessage(DELETE_FAVORITE_SUCCESS);
		} else {
			handler.obtainMessage(GET_FAVORITE_SUCCESS, obj).sendToTarget();
		}
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		// Both kinds of failure show the same dialog; they differ only in message code.
		if ("DELETE_FAVORITE_THREAD".equals(tKey)) {
			handler.obtainMessage(DELETE_FAVORITE_FAIL, returnCode, 0)
					.sendToTarget();
		} else {
			handler.obtainMessage(GET_FAVORITE_FAIL, returnCode, 0)
					.sendToTarget();
		}
	}
}
