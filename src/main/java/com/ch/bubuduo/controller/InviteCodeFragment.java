/*
 * Lets the user type an invite code and submit it to the server. initViews binds the input, a
 * clear button, and the submit and back controls, and a text watcher shows the clear button only
 * while the field holds text. onClick routes the three buttons. An empty code shows a hint instead
 * of calling the server. A non-empty server reply shows a success toast and closes the page two
 * seconds later, and errors show the server's message.
 */
package com.ch.bubuduo.controller;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.base.controller.BaseController;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.api.InviteApi;
import com.ch.bubuduo.remote.observer.BaseObserver;

public class InviteCodeFragment extends BaseController implements View.OnClickListener {

    private EditText inviteEdit;
    private ImageView clearButton;
    private Button submitButton;

    public InviteCodeFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment InviteCodeFragment.
     */
    public static InviteCodeFragment newInstance() {
        InviteCodeFragment fragment = new InviteCodeFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_invite;
    }

    @Override
    public void initViews() {

        inviteEdit = findView(R.id.layout_invited_edittext);
        clearButton = findView(R.id.layout_invited_delete);
        // Hidden at first because the field starts empty; afterTextChanged then keeps its
        // visibility in step with the text length.
        clearButton.setVisibility(View.GONE);
        submitButton = findView(R.id.layout_invite_submit);
        findView(R.id.layout_invite_back).setEnabled(true);
        findView(R.id.layout_invite_back).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        inviteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置清除按钮的状态
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Focus is requested before the keyboard is shown, so typing goes straight into the invite
        // field.
        inviteEdit.requestFocus();
        ViewInflater.showKeyboard();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_invite_back:
                close();
                break;
            case R.id.layout_invited_delete:
                // Clearing the text fires afterTextChanged, which hides this same clear button.
                inviteEdit.setText("");
                break;
            case R.id.layout_invite_submit:
                // The click is tracked before validation, so empty submissions are counted too.
                EventTracker.trackClick("", "");//邀请码填写操作
                String inviteCode = inviteEdit.getText().toString();
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtils.showResource(R.string.invide_code_needed);
                    return;
                }
                InviteApi.getInstance().fillInvite(inviteCode).subscribe(new BaseObserver<String>(null) {

                    @Override
                    public void onSuccess(String s) {
                        handleInviteResult(s);
                    }

                    // An empty or null reply is treated as neither success nor error: nothing is
                    // shown and the page stays open.
                    protected void handleInviteResult(String s) {
                        if(!TextUtils.isEmpty(s)) {
                            ToastUtils.showLongResource(R.string.invide_sucess);
                            try {
                                // The long success toast appears first; close() runs only after
                                // the 2000 ms delay.
                                new Handler().postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        close();
                                    }
                                }, 2000);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void handleError(ApiException e) {
                        super.handleError(e);
                        // The base handler always runs first; the toast appears only when the
                        // error carries a message.
                        if(e != null && e.getErrorMessage() != null)
                            ToastUtils.show(e.getErrorMessage());
                    }
                });
                break;
        }
    }
}
