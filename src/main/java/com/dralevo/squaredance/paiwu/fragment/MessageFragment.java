/*
 * Shows the message list screen: cached rows from MainMessageListDao are listed through
 * MessageAdapter, and the server's dance-group list is merged into that table before the list is
 * read again. Every database read and write runs in handleMessage on mHandler, so onResume,
 * EventBus events and network replies only queue GET_DB_LIST or UPDATE_NET_DATE messages. msgList
 * is the one list shared with the adapter and is refilled in place. A long press opens a menu
 * chosen by row type, ownership and pin state. The toolbar's right icon opens a create-or-join
 * sheet.
 */
package com.dralevo.squaredance.paiwu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.paiwu.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.paiwu.activity.JoinTeamActivity;
import com.dralevo.squaredance.paiwu.activity.PersonalChatActivity;
import com.dralevo.squaredance.paiwu.activity.TeamChatActivity;
import com.dralevo.squaredance.paiwu.activity.ValidationMessageActivity;
import com.dralevo.squaredance.paiwu.activity.temp.NewsActivity;
import com.dralevo.squaredance.paiwu.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.paiwu.activity.temp.SystemMessageActivity;
import com.dralevo.squaredance.paiwu.adapter.MessageAdapter;
import com.dralevo.squaredance.paiwu.bean.EventEntity;
import com.dralevo.squaredance.paiwu.bean.MainMessageList;
import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.dialog.DialogCallBack;
import com.dralevo.squaredance.paiwu.dialog.IDialog;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.MyGroupEntity;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.StringUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.squaredance.paiwu.utils.UmengClickEvent;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, Handler.Callback {

    private ListView mListView;

    private View view;
    private MessageAdapter mAdapter;
    /**
     * Created with this fragment as its callback, so handleMessage runs on the looper of the
     * thread that constructs the fragment. onDestroy sets it to null, and onSuccess checks for
     * null before posting.
     */
    private Handler mHandler = new Handler(this);
    /**
     * What codes for mHandler: GET_DB_LIST reloads msgList from the database, and UPDATE_NET_DATE
     * merges a server group list into it.
     */
    private final static int GET_DB_LIST = 111;
    private final static int UPDATE_NET_DATE = 112;
    private List<MyGroupEntity.MyGroupItem> group_list;

    private String myUid;
    private View empty_view;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never replaced.
     */
    private List<MainMessageList> msgList = new ArrayList<MainMessageList>();

    @Override
    protected View initView() {
        // Registered here and unregistered in onDestroy, so onEvent only gets events between those
        // two points.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_message, null);
        initToolBar();
        mListView = (ListView) $(view, R.id.lv);
        empty_view = $(view, R.id.empty_view);
        return view;
    }

    @Override
    protected void initData() {
        myUid = SPEngine.getSPEngine().getUserInfo().getUid();
    }

    @Override
    protected void bindEvent() {
        // msgList must be filled only through handleMessage, which calls notifyDataSetChanged
        // after each change.
        mAdapter = new MessageAdapter(activity, msgList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When showDialog finds no menu for the row it returns false, so the long press is
                // left unconsumed.
                return showDialog(position);
            }
        });

    }

    /**
     * Asks for the user's dance groups only when a user id is known. The reply comes back in
     * onSuccess under REQID_DANCE_GROUP.
     */
    public void reqData() {
        if (!StringUtil.isEmpty(myUid))
            RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, null);
    }

    /**
     * Picks the menu from the row's view type. For a group row it also checks whether myUid is the
     * group_creater and whether on_top is above zero. For example, a group row the user created
     * with on_top 2 gets select_message_list_3_2. Rows of any other type get no menu, and the
     * method returns false.
     */
    public boolean showDialog(final int position) {
        final int type = mAdapter.getItemViewType(position);
        String[] selectArray = null;
        switch (type) {
            case MessageAdapter.TYPE_GROUP:// 是群聊
                if (myUid.equals(msgList.get(position).group_creater)) {
                    if (msgList.get(position).on_top > 0) {
                        selectArray = getResources().getStringArray(R.array.select_message_list_3_2);
                    } else {
                        selectArray = getResources().getStringArray(R.array.select_message_list_3);
                    }
                } else {
                    if (msgList.get(position).on_top > 0) {
                        selectArray = getResources().getStringArray(R.array.select_message_list_1_2);
                    } else {
                        selectArray = getResources().getStringArray(R.array.select_message_list_1);
                    }
                }
                break;
            case MessageAdapter.TYPE_DM:// 是私聊
                if (msgList.get(position).on_top > 0) {
                    selectArray = getResources().getStringArray(R.array.select_message_list_2_2);
                } else {
                    selectArray = getResources().getStringArray(R.array.select_message_list_2);
                }
                break;
        }
        if (selectArray == null) {
            return false;
        }
        List<String> selectList = Arrays.asList(selectArray);
        // what is the index of the chosen item. position is looked up in msgList when the item is
        // chosen.
        Dialog dialog = IDialog.getInstance().showItemDialog(activity, null, selectList, new DialogCallBack() {
            @Override
            public void onClick(int what) {
                switch (type) {
                    case MessageAdapter.TYPE_GROUP:// 是群聊
                        // 选择的置顶
                        if (!myUid.equals(msgList.get(position).group_creater)) {
                            setClickOnTop(position);
                        } else {
                            switch (what) {
                                case 0:// 置顶
                                    setClickOnTop(position);
                                    break;
                                case 1: // 邀请
                                    MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SPXZS, UmengClickEvent.MMobChildEvent.SPXZS_menu0);
                                    startActivity(new Intent(activity, InviteTeamMemberActivity.class).putExtra("team_id", msgList.get(position).group_id_2));
                                    break;
                                case 2:// 发通知
                                    startActivity(new Intent(activity, ReleaseNoticeActivity.class).putExtra("group_id", msgList.get(position).group_id_2).putExtra("im_group_id", msgList.get(position).from_type));
                                    break;
                            }
                        }
                        break;
                    case MessageAdapter.TYPE_DM:// 是私聊
                        switch (what) {
                            case 0:// 置顶
                                setClickOnTop(position);
                                break;
                            case 1:// 删除
                                // The list is reloaded only when the dao reports that the row was
                                // deleted.
                                if (MainMessageListDao.deleteMessage(msgList.get(position).id)) {
                                    getDBList();
                                }
                                break;
                        }
                        break;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        return true;
    }

    @Override
    public void onResume() {
        // Cached rows show at once, then the network refresh updates them. The user id is read
        // again, since a login may have come after the view was built.
        myUid = SPEngine.getSPEngine().getUserInfo().getUid();
        getDBList();
        reqData();
        UIUtil.setStatusBarColor(getActivity(), R.color.black);
        super.onResume();
    }

    /**
     * Called by EventBus for each posted EventEntity. Every key except EVENT_KEY_REQ_NET_INFO
     * queues a database reload.
     */
    public void onEvent(EventEntity eventEntity) {
        if ("EVENT_KEY_IS_QUIT_CHAT".equals(eventEntity.key)) {
            L.d("收到被移出舞队消息");
            ToastUtil.showToastShort(activity, "你被移出了舞队");
        }
        // For EVENT_KEY_REQ_NET_INFO only the network request is made, and the reload follows
        // later from UPDATE_NET_DATE.
        if ("EVENT_KEY_REQ_NET_INFO".equals(eventEntity.key)) {
            RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, null);
        } else {
            getDBList();
        }

        // Here NOTIFY_DATA_CHANGE with value 1 has already queued a reload in the else branch. If
        // that message has not run yet, the second getDBList removes it, so one reload runs along
        // with the group request.
        if ("NOTIFY_DATA_CHANGE".equals(eventEntity.key) && 1 == ((Integer) eventEntity.value).intValue()) {
            RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, null);
            getDBList();
        }
    }

    /**
     * The right-hand toolbar icon opens the create-or-join action sheet in the no-argument
     * showDialog.
     */
    private void initToolBar() {
        ToolBarView toolbar = (ToolBarView) $(view, R.id.bodyTool);
        toolbar.setDefaultToolbar(null, getString(R.string.menu_1_text), null);
        ImageView ivRight = toolbar.getIvTitleRight();
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.icon_add_red);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        switch (reqId) {
            // Only this request id is handled. The result goes through mHandler, so list and
            // database work runs on that handler's looper instead of inside the callback. A reply
            // that comes after onDestroy finds no handler and is dropped.
            case RequestFactory.REQID_DANCE_GROUP:

                // A dance-group reply has its data cast to MyGroupEntity. A reply that reports
                // failure changes nothing.
                MyGroupEntity myGroupEntity = (MyGroupEntity) data;
                if (myGroupEntity.isSuccess() && mHandler != null) {
                    MyGroupEntity.MyGroupData res_data = myGroupEntity.res_data;
                    // The items go into a new list that is handed to the handler, which later
                    // reverses it in place.
                    group_list = new ArrayList<MyGroupEntity.MyGroupItem>();
                    group_list.addAll(res_data.list);
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPDATE_NET_DATE;
                    msg.obj = group_list;
                    mHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Any queued reload is removed before a new one is sent, so several calls made before the
     * handler runs lead to one database read.
     */
    public void getDBList() {
        mHandler.removeMessages(GET_DB_LIST);
        mHandler.sendEmptyMessage(GET_DB_LIST);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_DB_LIST:
                // keepNewsMessage runs before the three queries, so the reads see whatever it
                // changed.
                MainMessageListDao.keepNewsMessage();
                List<MainMessageList> list1 = MainMessageListDao.findOnTopList();
                List<MainMessageList> list2 = MainMessageListDao.findNotOnTopList();
                List<MainMessageList> list3 = MainMessageListDao.findOtherList();
                // Rows are ordered as pinned rows, then unpinned rows, then the rest. The adapter
                // is notified before the empty view is toggled.
                msgList.clear();
                msgList.addAll(list1);
                msgList.addAll(list2);
                msgList.addAll(list3);
                mAdapter.notifyDataSetChanged();
                if (msgList != null && msgList.size() > 0) {
                    empty_view.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.VISIBLE);
                }

                break;
            case UPDATE_NET_DATE:
                List<MyGroupEntity.MyGroupItem> group_list = (List<MyGroupEntity.MyGroupItem>) msg.obj;
                // The server order is reversed before rows are built, so messageList is built and
                // written in reversed order.
                Collections.reverse(group_list);
                List<MainMessageList> messageList = new ArrayList<MainMessageList>();
                for (MyGroupEntity.MyGroupItem item : group_list) {
                    MainMessageList mmsg = new MainMessageList();
                    mmsg.group_id_2 = item.group_id;
                    mmsg.group_creater = item.group_creater;
                    // from_type is set from m_group_id after Utils.getWithoutMK. Later code uses
                    // from_type as the chat group key, for pinning and for opening chats.
                    mmsg.init(Utils.getWithoutMK(item.m_group_id), "ADAPTER_TYPE_GRUOP", item.group_pic, item.group_name);
                    messageList.add(mmsg);
                }

                // Rows that are not in the new group list are handed to the dao for deletion
                // before the upserts. The boolean result does not change what follows.
                if (MainMessageListDao.deleteOtherMessage(messageList)) {
                }
                for (int i = 0; i < messageList.size(); i++) {
                    MainMessageList item = messageList.get(i);
                    // Each server group is written through updateMessage, which is given the six
                    // field names listed here.
                    MainMessageListDao.updateMessage(item, "avatar", "nick", "group_id_2", "from_type", "adapterType", "group_creater");
                }
                // The reload and the unread-count event run once, after the last row is written,
                // and also when the server returns no groups and the old group rows were deleted.
                getDBList();
                EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));

                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    /**
     * Both actions check connectivity before starting their screen and show a toast instead when
     * there is none. Create uses a long toast and join uses a short one.
     */
    private void showDialog() {
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.select_handle));
        IDialog.getInstance().showActionSheetDialog(getActivity(), list, new DialogCallBack() {
            @Override
            public void onClick(int what) {
                switch (what) {
                    case 0://开团
                        if (!Utils.checkConnectivity()) {
                            ToastUtil.showToastLong(getActivity(), R.string.network_unavailable);
                            return;
                        }
                        startActivity(new Intent(activity, CreateDanceTeamActivity.class));
                        break;
                    case 1://加入
                        if (!Utils.checkConnectivity()) {
                            ToastUtil.showToastShort(getActivity(), R.string.network_unavailable);
                            return;
                        }
                        startActivity(new Intent(activity, JoinTeamActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and clears queued messages before the handler is set to null.
        // Otherwise a pending message could still reload the list after destruction.
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(GET_DB_LIST);
        mHandler.removeMessages(UPDATE_NET_DATE);

        mHandler = null;
        super.onDestroy();
    }

    /**
     * Pinning is keyed by the row's from_type. The list is reloaded only when setOnTop returns 0,
     * and any other result leaves the view as it is.
     */
    private void setClickOnTop(int position) {
        String from_type = msgList.get(position).from_type;
        if (MainMessageListDao.setOnTop(from_type) == 0) {
            getDBList();
        }
    }

    //type 0是群聊 1是私聊 2是好友通知 3是动态 4是系统
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's view type picks the screen to open. Group and direct-message rows go through
        // helpers that need a from_type.
        int type = mAdapter.getItemViewType(position);
        switch (type) {
            case MessageAdapter.TYPE_GROUP:
                toTeamChatActivity(position);
                break;
            case MessageAdapter.TYPE_DM:
                toPersonalChatActivity(position);
                break;
            case MessageAdapter.TYPE_VERIFICATION_MESSAGE:
                startActivity(new Intent(activity, ValidationMessageActivity.class));
                break;
            case MessageAdapter.TYPE_NEWS:
                startActivity(new Intent(activity, NewsActivity.class));
                break;
            case MessageAdapter.TYPE_SYSTEM_NEWS:
                startActivity(new Intent(activity, SystemMessageActivity.class));
                break;
        }
    }

    /**
     * Rows with an empty from_type open nothing. from_type is sent as m_user_id, next to user_id,
     * avatar and nick.
     */
    public void toPersonalChatActivity(int position) {
        MainMessageList itemData = msgList.get(position);
        if (!StringUtil.isEmpty(itemData.from_type)) {
            Intent intent = new Intent(activity, PersonalChatActivity.class);
            intent.putExtra("user_id", itemData.user_id);
            intent.putExtra("m_user_id", itemData.from_type);
            intent.putExtra("avatar", itemData.avatar);
            intent.putExtra("nick", itemData.nick);
            startActivity(intent);
        }
    }

    /**
     * Rows with an empty from_type open nothing. from_type is sent as im_group_id, and group_id_2
     * is sent as groupId.
     */
    public void toTeamChatActivity(int position) {
        MainMessageList itemData = msgList.get(position);
        if (!StringUtil.isEmpty(itemData.from_type)) {
            Intent intent = new Intent(activity, TeamChatActivity.class);
            intent.putExtra("im_group_id", itemData.from_type);
            intent.putExtra("groupId", itemData.group_id_2);
            intent.putExtra("avatar", itemData.avatar);
            intent.putExtra("nick", itemData.nick);
            intent.putExtra("group_creater", itemData.group_creater);
            startActivity(intent);
        }
    }
}
