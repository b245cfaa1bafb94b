/*
 * Lets a logged-in user change the telephone and address held in the shared login data
 * Currency.myLoginDataBean. onCreateView inflates the layout, and initView fills the fields from
 * that data and wires the send button. The button checks the login data and the account id before
 * it calls modifyMessage. modifyMessage compares the edited text with the cached values, builds an
 * EditInfo holding the changes, serialises it with Gson and posts it through
 * NewHttpUtils.modifyMessage. A "200" reply writes the new values back into the shared login data,
 * so later comparisons treat them as current.
 */
package com.sytetor.anbattery.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.EditInfo;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

public class ModifyInformationFragment extends Fragment {
    private EditText modify_edit_addr, modify_edit_tell;
    private Button modify_button_send;
    private TextView modify_text_account, modify_text_contacts;
    /**
     * Holds the payload built by the most recent modifyMessage call that found a change.
     */
    EditInfo editInfo;
    private android.view.View view;
    /**
     * Edited values captured at send time; the success callback copies them into the shared login
     * data.
     */
    private String myTell, myAddr;

    public ModifyInformationFragment() {
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_modify_message, container, false);
        initView();
        return view;
    }


    private void initView() {
        modify_edit_addr = (EditText) view.findViewById(R.id.modify_edit_addr);
        modify_edit_tell = (EditText) view.findViewById(R.id.modify_edit_tell);
        modify_text_account = (TextView) view.findViewById(R.id.modify_text_account);
        modify_text_contacts = (TextView) view.findViewById(R.id.modify_text_contacts);
        modify_button_send = (Button) view.findViewById(R.id.modify_button_send);
        // The fields are prefilled only when login data exists; otherwise they keep the layout
        // defaults. Account and contact name are plain text views, so only telephone and address
        // can be edited.
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            modify_edit_addr.setText(Currency.myLoginDataBean.getData().getAddress());
            modify_text_contacts.setText(Currency.myLoginDataBean.getData().getNickname());
            modify_text_account.setText(Currency.myLoginDataBean.getData().getUsername());
            modify_edit_tell.setText(Currency.myLoginDataBean.getData().getTelephone());
        }


        modify_button_send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
                    // An account whose id is 2 gets the exp_no toast, and no request is made.
                    if (Currency.myLoginDataBean.getData().getId() == 2) {
                        ToastUtil.showToast(getContext(), getString(R.string.exp_no));
                    } else {
                        modifyMessage();
                    }
                } else {
                    // Without login data nothing is sent; the missing-data toast is shown.
                    ToastUtil.showToast(getContext(), getString(R.string.func_sbxxyw));
                }
            }
        });


    }

    /**
     * 修改用户信息
     */
    private void modifyMessage() {
        myTell = modify_edit_tell.getText().toString();
        myAddr = modify_edit_addr.getText().toString();
        // Nothing is sent while both fields still equal the cached values. Example: with cached
        // telephone "123" and address "A", changing only the address to "B" skips this toast and
        // reaches the address-only branch below.
        if (myTell.equals(Currency.myLoginDataBean.getData().getTelephone()) && myAddr.equals(Currency.myLoginDataBean.getData().getAddress())) {
            ToastUtil.showToast(getContext(), getString(R.string.mess_no));
        } else {
            // Exactly one of the three branches matches, because the outer check has already ruled
            // out the case where neither field changed. Each branch passes the id and role with
            // only the changed value or values.
            if (!myTell.equals(Currency.myLoginDataBean.getData().getTelephone()) && !myAddr.equals(Currency.myLoginDataBean.getData().getAddress())) {
                //手机和地址都修改了
                editInfo = new EditInfo(Currency.myLoginDataBean.getData().getId(), Currency.myLoginDataBean.getData().getRole(), myTell, myAddr);
            } else if (myTell.equals(Currency.myLoginDataBean.getData().getTelephone()) && !myAddr.equals(Currency.myLoginDataBean.getData().getAddress())) {
                //地址修改了
                editInfo = new EditInfo(Currency.myLoginDataBean.getData().getId(), Currency.myLoginDataBean.getData().getRole(), myAddr);
            } else if (!myTell.equals(Currency.myLoginDataBean.getData().getTelephone()) && myAddr.equals(Currency.myLoginDataBean.getData().getAddress())) {
                //手机修改了
                editInfo = new EditInfo(Currency.myLoginDataBean.getData().getId(), myTell, Currency.myLoginDataBean.getData().getRole());
            }

            Gson gson = new Gson();
            String data = gson.toJson(editInfo);
            // The reply is classified by its meta message string, not by a transport status.
            NewHttpUtils.modifyMessage(data, getActivity(), new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {
                    if (object != null) {
                        EditResultBean editResultBean = (EditResultBean) object;
                        // Both cached fields are overwritten with the captured values; the one
                        // that did not change is rewritten with the value it already had.
                        if (editResultBean.getMeta().getMessage().equals("200")) {
                            Currency.myLoginDataBean.getData().setTelephone(myTell);
                            Currency.myLoginDataBean.getData().setAddress(myAddr);
                            ToastUtil.showToast(getContext(), "修改成功");
                        } else if (editResultBean.getMeta().getMessage().equals("252")) {
                            ToastUtil.showToast(getContext(), "用户昵称重复");
                        } else if (editResultBean.getMeta().getMessage().equals("251")) {
                            ToastUtil.showToast(getContext(), "用户名重复");
                        } else if (editResultBean.getMeta().getMessage().equals("253")) {
                            ToastUtil.showToast(getContext(), "车牌号重复");
                        } else {
                            ToastUtil.showToast(getContext(), "修改失败");
                        }
                    } else {
                        ToastUtil.showToast(getContext(), "修改失败");
                    }
                }

                @Override
                public void FailCallBack(Object object) {
                    ToastUtil.showToast(getContext(), "修改失败");
                }
            });
        }
    }
}
