/*
 * Shows a percentage text overlay on the activity's content view and advances it on a Timer thread
 * every 200 ms. The percentage eases toward 100% so that it arrives as the remaining time runs
 * out. All state is static, so there is one bar per process. showProgressBar starts it,
 * RemainShowTime changes the seconds left that the running task reads, and CloseTimer cancels the
 * timer, resets the counters and removes the overlay. Because the timer task runs off the UI
 * thread, it posts view changes through runOnUiThread.
 */
package com.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class NativeProgressBar {

    private static Timer m_timer = null;
    private static TimerTask m_timer_task = null;
    /**
     * Reused while it exists; hideProgressBar clears it, and the next showing then builds a new
     * one.
     */
    private static RelativeLayout m_relativeLayout = null;
    private static TextView m_textview = null;

    private static final float MaxProgress = 100;
    private static float progress_num = 0;   //当前进度条
    private static float remain_time_now = 0;  //剩余加载时间  单位秒
    private static final int TimeInterval = 200;     //定时器间隔时间 单位毫秒

    public static void showProgressBar(int remainTime, final Activity activity,final String info)
    {
        // A non-null task means a bar is running; a second call does not restart it or change its
        // time or text.
        if(m_timer_task != null)
        {
            return ;    //进度条正在运行
        }

        if(m_relativeLayout == null)
        {
            m_relativeLayout = new RelativeLayout(activity);
            // Clickable, so touches on the overlay are consumed instead of reaching the views
            // beneath it.
            m_relativeLayout.setClickable(true);
            RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            m_relativeLayout.setLayoutParams(params);

            m_textview = new TextView(activity);
            m_textview.setText("");
            m_textview.setTextSize(12);
            m_textview.setGravity(Gravity.CENTER);
            m_textview.setTextColor(Color.parseColor("#28bbff"));
            RelativeLayout.LayoutParams progress_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progress_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            m_textview.setLayoutParams(progress_params);
            m_relativeLayout.addView(m_textview);
        }

        // Adding a view that already has a parent throws IllegalStateException, so it is attached
        // only when detached.
        if(m_relativeLayout.getParent() == null)
        {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(m_relativeLayout);
        }

        remain_time_now = remainTime;            //初始剩余加载时间

        m_timer_task = new TimerTask() {
            @Override
            public void run() {
                // Time up: RemainShowTime(0), or a countdown that passed 0 (a tick racing
                // RemainShowTime(0) takes it below 0, where the step's sign would flip).
                if(remain_time_now <= 0)
                {   //通知加载条结束
                    CloseTimer(activity);
                }
                else
                {
                    //慢慢加到MaxProgress即可   每次递归时间TimeInterval毫秒 则时间为remain_time_now秒
                    progress_num += (double) TimeInterval / 1000 / remain_time_now * (MaxProgress - progress_num);
                    remain_time_now -= (double) TimeInterval / 1000;
                    if(progress_num >= MaxProgress)
                    {
                        //通知加载条结束
                        CloseTimer(activity);
                    }
                    else{
                        // The cast truncates, so 0.67 is shown as 0%.
                        setProgressChange(info,(int)progress_num,activity);
                    }
                }

            }
        };
        m_timer = new Timer();
        // A zero delay makes the first tick run at once.
        m_timer.scheduleAtFixedRate(m_timer_task, 0, TimeInterval);     //200毫秒给界面一次时间用来做动画

        RemainShowTime(remainTime,activity);
    }
    private static void setProgressChange(final String info,final int progress,Activity activity)
    {
        try {
            if(m_textview != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_textview.setText(info + progress +"%");
                    }
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The activity argument is not used. Zero closes the bar at the next tick, and a small value
     * speeds it to 100%; with no bar running, the next showProgressBar overwrites the value.
     */
    public static void RemainShowTime(int time,Activity activity)
    {
        // 控制定时器关闭
        remain_time_now = time;
    }

    private static void CloseTimer(Activity activity)   //通知加载条结束
    {
        if(m_timer_task != null)
        {
            // Cancelling both the task and the timer stops further ticks and lets the timer thread
            // end; nulling the task lets showProgressBar start again.
            m_timer_task.cancel();
            m_timer_task = null;
        }
        if(m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
        System.gc();

        progress_num = 0;       //数据最后再清零
        remain_time_now = 0;
        hideProgressBar(activity);
    }

    private static void hideProgressBar(final Activity activity)
    {
        try {
            if(m_relativeLayout != null && m_relativeLayout.getParent() != null)
            {
                // The fields are cleared only when the posted removal runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(m_relativeLayout);
                        m_relativeLayout = null;
                        m_textview = null;
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }




    }

}
