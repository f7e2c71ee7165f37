/*
 * Builds, entirely in code, a vertical card that asks the user to accept a user agreement and
 * privacy policy. It holds a title, a scrolling notice with two tappable links and two permission
 * rows, a hidden WebView that shares the notice's slot, and a row of two buttons. The section
 * heights and button sizes are fractions of allH and allW. The constructor sets those two fields
 * from the screen size and the requested orientation before create() runs, so that order must
 * hold. Tapping a link swaps the scroll area for the WebView, hides the left button and relabels
 * the right one, and reLoad() swaps everything back.
 */
package com.fenrotec.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrotec.QGConfig;
import com.fenrotec.utils.QGSdkUtils;

public class PrivaceDialogLayout extends LinearLayout {

    /**
     * Fixed view ids set on the two buttons, so a caller can find them by id in the hierarchy.
     */
    public static final int left_btn = 10002;
    public static final int right_btn = 10003;

    /**
     * Dialog height and width in pixels. create() reads them for every proportional size, and
     * getMyLayoutParams() overwrites them.
     */
    public int allH;
    public int allW;
    private Context context;
    public TextView titleTextView;
    public ScrollView scrollView;
    public Button leftButton;
    public Button rightButton;
    public LinearLayout permissionRead;
    public LinearLayout permissionPhone;
    public TextView hintTextView;
    public LinearLayout contentLinearLayout;
    public WebView webView;

