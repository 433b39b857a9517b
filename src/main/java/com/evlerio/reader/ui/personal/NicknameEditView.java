package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlerio.reader.domain.account.UserProfileManager;
import com.evlerio.reader.ui.general.ReaderUi;
import com.evlerio.resources.R;

/**
 * Input dialog for editing the nickname. It prefills the current value, checks the new one on save
 * and sends it through UserProfileManager. It closes on success or cancel, and shows the soft
 * keyboard shortly after it appears.
 */
public class NicknameEditView extends InputDialog {
    private final EditText nicknameInput;

    public NicknameEditView(Context context, String nickname) {
        super(context, R.layout.free_account__profile_nickname_edit);
        // Lets the dialog resize when the soft keyboard opens so the input and buttons stay
        // visible.
        setResizeForSoftInput(true);
        this.nicknameInput = findViewById(R.id.free_account__profile_nickname_edit__nickname);
        if (!TextUtils.isEmpty(nickname)) {
            this.nicknameInput.setText(nickname);
            // Puts the cursor after the prefilled text, e.g. at 5 for a five-character name.
            this.nicknameInput.setSelection(nickname.length());
        }
        findViewById(R.id.free_account__profile_nickname_edit__save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newNickname = NicknameEditView.this.nicknameInput.getEditableText().toString();
                // An empty name shows a toast and nothing is sent. The length check rejects 20
                // characters or more, so 19 is the longest name accepted.
                if (TextUtils.isEmpty(newNickname)) {
                    Toast.makeText(NicknameEditView.this.getContext(), R.string.account_empty_nickname, Toast.LENGTH_SHORT).show();
                } else if (newNickname.length() >= 20) {
                    Toast.makeText(NicknameEditView.this.getContext(), R.string.account_nickname_too_long, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays open until the update succeeds. A failure keeps it open for
                    // another try and shows the server message only when it is non-empty.
                    UserProfileManager.get().updateNickname(newNickname, new UserProfileManager.Callback() {
                        @Override
                        public void onSuccess() {
                            NicknameEditView.this.dismiss();
                        }

                        @Override
                        public void onFailure(String message) {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(NicknameEditView.this.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.free_account__profile_nickname_edit__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NicknameEditView.this.dismiss();
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The keyboard request is posted on the input view with a 300 ms delay rather than made
        // inside onShow.
        this.nicknameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReaderUi.showSoftInput(NicknameEditView.this.getContext(), NicknameEditView.this.nicknameInput);
            }
        }, 300L);
    }
}
