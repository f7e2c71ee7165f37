/*
 * Defines integer request codes as interface constants, which makes them implicitly public, static
 * and final, along with a nested callback base class. The codes are plain ints from 4098 to 4248.
 * They are listed out of numeric order and do not form a contiguous range, so nothing here
 * iterates over them or checks their bounds. The callback class gives optional hooks, and only the
 * post-execute hook must be implemented.
 */
package org.velreren.android.corejar.thread;

public interface IDataTask {
    /**
     * The explicit modifiers repeat what an interface field already has. These compile-time
     * constants are inlined into the classes that use them, so changing a value requires
     * recompiling every user.
     */
    public static final int METHOD_REGISTER = 4104;
    public static final int METHOD_FEEDBACK = 4112;
    public static final int METHOD_EXCEPTION_LOG = 4119;

    public static final int METHOD_AD_INFO = 4121;
    public static final int METHOD_IRSTAT = 4215;
    // 去吐槽弹幕上报
    public static final int METHOD_SEND_SPITSLOT = 4228;
    // 吐槽接口
    public static final int METHOD_GET_SPITSLOT = 4227;
    /**
     * From 4229 the codes run in sequence up to 4248, except 4232, which is declared lower down as
     * METHOD_COMMON_TASK.
     */
    public static final int METHOD_GET_PLUGINS = 4229;
    public static final int METHOD_VOTE_TOP_MUSIC = 4230;
    public static final int METHOD_VOTE_STAR = 4231;
    public static final int METHOD_GET_REFLACTION = 4233;
    public static final int METHOD_GET_REFLACTION_PART = 4234;
    public static final int METHOD_GET_SCORE_RESULT = 4235;
    public static final int METHOD_SEND_SCORE_RESULT = 4236;
    public static final int METHOD_SEARCH_SUGGEST_FOR_GAME = 4237;
    public static final int METHOD_SCORE_PINBACK = 4238;
    public static final int METHOD_SEARCH_SUGGEST_FOR_ZHIDAHAO = 4239;
    public static final int METHOD_GET_V_CONFIG = 4240;
    public static final int METHOD_HANDLE_RC_NEW = 4241;
    // 统计全部消息数量
    public static final int METHOD_COUNT_ALL_MSG = 4242;
    // 获取推荐中心的推荐图片url
    public static final int METHOD_RC_GET_IMAGE = 4243;
    public static final int METHOD_QIDAN_NEW = 4244;
    public static final int METHOD_GET_MY_SUBSCRIPTION_UPDATE = 4245;
    // 获取播放器的tabs V3
    public static final int METHOD_PLAYER_TABS_V3 = 4246;
    public static final int METHOD_CARD_VIEW_V3 = 4247;
    public static final int METHOD_EDUCATION_PLAN = 4248;

    /**
     * Declaration order does not follow value: 4194 sits between 4248 and 4226.
     */
    public static final int METHOD_GET_PRODUCTRECOMMEND = 4194;

    /**
     * From here the block mostly descends in value, from 4226 down through the 4200s.
     */
    public static final int METHOD_GET_AID_DATA = 4226;
    public static final int METHOD_GET_ID_DATA = 4225;
    // 新版首页数据API
    public static final int METHOD_GET_HEADLINE_DATA = 4223;
    public static final int METHOD_GET_GLOD_INGOT = 4224;
    public static final int METHOD_SEND_REPLY_INFO = 4222;
    // 获取评论部分的回复内容
    public static final int METHOD_PHONE_GET_COMMENT_REPLY = 4221;

    // 手机端登陆确认
    public static final int METHOD_PHONE_REQUEST_CONFIRM_LOGIN = 4220;
    // 手机端登陆
    public static final int METHOD_PHONE_REQUEST_LOGIN = 4219;

    /**
     * These two follow just below the phone login pair, 4219 and 4220, in value.
     */
    public static final int METHOD_OPT_LOGIN = 4217;
    public static final int METHOD_OPT_LOGIN_CONFIRM = 4218;
    /**
     * 4181 is declared among codes in the 4210s, so find a code by its value rather than by its
     * position.
     */
    public static final int METHOD_GET_TIPS_INFOR = 4181;
    // 获取我的视频
    public static final int HANDLE_MY_VIDEOS = 4216;
    // 修改用户信息 4213
    public static final int METHOD_MODIFY_USERINFO = 4213;

    public static final int METHOD_SEND_COMMENT_INFO = 4212;

    // 端内分享接口 4214
    public static final int METHOD_SHARE_INFO = 4214;