    /**
     * The context must be an Activity, because it is cast here for the requested orientation and
     * later for runOnUiThread; any other Context throws ClassCastException.
     */
    @SuppressLint("WrongConstant")
    public PrivaceDialogLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Width WRAP_CONTENT and height MATCH_PARENT. The -2 and -1 constants reach LayoutParams
        // unchanged because dip2px returns non-positive input as is.
        setLayoutParams(this.createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        this.setBackgroundDrawable(getMyBackground());

        // 屏幕宽高
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int scrheight = displayMetrics.heightPixels;
        int scrwidth = displayMetrics.widthPixels;
        Activity activity = (Activity) context;
        int orientation = activity.getRequestedOrientation();
        // Only an exact SCREEN_ORIENTATION_PORTRAIT request takes the portrait branch;
        // unspecified, sensor and landscape requests all get the landscape sizing. Example: a
        // 1080x2340 portrait screen gives allW 972 and allH 1170, while a 2340x1080 landscape
        // screen gives allW 1404 and allH 918.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            allW = (int) (scrwidth * 0.9);
            allH = (int) (scrheight * 0.5);
        } else {
            allW = (int) (scrwidth * 0.6);
            allH = (int) (scrheight * 0.85);
        }
        // Must stay after allW and allH are assigned, since create() sizes its children from them.
        create();
    }

    private void create() {
        titleTextView = new TextView(context);
        // The title takes 18% of allH (210 px when allH is 1170) plus a 10 dp top margin. The
        // content block takes 60% and the button row 22%, so the three fill allH before margins
        // are added.
        titleTextView.setLayoutParams(createLayoutParamsWithPix(LayoutParams.MATCH_PARENT, (int) (allH * 0.18), 0, 10, 0, 0));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("用户协议和隐私政策");
        titleTextView.setTextColor(Color.parseColor("#303030"));
        titleTextView.setTextSize(22);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.getPaint().setFakeBoldText(false);
        addView(titleTextView);

        // 权限信息
        LinearLayout contentLinearLayoutAll = new LinearLayout(context);
        contentLinearLayoutAll.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayoutAll.setLayoutParams(createLayoutParamsWithPix(LayoutParams.MATCH_PARENT, (int) (allH * 0.6)));
        addView(contentLinearLayoutAll);

        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(createLayoutParamsWithPix(LayoutParams.MATCH_PARENT, (int) (allH * 0.6)));
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        contentLinearLayoutAll.addView(scrollView);

        contentLinearLayout = new LinearLayout(context);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayout.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        scrollView.addView(contentLinearLayout);

        webView = new WebView(context);
        // Starts GONE and becomes visible only through a link tap. It has 20 dp side margins,
        // unlike the scroll view.
        webView.setLayoutParams(createLayoutParamsWithPix(LayoutParams.MATCH_PARENT, (int) (allH * 0.6), 20, 10, 20, 0));
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends a fixed marker to the platform's default user agent string instead of replacing
        // it.
        localWebSettings.setUserAgentString(localWebSettings.getUserAgentString() + "QuickSDKAndroid");
        localWebSettings.setJavaScriptEnabled(true);
        //允许访问本地文件
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setDomStorageEnabled(true);
        //设置支持缩放
        localWebSettings.setSupportZoom(false);
        localWebSettings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        contentLinearLayoutAll.addView(webView);
        webView.setVisibility(View.GONE);

        hintTextView = new TextView(context);
        hintTextView.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10, 20, 0));

        // 设置隐私协议点击事件
        SpannableStringBuilder spannedString = new SpannableStringBuilder("   亲爱的玩家，我们非常重视您的个人信息和隐私保护,在您进入游戏前，请您务必谨慎阅读【用户协议】和【隐私政策】,并请点击“同意”开始使用我们的服务,我们将严格按照您同意的各项条款使用您的个人信息,以便为您提供更好的服务。\n\n权限使用目的说明");
        final ClickableSpan clickableSpan_1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!QGSdkUtils.getMetaData(context, "QG_USER_URL").equals("")) {
                    Log.d("quickgame", "QG_USER_URL: " + QGSdkUtils.getMetaData(context, "QG_USER_URL"));
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(QGSdkUtils.getMetaData(context, "QG_USER_URL"));
                                webView.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                leftButton.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("quickgame", "ClickableSpan ex: " + "");
                    }
                    // Set after the try block, outside the posted Runnable, so it runs even if
                    // posting the swap threw.
                    rightButton.setText("返回");
                }
            }
        };

        final ClickableSpan clickableSpan_2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL").equals("")) {
                    Log.d("quickgame", "QG_PRIVACY_URL: " + QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL"));
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("privacydebug", "1" + "+" + QGConfig.getmPrivace_url() + "+1");
                                webView.loadUrl(QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL"));
                                webView.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                leftButton.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("quickgame", "ClickableSpan2 ex: " + "");
                    }
                    rightButton.setText("返回");
                }
            }
        };

        // Flag 0 is used for the click and colour spans. The underline-removing spans use
        // SPAN_INCLUSIVE_EXCLUSIVE on the same two ranges.
        spannedString.setSpan(clickableSpan_1, 43, 49, 0);
        spannedString.setSpan(clickableSpan_2, 50, 56, 0);
        spannedString.setSpan(new NoUnderlineSpan(), 43, 49, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new NoUnderlineSpan(), 50, 56, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 43, 49, 0);
        spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 50, 56, 0);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would be drawn but inert.
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        hintTextView.setTextColor(Color.parseColor("#000000"));
        hintTextView.setText(spannedString);
        hintTextView.setTextSize(16);
        contentLinearLayout.addView(hintTextView);

        // 设备信息
        permissionPhone = new LinearLayout(context);
        permissionPhone.setOrientation(LinearLayout.HORIZONTAL);
        permissionPhone.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10, 20, 0));

        ImageView imageViewPhone = new ImageView(context);
        imageViewPhone.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        imageViewPhone.setImageResource(context.getResources().getIdentifier("permission_icon_phone", "drawable", context.getPackageName()));

        LinearLayout permissionTextPhone = new LinearLayout(context);
        permissionTextPhone.setOrientation(LinearLayout.VERTICAL);
        permissionTextPhone.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));

        TextView textViewPhone_1 = new TextView(context);
        textViewPhone_1.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 10, 0, 0));
        textViewPhone_1.setText("设备信息");
        textViewPhone_1.setTextSize(18);
        textViewPhone_1.setTextColor(Color.parseColor("#000000"));
        textViewPhone_1.getPaint().setFakeBoldText(true);

        TextView textViewPhone_2 = new TextView(context);
        textViewPhone_2.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 5, 0, 0));
        textViewPhone_2.setText("读取唯一设备标识符,保障账号使用安全");
        permissionTextPhone.addView(textViewPhone_1);
        permissionTextPhone.addView(textViewPhone_2);

        permissionPhone.addView(imageViewPhone);
        permissionPhone.addView(permissionTextPhone);
        contentLinearLayout.addView(permissionPhone);

        // 读取存储信息
        permissionRead = new LinearLayout(context);
        permissionRead.setOrientation(LinearLayout.HORIZONTAL);
        permissionRead.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 15, 20, 0));

        ImageView imageViewRead = new ImageView(context);
        imageViewRead.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        imageViewRead.setImageResource(context.getResources().getIdentifier("permission_icon_read", "drawable", context.getPackageName()));

        LinearLayout permissionTextRead = new LinearLayout(context);
        permissionTextRead.setOrientation(LinearLayout.VERTICAL);
        permissionTextRead.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));

        TextView textViewRead_1 = new TextView(context);
        textViewRead_1.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 10, 0, 0));
        textViewRead_1.setText("存储空间");
        textViewRead_1.setTextSize(18);
        textViewRead_1.setTextColor(Color.parseColor("#000000"));
        textViewRead_1.getPaint().setFakeBoldText(true);

        TextView textViewRead_2 = new TextView(context);
        textViewRead_2.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 5, 0, 0));
        textViewRead_2.setText("实现应用程序相关文件的缓存与取用");
        permissionTextRead.addView(textViewRead_1);
        permissionTextRead.addView(textViewRead_2);

        permissionRead.addView(imageViewRead);
        permissionRead.addView(permissionTextRead);
        contentLinearLayout.addView(permissionRead);

        // 按钮
        leftButton = new Button(context);
        leftButton.setId(left_btn);
        // Both buttons start at 35% of allW by 11% of allH, which is 340 by 128 px when allW is
        // 972 and allH is 1170. Weight 1 on each splits any leftover row width equally between
        // them.
        LinearLayout.LayoutParams leftParams = createLayoutParamsWithPix((int) (allW * 0.35), ((int) (allH * 0.11)), 0, 0, 20, 0);
        leftParams.weight = 1;
        leftButton.setLayoutParams(leftParams);
        leftButton.setPadding(0, 0, 0, 0);
        leftButton.setText("不同意");
        leftButton.setTextColor(Color.parseColor("#cecfcf"));
        leftButton.setTextSize(14);
        leftButton.setBackgroundDrawable(getLeftBackground());

        rightButton = new Button(context);
        rightButton.setId(right_btn);
        // The 2 dp left margin plus the left button's 20 dp right margin make the gap between the
        // two buttons.
        LinearLayout.LayoutParams rightParams = createLayoutParamsWithPix((int) (allW * 0.35), (int) (allH * 0.11), 2, 0, 0, 0);
        rightParams.weight = 1;
        rightButton.setLayoutParams(rightParams);
        rightButton.setText("同意");
        rightButton.setPadding(0, 0, 0, 0);
        rightButton.setTextColor(Color.parseColor("#FFFFFF"));
        rightButton.setTextSize(14);
        rightButton.setBackgroundDrawable(getRightBackground());

        LinearLayout buttonRow = new LinearLayout(context);
        // The row is 22% of allH tall with 20 dp side margins. The Gravity.CENTER that
        // createLayoutParamsWithPix sets on each button centres it vertically in the row.
        buttonRow.setLayoutParams(createLayoutParamsWithPix(LayoutParams.MATCH_PARENT, (int) (allH * 0.22), 20, 5, 20, 3));
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        buttonRow.addView(leftButton);
        buttonRow.addView(rightButton);
        this.addView(buttonRow);
    }

    public void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    /**
     * Replaces the spanned notice with plain text, so the two tappable links and their colouring
     * are lost.
     */
    public void setHint(String hint) {
        this.hintTextView.setText(hint);
    }

    public void setLeftButton(String text) {
        this.leftButton.setText(text);
    }

    public void setRightButton(String text) {
        this.rightButton.setText(text);
    }

    /**
     * The layout attaches no click listeners to either button; these getters and the two ids are
     * how a caller reaches them.
     */
    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * Undoes a link tap: restores the left button and the scroll view, loads an empty URL into the
     * WebView before hiding it, and resets the right label to 同意.
     */
    public void reLoad() {
        leftButton.setVisibility(View.VISIBLE);
        permissionPhone.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        webView.loadUrl("");
        webView.setVisibility(View.GONE);
        rightButton.setText("同意");
    }


    /**
     * 根据当前屏幕方向计算布局参数
     *
     * @return 返回设置好的布局参数
     */
    public LinearLayout.LayoutParams getMyLayoutParams() {
        // 屏幕宽高
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int scrheight = displayMetrics.heightPixels;
        int scrwidth = displayMetrics.widthPixels;
        // Uses the current configuration orientation, unlike the constructor, which reads the
        // requested orientation. It recomputes allW and allH in place, but children already sized
        // in create() keep their earlier pixel sizes.
        int orientation = ((Activity) context).getResources().getConfiguration().orientation;
        // 设置宽高
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            allW = (int) (scrwidth * 0.9);
            allH = (int) (scrheight * 0.5);
        } else {
            allW = (int) (scrwidth * 0.6);
            allH = (int) (scrheight * 0.85);
        }
        // Pixel size with zero margins; for example, a 1080x2340 portrait screen yields 972 by
        // 1170.
        return createLayoutParamsWithPix(allW, allH);
    }

    /**
     * 获取按钮背景选择器
     */
    public Drawable getLeftBackground() {
        // 23 dp corners; at density 3.0, dip2px gives 69 px (69 + 0.5 truncated).
        int pxFillet = dip2px(23);
        int normalFillColor = Color.parseColor("#ffffff");
        int pressFillColor = Color.parseColor("#969696");

        GradientDrawable pressGradientDrawable = new GradientDrawable();
        pressGradientDrawable.setColor(pressFillColor);
        pressGradientDrawable.setCornerRadius(pxFillet);

        GradientDrawable normalGradientDrawable = new GradientDrawable();
        normalGradientDrawable.setColor(normalFillColor);
        normalGradientDrawable.setCornerRadius(pxFillet);
        normalGradientDrawable.setStroke(1, Color.parseColor("#969696"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        //设置按下状态下的背景
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressGradientDrawable);
        //设置禁用状态下的背景
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, normalGradientDrawable);
        // Pressed shows a grey fill, and disabled shows white with a 1 px grey border.
        return stateListDrawable;
    }

    public Drawable getRightBackground() {
        int pxFillet = dip2px(23);
        int normalFillColor = Color.parseColor("#ff774e");
        // Pressed and disabled fills are the same orange, so this background does not change
        // colour on press.
        int pressFillColor = Color.parseColor("#ff774e");

        GradientDrawable pressGradientDrawable = new GradientDrawable();
        pressGradientDrawable.setColor(pressFillColor);
        pressGradientDrawable.setCornerRadius(pxFillet);

        GradientDrawable normalGradientDrawable = new GradientDrawable();
        normalGradientDrawable.setColor(normalFillColor);
        normalGradientDrawable.setCornerRadius(pxFillet);

        StateListDrawable stateListDrawable = new StateListDrawable();
        //设置按下状态下的背景
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressGradientDrawable);
        //设置禁用状态下的背景
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, normalGradientDrawable);
        return stateListDrawable;
    }

    /**
     * dp to px
     *
     * @param dpValue dp value
     * @return px
     */
    public int dip2px(float dpValue) {
        // Zero and negative values pass through untouched, which keeps MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) intact when they go through createLayoutParams.
        if (dpValue <= 0)
            return (int) dpValue;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 0.6 dp at
        // density 1.0 gives 1.1, which becomes 1 px, and 23 dp at density 2.75 gives 63.75, which
        // becomes 63 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 创建布局参数
     *
     * @param width_dp      宽
     * @param height_dp     高
     * @param left_margin   左外边距
     * @param top_margin    上外边距
     * @param right_margin  右外边距
     * @param bottom_margin 下外边距
     * @return 返回创建好的布局参数
     */
    public LinearLayout.LayoutParams createLayoutParams(int width_dp, int height_dp, int left_margin, int top_margin, int right_margin, int bottom_margin) {
        // Both size and margins go through dip2px, so a negative layout constant survives but any
        // positive number is read as dp. Every result gets layout gravity CENTER.
        LayoutParams layoutParams = new LayoutParams(dip2px(width_dp), dip2px(height_dp));
        layoutParams.setMargins(dip2px(left_margin), dip2px(top_margin), dip2px(right_margin), dip2px(bottom_margin));
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * 创建布局参数,所有外边距设置为0
     *
     * @param width_dp  宽
     * @param height_dp 高
     * @return 返回创建好的布局参数
     */

    public LinearLayout.LayoutParams createLayoutParams(int width_dp, int height_dp) {
        return createLayoutParams(width_dp, height_dp, 0, 0, 0, 0);
    }

    /**
     * 创建布局参数-pix
     */
    public LinearLayout.LayoutParams createLayoutParamsWithPix(int width_pix, int height_pix) {
        return createLayoutParamsWithPix(width_pix, height_pix, 0, 0, 0, 0);
    }

    public LinearLayout.LayoutParams createLayoutParamsWithPix(int width_pix, int height_pix, int left_margin, int top_margin, int right_margin, int bottom_margin) {
        // Width and height are raw pixels, but the margins are still dp values converted through
        // dip2px.
        LayoutParams layoutParams = new LayoutParams(width_pix, height_pix);
        layoutParams.setMargins(dip2px(left_margin), dip2px(top_margin), dip2px(right_margin), dip2px(bottom_margin));
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public Drawable getMyBackground() {
        //圆角矩形背景(四个角的弧度角度一样)
        //边框宽度
        int pxStroke = dip2px(0.6f);
        //圆角弧度
        int pxFillet = dip2px(5);
        //边框颜色
        int mBorderColor = Color.parseColor("#D4D4D4");
        //圆角矩形背景填充色
        int mBgColor = Color.parseColor("#FFFFFF");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mBgColor);
        gradientDrawable.setCornerRadius(pxFillet);
        gradientDrawable.setStroke(pxStroke, mBorderColor);
        return gradientDrawable;
    }

    /**
     * Sets the paint to its link colour and turns underlining off. It is laid over the same ranges
     * as the ClickableSpans, whose default drawing underlines link text.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
