/*
 * Switches one ListView between three data sets for inviting people to a team: pending join
 * applications, phone contacts marked by whether they have an account, and users from a server
 * search. A separate link opens NearUserActivity. showTab swaps the adapter and search bar, and
 * loads contacts only the first time their tab opens. The search box filters contacts locally but
 * sends a server search on the search tab. All server replies reach onSuccess, which routes by
 * result type and ends with updateUI to refresh the application count and the empty hint. The
 * static invitedUsers set lets later lists show people already invited as invited.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.ToolbarActivity;
import com.dralevo.squaredance.paiwu.adapter.InviteContactsAdapter;
import com.dralevo.squaredance.paiwu.adapter.InviteContactsFilterAdapter;
import com.dralevo.squaredance.paiwu.adapter.InviteSearchUserAdapter;
import com.dralevo.squaredance.paiwu.adapter.InviteTeamMemberAdapter;
import com.dralevo.squaredance.paiwu.bean.DanceContact;
import com.dralevo.squaredance.paiwu.bean.PhoneContact;
import com.dralevo.squaredance.paiwu.engine.RequestFactory;
import com.dralevo.squaredance.paiwu.entity.ApplyListEntity;
import com.dralevo.squaredance.paiwu.entity.PhoneInfoEntity;
import com.dralevo.squaredance.paiwu.entity.SearchUserListEntity;
import com.dralevo.squaredance.paiwu.utils.ContactUtil;
import com.dralevo.squaredance.paiwu.utils.KeyBoardUtil;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邀请成员（extra team_id）：入队申请（同意/拒绝）、通讯录好友、按昵称或手机号搜索用户、附近的人
 */
