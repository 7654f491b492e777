/*
 * Drives the attendance punch screen: a header with company, employee name and avatar, a clock
 * seeded from the server, sign-in and sign-out buttons, and a single-class or double-class
 * timetable of punch times. Server time reaches RefrehTime, which restarts the ShowTime timer and
 * requests the day's ClockParser; that response picks the layout and asks for the sign records,
 * and setSignMsg writes them through setSignTime. The buttons become clickable only when
 * signViewChange is called with true, either from the AttendanceApp listener or from the GPS
 * distance check against cached machine positions. A tap goes through punchCard, which needs
 * clockparser to be loaded, stores the punch time in the shared Variable singleton, redraws the
 * row, sends a SignInOut request and then uploads the current Wi-Fi scan list. The clocktime and
 * todaytime fields hold the timer's current moment and feed every time comparison and request.
 */
package com.mivebex.attendance.fragment;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.ClockData;
import com.mivebex.attendance.client.EmployeeData;
import com.mivebex.attendance.client.MachineItem;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.gps.GPSTracker;
import com.mivebex.attendance.gps.Gps;
import com.mivebex.attendance.gps.PositionUtil;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.inter.OnSignStateChangeListener;
import com.mivebex.attendance.inter.OnTimeChangeListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.MachineParser;
import com.mivebex.attendance.parser.ServerTimeParser;
import com.mivebex.attendance.parser.SignMsgParser;
import com.mivebex.attendance.parser.SignParser;
import com.mivebex.attendance.receiver.WifiScanReceiver;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.task.UploadTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.FileManager;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.utils.Variable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import custom.android.util.BitmapUtil;
import custom.android.util.Config;

