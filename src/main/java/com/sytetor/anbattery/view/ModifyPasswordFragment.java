/*
 * Offers two edits on one screen, chosen by the shared Currency.MODIFY_TYPE: 0 changes the
 * password and any other value changes the username. onResume shows the matching input group, and
 * the send button uses the same flag to route to modifyPassword or modifyAccount, so the flag must
 * be set before the fragment resumes. Both paths build a small entity from the cached login id and
 * role, serialise it with Gson and post it through NewHttpUtils.modifyMessage. A successful
 * username change is written back into Currency.myLoginDataBean; a password change leaves that
 * cache as it is.
 */
package com.sytetor.anbattery.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.EditName;
import com.sytetor.anbattery.entity.EditPass;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

public class ModifyPasswordFragment extends Fragment {
    private Button modify_button_send;
    private EditText modify_edit_new, modify_edit_account;
    private LinearLayout lin_modify_password;
    private RelativeLayout relative_modify_account;
    private android.view.View view;
    private String myAccount;
    /**
     * Applied only to the username field. Returning "" drops the inserted text and returning null
     * keeps it, so a single typed space or newline is discarded. The test compares the whole
     * inserted chunk, so pasting "a b" keeps its space, while typing the same characters one at a
     * time drops it.
     */
    public InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equals(" ")
                    || source.toString().contentEquals("\n"))
                return "";
            return null;
        }
    };

    public ModifyPasswordFragment() {
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_password, container, false);
        initView();
        return view;
    }


    private void initView() {
        modify_edit_new = (EditText) view.findViewById(R.id.modify_edit_new);
        modify_edit_account = (EditText) view.findViewById(R.id.modify_edit_account);
        lin_modify_password = (LinearLayout) view.findViewById(R.id.lin_modify_password);
        relative_modify_account = (RelativeLayout) view.findViewById(R.id.relative_modify_account);
        modify_edit_account.setFilters(new InputFilter[]{filter});
        modify_button_send = (Button) view.findViewById(R.id.modify_button_send);
        modify_button_send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // With login data present, id 2 is blocked with the exp_no toast. Without login
                // data the same routing still runs, and the modify methods then show the
                // func_sbxxyw toast themselves, so no request goes out on either path.
                if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
                    if (Currency.myLoginDataBean.getData().getId() == 2) {
                        ToastUtil.showToast(getContext(), getString(R.string.exp_no));
                    } else {
                        if (Currency.MODIFY_TYPE == 0) {
                            //密码
                            if (Currency.rexCheckPassword(modify_edit_new.getText().toString())) {
                                modifyPassword();
                            } else {
                                ToastUtil.showToast(getContext(), getResources().getString(R.string.about_mmbhf));
                            }
                        } else {
                            modifyAccount();
                        }
                    }
                } else {
                    if (Currency.MODIFY_TYPE == 0) {
                        //密码
                        if (Currency.rexCheckPassword(modify_edit_new.getText().toString())) {
                            modifyPassword();
                        } else {
                            ToastUtil.showToast(getContext(), getResources().getString(R.string.about_mmbhf));
                        }
                    } else {
                        //账号
                        modifyAccount();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //修改密码  账号 入口
        if (Currency.MODIFY_TYPE == 0) {
            lin_modify_password.setVisibility(android.view.View.VISIBLE);
            relative_modify_account.setVisibility(android.view.View.GONE);
        } else {
            lin_modify_password.setVisibility(android.view.View.GONE);
            relative_modify_account.setVisibility(android.view.View.VISIBLE);

        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            // Uses the same NewHttpUtils.modifyMessage call as the information screen, with
            // EditPass as the payload.
            EditPass editPass = new EditPass(Currency.myLoginDataBean.getData().getId(), Currency.myLoginDataBean.getData().getRole(), modify_edit_new.getText().toString());
            Gson gson = new Gson();
            String data = gson.toJson(editPass);
            NewHttpUtils.modifyMessage(data, getActivity(), new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {
                    // Success is judged by the reply's string form containing "200" anywhere, not
                    // by a parsed meta field as modifyAccount does.
                    if (object != null && object.toString().contains("200")) {
                        ToastUtil.showToast(getContext(), "修改密码成功");
                    } else {
                        ToastUtil.showToast(getContext(), "修改密码失败");
                    }
                }

                @Override
                public void FailCallBack(Object object) {
                    ToastUtil.showToast(getContext(), "修改密码失败");
                }
            });
        } else {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.func_sbxxyw));
        }
    }

    /**
     * 修改账号
     */
    private void modifyAccount() {
        myAccount = modify_edit_account.getText().toString();
        Log.e("mymyAccount", myAccount);
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            // An unchanged username shows a toast and sends nothing; the comparison is exact and
            // case-sensitive.
            if (myAccount.equals(Currency.myLoginDataBean.getData().getUsername())) {
                ToastUtil.showToast(getActivity(), "用户名未修改");
            } else {
                EditName editName = new EditName(Currency.myLoginDataBean.getData().getId(), Currency.myLoginDataBean.getData().getRole(), myAccount);
                Gson gson = new Gson();
                String data = gson.toJson(editName);
                NewHttpUtils.modifyMessage(data, getActivity(), new ResponseCallback() {
                    @Override
                    public void TaskCallBack(Object object) {
                        // The reply is read as an EditResultBean. "200" stores the new name in the
                        // cached login data, and "251" reports a duplicate username. Any other
                        // message, or a request failure, shows the generic failure toast.
                        EditResultBean editResultBean = (EditResultBean) object;
                        if (editResultBean.getMeta().getMessage().equals("200")) {
                            Currency.myLoginDataBean.getData().setUsername(myAccount);
                            ToastUtil.showToast(getContext(), "修改成功");
                        } else if (editResultBean.getMeta().getMessage().equals("251")) {
                            ToastUtil.showToast(getContext(), "用户名重复");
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
        } else {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.func_sbxxyw));
        }
    }


}
