/*
 * Holds app-wide social state in one eagerly created instance: the signed-in member and the unread
 * notification count. Sign-in is judged only by Restful's id being above zero, so the stored
 * account is hidden whenever that id is not positive. The count is refreshed by a background
 * request whose server callback writes it, and -1 is recorded on failure.
 */
package com.syvira.gamepademulator.social;

import android.os.AsyncTask;
import android.widget.EditText;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

public class UiSingleton {
    private static final UiSingleton ourInstance = new UiSingleton();

    private Restful mRestful;
    private Member mMyAccount;
    private int mNotificationCount;

    public static UiSingleton getInstance() {
        return ourInstance;
    }

    private UiSingleton() {
        mRestful = Restful.getInstance();
    }

    /**
     * Focuses the first field whose text is empty, in argument order, and stops there; if no field
     * is empty, focus is unchanged.
     */
    public void focusEmptyEditText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText.getText().length() == 0) {
                editText.requestFocus();
                break;
            }
        }
    }

    public boolean isLogged() {
        return mRestful.getMyId() > 0;
    }

    public Member getMyAccount() {
        return mRestful.getMyId() > 0 ? mMyAccount : null;
    }

    public void setMyAccount(Member member) {
        mMyAccount = member;
        // Only a signed-in state asks the main activity to prepare the notification count.
        if(isLogged()) {
            MainActivity.sMainActivity.prepareCountNotification();
        }
    }

    public boolean isMyself(int memberId) {
        return mRestful.getMyId() == memberId;
    }

    public boolean isMyself(Member member) {
        return mRestful.getMyId() == member.mMemberId;
    }

    public String getNotificationCount() {
        // For example, 0 or -1 give an empty string, 7 gives "7", and 100 or more gives "N".
        return mNotificationCount <= 0 ? "" : mNotificationCount >= 100 ? "N" : String.valueOf(mNotificationCount);
    }

    public void setNotificationCount(int total) {
        mNotificationCount = total;
    }

    public void removeNotificationItem() {
        // There is no lower bound: decrementing 0 gives -1, which still displays as empty.
        mNotificationCount--;
    }

    public void removeNotificationAll() {
        mNotificationCount = 0;
    }

    public void attempCountNotification() {
        // A new task starts on every call; nothing stops two counts from running at once.
        if(isLogged()) {
            new NotificationCountTask().execute();
        }
    }

    private class NotificationCountTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        public NotificationCountTask() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The count is set in onServerInteraction, not from the result returned here.
            Restful.getInstance().ApiNotificationCount(this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                mNotificationCount = -1;
            }
        }

        @Override
        protected void onCancelled() {
            mNotificationCount = -1;
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            switch (actionName) {
                case "SERVER_RESPONSE_STATUS": {
                    // The second callback argument holds the count.
                    mNotificationCount = (int) arguments[1];
                    break;
                }
                case "SERVER_RESPONSE_ERROR": {
                    mNotificationCount = -1;
                    break;
                }
                default:
                    break;
            }
        }
    }
}
