package com.fenrotec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.fenrotec.callback.QGCallBack;
import com.fenrotec.entity.QGOrderInfo;
import com.fenrotec.entity.QGRoleInfo;
import com.fenrotec.view.PrivaceDialogLayout;

/**
 * Stand-in for the sign-in/billing SDK's entry point, which no registry serves. It signs in the
 * account that the host or a test gave it, answers every payment unpaid unless a test's own call
 * set it to pay, and keeps what the game hands it (order, role, float button) for the host to read.
 */
public class QGManager {
    private static String[] givenAccount;
    private static String[] signedIn;
    private static boolean payAnswer;
    private static QGCallBack logoutCallback;

    public static QGOrderInfo lastOrder;
    public static QGRoleInfo lastOrderRole;
    public static QGRoleInfo roleInfo;
    public static boolean floatShown;

    /** The account that login gives: uid, user name, token; null for none. */
    public static void giveAccount(String uid, String userName, String token) {
        givenAccount = uid == null ? null : new String[]{uid, userName, token};
    }

    /** For a test's own call only: whether pay answers paid. */
    public static void setPayAnswer(boolean paid) {
        payAnswer = paid;
    }

    public static void initMsa(Context context) {
    }

    /** Shows the consent dialog: the right button agrees (or comes back from a page), the left declines. */
    public static void showPrivace(final Activity activity, final QGCallBack callBack) {
        final PrivaceDialogLayout layout = new PrivaceDialogLayout(activity);
        layout.setRightButton("同意");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(layout, layout.getMyLayoutParams());
        layout.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.webView.getVisibility() == View.VISIBLE) {
                    layout.reLoad();
                    return;
                }
                dialog.dismiss();
                callBack.onSuccess();
            }
        });
        layout.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.onFailed("privacy declined");
            }
        });
        dialog.show();
    }

    public static void init(Activity activity, String productCode, QGCallBack callBack) {
        callBack.onSuccess();
    }

    public static void login(Activity activity, QGCallBack callBack) {
        if (givenAccount == null) {
            callBack.onFailed("no account to sign in");
            return;
        }
        signedIn = givenAccount.clone();
        callBack.onSuccess();
    }

    public static void slienceLogin(Activity activity, QGCallBack callBack) {
        login(activity, callBack);
    }

    public static String getUID() {
        return signedIn == null ? null : signedIn[0];
    }

    public static String getUserName() {
        return signedIn == null ? null : signedIn[1];
    }

    public static String getLoginToken() {
        return signedIn == null ? null : signedIn[2];
    }

    public static void setLogoutCallback(QGCallBack callBack) {
        logoutCallback = callBack;
    }

    public static void logout(Activity activity) {
        signedIn = null;
        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    public static void pay(Activity activity, QGRoleInfo role, QGOrderInfo order, QGCallBack callBack) {
        lastOrder = order;
        lastOrderRole = role;
        if (payAnswer) {
            callBack.onSuccess();
        } else {
            callBack.onFailed("unpaid");
        }
    }

    public static void exit(Activity activity, QGCallBack callBack) {
        callBack.onSuccess();
    }

    public static void setGameRoleInfo(Activity activity, QGRoleInfo info) {
        roleInfo = info;
    }

    public static void showFloat(boolean show) {
        floatShown = show;
    }

    public static void hideFloat() {
        floatShown = false;
    }
}
