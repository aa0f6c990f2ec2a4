/*
 * Social-sharing menu dialog with six buttons and an arrow pointing at the control that opened it.
 * On first show it reads the company info from the owning MainActivity and enables the Tencent and
 * Sina Weibo buttons only when the matching account value is usable. All six clicks go to the
 * context, which must be a MainActivity that also implements View.OnClickListener and tells the
 * buttons apart by view id. arrowPosX must be set before show, because it is applied only while
 * the view is built.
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
 * SNS菜单对话框.
 */
public class PopupDialogSns extends AlertDialog {
    private Context context;
    private Button btn_weixin;
    private Button btn_tencent;
    private Button btn_sina;
    private Button btn_code;
    private Button btn_qrcode;
    private Button btn_android_code;
    private ArrowView view_arrow;
    // 菜单箭头的坐标

    private int arrowPosX;

    protected PopupDialogSns(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog_sns);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        btn_weixin = (Button) this.findViewById(R.id.btn_weixin);
        btn_tencent = (Button) this.findViewById(R.id.btn_tencent);
        btn_sina = (Button) this.findViewById(R.id.btn_sina);
        btn_code = (Button) this.findViewById(R.id.btn_code);
        btn_qrcode = (Button) this.findViewById(R.id.btn_qrcode);
        btn_android_code = (Button) this.findViewById(R.id.btn_android_code);
        view_arrow = (ArrowView) this.findViewById(R.id.view_arrow);
        // getCompanyInfo must return a non-null object by the time the dialog first shows, or the
        // checks below fail with a NullPointerException.
        CompanyInfo companyInfo = ((MainActivity) context).getCompanyInfo();
        // The null test comes first, so the calls after it are never made on null. For example,
        // null, "" and "ab cd" all disable the button, while "abcd" enables it. Sina Weibo follows
        // the same rule.
        btn_tencent.setEnabled(companyInfo.getTencentWeibo() != null
                && !"".equals(companyInfo.getTencentWeibo())
                && !companyInfo.getTencentWeibo().contains(" "));
        btn_sina.setEnabled(companyInfo.getSinaWeibo() != null && !"".equals(companyInfo.getSinaWeibo())
                && !companyInfo.getSinaWeibo().contains(" "));
        // A button that was disabled above still has this listener, but Android does not deliver
        // clicks to a disabled button.
        btn_weixin.setOnClickListener((View.OnClickListener) this.context);
        btn_tencent.setOnClickListener((View.OnClickListener) this.context);
        btn_sina.setOnClickListener((View.OnClickListener) this.context);
        btn_code.setOnClickListener((View.OnClickListener) this.context);
        btn_qrcode.setOnClickListener((View.OnClickListener) this.context);
        btn_android_code.setOnClickListener((View.OnClickListener) this.context);
        // 设置菜单箭头指向位置
        view_arrow.setPosX(arrowPosX);
    }

    public int getArrowPosX() {
        return arrowPosX;
    }

    /**
     * Takes effect only if called before the first show, since init reads the value just once.
     */
    public void setArrowPosX(int arrowPosX) {
        this.arrowPosX = arrowPosX;
    }
}
