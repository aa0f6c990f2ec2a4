/*
 * Upgrade notice dialog that shows a message with confirm and cancel buttons. The caller must call
 * setContent before the first show, because the text is copied into the view once during onCreate.
 * Both button clicks go to the context, which must implement View.OnClickListener.
 */
package cn.dornerix.android.e3531710.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;

/**
 * 自动升级通知对话框.
 */
public class PopupDialogUpgrade extends Dialog {
    private Context context;
    private Button btn_upgrade_ok;
    private Button btn_upgrade_cancel;
    private TextView content_upgrade;
    private String content;

    protected PopupDialogUpgrade(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog_upgrade);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        btn_upgrade_ok = (Button) this.findViewById(R.id.btn_upgrade_ok);
        btn_upgrade_cancel = (Button) this.findViewById(R.id.btn_upgrade_cancel);
        content_upgrade = (TextView) this.findViewById(R.id.content_upgrade);
        // A one-time copy: later calls to setContent will not refresh this TextView.
        content_upgrade.setText(content);
        btn_upgrade_ok.setOnClickListener((View.OnClickListener) this.context);
        btn_upgrade_cancel.setOnClickListener((View.OnClickListener) this.context);
    }

    /**
     * Only stores the text; it reaches the screen only if set before onCreate runs.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
