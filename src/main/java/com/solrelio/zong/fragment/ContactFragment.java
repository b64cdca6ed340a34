/*
 * Shows contacts in two tabs: local contacts from the database, and users and groups from a SOAP
 * request, each list starting with a placeholder entry added here. loadData rebuilds the local
 * list at once and asks the server for the other list. Both paths end in checkChange, which copies
 * the checked tab's list into mAdapterList, the list the adapter was built on. A click dispatches
 * on IsUser, ID and number to dial through a DialEvent on RxBus, open another screen, or add a
 * local contact. A long press deletes a local user contact after confirmation.
 */
package com.solrelio.zong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.ContactAdapter;
import com.solrelio.zong.db.contact.ContactDbUtil;
import com.solrelio.zong.dialog.AddContactDialog;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.soap.GroupBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
* 类描述：联系人Fragment
*/
public class ContactFragment extends BaseFragment {
    private RadioGroup fragment_contact_tab_rg;
    private RecyclerView fragment_contact_rv;
    private PtrRefreshLayout fragment_contact_ptr;
    /**
     * Server groups and users, headed by a placeholder GroupBean; mLocalUsers is headed by another
     * placeholder.
     */
    private ArrayList<GroupBean> mSystemUsers;
    private ArrayList<GroupBean> mLocalUsers;
    private ArrayList<GroupBean> mAdapterList;
    private ContactAdapter mContactAdapter;

    @Override
    @NonNull
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    protected void initData() {
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<>();
        }
        if (mLocalUsers == null) {
            mLocalUsers = new ArrayList<>();
        }
        // The placeholder is added when the list is created, so the system tab shows it before the
        // first server answer.
        if (mSystemUsers == null) {
            mSystemUsers = new ArrayList<>();
            mSystemUsers.add(0, new GroupBean(-1, 0, "在线用户"));
        }
        if (mContactAdapter == null) {
            mContactAdapter = new ContactAdapter(getContext(), mAdapterList);
            // IsUser 1 dials, as a user when number is 0 and as TO_SLW otherwise. IsUser 0 with ID
            // -1 goes to toCovertUserActivity, and other IsUser 0 entries open the group. Any
            // other IsUser value opens the add-contact dialog.
            mContactAdapter.setOnItemClickListener(position -> {
                GroupBean group = mAdapterList.get(position);
                if (group.IsUser == 1) {
                    if (group.number == 0) {
                        callUser(group);
                    } else {
                        callSLW(group);
                    }
                } else if (group.IsUser == 0) {
                    if (group.ID == -1) {
                        IntentUtil.toCovertUserActivity(getActivity(), group);
                    } else {
                        toGroup(group);
                    }
                } else {
                    addLocalContact();
                }
            });

            mContactAdapter.setOnItemLongClickListener(this::delete);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        fragment_contact_tab_rg = (RadioGroup) view.findViewById(R.id.fragment_contact_tab_rg);
        fragment_contact_ptr = (PtrRefreshLayout) view.findViewById(R.id.common_content_view);
        fragment_contact_rv = (RecyclerView) view.findViewById(R.id.fragment_contact_rv);

        fragment_contact_ptr.disableWhenHorizontalMove(true);
        fragment_contact_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        fragment_contact_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        fragment_contact_rv.setAdapter(mContactAdapter);
        // Switching tabs only copies the lists already loaded again; it does not reload them.
        fragment_contact_tab_rg.setOnCheckedChangeListener((group, checkedId) -> checkChange());
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // getLocalUser finishes synchronously and calls checkChange, which also ends the
        // pull-to-refresh, so the indicator stops before getGroups answers. A successful answer
        // calls checkChange again.
        getLocalUser();
        getGroups();
    }

