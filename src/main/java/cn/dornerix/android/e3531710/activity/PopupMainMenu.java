/*
 * Main menu dialog with six bold buttons: home, back, forward, refresh, promotion and exit. It
 * handles none of these clicks itself; every button forwards to the context, which must implement
 * View.OnClickListener and tell them apart by view id. The back and forward buttons can be fetched
 * so the owner can change their state, for example to match web navigation history. While the menu
 * is showing, releasing the Menu or Back key closes it.
 */
package cn.dornerix.android.e3531710.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.dornerix.android.e3531710.R;

/**
 * 主Activity的菜单对话框.
 */
public class PopupMainMenu extends AlertDialog {

    /**
     * Used as the click listener for every button, so it must implement View.OnClickListener.
     */
    private Context context;

    private Button btn_menu_home;

    private Button btn_menu_back;

    private Button btn_menu_forward;

    private Button btn_menu_refresh;

    private Button btn_menu_promotion;

    private Button btn_menu_exit;

    private LinearLayout popup_main_menu;

    protected PopupMainMenu(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_main_menu);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        btn_menu_home = (Button) this.findViewById(R.id.btn_menu_home);
        btn_menu_back = (Button) this.findViewById(R.id.btn_menu_back);
        btn_menu_forward = (Button) this.findViewById(R.id.btn_menu_forward);
        btn_menu_refresh = (Button) this.findViewById(R.id.btn_menu_refresh);
        btn_menu_promotion = (Button) this.findViewById(R.id.btn_menu_promotion);
        btn_menu_exit = (Button) this.findViewById(R.id.btn_menu_exit);
        popup_main_menu = (LinearLayout) this.findViewById(R.id.popup_main_menu);
        // Fake bold draws a synthetic bold stroke on each button's own text paint, whatever
        // typeface the layout uses.
        btn_menu_home.getPaint().setFakeBoldText(true);
        btn_menu_back.getPaint().setFakeBoldText(true);
        btn_menu_forward.getPaint().setFakeBoldText(true);
        btn_menu_refresh.getPaint().setFakeBoldText(true);
        btn_menu_promotion.getPaint().setFakeBoldText(true);
        btn_menu_exit.getPaint().setFakeBoldText(true);
        // The buttons do not close the menu themselves; if a click should close it, the listener
        // must call dismiss.
        btn_menu_home.setOnClickListener((View.OnClickListener) this.context);
        btn_menu_back.setOnClickListener((View.OnClickListener) this.context);
        btn_menu_forward.setOnClickListener((View.OnClickListener) this.context);
        btn_menu_refresh.setOnClickListener((View.OnClickListener) this.context);
        btn_menu_promotion.setOnClickListener((View.OnClickListener) this.context);
        btn_menu_exit.setOnClickListener((View.OnClickListener) this.context);
    }

    /**
     * Returns null until the dialog has been shown once, because the field is filled in init
     * during onCreate.
     */
    public Button getBtn_menu_back() {
        return btn_menu_back;
    }

    /**
     * Replaces only the stored reference; the button in the layout and its listener are unchanged.
     */
    public void setBtn_menu_back(Button btn_menu_back) {
        this.btn_menu_back = btn_menu_back;
    }

    public Button getBtn_menu_forward() {
        return btn_menu_forward;
    }

    public void setBtn_menu_forward(Button btn_menu_forward) {
        this.btn_menu_forward = btn_menu_forward;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The isShowing check means key-up events that arrive while the menu is hidden are left
        // unhandled.
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                && this.isShowing()) {
            this.dismiss();
            // Returning true consumes the key-up, so the Activity underneath does not also react
            // to the same Back or Menu release.
            return true;
        }
        // Other keys return false, so they are reported as unhandled.
        return false;
    }

}
