/*
 * Builds the side menu for the role-specific main screens: a user header, a collapsible list of
 * the user's classes, and entries that either swap the host's main content or open other
 * activities. onCreate inflates the view once and shows classes cached in ClassesDao. onResume
 * either requests the full class lists (when the cache is empty) or first asks the server for an
 * update flag. onNetWorkResponse routes each reply by request id, appending classes to the shared
 * list, publishing them to ClassData and writing them to the database on a background thread. The
 * current menu selection is a (type, position) pair, and the host activity calls back into this
 * fragment to show a one-time guide overlay.
 */
package com.evtenia.wutong.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.classes.ClassCreateActivity;
import com.evtenia.wutong.activity.classes.ClassJoinActivity;
import com.evtenia.wutong.activity.classes.ClassManagerFragment;
import com.evtenia.wutong.activity.constacts.ConstactsFragment;
import com.evtenia.wutong.activity.discuss.DiscussionFragment;
import com.evtenia.wutong.activity.find.FindFragment;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.adapter.classes.ClassItemAdapter;
import com.evtenia.wutong.dao.ClassesDao;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.ClassList;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.zjj.homework.list.HomeworkListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 侧边菜单：个人信息、班级列表及各功能入口
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        INetWorkCallBack,
        MainActivity_C.showGuide_C,
        MainActivity_P.showGuide_P,
        MainActivity_T.showGuide_T {
    /**
     * One map is reused for every request; it is cleared before login and password are put in, so
     * no keys from an earlier request remain.
     */
    private Map<String, String> mapRequest = new HashMap<String, String>();
    private ImageView iv_photo;
    private TextView tv_name, tv_position_job, public_title;
    /**
     * Parsed from Constant.getRole(); 1 gets teacher behaviour (fetch owned classes, create-class
     * button), any other value gets the join-class path. onResume labels 1, 2 and 3 as teacher,
     * parent and student.
     */
    private int role = 0;
    private View mainView;
    private LinearLayout left_constacts, left_discussion, left_finding, left_personal_center, left_setting;
    private ImageButton back_to_home;
    private RelativeLayout rl_userinfo;
    private View linkman_line;

    private View oview;
    private ListView ol_listview;

    private TextView MyClass;
    private ImageView MyClassIMG;

    private ClassItemAdapter adapter;

    /**
     * Preferences file holding the isFirstIn flag; a missing flag reads as true, so the guide
     * keeps appearing until setGuided stores false.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_mine_pref";
    /**
     * Assigned only inside showFirstGuide, when the overlay is actually shown.
     */
    private RelativeLayout guide_mine_rel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new ClassesDao(getActivity());
        user_id = Constant.getId();
        // The view is built here rather than in onCreateView so that initView, initClass and the
        // selection reset below can run against it; onCreateView hands back this same instance.
        mainView = getActivity().getLayoutInflater().inflate(R.layout.mine_fragment, null);
        initView(mainView);
        // 根据角色是选择创建班级还是加入班级
        role = Integer.parseInt(Constant.getRole());
        initClass(mainView, role);
        // position starts at 110, which has no case in updateLeftState, so no side entry is
        // highlighted on start; 110 is the code used for home.
        updateLeftState(0, position, true);

        // Registers this fragment for the guide callback with whichever of the three role
        // activities hosts it; at most one branch matches.
        if (getActivity() instanceof MainActivity_C) {
            ((MainActivity_C) getActivity()).setOnSHowGrideListener_C(this);
        } else if (getActivity() instanceof MainActivity_P) {
            ((MainActivity_P) getActivity()).setOnSHowGrideListener_P(this);
        } else if (getActivity() instanceof MainActivity_T) {
            ((MainActivity_T) getActivity()).setOnSHowGrideListener_T(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty cache means a full fetch now; with cached rows, the full fetch happens only if the
        // flag reply is "1".
        if (dao.queryAll(user_id).size() == 0) {
            getOwnerAndJoinData();
        } else {
            // 先获取服务器更新标志，再获取数据并更新本地数据库
            getUpdateFlag();
        }

        String photo_url = Constant.getPhoto();
        String name = Constant.getName();
        if (name != null) {
            tv_name.setText(name);
        }
        // An empty photo URL skips image loading and leaves iv_photo unchanged.
        if (photo_url.length() > 0) {
            try {
                // 中文字符反解码（URLEncoder编码后的）
                if(photo_url.contains("%")){
                    photo_url = URLDecoder.decode(photo_url, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ImageLoader.getInstance().displayImage(photo_url, iv_photo,
                    ImageLoaderUtil.getDisplayImageOptions(0, 160));
        }

        // Role is re-read on every resume. Role 1 shows the contacts entry and its divider, 2 and
        // 3 hide them; discussion and finding stay visible for all three. Any other value leaves
        // visibility and the label as they were.
        if (!Constant.getRole().equals("")) {
            role = Integer.parseInt(Constant.getRole());
            switch (role) {
                case 1:
                    left_constacts.setVisibility(View.VISIBLE);
                    linkman_line.setVisibility(View.VISIBLE);
                    left_discussion.setVisibility(View.VISIBLE);
                    left_finding.setVisibility(View.VISIBLE);
                    tv_position_job.setText("老师");
                    break;
                case 2:
                    left_constacts.setVisibility(View.GONE);
                    linkman_line.setVisibility(View.GONE);
                    left_discussion.setVisibility(View.VISIBLE);
                    left_finding.setVisibility(View.VISIBLE);
                    tv_position_job.setText("家长");
                    break;
                case 3:
                    left_constacts.setVisibility(View.GONE);
                    linkman_line.setVisibility(View.GONE);
                    left_discussion.setVisibility(View.VISIBLE);
                    left_finding.setVisibility(View.VISIBLE);
                    tv_position_job.setText("学生");
                    break;
            }
        }
    }

    // 班级
    private int user_id;
    /**
     * Previous selection, paired with oldtype, so the next selection can clear its highlight; it
     * holds a side-entry code (110 to 113) or a class-row index.
     */
    private int oldPosition = 110;
    private int position = 110;
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Kind of the previous selection: 0 for a side entry, 1 for a class row.
     */
    public int oldtype = 0;
    private ClassesDao dao;
    /**
     * Backing list handed to the adapter in initClass; responses append to it, and the update-flag
     * "0" branch reads it to rebuild ClassData.
     */
    private List<ClassBean> list = new ArrayList<ClassBean>();
    /**
     * The reply is a bare "0" or "1" and is handled in the flag branch of onNetWorkResponse.
     */
    private void getUpdateFlag() {
        mapRequest.clear();
        mapRequest.put("login", Constant.getUsername());
        mapRequest.put("passwd", Constant.getLoginPasswd());
        new NetWorkTask(MineFragment.this, getActivity()).execute(UrlIds.CLASSES_UPDATE_FLAG, mapRequest, 1);
    }
    /**
     * When rows are already shown, both the in-memory list and this user's database rows are
     * dropped first, so the appended responses do not duplicate cached classes. A teacher sends
     * two requests (owned and joined) whose results are each appended as they arrive; other roles
     * send only the joined request.
     */
    private void getOwnerAndJoinData() {
        if (list.size() != 0) {
            list.clear();
            dao.deleteAll(user_id);
        }
        mapRequest.clear();
        mapRequest.put("login", Constant.getUsername());
        mapRequest.put("passwd", Constant.getLoginPasswd());
        // 作为老师获取自己创建的班级并本地缓存，再获取加入的班级
        if(role == 1){
            // 获取所管理的班级(返回值 从服务器直接获取新数据)
            new NetWorkTask(MineFragment.this, getActivity()).execute(UrlIds.MY_CLASSES, mapRequest, 1);
        }
        // 获取加入的班级
        new NetWorkTask(MineFragment.this, getActivity()).execute(UrlIds.MY_JOINCLASSES, mapRequest, 1);
    }
    private boolean load_class = false;


    /**
     * 控件初始化
     */
    private void initView(View v) {
        // Every clickable view here routes to onClick, which dispatches on the view id.
        rl_userinfo = (RelativeLayout) v.findViewById(R.id.rl_userinfo);
        rl_userinfo.setOnClickListener(this);
        iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_position_job = (TextView) v.findViewById(R.id.tv_position_job);
        linkman_line = v.findViewById(R.id.linkman_line);
        left_constacts = (LinearLayout) v.findViewById(R.id.left_constacts);
        left_constacts.setOnClickListener(this);
        left_discussion = (LinearLayout) v.findViewById(R.id.left_discussion);
        left_discussion.setOnClickListener(this);
        left_finding = (LinearLayout) v.findViewById(R.id.left_finding);
        left_finding.setOnClickListener(this);
        left_setting = (LinearLayout) v.findViewById(R.id.left_setting);
        left_setting.setOnClickListener(this);
        back_to_home = (ImageButton) v.findViewById(R.id.back_to_home);
        back_to_home.setOnClickListener(this);
        left_personal_center = (LinearLayout) v.findViewById(R.id.left_personal_center);
        left_personal_center.setOnClickListener(this);

        oview = v.findViewById(R.id.owner_class);
        ol_listview = (ListView) v.findViewById(R.id.o_class_list);

        MyClass = (TextView) v.findViewById(R.id.my_class_btn);
        MyClassIMG = (ImageView) v.findViewById(R.id.my_class_btn_img);
        MyClass.setOnClickListener(this);
        MyClassIMG.setOnClickListener(this);
    }

    /**
     * The adapter wraps the list field itself, so later appends show once notifyDataSetChanged is
     * called. An empty cache leaves the list as it is.
     */
    private void initClass(View v, int role) {
        // 先显示本地缓存的班级
        List<ClassBean> cacheList = dao.queryAll(user_id);
        if (cacheList.size() != 0) {
            list.clear();
            list.addAll(cacheList);
        }
        adapter = new ClassItemAdapter(getActivity().getLayoutInflater(), list);
        ol_listview.setAdapter(adapter);
        // 设置点击事件
        ol_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Marks the class as owned when its owner equals the current user id, makes it the
                // current class in ClassData and opens ClassManagerFragment. The highlight then
                // moves: the previous (oldtype, oldPosition) is cleared and row arg2 is set.
                // Example: with discussion selected (0, 113), tapping row 2 clears the discussion
                // background and leaves the adapter map as {2: true}, with old becoming (1, 2).
                ClassBean c = (ClassBean) arg0.getItemAtPosition(arg2);
                if (c.getOwner() == Constant.getId()) {
                    c.setIsowner(true);
                } else {
                    c.setIsowner(false);
                }
                ClassData.instance().setCurClass(c);
                switchFragment(new ClassManagerFragment());
                updateLeftState(oldtype, oldPosition, false);
                updateLeftState(1, arg2, true);
                oldPosition = arg2;
                oldtype = 1;
            }
        });
        // Handled in onClick, where role picks create or join.
        v.findViewById(R.id.create_class_btn).setOnClickListener(this);
    }

    /**
     * Stores false so showFirstGuide never reveals the overlay again; commit writes synchronously.
     */
    private void setGuided() {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putBoolean("isFirstIn", false);
        // 提交修改
        editor.commit();
    }

    /**
     * Static, so it is shared by every instance for the life of the process; the automatic jump to
     * the create or join screen happens at most once per process.
     */
    private static boolean isFirst = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_personal_center:
                ActivityTools.goNextActivity(getActivity(), com.evtenia.wutong.activity.personalcenter.PersonalCenterActivity.class);
                break;
            case R.id.left_finding:
                // Side-entry codes: 110 home, 111 finding, 112 contacts, 113 discussion.
                position = 111;
                switchFragment(new FindFragment());
                break;
            case R.id.back_to_home: // 返回首页,根据角色切换到不同界面
                // Code 110 has no highlight case, so updateNormalState only clears the previous
                // highlight. The home fragment then depends on the host; the parent and student
                // hosts use the same student homework list class.
                position = 110;
                updateNormalState();
                Activity act = getActivity();
                if (act instanceof MainActivity_T) { // 教师侧
                    switchFragment(new HomeworkListFragment());
                } else if (act instanceof MainActivity_P) {// 家长侧
                    switchFragment(new com.evtenia.wutong.zjj.student.homework.list.HomeworkListFragment());
                } else if (act instanceof MainActivity_C) {// 学生侧
                    switchFragment(new com.evtenia.wutong.zjj.student.homework.list.HomeworkListFragment());
                }
                break;
            case R.id.rl_userinfo: // 个人中心入口
                ActivityTools.goNextActivity(getActivity(), SettingActivity.class);
                break;

            case R.id.my_class_btn_img:
            case R.id.my_class_btn:
                // Toggles the class list between VISIBLE and GONE; any other visibility state is
                // left unchanged.
                if (ol_listview.getVisibility() == View.GONE) {
                    ol_listview.setVisibility(View.VISIBLE);
                } else if (ol_listview.getVisibility() == View.VISIBLE) {
                    ol_listview.setVisibility(View.GONE);
                }
                break;

            case R.id.create_class_btn:
                // Request codes 204 and 203 tell the create and join screens apart when a result
                // comes back.
                if (role == 1) {
                    ActivityTools.goNextActivityForResult(getActivity(),
                            ClassCreateActivity.class, null, 204);
                } else {
                    ActivityTools.goNextActivityForResult(getActivity(),
                            ClassJoinActivity.class, null, 203);
                }
                break;
            case R.id.left_discussion: // 课题讨论交流
                position = 113;
                switchFragment(new DiscussionFragment(2));
                updateNormalState();
                break;
            case R.id.left_constacts:  //联系人
                position = 112;
                switchFragment(new ConstactsFragment(3));
                updateNormalState();
                break;

            case R.id.left_setting: //设置界面
                ActivityTools.goNextActivity(getActivity(), SettingActivity.class);
                break;
            // Tapping either part of the overlay hides it and persists the flag, so it stays
            // hidden on later launches.
            case R.id.guide_mine_rel:
            case R.id.guide_mine_img:
                guide_mine_rel.setVisibility(View.GONE);
                setGuided();
                break;
        }
    }

    /**
     * Clears the previous selection, highlights position as a side entry and records it as the new
     * previous. Example: class row 4 selected (1, 4), then contacts is tapped: the adapter map
     * becomes {4: false}, left_constacts gets tv_title, and old becomes (0, 112).
     */
    public void updateNormalState() {
        updateLeftState(oldtype, oldPosition, false);
        updateLeftState(0, position, true);
        oldPosition = position;
        oldtype = 0;
    }

    /**
     * Type 0 sets one side entry's background to tv_title when chosen or to transparent otherwise,
     * and ignores codes it has no case for, such as 110. Types 1 and 2 replace the adapter's map
     * with a single entry and redraw, so at most one class row is flagged.
     */
    private void updateLeftState(int type, int pos, boolean choose) {
        if (type == 0) {// left
            switch (pos) {
                case 111: // 发现
                    if (choose) {
                        left_finding.setBackgroundResource(R.color.tv_title);
                    } else {
                        left_finding.setBackgroundResource(R.color.transparent);
                    }
                    break;
                case 112: // 联系人
                    if (choose) {
                        left_constacts.setBackgroundResource(R.color.tv_title);
                    } else {
                        left_constacts.setBackgroundResource(R.color.transparent);
                    }
                    break;
                case 113: // 课题讨论交流
                    if (choose) {
                        left_discussion.setBackgroundResource(R.color.tv_title);
                    } else {
                        left_discussion.setBackgroundResource(R.color.transparent);
                    }
                    break;
            }

        } else if (type == 1) {// 我的班级
            // Clearing before putting means a clear call leaves {pos: false} rather than removing
            // the entry.
            Map<Integer, Boolean> map = adapter.getMap();
            map.clear();
            map.put(pos, choose);
            adapter.setMap(map);
            adapter.notifyDataSetChanged();
        } else if (type == 2) {// 加入的班级
            Map<Integer, Boolean> map = adapter.getMap(); // 保存有boolean值的变量
            map.clear();
            map.put(pos, choose);
            adapter.setMap(map);
            adapter.notifyDataSetChanged();
        }
    }


    // 切换Fragment
    private void switchFragment(Fragment fragment) {
        // With no activity (fragment detached) there is no host to switch, so the call does
        // nothing.
        if (getActivity() == null)
            return;
        // 判断调用切换的是哪个界面
        if (getActivity() instanceof MainActivity_T) {// 老师侧
            MainActivity_T fca = (MainActivity_T) getActivity();
            fca.switchContent(fragment);
        } else if (getActivity() instanceof MainActivity_P) {// 家长侧
            MainActivity_P fca = (MainActivity_P) getActivity();
            fca.switchContent(fragment);
        } else if (getActivity() instanceof MainActivity_C) {// 学生侧
            MainActivity_C fca = (MainActivity_C) getActivity();
            fca.switchContent(fragment);
        }
    }

    @Override
    public void onNetWorkResponse(int requestId, Object response) {
        // A null response is ignored and leaves the list and ClassData untouched.
        if (response == null) {
            return;
        }
        String result = (String) response;
        try {
            // 判断本次网络请求是获取服务器存储的更新标志
            if (result.equals("0") || result.equals("1")) {
                if (requestId == UrlIds.CLASSES_UPDATE_FLAG) {
                    // 返回值不需要本地跟新(0)，直接更新到前端
                    if (result.equals("0")) {
                        // Rebuilds ClassData from the cached list without a network call. Classes
                        // owned by the current user go to owned, all others to joined.
                        ClassData.instance().clearAll();
                        for (ClassBean b : list) {
                            if (b.getOwner() == Constant.getId()) {
                                ClassData.instance().setOwnerClass(b);
                            } else {
                                ClassData.instance().setJoinClass(b);
                            }
                        }
                    } else if (result.equals("1")) {
                        // 服务器存储的更新标志为1(有修改)(本地更新操作)
                        getOwnerAndJoinData();
                    }
                }
            } else {
                JSONObject object = new JSONObject(result);
                switch (requestId) {
                    case UrlIds.MY_CLASSES: // 获取作为管理者所在的班级
                        // Code 0 means success; otherwise the server's error_msg is shown as a
                        // toast.
                        if (object.getInt("code") == 0) {
                            ClassList ol = ModelParser.getObjectfromJson(result, ClassList.class);
                            // Owned classes are stamped with the current user as owner and given
                            // an owner brief built from the stored profile. This makes the
                            // item-click owner comparison mark them as owned.
                            for (ClassBean b : ol.getClasses()) {
                                b.setOwner(Constant.getId());
                                User ownerbrief = new User();
                                ownerbrief.setPhone(Constant.getPhone());
                                ownerbrief.setId(Constant.getId());
                                ownerbrief.setName(Constant.getName());
                                ownerbrief.setHeadsmallurl(Constant.getPhoto());
                                b.setOwnerbrief(ownerbrief);
                            }
                            // 设置值并取出更新到前端
                            ClassData.instance().setOwnerClass(ol.getClasses());
                            final List<ClassBean> newlist = ol.getClasses();
                            // Appends rather than replaces; getOwnerAndJoinData has already
                            // cleared any earlier rows.
                            list.addAll(newlist);
                            adapter.notifyDataSetChanged();

                            // On the first run in this process, a teacher whose ClassData holds no
                            // owned classes is sent to ClassCreateActivity; that branch skips the
                            // database insert.
                            if (role == 1 && isFirst
                                    && (ClassData.instance().getOwnerClass() == null
                                    || ClassData.instance().getOwnerClass().size() == 0)) {
                                ActivityTools.goNextActivity(getActivity(),
                                        ClassCreateActivity.class);
                                isFirst = false;
                            } else {// 异步执行本地数据库的插入操作
                                // Database inserts run on a separate thread so they do not block
                                // the UI thread. The third argument is true here and false in the
                                // joined branch, matching the request the rows came from.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        for (ClassBean bean : newlist) {
                                            dao.insertData(bean, user_id, true);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            showToast(object.getString("error_msg"));
                        }
                        break;

                    case UrlIds.MY_JOINCLASSES: // 获取参与的班级
                        if (object.getInt("code") == 0) {
                            ClassList jl = ModelParser.getObjectfromJson(result, ClassList.class);
                            // 直接获取更新到前端
                            ClassData.instance().setJoinClass(jl.getClasses());
                            final List<ClassBean> newlist = jl.getClasses();
                            list.addAll(newlist);
                            adapter.notifyDataSetChanged();

                            // Same as the owned branch, but for non-teachers with no joined
                            // classes, who are sent to ClassJoinActivity.
                            if (role != 1
                                    && isFirst
                                    && (ClassData.instance().getJoinClass() == null || ClassData
                                    .instance().getJoinClass().size() == 0)) {
                                ActivityTools.goNextActivity(getActivity(),
                                        ClassJoinActivity.class);
                                isFirst = false;
                            } else {// 异步执行本地数据库的插入操作
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        for (ClassBean bean : newlist) {
                                            dao.insertData(bean, user_id, false);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            showToast(object.getString("error_msg"));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any parse or cast failure is printed and swallowed; changes already applied to the
            // list or ClassData before the failure are kept.
            e.printStackTrace();
        }
    }

    /**
     * The overlay appears only when the host passes true and the preference is still unset. Its
     * views are looked up here and their clicks go to onClick, which hides the overlay and saves
     * the flag.
     */
    public void showFirstGuide(boolean b) {
        FragmentActivity activity = getActivity();
        SharedPreferences sp = activity.getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean isFirstIn = sp.getBoolean("isFirstIn", true);
        if (b && isFirstIn) {
            guide_mine_rel = (RelativeLayout) mainView.findViewById(R.id.guide_mine_rel);
            ImageView guide_mine_img = (ImageView) mainView.findViewById(R.id.guide_mine_img);
            guide_mine_rel.setVisibility(View.VISIBLE);
            guide_mine_rel.setOnClickListener(this);
            guide_mine_img.setOnClickListener(this);
        }
    }

    @Override
    public void showFirstGuide_C(boolean b) {
        // All three role-specific callbacks forward to showFirstGuide, so the guide behaves the
        // same under every host.
        showFirstGuide(b);
    }

    @Override
    public void showFirstGuide_P(boolean b) {
        showFirstGuide(b);
    }

    @Override
    public void showFirstGuide_T(boolean b) {
        showFirstGuide(b);
    }
}
