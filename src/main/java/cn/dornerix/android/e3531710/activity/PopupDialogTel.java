/*
 * Contact menu dialog offering mobile, landline, recall, message, 400-number and travel-to-company
 * actions, with an arrow pointing at the control that opened it. On first show it reads the
 * company info from the owning MainActivity and enables the 400-number button only when that
 * number is present and contains no space. Every click is forwarded to the context, which must be
 * a MainActivity implementing View.OnClickListener. arrowPosX must be set before show, because it
 * is applied only while the view is built.
 */
package cn.dornerix.android.e3531710.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.model.CompanyInfo;
import cn.dornerix.android.e3531710.widget.ArrowView;

/**
 * 电话菜单对话框.
 */
public class PopupDialogTel extends AlertDialog {
    private Context context;
    private Button btn_mobile;
    private Button btn_tel;
    private Button btn_recall;
    private Button btn_sendMsg_pop;
    private Button btn_tel400_pop;
    private Button btn_arrival_pop;
    private ArrowView view_arrow;
    // 菜单箭头的坐标

    private int arrowPosX;

    protected PopupDialogTel(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog_contact);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        btn_mobile = (Button) this.findViewById(R.id.btn_mobile);
        btn_tel = (Button) this.findViewById(R.id.btn_tel);
        btn_recall = (Button) this.findViewById(R.id.btn_recall);
        btn_sendMsg_pop = (Button) this.findViewById(R.id.btn_sendMsg_pop);
        btn_tel400_pop = (Button) this.findViewById(R.id.btn_tel400_pop);
        view_arrow = (ArrowView) this.findViewById(R.id.view_arrow_t);
        btn_arrival_pop = (Button) this.findViewById(R.id.btn_arrival_pop);
        // A null company info at this point causes a NullPointerException on the next line, so
        // MainActivity must have loaded it first.
        CompanyInfo companyInfo = ((MainActivity) context).getCompanyInfo();
        // The null check comes first. A null, empty or space-containing value disables the button;
        // for example, "400 123" disables it and "400123" enables it.
        btn_tel400_pop.setEnabled(companyInfo.getTel400() != null
                && !"".equals(companyInfo.getTel400())
                && !companyInfo.getTel400().contains(" "));
        // Only the 400-number button is made conditional; the other five are always enabled,
        // whatever data MainActivity holds.
        btn_mobile.setOnClickListener((View.OnClickListener) this.context);
        btn_tel.setOnClickListener((View.OnClickListener) this.context);
        btn_recall.setOnClickListener((View.OnClickListener) this.context);
        btn_sendMsg_pop.setOnClickListener((View.OnClickListener) this.context);
        btn_tel400_pop.setOnClickListener((View.OnClickListener) this.context);
        btn_arrival_pop.setOnClickListener((View.OnClickListener) this.context);
        // 设置菜单箭头指向位置
        view_arrow.setPosX(arrowPosX);
    }

    public int getArrowPosX() {
        return arrowPosX;
    }

    /**
     * Has no effect once the dialog has been shown, because the arrow is positioned only in init.
     */
    public void setArrowPosX(int arrowPosX) {
        this.arrowPosX = arrowPosX;
    }
}
