/*
 * Dialog for typing a comment, with a live character counter. A text watcher copies every edit
 * into commentContent and writes the counter label, so the owner can read the latest text through
 * getCommentContent. The OK and Cancel clicks are not handled here; they go to the context, which
 * must implement View.OnClickListener.
 */
package cn.dornerix.android.e3531710.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;

/**
 * 评论对话框.
 */
public class PopupDialogComment extends Dialog {
    private Context context;
    private Button btn_comment_ok;
    private Button btn_comment_cancel;
    private TextView txt_cnt;
    private EditText edt_comment;
    /**
     * Stays null until the user first edits the field, or until setCommentContent is called.
     */
    private String commentContent;

    protected PopupDialogComment(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog_comment);
        this.init();
    }

    /**
     * 初始化界面组件
     */
    private void init() {
        btn_comment_ok = (Button) this.findViewById(R.id.btn_comment_ok);
        btn_comment_cancel = (Button) this.findViewById(R.id.btn_comment_cancel);
        txt_cnt = (TextView) this.findViewById(R.id.txt_cnt);
        edt_comment = (EditText) this.findViewById(R.id.edt_comment);
        edt_comment.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            // Runs after every edit. For example, 37 typed characters set the label to "37/120".
            // The label only reports the length and does not trim the text.
            public void afterTextChanged(Editable s) {
                commentContent = s.toString();
                txt_cnt.setText(s.length() + "/120");
            }
        });
        // Casts the owner to a click listener, so a context that does not implement it throws here
        // while the dialog is being built.
        btn_comment_ok.setOnClickListener((View.OnClickListener) this.context);
        btn_comment_cancel.setOnClickListener((View.OnClickListener) this.context);
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Changes only the stored string; the text shown in the EditText is left as it is.
     */
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