    private void checkChange() {
        mAdapterList.clear();
        // Any other checked id, including -1 for none, shows the system list; the content view is
        // shown even when the list is empty.
        if (fragment_contact_tab_rg.getCheckedRadioButtonId() == R.id.fragment_contact_local_rb) {
            mAdapterList.addAll(mLocalUsers);
        } else {
            mAdapterList.addAll(mSystemUsers);
        }
        mContactAdapter.notifyDataSetChanged();
        fragment_contact_ptr.refreshComplete();
        showContentView();
    }

    private void delete(int position) {
        GroupBean bean = mAdapterList.get(position);
        // Only user entries on the local tab can be deleted; a long press anywhere else does
        // nothing.
        if (fragment_contact_tab_rg.getCheckedRadioButtonId() == R.id.fragment_contact_local_rb
                && bean.IsUser == 1) {
            new CommonDialog(getActivity())
                    .setTitle("提示")
                    .setMsg("确认删除该本地联系人?")
                    .setOnConfirmClickListener(() -> {
                        ContactDbUtil.delete(bean);
                        // Removed by object from both lists, so mLocalUsers matches what the next
                        // tab switch copies.
                        mAdapterList.remove(bean);
                        mLocalUsers.remove(bean);
                        mContactAdapter.notifyItemRemoved(position);
                        mContactAdapter.notifyItemRangeChanged(position, mAdapterList.size());
                    })
                    .show();
        }
    }

    private void addLocalContact() {
        // Once a contact is added, getLocalUser reloads the local list from the database and
        // refreshes the view.
        new AddContactDialog(getActivity()).setOnConfirmClickListener(this::getLocalUser).show();
    }

    /**
     * 跳转到组页面
     */
    private void toGroup(GroupBean group) {
        IntentUtil.toGroupActivity(getActivity(), group);
    }

    /**
     * 呼叫用户
     */
    private void callUser(GroupBean group) {
        UserModel user = new UserModel();
        user.UserID = group.ID;
        user.Name = group.Name;
        // The account is taken from the group name, the same value as Name.
        user.Account = group.Name;
        RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER));
    }

    /**
     * 呼叫分路器
     */
    private void callSLW(GroupBean group) {
        UserModel user = new UserModel();
        // The account is number and ID joined by '#'; number 3 and ID 12 give "3#12".
        user.Account = String.format("%s#%s", group.number, group.ID);
        RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_SLW));
    }

    /**
     * 获取本地数据
     */
    private void getLocalUser() {
        mLocalUsers.clear();
        // The placeholder goes first so it stays at the top of the local tab, above all database
        // contacts.
        mLocalUsers.add(new GroupBean(0, -1, "新建联系人"));
        mLocalUsers.addAll(ContactDbUtil.queryAll());
        checkChange();
    }

    /**
     * 获取下属组    网络访问
     */
    private void getGroups() {
        // Runs asynchronously, and each callback below ends the pull-to-refresh.
        SoapRequest.GetSubordinateGroupsByUser(this, -1, new SoapSubscriber<List<GroupBean>>() {
            @Override
            public void onSuccess(List<GroupBean> groups) {
                mSystemUsers.clear();
                if (groups != null) {
                    mSystemUsers.addAll(groups);
                }
                // Moves the first entry that is a user with the logged-in user's ID to the front.
                // The loop breaks at once because the remove and the insert shift the indices it
                // walks. For example, [A, Me, B] becomes [Me, A, B].
                for (int i = 0; i < mSystemUsers.size(); i++) {
                    GroupBean group = mSystemUsers.get(i);
                    if (group.IsUser == 1 && group.ID == App.getUserModel().UserID) {
                        mSystemUsers.remove(group);
                        mSystemUsers.add(0, group);
                        break;
                    }
                }
                // Inserted last, so the placeholder sits ahead of the moved entry: [placeholder,
                // Me, A, B].
                mSystemUsers.add(0, new GroupBean(-1, 0, "在线用户"));
                checkChange();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure, mSystemUsers keeps its previous contents and mAdapterList is not
                // refilled.
                ToastUtil.showToast(errorMsg);
                fragment_contact_ptr.refreshComplete();
                showContentView();
            }
        });
    }
}
