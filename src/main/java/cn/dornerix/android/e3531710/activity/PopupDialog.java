/*
 * Shows a popup that lets the user pick one of five search types, with an arrow that points back
 * at the control that opened it. Each button pushes a number from 1 to 5 into the owning
 * MainActivity through setSearchType and then closes the dialog. The context passed in must be a
 * MainActivity, or the first click fails with a ClassCastException. The arrow position is read
 * only while the dialog builds its view on first show, so setArrowPosX must be called before show.
 */
package cn.dornerix.android.e3531710.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.widget.ArrowView;

/**
 * 搜索类型选择对话框.
 */
public class PopupDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private Button btn_page;
    private Button btn_site;
    private Button btn_app;
    private Button btn_news;
    private Button btn_map;
    private ArrowView view_arrow;
    // 菜单箭头的坐标

    private int arrowPosX;

    /**
     * The context is kept and later cast to MainActivity in onClick.
     */
    protected PopupDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        // Runs once from onCreate, so the arrow offset applied here is whatever arrowPosX held at
        // that moment.
        btn_page = (Button) this.findViewById(R.id.btn_page);
        btn_site = (Button) this.findViewById(R.id.btn_site);
        btn_app = (Button) this.findViewById(R.id.btn_app);
        btn_news = (Button) this.findViewById(R.id.btn_news);
        btn_map = (Button) this.findViewById(R.id.btn_map);
        view_arrow = (ArrowView) this.findViewById(R.id.view_arrow_s);
        btn_page.setOnClickListener(this);
        btn_site.setOnClickListener(this);
        btn_app.setOnClickListener(this);
        btn_news.setOnClickListener(this);
        btn_map.setOnClickListener(this);
        // 设置菜单箭头指向位置
        view_arrow.setPosX(arrowPosX);
    }

    public void onClick(View v) {
        // Button-to-type mapping: page 1, site 2, app 3, news 4, map 5. A click from any other
        // view matches no case, so nothing is set and the dialog stays open.
        switch (v.getId()) {
        case R.id.btn_page:
            ((MainActivity) this.context).setSearchType(1);
            this.dismiss();
            break;
        case R.id.btn_site:
            ((MainActivity) this.context).setSearchType(2);
            this.dismiss();
            break;
        case R.id.btn_app:
            ((MainActivity) this.context).setSearchType(3);
            this.dismiss();
            break;
        case R.id.btn_news:
            ((MainActivity) this.context).setSearchType(4);
            this.dismiss();
            break;
        case R.id.btn_map:
            ((MainActivity) this.context).setSearchType(5);
            this.dismiss();
            break;
        }
    }

    public int getArrowPosX() {
        return arrowPosX;
    }

    /**
     * Changing the value after the dialog has been shown once does not move the arrow, because the
     * value is applied only during onCreate.
     */
    public void setArrowPosX(int arrowPosX) {
        this.arrowPosX = arrowPosX;
    }
}