import java.io.File;
import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardFragment extends Fragment {

    /**
     * State codes that flow through punchCard, setSignTime, saveSignData and SignParser; the sign
     * request also sends them as the text "1" or "2".
     */
    private static final int SIGNIN = 1;  //签到
    private static final int SIGNOUT = 2; //签退

    /**
     * Matched against ClockData.getEmployeeClassTimeNum(); any other count matches no case in the
     * switches below, so nothing is drawn or sent for it.
     */
    private static final int NOCLASS = 0;     //无班次
    private static final int SINGLECLASS = 1; //单班
    private static final int DOUBLECLASS = 2; //双班

    /**
     * Root of the inflated layout; every findViewById in initView, initClassSingle and
     * initClassDouble searches under it, so those must run after onCreateView inflates it.
     */
    private View mViews;

    private ImageView iv_userImage, //用户头像
            iv_signin, iv_signout;  //数标签签到、签退图片


    private TextView tv_companyName, //用户公司
            tv_userName,            //用户名
            tv_currentDate,         //日期
            tv_currentTime,         //时间
            tv_app_msg_show,        //正确错误的提示

            tv_signin, tv_signout;  //签到、签退


    private RelativeLayout lay_signin, lay_signout; //签到、签退布局

    /**
     * Assigned only by wifiScan, which registers it on the application context rather than on this
     * fragment's activity.
     */
    private WifiScanReceiver wifiReciever;
    /**
     * Batch task started by requestUserDetail; a still-running one is cancelled before a new batch
     * replaces it.
     */
    private ProtocolTask mProtocolTask;


    /**
     * Filled in onCreate only when the session check passes, so they stay null otherwise and every
     * request method guards on them before building a URL.
     */
    private String companyKey, employeeKey;
    private UserData mData;
    private EmployeeParser emparser;

    /**
     * Created by the first startTimer call; later calls restart this same instance instead of
     * making another.
     */
    private ShowTime showtime;
    /**
     * Held so getServerTime can cancel a time request whose response has not yet been delivered
     * before it sends the next one.
     */
    private Request<BaseParser> timeRequest;
    /**
     * Tracks only the request sent by getSignMsg; the machine, clock and sign requests elsewhere
     * use local variables of the same name and are not cancelled through this field.
     */
    private Request<BaseParser> request;
    /**
     * Current time of day as HH:mm:ss, used to find which class time the current moment falls in
     * and whether a missing punch is still pending.
     */
    private String todaytime;
    /**
     * Full date and time of the current moment, replaced on every timer tick; it is the punch time
     * stored in Variable and sent with SignInOut.
     */
    private String clocktime;
    //=================经纬度
    // 用户存储经纬度
    // 格式：经度,纬度
    private String pos = "0,0";
    private GPSTracker gps;
    /**
     * Last range state that was announced; signViewChange shows a toast only when the new state
     * differs, so the first true shows one but a first false does not.
     */
    private Boolean canSign = false;

    // =================考勤机、班次
    private MachineParser machineParser;
    /**
     * Today's class schedule, set from the clock response or, when offline, from the "clocktime"
     * cache; punching and the status text do nothing useful until it holds ClockData.
     */
    private ClockParser clockparser;
    /**
     * Identifier of the machine found in range; sign requests are sent only when it is non-empty,
     * and it keeps its last value when the range state turns false.
     */
    private String machinekey;
    private String classkey;
    /**
     * Read by punchCardSingle; the early sign-out warning runs only when this is non-null.
     */
    private String classSignOutTime;
    /**
     * Starts at SINGLECLASS and is overwritten by the clock response, setClassView and each
     * punchCard call; setFailedSignTime chooses its branch from this field.
     */
    private int classType = 1; //默认为单班
    private ImageView iv_am_signin_icon, //显示第一次签到
            iv_pm_signout_icon;           //显示第二次签退
    private LinearLayout ll_single, ll_double; //用户显示单班与多班显示
    private TextView tv_signinTime, //考勤时间
            tv_signoutTime;          //签退时间

    private TextView tv_moreclass_am_signin,
            tv_moreclass_am_signout,
            tv_moreclass_pm_signin,
            tv_moreclass_pm_signout;

    private ImageView iv_double_am_signin_icon, iv_double_am_signout_icon, //双班第一次签到签退
            iv_double_pm_signin_icon, iv_double_pm_signout_icon;  //双班第二次签到签退

    /**
     * 用户头像加载监听
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        // Falls back to the gender default avatar, reading emparser, so emparser must already be
        // set when a load fails.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            setUserSex(emparser.getEmployeeData());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The image is written to a file named after the employee pk and then setUserImage
            // reloads the file named by employeeKey, so the avatar shown comes from local storage
            // and is also available on later offline starts.
            if (loadedImage != null) {
                File sharePic = FileManager.getImageFile(emparser.getEmployeeData().getPk() + ".png");
                FileManager.generateImage(loadedImage, sharePic);
                setUserImage();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text cases have no break, so after the Config.e call they fall into their layout
            // case and a tap on either the label or the surrounding layout ends in the same
            // punchCard call.
            switch (v.getId()) {
                case R.id.tv_signin:
                    Config.e("===click=== 签到text");
                case R.id.lay_signin:
                    punchCard(SIGNIN);
                    break;
                case R.id.tv_signout:
                    Config.e("===click=== 签退text");
                case R.id.lay_signout:
                    Config.e("lay_signout");
                    punchCard(SIGNOUT);
                    break;
                default:
                    break;
            }
        }
    };

    // 签到状态变化回调
    private OnSignStateChangeListener onSignStateChangeListener = new OnSignStateChangeListener() {

        // The range state can arrive while the fragment is detached; signViewChange needs the
        // activity for toasts and preferences, so the update is dropped until an activity is
        // present.
        @Override
        public void OnSignStateChangeListener(boolean sign, String key) {
            if (getActivity() != null) {
                signViewChange(sign,key);
            }
        }
    };

    // 协议回调
    OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

        @Override
        public void onProgressUpdate(BaseParser parser) {
            // Any failed response, whatever parser it carries, only shows the server message and
            // updates nothing.
            if (parser.getCode() != BaseParser.SUCCESS) {
                AppUtils.showErrorMsg(PunchCardFragment.this.getActivity(), parser.getMsg());
            } else {

                // Independent checks rather than else-if; each response carries a single parser,
                // so only its own branch runs.
                if (parser instanceof ServerTimeParser) {
                    RefrehTime((ServerTimeParser) parser);
                }

                if (parser instanceof EmployeeParser) {
                    RefreshData((EmployeeParser) parser);
                }

                // The machine list is kept, a fresh scan-result read is triggered, and
                // GetGPSLocation runs the distance check; that check reads the machines back from
                // the "machinekey" cache rather than from this parser.
                if (parser instanceof MachineParser) {
                    machineParser = (MachineParser) parser;

                    // 获取扫描到的考勤机mac地址列表
                    AttendanceApp.getScanResults();
                    GetGPSLocation();//判断是否在范围内
                }

                // The layout is switched before getSignMsg so that the records arriving next are
                // written into the matching single or double rows; getSignMsg reads clockparser,
                // so it must be assigned first.
                if (parser instanceof ClockParser) {
                    clockparser = (ClockParser) parser;
                    // 设置获取考勤时间
                    if (clockparser.getClockData() == null) {
                        return;
                    }
                    // 保存系统时间
                    clockparser.getClockData().setSaveDate(clocktime);
                    // 班次数
                    classType = clockparser.getClockData().getEmployeeClassTimeNum();
                    // 切换单班/双班显示
                    setClassView(classType);

                    getSignMsg();
                }

                if (parser instanceof SignMsgParser) {
                    setSignMsg((SignMsgParser) parser);//设置考勤或者签退时间
                }
                // A success response without sign data is ignored; with data, the server message
                // is shown and the records are fetched again so the rows show the stored times.
                if (parser instanceof SignParser) {
                   SignParser p= (SignParser) parser;
                   if(p.getSignData()!=null){
                    AppUtils.showErrorMsg(PunchCardFragment.this.getActivity(), parser.getMsg());
                    getSignMsg();
                   }
                }
            }
        }
    };

    /**
     * Used only for server-time requests. On failure the clock data is still requested, using the
     * clocktime built from the phone clock in initHeader; on success RefrehTime requests it
     * itself.
     */
    OnProtocolTaskListener onTimerProtocolTaskListener = new OnProtocolTaskListener() {

        @Override
        public void onProgressUpdate(BaseParser parser) {
            if (parser.getCode() != BaseParser.SUCCESS) {
                AppUtils.showErrorMsg(PunchCardFragment.this.getActivity(), parser.getMsg());
                // 获取考勤班次数据
                getClockData();
            } else {
                if (parser instanceof ServerTimeParser) {
                    RefrehTime((ServerTimeParser) parser);
                }
            }
        }
    };


    private UploadTask mUploadTask;

    /**
     * Called by ShowTime on each tick with the date, the HH:mm:ss time and an HH:mm form; it
     * refreshes the two time fields, the header labels and the status line.
     */
    OnTimeChangeListener onTimeChangListener = new OnTimeChangeListener() {

        @Override
        public void onTimeChangListener(String date, String time, String hhmm) {
            // 获取详细的时间
            clocktime = date + " " + time;
            // 获取当前时间,如:09:30:00
            todaytime = time;
            // 日期
            tv_currentDate.setText(date);
            // 时间
            tv_currentTime.setText(hhmm);
            // Recomputed on every tick, so the status text follows range, network and class-window
            // changes without a separate refresh.
            tv_app_msg_show.setText(showSignState(time));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an invalid session the keys stay null and the later detail, machine and clock
        // requests are all skipped by their guards.
        if (AttendanceApp.isSessionValid(getActivity(), true)) {
            mData = AttendanceApp.getCurrentUser();
            companyKey = mData.getCompanyKey();
            employeeKey = mData.getEmployeeKey();
        }
    }

      @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        mViews = inflater.inflate(R.layout.fragment_punchcard, container, false);

        initView(); //获取控件
        return mViews;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listeners are registered before signViewChange below so that range and time updates
        // from the application reach this fragment from the start.
        AttendanceApp.setListener(onSignStateChangeListener); //设置签到状态监听
        AttendanceApp.setTimeListener(onTimeChangListener);//赋值时间
        initHeader(); //初始化头布局
        // 设置点击事件
        iv_userImage.setOnClickListener(onClickListener);
        tv_signin.setOnClickListener(onClickListener);
        tv_signout.setOnClickListener(onClickListener);
        lay_signin.setOnClickListener(onClickListener);
        lay_signout.setOnClickListener(onClickListener);
        // All four punch targets start disabled; the signViewChange call just below enables them
        // at once if the Wi-Fi scan has already found a machine.
        lay_signin.setClickable(false);
        lay_signout.setClickable(false);
        tv_signin.setClickable(false);
        tv_signout.setClickable(false);

        signViewChange(AttendanceApp.getWifiScan().getSearched(), AttendanceApp.getWifiScan().getMachineKey());//使控件显示可见

        // The batch from requestUserDetail also carries a server-time parser, so two time
        // responses can arrive, each restarting the timer and requesting clock data.
        getServerTime();//获取服务器时间
        requestUserDetail(); //请求用户详细信息

        AttendanceApp.getWifiScan().getScanResults(); //获取扫描的结果
    }

    @Override
    public void onResume() {
        super.onResume();

         // Each resume refreshes server time, machines, GPS range and avatar; cached sign state is
         // loaded only when the network is unavailable, since otherwise the clock and sign-record
         // responses redraw the rows.
         getServerTime();//获取服务器时间
        /*初始化用户签到状态数据*/
        if (!AppUtils.isNetAvailable(getActivity())) {
            //获取本地缓存 clocktime
            initSignState();
        }
        getMachineData();     // 获取考勤机器
        GetGPSLocation();
        setUserImage();      //设置用户头像
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads the class schedule for the date in clocktime each time the fragment is shown
        // again after being hidden.
        if (!hidden) {
            getClockData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 功能: 获取UI
     */
    private void initView() {
        iv_userImage = (ImageView) mViews.findViewById(R.id.iv_user_image);
        // 签到图标
        iv_signin = (ImageView) mViews.findViewById(R.id.iv_signin_icon1);
        // 退签
        iv_signout = (ImageView) mViews.findViewById(R.id.iv_signout_icon1);

        tv_companyName = (TextView) mViews.findViewById(R.id.tv_company_name);
        tv_userName = (TextView) mViews.findViewById(R.id.tv_user_name);

        tv_currentDate = (TextView) mViews.findViewById(R.id.tv_date);
        tv_currentTime = (TextView) mViews.findViewById(R.id.tv_time);

        // app 信息提示
        tv_app_msg_show = (TextView) mViews.findViewById(R.id.tv_app_msg_show);

        tv_signin = (TextView) mViews.findViewById(R.id.tv_signin);
        tv_signout = (TextView) mViews.findViewById(R.id.tv_signout);

        lay_signin = (RelativeLayout) mViews.findViewById(R.id.lay_signin);
        lay_signout = (RelativeLayout) mViews.findViewById(R.id.lay_signout);

        // Both timetable layouts are looked up now; setClassView later shows one and hides the
        // other.
        initClassSingle(); //初始化单班
        initClassDouble(); //初始化双班
    }

    /**
     * 功能 初始化单班UI
     */
    private void initClassSingle() {
        ll_single = (LinearLayout) mViews.findViewById(R.id.ll_single); //单班布局(默认为显示此项)
        tv_signinTime = (TextView) mViews.findViewById(R.id.tv_am_signinTime);//单班签到时间
        tv_signoutTime = (TextView) mViews.findViewById(R.id.tv_pm_signoutTime);//单班签退时间

        iv_am_signin_icon = (ImageView) mViews.findViewById(R.id.iv_am_signin_icon);
        iv_pm_signout_icon = (ImageView) mViews.findViewById(R.id.iv_pm_signout_icon);
    }

    /**
     * 功能 初始化双班UI
     */
    private void initClassDouble() {
        ll_double = (LinearLayout) mViews.findViewById(R.id.ll_double);//双班布局(默认隐藏)

        // 双班时间
        tv_moreclass_am_signin = (TextView) mViews.findViewById(R.id.tv_moreclass_am_signin);
        tv_moreclass_am_signout = (TextView) mViews.findViewById(R.id.tv_moreclass_am_signout);
        tv_moreclass_pm_signin = (TextView) mViews.findViewById(R.id.tv_moreclass_pm_signin);
        tv_moreclass_pm_signout = (TextView) mViews.findViewById(R.id.tv_moreclass_pm_signout);

        iv_double_am_signin_icon = (ImageView) mViews.findViewById(R.id.iv_double_am_signin_icon);
        iv_double_am_signout_icon = (ImageView) mViews.findViewById(R.id.iv_double_am_signout_icon);
        iv_double_pm_signin_icon = (ImageView) mViews.findViewById(R.id.iv_double_pm_signin_icon);
        iv_double_pm_signout_icon = (ImageView) mViews.findViewById(R.id.iv_double_pm_signout_icon);
    }

    /**
     * 本地无头像时，根据性别设置默认头像
     *
     * @param data
     */
    private void setUserSex(EmployeeData data) {
        // Only "F" and "M" pick a default image; any other value, or null, leaves the current
        // avatar in place.
        String sex = data.getEmployeeSex();
        if (sex != null) {
            if (sex.equals("F")) {
                Bitmap bitmap = BitmapUtil.getAvatorBitmap(BitmapUtil.drawableToBitmap(getActivity().getResources().getDrawable(R.drawable.user_female)));
                iv_userImage.setImageBitmap(bitmap);
            } else if (sex.equals("M")) {
                Bitmap bitmap = BitmapUtil.getAvatorBitmap(BitmapUtil.drawableToBitmap(getActivity().getResources().getDrawable(R.drawable.user_male)));
                iv_userImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 用户头像设置
     */
    private void setUserImage() {
        // Without an employee key or a saved file nothing changes; otherwise the file is decoded
        // at 100 by 100 and passed through getAvatorBitmap before display.
        if (!TextUtils.isEmpty(employeeKey)) {
            File sharePic = FileManager.getImageFile(employeeKey + ".png");
            if (sharePic != null && sharePic.exists()) {
                Bitmap bm = BitmapUtil.getCompressedBitmap(sharePic.getPath(), 100, 100);
                Bitmap bitmap = BitmapUtil.getAvatorBitmap(bm);
                iv_userImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * wifi广播事件
     */
    private void wifiScan() {
        // Listens for the platform scan-results broadcast, registered on the application context
        // so it is not tied to this fragment's activity.
        wifiReciever = new WifiScanReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        AttendanceApp.getContext().registerReceiver(wifiReciever, filter);
    }

    /**
     * 功能 初始化用户是否已经签到的状态
     */
    private void initSignState() {
        // Offline path: the schedule comes from the "clocktime" cache and the row texts from the
        // times already held in Variable, so what was shown earlier in the session is shown again.
        clockparser = new ClockParser();
        clockparser.setFileName("clocktime");
        clockparser.parse(clockparser.readCache());//解析打卡时间数据
        if (clockparser.getClockData() != null) {
            int classTimeNum = clockparser.getClockData().getEmployeeClassTimeNum();
            setClassView(classTimeNum); //设置当前为单班还是双班
            Config.e("得到的班次为====="+classTimeNum);
            // No class and single class share the single layout; with no class times the key is
            // left empty.
            if (classTimeNum == SINGLECLASS || classTimeNum == NOCLASS) {
                String signin_time = Variable.getInstance().getFirstSignInTime();
                String signout_time = Variable.getInstance().getFirstSignOutTime();
                String classtimekey;
                  if(clockparser.getClockData().getClassTimes() != null && clockparser.getClockData().getClassTimes().size() > 0) {
                      classtimekey = clockparser.getClockData().getClassTimes().get(0).getWorkTimeKey();
                  } else {
                      classtimekey = "";
                  }
                //设置签到
                setSignTime(SIGNIN,signin_time,classTimeNum,classtimekey);
                //设置签退
                setSignTime(SIGNOUT,signout_time,classTimeNum,classtimekey);
            }
            // Double class reads two entries from getClassTimes(), so the cached schedule must
            // contain at least two class times here.
            if (classTimeNum == DOUBLECLASS) {
                String first_signin_time = Variable.getInstance().getFirstSignInTime();                 //获取第一次班次签到时间
                String first_signout_time = Variable.getInstance().getFirstSignOutTime();               //获取第一次班次签退时间
                String second_signin_time = Variable.getInstance().getSecondSignInTime();               //获取第二次班次签到时间
                String second_signout_time = Variable.getInstance().getSecondSignOutTime();             //获取第二次班次签退时间
                String classtimekey = clockparser.getClockData().getClassTimes().get(0).getWorkTimeKey();//获取第一次班次主键值
                String classtimekey1 = clockparser.getClockData().getClassTimes().get(1).getWorkTimeKey();//获取第二次班次主键值
                //设置双班第一次签到
                setSignTime(SIGNIN,first_signin_time,DOUBLECLASS,classtimekey);
                //设置双班第一次签退
                setSignTime(SIGNOUT,first_signout_time,DOUBLECLASS,classtimekey);
                //设置双班第二次签到
                setSignTime(SIGNIN,second_signin_time,DOUBLECLASS,classtimekey1);
                //设置双班第二次签退
                setSignTime(SIGNOUT,second_signout_time,DOUBLECLASS,classtimekey1);
            }
        }
    }


    /**
     * 功能 设置头布局公司名称与考勤时间,星期等
     */
    private void initHeader() {
        ImageLoader.getInstance().displayImage("", iv_userImage, AppUtils.avatorOptions,
                mImageLoadingListener);
        // Cached employee data fills the header immediately; the network response later replaces
        // it through RefreshData.
        if (emparser == null) {
            emparser = new EmployeeParser();
            emparser.setFileName("employee");
            emparser.parse(emparser.readCache());
            RefreshData(emparser);
        }
        // 获取date,如:2014-08-05
        String date = AppUtils.getDateToSimpleDateFormat_YYYY_MM_DD(String.valueOf(System
                .currentTimeMillis()));
        // The phone clock seeds todaytime and clocktime so that clock data and status can work
        // before the server time arrives; RefrehTime overwrites both and restarts the timer.
        todaytime = AppUtils.getDateTosimpleDateFormat_HH_mm_ss(String
                .valueOf(System.currentTimeMillis()));

        // 获取详细的时间,如：2014-08-05 09:30
        clocktime = AppUtils.getDateToSDF_DATA(String.valueOf(System.currentTimeMillis()));

        // The header shows the local date and HH:mm until the first timer tick replaces them.
        tv_currentDate.setText(date);
        tv_currentTime.setText(AppUtils.getDateTosimpleDateFormat_HH_mm(String.valueOf(System
                .currentTimeMillis())));

        // 开始计时
        startTimer(date, clocktime);
    }


    /**
     * 功能: 是否在考勤可签到区域内,进行UI的显示变化
     */
    private void signViewChange(boolean sign, String key) {
        // Both buttons are redrawn on every call, but the toast appears only when the state
        // differs from canSign.
        Config.e(sign);

        signInViewChange(sign); //签到可见变化
        signOutViewChange(sign);//签退可见变化

        // canSign is a Boolean object, so equals compares it with the autoboxed argument instead
        // of comparing references.
        if (!canSign.equals(sign)) {
            canSign = sign;
            if (!sign) {
                Toast.makeText(getActivity(), "您不在公司范围内！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "您在公司范围内,可以打卡签到！", Toast.LENGTH_SHORT).show();
            }
        }

        // Only a positive result records the machine; an out-of-range call leaves machinekey and
        // the stored preference at their last values.
        if(sign){
            //保存当前所扫描到的签到机器MAC地址
            machinekey = key;
            SharedPreferenceData.writeStringSp(getActivity(),R.string.key_sign_machine,key);
        }

    }

    /**
     * 功能 签到可见变化
     *
     * @param isCanSign 是否可在公司范围内
     */
    private void signInViewChange(boolean isCanSign) {
        SharedPreferenceData.getBooleanSp(
                getActivity(), R.string.key_sharedpreference_signin, false);
        // In range the button gets the active background, white text and the colored icon and
        // becomes clickable; out of range it is greyed and disabled.
        if (isCanSign) { //如果在公司范围
            lay_signin.setBackgroundResource(R.drawable.bt_signin);
            tv_signin.setTextColor(getResources().getColor(R.color.white));
            iv_signin.setImageResource(R.drawable.signin_icon);
            lay_signin.setClickable(true);
            tv_signin.setClickable(true);
        } else {
            lay_signin.setBackgroundResource(R.color.bt_daka_gray);
            tv_signin.setTextColor(getResources().getColor(R.color.bt_daka_text_gray));
            iv_signin.setImageResource(R.drawable.signin_icon_un);
            lay_signin.setClickable(false);
            tv_signin.setClickable(false);
        }
    }

    /**
     * 功能 签退可见变化
     *
     * @param isCanSign 是否可在公司范围内
     */
    private void signOutViewChange(boolean isCanSign) {
        SharedPreferenceData.getBooleanSp(
                getActivity(), R.string.key_sharedpreference_signout, false);
        // Same enable or disable logic as sign-in, applied to the sign-out layout, label and icon.
        if (isCanSign) { //如果在公司范围
            lay_signout.setBackgroundResource(R.drawable.bt_signin);
            tv_signout.setTextColor(getResources().getColor(R.color.white));
            iv_signout.setImageResource(R.drawable.signout_icon);
            lay_signout.setClickable(true);
            tv_signout.setClickable(true);
        } else {
            lay_signout.setBackgroundResource(R.color.bt_daka_gray);
            tv_signout.setTextColor(getResources().getColor(R.color.bt_daka_text_gray));
            iv_signout.setImageResource(R.drawable.signout_icon_un);

            lay_signout.setClickable(false);
            tv_signout.setClickable(false);
        }
    }

    /**
     * 功能: 请求用户详细信息
     */
    private void requestUserDetail() {
        // Keys equal to the text "null" are treated like empty ones, so no request is built from
        // them.
        if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)
                && !companyKey.equals("null") && !employeeKey.equals("null")) {
            // Employee detail, machine list and server time are fetched together, and each parser
            // is delivered to onProtocolTaskListener as it completes.
            BaseParser[] parsers = new BaseParser[4];
            EmployeeParser parser1 = new EmployeeParser();
            parser1.setFileName("employee");
            parser1.setHttpUriRequest(RequestUrl
                    .getEmployeeDetail(companyKey, employeeKey));
            parsers[0] = parser1;
            // 获取考勤机器
            MachineParser parser2 = new MachineParser();
            parser2.setFileName("machinekey");
            parser2.setHttpUriRequest(RequestUrl.getQueryMachine(companyKey));
            parsers[1] = parser2;
            ServerTimeParser parser3 = new ServerTimeParser();
            parser3.setHttpUriRequest(RequestUrl.getSystime());
            parsers[2] = parser3;
            // Only one batch runs at a time; a batch still running from an earlier call is
            // cancelled before the new one starts.
            if (mProtocolTask != null
                    && AsyncTask.Status.RUNNING == mProtocolTask.getStatus()) {
                mProtocolTask.cancel(true);
            }
            mProtocolTask = new ProtocolTask();
            mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
            mProtocolTask.execute(parsers);
        }
    }

    /*设置签到时间开始***************************************************/

    /**
     * 功能 设置打卡时间显示,用于合并所有重复的步骤
     * @param state 是签入还是签退  1为签到，2为签退
     * @param clocktime 打卡时间
     * @param timeType 班次时间类型(无班次、单班、双班)
     * @param  classTimeKey 班次时间主键值
     */
    private void setSignTime(int state,String clocktime,int timeType,String classTimeKey){
        // Dispatches a display update by class count; a count matching no case draws nothing.
        switch (timeType) {
            case NOCLASS: //无班次
                setSignTimeNo(state,clocktime);
                break;
            case SINGLECLASS://单班
                setSignTimeSingle(state,timeType,clocktime);
                break;
            case DOUBLECLASS: //班次---双班
                setSignTimeDouble(state,clocktime,classTimeKey);
                break;

        }

    }

    /**
     * 显示签到失败待上传的时间(单班和双班)
     * @param   parser 签到解析类
     */
    private void setFailedSignTime(SignParser parser) {
        // Finds the class time the current moment falls in; an empty key means no punch is
        // expected now, so nothing is drawn.
        int state = parser.getSignState();

        String classtimekey;
        if(clockparser == null || clockparser.getClockData() == null) {
            return ;
        }
        classtimekey = clockparser.getClockData().getClassTimeKey(
                AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime));
        // 返回为空时，不需要打卡
        if (TextUtils.isEmpty(classtimekey)) {
            return;
        } else {
            int timetype = clockparser.getClockData().getClassTimeType(classtimekey);

            // Chooses by the classType field, while the double branch uses timetype (0 or 1) to
            // pick the first or second class row.
            switch (classType) {
                case NOCLASS: //无班次,可以打卡
                case SINGLECLASS://单班
                    setFailedSignTime(state);//获取本地第一次签到时间
                    break;
                case DOUBLECLASS://双班
                    setFailedSignTimeDouble(state, timetype);//获取双班签到时间
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 功能 设置双班考勤显示结果
     * @param state 1为签到,2为签退
     * @param timeType 0为第一个班次，1为第二个班次
     */
    private void setFailedSignTimeDouble(int state,int timeType){
        // 签到
        if (state == SIGNIN) {

            // The "(待上传)" suffix marks a time held only locally; an empty stored time leaves the
            // row unchanged.
            if (timeType == 0) {
                String in = Variable.getInstance().getFirstSignInTime();
                if (!TextUtils.isEmpty(in)) {
                    tv_moreclass_am_signin
                            .setText(AppUtils
                                    .getStringDateTosimpleDateFormat_HH_mm(in) + "(待上传)");
                }
            } else if (timeType == 1) {
                String in = Variable.getInstance().getSecondSignInTime();
                if (!TextUtils.isEmpty(in)) {
                    tv_moreclass_pm_signin
                            .setText(AppUtils
                                    .getStringDateTosimpleDateFormat_HH_mm(in) + "(待上传)");
                }
            }
            // 签退
        } else if (state == SIGNOUT) {
            String out;
            if (timeType == 0) {
                out = Variable.getInstance().getFirstSignOutTime();
                if (!TextUtils.isEmpty(out)) {
                    tv_moreclass_am_signout.setText(AppUtils
                            .getStringDateTosimpleDateFormat_HH_mm(out) + "(待上传)");
                }
            } else if (timeType == 1) {
                out = Variable.getInstance().getSecondSignOutTime();
                if (!TextUtils.isEmpty(out)) {
                    tv_moreclass_pm_signout.setText(AppUtils
                            .getStringDateTosimpleDateFormat_HH_mm(out)
                            + "(待上传)");
                }
            }
        }
    }

    /**
     * 功能: 设置签到时间
     *
     */
    private void setFailedSignTime(int state) {
        // 签到
        if (state == SIGNIN) {
            // Single layout variant: shows the first sign-in or sign-out time from Variable in
            // HH:mm with the pending suffix.
            String in = Variable.getInstance().getFirstSignInTime();
            if (!TextUtils.isEmpty(in)) {
                tv_signinTime.setText(AppUtils
                        .getStringDateTosimpleDateFormat_HH_mm(in) + "(待上传)");
            }
            // 签退
        } else if (state == SIGNOUT) {
            String out = Variable.getInstance().getFirstSignOutTime();
            if (!TextUtils.isEmpty(out)) {
                tv_signoutTime.setText(AppUtils
                        .getStringDateTosimpleDateFormat_HH_mm(out) + "(待上传)");
            }
        }
    }


    /**
     * 无班次情况,签到出现的界面状态
     * @param state 1为签到 ，2为签退
     */
    private void setSignTimeNo(int state,String clocktime){
        // Variable is overwritten even with an empty value, so the cached time always matches what
        // was last drawn; a time from another day updates Variable but leaves the label as it was.
        if (state == SIGNIN) {
            Variable.getInstance().setFirstSignInTime(clocktime);
            if (TextUtils.isEmpty(clocktime)) {
                tv_signinTime.setText("待打卡");
                tv_signinTime.setTextColor(getResources().getColor(R.color.bluelight));
            } else {
                try {
                    // A parse failure is only printed; the row keeps its previous text.
                    if (AppUtils.IsToday(clocktime)) {
                        // The preference flag records that today's sign-in is done; it is written
                        // only for a time that falls on today.
                        SharedPreferenceData.writeBooleanSp(getActivity(),
                                R.string.key_sharedpreference_signin, true);
                        tv_signinTime.setText(
                                AppUtils.getStringDateTosimpleDateFormat_HH_mm(clocktime));
                        tv_signinTime.setTextColor(getResources().getColor(R.color.bluelight));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (state == SIGNOUT) {
            // Mirrors the sign-in branch for sign-out, using the sign-out preference key and the
            // qingse color.
            Variable.getInstance().setFirstSignOutTime(clocktime);
            if (TextUtils.isEmpty(clocktime)) {
                tv_signoutTime.setText("待打卡");
                tv_signoutTime.setTextColor(getResources().getColor(
                        R.color.qingse));
            }else {
                try {
                    if (AppUtils.IsToday(clocktime)) {
                        SharedPreferenceData.writeBooleanSp(getActivity(),
                                R.string.key_sharedpreference_signout, true);
                        tv_signoutTime.setText(
                                AppUtils.getStringDateTosimpleDateFormat_HH_mm(clocktime)
                        );
                        tv_signoutTime.setTextColor(getResources().getColor(
                                R.color.qingse));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 单班签到显示结果
     * @param state 1为签到 ，2为签退
     * @param timeType 单班标识1
     * @param clocktime 打卡时间
     */
    private void setSignTimeSingle(int state,int timeType ,String clocktime){

        // An empty time is split by IsWaitSign on the current time of day: still within the window
        // shows "待打卡" in blue, otherwise "未打卡" in red; this reads clockparser, so it must be
        // loaded.
        if (state == SIGNIN) {
            Variable.getInstance().setFirstSignInTime(clocktime);
            if (TextUtils.isEmpty(clocktime)) {
                if (clockparser.getClockData().IsWaitSign(
                        AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime),
                        true, timeType)) {
                    tv_signinTime.setText("待打卡");
                    tv_signinTime.setTextColor(getResources().getColor(
                            R.color.bluelight));
                } else {
                    tv_signinTime.setText("未打卡");
                    tv_signinTime.setTextColor(getResources().getColor(
                            R.color.myred));
                }

            } else {
                //判断当前签到是否为当天
                try {
                    // For example, clocktime "2014-08-05 08:55:00" on that same day sets the
                    // sign-in flag and shows 08:55; the same value on a later day leaves the label
                    // unchanged.
                    if (AppUtils.IsToday(clocktime)) {
                        SharedPreferenceData.writeBooleanSp(getActivity(),
                                R.string.key_sharedpreference_signin, true);
                        tv_signinTime
                                .setText(AppUtils
                                        .getStringDateTosimpleDateFormat_HH_mm(clocktime));
                        tv_signinTime.setTextColor(getResources().getColor(
                                R.color.bluelight));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (state == SIGNOUT) {
            // Sign-out counterpart: the pending check passes false instead of true, and the
            // displayed time uses the qingse color.
            Variable.getInstance().setFirstSignOutTime(clocktime);
            if (TextUtils.isEmpty(clocktime)) {
                if (clockparser.getClockData().IsWaitSign(
                        AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime),
                        false, timeType)) {
                    tv_signoutTime.setText("待打卡");
                    tv_signoutTime.setTextColor(getResources().getColor(
                            R.color.qingse));
                } else {
                    tv_signoutTime.setText("未打卡");
                    tv_signoutTime.setTextColor(getResources().getColor(
                            R.color.myred));
                }
            } else {

                //判断当前签退是否为当天
                try {
                    if (AppUtils.IsToday(clocktime)) {
                        SharedPreferenceData.writeBooleanSp(getActivity(),
                                R.string.key_sharedpreference_signout, true);
                        tv_signoutTime
                                .setText(AppUtils
                                        .getStringDateTosimpleDateFormat_HH_mm(clocktime));
                        tv_signoutTime.setTextColor(getResources().getColor(
                                R.color.qingse));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 双班签到时结果显示展示
     * @param state 1为签到,2为签退状态
     * @param clocktime 打卡时间
     * @param classTimeKey 班次主键值
     */
    private void setSignTimeDouble(int state,String clocktime,String classTimeKey){
        // A null key draws nothing; an empty key still reaches getClassTimeType, and the rows
        // drawn depend on what that returns for it.
        if (classTimeKey == null) {
            return ;
        }

        if (state == SIGNIN) {
            // Type 0 is the first class and fills the morning row and first Variable slots;
            // IsWaitSign is given 1 for this class and 2 for the second.
            if (clockparser.getClockData().getClassTimeType(
                    classTimeKey) == 0) {
                Variable.getInstance().setFirstSignInTime(clocktime);

                if (TextUtils.isEmpty(clocktime)) {
                    if (clockparser.getClockData().IsWaitSign(
                            AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime), true, 1)) {
                        tv_moreclass_am_signin.setText("待打卡");
                        tv_moreclass_am_signin.setTextColor(getResources().getColor(R.color.bluelight));
                    } else {
                        tv_moreclass_am_signin.setText("未打卡");
                        tv_moreclass_am_signin.setTextColor(getResources().getColor(R.color.myred));
                    }
                } else {

                    //判断当前签到是否为当天
                    try {
                        if (AppUtils.IsToday(clocktime)) {
                            SharedPreferenceData.writeBooleanSp(getActivity(),
                                    R.string.key_sharedpreference_more_first_signin, true);
                            tv_moreclass_am_signin
                                    .setText(
                                            AppUtils
                                                    .getStringDateTosimpleDateFormat_HH_mm(clocktime));
                            tv_moreclass_am_signin.setTextColor(getResources().getColor(R.color.bluelight));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (clockparser.getClockData()
                    .getClassTimeType(classTimeKey) == 1) {
                // Second class: besides the text, the row icon switches between pending, failed
                // and success images.
                Variable.getInstance().setSecondSignInTime(clocktime);

                if (TextUtils.isEmpty(clocktime)) {

                    if (clockparser.getClockData().IsWaitSign(
                            AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime), true, 2)) {
                        tv_moreclass_pm_signin.setText("待打卡");
                        tv_moreclass_pm_signin.setTextColor(getResources().getColor(R.color.bluelight));
                        iv_double_pm_signin_icon.setImageResource(R.drawable.stay_punchcard);
                    } else {
                        tv_moreclass_pm_signin.setText("未打卡");
                        tv_moreclass_pm_signin.setTextColor(getResources().getColor(R.color.myred));
                        iv_double_pm_signin_icon.setImageResource(R.drawable.fail_sign_icon);
                    }

                } else {

                    //判断当前签到是否为当天
                    try {
                        // A today's time also sets the second-class sign-in preference flag.
                        if (AppUtils.IsToday(clocktime)) {
                            SharedPreferenceData.writeBooleanSp(getActivity(),
                                    R.string.key_sharedpreference_more_second_signin, true);
                            iv_double_pm_signin_icon.setImageResource(R.drawable.success_signin_icon);
                            tv_moreclass_pm_signin.setText(AppUtils.getStringDateTosimpleDateFormat_HH_mm(clocktime));
                            tv_moreclass_pm_signin.setTextColor(getResources().getColor(R.color.bluelight));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (state == SIGNOUT) {
            // ==================签退
            if (clockparser.getClockData().getClassTimeType(
                    classTimeKey) == 0) {
                // First-class sign-out: same pattern, with IsWaitSign given false and the morning
                // sign-out icon updated.
                Variable.getInstance().setFirstSignOutTime(clocktime);
                if (TextUtils.isEmpty(clocktime)) {
                    if (clockparser.getClockData().IsWaitSign(
                            AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime), false, 1)) {
                        tv_moreclass_am_signout.setText("待打卡");
                        tv_moreclass_am_signout.setTextColor(getResources().getColor(R.color.qingse));
                        iv_double_am_signout_icon.setImageResource(R.drawable.stay_punchcard);
                    } else {
                        tv_moreclass_am_signout.setText("未打卡");
                        tv_moreclass_am_signout.setTextColor(getResources().getColor(R.color.myred));
                        iv_double_am_signout_icon.setImageResource(R.drawable.fail_sign_icon);
                    }
                } else {
                    //判断当前签退是否为当天
                    try {
                        if (AppUtils.IsToday(clocktime)) {
                            SharedPreferenceData.writeBooleanSp(getActivity(),
                                    R.string.key_sharedpreference_more_first_signout, true);
                            iv_double_am_signout_icon.setImageResource(R.drawable.success_signin_icon);
                            tv_moreclass_am_signout
                                    .setText(
                                            AppUtils
                                                    .getStringDateTosimpleDateFormat_HH_mm(clocktime));
                            tv_moreclass_am_signout.setTextColor(getResources().getColor(R.color.qingse));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (clockparser.getClockData()
                    .getClassTimeType(classTimeKey) == 1) {
                // Second-class sign-out updates only the label text and color; its icon is left as
                // it was.
                Variable.getInstance().setSecondSignOutTime(clocktime);
                if (TextUtils.isEmpty(clocktime)) {
                    if (clockparser.getClockData().IsWaitSign(
                            AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime), false, 2)) {
                        tv_moreclass_pm_signout.setText("待打卡");
                        tv_moreclass_pm_signout.setTextColor(getResources().getColor(R.color.qingse));
                    } else {
                        tv_moreclass_pm_signout.setText("未打卡");

                        tv_moreclass_pm_signout.setTextColor(getResources().getColor(R.color.myred));
                    }
                } else {
                    //判断当前签退是否为当天
                    try {
                        if (AppUtils.IsToday(clocktime)) {
                            SharedPreferenceData.writeBooleanSp(getActivity(), R.string.key_sharedpreference_more_second_signout, true);
                            tv_moreclass_pm_signout.setText(AppUtils.getStringDateTosimpleDateFormat_HH_mm(clocktime));
                            tv_moreclass_pm_signout.setTextColor(getResources().getColor(R.color.qingse));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /*签到设置完毕***************************************************/

    /**
     * 功能: 设置头部数据
     * @param parser 员工信息解析类
     */
    private void RefreshData(EmployeeParser parser) {
        // Stored first so the image listener's fallback reads this newest parser; null employee
        // data leaves the header unchanged.
        emparser = parser;

        EmployeeData data = parser.getEmployeeData();
        if (data != null) {
            // 设置头部

            // 公司名称
            String companyName = data.getCompanyName();
            // 用户名称
            String userName = data.getEmployeeName();
            Config.e("得到======名称=="+userName);
            // 用户图片
            String useImg = data.getEmployeePicture();

            tv_companyName.setText(companyName);
            tv_userName.setText(userName);

            // 用户头像
            if (!TextUtils.isEmpty(useImg)) {
                // A non-empty picture name is loaded from the server URL through
                // mImageLoadingListener, which saves it locally; otherwise the gender default is
                // drawn.
                ImageLoader.getInstance().displayImage(RequestUrl.getImageUrl(useImg), iv_userImage,
                        AppUtils.avatorOptions, mImageLoadingListener);
            } else {
                setUserSex(emparser.getEmployeeData());
            }
        }
    }

    /**
     * 功能: 获取服务器时间
     */
    private void getServerTime() {
        // A pending earlier time request is cancelled so that only the latest response restarts
        // the timer.
        if (timeRequest != null && !timeRequest.hasHadResponseDelivered()) {
            timeRequest.cancel();

        }
        ServerTimeParser parser = new ServerTimeParser();
        parser.setFileName("systime");
        timeRequest = RequestUrl.getSystime(parser, onTimerProtocolTaskListener);
        Config.e("得到的服务器的时间======"+timeRequest);

        if (timeRequest != null) {
            // 请求的数据
            HttpUtil.addRequest(timeRequest);
        }
    }

    /**
     * 获取员工打卡记录
     */
    private void getSignMsg() {
        // Needs the day's schedule for its work class key; without it no record request is sent.
        if (request != null && !request.hasHadResponseDelivered()) {
            request.cancel();
        }
        if(clockparser!=null && clockparser.getClockData()!=null) {
            String classkey = clockparser.getClockData().getWorkClassKey();
            SignMsgParser parser = new SignMsgParser();
            request = RequestUrl.getEmployeeSignMsg(companyKey, employeeKey, classkey, parser,onProtocolTaskListener);
            if (request != null) {
                HttpUtil.addRequest(request);
            }
        }


    }


    /**
     * 功能: 得到所有考勤机器
     */
    private void getMachineData() {
        // The parser is given both an HTTP request and a Volley request; the response reaches the
        // MachineParser branch of onProtocolTaskListener, which runs the GPS check.
        if (!TextUtils.isEmpty(companyKey)) {
            MachineParser parser = new MachineParser();
            parser.setFileName("machinekey");
            parser.setHttpUriRequest(RequestUrl.getQueryMachine(companyKey));

            Request<BaseParser> request = RequestUrl.getQueryMachine(companyKey, parser,
                    onProtocolTaskListener);
            if (request != null) {
                HttpUtil.addRequest(request);
            }
        }
    }

    /**
     * 功能: 根据clocktime的日期获取考勤班次数据
     */
    private void getClockData() {
        // The date part of clocktime selects the day; clocktime must already be set, which
        // initHeader and the timer ensure.
        if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)) {
            // 同步数据
            ClockParser parser = new ClockParser();
            parser.setFileName("clocktime");
            Request<BaseParser> request = RequestUrl.getEmployeeClock(companyKey, employeeKey,
                    AppUtils.getStringDateTosimpleDateFormat_yyyy_MM_DD(clocktime), parser,
                    onProtocolTaskListener);

            if (request != null) {
                HttpUtil.addRequest(request);
            }
        }
    }

    /**
     * 功能: 更新服务器时间
     * @param parser 服务器解析类
     */
    private void RefrehTime(ServerTimeParser parser) {
        // A response without a date changes nothing. startTimer sets clocktime before getClockData
        // formats it, so the schedule is requested for the server's date.
        if (parser.getDate() != null) {
            startTimer(parser.getDate(), parser.getRealTime());
            todaytime = parser.getTime();
            getClockData();

        }
    }


    /**
     * 功能 开始计时
     *
     * @param serverdate 服务器yyyy-MM-dd
     * @param time       服务器时间yyyy-MM-dd HH:mm:ss
     */
    private void startTimer(String serverdate, String time) {
        // The full time string is converted to milliseconds for ShowTime, which then reports ticks
        // to onTimeChangListener.
        clocktime = time;
        long stime = AppUtils.getStringToDate(time);
        if (showtime != null) {
            showtime.startTime(getActivity(),serverdate,stime,onTimeChangListener);

        } else {
            showtime = new ShowTime(getActivity(), serverdate, stime, onTimeChangListener);
        }

    }

    /**
     * 功能: 打卡
     * @param state 1是签到,2是签退
     */
    private void punchCard(int state) {

        // No punch is possible until a schedule is loaded; the class count is read again on each
        // tap so that a changed schedule takes effect.
        if(clockparser == null || clockparser.getClockData() == null) {
            return ;
        }
        classType = clockparser.getClockData().getEmployeeClassTimeNum();
        switch (classType) {
            case NOCLASS://无考勤时间，可以打卡
                punchCardNo(state);
                break;
            case SINGLECLASS://单班
                punchCardSingle(state);
                break;
            case DOUBLECLASS://双班
                punchCardDouble(state);
                break;
        }
        // Runs after every branch, including when a repeated sign-in was refused or no class time
        // matched.
        sendWifiMachine(); //发送扫描到的WIFI加强识别度
    }

    /**
     * 无班次 打卡
     * @param state
     */
    private void punchCardNo(int state){
        //没有考勤时间，可以不打卡
        String classtimekey = null,pk = null;
        // Keys and pk become empty only when there are no class times; the request below then
        // needs just the machine and work class keys.
        String classkey = clockparser.getClockData().getWorkClassKey();
        if(clockparser.getClockData().getClassTimes() == null || clockparser.getClockData().getClassTimes().size() <= 0) {
            classtimekey = "";
            pk = "";
        }
        // The check reads Variable before saveSignData writes the new time, so it sees the
        // previous punch.
        if (!isCanPunchCard(0, state)) {
            Toast.makeText(getActivity(), R.string.cannot_sign_repeat, Toast.LENGTH_SHORT)
                    .show();
        } else {

            saveSignData(state, 0);

            // Drawn as a single class even though the count is zero, so the pending or missed
            // state is worked out by IsWaitSign.
            setSignTime(state, clocktime, SINGLECLASS,classtimekey);
            if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)
                    && !TextUtils.isEmpty(machinekey) && !TextUtils.isEmpty(classkey)) {
                SignParser parser = new SignParser(state);
                Request<BaseParser> request = RequestUrl.SignInOut(companyKey, employeeKey,
                        machinekey, SINGLECLASS, classkey, classtimekey, pk,
                        String.valueOf(state),
                        pos, clocktime, parser, onProtocolTaskListener);
                if (request != null) {
                    HttpUtil.addRequest(request);
                }
            }

        }
    }

    /**
     * 单班 打卡
     * @param state
     */
    private void punchCardSingle(int state){
        //如果只有一个班次时间
        String classkey = clockparser.getClockData().getWorkClassKey();
        // Single class expects at least one class time in the schedule.
        String classtimekey = clockparser.getClockData().getClassTimes().get(0).getWorkTimeKey();
        String pk = clockparser.getClockData().getClassTimes().get(0).getPk();
        if (!isCanPunchCard(0, state)) {
            Toast.makeText(getActivity(), R.string.cannot_sign_repeat, Toast.LENGTH_SHORT)
                    .show();
        }else {
            String endtime;
            long ClassSignOutTime;
            long SignOutTime;

            // Early sign-out warning: today's date plus classSignOutTime is compared with
            // clocktime. For example, a sign-out time of 18:00:00 against clocktime 2014-08-05
            // 17:45:00 shows the toast, and the punch still proceeds.
            if (state == SIGNOUT) {
                //比较现在时间与签退时间,若小于签退时间则为早退
                endtime = AppUtils.getDateToSimpleDateFormat_YYYY_MM_DD(
                        Long.toString(ShowTime.now));

                if (classSignOutTime != null) {
                    endtime = endtime + " "
                            + AppUtils.getDateTosimpleDateFormat_HH_mm_ss(classSignOutTime);

                    Config.e("ClassSignOutTime=" + endtime + "         SignOutTime=" + clocktime);

                    ClassSignOutTime = AppUtils.getStringToDate(endtime);
                    SignOutTime = AppUtils.getStringToDate(clocktime);
                    if (SignOutTime < ClassSignOutTime) {

                        Toast.makeText(getActivity(), "现在签退是早退哦！", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            // Saved and drawn locally before the request, so the time appears even when the
            // request cannot be sent.
            saveSignData(state, 0);

            setSignTime(state, clocktime, SINGLECLASS,classtimekey);
            if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)
                    && !TextUtils.isEmpty(machinekey) && !TextUtils.isEmpty(classkey)&& !TextUtils.isEmpty(classtimekey)
                    && !TextUtils.isEmpty(pk)) {
                SignParser parser = new SignParser(state);
                Request<BaseParser> request = RequestUrl.SignInOut(companyKey, employeeKey,
                        machinekey, SINGLECLASS, classkey, classtimekey, pk,
                        String.valueOf(state),
                        pos, clocktime, parser, onProtocolTaskListener);
                if (request != null) {
                    HttpUtil.addRequest(request);
                }
            }
        }
    }

    /**
     * 双班打卡
     * @param state
     */
   private void punchCardDouble(int state){

        String classkey = clockparser.getClockData().getWorkClassKey();

        Config.e(todaytime);
        // The class time is chosen from the current time of day; an empty key means no class
        // window is open, so nothing is saved or sent.
        String classtimekey = clockparser.getClockData().getClassTimeKey(
                AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime));
        if (TextUtils.isEmpty(classtimekey)) {
            Toast.makeText(getActivity(), R.string.signno, Toast.LENGTH_SHORT).show();
        } else {
            // timetype is 0 or 1 and selects both the Variable slots and the pk sent with the
            // request.
            int timetype = clockparser.getClockData().getClassTimeType(classtimekey);//通过关键字获取 班次类型，即是第一次班次还是第二次班次
            String pk = clockparser.getClockData().getClassPk(timetype);
            if (!isCanPunchCard(timetype, state)) {
                Toast.makeText(getActivity(), R.string.cannot_sign_repeat, Toast.LENGTH_SHORT)
                        .show();
            } else {
                saveSignData(state, timetype);

                setSignTime(state, clocktime, DOUBLECLASS,classtimekey);

                if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)
                        && !TextUtils.isEmpty(machinekey) && !TextUtils.isEmpty(classkey)
                        && !TextUtils.isEmpty(classtimekey)
                        && !TextUtils.isEmpty(pk)) {
                    SignParser parser = new SignParser(state);
                    Request<BaseParser> request = RequestUrl.SignInOut(companyKey, employeeKey,
                            machinekey, DOUBLECLASS, classkey, classtimekey, pk, String.valueOf(state),
                            pos, clocktime, parser, onProtocolTaskListener);

                    if (request != null) {
                        HttpUtil.addRequest(request);
                    }
                }
            }
        }
    }

    /**
     * 判断是否可以打卡(当天已签到则不能重复签到,签退不限制)
     * @param timetype 0为第一个班次，1为第二个班次
     * @param state 签入签退状态
     * @return
     */
    private boolean isCanPunchCard(int timetype, int state) {
        // Sign-out is never blocked. Sign-in is refused when the same class already has a time
        // dated today: a first sign-in of "2014-08-05 08:55:00" blocks another sign-in on that
        // date but not on the next. A timetype other than 0 or 1, or a parse error, allows the
        // punch.
        boolean canPunch = true;
        if (state != SIGNOUT) {
            if (timetype == 0) {
                String firstSignInTime = Variable.getInstance().getFirstSignInTime();
                try {
                    if (!TextUtils.isEmpty(firstSignInTime)
                            && AppUtils.IsToday(firstSignInTime)) {
                        canPunch = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (timetype == 1) {
                String secondSignInTime = Variable.getInstance().getSecondSignInTime();
                try {
                    if (!TextUtils.isEmpty(secondSignInTime)
                            && AppUtils.IsToday(secondSignInTime)) {
                        canPunch = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
        return canPunch;
    }


    /**
     * 功能: 保存手动签入签退数据
     * @param state 1为签到，2为签退
     * @param timetype 0为第一个班次，1为第二个班次
     */
    private void saveSignData(int state, int timetype) {
        // Only Variable is updated here; the matching labels are redrawn by the setSignTime call
        // that follows.
        if (state == SIGNIN) {
            if (timetype == 0) {
                Variable.getInstance().setFirstSignInTime(clocktime);
            } else if (timetype == 1) {
                Variable.getInstance().setSecondSignInTime(clocktime);
            }
        } else if (state == SIGNOUT) {
            if (timetype == 0) {
                Variable.getInstance().setFirstSignOutTime(clocktime);
            } else if (timetype == 1) {
                Variable.getInstance().setSecondSignOutTime(clocktime);
            }
        }

    }

    /**
     * 获取当前用户经纬度,并判断是否在某个考勤机范围内
     */
    private void GetGPSLocation() {
        // A missing tracker or unavailable location leaves pos and the range state unchanged.
        gps = GPSTracker.getInstance();
        // check if GPS enabled
        if (gps != null && gps.canGetLocation()) {
            double latitude = 0.00;
            double longitude = 0.00;
            gps.getLocation();
            // The reading is passed through PositionUtil.gcj02_To_Bd09, and that result's
            // coordinates are the ones stored in pos and compared with the machines.
            Gps gcj = PositionUtil.gcj02_To_Bd09(gps.getLatitude(), gps.getLongitude());

            if (gcj != null) {
                latitude = gcj.getWgLat();
                longitude = gcj.getWgLon();

                // Stored as longitude then latitude, the format sent as pos with every sign
                // request.
                pos = AppUtils.getDouble(longitude) + "," + AppUtils.getDouble(latitude);

                // 判断是否在距离范围之内
                MachineParser parser = new MachineParser();
                parser.setFileName("machinekey");
                parser.parse(parser.readCache());
                if (parser != null) {
                    List<MachineItem> machinelist = parser.getQueryMachineList();
                    if (machinelist != null && machinelist.size() > 0) {
                        for (MachineItem machineItem : machinelist) {
                            // PosX is read as longitude and PosY as latitude. Empty values, or
                            // values equal to the text "null", skip the machine, as does such a
                            // radius.
                            if (!TextUtils.isEmpty(machineItem.getPosX())
                                    && !TextUtils.isEmpty(machineItem.getPosY())
                                    && !TextUtils.isEmpty(machineItem.getMachineDistance())
                                    && !machineItem.getPosX().equals("null")
                                    && !machineItem.getPosY().equals("null")
                                    && !machineItem.getMachineDistance().equals("null")) {
                                // 获取考勤机的经度
                                double x = Double.parseDouble(machineItem.getPosX());
                                // 获取考勤机的纬度
                                double y = Double.parseDouble(machineItem.getPosY());
                                // 获取考勤机范围
                                double distance = Double.parseDouble(machineItem.getMachineDistance());
                                // Machines with any coordinate or radius at or below zero are
                                // skipped as well.
                                if (x > 0 && y > 0 && distance > 0) {
                                    // The machine's longitude and latitude come first, then the
                                    // user's; the value returned is compared with the machine
                                    // radius.
                                    double length = gps.gps2m(x, y, longitude, latitude);// 获取当前用户与考勤机的位置之差
                                    Config.e("得到的长度为===="+length);
                                    // The first machine in range wins: its identifier is put on
                                    // the shared Wi-Fi scan state, the buttons are enabled and the
                                    // loop stops. If no machine is in range, nothing here sets the
                                    // state to false.
                                    if (length <= distance) { //当前手机距离某个签到点小于拾取的半径
                                        AttendanceApp.getWifiScan().searched = true;
                                        AttendanceApp.getWifiScan().machineKey = machineItem.getMachineMac();
                                        signViewChange(true,machineItem.getMachineMac());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a converted point pos goes back to "0,0", so sign requests carry no
                // position.
                pos = "0,0";
            }
        }
    }


    /**
     * 发送扫描的WIFI机器,加强识别度
     */
    private void sendWifiMachine() {


        // Reads the static list kept by WifiScanReceiver; each access point becomes one JSON
        // object with its name, identifier, signal level and both keys.
        List<ScanResult> list = WifiScanReceiver.mWifiScanList;
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey)) {

            JSONArray array = new JSONArray();

            try {
                for (ScanResult item : list) {
                    JSONObject wifi = new JSONObject();
                    wifi.put("name", item.SSID);
                    wifi.put("mac", item.BSSID);
                    wifi.put("level", item.level + "");
                    wifi.put("companyKey", companyKey);
                    wifi.put("employeeKey", employeeKey);

                    array.put(wifi);
                }
            } catch (JSONException e) {
                // On a JSON error the loop stops, and the entries already added are still
                // uploaded.
                e.printStackTrace();
            }
            upload(companyKey, array.toString());

        }

    }
    public void upload(String companyKey,String json) {
        // Only one upload runs at a time; a call made while the previous task is still pending or
        // running is dropped.
        if (mUploadTask == null || mUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
            mUploadTask = new UploadTask(json);
            mUploadTask.execute();
        }
    }
    /**
     * 功能: 设置考勤打卡数据
     *
     * @param p 打卡记录解析类
     */
    private void setSignMsg(SignMsgParser p) {

        // 得到班次次数
        if (p != null && p.getSignMsg().getList() != null
                && p.getSignMsg().getList().size() > 0) {
            // A class count of 0 is displayed as single class. Double class reads two records from
            // the sign list, a missing second one as no punch yet, and expects two class times.
            int classTimeNum = clockparser.getClockData().getEmployeeClassTimeNum();
            // A class count of 0 is turned into single class here, so records with no class times
            // still fill the single rows.
            classTimeNum = (classTimeNum == NOCLASS) ? SINGLECLASS : classTimeNum;

            if (classTimeNum == SINGLECLASS) {  //单签到或单签退,若为空判断是为待打卡还是已旷工状态显示,上班前旷工与下班后旷工
                // Single class reads only the first record, using its begin time for sign-in and
                // its end time for sign-out.
                String begin = p.getSignMsg().getList().get(0).getClockBeginTime();
                String end = p.getSignMsg().getList().get(0).getClockEndTime();
                String classtimekey;
                   if(clockparser.getClockData().getClassTimes() != null && clockparser.getClockData().getClassTimes().size() > 0) {
                       classtimekey = clockparser.getClockData().getClassTimes().get(0).getWorkTimeKey();
                   } else {
                       classtimekey = "";
                   }
                setSignTime(SIGNIN,begin,SINGLECLASS,classtimekey);
                setSignTime(SIGNOUT,end,SINGLECLASS,classtimekey);
            }
            if (classTimeNum == DOUBLECLASS) { //双班考勤 上午签到,上午签退,下午签到,下午签退

                String first_begin = p.getSignMsg().getList().get(0).getClockBeginTime();
                String first_end = p.getSignMsg().getList().get(0).getClockEndTime();
                // A missing second record leaves the afternoon values empty, which setSignTime
                // then shows as pending or missed.
                boolean second = p.getSignMsg().getList().size() > 1;
                String double_begin = second ? p.getSignMsg().getList().get(1).getClockBeginTime() : "";
                String double_end = second ? p.getSignMsg().getList().get(1).getClockEndTime() : "";

                String classtimekey,classtimekey1;
                // With fewer than two class times both keys are empty, and whether a row is drawn
                // depends on what getClassTimeType returns for the empty key.
                if(clockparser.getClockData().getClassTimes() != null && clockparser.getClockData().getClassTimes().size() > 1) {
                    classtimekey = clockparser.getClockData().getClassTimes().get(0).getWorkTimeKey();
                    classtimekey1 = clockparser.getClockData().getClassTimes().get(1).getWorkTimeKey();
                } else {
                    classtimekey = "";
                    classtimekey1 = "";
                }
                // Each pair is drawn only when its key maps to the expected class position, 0 for
                // the morning rows and 1 for the afternoon rows.
                if(clockparser.getClockData().getClassTimeType(classtimekey) == 0) {
                    setSignTime(SIGNIN,first_begin,DOUBLECLASS,classtimekey);
                    setSignTime(SIGNOUT,first_end,DOUBLECLASS,classtimekey);
                }
                if(clockparser.getClockData().getClassTimeType(classtimekey1) == 1) {
                    setSignTime(SIGNIN, double_begin, DOUBLECLASS, classtimekey1);
                    setSignTime(SIGNOUT, double_end, DOUBLECLASS, classtimekey1);
                }

            }
        }

    }

    /**
     * 功能: 更改可见
     * @param classType 班次类型(是单班还是双班,呈现不同界面)
     */
    private void setClassView(int classType) {
        // The count is also stored in classType; a value matching no case leaves both layouts as
        // they were.
        this.classType = classType;
        switch (classType) {
            case NOCLASS:
            case SINGLECLASS: //单班
                ll_double.setVisibility(View.GONE);
                ll_single.setVisibility(View.VISIBLE);
                break;
            case DOUBLECLASS: //双班
                ll_single.setVisibility(View.GONE);
                ll_double.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * 显示用户签到状态
     *
     * @param time 当前时间
     * @return
     */
    private String showSignState(String time) {
        // Checks run in order: location off, no network, not in range, no schedule; only when all
        // pass are the class windows scanned.
        if (getActivity() == null) return "";
        String s;
        long ltime = AppUtils.getSimpleDateFormat_HH_mm_ssTolong(time);

        if (!GPSTracker.getInstance().canGetLocation()) {
            s =getResources().getString(R.string.wifigps_no_open);
        } else if (!AppUtils.isNetAvailable(getActivity())) {

            s = getResources().getString(R.string.cannot_use_net);
        } else {
            if (!AttendanceApp.getWifiScan().getSearched()) {
                s = getResources().getString(R.string.not_in_company);
            } else {

                if (clockparser == null || clockparser.getClockData() == null
                        || clockparser.getClockData().getClassTimes() == null
                        || clockparser.getClockData().getClassTimes().size() <= 0) {
                    // 如果班次和时间为空，则不需要打卡
                    s = "";
                } else {
                    boolean hasSign = false;
                    String classname = null;
                    for (ClockData.ClassTime classItem : clockparser.getClockData().getClassTimes()) {
                        // A class time without both window bounds makes the whole status empty.
                        if (TextUtils.isEmpty(classItem.getBeforeBeginTime()) || TextUtils.isEmpty(classItem.getAfterEndTime())) {
                            return "";
                        }
                        // Each class window runs from beforeBegin to afterEnd and is compared with
                        // ltime, derived from the tick's HH:mm:ss time.
                        long beforeBegin = Long.parseLong(classItem
                                .getBeforeBeginTime());
                        long afterEnd = Long.parseLong(classItem.getAfterEndTime());

                        String in = null, out = null;
                        int type = clockparser.getClockData().getClassTimeType(classItem.getWorkTimeKey());
                        if (type == 0) {
                            in = Variable.getInstance().getFirstSignInTime();
                            out = Variable.getInstance().getFirstSignOutTime();
                        } else if (type == 1) {
                            in = Variable.getInstance().getSecondSignInTime();
                            out = Variable.getInstance().getSecondSignOutTime();
                        }
                        // A class counts as signed only when both its sign-in and sign-out times
                        // are present in Variable.
                        if (!TextUtils.isEmpty(in) && !TextUtils.isEmpty(out)) {
                            hasSign = true;
                        } else {
                            hasSign = false;
                        }

                        // The scan stops at the first window containing now, so hasSign then
                        // describes that class; if no window matches, hasSign comes from the last
                        // class checked and classname stays null.
                        if (ltime >= beforeBegin && ltime <= afterEnd) {
                            if (!TextUtils.isEmpty(classItem.getClassName())) {
                                classname = classItem.getClassName();
                            } else {
                                classname = "";
                            }

                            break;
                        }
                    }
                    // Already signed gives an empty string; otherwise no matching window gives
                    // not_in_sign_period, a window without a name gives can_sign, and a named one
                    // such as "早班" gives "可进行早班打卡".
                    s = (!hasSign) ? classname != null ? TextUtils.isEmpty(classname) ? getActivity().getResources().getString(R.string.can_sign) : "可进行" + classname + "打卡" : getActivity().getResources().getString(R.string.not_in_sign_period) : "";
                }
            }

        }
        return s;
    }


}