public class InviteTeamMemberActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int TAB_APPLY = 0;
    private static final int TAB_CONTACTS = 1;
    private static final int TAB_SEARCH = 2;

    /** 本页已邀请的用户，重新列出时显示为已邀请 */
    private static Set<String> invitedUsers = new HashSet<>();

    private String team_id;
    /**
     * -1 matches no tab, so the first showTab call in initData is not skipped by the same-tab
     * check.
     */
    private int tab = -1;
    private TextView tv_tab_apply, tv_tab_contacts, tv_tab_search, tv_empty;
    private View ll_search;
    private EditText et_search;
    private ListView listView;

    private List<ApplyListEntity.ApplyItem> applies = new ArrayList<>();
    /**
     * This stays null until the contacts tab first opens. loadContacts sets it at once, so device
     * contacts are read only once per screen.
     */
    private List<DanceContact> contacts;
    private List<SearchUserListEntity.SearchUserItem> users = new ArrayList<>();
    private InviteTeamMemberAdapter applyAdapter;
    private InviteContactsAdapter contactsAdapter;
    private InviteContactsFilterAdapter contactsFilterAdapter;
    private InviteSearchUserAdapter searchUserAdapter;

    /**
     * Public and static, so code outside this activity can record an invitation. Every instance
     * shares the set.
     */
    public static void addInvite(String userid) {
        invitedUsers.add(userid);
    }

    /** 退出登录时清空 */
    public static void clearInvites() {
        invitedUsers.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invite_team_member);
        mToolBar.setDefaultToolbar(null, getString(R.string.invite_member_title), null);
        setFinishLeftClick();
        tv_tab_apply = $(R.id.tv_tab_apply);
        tv_tab_contacts = $(R.id.tv_tab_contacts);
        tv_tab_search = $(R.id.tv_tab_search);
        tv_empty = $(R.id.tv_empty);
        ll_search = $(R.id.ll_search);
        et_search = $(R.id.et_search);
        listView = $(R.id.listview);
    }

    @Override
    protected void initData() {
        team_id = getIntent().getStringExtra("team_id");
        // The set is cleared on every open, so it holds only invitations made since this screen
        // last opened.
        invitedUsers.clear();
        applyAdapter = new InviteTeamMemberAdapter(this);
        applyAdapter.setDatas(applies);
        contactsAdapter = new InviteContactsAdapter(this, team_id);
        contactsFilterAdapter = new InviteContactsFilterAdapter(this, team_id);
        searchUserAdapter = new InviteSearchUserAdapter(this);
        searchUserAdapter.setGroupId(team_id);
        showTab(TAB_APPLY);
        // The application list is fetched once, on open. Its reply refills applies and notifies
        // applyAdapter.
        RequestFactory.getInstance().getSocialEngine().requestApplyList(this, team_id);
    }

    @Override
    protected void bindEvent() {
        tv_tab_apply.setOnClickListener(this);
        tv_tab_contacts.setOnClickListener(this);
        tv_tab_search.setOnClickListener(this);
        findViewById(R.id.tv_near_user).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing filters contacts live only on the contacts tab. On the search tab, text
                // waits for an explicit search.
                if (tab == TAB_CONTACTS) {
                    filterContacts();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_apply:
                showTab(TAB_APPLY);
                break;
            case R.id.tv_tab_contacts:
                showTab(TAB_CONTACTS);
                break;
            case R.id.tv_tab_search:
                showTab(TAB_SEARCH);
                break;
            case R.id.tv_near_user:
                startActivity(new Intent(this, NearUserActivity.class).putExtra("team_id", team_id));
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    private void showTab(int newTab) {
        // Tapping the current tab does nothing, so its list and search text are kept.
        if (tab == newTab) {
            return;
        }
        // tab must be set before the search box is cleared below. Clearing fires afterTextChanged,
        // which filters contacts only when tab already names the contacts tab.
        tab = newTab;
        tv_tab_apply.setTextColor(getResources().getColor(tab == TAB_APPLY ? R.color.team_tab_selected : R.color.textcolor_gray_dark));
        tv_tab_contacts.setTextColor(getResources().getColor(tab == TAB_CONTACTS ? R.color.team_tab_selected : R.color.textcolor_gray_dark));
        tv_tab_search.setTextColor(getResources().getColor(tab == TAB_SEARCH ? R.color.team_tab_selected : R.color.textcolor_gray_dark));
        // The applications tab has no search bar.
        ll_search.setVisibility(tab == TAB_APPLY ? View.GONE : View.VISIBLE);
        et_search.setText("");
        switch (tab) {
            case TAB_APPLY:
                listView.setAdapter(applyAdapter);
                break;
            case TAB_CONTACTS:
                listView.setAdapter(contactsAdapter);
                // Contacts load only on the first visit. Later visits reuse the list, whether or
                // not the registration check has replied.
                if (contacts == null) {
                    loadContacts();
                }
                break;
            case TAB_SEARCH:
                listView.setAdapter(searchUserAdapter);
                break;
        }
        updateUI();
    }

    /**
     * 申请数与空列表提示
     */
    public void updateUI() {
        // With 3 applications, the label reads the tab name followed by "(3)". With none, the
        // count is dropped.
        tv_tab_apply.setText(getString(R.string.invite_tab_apply) + (applies.size() > 0 ? "(" + applies.size() + ")" : ""));
        // The hint follows whichever adapter the list holds now, so each adapter swap is followed
        // by a call here.
        tv_empty.setVisibility(listView.getAdapter() != null && listView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 读取通讯录，再向服务器查询哪些号码已注册
     */
    private void loadContacts() {
        contacts = new ArrayList<>();
        List<PhoneContact> phoneContacts = ContactUtil.getPhoneContacts();
        List<String> phones = new ArrayList<>();
        // Each phone contact becomes a DanceContact with its name, number and spellings. Account
        // fields stay unset until the server reply fills them.
        for (PhoneContact phoneContact : phoneContacts) {
            DanceContact contact = new DanceContact();
            contact.contactsId = phoneContact.contactsId;
            contact.phoneNumber = phoneContact.phoneNumber;
            contact.displayName = phoneContact.displayName;
            contact.firstSpell = phoneContact.firstSpell;
            contact.fullSpell = phoneContact.fullSpell;
            contacts.add(contact);
            phones.add(phoneContact.phoneNumber);
        }
        // With no numbers, nothing is sent and no dialog is shown.
        if (phones.isEmpty()) {
            updateUI();
            return;
        }
        showProgressDialog(getString(R.string.invite_tab_contacts));
        // The contacts adapter gets its data only when this check replies, in the PhoneInfoEntity
        // branch of onSuccess.
        RequestFactory.getInstance().getUserEngine().checkPhone(this, phones);
    }

    private void filterContacts() {
        String key = et_search.getText().toString().trim();
        // An empty key restores the full contacts adapter instead of filtering.
        if (TextUtils.isEmpty(key)) {
            listView.setAdapter(contactsAdapter);
        } else {
            List<DanceContact> matches = new ArrayList<>();
            if (contacts != null) {
                for (DanceContact contact : contacts) {
                    // Name and number are matched case-sensitively as typed. Full spelling is
                    // matched against the lowercased key, so typing "Wang" matches a full spelling
                    // that contains "wang". First-letter spelling is not searched.
                    if ((contact.displayName != null && contact.displayName.contains(key))
                            || (contact.phoneNumber != null && contact.phoneNumber.contains(key))
                            || (contact.fullSpell != null && contact.fullSpell.contains(key.toLowerCase()))) {
                        matches.add(contact);
                    }
                }
            }
            // The key goes to the filter adapter along with the matches. That adapter replaces the
            // full one while the key is non-empty.
            contactsFilterAdapter.setFilter(key);
            contactsFilterAdapter.setDatas(matches);
            listView.setAdapter(contactsFilterAdapter);
        }
        updateUI();
    }

    private void search() {
        String key = et_search.getText().toString().trim();
        // On the contacts tab, searching is local even with an empty key, and no request is sent.
        if (tab == TAB_CONTACTS) {
            filterContacts();
            return;
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToastShort(this, R.string.invite_search_empty);
            return;
        }
        KeyBoardUtil.hideSoftKeypad(et_search);
        showProgressDialog(getString(R.string.search));
        // The reply arrives as a SearchUserListEntity and replaces the shown users.
        RequestFactory.getInstance().getSocialEngine().searchUser(this, key, 1, 20);
    }

    @Override
    public void onFailure(int reqId, String error) {
        dismissProgressDialog();
        ToastUtil.showToastShort(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        // Every reply closes the progress dialog, including the application list reply, for which
        // none was shown.
        dismissProgressDialog();
        // 申请列表与用户搜索的请求号都是 1009，按返回类型区分
        if (data instanceof ApplyListEntity) {
            ApplyListEntity entity = (ApplyListEntity) data;
            if (entity.isSuccess()) {
                // applies is refilled in place rather than replaced, then applyAdapter is
                // notified.
                applies.clear();
                if (entity.res_data != null && entity.res_data.list != null) {
                    applies.addAll(entity.res_data.list);
                }
                applyAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToastShort(this, entity.msg);
            }
        } else if (data instanceof SearchUserListEntity) {
            SearchUserListEntity entity = (SearchUserListEntity) data;
            if (entity.isSuccess()) {
                // A fresh list is built for each search and passed to the adapter with setDatas.
                users = new ArrayList<>();
                if (entity.res_data != null && entity.res_data.list != null) {
                    users.addAll(entity.res_data.list);
                }
                for (SearchUserListEntity.SearchUserItem item : users) {
                    // A user the server reports as status 0 but who was invited during this visit
                    // is shown with status 1.
                    if (item.group_status == 0 && invitedUsers.contains(item.user_id)) {
                        item.group_status = 1;
                    }
                }
                searchUserAdapter.setDatas(users);
            } else {
                ToastUtil.showToastShort(this, entity.msg);
            }
        } else if (data instanceof PhoneInfoEntity) {
            PhoneInfoEntity entity = (PhoneInfoEntity) data;
            if (entity.isSuccess() && entity.res_data != null && entity.res_data.list != null) {
                // Only numbers with is_register 1 go into the map, keyed by the phone number
                // exactly as the server returned it.
                Map<String, PhoneInfoEntity.PhoneInfoItem> registered = new HashMap<>();
                for (PhoneInfoEntity.PhoneInfoItem item : entity.res_data.list) {
                    if (item.is_register == 1) {
                        registered.put(item.phone_number, item);
                    }
                }
                for (DanceContact contact : contacts) {
                    // A match needs the contact's number to equal the server's string exactly.
                    // Contacts without a match keep their account fields unset.
                    PhoneInfoEntity.PhoneInfoItem item = registered.get(contact.phoneNumber);
                    if (item != null) {
                        contact.userid = item.user_id;
                        contact.nickname = item.nick_name;
                        contact.avatar = item.avatar_address;
                        // The status is 1 if the user was invited during this visit, otherwise 0.
                        contact.group_status = invitedUsers.contains(item.user_id) ? 1 : 0;
                    }
                }
            } else if (!entity.isSuccess()) {
                // A failed check shows the server message. The contacts are still sorted and
                // shown, just without account details.
                ToastUtil.showToastShort(this, entity.msg);
            }
            // 已注册的在前，其余按首字母
            Collections.sort(contacts);
            contactsAdapter.setDatas(contacts);
        }
        // This runs for every reply type, refreshing the application count and the empty hint for
        // the adapter now shown.
        updateUI();
    }
}