    // 获取明星信息 start
    public static final int METHOD_GET_STAR_INFO = 4211;
    public static final int METHOD_GET_TOP_ALBUMS = 4208;
    public static final int METHOD_GET_TOP_FEED = 4209;
    public static final int METHOD_GET_TOP_STAR = 4210;
    // 获取明星信息 end

    public static final int METHOD_GET_ALBUMTAB_JSON = 4207;
    public static final int METHOD_GET_OUTSIDE_ALBUM_JSON = 4206;
    public static final int METHOD_GET_ALBUM_JSON = 4205;

    /**
     * This value fills the one gap in the 4229 to 4248 run declared above.
     */
    public static final int METHOD_COMMON_TASK = 4232;

    //获取留言消息 start
    public static final int METHOD_GET_MESSAGE = 4204;
    // 获取留言消息 end

    // 获取不同类型的好友动态数据 start
    public static final int METHOD_HANDLE_FRIENDSHIP = 4203;
    public static final int METHOD_GET_FRIENDSHIP = 4202;
    public static final int METHOD_GET_OTHER_FEED = 4201;
    public static final int METHOD_GET_MY_FEED = 4200;
    // 获取不同类型的好友动态数据 end

    public static final int METHOD_GET_USER_INFO = 4199;
    public static final int METHOD_GET_ALBUMS_FOR_CATEGORY = 4198;
    // 获取应用商店页面
    public static final int METHOD_GET_APPSTORE = 4198;
    public static final int METHOD_GET_DOWNLOAD_INFO = 4196;
    public static final int METHOD_GET_EXPPAYACTION = 4197;
    // 播放地址接口
    public static final int METHOD_GET_MP4_URI = 4098;
    public static final int METHOD_GET_PAYPRODUCTLIST = 4192;
    public static final int METHOD_GET_QIYIPOINT = 4184;

    public static final int METHOD_QIDAN = 4182;
    public static final int METHOD_GET_ALIPAY_AUTH = 4180;
    public static final int METHOD_GET_INDEXPAGE_DATA = 4179;
    public static final int METHOD_PAY_DOPAYCONFIRMACTION_WX = 4177;
    public static final int METHOD_PAY_DOPAYACTION_WX = 4178;

    public static final int METHOD_GET_TAOBAO_PRODUCT = 4161;
    public static final int METHOD_GET_VIP_PLAYADDR = 4162;
    public static final int METHOD_PAY_DOPAYCONFIRMACTION = 4160;

    // 绑定奇艺账号
    public static final int METHOD_BIND_IQIYI_USER = 4168;
    /**
     * SNS login and bind use the adjacent values 4148 and 4149.
     */
    public static final int METHOD_SNS_BIND = 4149;
    public static final int METHOD_SNS_LOGIN = 4148;

    public static final int METHOD_PAY_FUNCTION = 4146;
    public static final int METHOD_GET_PAID_PRODUCT = 4145;
    public static final int METHOD_GET_NEWADINFO = 4151;
    // 获取位置信息
    public static final int METHOD_GET_GPSINFO = 4152;
    public static final int METHOD_SEARCH_HOT_WORDS_FOR_MUSIC = 4136;
    // 搜索标签
    public static final int METHOD_SEARCH_TAG = 4134;
    // 分享信息
    public static final int METHOD_SHARE_MSG = 4131;
    // 分享配置
    public static final int METHOD_SHARE_CONFIG = 4130;
    // 推送消息
    public static final int METHOD_PUSH_MSG = 4128;

    public static final int METHOD_MUSIC_IS_LIKE = 4135;

    // 搜索提示词
    public static final int METHOD_SEARCH_SUGGEST = 4100;
    /**
     * The three search codes, 4100, 4101 and 4102, are consecutive.
     */
    public static final int METHOD_SEARCH_HOT_WORDS = 4101;
    public static final int METHOD_SEARCH = 4102;

    /**
     * A class nested in an interface is implicitly public and static, so it can be subclassed on
     * its own. All hooks except onPostExecuteCallBack do nothing by default.
     */
    abstract class AbsOnAnyTimeCallBack {
        public void onPreExecuteCallBack(Object... params) {
        }

        /**
         * The only hook a subclass must implement. Results arrive as an Object varargs array, so
         * the implementer must cast each element; a call with no arguments delivers an empty
         * array.
         */
        public abstract void onPostExecuteCallBack(Object... result);

        public void onCancelledCallBack(Object... result) {
        }

        /**
         * Progress is typed as Integer varargs, unlike the Object varargs of the other hooks.
         */
        public void onProgressUpdateCallBack(Integer... values) {
        }

        /**
         * Empty by default, so a network exception passed here has no effect unless a subclass
         * overrides this hook.
         */
        public void onNetWorkException(Object... result) {
        }
    }
}
